package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Reads the data files: open a file, call the reader for its format, then close. Files are UTF-8
 * text with one record or row a line:
 * <ul>
 * <li>.cwa: one record a line, cells separated by tabs; a cell that is a whole number is an
 * Integer, any other cell a String.</li>
 * <li>.2d: one row a line, numbers separated by spaces or tabs.</li>
 * <li>.3d: tables of .2d rows, each table ended by an empty line.</li>
 * </ul>
 */
public final class ResourceLoader
{
    private static ResourceLoader instance;

    private String text;

    public static ResourceLoader getInstance()
    {
        if (instance == null)
        {
            instance = new ResourceLoader();
        }

        return instance;
    }

    /**
     * Loads base + "." + ext from the jar. False when the file is absent or cannot be read.
     */
    public boolean open(String base, String ext)
    {
        // Cleared first, so a failed open never leaves the previous file's text.
        text = null;
        InputStream in = getClass().getResourceAsStream(
                             (new StringBuffer()).append(base).append('.').append(ext).toString());

        if (in == null)
        {
            return false;
        }

        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[512];

            for (int n; (n = in.read(buffer)) != -1;)
            {
                bytes.write(buffer, 0, n);
            }

            in.close();
            // The whole file is read into memory before decoding, so a multi-byte character split
            // across buffer reads still decodes.
            text = new String(bytes.toByteArray(), "UTF-8");
            return true;
        }
        catch (IOException e)
        {
            Assets.setError(e, (new StringBuffer()).append(base).append('.').append(ext).toString());
            return false;
        }
    }

    public void close()
    {
        text = null;
    }

    /**
     * The .cwa reader.
     */
    public Object[][] readRecords()
    {
        Vector lines = lines();
        Object[][] records = new Object[lines.size()][];

        for (int i = 0; i < records.length; i++)
        {
            Vector cells = split((String)lines.elementAt(i), "\t");
            records[i] = new Object[cells.size()];

            for (int j = 0; j < records[i].length; j++)
            {
                String cell = (String)cells.elementAt(j);

                try
                {
                    // "-5" becomes an Integer; "3.5", " 7" and an empty cell stay Strings, since
                    // parseInt does not trim.
                    records[i][j] = new Integer(Integer.parseInt(cell));
                }
                catch (NumberFormatException e)
                {
                    records[i][j] = cell;
                }
            }
        }

        return records;
    }

    /**
     * The .2d reader.
     */
    public short[][] readShorts()
    {
        Vector lines = lines();
        short[][] rows = new short[lines.size()][];

        for (int i = 0; i < rows.length; i++)
        {
            rows[i] = parseRow((String)lines.elementAt(i));
        }

        return rows;
    }

    /**
     * The .3d reader.
     */
    public short[][][] readShortTables()
    {
        Vector lines = lines();
        Vector tables = new Vector();
        Vector rows = new Vector();

        // Runs one past the last line with a made-up empty line, so the last table is closed even
        // when the file does not end with an empty line.
        for (int i = 0; i <= lines.size(); i++)
        {
            String line = i < lines.size() ? (String)lines.elementAt(i) : "";

            if (line.length() > 0)
            {
                rows.addElement(parseRow(line));
            }
            else if (i < lines.size() || !rows.isEmpty())
            {
                short[][] table = new short[rows.size()][];
                rows.copyInto(table);
                tables.addElement(table);
                rows.removeAllElements();
            }
        }

        short[][][] result = new short[tables.size()][][];
        tables.copyInto(result);
        return result;
    }

    private static short[] parseRow(String line)
    {
        // Tabs become spaces, and runs of separators leave empty cells that are dropped below. "1
        // -2\t3" gives {1,-2,3}.
        Vector cells = split(line.replace('\t', ' '), " ");
        Vector numbers = new Vector();

        for (int i = 0; i < cells.size(); i++)
        {
            if (((String)cells.elementAt(i)).length() > 0)
            {
                numbers.addElement(cells.elementAt(i));
            }
        }

        short[] row = new short[numbers.size()];

        for (int i = 0; i < row.length; i++)
        {
            // A value outside -32768 to 32767, or one that is not a number, throws
            // NumberFormatException, which is not caught.
            row[i] = Short.parseShort((String)numbers.elementAt(i));
        }

        return row;
    }

    /**
     * The lines of the open file, without line ends; a last line end adds no empty line.
     */
    private Vector lines()
    {
        // text is null unless open succeeded, so the readers must be called between a successful
        // open and close.
        Vector lines = split(text, "\n");

        // split always returns at least one part, so lastElement cannot fail. An empty file gives
        // no lines.
        if (((String)lines.lastElement()).length() == 0)
        {
            lines.removeElementAt(lines.size() - 1);
        }

        for (int i = 0; i < lines.size(); i++)
        {
            String line = (String)lines.elementAt(i);

            // Strips the carriage return of a CRLF line end.
            if (line.endsWith("\r"))
            {
                lines.setElementAt(line.substring(0, line.length() - 1), i);
            }
        }

        return lines;
    }

    private static Vector split(String s, String separator)
    {
        Vector parts = new Vector();
        int start = 0;

        // start = end + 1 steps over one character, so the separator must be one character long,
        // as every caller's is. Adjacent separators give empty parts: "a\t\tb" gives "a", "", "b".
        for (int end; (end = s.indexOf(separator, start)) != -1; start = end + 1)
        {
            parts.addElement(s.substring(start, end));
        }

        parts.addElement(s.substring(start));
        return parts;
    }
}
