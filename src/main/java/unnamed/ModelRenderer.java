/*
 * Loads M3G scenes, PNG textures and record tables into static caches, then sets up one cached
 * group of meshes for a role and draws it. loadResources fills the three hashtables and
 * frameRanges. showModel reads a role table, takes the group named in its first row, hides every
 * child, and bindMeshes then textures and enables the listed meshes. The fields meshStates and
 * names hold each entry's mesh id, visibility code, scope and texture names. setState and
 * setTexture edit those fields, and applyStates, which render calls when asked, applies them
 * again. showParticle instead builds or reuses a single textured quad.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;
import javax.microedition.m3g.World;

public final class ModelRenderer extends Actor {
  /**
   * Running total of vertices added by countVertices for each mesh bound or built; nothing in this
   * class resets it.
   */
  private short vertexCount;
  /**
   * Row i lists the texture names for the submeshes of entry i, in submesh order, and matches
   * meshStates[i].
   */
  private String[][] names;
  /**
   * Triples from the role table: the user id passed to find, a visibility code (1 render and pick,
   * 2 pick only, 3 render only) and the scope mask.
   */
  private short[][] meshStates;
  private String currentName;
  public int frameStep;
  private int frame;
  /**
   * Groups keyed by mesh name, or by name plus copy index when a mesh has several copies, such as
   * a0 and a1.
   */
  private static Hashtable meshCache = null;
  private static Hashtable textureCache = null;
  private static Hashtable tableCache = null;
  public static short[][][] frameRanges;

  public ModelRenderer() {
    visible = true;
  }

  public static boolean isCacheEmpty() {
    if (meshCache == null)
      return true;
    else 
      return false;
  }

  /**
   * Returns false only when the "mesh" short tables cannot be opened; the caches are filled before
   * that check, so they stay populated either way.
   */
  public static boolean loadResources() throws IOException {
    Object3D[] objects;
    Group group;
    int i;
    // Caches are created lazily, so a second call overwrites entries in the existing tables
    // instead of replacing the tables.
    if (meshCache == null)
      meshCache = new Hashtable();
    if (textureCache == null)
      textureCache = new Hashtable();
    if (tableCache == null)
      tableCache = new Hashtable();
    ResourceLoader loader = ResourceLoader.getInstance();
    Object[][] roleRows = null;
    if (loader.open(modelDir[3] + "tablerole", "cwa")) {
      roleRows = loader.readRecords();
      loader.close();
    }
    // If the "tablerole" table fails to open, roleRows stays null and this loop throws; the same holds
    // for the texture and mesh tables below.
    for (i = 0; i < roleRows.length; i += 1) {
      // Each role table is cached under its own name so showModel can skip the file; a role whose
      // file fails to open is simply absent.
      if (loader.open(modelDir[3] + ((String) roleRows[i][0]), "cwa")) {
        tableCache.put((String) roleRows[i][0], loader.readRecords());
        loader.close();
      }
    }
    Object[][] textureRows = null;
    if (loader.open(modelDir[3] + "texture", "cwa")) {
      textureRows = loader.readRecords();
      loader.close();
    }
  for (i = 0; i < textureRows.length; i += 1)
      loadTexture((String) textureRows[i][0]);
    Object[][] meshRows = null;
    if (loader.open(modelDir[3] + "mesh", "cwa")) {
      meshRows = loader.readRecords();
      loader.close();
    }
    String[] meshNames = new String[meshRows.length];
    for (i = 0; i < meshNames.length; i += 1)
      meshNames[i] = (String) meshRows[i][0];
    for (i = 0; i < meshNames.length; i += 1) {
      // Column 1 is a copy count: with 3 the file is loaded three times and stored under name0,
      // name1 and name2; with 1 the plain name is the key; with 0 nothing is stored.
      int copies = ((Integer) meshRows[i][1]).intValue();
      for (int j = 0; j < copies; j += 1) {
        // Loading again for each copy gives every key its own nodes, since an M3G node can have
        // only one parent.
        objects = Loader.load(modelDir[0] + meshNames[i] + ".m3g");
        group = new Group();
        for (int k = 0; k < objects.length; k += 1) {
          if (objects[k] instanceof World) {
            for (int l = 0; l < ((World) objects[k]).getChildCount(); l += 1)
      if (((World) objects[k]).getChild(l) instanceof Mesh) {
                Node child;
                // The mesh is detached first because M3G's addChild rejects a node that already
                // has a parent.
                if ((child = ((World) objects[k]).getChild(l)).getParent() != null)
          ((Group) child.getParent()).removeChild(child);
                group.addChild(child);
                // the child left the world, so the next one now sits at this index
                l -= 1;
              }
          }
        }
        if (copies > 1)
          meshCache.put(new StringBuffer().append(meshNames[i]).append(j).toString(), group);
        else
          meshCache.put(meshNames[i], group);
      }
    }
    if (loader.open(new StringBuffer().append(modelDir[3]).append("mesh").toString(), "3d")) {
      frameRanges = loader.readShortTables();
      loader.close();
    } else {
      return false;
    }
    return true;
  }

  public final void onRelease() {
    super.onRelease();
  }

  /**
   * Row 0 of the role table holds the model name and an optional frameStep, row 1 holds flat
   * triples, and rows 2 onward hold each entry's texture names; a row 1 of nine values yields
   * three entries, whose names come from rows 2, 3 and 4.
   */
  public final void showModel(String role, int blend) {
    ResourceLoader loader;
    Object[][] roleTable = (Object[][]) tableCache.get(role);
    // A role table that was not preloaded is read from its file here but is not added to
    // tableCache.
    if (roleTable == null) {
      loader = ResourceLoader.getInstance();
      if (loader.open(modelDir[3] + role, "cwa")) {
        roleTable = loader.readRecords();
        loader.close();
      }
    }
    meshStates = new short[roleTable[1].length / 3][3];
    int j;
    for (int k = 0; k < meshStates.length; k += 1) {
      for (j = 0; j < 3; j += 1)
        meshStates[k][j] = ((Integer) roleTable[1][k * 3 + j]).shortValue();
    }
    if (roleTable[0].length > 1) {
      frameStep = ((Integer) roleTable[0][1]).intValue();
    }
    names = new String[meshStates.length][];
    for (int i = 0; i < meshStates.length; i += 1) {
      names[i] = new String[roleTable[i + 2].length];
      for (j = 0; j < names[i].length; j += 1)
        names[i][j] = (String) roleTable[i + 2][j];
    }
    currentName = (String) roleTable[0][0];
    root = null;
    root = (Group) meshCache.get(currentName);
    if (root == null)
      loadModel(currentName);
    node = root;
    // Every child is hidden first, so only meshes listed in meshStates become visible or pickable.
    for (int i = 0; i < root.getChildCount(); i += 1) {
      root.getChild(i).setRenderingEnable(false);
      root.getChild(i).setPickingEnable(false);
    }
    bindMeshes(meshStates, names, blend);
  }

  private boolean loadModel(String name) {
    Object3D[] objects;
    try {
      objects = Loader.load(modelDir[0] + name + ".m3g");
    } catch (IOException e) {
      // showModel's callers handle no checked exception; the failure still ends the call.
      throw new RuntimeException(new StringBuffer().append(modelDir[0]).append(name).append(".m3g: ").append(e).toString());
    }
    for (int i = 0; i < objects.length; i += 1) {
      if (objects[i] instanceof World) {
        for (int j = 0; j < ((World) objects[i]).getChildCount(); j += 1) {
          if (((World) objects[i]).getChild(j) instanceof Mesh) {
            // attaching moves the mesh out of the world, so stay on this index
            attachNode(((World) objects[i]).getChild(j));
            j -= 1;
          }
        }
      }
    }
    // Caching the built group lets later showModel calls for this name reuse it; root's transform
    // is then copied into the inherited transform that render uses.
    meshCache.put(name, root);
    root.getTransform(transform);
    return true;
  }

  /**
   * Returns the cached texture, loading "<name>.png" on first use; on failure setError is called
   * and null is returned, which leaves the submesh untextured when passed to setTexture.
   */
  private static Texture2D loadTexture(String name) {
    Texture2D texture;
    texture = (Texture2D) textureCache.get(name);
    if (texture == null) {
      try {
        Image2D texImage = (Image2D) Loader.load(modelDir[0] + name + ".png")[0];
        texture = new Texture2D(texImage);
        // Textures are shared by name, so a later change such as showParticle's switch to
        // FUNC_BLEND reaches every mesh that uses the same name.
        texture.setBlending(Texture2D.FUNC_REPLACE);
        textureCache.put(name, texture);
      } catch (Exception e) {
        setError(e, new StringBuffer().append(modelDir[0]).append(name).append(".png load faild!!").toString());
      }
    }
    return texture;
  }

  /**
   * Acts on the shared texture named by names[1][0], so every mesh using that texture changes; it
   * needs names to hold at least two entries.
   */
  public final void setTextureBlending(int num, int blending) {
    Texture2D texture;
    texture = (Texture2D) textureCache.get(names[1][0]);
    if (texture != null)
      texture.setBlending(blending);
  }

  public final void setBlendColor(int i, int color) {
    Texture2D texture;
    texture = (Texture2D) textureCache.get(names[1][0]);
    if (texture != null)
      texture.setBlendColor(color);
  }

  /**
   * For each entry, finds the mesh by the user id in states[i][0] and gives each submesh a texture
   * from texs[i], so texs[i] needs at least as many names as there are submeshes. It then applies
   * the blend mode, depth test and writes, and flat shading, and finally the visibility code and
   * scope.
   */
  private boolean bindMeshes(short[][] states, String[][] texs, int blend) {
    Mesh mesh;
    Appearance appearance;
    String[] names;
    for (int i = 0; i < states.length; i += 1) {
      mesh = (Mesh) root.find(states[i][0]);
      names = texs[i];
      for (int k = 0; k < mesh.getSubmeshCount(); k += 1) {
        appearance = mesh.getAppearance(k);
        appearance.setTexture(0, loadTexture(names[k]));
        CompositingMode compositingMode = appearance.getCompositingMode();
        compositingMode.setBlending(blend);
        compositingMode.setColorWriteEnable(true);
        compositingMode.setAlphaWriteEnable(true);
        compositingMode.setDepthTestEnable(true);
        compositingMode.setDepthWriteEnable(true);
        appearance.setCompositingMode(compositingMode);
        PolygonMode polygonMode = appearance.getPolygonMode();
        polygonMode.setTwoSidedLightingEnable(false);
        polygonMode.setLocalCameraLightingEnable(false);
        polygonMode.setShading(PolygonMode.SHADE_FLAT);
        polygonMode.setPerspectiveCorrectionEnable(true);
        appearance.setPolygonMode(polygonMode);
        // With no material M3G disables lighting, so texture and vertex colour alone decide the
        // colour.
        appearance.setMaterial(null);
        mesh.setAppearance(k, appearance);
      }
      // Any code other than 1, 2 or 3 leaves both flags as showModel left them, which is off.
      if (states[i][1] == 1) {
        mesh.setRenderingEnable(true);
        mesh.setPickingEnable(true);
      } else if (states[i][1] == 2) {
        mesh.setRenderingEnable(false);
        mesh.setPickingEnable(true);
      } else if (states[i][1] == 3) {
        mesh.setRenderingEnable(true);
        mesh.setPickingEnable(false);
      }
      mesh.setScope(states[i][2]);
      countVertices(mesh);
    }
    return true;
  }

  public final void setState(int i, byte v) {
    meshStates[i][1] = v;
  }

  public final void setTexture(int i, int num, String texture) {
    names[i][0] = texture;
    meshStates[i][1] = 1;
  }

  /**
   * Unlike bindMeshes, only code 1 entries get their textures reloaded; codes 2 and 3 turn on one
   * flag, and the compositing and polygon settings made by bindMeshes stay as they are.
   */
  public final void applyStates() {
    for (int i = 0; i < root.getChildCount(); i += 1) {
      root.getChild(i).setRenderingEnable(false);
      root.getChild(i).setPickingEnable(false);
    }
    for (int i = 0; i < meshStates.length; i += 1) {
      if (meshStates[i][1] == 1) {
        Mesh mesh = (Mesh) root.find(meshStates[i][0]);
        String[] ns = names[i];
        for (int k = 0; k < mesh.getSubmeshCount(); k += 1) {
          Appearance appearance = mesh.getAppearance(k);
          appearance.setTexture(0, loadTexture(ns[k]));
          mesh.setAppearance(k, appearance);
        }
        mesh.setRenderingEnable(true);
        mesh.setPickingEnable(true);
      } else if (meshStates[i][1] == 2)
        ((Node) root.find(meshStates[i][0])).setPickingEnable(true);
      else if (meshStates[i][1] == 3)
        ((Node) root.find(meshStates[i][0])).setRenderingEnable(true);
    }
  }

  public final void setFrame(int frame) {
    this.frame = frame;
  }

  public final int getFrame() {
    return frame;
  }

  private void countVertices(Mesh mesh) {
    vertexCount += mesh.getVertexBuffer().getVertexCount();
  }

  public final void render(Graphics3D g3d, boolean withStates) {
    if (!visible) {
      return;
    }
    if (withStates)
      applyStates();
    // Animation tracks are updated to the inherited time before the group is drawn with the
    // transform copied from root.
    root.animate(time);
    g3d.render(root, transform);
  }

  /**
   * Builds the quad once under the key "prticle" and reuses it; each call points the same quad at
   * a new texture, so a change is seen everywhere that group is drawn.
   */
  public final void showParticle(String textureName) {
    short[] coords;
    VertexArray positionArray;
    VertexArray texCoordArray;
    VertexBuffer vb;
    int[] indices;
    int[] strips;
    TriangleStripArray tri;
    Appearance quadAppearance;
    PolygonMode polygonMode;
    CompositingMode compositingMode;
    Mesh mesh;
    Texture2D texture;
    Mesh quad;

    currentName = textureName;
    root = null;
    root = (Group) meshCache.get("prticle");
    if (root == null) {
      // Four corners of a 2 by 2 square centred on the origin at z 0.
      coords = new short[] { -1, -1, 0, 1, -1, 0, 1, 1, 0, -1, 1, 0 };
      // Coordinates are 0 or 255, and the scale 0.003921569 (1/255) passed to setTexCoords maps
      // them to 0.0 and 1.0; for example 255 × 1/255 = 1.
      short[] texCoords2d = { 0, 255, 255, 255, 255, 0, 0, 0 };
      positionArray = new VertexArray(coords.length / 3, 3, 2);
      positionArray.set(0, coords.length / 3, coords);
      texCoordArray = new VertexArray(texCoords2d.length / 2, 2, 2);
      texCoordArray.set(0, texCoords2d.length / 2, texCoords2d);
      vb = new VertexBuffer();
      vb.setPositions(positionArray, 1, null);
      vb.setTexCoords(0, texCoordArray, 0.003921569f, null);
      vb.setDefaultColor(0xffffffff);
      // The strip order 0, 1, 3, 2 forms triangles (0,1,3) and (3,1,2), which together cover the
      // square.
      indices = new int[] { 0, 1, 3, 2 };
      strips = new int[] { 4 };
      tri = new TriangleStripArray(indices, strips);
      quadAppearance = new Appearance();
      polygonMode = new PolygonMode();
      polygonMode.setCulling(PolygonMode.CULL_BACK);
      quadAppearance.setPolygonMode(polygonMode);
      compositingMode = new CompositingMode();
      compositingMode.setBlending(CompositingMode.ALPHA);
      quadAppearance.setCompositingMode(compositingMode);
      mesh = new Mesh(vb, tri, quadAppearance);
      attachNode(mesh);
      countVertices(mesh);
      meshCache.put("prticle", root);
    }
    node = root;
    root.getTransform(transform);
    texture = loadTexture(currentName);
    // Wrapping and blending are set on the shared cached texture, so meshes using the same name
    // see these settings too.
    texture.setWrapping(Texture2D.WRAP_CLAMP, Texture2D.WRAP_CLAMP);
    texture.setBlending(Texture2D.FUNC_BLEND);
    quad = (Mesh) root.getChild(0);
    Appearance appearance = quad.getAppearance(0);
    appearance.setTexture(0, texture);
    quad.setAppearance(0, appearance);
    quad.setRenderingEnable(true);
    quad.setPickingEnable(true);
  }

  /**
   * Takes root's first child as the mesh to retexture, as showParticle built it, and reloads the
   * texture named by currentName.
   */
  public final void refreshTexture() {
    Mesh mesh = (Mesh) root.getChild(0);
    Appearance appearance = mesh.getAppearance(0);
    appearance.setTexture(0, loadTexture(currentName));
    mesh.setAppearance(0, appearance);
  }
}
