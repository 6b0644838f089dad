/*
 * Runs the scripted story scenes of a side-scrolling game on a 240x320 canvas. drawScene picks a
 * script by worldIndex and level, then runs a state machine kept in checkpoint, with comboBonus
 * and bounceCount as sub-steps. Each call does one step of a camera pan, panel slide, dialogue box
 * or curtain fade. Dialogue boxes step dropCount from 0 to 3 before their text appears, and timed
 * waits compare frameCounter, which this code only reads and resets. Each world ends with a fade
 * or a result screen that clears the shared actors Vector and hands over to the next world, from
 * world 0 through 5 and then back to world 0.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All scene progress lives in fields, so a step begun in one drawScene call carries on in the
 * next. Camera and screen size are static and shared by every instance.
 */
public class GameCanvas extends Canvas implements Runnable {
   Image splashFrame0;
   /**
    * The world-5 dialogue reads this only as exact marks 15, 35 and 55. drawScene never changes
    * it, so a line advances only on a call where it holds exactly that value.
    */
   int frameCount;
   static boolean active2 = true;
   /**
    * Screen size in pixels. Every panel, dialogue and curtain size in drawScene comes from these,
    * e.g. panel height screenHeight / 3 = 106.
    */
   static int screenWidth = 240;
   static int screenHeight = 320;
   /**
    * Start at half the default screen size. They are separate statics, so changing screenWidth or
    * screenHeight leaves them as they are.
    */
   static int centerX = 120;
   static int centerY = 160;
   /**
    * Camera origin in world pixels. drawScene turns a world position into a screen position by
    * subtracting it, as in posX - cameraX, and its pans move cameraX 6 to 12 px per call.
    */
   static int cameraX;
   /**
    * The default of -160 puts world y 0 at screen y 160.
    */
   static int cameraY = -160;
   long frameDelay;
   /**
    * Drives every timed wait in drawScene, which compares it and resets it to 0 but never
    * increments it. The waits end only if it grows between calls.
    */
   int frameCounter;
   Font font;
   /**
    * worldIndex selects the script drawScene runs (0 to 5) and level selects the part within it.
    * The end of each script rewrites both and sets stage to 1.
    */
   int stage;
   int worldIndex;
   int level;
   /**
    * drawScene uses only index 2 and frame set 23 from these sheets, for its 18-frame effect
    * loops.
    */
   static SpriteSheet[] mapData;
   /**
    * drawScene reads gameScene.frameCounter2 as the scene's right edge when panning, clamping
    * cameraX to frameCounter2 - screenWidth.
    */
   MapBackdrop gameScene;
   Fighter player;
   /**
    * Every element is cast to Fighter when scanned, so only Fighter objects may be added. Scripted
    * waves are appended here, and each world change empties the Vector.
    */
   Vector actors;
   /**
    * Left stop for the pans that bring the camera back after a cut-scene.
    */
   int cameraMin;
   /**
    * Right edge for several pans. World 4 shrinks it by 200 once its opening pan ends.
    */
   int levelWidth;
   int frameCounter2;
   boolean fired;
   /**
    * Step index of the current script. Each branch of drawScene handles one value, and most
    * advance it only when their condition is met, so one value can last many calls.
    */
   int checkpoint;
   /**
    * drawScene clears this to end a cut-scene step. It sets it true only when world 2 moves from
    * level 0 to level 1.
    */
   boolean firstFrame;
   /**
    * Used as a sub-step counter for panels and cut-scenes: 0 slides a panel open, 1 shows its
    * text, and higher values page, close or run follow-up steps.
    */
   int comboBonus;
   /**
    * Current panel opening in pixels. It rises to screenHeight / 3 and falls to 0 or below, then
    * is set back to 10 as the next starting value.
    */
   int panelY;
   /**
    * A scripted Fighter that drawScene moves, animates through setAction and uses as the anchor
    * for effects. It can be removed from actors and still be used for positions.
    */
   Fighter cursorSprite;
   /**
    * Dialogue box sheet, always drawn with x 0 and y screenHeight and the current dropCount as the
    * frame argument.
    */
   SpriteSheet dialogData;
   /**
    * Dialogue box frame, 0 to 3. Each call draws that frame and increments it, and text is drawn
    * only once it has passed 3 and been clamped back. Starting from 0, the text first appears on
    * the fourth call.
    */
   int dropCount;
   /**
    * Picks the current line when one checkpoint holds several lines of dialogue.
    */
   int bounceCount;
   /**
    * Frame counters for three copies of the 18-frame effect loop. Each wraps from 17 back to 0.
    */
   int bodyFrame;
   int headFrame;
   int flagFrame;
   /**
    * Top and bottom black bands of the closing fade. A fade needs curtainTop negative and
    * curtainBottom low on the screen before it starts, and it ends when curtainTop reaches 0.
    */
   int curtainTop;
   int curtainBottom;
   boolean hasTarget;
   /**
    * World position of the single effect in world 0, level 1. It is set from screen-centre values
    * just before the effect plays.
    */
   int effectX;
   int effectY;
   /**
    * True while that world-0 effect is playing.
    */
   boolean cutsceneActive;
   int cutsceneFrame;
   /**
    * bossTimer through gridHeight are zeroed, and doneLabelX set to screenWidth, when a result
    * screen times out.
    */
   int bossTimer;
   int bossStep;
   int newScore;
   int doneLabelX;
   int counterG;
   int counterL;
   int gridHeight;

