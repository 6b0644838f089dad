/*
 * Tests frame drawing of a sprite sheet and a CRC helper. Frames are drawn onto fresh white 100 by
 * 100 images, and the changed columns of one row are read back. The CRC test folds bytes one at a
 * time through ImageUtil.crcUpdate and compares the result with java.util.zip.CRC32.
 */
import static org.junit.Assert.assertEquals;

import java.util.zip.CRC32;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class SheetTest {
  /** The columns of row y that the drawing covered, as "first..last". */
  static String drawn(Image image, int y) {
    int[] row = new int[image.getWidth()];
    image.getRGB(row, 0, row.length, 0, y, row.length, 1);
    int first = -1;
    int last = -1;
    for (int x = 0; x < row.length; x++) {
      // Alpha is masked off, and a fresh mutable image is white, so any other colour marks a drawn
      // pixel.
      if ((row[x] & 0xffffff) != 0xffffff) {
        first = first < 0 ? x : first;
        last = x;
      }
    }
    return first + ".." + last;
  }

  @Test
  public void framesStandOnTheAnchorMirrorAboutItAndWrapRoundTheirAnimation() throws Exception {
    new GameHarness();
    DataReader reader = new DataReader();
    reader.open("/000Data");
    SpriteSheet sheet = new SpriteSheet(reader, 0);
    Image image = Image.createImage(100, 100);
    Graphics g = image.getGraphics();
    sheet.drawFrame(50, 60, 3, 0, 0, g);
    assertEquals("38..61", drawn(image, 20));
    reader.open("/ljData");
    sheet = new SpriteSheet(reader, 0);
    image = Image.createImage(100, 100);
    // Index 4 of a three-frame animation is its index 1; the 20 px right of the anchor, mirrored,
    // lie to its left.
    sheet.drawFrame(50, 60, 1, 4, 2, image.getGraphics());
    assertEquals("30..49", drawn(image, 59));
    // The anchor row stays blank, so the frame ends just above y 60.
    assertEquals("-1..-1", drawn(image, 60));
  }

  @Test
  public void chunkCrcIsTheCrc32OfItsBytesAboveAndBelow128() {
    byte[] chunk = {0x50, 0x4c, 0x54, 0x45, (byte) 0xc8, (byte) 0xa0, 0x28, 0x3c};
    CRC32 expected = new CRC32();
    expected.update(chunk);
    // The register starts at all ones and is inverted at the end, as CRC-32 conditions it.
    int crc = -1;
    for (int i = 0; i < chunk.length; i++) {
      crc = ImageUtil.crcUpdate(chunk[i], crc);
    }
    assertEquals((int) expected.getValue(), ~crc);
  }
}
