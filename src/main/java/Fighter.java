/*
 * Models a level actor whose position, stats and sprite sheet are read from an int array by
 * loadParams, which must run before paint or updateHitBoxes because they index animFrames and
 * frameRects. The canvas field must also be set, since paint and move read world, checkpoint,
 * camera and level bounds from it. Each paint refreshes the body and attack boxes, draws a shadow
 * and optional full-screen flashes, draws the current frame relative to the camera, then advances
 * the frame. setAction restarts the animation and clears motion, move applies velX and velY within
 * per-world bounds, and attackHits and bodyHits compare the stored boxes.
 */
import javax.microedition.lcdui.Graphics;

public class Fighter
{
  int posX;
  int posY;
  int action;
  int direction;
  int kind;
  int spriteIndex;
  int hp;
  int maxHp;
  int power;
  int maxPower;
  int damage;
  int points;
  int dropCode;
  int velX;
  int velY;
  int shadowColor;
  int frame;
  int flip;
  int[] hitBox;
  int[] attackBox;
  int lifeCount;
  int spareCount;
  int spareStep;
  int spareMode;
  int spareTime;
  short[][] animFrames;
  short[][] frameRects;
  boolean paused;
  boolean hit;
  int knockDirection;
  boolean animDone;
  int tempG;
  int effectFrame;
  int riseFrame;
  int dropFrame;
  GameCanvas canvas;
  int uses;
  int blinkFrame;
  /**
   * Layout read by loadParams: 0 sheet index, 1 and 2 tile coordinates, 4 action, 5 direction, 6
   * kind, 7 dropCode, 8 hp and maxHp, 9 damage, 10 points; index 3 is not read here.
   */
  int[] params;
  
  public Fighter(int[] params)
  {
    this.shadowColor = 1709071;
    this.hitBox = new int[4];
    this.attackBox = new int[4];
    
    this.params = params;
  }
  
  public void loadParams()
  {
    spriteIndex = params[0];
    // Tile coordinates become pixels at 16 per tile, e.g. params[1] = 3 gives posX 48.
    posX = (this.params[1] * 16);
    posY = (this.params[2] * 16);
    action = this.params[4];
    direction = this.params[5];
    kind = this.params[6];
    
    dropCode = this.params[7];
    hp = this.params[8];
    maxHp = this.params[8];
    damage = this.params[9];
    points = this.params[10];
    
    // Direction 0 means the mirrored flip value 2, the same rule setDirection applies later.
    flip = (direction == 0 ? 2 : 0);
    
    // These are references to the sheet's own arrays, so every fighter on the same sheet reads the
    // same data.
    animFrames = GameCanvas.worldSheets[spriteIndex].animFrames;
    frameRects = GameCanvas.worldSheets[spriteIndex].frameRects;
  }
  
