/*
 * Holds game-wide static resources: the screen size, one shared small system font, text, tip and
 * SMS string tables, numeric data tables and a random generator that is created on first use. Each
 * load method takes the ResourceLoader singleton through an open, read, close sequence per file
 * under the script directory. The getters and formatters then index the loaded arrays, so the
 * matching load must have succeeded before getText, randomTip or the SMS formatters are called.
 * Image loading reports failures through setError, which keeps the last description and throwable
 * text in lastError.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public abstract class Assets extends PointerState
{
    /**
     * Written only by setScreenSize and read by the size and centre getters.
     */
    private static short screenWidth;

    private static short screenHeight;

    private static Font font;

    private static Random random;

    /**
     * Filled by loadTexts from column 1 of each record. Index 0 is never read because getText
     * answers it with an empty string.
     */
    private static String[] texts;

    /**
     * Filled from the "sms" record file by loadTipsAndSmsTexts.
     */
    private static String[] smsTexts;

    /**
     * Filled from the "tips" record file by loadTipsAndSmsTexts, and read by randomTip.
     */
    private static String[] tips;

    /**
     * Slot 0 holds the last error description and slot 1 the throwable's toString. Either slot is
     * an empty string when that part was null.
     */
    private static String[] lastError = new String[] {"", ""};

    /**
     * Index 3 is the script directory used for DB, AI, text, tips and sms records. Index 6 is the
     * image bundle directory, whose path loadImages also writes out in full. loadImage takes the
     * index from its caller.
     */
    public static String[] modelDir = new String[]
    {
        "/Data/m3g/", "/Data/map/", "/Data/quest/", "/Data/script/",
        "/Data/sound/", "/Data/ui/", "/Data/p2g/"
    };

    /**
     * Filled by loadDataTables from the DB record file.
     */
    public static short[][][] dataTables;

    /**
     * Filled by loadDataTables from the AI record file, only after DB has loaded.
     */
    public static short[][][] aiTable;

    public Assets()
    {
    }

    /**
     * Loads DB into dataTables, then AI into aiTable. Returns true only if both open. If DB
     * loads but AI does not, dataTables keeps the new data and false is returned.
     */
    public static boolean loadDataTables()
    {
        ResourceLoader gameLoader = ResourceLoader.getInstance();
        if (gameLoader.open(
                    (new StringBuffer().append(modelDir[3])).append("DB").toString(),
                    "3d"))
        {
            dataTables = gameLoader.readShortTables();
            // The shared loader is closed before it is opened again for AI, so only one file is
            // open at a time.
            gameLoader.close();

            if (gameLoader.open(
                        (new StringBuffer().append(modelDir[3])).append("AI")
                        .toString(), "3d"))
            {
                aiTable = gameLoader.readShortTables();
                gameLoader.close();
                return true;
            }
        }

        return false;
    }

    public static void setScreenSize(short w, short h)
    {
        // The arguments are overwritten before they are stored, so the stored size is always 640
        // by 360 whatever the caller passes.
        w = 640;
        h = 360;
        screenWidth = w;
        screenHeight = h;
    }

    public static short getScreenWidth()
    {
        return screenWidth;
    }

    public static short getScreenHeight()
    {
        return screenHeight;
    }

    public static short getCenterX()
    {
        // Integer division truncates. With the stored width of 640 the result is 320, and an odd
        // width such as 641 would also give 320.
        return (short)(screenWidth / 2);
    }

    public static short getCenterY()
    {
        return (short)(screenHeight / 2);
    }

    /**
     * Created on first use and then reused.
     */
    public static Font getFont()
    {
        if (font == null)
        {
            font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        }

        return font;
    }

    /**
     * Replaces texts completely with column 1 of every record in the named script file. Each of
     * those entries must be a String, or the cast throws ClassCastException. If the file does not
     * open, texts is left unchanged and false is returned.
     */
    public static boolean loadTexts(String strName)
    {
        ResourceLoader gameLoader = ResourceLoader.getInstance();
        if (gameLoader.open(
                    (new StringBuffer().append(modelDir[3]))
                    .append(strName).toString(),
                    "cwa"))
        {
            Object[][] cwaData = gameLoader.readRecords();
            texts = new String[cwaData.length];

            for (int j = 0; j < cwaData.length; j++)
            {
                texts[j] = ((String)cwaData[j][1]);
            }

            gameLoader.close();
            return true;
        }

        return false;
    }

    /**
     * Loads tips first, then SMS texts. If tips loads but sms does not open, tips keeps the new
     * data, smsTexts is unchanged and false is returned.
     */
    public static boolean loadTipsAndSmsTexts()
    {
        ResourceLoader gameLoader = ResourceLoader.getInstance();
        if (gameLoader.open(
                    (new StringBuffer().append(modelDir[3]))
                    .append("tips").toString(),
                    "cwa"))
        {
            Object[][] cwaData = gameLoader.readRecords();
            tips = new String[cwaData.length];

            for (int j = 0; j < cwaData.length; j++)
            {
                tips[j] = ((String)cwaData[j][1]);
            }

            gameLoader.close();

            if (gameLoader.open(
                        (new StringBuffer().append(modelDir[3]))
                        .append("sms").toString(),
                        "cwa"))
            {
                cwaData = gameLoader.readRecords();
                smsTexts = new String[cwaData.length];

                for (int j = 0; j < cwaData.length; j++)
                {
                    smsTexts[j] = ((String)cwaData[j][1]);
                }

                gameLoader.close();
                return true;
            }
        }

        return false;
    }

    public static int getTextWidth(int index)
    {
        // Measures with the shared font. Index 0 measures the empty string, which has width 0.
        return
            Assets.getFont().stringWidth(
                getText(index));
    }

    public static int getStringWidth(String strText)
    {
        return
            Assets.getFont().stringWidth(strText);
    }

    public static String getText(int index)
    {
        // Index 0 is answered without touching texts, so it works before loadTexts. Any other
        // index must lie inside texts, or ArrayIndexOutOfBoundsException is thrown.
        if (index == 0)
        {
            return "";
        }
        else
        {
            return texts[index];
        }
    }

    public static String randomTip()
    {
        // Requires tips to be loaded and non-empty. With zero tips, nextInt receives 0 and throws
        // IllegalArgumentException.
        return
            tips[randomInt(tips.length)];
    }

    public static String getSmsText(int index)
    {
        return smsTexts[index];
    }

    /**
     * Only the first "%s" is replaced. For example, "Cost %s" with value 5 gives "Cost 5". Index 0
     * returns "" without reading smsTexts.
     */
    public static String formatSmsTextWithInt(int index, int value)
    {
        int i;
        String strSmsText;
        if (index == 0)
        {
            return "";
        }

        // i is the position of the marker, and substring(i + 2) skips the two marker characters.
        if ((i = (strSmsText = getSmsText(index)).indexOf("%s")) == -1)
        {
            return strSmsText;
        }

        return
            (new StringBuffer())
            .append(strSmsText.substring(0, i)).append(value)
            .append(strSmsText.substring(i + 2)).toString();
    }

    // Replaces each "%s" in the second SMS text with the next value.
    public static String formatSmsTextWithInts(int index, int[] values)
    {
        int valueIndex = 0;
        String strResult = "";
        int i;
        if ((i = smsTexts[1].indexOf("%s", 0)) == -1)
        {
            return smsTexts[1];
        }

        // segmentStart marks the start of literal text not yet copied. Trace for "a%sb%s" with
        // values {1,2}: the marker at 1 gives "a1" and segmentStart 3, then the marker at 4 gives
        // "a1b2" and segmentStart 6. Since 6 equals the length, no tail is added. values needs at
        // least as many entries as there are markers.
        int segmentStart = 0;

        while (i != -1)
        {
            strResult =
                (new StringBuffer()).append(strResult)
                .append(smsTexts[1]
                        .substring(
                            segmentStart, i)).append(values[valueIndex]).toString();
            valueIndex++;
            segmentStart = i + 2;

            // The text after the last marker is appended only when it is non-empty, so a text
            // ending in a marker adds nothing more.
            if ((i = smsTexts[1].indexOf("%s", segmentStart)) == -1
                    && smsTexts[1]
                    .length() > segmentStart)
            {

                strResult =
                    (new StringBuffer()).append(strResult)
                    .append(smsTexts[1].substring(segmentStart)).toString();
            }
        }

        return strResult;
    }

    /**
     * Same as formatSmsTextWithInt, but reads from texts. Only the first "%s" is replaced.
     */
    public static String formatTextAt(int index, int value)
    {
        int i;
        if (index == 0)
        {
            return "";
        }

        if ((i = getText(index)
                .indexOf("%s")) == -1)
        {
            return getText(index);
        }

        return
            (new StringBuffer())
            .append(getText(index).substring(0, i))
            .append(value).append(
            getText(index).substring(i + 2)).toString();
    }

    /**
     * Like formatTextAt, but inserts a String. StringBuffer appends a null value as the text
     * "null".
     */
    public static String formatTextWithString(int index,
            String value)
    {
        int i;
        if (index == 0)
        {
            return "";
        }

        if ((i = getText(index)
                .indexOf("%s")) == -1)
        {
            return getText(index);
        }

        return
            (new StringBuffer())
            .append(getText(index).substring(0, i))
            .append(value).append(
            getText(index).substring(i + 2)).toString();
    }

    // Replaces each "%s" in text 349 with the next value.
    public static String formatFixedText(int index,
                                         int[] values)
    {
        // Values are used in the order the markers appear, by the same loop as
        // formatSmsTextWithInts.
        int valueIndex = 0;
        String strResult = "";
        int i;
        if ((i = getText(349).indexOf("%s", 0)) == -1)
        {
            return getText(349);
        }

        int segmentStart = 0;

        while (i != -1)
        {
            strResult =
                (new StringBuffer()).append(strResult)
                .append(getText(349)
                        .substring(
                            segmentStart, i)).append(values[valueIndex]).toString();
            valueIndex++;
            segmentStart = i + 2;

            if ((i = getText(349).indexOf("%s", segmentStart)) == -1
                    && getText(349)
                    .length() > segmentStart)
            {

                strResult =
                    (new StringBuffer()).append(strResult)
                    .append(getText(349).substring(segmentStart)).toString();
            }
        }

        return strResult;
    }

    /**
     * The path is the chosen directory plus the name plus ".png". On failure the error is recorded
     * through setError and null is returned.
     */
    public static Image loadImage(byte dirIndex, String strName)
    {
        Image image = null;

        try
        {
            image = Image.createImage((new StringBuffer()).
                append(modelDir[dirIndex]).append(strName).append(".png").toString());
        }
        catch (Exception exception)
        {
            setError(exception, (new
                                 StringBuffer()).append(modelDir[dirIndex]).append(strName).append(".png error!!!").
                     toString());
        }

        return image;
    }

    /**
     * Fills images in order from one bundle holding images.length consecutive length-prefixed
     * PNGs. On failure it returns false, and the error text names the index reached. Images
     * already filled stay in the array.
     */
    public static boolean loadImages(byte dirIndex, String strName, Image[] images)
    {
        int i = 0;
        // The resource is looked up by absolute path. If it is missing the stream is null, and the
        // first read throws NullPointerException, which the Exception handler catches.
        InputStream stream = "".getClass().getResourceAsStream( (new StringBuffer("/Data/p2g/")).append(strName).append(".bin").toString());

        try
        {
            for (i = 0 ; i < images.length;i++)
            {
                // Each image is stored as a 4-byte big-endian length followed by its PNG data.
                byte png[] = new byte[(stream.read() & 0xff) << 24 | (stream.read() & 0xff) << 16
                                        | (stream.read() & 0xff) << 8 | stream.read() & 0xff];
                // readFully blocks until the whole PNG is read or throws EOFException. A plain
                // read could return fewer bytes than the declared length.
                new DataInputStream(stream).readFully(png);
                images[i] = Image.createImage(png, 0, png.length);
            }

            stream.close();
            System.gc();
        }
        catch (OutOfMemoryError error)
        {
            setError(error, (new StringBuffer()).
                append(modelDir[6]).
                append(strName).
                append(".png OutOfMemoryError at index ").append(i).toString());
            return false;
        }
        catch (Exception error)
        {
            setError(error, (new StringBuffer()).
                append(modelDir[6]).
                append(strName).
                append(".png error at index ").append(i).toString());
            return false;
        }

        return true;
    }

    public static void setError(Throwable throwable, String strDescription)
    {
        // A null description is stored as "", and a line is printed in either case.
        if (strDescription != null)
        {
            lastError[0] = strDescription;
            System.out.println(lastError[0]);
        }
        else
        {
            lastError[0] = "";
            System.out.println(lastError[0]);
        }

        if (throwable != null)
        {
            lastError[1] = throwable.toString();
        }
        else
        {
            lastError[1] = "";
        }
    }

    /**
     * The argument is ignored. The result is always cos 30°, about 0.866.
     */
    public static float cos30(float unused)
    {
        return (float)Math.cos(Math.toRadians(30.0D));
    }

    /**
     * Converts degrees to radians first. For example, 45 gives about 1.0.
     */
    public static float tanDegrees(float angleInDegrees)
    {
        return (float)Math.tan(Math.toRadians(angleInDegrees));
    }

    /**
     * The generator is seeded from the clock on first call and reused after that. The result
     * ranges from 0 to bound - 1, and bound must be positive.
     */
    public static int randomInt(int bound)
    {
        if (random == null)
        {
            random = new Random(System.currentTimeMillis());
        }

        return random.nextInt(bound);
    }

    /**
     * Builds a new generator on every call and ignores the argument. The result ranges from 0 to
     * 29.
     */
    public static int randomThirty(int unused)
    {
        return (new Random()).nextInt(30);
    }
}
