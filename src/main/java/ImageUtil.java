/*
 * Static helpers for a MIDP game that load PNG images from resources and draw them with clipping,
 * flips and rotations, alpha fades, translucency and scrolling text, and that fill rectangles.
 * Packed frames come through readResourceEntry, which keeps one open resource stream, its offset
 * table and the last path, index and bytes in static fields. Reads of rising ids in the same file
 * therefore continue from the current stream position. loadFrames then rebuilds whole PNG files
 * from the stored chunks and can recolour their palette. GameCanvas.midp2Drawing chooses between
 * standard MIDP 2 calls and Nokia DirectGraphics, and some draw methods put the clip back to the
 * full GameCanvas screen.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class ImageUtil {
	
	/**
	 * Vertical offset of the scrolling text. It is kept between drawScrollingText calls and
	 * lowered by 2 on each call that is still scrolling.
	 */
	private static short scrollY = 0;
	
	/**
	 * First character of the last text scrolled. When it changes, the scroll position restarts.
	 */
	private static String lastFirstChar = "";
	
	/**
	 * Path whose offset table is held in entryOffsets. It stays set after the stream is closed, so
	 * reopening the same file skips the header instead of parsing it again.
	 */
	static String cachedPath = "";
	
	/**
	 * Open stream for cachedPath, positioned just after entry cachedIndex.
	 */
	static DataInputStream resourceStream = null;
	
	static int cachedIndex = -1;
	
	/**
	 * Start of each entry, counted from the end of the offset table. Entry i ends where entry i+1
	 * begins, so valid ids stop one short of the last index.
	 */
	static int[] entryOffsets = null;

	/**
	 * Bytes of entry cachedIndex. A repeat request for that entry returns this same array.
	 */
	static byte[] cachedData;

	/**
	 * Running count of bytes read or skipped by readResourceEntry. Nothing here resets it.
	 */
	public static int bytesRead;

	/** 加载图片 */
	static Image loadImage(String fileName) {
		// Stays null when the image cannot be created, so callers get null after the message is
		// printed.
		Image img=null;
		try {
			img = Image.createImage(fileName);
		} catch (IOException e) {
			System.out.println("初始化图片<"+fileName+">失败");
		}
		return img;
	}
	
	public static int readIntLE(byte[] bytes) {
		// Little-endian: bytes[0] is the lowest byte, so {1,0,0,0} gives 1 and {0,1,0,0} gives
		// 256.
		return (bytes[3] & 0xFF) << 24 |
		       (bytes[2] & 0xFF) << 16 |
		       (bytes[1] & 0xFF) << 8 |
		       (bytes[0] & 0xFF);
	}

	public static void loadImagesFromResource(String fileName, Image[] imgs) {
		// Expected layout is a 4-byte little-endian image count, then for each image a 4-byte
		// little-endian size followed by that many encoded image bytes. imgs must have room for
		// the count.
		InputStream in = fileName.getClass().getResourceAsStream(fileName);
		DataInputStream dis = new DataInputStream(in);
		try {
			byte[] lenBuf = new byte[4];
			dis.readFully(lenBuf);
			int cnt = readIntLE(lenBuf);
			for (int i = 0; i < cnt; i++) {
				byte[] sizeBuf = new byte[4];
				dis.readFully(sizeBuf);
				int size = readIntLE(sizeBuf);
				byte[] imgBuf = new byte[size];
				dis.readFully(imgBuf);
				imgs[i] = Image.createImage(imgBuf, 0, size);
			}
			dis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/** 半透明绘制图片 */
	public void drawTranslucent(Image image,int x,int y,Graphics g){
		int imgWidth =image.getWidth();
		int imgHeight =image.getHeight();
		int rgb[]=new int[imgWidth*imgHeight];
		image.getRGB(rgb, 0, imgWidth, 0, 0, imgWidth, imgHeight);
		for(int i=0;i<rgb.length;i++){
			// Caps the alpha byte at 0x77 and clears bits in the other channels. For example, an
			// opaque pixel 0xFF336699 becomes 0x77336699, roughly half see-through.
			rgb[i]=rgb[i]&0x77ffffff;
		}
		g.drawRGB(rgb, 0, imgWidth, x, y, imgWidth, imgHeight, true);
	}
	
	public static final void drawFadeHorizontal(Graphics g, int r_g_b,
			int x, int y, int blockWidth, int blockHeight, int startAlpha) {
		int rgbBuf[] = new int[blockWidth * blockHeight];
		int abase = 0x7f * startAlpha;
		for (int c = 0; c < blockWidth; c++)
			for (int r = 0; r < blockHeight; r++) {
				// Alpha depends only on the column. With startAlpha 1 and blockWidth 100, column 0
				// gets 128-127=1 and column 50 gets 128+(-127+129)=130. A startAlpha of -1 runs
				// the fade the other way. r_g_b is ORed in, so it should carry no alpha bits of
				// its own.
				abase = 128 + startAlpha * (-127 + c * 258 / blockWidth);
				rgbBuf[c + blockWidth * r] = r_g_b | (abase << 24);
			}
		g.drawRGB(rgbBuf, 0, blockWidth, x, y, blockWidth, blockHeight, true);
	}

	/**
	 * 渐变背景
	 */
	public static final void drawFadeVertical(Graphics g, int r_g_b, int x,
			int y, int blockWidth, int blockHeight, int startAlpha) {
		int rgbBuf[] = new int[blockWidth * blockHeight];
		int abase = 0x7f * startAlpha;
		for (int c = 0; c < blockWidth; c++)
			for (int r = 0; r < blockHeight; r++) {
				// Same ramp as drawFadeHorizontal but driven by the row. With blockHeight 100 and
				// startAlpha 1, row 50 gets alpha 130.
				abase = 128 + (-127 + r * 258 / blockHeight) * startAlpha;
				rgbBuf[c + blockWidth * r] = r_g_b | (abase << 24);
			}
		g.drawRGB(rgbBuf, 0, blockWidth, x, y, blockWidth, blockHeight, true);
	}

	/** 描绘跑马文字 */
	public static boolean drawScrollingText(int x, int y, int w, int h,
			String text, Graphics g, boolean isLog) {
		// The clip is left at this box on return, so callers reset it before drawing elsewhere.
		g.setClip(x, y, w + 1, h + 1);
		char character[] = text.toCharArray();
		final int strW = (short) g.getFont().charWidth('人'); // 文字宽度
		final int strH = (short) g.getFont().getHeight(); // 文字高度
		// With w=100 and a 12-pixel-wide glyph, eight characters fit on a line. Overflow wraps to
		// the next line at every multiple of that count.
		final int fontInLine = (short) (w / strW); // 一行放几个字
		final int fontLines = (short) (h / strH); // 显示最大行数
		short breakLine = 0;
		short fontIdx = 0;
		// Text that fits in the box, outside log mode, stays still with no offset. Otherwise it
		// starts one box height lower and scrolls up into view.
		final boolean scroll = !isLog && text.length() / fontInLine <= fontLines ? false
				: true;
		int height = (short) (scroll ? h : 0);
		// The text must not be empty, because its first character is taken here to detect a new
		// text and reset scrollY.
		if (!lastFirstChar.equals(text.substring(0, 1))) {
			lastFirstChar = text.substring(0, 1);
			scrollY = (short) (isLog ? 0 : height);
		}
		for (int i = 0, j = 0; i < text.length(); i++, j++) {
			// '^' is not drawn. It starts a new line and restarts the wrap count.
			if (character[i] == '^') { // 跳行
				fontIdx = 0;
				breakLine++;
				j = 0;
				continue;
			}
			if (j % fontInLine == 0 && j > 0) {
				breakLine++;
				fontIdx = 0;
			}
			g.drawChar(character[i], x + (fontIdx++) * strW, y + scrollY + strH
					* breakLine + height, 0);
		}
		if (isLog || breakLine > fontLines) {
			// Reports true once the last line has moved above the box, one extra line height
			// included, and rewinds for the next pass. Earlier calls move the text up 2 pixels and
			// report false.
			if (scrollY <= -(breakLine * strH + strH + height)) {
				scrollY = (short) (isLog ? 0 : height);
				return true;
			} else {
				scrollY -= 2;
				return false;
			}
		}	
		return false;
	}

	/**
	 * 裁切图象
	 * 
	 * @param g
	 * @param img
	 *            图像对象
	 * @param x
	 *            裁切矩形 X轴位置 屏幕位置
	 * @param y
	 *            裁切矩形 Y轴位置  屏幕位置
	 * @param ix
	 *            裁切矩形 X轴距离 图像位置
	 * @param iy
	 *            裁切矩形 Y轴距离  图像位置
	 * @param w
	 *            裁切图象宽度
	 * @param h
	 *            裁切图象高度
	 * 
	 * 
	 */
	public static void drawImageClipped(Graphics g, Image img, int x, int y,
			int ix, int iy, int w, int h) {
		// The screen clip is set first so that clipRect narrows a known clip, not whatever an
		// earlier draw left.
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		g.clipRect(x, y, w, h);
		// Shifting by (ix,iy) puts image pixel (ix,iy) at screen point (x,y). With x=10 and ix=32,
		// the image is drawn at -22, so only its columns from 32 onward show through the clip.
		g.drawImage(img, x - ix, y - iy, Graphics.LEFT | Graphics.TOP);
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
	}

	/**
	 * 图像旋转
	 * 
	 * @param g
	 * @param img
	 *            图象对象
	 * @param x
	 *            绘制坐标
	 * @param y
	 *            绘制坐标
	 * @param rx
	 *            偏移X
	 * @param ry
	 *            偏移Y
	 * @param rw
	 *            偏移W
	 * @param rh
	 *            偏移H
	 * @param trans
	 *            旋转角度
	 */
	final void drawImageTransformed(Graphics g, Image img, int x, int y, int rx,
			int ry, int rw, int rh, int trans) {
		// Without midp2Drawing, Nokia DirectGraphics draws the image. trans codes 0..7 select
		// flip/rotate, and for rotated codes the clip swaps width and height.
		if (!GameCanvas.midp2Drawing) {
			DirectGraphics dg = DirectUtils.getDirectGraphics(g);
			if (trans == 0) {
				g.clipRect(x, y, rw, rh);
				dg.drawImage(img, x - rx, y - ry, 0, 0);
			} else if (trans == 1) {
				g.clipRect(x, y - rh, rw, rh);
				dg.drawImage(img, x - rx, y + ry - img.getHeight(), 0,
						DirectGraphics.FLIP_VERTICAL);
			} else if (trans == 2) {
				g.clipRect(x - rw, y, rw, rh);
				dg.drawImage(img, x + rx - img.getWidth(), y - ry, 0,
						DirectGraphics.FLIP_HORIZONTAL);
			} else if (trans == 3) {
				g.clipRect(x - rw, y - rh, rw, rh);
				dg.drawImage(img, x + rx - img.getWidth(), y + ry
						- img.getHeight(), 0, DirectGraphics.ROTATE_180);
			} else if (trans == 4) {
				g.clipRect(x, y, rh, rw);
				dg.drawImage(img, x - ry, y - rx, 0,
						DirectGraphics.FLIP_VERTICAL
								| DirectGraphics.ROTATE_90);
			} else if (trans == 5) {
				g.clipRect(x - rh, y, rh, rw);
				dg.drawImage(img, x + ry - img.getHeight(), y - rx, 0,
						DirectGraphics.ROTATE_270);
			} else if (trans == 6) {
				g.clipRect(x, y - rw, rh, rw);
				dg.drawImage(img, x - ry, y + rx - img.getWidth(), 0,
						DirectGraphics.ROTATE_90);
			} else if (trans == 7) {
				g.clipRect(x - rh, y - rw, rh, rw);
				dg.drawImage(img, x + ry - img.getHeight(), y + rx
						- img.getWidth(), 0, DirectGraphics.FLIP_VERTICAL
						| DirectGraphics.ROTATE_270);
			}
			// As in drawImageClipped, the clip goes back to the full screen so later draws are not
			// cut by this one's.
			g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		} else {
			// No transform reduces to a plain clipped draw.
			if (trans == Sprite.TRANS_NONE) {
				drawImageClipped(g, img, x, y, rx, ry, rw, rh);
				return;
			}
			// Each anchor makes the turned region extend from (x,y) in the same direction as the
			// clip box of the matching Nokia branch. For example, TRANS_MIRROR uses TOP|RIGHT,
			// like code 2's clip that starts at x-rw.
			int newTrans = Sprite.TRANS_NONE;
			if (trans == Sprite.TRANS_ROT90) {
				newTrans = Graphics.TOP | Graphics.RIGHT;
			} else if (trans == Sprite.TRANS_MIRROR) {
				newTrans = Graphics.TOP | Graphics.RIGHT;
			} else if (trans == Sprite.TRANS_ROT270) {
				newTrans = Graphics.BOTTOM | Graphics.LEFT;
			} else if (trans == Sprite.TRANS_ROT180) {
				newTrans = Graphics.BOTTOM | Graphics.RIGHT;
			} else if (trans == Sprite.TRANS_MIRROR_ROT270) {
				newTrans = Graphics.TOP | Graphics.LEFT;
			} else if (trans == Sprite.TRANS_MIRROR_ROT90) {
				newTrans = Graphics.BOTTOM | Graphics.RIGHT;
			} else if (trans == Sprite.TRANS_MIRROR_ROT180) {
				newTrans = Graphics.BOTTOM | Graphics.LEFT;
			}
			g.drawRegion(img, rx, ry, rw, rh, trans, x, y, newTrans);
		}
	}

	/**
	 * 矩形相交判断
	 * 
	 * @param clipX
	 *            矩形X
	 * @param clipY
	 *            矩形Y
	 * @param clipX_End
	 *            矩形右边界
	 * @param clipY_End
	 *            矩形下边界
	 * @param rtX
	 *            刷新矩形X
	 * @param rtY
	 *            刷新矩形Y
	 * @param rtX_End
	 *            刷新矩形右边界
	 * @param rtY_End
	 *            刷新矩形下边界
	 * @return 两矩形相交时返回true
	 */
	private boolean rectsIntersect(int clipX, int clipY, int clipX_End,
			int clipY_End, int rtX, int rtY, int rtX_End, int rtY_End) {
		// Ends are exclusive, so rectangles that only share an edge do not count as intersecting.
		return rtX < clipX_End && rtY < clipY_End && rtX_End > clipX
				&& rtY_End > clipY;

	}

	/**
	 * Reads len bytes little-endian from offset. The highest byte is not masked, so its sign
	 * carries into the result. {0x34,0x12,0x00} gives 0x1234.
	 */
	public static final int readUnsignedLE(byte data[], int offset, int len) {
		int val = 0;
		for (int i = len; --i >= 0;) {
			val = val << 8 | (data[i + offset] & (i == len - 1 ? 0xffffffff
					: 0xFF));
		}
		return val;
	}

	/**
	 * The file holds a 3-byte little-endian count, that many 3-byte offsets, then the entry data.
	 * An entry is read forward from an open stream when its id is above the last one and is served
	 * from cache when the id is the same. Any other request closes the stream. A negative id then
	 * returns null, which can be used to release the stream.
	 */
	private static final byte[] readResourceEntry(String fileName, int id) {
		byte buffer[] = null;
		int offset, skip, cnt;
		try {
			offset = skip = 0;
			final boolean reuseCache = fileName.equals(cachedPath);
			if (resourceStream != null) {
				if (reuseCache && id > cachedIndex) {
					// The stream sits at the end of entry cachedIndex, which is where entry
					// cachedIndex+1 starts, so only the gap up to entry id is skipped.
					skip = entryOffsets[id] - entryOffsets[cachedIndex + 1];
				} else if (reuseCache && id == cachedIndex
						&& cachedData != null) {
					return cachedData;
				} else {
					resourceStream.close();
					resourceStream = null;
					cachedData = null;
				}
			}

			if (id < 0) {
				return null;
			}

			final int offsetLen = 3;
			buffer = null;

			if (resourceStream == null) {
				resourceStream = new DataInputStream(fileName.getClass()
						.getResourceAsStream(fileName));
				if (reuseCache) {
					// On a reopen of a known file, the count field plus the offset table (length+1
					// fields of 3 bytes) is skipped instead of re-parsed.
					bytesRead += (skip += resourceStream
							.skip((entryOffsets.length + 1) * offsetLen));
				} else {
					resourceStream.readFully(buffer = new byte[offsetLen]);
					offset += bytesRead += offsetLen;
					cnt = readUnsignedLE(buffer, 0, offsetLen);
					buffer = new byte[cnt * offsetLen];
					entryOffsets = new int[cnt];

					resourceStream.readFully(buffer);
					offset += bytesRead += buffer.length;
					for (int i = 0; i < cnt; ++i) {
						entryOffsets[i] = readUnsignedLE(buffer, i * offsetLen,
								offsetLen);
					}
					cachedPath = fileName;
				}
				// A freshly opened stream stands at the start of the data, so the skip is the
				// entry's full offset.
				skip = entryOffsets[id];
			}

			// Needs id+1 in range. Entry length is the distance to the next offset.
			cnt = entryOffsets[id + 1] - entryOffsets[id];
			cachedIndex = id;
			cachedData = buffer = new byte[cnt];
			bytesRead += resourceStream.skip(skip);
			resourceStream.readFully(buffer);
			bytesRead += cnt;
			return buffer;
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Standard PNG pieces: index 0 is the file signature, 1 to 4 are the IHDR, PLTE, tRNS and IDAT
	 * type names, and 5 is a complete empty IEND chunk with its length and CRC.
	 */
	static byte chunkTypes[][] = { { (byte) 0x89, 0x50, 0x4e, 0x47, 0x0d, 0x0a, 0x1a,
			0x0a }, { 0x49, 0x48, 0x44, 0x52 }, { 0x50, 0x4c, 0x54, 0x45 },
			{ 0x74, 0x52, 0x4e, 0x53 }, { 0x49, 0x44, 0x41, 0x54 },
			{ 0, 0, 0, 0, 0x49, 0x45, 0x4e, 0x44, (byte) 0xAE, 0x42, 0x60,
					(byte) 0x82 }, };

	/**
	 * Recolour tables indexed by resource id. Byte 0 gives the number of alternatives, and each
	 * record is an RGB source colour followed by that many RGB replacements.
	 */
	static byte paletteTables[][];

	/**
	 * Folds one byte into a reflected CRC-32 with polynomial 0xedb88320, the checksum PNG chunks
	 * carry. The caller supplies the start value and the final inversion.
	 */
	static int crcUpdate(byte data, int crc) {
		crc ^= data & 0xff;
		for (int i = 0; i < 8; ++i) {
			if ((crc & 1) != 0) {
				crc = (crc >>> 1) ^ 0xedb88320;
			} else {
				crc = crc >>> 1;
			}
		}
		return crc;
	}

	/** 获取图象 */
	public static final Image[] loadFrames(String fileName, int id,
			int paletteIdx) {
		Image images[] = null;
		try {
			byte buf[] = null;
			if ((buf = readResourceEntry(fileName, id)) != null) {
				int offset = 0, imgChunkCnt, loadChunks = 0, argb = 0;
				byte c, type;
				byte dd[][];
				int s;
				// The entry's first byte is the frame count. Each frame then gives a chunk count
				// and, per chunk, a 2-byte big-endian data length, a chunkTypes index, and the
				// data plus its 4 CRC bytes.
				images = new Image[imgChunkCnt = buf[offset++] & 0xff];
				for (int i = 0; i < imgChunkCnt; ++i) {
					c = buf[offset++];
					dd = new byte[c + 2][];
					dd[0] = chunkTypes[0];
					dd[c + 1] = chunkTypes[5];
					for (int j = 1; j <= c; ++j) {
						s = (((buf[offset++] & 0xff) << 8) | (buf[offset++] & 0xff));
						if ((type = buf[offset++]) == 2) {
							argb = j;
						}
						// Each rebuilt chunk has a 4-byte length (only the low 2 bytes set), a
						// 4-byte type, s data bytes and the copied CRC, hence s+12 bytes.
						dd[j] = new byte[s + 12];
						dd[j][2] |= (s >>> 8);
						dd[j][3] |= (s & 0xff);
						System.arraycopy(chunkTypes[type], 0, dd[j], 4, 4);
						System.arraycopy(buf, offset, dd[j], 8, s + 4);
						offset += s + 4;
					}
					// Recolouring works on the PLTE chunk (type 2) and needs a table for this id.
					// Any exception, such as a missing table, is caught below, and the images
					// array is returned as far as it was filled.
					if (paletteIdx > 0 && paletteTables[id].length > 7) {
						// 替换调色板颜色并重新计算该块的CRC
						byte tab[] = paletteTables[id];
						int n = 3, col = 0xb45776aa, end = dd[argb].length - 4;
						int j = 8;
						while (j < end) {
							// The three tab[k++] reads use non-short-circuit &, so k always
							// advances past the source colour. On a match, k points at the first
							// replacement and paletteIdx picks the 1-based alternative.
							for (int k = 1; k < tab.length; k += n * tab[0]) {
								if ((dd[argb][j] == tab[k++])
										& (dd[argb][j + 1] == tab[k++])
										& (dd[argb][j + 2] == tab[k++])) {
									System.arraycopy(tab, k + n
											* (paletteIdx - 1), dd[argb], j, n);
									break;
								}
							}
							// Every palette byte, changed or not, goes into the CRC. j thereby
							// moves to the next RGB triple and finally lands on the chunk's CRC
							// field.
							for (int m = n; --m >= 0;) {
								col = crcUpdate(dd[argb][j++], col);
							}
						}
						col = ~col;
						for (int mask = 24; mask >= 0; mask -= 8) {
							// The inverted CRC is written big-endian over the old 4 CRC bytes, so
							// the recoloured PLTE chunk still passes the decoder's check.
							dd[argb][j++] = (byte) (col >> mask);
						}
						++loadChunks;
					}
					int total = 0;
					// The frame is the signature, its chunks and IEND joined into one PNG byte
					// array for Image.createImage.
					for (int j = 0; j < c + 2; ++j) {
						total += dd[j].length;
					}
					byte cached[] = new byte[total];
					total = 0;
					for (int j = 0; j < c + 2; ++j) {
						System.arraycopy(dd[j], 0, cached, total, dd[j].length);
						total += dd[j].length;
					}

					images[i] = Image.createImage(cached, 0, cached.length);
				}
			}
		} catch (Exception e) {
			System.out.println("初始化图片数据错误");
		}
		return images;
	}

	/**
	 * midp2Drawing draws an RGB image with alpha. Otherwise a DirectGraphics polygon is used, which
	 * takes the colour as ARGB.
	 */
	protected static void fillRect(Graphics g, int x, int y,
			int width, int height, int color) {
		if (GameCanvas.midp2Drawing) {
			int w = width;
			int h = height;
			// The pixel array is built on every call. The colour's top byte acts as alpha, because
			// the image is made with alpha processing on.
			int[] arrayOfColor = new int[w * h];
			for (int i = 0; i < arrayOfColor.length; i++) {
				arrayOfColor[i] = color;
			}
			Image imageTarget = Image.createRGBImage(arrayOfColor, w, h, true);
			g.drawImage(imageTarget, x, y, 0);
		} else {
			int x1 = x;
			int x2 = x + width;
			int x3 = x + width;
			int x4 = x;

			int[] arrayX = { x1, x2, x3, x4 };

			int y1 = y;
			int y2 = y;
			int y3 = y + height;
			int y4 = y + height;

			int[] arrayY = { y1, y2, y3, y4 };
			// The four corners run clockwise from (x,y), and DirectGraphics takes the colour as
			// ARGB.
			DirectUtils.getDirectGraphics(g).fillPolygon(arrayX, 0, arrayY, 0,
					arrayX.length, color);
		}
	}
	
	protected Image tintImage(Image sprite, int color) {
		int imgWidth = sprite.getWidth();
		int imgHeight = sprite.getHeight();
		int color1;
		int[] rgbData;
		if (GameCanvas.midp2Drawing) {
			rgbData = new int[imgWidth * imgHeight];
			int[] realrgbData = new int[imgWidth * imgHeight];
			try {
				sprite.getRGB(rgbData, 0, imgWidth, 0, 0, imgWidth, imgHeight);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			for (int i = 0; i < rgbData.length; i++) {
				// Only pixels equal to 0xFFFFFF, including its zero top byte, are kept as they
				// are. Other pixels have color added as one integer, so carries can spill between
				// channels: 0xFF102030 plus 0x00010101 gives 0xFF112131.
				if (rgbData[i] == 0xFFFFFF) {
					realrgbData[i] = rgbData[i];
				} else {
					color1 = rgbData[i];
					realrgbData[i] = color1 + color;
				}
			}
			return Image.createRGBImage(realrgbData, imgWidth, imgHeight, true);
		} else {
			// Without MIDP 2 the sprite's pixels are not used. A new image of its size filled with
			// color is returned instead.
			return DirectUtils.createImage(imgWidth, imgHeight, color);
		}
	}
}