  public void paint(Graphics graphics)
  {
    // Refreshing here means hit tests run after paint use the frame being drawn.
    updateHitBoxes();
    if ((kind != 7) && (kind != 3)) {
      drawShadow(graphics);
    }
    if ((kind == 0) && ((action == 21) || (action == 32))) {
      // The flash is drawn before the sprite, so the fighter stays visible on top: fill 0 on
      // frames 0 and 2, 16777215 on frame 1.
      if ((frame == 0) || (frame == 2))
      {
        graphics.setColor(0);
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
      }
      else if (frame == 1)
      {
        graphics.setColor(16777215);
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
      }
    }
    if ((canvas.worldIndex == 4) && (kind == 1) && (action == 16)) {
      // Frames 18 to 32 repeat two fills of 0 then one of 16777215; no setClip is needed because
      // kind 1 always runs drawShadow, which leaves the clip covering the screen.
      if ((frame == 18) || (frame == 19) || (frame == 21) || (frame == 22) || (frame == 24) || (frame == 25) || (frame == 27) || (frame == 28) || (frame == 30) || (frame == 31))
      {
        graphics.setColor(0);
        graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
      }
      else if ((frame == 20) || (frame == 23) || (frame == 26) || (frame == 29) || (frame == 32))
      {
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
      }
    }
    if (((canvas.worldIndex == 3) || (canvas.worldIndex == 1)) && (kind == 1) && (action == 6) && (hp <= 0)) {
      if ((frame == 0) || (frame == 2))
      {
        graphics.setColor(0);
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
      }
      else if (frame == 1)
      {
        graphics.setColor(16777215);
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
      }
    }
    GameCanvas.worldSheets[spriteIndex].drawFrame(posX - GameCanvas.cameraX, posY - GameCanvas.cameraY, action, frame, flip, graphics);
    if ((canvas.worldIndex == 2) && (kind == 1))
    {
      // The extra overlay uses animation 3 at offset (-20, +30); blinkFrame only advances at
      // checkpoints 1, 2 and 18, or checkpoint 8 on level 1, and wraps at 5.
      GameCanvas.worldSheets[spriteIndex].drawFrame(posX - GameCanvas.cameraX - 20, posY - GameCanvas.cameraY + 30, 3, blinkFrame, flip, graphics);
      if (((canvas.checkpoint < 3) && (canvas.checkpoint > 0)) || (canvas.checkpoint == 18)) {
        blinkFrame += 1;
      }
      if ((canvas.checkpoint == 8) && (canvas.level == 1)) {
        blinkFrame += 1;
      }
      if (blinkFrame >= 5) {
        blinkFrame = 0;
      }
    }
    // While the canvas is in the options state the animation freezes; animDone stays true after a
    // wrap until setAction clears it.
    if (canvas.state != GameCanvas.STATE_OPTIONS) {
      frame += 1;
      if (frame >= animFrames[action].length)
      {
        animDone = true;
        frame = 0;
      }
    }
  }
  
  public void drawShadow(Graphics graphics)
  {
    updateHitBoxes();
    // The shadow ellipse fills the body box bounds, with a minimum height of 4.
    int left = hitBox[0];
    int top = hitBox[1];
    int height = hitBox[3] - hitBox[1];
    int width = hitBox[2] - hitBox[0];
    

    height = (height < 4 ? 4 : height);
    graphics.setColor(shadowColor);
    graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    graphics.fillArc(left - GameCanvas.cameraX, top - GameCanvas.cameraY, width, height < 3 ? 3 : height, 0, 360);
  }
  
  /**
   * Changing action restarts the animation and stops motion; for kind 0 some actions also set a
   * damage, e.g. action 12 sets 30.
   */
  public void setAction(int newAction)
  {
    action = newAction;
    frame = 0;
    velX = 0;
    velY = 0;
    animDone = false;
    effectFrame = 0;
    riseFrame = 0;
    paused = false;
    hit = false;
    if (kind == 0) {
      if ((action == 13) || (action == 14) || (action == 15) || (action == 16)) {
        damage = 6;
      } else if (action == 26) {
        damage = 12;
      } else if (action == 20) {
        damage = 18;
      } else if (action == 12) {
        damage = 30;
      } else if (action == 21) {
        damage = 12;
      }
    }
  }
  