   /**
    * Draws and advances the scripted scenes (mission panels, dialogues, fades)
    * of the current world and level.
    */
   public void drawScene(Graphics graphics) {
      // sortActors runs on every call, before any script step and for every world.
      this.sortActors();
      // World 5 script: mission panel, a pan to the scene's right edge for dialogue and a
      // how-to-play panel, a run of effect loops around cursorSprite, and the exit of the actor
      // with kind 2 and spriteIndex 5. It ends in a fade back to world 0 with game state 7.
      if (this.worldIndex == 5) {
         if (this.checkpoint == 0) {
            // The panel rectangle stays fixed; only its text moves with panelY. With the default
            // screen it covers x 30, y 160 - 53 = 107, width 180, height 106 + 20 = 126.
            ImageUtil.fillRect(graphics, 30, centerY - screenHeight / 6, screenWidth - 60, screenHeight / 3 + 20, -1442840576);
            if (this.comboBonus == 0) {
               // Opens in one call. From panelY 10, 10 + 106 = 116 passes 106, so panelY is
               // clamped to 106 and comboBonus becomes 1 in the same call.
               this.panelY += screenHeight / 3;
               if (this.panelY >= screenHeight / 3) {
                  this.panelY = screenHeight / 3;
                  this.comboBonus = 1;
               }
            } else if (this.comboBonus == 1) {
               // Text top follows panelY: 160 - 106 / 2 + 20 = 127 on the default screen. No step
               // here moves comboBonus from 1 to 2, so the text stays up until that field is
               // changed outside this branch.
               new WrappedText("$\u3010 \u4efb\u52a1 \u3011$/ \u4f8f\u6740\u8463\u8d3c\u6cfb\u79c1\u6124", this.font, screenWidth - 80, 0).drawAligned(graphics, centerX, centerY - this.panelY / 2 + 20, 40, 1);
            } else if (this.comboBonus == 2) {
               // Closes in one call, since 106 - 106 = 0 meets the <= 0 test. panelY goes back to
               // 10 so the next panel opens the same way, and clearing firstFrame ends the step.
               this.panelY -= screenHeight / 3;
               if (this.panelY <= 0) {
                  this.comboBonus = 0;
                  this.panelY = 10;
                  this.firstFrame = false;
               }
            }
         } else if (this.checkpoint == 1) {
            this.sortActors();
            if (this.comboBonus == 0) {
               // Pans right 10 px per call until the view's right edge meets
               // gameScene.frameCounter2. For example, with frameCounter2 at 960 the camera stops
               // at 720.
               cameraX += 10;
               if (cameraX > this.gameScene.frameCounter2 - screenWidth) {
                  cameraX = this.gameScene.frameCounter2 - screenWidth;
                  this.comboBonus = 1;
               }
            } else if (this.comboBonus == 1) {
               // bounceCount picks the line. dropCount is not reset between these lines, so only
               // the first line animates its box from frame 0; later lines show their text at
               // once.
               if (this.bounceCount == 0) {
                  this.dialogData.drawFrame(0, screenHeight, 3, this.dropCount, 0, graphics);
                  ++this.dropCount;
                  if (this.dropCount > 3) {
                     this.dropCount = 3;
                     WrappedText text = new WrappedText("      $\u70b8\u6bc1$\u654c\u519b\u7684$\u6218\u8f66$\uff01\u6709\u5b83\u5728,\u5f88\u96be\u5bf9\u4ed8\u8463\u8d3c.", this.font, screenWidth - 120, 0);
                     text.colorNormal = 16777215;
                     text.drawAligned(graphics, 80, centerY - 60, 20, 0);
                     // Exact match on frameCount, which this method never changes. The next line
                     // starts only on a call where frameCount equals 15.
                     if (this.frameCount == 15) {
                        this.bounceCount = 1;
                     }
                  }
               } else if (this.bounceCount == 1) {
                  this.dialogData.drawFrame(0, screenHeight, 3, this.dropCount, 0, graphics);
                  ++this.dropCount;
                  if (this.dropCount > 3) {
                     this.dropCount = 3;
                     WrappedText text = new WrappedText("       $\u654c\u519b$\u8eab\u4e0a\u90fd\u914d\u5907$\u5341\u5b57\u5203$,\u6b63\u597d\u7f34\u83b7\u540e\u4f7f\u7528,\u563f\u563f~", this.font, screenWidth - 120, 0);
                     text.colorNormal = 16777215;
                     text.drawAligned(graphics, 80, centerY - 75, 20, 0);
                     if (this.frameCount == 35) {
                        this.bounceCount = 2;
                     }
                  }
               } else if (this.bounceCount == 2) {
                  this.dialogData.drawFrame(0, screenHeight, 5, this.dropCount, 0, graphics);
                  ++this.dropCount;
                  if (this.dropCount > 3) {
                     this.dropCount = 3;
                     WrappedText text = new WrappedText("        $\u9006\u5b50$!\u543e\u5230\u8981\u770b\u770b\u4f60\u6709\u591a\u5927\u7684\u80fd\u8010!!", this.font, screenWidth - 120, 0);
                     text.colorNormal = 16777215;
                     text.drawAligned(graphics, 50, centerY - 75, 20, 0);
                     if (this.frameCount == 55) {
                        // The third line hands over to the how-to-play panel at frameCount 55.
                        this.comboBonus = 2;
                     }
                  }
               }

               // These are reset on every dialogue call. When comboBonus becomes 2, the panel
               // slide therefore starts from 10 and the frameCounter > 30 wait starts from 0.
               this.frameCounter = 0;
               this.panelY = 10;
            } else if (this.comboBonus == 2) {
               // The clip is reset to the full screen before the panel is drawn, so no clip left
               // from earlier drawing cuts it.
               graphics.setClip(0, 0, screenWidth, screenHeight);
               ImageUtil.fillRect(graphics, 30, centerY - screenHeight / 6, screenWidth - 60, screenHeight / 3, -1442840576);
               // Opens in one call like the mission panel (10 + 106 clamps to 106), and the text
               // is drawn in that same call.
               this.panelY += screenHeight / 3;
               if (this.panelY >= screenHeight / 3) {
                  this.panelY = screenHeight / 3;
                  new WrappedText("$\u3010 \u8fc7\u5173\u73a9\u6cd5 \u3011$/      \u51fb\u6740\u654c\u519b,\u7f34\u83b7\u5341\u5b57\u5203\u540e,\u7528\u5176\u6467\u6bc1\u6218\u8f66.\u4e0d\u8981\u8bd5\u56fe\u6740\u6b7b\u519b\u5e08.", this.font, screenWidth - 80, 0).drawAligned(graphics, centerX, centerY - this.panelY / 2 + 10, 20, 1);
               }

               if (this.frameCounter > 30) {
                  this.comboBonus = 3;
               }
            } else if (this.comboBonus == 3) {
               // Pans left 10 px per call and stops with the player 60 px from the screen's left
               // edge. It then resets comboBonus and clears firstFrame.
               cameraX -= 10;
               if (cameraX < this.player.posX - 60) {
                  cameraX = this.player.posX - 60;
                  this.comboBonus = 0;
                  this.firstFrame = false;
               }
            }
         } else if (this.checkpoint == 2) {
            // When frameCounter is exactly 3, every actor of kind 0 or 2 is put into action 0.
            if (this.frameCounter == 3) {
               for (int index = 0; index < this.actors.size(); ++index) {
                  Fighter actor = (Fighter) this.actors.elementAt(index);
                  if (actor.kind == 0 || actor.kind == 2) {
                     actor.setAction(0);
                  }
               }
            }

            // For the first 20 counts, one effect plays at cursorSprite, 10 px below it on screen.
            // Counts 20 to 39 add a second effect 40 px left and 50 px lower, plus a pair at fixed
            // screen x 50 and 150 that scroll only with cameraY.
            if (this.frameCounter < 20) {
               mapData[2].drawFrame(this.cursorSprite.posX - cameraX, this.cursorSprite.posY - cameraY + 10, 23, this.bodyFrame, 0, graphics);
               ++this.bodyFrame;
               if (this.bodyFrame > 17) {
                  this.bodyFrame = 0;
               }
            } else if (this.frameCounter < 40) {
               mapData[2].drawFrame(this.cursorSprite.posX - cameraX, this.cursorSprite.posY - cameraY + 10, 23, this.bodyFrame, 0, graphics);
               ++this.bodyFrame;
               if (this.bodyFrame > 17) {
                  this.bodyFrame = 0;
               }
               mapData[2].drawFrame(this.cursorSprite.posX - cameraX - 40, this.cursorSprite.posY - cameraY + 50, 23, this.headFrame, 0, graphics);
               ++this.headFrame;
               if (this.headFrame > 17) {
                  this.headFrame = 0;
               }
               mapData[2].drawFrame(50, 40 - cameraY, 23, this.flagFrame, 0, graphics);
               mapData[2].drawFrame(150, 150 - cameraY, 23, this.flagFrame, 0, graphics);
               ++this.flagFrame;
               if (this.flagFrame > 17) {
                  this.flagFrame = 0;
               }
            } else {
               // At 40 counts, cursorSprite leaves actors but is still used to place the next
               // steps' effects. The camera is set so the kind-2 actor with spriteIndex 5 sits at
               // screen x 160, y 240, since posX - (posX - 160) = 160.
               this.checkpoint = 3;
               this.frameCounter = 0;
               this.actors.removeElement(this.cursorSprite);

               for (int index = 0; index < this.actors.size(); ++index) {
                  Fighter actor = (Fighter) this.actors.elementAt(index);
                  if (actor.kind == 2 && actor.spriteIndex == 5) {
                     cameraX = actor.posX - 160;
                     cameraY = actor.posY - 240;
                     actor.setAction(0);
                  }
               }
            }
         } else if (this.checkpoint == 3) {
            // The same three effect loops continue. The fixed pair is now at world y 80 and 120,
            // where checkpoint 2 and 4 use 40 and 150.
            mapData[2].drawFrame(this.cursorSprite.posX - cameraX, this.cursorSprite.posY - cameraY + 10, 23, this.bodyFrame, 0, graphics);
            ++this.bodyFrame;
            if (this.bodyFrame > 17) {
               this.bodyFrame = 0;
            }
            mapData[2].drawFrame(this.cursorSprite.posX - cameraX - 40, this.cursorSprite.posY - cameraY + 50, 23, this.headFrame, 0, graphics);
            ++this.headFrame;
            if (this.headFrame > 17) {
               this.headFrame = 0;
            }
            mapData[2].drawFrame(50, 80 - cameraY, 23, this.flagFrame, 0, graphics);
            mapData[2].drawFrame(150, 120 - cameraY, 23, this.flagFrame, 0, graphics);
            ++this.flagFrame;
            if (this.flagFrame > 17) {
               this.flagFrame = 0;
            }
            this.dialogData.drawFrame(0, screenHeight, 5, this.dropCount, 0, graphics);
            ++this.dropCount;
            if (this.dropCount > 3) {
               this.dropCount = 3;
               WrappedText text = new WrappedText("         $\u8463\u5927\u4eba\u6218\u6b7b\u4e86$!~\u597d\u4e00\u4e2a\u4eba\u4e2d\u5415\u5e03,\u6211\u4eec\u8d70\u7740\u77a7!", this.font, screenWidth - 120, 0);
               text.colorNormal = 16777215;
               text.drawAligned(graphics, 50, centerY - 60, 20, 0);
            }

            // After 18 counts, the kind-2 actor with spriteIndex 5 is set to action 3, direction 1
            // and velocity 18, and checkpoint 4 walks it off screen.
            if (this.frameCounter > 18) {
               this.checkpoint = 4;

               for (int index = 0; index < this.actors.size(); ++index) {
                  Fighter actor = (Fighter) this.actors.elementAt(index);
                  if (actor.kind == 2 && actor.spriteIndex == 5) {
                     actor.setAction(3);
                     actor.setDirection(1);
                     actor.setVelocity(18, 0);
                  }
               }
            }
         } else if (this.checkpoint == 4) {
            mapData[2].drawFrame(this.cursorSprite.posX - cameraX, this.cursorSprite.posY - cameraY + 10, 23, this.bodyFrame, 0, graphics);
            ++this.bodyFrame;
            if (this.bodyFrame > 17) {
               this.bodyFrame = 0;
            }
            mapData[2].drawFrame(this.cursorSprite.posX - cameraX - 40, this.cursorSprite.posY - cameraY + 50, 23, this.headFrame, 0, graphics);
            ++this.headFrame;
            if (this.headFrame > 17) {
               this.headFrame = 0;
            }
            mapData[2].drawFrame(50, 40 - cameraY, 23, this.flagFrame, 0, graphics);
            mapData[2].drawFrame(150, 150 - cameraY, 23, this.flagFrame, 0, graphics);
            ++this.flagFrame;
            if (this.flagFrame > 17) {
               this.flagFrame = 0;
            }

            for (int index = 0; index < this.actors.size(); ++index) {
               Fighter actor = (Fighter) this.actors.elementAt(index);
               if (actor.kind == 2 && actor.spriteIndex == 5) {
                  // Moves 4 px per call by direct position change. Once its screen x reaches
                  // screenWidth + 40 (280 by default) the fade starts; the scan still moves every
                  // matching actor.
                  actor.posX += 4;
                  if (actor.posX - cameraX >= screenWidth + 40) {
                     this.checkpoint = 5;
                  }
               }
            }
         } else if (this.checkpoint == 5) {
            // Closing fade: two black bands of height screenHeight / 2 slide 10 px per call toward
            // each other. From -160 and 320 they meet at 0 and 160 after 16 calls and cover the
            // screen. This branch does not place the bands, so they must be set before checkpoint
            // 5 is reached.
            graphics.setClip(0, 0, screenWidth, screenHeight);
            graphics.setColor(0);
            graphics.fillRect(0, this.curtainTop, screenWidth, screenHeight / 2);
            graphics.fillRect(0, this.curtainBottom, screenWidth, screenHeight / 2);
            this.curtainTop += 10;
            this.curtainBottom -= 10;
            // When the bands meet, they are pinned in their closed positions and actors is
            // emptied. World 0, level 0, stage 1 is then set before setGameState(7), the only
            // hand-over in this method that uses 7.
            if (this.curtainTop >= 0) {
               this.curtainTop = 0;
               this.curtainBottom = 160;
               this.frameCounter = 0;
               this.actors.removeAllElements();
               this.level = 0;
               this.worldIndex = 0;
               this.stage = 1;
               this.setGameState((byte) 7);
            }
         } else if (this.checkpoint == 6) {
            // Result screen, drawn on every call. After 130 counts the result fields are reset and
            // play moves to world 0 exactly as the fade does.
            this.drawResult(graphics);
            if (this.frameCounter > 130) {
               this.newScore = 0;
               this.doneLabelX = screenWidth;
               this.bossTimer = 0;
               this.bossStep = 0;
               this.gridHeight = 0;
               this.counterG = 0;
               this.counterL = 0;
               this.level = 0;
               this.worldIndex = 0;
               this.stage = 1;
               this.setGameState((byte) 7);
            }
         }
      } else if (this.worldIndex == 4) {
         if (this.checkpoint == 0) {
            // Same panel as world 5 but 20 px shorter: height 106 on the default screen.
            ImageUtil.fillRect(graphics, 30, centerY - screenHeight / 6, screenWidth - 60, screenHeight / 3, -1442840576);
            if (this.comboBonus == 0) {
               this.panelY += screenHeight / 3;
               if (this.panelY >= screenHeight / 3) {
                  this.panelY = screenHeight / 3;
                  this.comboBonus = 1;
               }
            } else if (this.comboBonus == 1) {
               new WrappedText("$\u3010 \u4efb\u52a1 \u3011$/ \u6df1\u5165\u7687\u5bab\u6551\u8c82\u7985", this.font, screenWidth - 80, 0).drawAligned(graphics, centerX, centerY - this.panelY / 2 + 20, 40, 1);
            } else if (this.comboBonus == 2) {
               this.panelY -= screenHeight / 3;
               if (this.panelY <= 0) {
                  this.comboBonus = 0;
                  this.panelY = 10;
                  this.firstFrame = false;
               }
            }
         } else if (this.checkpoint == 1) {
            // Holds the player in action 0 on every call while the camera pans.
            this.player.setAction(0);
            cameraX += 10;
            // Stops 460 px short of levelWidth (240 + 70 + 150); e.g. levelWidth 1200 stops at
            // 740. levelWidth then drops by 200, which moves checkpoint 4's target from 1120 to
            // 920. The drop happens once because checkpoint changes in the same call.
            if (cameraX > this.levelWidth - screenWidth - 70 - 150) {
               cameraX = this.levelWidth - screenWidth - 70 - 150;
               this.levelWidth -= 200;
               this.checkpoint = 2;
               this.dropCount = 0;
            }
         } else if (this.checkpoint == 2) {
            // This branch never advances bounceCount and never leaves checkpoint 2. Both the later
            // lines and the move on depend on those fields being changed elsewhere.
            if (this.bounceCount == 0) {
               this.dialogData.drawFrame(0, screenHeight, 8, this.dropCount, 0, graphics);
               ++this.dropCount;
               if (this.dropCount > 3) {
                  this.dropCount = 3;
                  WrappedText text = new WrappedText("        \u5415\u5c0f\u5e03~\u5feb\u6765\u6551\u6211\u5443!~", this.font, screenWidth - 120, 0);
                  text.colorNormal = 16777215;
                  text.drawAligned(graphics, 40, centerY - 75, 20, 0);
               }
            } else if (this.bounceCount == 1) {
               this.dialogData.drawFrame(0, screenHeight, 5, this.dropCount, 0, graphics);
               ++this.dropCount;
               if (this.dropCount > 3) {
                  this.dropCount = 3;
                  WrappedText text = new WrappedText("    \u5435\u5435\u4ec0\u4e48\u554a!\u95f9\u6b7b\u6211\u4e86..\u4ee5\u540e\u518d\u4e0d\u63a5\u8fd9\u70c2\u644a\u5b50\u4e8b\u4e86..", this.font, screenWidth - 120, 0);
                  text.colorNormal = 16777215;
                  text.drawAligned(graphics, 40, centerY - 75, 20, 0);
               }
            }
         } else if (this.checkpoint == 3) {
            // Pans back left and stops with the player 48 px from the screen's left edge.
            cameraX -= 10;
            if (cameraX < this.player.posX - 48) {
               cameraX = this.player.posX - 48;
               this.firstFrame = false;
            }
         } else if (this.checkpoint == 4) {
            // updateCamera runs both before and after the player moves, so the view follows the
            // position set in this call.
            this.updateCamera();
            // Walks the player 6 px per call toward x = levelWidth - 80 from either side, clamping
            // onto that value. For example, with a target of 920: 900, 906, 912, 918, then 924 is
            // clamped to 920.
            if (this.player.posX < this.levelWidth - 80) {
               this.player.setDirection(1);
               this.player.posX += 6;
               if (this.player.posX > this.levelWidth - 80) {
                  this.player.posX = this.levelWidth - 80;
               }
            } else {
               this.player.setDirection(0);
               this.player.posX -= 6;
               if (this.player.posX < this.levelWidth - 80) {
                  this.player.posX = this.levelWidth - 80;
               }
            }

            // Rises 4 px per call toward y 48. An overshoot below 48 is snapped back on the next
            // call, e.g. 54, 50, 46, then 48.
            if (this.player.posY > 48) {
               this.player.posY -= 4;
            } else if (this.player.posY < 48) {
               this.player.posY = 48;
            }

            // Needs both exact values, which the clamps above guarantee. The actor with
            // spriteIndex 6 then gets action 3, the player action 0, and frameCounter restarts for
            // checkpoint 5.
            if (this.player.posX == this.levelWidth - 80 && this.player.posY == 48) {
               for (int index = 0; index < this.actors.size(); ++index) {
                  Fighter actor = (Fighter) this.actors.elementAt(index);
                  if (actor.spriteIndex == 6) {
                     actor.setAction(3);
                     this.checkpoint = 5;
                     this.player.setAction(0);
                     this.frameCounter = 0;
                  }
               }
            }

            this.updateCamera();
         } else if (this.checkpoint == 5) {
            this.updateCamera();

            for (int index = 0; index < this.actors.size(); ++index) {
               Fighter actor = (Fighter) this.actors.elementAt(index);
               if (actor.spriteIndex == 6) {
                  // Once animDone is true, action is assigned 3 directly rather than through
                  // setAction. When frameCounter is exactly 8, setAction(1) is called instead and
                  // the scan stops at this actor.
                  if (actor.animDone) {
                     actor.action = 3;
                  }

                  if (this.frameCounter == 8) {
                     actor.setAction(1);
                     break;
                  }
               }
            }

            // Three lines picked by bounceCount, which this branch never advances. The move to
            // checkpoint 6 is not made here either.
            if (this.bounceCount == 0) {
               this.dialogData.drawFrame(0, screenHeight, 8, this.dropCount, 0, graphics);
               ++this.dropCount;
               if (this.dropCount > 3) {
                  this.dropCount = 3;
                  WrappedText text = new WrappedText("     \u5c0f\u5e03~\u5feb\u8fc7\u6765\u5e2e\u6211\u89e3\u5f00\u7ef3\u5b50..", this.font, screenWidth - 120, 0);
                  text.colorNormal = 16777215;
                  text.drawAligned(graphics, 40, centerY - 75, 20, 0);
               }
            } else if (this.bounceCount == 1) {
               this.dialogData.drawFrame(0, screenHeight, 3, this.dropCount, 0, graphics);
               ++this.dropCount;
               if (this.dropCount > 3) {
                  this.dropCount = 3;
                  WrappedText text = new WrappedText("\u5feb~\u96c6\u5e02\u4e0a\u7684\u8463\u5353\u515a\u7fbd\u5df2\u88ab\u6211\u6e05\u7406\u5e72\u51c0,\u5c31\u4ece\u90a3\u91cc\u56de\u53bb\u5427.\u6211\u5148\u53bb\u780d\u4e86\u8463\u5353\u8fd9\u4e2a\u8001\u8d3c.\u56de\u5934\u6211\u53bb\u8ffd\u4f60..", this.font, screenWidth - 120, 0);
                  text.colorNormal = 16777215;
                  text.drawAligned(graphics, 80, centerY - 75, 20, 0);
               }
            } else if (this.bounceCount == 2) {
               this.dialogData.drawFrame(0, screenHeight, 8, this.dropCount, 0, graphics);
               ++this.dropCount;
               if (this.dropCount > 3) {
                  this.dropCount = 3;
                  WrappedText text = new WrappedText("     \u5443,\u8981\u5feb\u554a~", this.font, screenWidth - 120, 0);
                  text.colorNormal = 16777215;
                  text.drawAligned(graphics, 40, centerY - 75, 20, 0);
               }
            }
         } else if (this.checkpoint == 6) {
            for (int index = 0; index < this.actors.size(); ++index) {
               Fighter actor = (Fighter) this.actors.elementAt(index);
               if (actor.spriteIndex == 6) {
                  // Moves 7 px left per call. Once its screen x drops below -40, the bands are
                  // placed at -centerY and screenHeight, the start positions checkpoint 7's fade
                  // needs.
                  actor.posX -= 7;
                  if (actor.posX - cameraX < -40) {
                     this.checkpoint = 7;
                     this.curtainTop = -centerY;
                     this.curtainBottom = screenHeight;
                  }
               }
            }
         } else if (this.checkpoint == 7) {
            graphics.setColor(0);
            graphics.fillRect(0, this.curtainTop, screenWidth, screenHeight / 2);
            graphics.fillRect(0, this.curtainBottom, screenWidth, screenHeight / 2);
            this.curtainTop += 10;
            this.curtainBottom -= 10;
            if (this.curtainTop >= 0) {
               this.curtainTop = 0;
               this.curtainBottom = 160;
               this.frameCounter = 0;
               this.actors.removeAllElements();
               // frameDelay ends at 80, and world 5 starts at level 0 through setGameState(2).
               this.frameDelay = 20L;
               this.level = 0;
               this.worldIndex = 5;
               this.stage = 1;
               this.frameDelay = 80L;
               this.setGameState((byte) 2);
            }
         } else if (this.checkpoint == 8) {
            // Result screen; after 130 counts it resets the result fields and enters world 5, like
            // the fade.
            this.drawResult(graphics);
            if (this.frameCounter > 130) {
               this.newScore = 0;
               this.doneLabelX = screenWidth;
               this.bossTimer = 0;
               this.bossStep = 0;
               this.gridHeight = 0;
               this.counterG = 0;
               this.counterL = 0;
               this.level = 0;
               this.worldIndex = 5;
               this.stage = 1;
               this.frameDelay = 80L;
               this.setGameState((byte) 2);
            }
         }
      } else if (this.worldIndex == 2) {
         // World 2, level 0: a mission page and a hint page, then three rounds in which
         // cursorSprite speaks and a wave of Fighters walks in from the right. Each round ends
         // with the camera back at cameraMin and firstFrame cleared. After the third round
         // cursorSprite walks off and the script moves to level 1.
         switch (this.level) {
         case 0:
            if (this.checkpoint == 0) {
               ImageUtil.fillRect(graphics, 30, centerY - screenHeight / 6, screenWidth - 60, screenHeight / 3, -1442840576);
               if (this.comboBonus == 0) {
                  this.panelY += screenHeight / 3;
                  if (this.panelY >= screenHeight / 3) {
                     this.panelY = screenHeight / 3;
                     this.comboBonus = 1;
                  }
               } else if (this.comboBonus == 1) {
                  new WrappedText("$\u3010 \u4efb\u52a1 \u3011$/ \u8fb9\u585e\u57ce\u5173\u95ef\u654c\u9632", this.font, screenWidth - 80, 0).drawAligned(graphics, centerX, centerY - this.panelY / 2 + 20, 40, 1);
               } else if (this.comboBonus == 2) {
                  // Hint page: a heading at centerX and the body at x 40, both moving with panelY.
                  // No step here moves comboBonus from 1 to 2 or from 2 to 3.
                  new WrappedText("$\u3010 \u6e38\u620f\u63d0\u793a \u3011$", this.font, screenWidth - 80, 0).drawAligned(graphics, centerX, centerY - this.panelY / 2 + 10, 40, 1);
                  new WrappedText("      \u4e0d\u8981\u8ba9\u654c\u4eba\u6f5c\u5230\u540e\u65b9!\u4f7f\u7528\u653b\u51fb\u8303\u56f4\u8d85\u7fa4\u7684\u957f\u5f13\u8fdb\u884c\u72d9\u51fb\u5427~", this.font, screenWidth - 80, 0).drawAligned(graphics, 40, centerY - this.panelY / 2 + 30, 20, 0);
               } else if (this.comboBonus == 3) {
                  // Closes 30 px per call, not in one call: 106, 76, 46, 16, then -14 ends it on
                  // the fourth call. checkpoint 1 then starts the pan.
                  this.panelY -= 30;
                  if (this.panelY <= 0) {
                     this.comboBonus = 0;
                     this.panelY = 10;
                     this.checkpoint = 1;
                  }
               }
            } else if (this.checkpoint == 1) {
               // Pans 12 px per call to levelWidth - screenWidth, the rightmost view.
               cameraX += 12;
               if (cameraX > this.levelWidth - screenWidth) {
                  cameraX = this.levelWidth - screenWidth;
                  this.checkpoint = 2;
               }
            } else if (this.checkpoint == 2) {
               // cursorSprite walks in 6 px per call and stops at levelWidth - 160, which is
               // screen x 80 with the camera at its rightmost stop.
               this.cursorSprite.posX -= 6;
               if (this.cursorSprite.posX < this.levelWidth - 160) {
                  this.cursorSprite.posX = this.levelWidth - 160;
                  this.checkpoint = 3;
                  this.frameCounter = 0;
                  this.dropCount = 0;
               }
            } else if (this.checkpoint == 3) {
               this.dialogData.drawFrame(0, screenHeight, 7, this.dropCount, 0, graphics);
               ++this.dropCount;
               if (this.dropCount > 3) {
                  this.dropCount = 3;
                  WrappedText text = new WrappedText("        \u8463\u5927\u4eba\u6709\u4ee4,\u72d9\u6740\u5415\u5e03\u8005,\u91cd\u91cd\u6709\u8d4f!!", this.font, screenWidth - 120, 0);
                  text.colorNormal = 16777215;
                  text.drawAligned(graphics, 40, centerY - 75, 20, 0);
               }

               // After 20 counts, cursorSprite takes action 1 and one Fighter is built per row
               // below. Each row is passed whole to the constructor; the Fighter is linked to this
               // canvas and loadParams runs before it is placed.
               if (this.frameCounter > 20) {
                  this.frameCounter = 0;
                  this.checkpoint = 4;
                  this.cursorSprite.setAction(1);
                  // Only column 1 is read here, as an offset in 16 px cells past the right screen
                  // edge. Every row holds 4, so all four start at cameraX + 64 + 240.
                  int[][] spawns = new int[][]{{3, 4, 3, 0, 3, 0, 2, 0, 1, 4, 100}, {3, 4, 4, 0, 3, 0, 2, 120, 6, 4, 100}, {3, 4, 5, 0, 3, 0, 2, 113, 6, 7, 100}, {3, 4, 6, 0, 3, 0, 2, 0, 1, 6, 100}};
                  if (spawns != null) {
                     for (int index = 0; index < spawns.length; ++index) {
                        Fighter fighter = new Fighter(spawns[index]);
                        fighter.game = this;
                        fighter.loadParams();
                        // Velocity -4 makes the wave walk in from off screen. The next checkpoint
                        // calls move() on them.
                        fighter.posX = cameraX + spawns[index][1] * 16 + screenWidth;
                        fighter.setVelocity(-4, 0);
                        this.actors.addElement(fighter);
                     }
                  }
               }
            } else if (this.checkpoint == 4) {
               // Only kind-2 actors get move() here. After 60 counts the camera returns.
               for (int index = 0; index < this.actors.size(); ++index) {
                  Fighter actor = (Fighter) this.actors.elementAt(index);
                  if (actor.kind == 2) {
                     actor.move();
                  }
               }

               if (this.frameCounter > 60) {
                  this.checkpoint = 5;
               }
            } else if (this.checkpoint == 5) {
               // Brings the camera back 12 px per call to cameraMin, puts cursorSprite in action 0
               // and clears firstFrame. checkpoint stays 5; the next round begins at 6.
               cameraX -= 12;
               if (cameraX < this.cameraMin) {
                  cameraX = this.cameraMin;
                  this.cursorSprite.setAction(0);
                  this.firstFrame = false;
               }
            } else if (this.checkpoint == 6) {
               // Second round: pans right again, then cursorSprite plays action 2 and the next
               // step waits for it.
               cameraX += 12;
               if (cameraX > this.levelWidth - screenWidth) {
                  cameraX = this.levelWidth - screenWidth;
                  ++this.checkpoint;
                  this.cursorSprite.setAction(2);
               }
            } else if (this.checkpoint == 7) {
               // Waits on animDone, so this step lasts as long as cursorSprite's action-2
               // animation. It then resets the dialogue box and the timer.
               if (this.cursorSprite.animDone) {
                  this.cursorSprite.setAction(0);
                  ++this.checkpoint;
                  this.dropCount = 0;
                  this.frameCounter = 0;
               }
            } else if (this.checkpoint == 8) {
               this.dialogData.drawFrame(0, screenHeight, 7, this.dropCount, 0, graphics);
               ++this.dropCount;
               if (this.dropCount > 3) {
                  this.dropCount = 3;
                  WrappedText text = new WrappedText("        \u51b2!\u51b2!!\u51b2!!!", this.font, screenWidth - 120, 0);
                  text.colorNormal = 16777215;
                  text.drawAligned(graphics, 40, centerY - 75, 20, 0);
               }

               if (this.frameCounter > 20) {
                  this.frameCounter = 0;
                  ++this.checkpoint;
                  this.cursorSprite.setAction(1);
                  // Second wave of six Fighters. Column 1 is 4 in every row, so all start at the
                  // same x, 64 px past the right edge; the rows differ only in columns the
                  // constructor reads.
                  int[][] spawns = new int[][]{{3, 4, 2, 0, 3, 0, 2, 0, 1, 4, 100}, {3, 4, 3, 0, 3, 0, 2, 120, 6, 4, 100}, {3, 4, 4, 0, 3, 0, 2, 113, 6, 7, 100}, {3, 4, 5, 0, 3, 0, 2, 0, 1, 6, 100}, {3, 4, 6, 0, 3, 0, 2, 0, 1, 6, 100}, {3, 4, 7, 0, 3, 0, 2, 0, 1, 6, 100}};
                  if (spawns != null) {
                     for (int index = 0; index < spawns.length; ++index) {
                        Fighter fighter = new Fighter(spawns[index]);
                        fighter.game = this;
                        fighter.loadParams();
                        fighter.posX = cameraX + spawns[index][1] * 16 + screenWidth;
                        fighter.setVelocity(-4, 0);
                        this.actors.addElement(fighter);
                     }
                  }
               }
            } else if (this.checkpoint == 9) {
               // Second round's wave moves for 60 counts, then the camera returns.
               for (int index = 0; index < this.actors.size(); ++index) {
                  Fighter actor = (Fighter) this.actors.elementAt(index);
                  if (actor.kind == 2) {
                     actor.move();
                  }
               }

               if (this.frameCounter > 60) {
                  ++this.checkpoint;
               }
            } else if (this.checkpoint == 10) {
               // Same return as the first round. checkpoint stays 10 until the third round starts
               // at 11.
               cameraX -= 12;
               if (cameraX < this.cameraMin) {
                  cameraX = this.cameraMin;
                  this.cursorSprite.setAction(0);
                  this.firstFrame = false;
               }
            } else if (this.checkpoint == 11) {
               // Third round, same shape as the second.
               cameraX += 12;
               if (cameraX > this.levelWidth - screenWidth) {
                  cameraX = this.levelWidth - screenWidth;
                  ++this.checkpoint;
                  this.cursorSprite.setAction(2);
               }
            } else if (this.checkpoint == 12) {
               if (this.cursorSprite.animDone) {
                  this.cursorSprite.setAction(0);
                  ++this.checkpoint;
                  this.dropCount = 0;
                  this.frameCounter = 0;
               }
            } else if (this.checkpoint == 13) {
               this.dialogData.drawFrame(0, screenHeight, 7, this.dropCount, 0, graphics);
               ++this.dropCount;
               if (this.dropCount > 3) {
                  this.dropCount = 3;
                  WrappedText text = new WrappedText("      \u4e0d\u6127\u4e3a\u4eba\u4e2d\u5415\u5e03..\u770b\u6765\u5f97\u591a\u589e\u52a0\u4e9b\u5175\u529b\u4e86!", this.font, screenWidth - 120, 0);
                  text.colorNormal = 16777215;
                  text.drawAligned(graphics, 40, centerY - 75, 20, 0);
               }

               if (this.frameCounter > 20) {
                  this.frameCounter = 0;
                  ++this.checkpoint;
                  this.cursorSprite.setAction(1);
                  // Third wave, identical to the second.
                  int[][] spawns = new int[][]{{3, 4, 2, 0, 3, 0, 2, 0, 1, 4, 100}, {3, 4, 3, 0, 3, 0, 2, 120, 6, 4, 100}, {3, 4, 4, 0, 3, 0, 2, 113, 6, 7, 100}, {3, 4, 5, 0, 3, 0, 2, 0, 1, 6, 100}, {3, 4, 6, 0, 3, 0, 2, 0, 1, 6, 100}, {3, 4, 7, 0, 3, 0, 2, 0, 1, 6, 100}};
                  if (spawns != null) {
                     for (int index = 0; index < spawns.length; ++index) {
                        Fighter fighter = new Fighter(spawns[index]);
                        fighter.game = this;
                        fighter.loadParams();
                        fighter.posX = cameraX + spawns[index][1] * 16 + screenWidth;
                        fighter.setVelocity(-4, 0);
                        this.actors.addElement(fighter);
                     }
                  }
               }
            } else if (this.checkpoint == 14) {
               for (int index = 0; index < this.actors.size(); ++index) {
                  Fighter actor = (Fighter) this.actors.elementAt(index);
                  if (actor.kind == 2) {
                     actor.move();
                  }
               }

               if (this.frameCounter > 60) {
                  ++this.checkpoint;
               }
            } else if (this.checkpoint == 15) {
               cameraX -= 12;
               if (cameraX < this.cameraMin) {
                  cameraX = this.cameraMin;
                  this.cursorSprite.setAction(0);
                  this.firstFrame = false;
               }
            } else if (this.checkpoint == 16) {
               // Final pan. cursorSprite takes action 2 and the dialogue starts at once, without
               // waiting for animDone as the earlier rounds did.
               cameraX += 12;
               if (cameraX > this.levelWidth - screenWidth) {
                  cameraX = this.levelWidth - screenWidth;
                  ++this.checkpoint;
                  this.cursorSprite.setAction(2);
                  this.dropCount = 0;
                  this.frameCounter = 0;
               }
            } else if (this.checkpoint == 17) {
               this.dialogData.drawFrame(0, screenHeight, 7, this.dropCount, 0, graphics);
               ++this.dropCount;
               if (this.dropCount > 3) {
                  this.dropCount = 3;
                  WrappedText text = new WrappedText("      \u4e00\u5e2e\u996d\u6876!!\u64a4\u9000~\u522b\u8ba9\u4ed6\u8ffd\u4e0a\u6765.", this.font, screenWidth - 120, 0);
                  text.colorNormal = 16777215;
                  text.drawAligned(graphics, 40, centerY - 75, 20, 0);
               }

               if (this.frameCounter > 20) {
                  ++this.checkpoint;
               }
            } else if (this.checkpoint == 18) {
               // cursorSprite walks right 6 px per call. Past levelWidth + 60, level 1 starts at
               // checkpoint 0 with comboBonus 0 and firstFrame true, with no fade and without
               // emptying actors.
               this.cursorSprite.posX += 6;
               if (this.cursorSprite.posX > this.levelWidth + 60) {
                  this.stage = 1;
                  this.level = 1;
                  this.frameCounter2 = 0;
                  this.checkpoint = 0;
                  this.comboBonus = 0;
                  this.firstFrame = true;
                  this.setGameState((byte) 2);
               }
            }
            break;
         // Level 1 repeats a cycle three times: pan to the scene's right edge, one line, pan back
         // to cameraMin with firstFrame cleared. Then cursorSprite leaves, the camera returns and
         // the fade leads into world 3.
         case 1:
            if (this.checkpoint == 0) {
               cameraX += 12;
               // Pans to gameScene.frameCounter2 - screenWidth, the view whose right edge is the
               // scene edge.
               if (cameraX > this.gameScene.frameCounter2 - screenWidth) {
                  cameraX = this.gameScene.frameCounter2 - screenWidth;
                  ++this.checkpoint;
                  this.dropCount = 0;
                  this.frameCounter = 0;
               }
            } else if (this.checkpoint == 1) {
               this.dialogData.drawFrame(0, screenHeight, 7, this.dropCount, 0, graphics);
               ++this.dropCount;
               if (this.dropCount > 3) {
                  this.dropCount = 3;
                  WrappedText text = new WrappedText("        \u4f60\u7237\u7237\u7684~\u8dd1\u8fd9\u4e48\u5feb!\u4e0d\u662f\u90fd\u6ca1\u9a91\u8d64\u5154\u9a6c\u4e48?", this.font, screenWidth - 120, 0);
                  text.colorNormal = 16777215;
                  text.drawAligned(graphics, 40, centerY - 75, 20, 0);
               }

               if (this.frameCounter > 20) {
                  ++this.checkpoint;
               }
            } else if (this.checkpoint == 2) {
               // Ends at cameraMin with firstFrame cleared; checkpoint stays 2 and the next pan
               // begins at 3.
               cameraX -= 12;
               if (cameraX < this.cameraMin) {
                  cameraX = this.cameraMin;
                  this.firstFrame = false;
               }
            } else if (this.checkpoint == 3) {
               cameraX += 12;
               if (cameraX > this.gameScene.frameCounter2 - screenWidth) {
                  cameraX = this.gameScene.frameCounter2 - screenWidth;
                  ++this.checkpoint;
                  this.dropCount = 0;
                  this.frameCounter = 0;
               }
            } else if (this.checkpoint == 4) {
               this.dialogData.drawFrame(0, screenHeight, 7, this.dropCount, 0, graphics);
               ++this.dropCount;
               if (this.dropCount > 3) {
                  this.dropCount = 3;
                  WrappedText text = new WrappedText("        \u6765\u4eba!!\u589e\u63f4~\u4e00\u8d77\u64d2\u4e0b\u4ed6!", this.font, screenWidth - 120, 0);
                  text.colorNormal = 16777215;
                  text.drawAligned(graphics, 40, centerY - 75, 20, 0);
               }

               if (this.frameCounter > 20) {
                  ++this.checkpoint;
               }
            } else if (this.checkpoint == 5) {
               cameraX -= 12;
               if (cameraX < this.cameraMin) {
                  cameraX = this.cameraMin;
                  this.firstFrame = false;
               }
            } else if (this.checkpoint == 6) {
               cameraX += 12;
               if (cameraX > this.gameScene.frameCounter2 - screenWidth) {
                  cameraX = this.gameScene.frameCounter2 - screenWidth;
                  ++this.checkpoint;
                  this.dropCount = 0;
                  this.frameCounter = 0;
               }
            } else if (this.checkpoint == 7) {
               this.dialogData.drawFrame(0, screenHeight, 7, this.dropCount, 0, graphics);
               ++this.dropCount;
               if (this.dropCount > 3) {
                  this.dropCount = 3;
                  WrappedText text = new WrappedText("        \u4e2b\u7684,\u8fd9\u8d27\u5f00\u6302\u4e86\u5427!?\u5c0f\u7684\u4eec~\u6253\u4e0d\u8fc7,\u6211\u4eec\u9003~~", this.font, screenWidth - 120, 0);
                  text.colorNormal = 16777215;
                  text.drawAligned(graphics, 40, centerY - 75, 20, 0);
               }

               // This last line waits 25 counts rather than 20.
               if (this.frameCounter > 25) {
                  ++this.checkpoint;
               }
            } else if (this.checkpoint == 8) {
               // cursorSprite walks right 6 px per call until it is 60 px past the scene's right
               // edge.
               this.cursorSprite.posX += 6;
               if (this.cursorSprite.posX > this.gameScene.frameCounter2 + 60) {
                  ++this.checkpoint;
               }
            } else if (this.checkpoint == 9) {
               // The camera returns, and the bands are placed for the fade in checkpoint 10.
               cameraX -= 12;
               if (cameraX < this.cameraMin) {
                  cameraX = this.cameraMin;
                  ++this.checkpoint;
                  this.curtainTop = -centerY;
                  this.curtainBottom = screenHeight;
               }
            } else if (this.checkpoint == 10) {
               // Fade as in world 5; when it closes, actors is emptied and world 3 starts with
               // frameDelay 80.
               graphics.setColor(0);
               graphics.fillRect(0, this.curtainTop, screenWidth, screenHeight / 2);
               graphics.fillRect(0, this.curtainBottom, screenWidth, screenHeight / 2);
               this.curtainTop += 10;
               this.curtainBottom -= 10;
               if (this.curtainTop >= 0) {
                  this.curtainTop = 0;
                  this.curtainBottom = 160;
                  this.frameCounter = 0;
                  this.actors.removeAllElements();
                  this.frameDelay = 20L;
                  this.level = 0;
                  this.worldIndex = 3;
                  this.stage = 1;
                  this.frameDelay = 80L;
                  this.setGameState((byte) 2);
               }
            } else if (this.checkpoint == 11) {
               // Result screen; after 130 counts it resets the result fields and enters world 3.
               this.drawResult(graphics);
               if (this.frameCounter > 130) {
                  this.newScore = 0;
                  this.doneLabelX = screenWidth;
                  this.bossTimer = 0;
                  this.bossStep = 0;
                  this.gridHeight = 0;
                  this.counterG = 0;
                  this.counterL = 0;
                  this.level = 0;
                  this.worldIndex = 3;
                  this.stage = 1;
                  this.frameDelay = 80L;
                  this.setGameState((byte) 2);
               }
            }
            break;
         default:
            break;
         }
      } else if (this.worldIndex == 3) {
         // World 3, level 0: mission panel, a pan to 150 px short of the rightmost view, and two
         // lines of dialogue. cursorSprite then runs off to the right and is dropped from actors
         // before the camera returns.
         switch (this.level) {
         case 0:
            if (this.checkpoint == 0) {
               ImageUtil.fillRect(graphics, 30, centerY - screenHeight / 6, screenWidth - 60, screenHeight / 3, -1442840576);
               if (this.comboBonus == 0) {
                  this.panelY += screenHeight / 3;
                  if (this.panelY >= screenHeight / 3) {
                     this.panelY = screenHeight / 3;
                     this.comboBonus = 1;
                  }
               } else if (this.comboBonus == 1) {
                  new WrappedText("$\u3010 \u4efb\u52a1 \u3011$/ \u95f9\u5e02\u96c6\u533a\u6597\u4e71\u81e3", this.font, screenWidth - 80, 0).drawAligned(graphics, centerX, centerY - this.panelY / 2 + 20, 40, 1);
               } else if (this.comboBonus == 2) {
                  this.panelY -= screenHeight / 3;
                  if (this.panelY <= 0) {
                     this.comboBonus = 0;
                     this.panelY = 10;
                     this.firstFrame = false;
                  }
               }
            } else if (this.checkpoint == 1) {
               this.player.setAction(0);
               cameraX += 12;
               // With the default width the stop is levelWidth - 390, the rightmost view minus 150
               // px.
               if (cameraX > this.levelWidth - (screenWidth + 150)) {
                  cameraX = this.levelWidth - (screenWidth + 150);
                  ++this.checkpoint;
                  this.dropCount = 0;
                  this.frameCounter = 0;
               }
            } else if (this.checkpoint == 2) {
               this.dialogData.drawFrame(0, screenHeight, 4, this.dropCount, 0, graphics);
               ++this.dropCount;
               if (this.dropCount > 3) {
                  this.dropCount = 3;
                  WrappedText text = new WrappedText("        \u5927\u4eba,\u5c31\u662f\u8fd9\u8d27!\u4e2b\u7684\u51fa\u624b\u6ca1\u8f7b\u6ca1\u91cd\u7684,\u6211\u7684\u5c0f\u5f1f\u90fd\u88ab\u4ed6\u5e72\u6389\u4e86~", this.font, screenWidth - 120, 0);
                  text.colorNormal = 16777215;
                  text.drawAligned(graphics, 40, centerY - 75, 20, 0);
               }

               if (this.frameCounter > 25) {
                  ++this.checkpoint;
                  this.dropCount = 0;
                  this.frameCounter = 0;
               }
            } else if (this.checkpoint == 3) {
               this.dialogData.drawFrame(0, screenHeight, 5, this.dropCount, 0, graphics);
               ++this.dropCount;
               if (this.dropCount > 3) {
                  this.dropCount = 3;
                  WrappedText text = new WrappedText("        \u8822\u86cb~\u9760\u4e00\u8fb9\u7ad9\u7740\u53bb,\u4e00\u4e2a\u5415\u5c0f\u513f\u90ce\u7adf\u8ba9\u4f60\u6015\u6210\u8fd9\u6837!", this.font, screenWidth - 120, 0);
                  text.colorNormal = 16777215;
                  text.drawAligned(graphics, 40, centerY - 75, 20, 0);
               }

               if (this.frameCounter > 25) {
                  ++this.checkpoint;
                  this.dropCount = 0;
                  this.frameCounter = 0;
                  // cursorSprite gets action 3 and velocity 4, and checkpoint 4 applies that
                  // velocity by hand on each call.
                  this.cursorSprite.setAction(3);
                  this.cursorSprite.setVelocity(4, 0);
               }
            } else if (this.checkpoint == 4) {
               // posX is advanced from velX directly. Once past gameScene.frameCounter2 + 20,
               // cursorSprite is removed from actors.
               this.cursorSprite.posX += this.cursorSprite.velX;
               if (this.cursorSprite.posX > this.gameScene.frameCounter2 + 20) {
                  ++this.checkpoint;
                  this.actors.removeElement(this.cursorSprite);
               }
            } else if (this.checkpoint == 5) {
               // Camera back to cameraMin; clearing firstFrame ends the step.
               cameraX -= 12;
               if (cameraX < this.cameraMin) {
                  cameraX = this.cameraMin;
                  this.firstFrame = false;
               }
            }
            break;
         // Only levels 0 and 2 have scripts in this world; any other level draws nothing. Level 2:
         // a pan, three lines, two taunt steps that each send in a pair of Fighters, and a fade
         // into world 4.
         case 2:
            if (this.checkpoint == 0) {
               cameraX += 12;
               if (cameraX > this.gameScene.frameCounter2 - screenWidth) {
                  cameraX = this.gameScene.frameCounter2 - screenWidth;
                  ++this.checkpoint;
                  this.dropCount = 0;
                  this.frameCounter = 0;
               }
            } else if (this.checkpoint == 1) {
               this.dialogData.drawFrame(0, screenHeight, 4, this.dropCount, 0, graphics);
               ++this.dropCount;
               if (this.dropCount > 3) {
                  this.dropCount = 3;
                  WrappedText text = new WrappedText(" \u5443~\u6211\u8fd9\u60b2\u50ac\u7684\u547d\u5443..\u82b1\u70b9\u5c0f\u94b1\u521a\u5f53\u4e0a\u4e2a\u829d\u9ebb\u5b98\u5c31\u78b0\u5230\u8fd9\u4e8b..\u5927\u4eba~\u6c42\u5305\u517b~~", this.font, screenWidth - 120, 0);
                  text.colorNormal = 16777215;
                  text.drawAligned(graphics, 40, centerY - 75, 20, 0);
               }

               if (this.frameCounter > 25) {
                  ++this.checkpoint;
                  this.dropCount = 0;
                  this.frameCounter = 0;
               }
            } else if (this.checkpoint == 2) {
               this.dialogData.drawFrame(0, screenHeight, 5, this.dropCount, 0, graphics);
               ++this.dropCount;
               if (this.dropCount > 3) {
                  this.dropCount = 3;
                  WrappedText text = new WrappedText(" \u6c42\u5305\u517b?\u8fd8\u662f\u627e\u4f60\u8463\u5927\u7237\u53bb\u5427~\u4e0d\u8fc7\u4eba\u5bb6\u521a\u6536\u4e86\u8c82\u7985,\u4e0d\u77e5\u9053\u8fd8\u8981\u4e0d\u8981\u4f60\u8fd9\u4e00\u623f..", this.font, screenWidth - 120, 0);
                  text.colorNormal = 16777215;
                  text.drawAligned(graphics, 40, centerY - 75, 20, 0);
               }

               if (this.frameCounter > 25) {
                  ++this.checkpoint;
                  this.dropCount = 0;
                  this.frameCounter = 0;
               }
            } else if (this.checkpoint == 3) {
               this.dialogData.drawFrame(0, screenHeight, 3, this.dropCount, 0, graphics);
               ++this.dropCount;
               if (this.dropCount > 3) {
                  this.dropCount = 3;
                  WrappedText text = new WrappedText("        \u8fd9\u7fa4\u5bb6\u4f19\u5728\u80e1\u8a00\u4e71\u8bed\u4ec0\u4e48\u5462..\u5148\u89e3\u51b3\u6389\u519b\u5e08,\u518d\u6536\u62fe\u90a3\u4e2a\u8349\u5e3d\u5927\u53d4,\u4e00\u4e2a\u4e5f\u4e0d\u80fd\u653e\u6389.", this.font, screenWidth - 120, 0);
                  text.colorNormal = 16777215;
                  text.drawAligned(graphics, 80, centerY - 75, 20, 0);
               }

               // After the third line, the box and timer are reset and firstFrame is cleared, but
               // checkpoint stays 3.
               if (this.frameCounter > 25) {
                  this.dropCount = 0;
                  this.frameCounter = 0;
                  this.firstFrame = false;
               }
            } else if (this.checkpoint == 4) {
               this.dialogData.drawFrame(0, screenHeight, 4, this.dropCount, 0, graphics);
               ++this.dropCount;
               if (this.dropCount > 3) {
                  this.dropCount = 3;
                  WrappedText text = new WrappedText("        \u5927\u4eba!!\u6211\u8981\u8d25~~", this.font, screenWidth - 120, 0);
                  text.colorNormal = 16777215;
                  text.drawAligned(graphics, 40, centerY - 75, 20, 0);
               }

               // After 20 counts, two Fighters spawn. A negative column-1 value would place one
               // that many cells left of the camera moving right at 6. Both rows hold 4, so both
               // start 64 px past the right edge moving left at 6.
               if (this.frameCounter > 20) {
                  int[][] spawns = new int[][]{{5, 4, 9, 0, 3, 1, 2, 0, 96, 15, 300}, {5, 4, 4, 0, 3, 1, 2, 0, 96, 15, 300}};
                  if (spawns != null) {
                     for (int index = 0; index < spawns.length; ++index) {
                        Fighter fighter = new Fighter(spawns[index]);
                        fighter.game = this;
                        fighter.loadParams();
                        if (spawns[index][1] < 0) {
                           fighter.posX = cameraX + spawns[index][1] * 16;
                           fighter.setVelocity(6, 0);
                        } else {
                           fighter.posX = cameraX + spawns[index][1] * 16 + screenWidth;
                           fighter.setVelocity(-6, 0);
                        }

                        this.actors.addElement(fighter);
                     }
                  }

                  // Clears firstFrame and resets the box and timer but leaves checkpoint at 4.
                  // checkpoint 5 repeats the same spawn with a different line.
                  this.firstFrame = false;
                  this.dropCount = 0;
                  this.frameCounter = 0;
               }
            } else if (this.checkpoint == 5) {
               this.dialogData.drawFrame(0, screenHeight, 4, this.dropCount, 0, graphics);
               ++this.dropCount;
               if (this.dropCount > 3) {
                  this.dropCount = 3;
                  WrappedText text = new WrappedText("      \u8c41\u51fa\u53bb\u4e86!\u8bd5\u8bd5\u54b1\u5bb6\u4eb2\u5236\u7684TNT..\u70b8\u6b7b\u4f60\u8fd9\u4e2b\u7684..", this.font, screenWidth - 120, 0);
                  text.colorNormal = 16777215;
                  text.drawAligned(graphics, 40, centerY - 75, 20, 0);
               }

               if (this.frameCounter > 20) {
                  int[][] spawns = new int[][]{{5, 4, 9, 0, 3, 1, 2, 0, 96, 15, 300}, {5, 4, 4, 0, 3, 1, 2, 0, 96, 15, 300}};
                  if (spawns != null) {
                     for (int index = 0; index < spawns.length; ++index) {
                        Fighter fighter = new Fighter(spawns[index]);
                        fighter.game = this;
                        fighter.loadParams();
                        if (spawns[index][1] < 0) {
                           fighter.posX = cameraX + spawns[index][1] * 16;
                           fighter.setVelocity(6, 0);
                        } else {
                           fighter.posX = cameraX + spawns[index][1] * 16 + screenWidth;
                           fighter.setVelocity(-6, 0);
                        }

                        this.actors.addElement(fighter);
                     }
                  }

                  this.firstFrame = false;
                  this.dropCount = 0;
                  this.frameCounter = 0;
               }
            } else if (this.checkpoint == 6) {
               // Fade as in world 5; the bands must be placed before checkpoint 6. When it closes,
               // actors is emptied and world 4 starts.
               graphics.setColor(0);
               graphics.fillRect(0, this.curtainTop, screenWidth, screenHeight / 2);
               graphics.fillRect(0, this.curtainBottom, screenWidth, screenHeight / 2);
               this.curtainTop += 10;
               this.curtainBottom -= 10;
               if (this.curtainTop >= 0) {
                  this.curtainTop = 0;
                  this.curtainBottom = 160;
                  this.frameCounter = 0;
                  this.actors.removeAllElements();
                  this.level = 0;
                  this.worldIndex = 4;
                  this.stage = 1;
                  this.setGameState((byte) 2);
               }
            } else if (this.checkpoint == 7) {
               // Result screen; after 130 counts it resets the result fields and enters world 4.
               this.drawResult(graphics);
               if (this.frameCounter > 130) {
                  this.newScore = 0;
                  this.doneLabelX = screenWidth;
                  this.bossTimer = 0;
                  this.bossStep = 0;
                  this.gridHeight = 0;
                  this.counterG = 0;
                  this.counterL = 0;
                  this.level = 0;
                  this.worldIndex = 4;
                  this.stage = 1;
                  this.setGameState((byte) 2);
               }
            }
            break;
         default:
            break;
         }
      } else if (this.worldIndex == 1) {
         // World 1, level 0: mission panel, then three lines of dialogue. This panel closes 30 px
         // per call and goes straight to the dialogue at checkpoint 1 instead of clearing
         // firstFrame.
         switch (this.level) {
         case 0:
            if (this.checkpoint == 0) {
               ImageUtil.fillRect(graphics, 30, centerY - screenHeight / 6, screenWidth - 60, screenHeight / 3, -1442840576);
               if (this.comboBonus == 0) {
                  this.panelY += screenHeight / 3;
                  if (this.panelY >= screenHeight / 3) {
                     this.panelY = screenHeight / 3;
                     this.comboBonus = 1;
                  }
               } else if (this.comboBonus == 1) {
                  new WrappedText("$\u3010 \u4efb\u52a1 \u3011$/ \u5b64\u8eab\u6f5c\u5165\u63a2\u654c\u60c5", this.font, screenWidth - 80, 0).drawAligned(graphics, centerX, centerY - this.panelY / 2 + 20, 40, 1);
               } else if (this.comboBonus == 2) {
                  // Four calls to close: 106, 76, 46, 16, then -14. The dialogue box and timer are
                  // reset for checkpoint 1.
                  this.panelY -= 30;
                  if (this.panelY <= 0) {
                     this.comboBonus = 0;
                     this.panelY = 10;
                     ++this.checkpoint;
                     this.dropCount = 0;
                     this.frameCounter = 0;
                  }
               }
            } else if (this.checkpoint == 1) {
               this.dialogData.drawFrame(0, screenHeight, 3, this.dropCount, 0, graphics);
               ++this.dropCount;
               if (this.dropCount > 3) {
                  this.dropCount = 3;
                  // Wrap width and x vary per line: this one wraps at screenWidth - 110 and starts
                  // at x 75, the next at screenWidth - 100.
                  WrappedText text = new WrappedText("    \u8fb9\u9632\u6709\u654c\u4eba\u7684\u91cd\u5175\u628a\u5b88,\u770b\u6765\u5165\u57ce\u524d\u6211\u5f97\u597d\u597d\u4e54\u88c5\u6253\u626e\u4e00\u4e0b\u5b50\u4e86.", this.font, screenWidth - 110, 0);
                  text.colorNormal = 16777215;
                  text.drawAligned(graphics, 75, centerY - 75, 20, 0);
               }

               if (this.frameCounter > 25) {
                  this.dropCount = 0;
                  this.frameCounter = 0;
                  ++this.checkpoint;
               }
            } else if (this.checkpoint == 2) {
               this.dialogData.drawFrame(0, screenHeight, 4, this.dropCount, 0, graphics);
               ++this.dropCount;
               if (this.dropCount > 3) {
                  this.dropCount = 3;
                  WrappedText text = new WrappedText("     \u5415\u5e03\u5165\u5173\u4e86~\u5c31\u662f\u8fd9\u8d27!\u4e2b\u4e0d\u9a91\u8d64\u5154\u9a6c\u6211\u4e5f\u7167\u6837\u8ba4\u8bc6\u4f60!!", this.font, screenWidth - 100, 0);
                  text.colorNormal = 16777215;
                  text.drawAligned(graphics, 40, centerY - 75, 20, 0);
               }

               if (this.frameCounter > 25) {
                  ++this.checkpoint;
                  this.dropCount = 0;
                  this.frameCounter = 0;
               }
            } else if (this.checkpoint == 3) {
               this.dialogData.drawFrame(0, screenHeight, 3, this.dropCount, 0, graphics);
               ++this.dropCount;
               if (this.dropCount > 3) {
                  this.dropCount = 3;
                  WrappedText text = new WrappedText("    \u5443~\u679c\u7136\u662f\u4eba\u6015\u51fa\u540d\u732a\u6015\u58ee\u554a..\u770b\u6765\u4eba\u4e2d\u5415\u5e03\u4e5f\u4e0d\u662f\u90a3\u4e48\u597d\u5f53\u7684..", this.font, screenWidth - 120, 0);
                  text.colorNormal = 16777215;
                  text.drawAligned(graphics, 80, centerY - 75, 20, 0);
               }

               // After the third line, the box and timer are reset and firstFrame is cleared;
               // checkpoint stays 3.
               if (this.frameCounter > 20) {
                  this.dropCount = 0;
                  this.frameCounter = 0;
                  this.firstFrame = false;
               }
            }
            break;
         case 1:
            if (this.checkpoint == 0) {
               // Pans 6 px per call, half the usual speed, to levelWidth - 2 * screenWidth, two
               // screens short of the right edge. For example, levelWidth 1200 stops at 720.
               cameraX += 6;
               if (cameraX > this.levelWidth - screenWidth * 2) {
                  cameraX = this.levelWidth - screenWidth * 2;
                  ++this.checkpoint;
                  this.dropCount = 0;
                  this.frameCounter = 0;
               }
            } else if (this.checkpoint == 1) {
               this.dialogData.drawFrame(0, screenHeight, 3, this.dropCount, 0, graphics);
               ++this.dropCount;
               if (this.dropCount > 3) {
                  this.dropCount = 3;
                  WrappedText text = new WrappedText("     \u8fb9\u9632\u7684\u5c0f\u5934\u5934\u5e94\u8be5\u5c31\u5728\u524d\u8fb9\u4e86\u5427?\u5443!\u600e\u4e48\u8fd9\u4e48\u591a\u8349\u5e3d\u5927\u53d4?!!", this.font, screenWidth - 120, 0);
                  text.colorNormal = 16777215;
                  text.drawAligned(graphics, 80, centerY - 75, 20, 0);
               }

               if (this.frameCounter > 25) {
                  this.dropCount = 0;
                  this.frameCounter = 0;
                  ++this.checkpoint;
               }
            } else if (this.checkpoint == 2) {
               this.dialogData.drawFrame(0, screenHeight, 6, this.dropCount, 0, graphics);
               ++this.dropCount;
               if (this.dropCount > 3) {
                  this.dropCount = 3;
                  WrappedText text = new WrappedText("        <\u54fc\u54fc~\u4f2a\u88c5\u6210\u6742\u5175,\u4f60\u5c31\u627e\u4e0d\u5230\u6211\u4e86\u5427!\u6728\u54c8\u54c8,\u7237\u6211\u771f\u662f\u592a\u6709\u667a\u6167\u4e86~~>", this.font, screenWidth - 120, 0);
                  text.colorNormal = 16777215;
                  text.drawAligned(graphics, 40, centerY - 75, 20, 0);
               }

               if (this.frameCounter > 25) {
                  ++this.checkpoint;
                  this.dropCount = 0;
                  this.frameCounter = 0;
               }
            } else if (this.checkpoint == 3) {
               this.dialogData.drawFrame(0, screenHeight, 3, this.dropCount, 0, graphics);
               ++this.dropCount;
               if (this.dropCount > 3) {
                  this.dropCount = 3;
                  WrappedText text = new WrappedText("        \u7f62\u4e86!\u65e2\u7136\u4e0d\u80af\u51fa\u6765,\u90a3\u5c31\u7edf\u7edf\u7684\u6d88\u706d\u6389~", this.font, screenWidth - 120, 0);
                  text.colorNormal = 16777215;
                  text.drawAligned(graphics, 80, centerY - 75, 20, 0);
               }

               if (this.frameCounter > 25) {
                  this.dropCount = 0;
                  this.frameCounter = 0;
                  ++this.checkpoint;
               }
            } else if (this.checkpoint == 4) {
               // Camera back to cameraMin; checkpoint stays 4 when firstFrame is cleared.
               cameraX -= 12;
               if (cameraX < this.cameraMin) {
                  cameraX = this.cameraMin;
                  this.firstFrame = false;
               }
            } else if (this.checkpoint == 5) {
               // Fade as in world 5; when it closes, actors is emptied and world 2 starts.
               graphics.setColor(0);
               graphics.fillRect(0, this.curtainTop, screenWidth, screenHeight / 2);
               graphics.fillRect(0, this.curtainBottom, screenWidth, screenHeight / 2);
               this.curtainTop += 10;
               this.curtainBottom -= 10;
               if (this.curtainTop >= 0) {
                  this.curtainTop = 0;
                  this.curtainBottom = 160;
                  this.frameCounter = 0;
                  this.actors.removeAllElements();
                  this.level = 0;
                  this.worldIndex = 2;
                  this.stage = 1;
                  this.setGameState((byte) 2);
               }
            } else if (this.checkpoint == 6) {
               // Result screen; after 130 counts it resets the result fields and enters world 2.
               this.drawResult(graphics);
               if (this.frameCounter > 130) {
                  this.newScore = 0;
                  this.doneLabelX = screenWidth;
                  this.bossTimer = 0;
                  this.bossStep = 0;
                  this.gridHeight = 0;
                  this.counterG = 0;
                  this.counterL = 0;
                  this.level = 0;
                  this.worldIndex = 2;
                  this.stage = 1;
                  this.setGameState((byte) 2);
               }
            }
            break;
         default:
            break;
         }
      } else if (this.worldIndex == 0) {
         // World 0, level 0: a larger intro panel, covering x 10, y 107, width 220 and height 186
         // on the default screen. comboBonus pages it: two pages of background text, then the
         // mission, then close.
         switch (this.level) {
         case 0:
            ImageUtil.fillRect(graphics, 10, centerY - screenHeight / 6, screenWidth - 20, screenHeight / 3 + 80, -1442840576);
            if (this.comboBonus == 0) {
               this.panelY += screenHeight / 3;
               if (this.panelY >= screenHeight / 3) {
                  this.panelY = screenHeight / 3;
                  this.comboBonus = 1;
               }
            } else if (this.comboBonus == 1) {
               // The heading uses Graphics.drawString with anchor 17, TOP | HCENTER, so it is
               // centred on centerX. The colour is set again before the wrapped text.
               graphics.setColor(16711680);
               graphics.drawString("\u3010 \u5386 \u53f2 \u80cc \u666f \u3011", centerX, centerY - this.panelY / 2 + 10, 17);
               graphics.setColor(0);
               new WrappedText(" \u4e2d\u5e73\u516d\u5e74,\u6c49\u7075\u5e1d\u6b7b,\u8463\u5353\u88ab\u79c1\u53ec\u5165\u4eac.\u968f\u540e\u7387\u519b\u8fdb\u5165\u6d1b\u9633,\u5e76\u9886\u4f55\u8fdb\u6240\u5c5e\u90e8\u66f2,\u53c8\u4f7f\u5415\u5e03\u6740\u6267\u91d1\u543e\u4e01\u539f,\u5e76\u541e\u5176\u4f17.\u7531\u6b64\u52bf\u529b\u5927\u76db,\u5f97\u4ee5\u636e\u5175\u64c5\u653f.\u738b\u5141\u60f3\u9664\u6389\u8463\u5353,", this.font, screenWidth - 40, 0).drawAligned(graphics, 30, centerY - this.panelY / 2 + 30, 20, 0);
            } else if (this.comboBonus == 2) {
               new WrappedText("\u82e6\u601d\u4e0d\u5f97\u5176\u8ba1.\u82e6\u95f7\u95f4\u77a7\u89c1\u8c82\u8749\u5929\u59ff\u56fd\u8272,\u4e8e\u662f\u5fc3\u751f\u4e00\u8ba1.\u5148\u5c06\u8c82\u8749\u8bb8\u914d\u7ed9\u5415\u5e03,\u540e\u53c8\u6545\u610f\u8ba9\u8463\u5353\u89c1\u5230\u8c82\u8749.\u8463\u5353\u81ea\u89c1\u8c82\u7985\u540e,\u5bdd\u98df\u96be\u5b89.\u4fbf\u547d\u4ee4\u624b\u4e0b\u5c06\u8c82\u7985\u63b3\u8d70.\u81f3\u6b64\u5415\u5e03\u4e0e\u8463\u5353\u5173\u7cfb\u51b3\u88c2..", this.font, screenWidth - 40, 0).drawAligned(graphics, 30, centerY - this.panelY / 2 + 10, 20, 0);
               // Holding frameCounter at 0 while this page shows makes the mission page's 25-count
               // wait start when comboBonus reaches 3. This method does not advance comboBonus
               // from 1 or from 2.
               this.frameCounter = 0;
            } else if (this.comboBonus == 3) {
               new WrappedText("$\u3010 \u4efb\u52a1 \u3011$/ \u57ce\u5899\u8ffd\u51fb\u963b\u654c\u914b", this.font, screenWidth - 80, 0).drawAligned(graphics, centerX, centerY - this.panelY / 2 + 40, 40, 1);
               if (this.frameCounter > 25) {
                  this.comboBonus = 4;
               }
            } else if (this.comboBonus == 4) {
               // Closes in one call (106 - 106 = 0). panelY is set back to 10 and clearing
               // firstFrame ends the intro.
               this.panelY -= screenHeight / 3;
               if (this.panelY <= 0) {
                  this.comboBonus = 0;
                  this.panelY = 10;
                  this.firstFrame = false;
               }
            }
            break;
         // Level 1: a pan right, three lines, a wave of three Fighters running in, and a pan back
         // to the player. Then a second pan, one line, an 18-frame effect, and a fade into world
         // 1.
         case 1:
            if (this.checkpoint == 0) {
               this.player.setAction(0);
               cameraX += 12;
               if (cameraX > this.levelWidth - screenWidth) {
                  cameraX = this.levelWidth - screenWidth;
                  this.checkpoint = 1;
                  this.dropCount = 0;
                  this.frameCounter = 0;
                  // bounceCount is reset along with the box so the three lines start from the
                  // first.
                  this.bounceCount = 0;
               }
            } else if (this.checkpoint == 1) {
               if (this.bounceCount == 0) {
                  this.dialogData.drawFrame(0, screenHeight, 7, this.dropCount, 0, graphics);
                  ++this.dropCount;
                  if (this.dropCount > 3) {
                     this.dropCount = 3;
                     WrappedText text = new WrappedText("        \u54fc!\u9006\u5b50,\u4f60\u7adf\u6709\u8138\u8ffd\u6765\u4e8e\u6b64.", this.font, screenWidth - 100, 0);
                     text.colorNormal = 16777215;
                     text.drawAligned(graphics, 40, centerY - 75, 20, 0);
                  }

                  if (this.frameCounter > 25) {
                     this.dropCount = 0;
                     this.frameCounter = 0;
                     this.bounceCount = 1;
                  }
               } else if (this.bounceCount == 1) {
                  this.dialogData.drawFrame(0, screenHeight, 3, this.dropCount, 0, graphics);
                  ++this.dropCount;
                  if (this.dropCount > 3) {
                     this.dropCount = 3;
                     WrappedText text = new WrappedText("   \u8463\u8001\u8d3c!\u653e\u5f00\u4f60\u7684\u80a5\u732a\u624b,\u4f60\u4e2b\u7684\u4e0d\u914d\u62e5\u6709\u8c82\u7985\u59b9\u59b9!", this.font, screenWidth - 120, 0);
                     text.colorNormal = 16777215;
                     text.drawAligned(graphics, 80, centerY - 75, 20, 0);
                  }

                  if (this.frameCounter > 25) {
                     this.dropCount = 0;
                     this.frameCounter = 0;
                     this.bounceCount = 2;
                  }
               } else if (this.bounceCount == 2) {
                  this.dialogData.drawFrame(0, screenHeight, 7, this.dropCount, 0, graphics);
                  ++this.dropCount;
                  if (this.dropCount > 3) {
                     this.dropCount = 3;
                     WrappedText text = new WrappedText("\u7adf\u4e0d\u628a\u6211\u653e\u5728\u773c\u91cc,\u597d\u4e00\u4e2a\u4eba\u4e2d\u5415\u5e03!\u4f60\u7684\u53e3\u6c14\u592a\u5927\u4e86!\u65e2\u7136\u4f60\u6267\u610f\u4e8e\u6b64,\u90a3\u4e48\u5c31\u6b7b\u5728\u8fd9\u91cc\u5427!", this.font, screenWidth - 120, 0);
                     text.colorNormal = 16777215;
                     text.drawAligned(graphics, 40, centerY - 75, 20, 0);
                  }

                  if (this.frameCounter > 25) {
                     this.dropCount = 0;
                     this.frameCounter = 0;
                     this.bounceCount = 0;
                     this.checkpoint = 2;
                     // Column 1 holds 4, 3 and 6, so the Fighters start 64, 48 and 96 px past the
                     // right edge, all in action 3 moving left at 6. cursorSprite then takes
                     // action 4.
                     int[][] spawns = new int[][]{{3, 4, 2, 0, 3, 0, 2, 0, 9000, 20, 0}, {3, 3, 6, 0, 3, 0, 2, 0, 9000, 20, 0}, {4, 6, 3, 0, 3, 0, 2, 0, 9000, 16, 0}};
                     if (spawns != null) {
                        for (int index = 0; index < spawns.length; ++index) {
                           Fighter fighter = new Fighter(spawns[index]);
                           fighter.game = this;
                           fighter.loadParams();
                           fighter.posX = cameraX + spawns[index][1] * 16 + screenWidth;
                           fighter.setAction(3);
                           fighter.setVelocity(-6, 0);
                           this.actors.addElement(fighter);
                        }
                     }

                     this.cursorSprite.setAction(4);
                  }
               }
            } else if (this.checkpoint == 2) {
               // Only kind-2 actors get move() here, for 30 counts, before the camera returns.
               for (int index = 0; index < this.actors.size(); ++index) {
                  Fighter actor = (Fighter) this.actors.elementAt(index);
                  if (actor.kind == 2) {
                     actor.move();
                  }
               }

               if (this.frameCounter > 30) {
                  this.checkpoint = 3;
               }
            } else if (this.checkpoint == 3) {
               cameraX -= 12;
               // Stops with the player 48 px from the screen's left edge and clears firstFrame;
               // checkpoint stays 3.
               if (cameraX < this.player.posX - 48) {
                  cameraX = this.player.posX - 48;
                  this.firstFrame = false;
               }
            } else if (this.checkpoint == 4) {
               // Second pan. It holds the player in action 0 and resets bounceCount for the next
               // line.
               this.player.setAction(0);
               cameraX += 12;
               if (cameraX > this.levelWidth - screenWidth) {
                  cameraX = this.levelWidth - screenWidth;
                  this.checkpoint = 5;
                  this.dropCount = 0;
                  this.frameCounter = 0;
                  this.bounceCount = 0;
               }
            } else if (this.checkpoint == 5) {
               this.dialogData.drawFrame(0, screenHeight, 7, this.dropCount, 0, graphics);
               ++this.dropCount;
               if (this.dropCount > 3) {
                  this.dropCount = 3;
                  WrappedText text = new WrappedText("    \u4eca\u65e5\u4e4b\u4e8b,\u543e\u6682\u4e14\u4e0d\u8ffd\u7a76.\u9001\u4f60\u4efd\u8584\u793c,\u597d\u597d\u7684\u611f\u53d7\u5427!\u54c8\u54c8~", this.font, screenWidth - 120, 0);
                  text.colorNormal = 16777215;
                  text.drawAligned(graphics, 40, centerY - 75, 20, 0);
               }

               if (this.frameCounter > 20) {
                  this.dropCount = 0;
                  this.frameCounter = 0;
                  this.bounceCount = 1;
                  this.checkpoint = 6;
                  // The effect point comes from screen-centre values, 120 and 240 on the default
                  // screen, and cutsceneActive marks that it is playing.
                  this.effectX = centerX;
                  this.effectY = centerY + 80;
                  this.cutsceneActive = true;
               }
            } else if (this.checkpoint == 6) {
               // Drawn at effectX - cameraX and effectY - cameraY, so the point is treated as a
               // world position. cutsceneFrame runs 0 to 17; on wrapping it turns cutsceneActive
               // off and starts the fade.
               mapData[2].drawFrame(this.effectX - cameraX, this.effectY - cameraY, 23, this.cutsceneFrame, 0, graphics);
               ++this.cutsceneFrame;
               if (this.cutsceneFrame > 17) {
                  this.cutsceneFrame = 0;
                  this.cutsceneActive = false;
                  this.checkpoint = 7;
               }
            } else if (this.checkpoint == 7) {
               // Fade as in world 5; when it closes, actors is emptied and world 1 starts.
               graphics.setColor(0);
               graphics.fillRect(0, this.curtainTop, screenWidth, screenHeight / 2);
               graphics.fillRect(0, this.curtainBottom, screenWidth, screenHeight / 2);
               this.curtainTop += 10;
               this.curtainBottom -= 10;
               if (this.curtainTop >= 0) {
                  this.curtainTop = 0;
                  this.curtainBottom = 160;
                  this.frameCounter = 0;
                  this.actors.removeAllElements();
                  this.level = 0;
                  this.worldIndex = 1;
                  this.stage = 1;
                  this.setGameState((byte) 2);
               }
            } else if (this.checkpoint == 8) {
               // Result screen; after 130 counts it resets the result fields and enters world 1.
               this.drawResult(graphics);
               if (this.frameCounter > 130) {
                  this.newScore = 0;
                  this.doneLabelX = screenWidth;
                  this.bossTimer = 0;
                  this.bossStep = 0;
                  this.gridHeight = 0;
                  this.counterG = 0;
                  this.counterL = 0;
                  this.level = 0;
                  this.worldIndex = 1;
                  this.stage = 1;
                  this.setGameState((byte) 2);
               }
            }
            break;
         default:
            break;
         }
      }

   }

}
