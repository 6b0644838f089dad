/*
 * Lays a string out into rows that fit a pixel width and draws them in two colours. `layout` scans
 * the text from `beginIndex`: '/' forces a new row, '$' switches between normal and highlighted
 * runs, and text wraps when the next character would pass `wrapWidth`. The result is stored as
 * segments in `vLine` and `vCont`, with per-row start and span in `sub` and per-row pixel width in
 * `sum`. The draw methods only read this layout, so `setText` or the four-argument constructor
 * must run before any drawing.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class WrappedText
{
	Font f; //字体
	public String string; // 字符串
	/**
	 * Each segment is int[]{start index, char count, x offset in pixels, row}. Segments are
	 * appended in increasing row order, which the row-drawing methods rely on.
	 */
	Vector vLine; // 非续行文本的段落描述
	Vector vCont; // 续行文本的段落描述
	/**
	 * sub[0][r] is the string index where row r starts, and sub[1][r] is the number of characters
	 * from there to the row's last segment end.
	 */
	int[][] sub; //每行文本的边界信息
	int[] sum; //每行的总宽度
	int numNormal = 0; //段数，非续行文本
	int numCont = 0; // 段数，续行文本
	public int row; //显示的总行数
	int colorNormal = 0xffffff;
	int colorDim = 0xffffff;
	public int colorCont = 0xff0000; // color of text inside '$' sections
	public int colorShadow = 0xff0000;
	public int shadowEn;
	int wrapWidth; // maximum width of text
	int chw;
	/**
	 * Scratch values shared by all draw methods and overwritten on every segment.
	 */
	int[] seg;
	int wd_add;
	int beginIndex; // index in string where layout starts

	/**
	 * Performs no layout, so `setText` must be called before drawing.
	 */
	public WrappedText(Font f)
	{
		vLine = new Vector();
		vCont = new Vector();
		this.f = f;
		chw = this.f.stringWidth("啊");
	}

	public WrappedText(String string, Font f, int wrapWidth, int index)
	{
		this.string = string;
		this.f = f;
		this.wrapWidth = wrapWidth;
		this.beginIndex = index;
		vLine = new Vector();
		vCont = new Vector();
		layout();
		chw = this.f.stringWidth("啊");
	}

	public void setText(String string, int wrapWidth, int index)
	{
		this.string = string;
		this.wrapWidth = wrapWidth;
		this.beginIndex = index;
		layout();
	}

	/**
	 * Draws every segment, with normal runs first and then highlighted runs in `colorCont`.
	 */
	public void drawAligned(Graphics g, int x, int y, int inc, int align)
	{
		g.setColor(colorNormal);
		for (int i = 0; i < numNormal; i++)
		{
			seg = (int[]) vLine.elementAt(i);
			wd_add = 0;
			// With align 1 the row is centred on x. Example: a row 80 px wide is shifted by -40.
			if (align == 1) wd_add = -sum[seg[3]] / 2;
			g.drawSubstring(string, seg[0], seg[1], x + wd_add + seg[2], y
					+ seg[3] * inc, 0);
		}
		g.setColor(colorCont);
		for (int i = 0; i < numCont; i++)
		{
			seg = (int[]) vCont.elementAt(i);
			wd_add = 0;
			if (align == 1) wd_add = -sum[seg[3]] / 2;
			g.drawSubstring(string, seg[0], seg[1], x + wd_add + seg[2], y
					+ seg[3] * inc, 0);
		}
	}

	/**
	 * Draws only rows whose top lies strictly between limitY-inc and limitY+limitHeight, so rows
	 * overlapping the window from above still appear.
	 */
	public void drawClipped(Graphics g, int x, int y, int inc, int limitY, int limitHeight)
	{
		for (int i = 0; i < numNormal; i++)
		{
			seg = (int[]) vLine.elementAt(i);
			if (y + seg[3] * inc > limitY - inc
					&& y + seg[3] * inc < limitY + limitHeight)
			{
				// Rows that pass both edge tests get `colorNormal`, and rows at the window edges
				// get `colorDim`.
				if (y + (seg[3]) * inc + 10 >= limitY
						&& y + (seg[3]) * inc + 7 <= limitY
								+ limitHeight) g.setColor(colorNormal);
				else g.setColor(colorDim);
				g.drawSubstring(string, seg[0], seg[1], x + seg[2], y + seg[3]
						* inc, 0);
			}
		}
		for (int i = 0; i < numCont; i++)
		{
			seg = (int[]) vCont.elementAt(i);
			if (y + seg[3] * inc > limitY - inc
					&& y + seg[3] * inc < limitY + limitHeight)
			{
				g.setColor(colorCont);
				g.drawSubstring(string, seg[0], seg[1], x + seg[2], y + seg[3]
						* inc, 0);
				// The shadow is drawn after the text and one pixel to its right, so it overlaps
				// the text.
				if (shadowEn == 1)
				{
					g.setColor(colorShadow);
					g.drawSubstring(string, seg[0], seg[1], x + seg[2] + 1, y
							+ seg[3] * inc, 0);
				}
			}
		}
		// Leaves the clip covering the full screen for whatever draws next.
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
	}

	public void drawAlignedClipped(Graphics g, int x, int y, int inc,
			int limitY, int limitHeight, int align)
	{
		for (int i = 0; i < numNormal; i++)
		{
			seg = (int[]) vLine.elementAt(i);
			if (y + seg[3] * inc > limitY - inc
					&& y + seg[3] * inc < limitY + limitHeight)
			{
				if (y + (seg[3]) * inc + 10 >= limitY
						&& y + (seg[3]) * inc + 7 <= limitY
								+ limitHeight) g.setColor(colorNormal);
				else g.setColor(colorDim);
				wd_add = 0;
				if (align == 1) wd_add = -sum[seg[3]] / 2;
				g.drawSubstring(string, seg[0], seg[1], x + wd_add + seg[2], y
						+ seg[3] * inc, 0);
			}
		}
		g.setColor(colorCont);
		for (int i = 0; i < numCont; i++)
		{
			seg = (int[]) vCont.elementAt(i);
			if (y + seg[3] * inc > limitY - inc
					&& y + seg[3] * inc < limitY + limitHeight)
			{
				wd_add = 0;
				if (align == 1) wd_add = -sum[seg[3]] / 2;
				g.drawSubstring(string, seg[0], seg[1], x + wd_add + seg[2], y
						+ seg[3] * inc, 0);
			}
		}
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
	}

	/**
	 * Draws one row at y, ignoring each segment's row offset. Because segments are ordered by row,
	 * each loop stops at the first segment past row0.
	 */
	void drawRow(Graphics g, int x, int y, int row0)
	{
		if (row0 >= row)
		{
			System.out.println("超过字符串的行数");
			return;
		}
		g.setColor(colorNormal);
		for (int i = 0; i < numNormal; i++)
		{
			seg = (int[]) vLine.elementAt(i);
			if (seg[3] == row0) g.drawSubstring(string, seg[0], seg[1], x
					+ seg[2], y, 0);
			else if (seg[3] > row0) break;
		}
		g.setColor(colorCont);
		for (int i = 0; i < numCont; i++)
		{
			seg = (int[]) vCont.elementAt(i);
			if (seg[3] == row0) g.drawSubstring(string, seg[0], seg[1], x
					+ seg[2], y, 0);
			else if (seg[3] > row0) break;
		}
	}

	/**
	 * Draws only the first `clip` characters of row row0, counted from sub[0][row0]. A segment
	 * beyond the limit ends that loop, and a segment crossing it is cut.
	 */
	void drawRowClipped(Graphics g, int x, int y, int row0, int clip)
	{
		if (row0 >= row)
		{
			System.out.println("超过字符串的行数");
			return;
		}
		g.setColor(colorNormal);
		for (int i = 0; i < numNormal; i++)
		{
			seg = (int[]) vLine.elementAt(i);
			if (seg[3] > row0) break;
			// Example: row start 10, clip 5 and segment {12, 6}. 12 is not past 15, but 12+6-10 =
			// 8 exceeds 5, so 10+5-12 = 3 characters are drawn.
			if (seg[3] == row0) if (seg[0] > sub[0][row0] + clip) break;
			else if (seg[0] + seg[1] - sub[0][row0] > clip) g.drawSubstring(
					string, seg[0], sub[0][row0] + clip - seg[0], x + seg[2], y,
					0);
			else g.drawSubstring(string, seg[0], seg[1], x + seg[2], y, 0);
		}
		g.setColor(colorCont);
		for (int i = 0; i < numCont; i++)
		{
			seg = (int[]) vCont.elementAt(i);
			if (seg[3] > row0) break;
			if (seg[3] == row0) if (seg[0] > sub[0][row0] + clip) break;
			else if (seg[0] + seg[1] - sub[0][row0] > clip) g.drawSubstring(
					string, seg[0], sub[0][row0] + clip - seg[0], x + seg[2], y,
					0);
			else g.drawSubstring(string, seg[0], seg[1], x + seg[2], y, 0);
		}
	}

	/**
	 * Builds all segments from `string`, starting at `beginIndex`. `wd` is the pixel width used so
	 * far on the current row and is not reset at '$', so wrapping counts both colours together.
	 */
	void layout()
	{
		vLine.removeAllElements();
		vCont.removeAllElements();

		int txtLen = string.length();
		int start = beginIndex;
		int index = beginIndex;
		int wd = 0;
		boolean in = false; //在续行状态
		row = 0;
		numNormal = 0;
		numCont = 0;
		int indent = 0;
		while (true)
		{
			if (in)
			{
				if (index < txtLen)
				{
					if (string.charAt(index) == '/')
					{ // new line
						vCont.addElement(new int[]
						{ start, index - start, indent, row });
						numCont++;
						row++;
						wd = 0;
						indent = 0;
						// The '/' is skipped by starting the next segment after it. The decrement
						// cancels the index++ below, so scanning resumes at that start.
						start = ++index;
						index--;
					} else if (string.charAt(index) == '$')
					{ // 切换到非续行
						vCont.addElement(new int[]
						{ start, index - start, indent, row });
						numCont++;
						in = false;
						// The next normal run begins where this highlighted one ended on the same
						// row. Example: for "ab$cd$e", 'e' gets the combined width of "abcd" as
						// its x offset.
						indent = wd;
						start = ++index;
						index--;
					} else
					{
						int wdChar = f.charWidth(string.charAt(index));
						if (wd + wdChar > wrapWidth)
						{ // 换行
							vCont.addElement(new int[]
							{ start, index - start, indent, row });
							row++;
							numCont++;
							wd = 0;
							indent = 0;
							// The character that did not fit starts the next row, and index--
							// makes it be measured again there with wd 0.
							start = index;
							index--;
						} else wd += wdChar;
					}
					index++;
					continue;
				}
				// The remaining text always closes one last segment, even if it is empty, and
				// row++ turns `row` into a row count.
				vCont.addElement(new int[]
				{ start, txtLen - start, indent, row });
				row++;
				numCont++;
				break;
			}

			if (index < txtLen)
			{

				if (string.charAt(index) == '/')
				{ // new line
					vLine.addElement(new int[]
					{ start, index - start, indent, row });
					row++;
					numNormal++;
					wd = 0;
					indent = 0;
					start = ++index;
					index--;
				} else if (string.charAt(index) == '$')
				{
					vLine.addElement(new int[]
					{ start, index - start, indent, row });
					numNormal++;
					indent = wd;
					in = true;
					start = ++index;
					index--;
				}

				else
				{
					int wdChar = f.charWidth(string.charAt(index));
					if (wd + wdChar > wrapWidth)
					{ // 换行
						vLine.addElement(new int[]
						{ start, index - start, indent, row });
						row++;
						numNormal++;
						wd = 0;
						indent = 0;
						start = index;
						index--;
					} else wd += wdChar;
				}
				index++;
				continue;
			}
			vLine.addElement(new int[]
			{ start, txtLen - start, indent, row });
			row++;
			numNormal++;
			break;
		}
		//计算每一行文字的左、右边界
		sub = new int[2][row];
		// Starting at 1 skips the first segment, since row 0's start is set to `beginIndex` below.
		// A value of 0 is treated as not yet set.
		for (int i = 1; i < numNormal; i++)
		{
			if ((sub[0][((int[]) vLine.elementAt(i))[3]] > ((int[]) vLine
					.elementAt(i))[0])
					|| sub[0][((int[]) vLine.elementAt(i))[3]] == 0) sub[0][((int[]) vLine
					.elementAt(i))[3]] = ((int[]) vLine.elementAt(i))[0];
		}
		for (int i = 1; i < numCont; i++)
		{
			if ((sub[0][((int[]) vCont.elementAt(i))[3]] > ((int[]) vCont
					.elementAt(i))[0])
					|| sub[0][((int[]) vCont.elementAt(i))[3]] == 0) sub[0][((int[]) vCont
					.elementAt(i))[3]] = ((int[]) vCont.elementAt(i))[0];
		}
		sub[0][0] = beginIndex;
		// Sums the pixel widths of all segments on each row, in both colours, for centring.
		sum = new int[row];
		for (int i = 0; i < numNormal; i++)
		{
			if (sub[1][((int[]) vLine.elementAt(i))[3]] < ((int[]) vLine
					.elementAt(i))[0]
					+ ((int[]) vLine.elementAt(i))[1]
					- sub[0][((int[]) vLine.elementAt(i))[3]]) sub[1][((int[]) vLine
					.elementAt(i))[3]] = ((int[]) vLine.elementAt(i))[0]
					+ ((int[]) vLine.elementAt(i))[1]
					- sub[0][((int[]) vLine.elementAt(i))[3]];
			sum[((int[]) vLine.elementAt(i))[3]] += f.substringWidth(string,
					((int[]) vLine.elementAt(i))[0],
					((int[]) vLine.elementAt(i))[1]);
		}
		for (int i = 0; i < numCont; i++)
		{
			if (sub[1][((int[]) vCont.elementAt(i))[3]] < ((int[]) vCont
					.elementAt(i))[0]
					+ ((int[]) vCont.elementAt(i))[1]
					- sub[0][((int[]) vCont.elementAt(i))[3]]) sub[1][((int[]) vCont
					.elementAt(i))[3]] = ((int[]) vCont.elementAt(i))[0]
					+ ((int[]) vCont.elementAt(i))[1]
					- sub[0][((int[]) vCont.elementAt(i))[3]];
			sum[((int[]) vCont.elementAt(i))[3]] += f.substringWidth(string,
					((int[]) vCont.elementAt(i))[0],
					((int[]) vCont.elementAt(i))[1]);
		}
	}
}
