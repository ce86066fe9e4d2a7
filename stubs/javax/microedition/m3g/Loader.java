/*
 * Stand-in for JSR-184 Mobile 3D Graphics (javax.microedition.m3g): no package
 * serves that API here and no renderer is rebuilt. Only the members the game
 * calls are present.
 *
 * Loader: reads a classpath resource (Loader.class.getResourceAsStream(name),
 * names start with "/") and turns it into objects. It does not read real M3G
 * files. What a resource gives depends on its content:
 *
 *  - A PNG image (it starts with the 8-byte PNG signature): one Image2D,
 *    decoded with javax.microedition.lcdui.Image.createImage(InputStream).
 *
 *  - Anything else must be a placeholder model, a plain text file of user IDs:
 *    decimal integers (an optional leading '-', then digits 0-9) separated by
 *    any mix of spaces, tabs, carriage returns and line feeds, for example
 *
 *        55 56
 *        57
 *        58
 *
 *    It gives one World whose direct children are one Mesh per ID, in file
 *    order, each with that user ID. Each Mesh has its own VertexBuffer (no
 *    vertex arrays, vertex count 0) and one submesh: a single degenerate
 *    triangle strip and an Appearance with a CompositingMode and a
 *    PolygonMode. The World's own user ID is 0. An empty file gives an empty
 *    World. Any other character, or a number outside the int range, is an
 *    IOException.
 *
 * A missing resource is an IOException.
 */
package javax.microedition.m3g;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class Loader {
    private static final byte[] PNG_SIGNATURE = { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n' };

    private Loader() {
    }

    public static Object3D[] load(String name) throws IOException {
        if (name == null)
            throw new NullPointerException();
        byte[] data = readResource(name);
        if (isPng(data))
            return new Object3D[] { new Image2D(Image.createImage(new ByteArrayInputStream(data))) };
        return new Object3D[] { placeholderWorld(name, data) };
    }

    private static byte[] readResource(String name) throws IOException {
        InputStream in = Loader.class.getResourceAsStream(name);
        if (in == null)
            throw new IOException("resource not found: " + name);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) > 0)
                out.write(buffer, 0, n);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static boolean isPng(byte[] data) {
        if (data.length < PNG_SIGNATURE.length)
            return false;
        for (int i = 0; i < PNG_SIGNATURE.length; i++)
            if (data[i] != PNG_SIGNATURE[i])
                return false;
        return true;
    }

    private static World placeholderWorld(String name, byte[] data) throws IOException {
        World world = new World();
        int i = 0;
        while (i < data.length) {
            if (isSpace(data[i])) {
                i++;
                continue;
            }
            int start = i;
            while (i < data.length && !isSpace(data[i]))
                i++;
            String token = new String(data, start, i - start, "ISO-8859-1");
            world.addChild(placeholderMesh(parseUserID(name, token)));
        }
        return world;
    }

    private static int parseUserID(String name, String token) throws IOException {
        int first = token.charAt(0) == '-' ? 1 : 0;
        boolean digits = token.length() > first;
        for (int k = first; k < token.length(); k++)
            if (token.charAt(k) < '0' || token.charAt(k) > '9')
                digits = false;
        try {
            if (digits)
                return Integer.parseInt(token);
        } catch (NumberFormatException e) {
            // out of the int range; reported below
        }
        throw new IOException(name + " is neither a PNG nor a placeholder list of user IDs (bad token \""
                + token + "\")");
    }

    private static Mesh placeholderMesh(int userID) {
        Appearance appearance = new Appearance();
        appearance.setCompositingMode(new CompositingMode());
        appearance.setPolygonMode(new PolygonMode());
        Mesh mesh = new Mesh(new VertexBuffer(),
                new TriangleStripArray(new int[] { 0, 0, 0 }, new int[] { 3 }), appearance);
        mesh.userID = userID;
        return mesh;
    }

    private static boolean isSpace(byte b) {
        return b == ' ' || b == '\t' || b == '\r' || b == '\n';
    }
}