  // Body box comes from frame entries 4-7, attack box from 8-11; x is mirrored when flipped
  public void updateHitBoxes()
  {
    // Requires frame to be within animFrames[action], which paint keeps by wrapping to 0.
    short frameId = animFrames[action][frame];
    if (frameRects[frameId].length > 4)
    {
      if (flip == 2) {
        // Boxes are stored as left, top, right, bottom; e.g. posX 100, posY 100, entries 4..7 =
        // -8, -40, 12, 0 give (92, 60, 112, 100), or left 88 and right 108 when flipped.
        hitBox[0] = (posX - frameRects[frameId][6]);
      } else {
        hitBox[0] = (posX + frameRects[frameId][4]);
      }
      hitBox[1] = (posY + frameRects[frameId][5]);
      hitBox[2] = (hitBox[0] + frameRects[frameId][6] - frameRects[frameId][4]);
      hitBox[3] = (hitBox[1] + frameRects[frameId][7] - frameRects[frameId][5]);
    }
    else
    {
      // A frame without box entries gets a zero box.
      for (int n = 0; n < hitBox.length; n++) {
        hitBox[n] = 0;
      }
    }
    if (frameRects[frameId].length > 8)
    {
      if (flip == 2) {
        attackBox[0] = (posX - frameRects[frameId][10]);
      } else {
        attackBox[0] = (posX + frameRects[frameId][8]);
      }
      attackBox[1] = (posY + frameRects[frameId][9]);
      attackBox[2] = (attackBox[0] + frameRects[frameId][10] - frameRects[frameId][8]);
      attackBox[3] = (attackBox[1] + frameRects[frameId][11] - frameRects[frameId][9]);
    }
    else
    {
      for (int n = 0; n < attackBox.length; n++) {
        attackBox[n] = 0;
      }
    }
  }
  
  public void setDirection(int newDirection)
  {
    direction = newDirection;
    if (direction == 0) {
      flip = 2;
    } else {
      flip = 0;
    }
  }
  
  public void setVelocity(int dx, int dy)
  {
    velX = dx;
    velY = dy;
  }
  
  public void move()
  {
    posX += velX;
    posY += velY;
    // Horizontal position is clamped to cameraMin + 20 through levelWidth - 20.
    if (posX < canvas.cameraMin + 20) {
      posX = (canvas.cameraMin + 20);
    } else if (posX > canvas.levelWidth - 20) {
      posX = (canvas.levelWidth - 20);
    }
    // Each world has its own vertical range, e.g. world 1 keeps posY between 50 and bottomLimit +
    // 50.
    switch (canvas.worldIndex)
    {
    case 1: 
      if (posY < 50) {
        posY = 50;
      } else if (posY > canvas.gameScene.bottomLimit + 50) {
        posY = (canvas.gameScene.bottomLimit + 50);
      }
      break;
    case 5: 
      if (posY < 40) {
        posY = 40;
      } else if (posY > canvas.gameScene.bottomLimit + 30) {
        posY = (canvas.gameScene.bottomLimit + 30);
      }
      break;
    case 3: 
      if (posY < 32) {
        posY = 32;
      } else if (posY > canvas.gameScene.bottomLimit + 16) {
        posY = (canvas.gameScene.bottomLimit + 16);
      }
      break;
    case 2: 
      if (posY < 0) {
        posY = 0;
      } else if (posY > canvas.gameScene.bottomLimit - 20) {
        posY = (canvas.gameScene.bottomLimit - 20);
      }
      break;
    default: 
      if (posY < 32) {
        posY = 32;
      } else if (posY > canvas.gameScene.bottomLimit + 16) {
        posY = (canvas.gameScene.bottomLimit + 16);
      }
      break;
    }
  }
  
  protected boolean rectOverlaps(int left1, int top1, int right1, int bottom1, int left2, int top2, int right2, int bottom2)
  {
    // Arguments are edges, not sizes, and the comparisons are strict, so boxes that only touch do
    // not overlap.
    return (left2 < right1) && (top2 < bottom1) && (right2 > left1) && (bottom2 > top1);
  }
  
  public boolean attackHits(Fighter other)
  {
    // The other fighter's hitBox is whatever its last updateHitBoxes stored.
    return rectOverlaps(attackBox[0], attackBox[1], attackBox[2], attackBox[3], other.hitBox[0], other.hitBox[1], other.hitBox[2], other.hitBox[3]);
  }
  
  public boolean bodyHits(Fighter other)
  {
    return 
      rectOverlaps(hitBox[0], hitBox[1], hitBox[2], hitBox[3], other.hitBox[0], other.hitBox[1], other.hitBox[2], other.hitBox[3]);
  }
}
