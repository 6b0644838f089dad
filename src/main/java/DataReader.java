import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Reads a data resource of numbered tables: plain text, one row a line of comma-separated
 * integers, a blank line between tables. open replaces what an earlier open read.
 */
public class DataReader
{
  /** The resource last opened; a sprite sheet's art is this name with ".png". */
  String name;
  short[][][] tables;

  public void open(String resourceName)
  {
    name = resourceName;
    Vector tableList = new Vector();
    Vector rows = new Vector();
    StringBuffer text = new StringBuffer();
    try
    {
      InputStream in = getClass().getResourceAsStream(resourceName);
      for (int c = in.read(); c >= 0; c = in.read()) {
        text.append((char) c);
      }
      in.close();
    }
    catch (IOException e)
    {
      System.out.println("读取数据<" + resourceName + ">失败");
    }
    String data = text.append('\n').toString();
    int start = 0;
    for (int i = 0; i < data.length(); i++) {
      if (data.charAt(i) == '\n')
      {
        String line = data.substring(start, i).trim();
        start = i + 1;
        if (line.length() > 0) {
          rows.addElement(parseRow(line));
        } else if (rows.size() > 0) {
          tableList.addElement(toTable(rows));
          rows = new Vector();
        }
      }
    }
    if (rows.size() > 0) {
      tableList.addElement(toTable(rows));
    }
    tables = new short[tableList.size()][][];
    tableList.copyInto(tables);
  }

  private static short[] parseRow(String line)
  {
    Vector values = new Vector();
    int start = 0;
    for (int i = 0; i <= line.length(); i++) {
      if (i == line.length() || line.charAt(i) == ',')
      {
        values.addElement(Short.valueOf(line.substring(start, i).trim()));
        start = i + 1;
      }
    }
    short[] row = new short[values.size()];
    for (int i = 0; i < row.length; i++) {
      row[i] = ((Short) values.elementAt(i)).shortValue();
    }
    return row;
  }

  private static short[][] toTable(Vector rows)
  {
    short[][] table = new short[rows.size()][];
    rows.copyInto(table);
    return table;
  }

  public void close()
  {
    tables = null;
  }

  /** Table n's rows as read. */
  public short[][] getRows(int n)
  {
    return tables[n];
  }

  /** Table n as bytes, such as a grid of tile indices. */
  public byte[][] getTable(int n)
  {
    byte[][] table = new byte[tables[n].length][];
    for (int r = 0; r < table.length; r++)
    {
      table[r] = new byte[tables[n][r].length];
      for (int c = 0; c < table[r].length; c++) {
        table[r][c] = (byte) tables[n][r][c];
      }
    }
    return table;
  }

  /** The first row of table n, such as a tile's width and height. */
  public int[] getValues(int n)
  {
    int[] values = new int[tables[n][0].length];
    for (int i = 0; i < values.length; i++) {
      values[i] = tables[n][0][i];
    }
    return values;
  }
}
