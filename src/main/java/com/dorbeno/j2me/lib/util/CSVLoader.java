/*
 * Reads a binary table resource into per-column arrays. The stream holds a short column count and
 * a short row count, then a UTF heading and a type byte for each column, then all values column by
 * column. loadCSV adds one array per column to outColumns during the heading pass, fills them in a
 * second pass and returns the headings. The getCSV*Array helpers cast an entry of that Vector back
 * to its array type. Only the byte, short and string type codes are read; any other code throws
 * inside the try, which logs and returns null.
 */
package com.dorbeno.j2me.lib.util;

import android.util.Log;

import com.dorbeno.j2me.lib.sys.Application;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

public class CSVLoader
{

    // Define our supported data types.
    public static final byte cTypeUnknown = 0; // no type
    public static final byte cTypeString = 1; // a string
    public static final byte cTypeByte = 2; // 1 byte
    public static final byte cTypeShort = 3; // 2 bytes
    public static final byte cTypeInteger = 4; // 4 bytes
    public static final byte cTypeLong = 5; // 8 bytes
    public static final byte cTypeFloat = 6; // 4 bytes
    public static final byte cTypeDouble = 7; // 8 bytes

    /**
     * outColumns should be empty on entry, because the second pass fetches arrays by column index.
     * On failure it keeps any arrays already added, and the return value is null.
     */
    public static String[] loadCSV(String filename, Vector outColumns)
    {
        Log.i("HungryShark", "loadCSV(" + filename + ")");

        InputStream inputstream = null;
        DataInputStream datain;

        String[] strHeadings = null;

        try
        {
            inputstream = Application.openResourceAsStream(filename);
            // This check only logs; with a null stream the first read below throws and lands in
            // the catch.
            if (inputstream == null)
            {
                Log.i("HungryShark", "Assertion Failure: inputstream != null\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/lib/util/CSVLoader.java[40]");
                try
                {
                    throw new Exception();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            datain = new DataInputStream(inputstream);
            if (datain == null)
            {
                Log.i("HungryShark", "Assertion Failure: datain != null\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/lib/util/CSVLoader.java[43]");
                try
                {
                    throw new Exception();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            // DataInputStream reads each short as two big-endian bytes.
            short columns = datain.readShort();
            short rows = datain.readShort();

            Log.i("HungryShark", "columns = " + columns + " rows = " + rows);

            strHeadings = new String[columns];
            byte[] dataType = new byte[columns];

            // First read the heading strings and data type for each column.
            for (int col = 0; col < columns; ++col)
            {
                strHeadings[col] = datain.readUTF();
                dataType[col] = datain.readByte();

                Log.i("HungryShark", "Heading=" + strHeadings[col]
                        + " type=" + dataType[col]);

                // Allocating here lets the second pass fill each column by its index. For example,
                // two columns typed 1 and 3 add a String[rows] and then a short[rows].
                switch (dataType[col])
                {
                    case cTypeByte:
                    {
                        byte[] byte_array = new byte[rows];
                        outColumns.addElement(byte_array);
                        break;
                    }
                    case cTypeShort:
                    {
                        short[] short_array = new short[rows];
                        outColumns.addElement(short_array);
                        break;
                    }
                    case cTypeString:
                    {
                        String[] str_array = new String[rows];
                        outColumns.addElement(str_array);
                        break;
                    }
                    default:
                        // Integer, long, float, double and unknown codes all stop the load here,
                        // since no reader exists for them.
                        throw new Exception("Error - unknown datatype in binary CSV file: " + dataType[col]);

                }
            }

            // Read in each column - iterate by column as this is the structure of the data.
            for (int col = 0; col < columns; ++col)
            {
                // Read in the data rows for this column
                switch (dataType[col])
                {
                    case cTypeByte:
                    {
                        // Values of one column are contiguous, so all rows of a column are read
                        // before the next column starts.
                        byte[] byte_array = (byte[]) outColumns.elementAt(col);

                        for (int j = 0; j < rows; ++j)
                        {
                            byte_array[j] = datain.readByte();
                        }
                        break;
                    }
                    case cTypeShort:
                    {
                        short[] short_array = (short[]) outColumns.elementAt(col);

                        for (int j = 0; j < rows; ++j)
                        {
                            short_array[j] = datain.readShort();
                        }
                        break;
                    }
                    case cTypeString:
                    {
                        String[] str_array = (String[]) outColumns.elementAt(col);

                        for (int j = 0; j < rows; ++j)
                        {
                            str_array[j] = datain.readUTF();
                        }
                        break;
                    }
                    default:
                        throw new Exception("Error - unknown datatype in binary CSV file: " + dataType[col]);

                }
            }

        }
        catch (Exception e)
        {
            // Any read, allocation or type failure ends here with the headings discarded.
            Log.i("HungryShark", "\n\n*******************************************************\nError reading " + filename + "!\nException: " + e + "\n*******************************************************\n\n");
            strHeadings = null;
        }
        finally
        {
            // Closing in finally runs on both success and failure; a close error is ignored.
            if (inputstream != null)
            {
                try
                {
                    inputstream.close();
                }
                catch (Exception e)
                {
                }
            }
        }

        return strHeadings;
    }

    public static byte[] getCSVByteArray(Vector columns, int column)
    {
        // The caller must pick a column loaded as bytes; any other array type throws
        // ClassCastException.
        return (byte[]) columns.elementAt(column);
    }

    public static short[] getCSVShortArray(Vector columns, int column)
    {
        // Same cast rule for columns loaded as shorts.
        return (short[]) columns.elementAt(column);
    }

    public static String[] getCSVStringArray(Vector columns, int column)
    {
        // Same cast rule for columns loaded as strings.
        return (String[]) columns.elementAt(column);
    }
}
