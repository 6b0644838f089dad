import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Animations and frames read from a DataReader, drawn from the art named after its resource.
 * Table first is animFrames ([animation] = frame ids), the next frameRects ([frame] = left, top,
 * width and height of the art from the anchor, then the body box at 4..7 and the attack box at
 * 8..11 as left, top, right and bottom from the anchor).
 */
public class SpriteSheet
{
  short[][] animFrames;
  short[][] frameRects;
  int frameCount;
  Image art;

  public SpriteSheet(DataReader reader, int first)
  {
    animFrames = reader.getRows(first);
    frameRects = reader.getRows(first + 1);
    frameCount = frameRects.length;
    art = ImageUtil.loadImage(reader.name + ".png");
  }

  /** Draws frame frameIndex of animation anim; the index wraps round the animation's length. */
  public void drawFrame(int x, int y, int anim, int frameIndex, int flip, Graphics g)
  {
    drawFrame(x, y, animFrames[anim][frameIndex % animFrames[anim].length], flip, g);
  }

  /** Flip 2 (Sprite.TRANS_MIRROR) draws the frame mirrored about x. */
  public void drawFrame(int x, int y, int frameId, int flip, Graphics g)
  {
    short[] rect = frameRects[frameId];
    int w = Math.min(rect[2], art.getWidth());
    int h = Math.min(rect[3], art.getHeight());
    g.drawRegion(art, 0, 0, w, h, flip, flip == 2 ? x - rect[0] - w : x + rect[0], y + rect[1],
        Graphics.TOP | Graphics.LEFT);
  }
}
