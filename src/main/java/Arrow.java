/*
 * Loads one sprite sheet from a named resource and draws an animated projectile whose world
 * position is kept in x and y. Callers must update screenX and screenY through setScreenPos before
 * paint, because paint and isOffScreen read only those screen coordinates. updateHitBox turns
 * frame rectangle data into a world-space box (left, top, width, height), and checkCollision tests
 * another rectangle against that stored box, so the box must be refreshed after each move.
 */
import javax.microedition.lcdui.Graphics;

public class Arrow
{
  private SpriteSheet sprites = null;
  public short x;
  public short y;
  private short screenX;
  private short screenY;
  public byte frameIndex;
  public int frameCounter;
  public boolean facingRight;
  
  public int hitLeft;
  public int hitTop;
  public int hitWidth;
  public int hitHeight;
  
  public Arrow(String resourceName)
  {
    DataReader reader = new DataReader();
    reader.open(resourceName);
    sprites = new SpriteSheet(reader, 0);
    reader.close();
  }
  
  public void paint(Graphics graphics)
  {
    frameCounter += 1;
    // The counter starts again at 0 once it reaches the sheet's frameCount, so the frame argument
    // stays within the sheet's frames.
    sprites.drawFrame(screenX, screenY, frameIndex, frameCounter >= sprites.frameCount ? (frameCounter = 0) : frameCounter, facingRight ? 0 : 2, graphics);
  }
  
  public void setScreenPos(int cameraX, int cameraY)
  {
    // Screen position is world minus camera, e.g. x 300 with cameraX 250 gives screenX 50; the
    // short cast wraps results outside the short range.
    screenX = ((short)(x - cameraX));
    screenY = ((short)(y - cameraY));
  }
  
  public void updateHitBox()
  {
    // The box always comes from the first frame id of animation frameIndex, so it does not change
    // as frameCounter advances.
    short s = sprites.animFrames[frameIndex][0];
    if (sprites.frameRects[s].length > 4)
    {
      if (!facingRight) {
        // Facing left mirrors the box: with x 100 and entries 4 = -5 and 6 = 10, the left edge is
        // 95 facing right and 90 facing left, width 15 either way.
        hitLeft = (x - sprites.frameRects[s][6]);
      } else {
        hitLeft = (x + sprites.frameRects[s][4]);
      }
      hitTop = (y + sprites.frameRects[s][5]);
      

      hitWidth = (sprites.frameRects[s][6] - sprites.frameRects[s][4]);
      hitHeight = (sprites.frameRects[s][7] - sprites.frameRects[s][5]);
    }
    else
    {
      hitLeft = 0;
      hitTop = 0;
      hitWidth = 0;
      hitHeight = 0;
    }
  }
  
  protected boolean isOffScreen()
  {
    return (screenX < -50) || (screenX > GameCanvas.screenWidth + 50) || (screenY < -50) || (screenY > GameCanvas.screenHeight + 50);
  }
  
  protected boolean isValidFrame()
  {
    return (frameIndex >= 0) && (frameIndex <= 5);
  }
  
  protected boolean checkCollision(int left, int top, int width, int height, int dir)
  {
    return checkCollisionSide(left, top, width, height, hitLeft, hitTop, hitWidth, hitHeight, dir);
  }
  
  byte hitSide = -99;
  
  // Records in hitSide which side was struck for the given direction, -99 if none
  private boolean checkCollisionSide(int left, int top, int width, int height, int otherLeft, int otherTop, int otherWidth, int otherHeight, int dir)
  {
    // Each direction code records one side: 6 gives 4, 8 gives 2, 4 gives 6 and 2 gives 8.
    if ((dir == 6) && (left + width >= otherLeft) && (top + height >= otherTop) && (top <= otherTop + otherHeight) && (left < otherLeft)) {
      hitSide = 4;
    } else if ((dir == 8) && (top + height >= otherTop) && (left + width >= otherLeft) && (left <= otherLeft + otherWidth) && (top < otherTop)) {
      hitSide = 2;
    } else if ((dir == 4) && (left <= otherLeft + otherWidth) && (top + height >= otherTop) && (top <= otherTop + otherHeight) && (left > otherLeft)) {
      hitSide = 6;
    } else if ((dir == 2) && (top <= otherTop + otherHeight) && (left + width >= otherLeft) && (left <= otherLeft + otherWidth) && (top > otherTop)) {
      hitSide = 8;
    } else {
      hitSide = -99;
    }
    // The result ignores dir and counts shared edges as overlap, so it can be true while hitSide
    // is -99.
    return (left + width >= otherLeft) && (top + height >= otherTop) && (left <= otherLeft + otherWidth) && (top <= otherTop + otherHeight);
  }
}
