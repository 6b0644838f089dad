/*
 * Runs the game screen: each paint draws the play field and HUD, and each key press updates the
 * input direction or drives the current state's flow. renderFrame draws the arrows in cacheVector
 * first, then the actors, then the arrows in backSprites. While those arrows are drawn, the actors
 * they touch are pushed back or made to bounce. It then draws the HUD, timed effects and boss
 * bars. Many of these draws also step per-frame counters, so every repaint moves those animations
 * forward one frame. keyPressed turns key codes into the 2/4/6/8/5 direction held in focusIndex,
 * which renderFrame reads for the player. It then routes the key by the numeric state: menu, play,
 * scripted scene, save prompt or sound prompt.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {

    /**
     * Direction code of the key held now: 2, 8, 4, 6 or 5 while a key is down, and 0 after any key
     * is released.
     */
    Image splashFrame0;
    public static final byte STATE_GAME = 3;
    MainMIDlet midlet;
    /**
     * True when sound is off: state 8 sets it when it mutes and clears it when it unmutes, and
     * resuming music checks it to re-apply mute.
     */
    static boolean active2 = true;
    static boolean isLoaded;
    static int screenWidth;
    static int screenHeight;
    static int centerY;
    static int cameraX;
    static int cameraY;
    int state;
    public int focusIndex;
    Image bgImage;
    Image bottomBannerImage;
    Image soundAskImage;
    Image background;
    InfoScreen menu;
    int stage;
    SoundPlayer music;
    int worldIndex;
    int level;
    /**
     * Sprite sheets shared by all canvases; renderFrame uses index 2 for the world 0 cutscene
     * effect.
     */
    static SpriteSheet[] mapData;
    MapBackdrop gameScene;
    Fighter player;
    SpriteSheet gameUiData;
    SpriteSheet fontSprites;
    int score;
    int[] cellValues;
    int[] manaBar;
    SpriteSheet effectSprites;
    int animFrame;
    Vector actors;
    int levelWidth;
    /**
     * Index of the current section of the level; it picks the row of StageData.mapLayoutTable and
     * gates the boss bars.
     */
    int frameCounter2;
    int frameTick;
    SpriteSheet bonusMenu;
    /**
     * Frame of the score bubble's digits; it counts up to 2 and then holds there, so the digits
     * animate once and stay.
     */
    int bubbleFrame;
    int bubbleValue;
    /**
     * Score bubble motion: 0 hidden, 1 sliding in from the right, any other value sliding back
     * out.
     */
    int attackPhase;
    int bubbleX;
    int bubbleDone;
    boolean fired;
    int arrowFrame;
    /**
     * Step reached in the current scripted scene; keyPressed reads it together with comboBonus,
     * dropCount and bounceCount.
     */
    int checkpoint;
    boolean firstFrame;
    int comboBonus;
    int panelY;
    boolean isFadingOut;
    boolean isMuted;
    Fighter cursorSprite;
    boolean fastMode;
    boolean invincible;
    /**
     * Frame counter of the rising fast/invincible label; despite its name it runs 0..5 and then
     * clears both flags.
     */
    int bossHealth;
    SpriteSheet dialogData;
    int dropCount;
    int bounceCount;
    int lives;
    boolean hasTarget;
    int effectX;
    int effectY;
    boolean cutsceneActive;
    int cutsceneFrame;
    Animator animator;
    int bossStep;
    boolean frozen;
    /**
     * Arrows drawn before the actors, and so painted under them.
     */
    static Vector cacheVector;
    /**
     * Arrows drawn after the actors, and so painted over them.
     */
    static Vector backSprites;

    static {
        isLoaded = false;
        screenWidth = 240;
        screenHeight = 320;
        centerY = screenHeight / 2;
        cameraX = 0;
        // The camera starts half a screen above the origin, so with the 320 px default cameraY is
        // -160 and world y 0 lands at screen mid-height.
        cameraY = 0 - centerY;
        cacheVector = new Vector();
        backSprites = new Vector();
    }

    /**
     * Draws one frame in back-to-front order, and also advances every animation counter it
     * touches; calling it twice per tick would run those effects at double speed. It is set true
     * at the start and is called with false whenever the player is pushed back by an arrow, so the
     * last call of the frame tells whether the player was blocked.
     */
    private void renderFrame(Graphics g) {
        setSoundEnabled(true);
        for (int i = 0; i < cacheVector.size(); i++) {
            Arrow arrow = (Arrow) cacheVector.elementAt(i);
            // Positions the arrow relative to the camera before the off-screen test, so the test
            // and the paint use this frame's camera.
            arrow.setScreenPos(cameraX, cameraY);
            if (arrow.isOffScreen()) {
                continue;
            }
            arrow.paint(g);
            // Only arrows whose current frame is valid take part in collisions; the others are
            // drawn but never block.
            if (!arrow.isValidFrame()) {
                continue;
            }
            for (int j = 0; j < actors.size(); j++) {
                Fighter actor = (Fighter) actors.elementAt(j);
                // Sprite kinds 1 and 2 ignore arrows entirely.
                if (actor.spriteIndex == 1 || actor.spriteIndex == 2) {
                    continue;
                }
                // dir is the way the actor is moving, in keypad codes: 2 up, 8 down, 4 left, 6
                // right, 0 standing. The player uses the held key, and kinds 3 to 5 derive it from
                // velocity.
                int dir = 0;
                if (actor.spriteIndex == 0) {
                    dir = focusIndex;
                } else if (actor.spriteIndex == 3 || actor.spriteIndex == 4 || actor.spriteIndex == 5) {
                    if (actor.velX > 0) {
                        dir = 6;
                    } else if (actor.velX < 0) {
                        dir = 4;
                    }

                    // Vertical motion is tested last, so it wins. For example velX 3 and velY -2
                    // give 6 and then 2.
                    if (actor.velY > 0) {
                        dir = 8;
                    } else if (actor.velY < 0) {
                        dir = 2;
                    }
                }

                // Here the direction handed to the collision test is focusIndex for every actor,
                // while the backSprites loop below passes each actor's own dir. The hit box is
                // stored as corners and converted to x, y, width and height.
                if (arrow.checkCollision(actor.hitBox[0], actor.hitBox[1], actor.hitBox[2] - actor.hitBox[0], actor.hitBox[3] - actor.hitBox[1], focusIndex)) {
                    if (actor.spriteIndex == 0) {
                        // A hit only counts when the arrow's side faces the motion, for example
                        // moving up (2) into a side marked 8. The player is then stepped back by
                        // one velocity along that axis, which cancels this frame's move.
                        if ((focusIndex == 2 && arrow.hitSide == 8) || (focusIndex == 8 && arrow.hitSide == 2)) {
                            actor.posY -= actor.velY;
                            setSoundEnabled(false);
                        } else if ((focusIndex == 4 && arrow.hitSide == 6) || (focusIndex == 6 && arrow.hitSide == 4)) {
                            actor.posX -= actor.velX;
                            setSoundEnabled(false);
                        }
                    } else if (actor.spriteIndex >= 3 && actor.spriteIndex <= 5) {
                        // Moving kinds 3 to 5 reflect instead: the velocity on the blocked axis
                        // changes sign, so the actor bounces off.
                        if ((dir == 2 && arrow.hitSide == 8) || (dir == 8 && arrow.hitSide == 2)) {
                            actor.velY = -actor.velY;
                        } else if ((dir == 4 && arrow.hitSide == 6) || (dir == 6 && arrow.hitSide == 4)) {
                            actor.velX = -actor.velX;
                        }
                    }
                }
            }

        }

        for (int i = 0; i < actors.size(); i++) {
            Fighter actor = (Fighter) actors.elementAt(i);
            actor.paint(g);
            // Actors in action 5 or 7 get a three-frame effect overhead, with index stepping 0, 1,
            // 2 and then stopping at 3. The effect row follows the player's current action: 16
            // gives row 0, 21 gives row 4, and 12, 20 or 26 give row 3. Any other action gives row
            // 2, drawn 10 px lower. counter 0 selects drawing mode 2 and any other value selects
            // mode 0.
            if ((actor.action == 5 || actor.action == 7) && actor.index < 3) {
                if (player.action == 16) {
                    if (actor.counter == 0) {
                        effectSprites.drawFrame(actor.posX - cameraX, actor.posY - cameraY - 50, 0, actor.index, 2, g);
                    } else {
                        effectSprites.drawFrame(actor.posX - cameraX, actor.posY - cameraY - 50, 0, actor.index, 0, g);
                    }
                } else if (player.action == 21) {
                    if (actor.counter == 0) {
                        effectSprites.drawFrame(actor.posX - cameraX, actor.posY - cameraY - 50, 4, actor.index, 2, g);
                    } else {
                        effectSprites.drawFrame(actor.posX - cameraX, actor.posY - cameraY - 50, 4, actor.index, 0, g);
                    }
                } else if (player.action == 12 || player.action == 20 || player.action == 26) {
                    if (actor.counter == 0) {
                        effectSprites.drawFrame(actor.posX - cameraX, actor.posY - cameraY - 50, 3, actor.index, 2, g);
                    } else {
                        effectSprites.drawFrame(actor.posX - cameraX, actor.posY - cameraY - 50, 3, actor.index, 0, g);
                    }
                } else if (actor.counter == 0) {
                    effectSprites.drawFrame(actor.posX - cameraX, actor.posY - cameraY - 40, 2, actor.index, 2, g);
                } else {
                    effectSprites.drawFrame(actor.posX - cameraX, actor.posY - cameraY - 40, 2, actor.index, 0, g);
                }
                actor.index++;
            }
            // Action 5 shows three font glyphs that rise 8 px per frame as phase grows.
            if (actor.action == 5) {
                fontSprites.drawFrame(actor.posX - 2 - cameraX, actor.posY - cameraY - actor.phase * 8 + 2, 31, 0, g);
                fontSprites.drawFrame(actor.posX - 30 - cameraX, actor.posY - cameraY - actor.phase * 8, 32, 0, g);
                fontSprites.drawFrame(actor.posX + 8 - cameraX, actor.posY - cameraY - actor.phase * 8, 26, 0, g);
                actor.phase++;
                // Kind 2 also gets a 35 px health bar; the clip is reset first so the bar is not
                // cut by an earlier clip.
                if (actor.kind == 2) {
                    g.setClip(0, 0, screenWidth, screenHeight);
                    g.setColor(1114112);
                    g.fillRect(actor.posX - 20 - cameraX, actor.posY - 65 - cameraY, 35, 3);
                    g.setColor(0xff0000);
                    int barWidth = 0;
                    if (actor.timer > 0) {
                        // Width is timer*35/maxTimer but never under 3 while timer is positive.
                        // For example timer 10 of maxTimer 100 gives 3 (3.5 truncated), and timer
                        // 50 gives 17.
                        barWidth = (actor.timer * 35) / actor.maxTimer > 3 ? (actor.timer * 35) / actor.maxTimer : 3;
                    }
                    g.fillRect(actor.posX - 20 - cameraX, actor.posY - 65 - cameraY, barWidth, 3);
                }
            }
        }

        // Same arrow pass as above for the arrows drawn over the actors. This pass feeds each
        // actor's own dir to the collision test, and it uses continue to skip actors that neither
        // block nor bounce.
        for (int i = 0; i < backSprites.size(); i++) {
            Arrow arrow = (Arrow) backSprites.elementAt(i);
            arrow.setScreenPos(cameraX, cameraY);
            if (arrow.isOffScreen()) {
                continue;
            }
            arrow.paint(g);
            if (!arrow.isValidFrame()) {
                continue;
            }
            for (int j = 0; j < actors.size(); j++) {
                Fighter actor = (Fighter) actors.elementAt(j);
                if (actor.spriteIndex == 1 || actor.spriteIndex == 2) {
                    continue;
                }
                int dir = 0;
                if (actor.spriteIndex == 0) {
                    dir = focusIndex;
                } else if (actor.spriteIndex == 3 || actor.spriteIndex == 4 || actor.spriteIndex == 5) {
                    if (actor.velX > 0) {
                        dir = 6;
                    } else if (actor.velX < 0) {
                        dir = 4;
                    }

                    if (actor.velY > 0) {
                        dir = 8;
                    } else if (actor.velY < 0) {
                        dir = 2;
                    }
                }
                if (!arrow.checkCollision(actor.hitBox[0], actor.hitBox[1], actor.hitBox[2] - actor.hitBox[0], actor.hitBox[3] - actor.hitBox[1], dir)) {
                    continue;
                }
                if (actor.spriteIndex == 0) {
                    if ((dir == 2 && arrow.hitSide == 8) || (dir == 8 && arrow.hitSide == 2)) {
                        actor.posY -= actor.velY;
                        setSoundEnabled(false);
                    } else if ((dir == 4 && arrow.hitSide == 6) || (dir == 6 && arrow.hitSide == 4)) {
                        actor.posX -= actor.velX;
                        setSoundEnabled(false);
                    }
                    continue;
                }
                if (actor.spriteIndex < 3 || actor.spriteIndex > 5) {
                    continue;
                }
                if ((dir == 2 && arrow.hitSide == 8) || (dir == 8 && arrow.hitSide == 2)) {
                    actor.velY = -actor.velY;
                } else if ((dir == 4 && arrow.hitSide == 6) || (dir == 6 && arrow.hitSide == 4)) {
                    actor.velX = -actor.velX;
                }
            }
        }

        // World 0 has an extra map layer drawn at a fixed y of 106 that scrolls only horizontally.
        if (worldIndex == 0) {
            gameScene.drawLayer(0 - cameraX, 106, g);
        }

        // The power-up label rises 8 px per frame over the player for six frames (bossHealth
        // 0..5). After that both power-up flags are cleared, so the effect lasts exactly that
        // long.
        if (fastMode || invincible) {
            fontSprites.drawFrame(player.posX - 2 - cameraX, player.posY - cameraY - bossHealth * 8, 30, 0, g);
            if (fastMode) {
                fontSprites.drawFrame(player.posX - 30 - cameraX, player.posY - cameraY - bossHealth * 8, 34, 0, g);
            } else if (invincible) {
                fontSprites.drawFrame(player.posX - 30 - cameraX, player.posY - cameraY - bossHealth * 8, 47, 0, g);
            }
            fontSprites.drawFrame(player.posX + 8 - cameraX, player.posY - cameraY - bossHealth * 8, 37, 0, g);
            fontSprites.drawFrame(player.posX + 12 - cameraX, player.posY - cameraY - bossHealth * 8, 35, 0, g);
            bossHealth++;
            if (bossHealth > 5) {
                bossHealth = 0;
                fastMode = false;
                invincible = false;
            }
        }

        // Draws the score right to left, one glyph per digit, starting at screenWidth - 20 and
        // stepping 10 px. The do-while draws "0" when the score is 0. For example 305 puts 5 at
        // 220, 0 at 210 and 3 at 200, leaving digitX at 190, and the label then goes at 165.
        int value = score;
        int digitX = screenWidth - 20;
        do {
            int digit = value % 10;
            value /= 10;
            fontSprites.drawFrame(digitX, 12, digit + 10, 0, g);
            digitX -= 10;
        } while (value > 0);

        fontSprites.drawFrame(digitX - 15 - 10, 12, 48, 0, g);

        // HUD frame, then the bars at the x, y positions held in cellValues and manaBar; index 2
        // is the width and index 3 the height.
        gameUiData.drawFrame(0, 0, 0, 0, g);
        gameUiData.drawFrame(cellValues[0], cellValues[1], 1, 0, g);
        gameUiData.drawFrame(manaBar[0], manaBar[1], 2, 0, g);

        g.setColor(0);
        if (player.timer >= 0) {
            // Black covers the lost share of health from the right end. For example maxTimer 100,
            // timer 75 and width 60 give a 15 px black strip at the right.
            int hpWidth = ((player.maxTimer - player.timer) * cellValues[2]) / player.maxTimer;
            g.fillRect(cellValues[0] + cellValues[2] - hpWidth, cellValues[1], hpWidth, cellValues[3]);
        }

        // Mana uses the same right-anchored cover, with spare2 as the maximum and manaSpent as the
        // amount remaining.
        int manaWidth = ((player.spare2 - player.manaSpent) * cellValues[2]) / player.spare2;
        g.fillRect(manaBar[0] + manaBar[2] - manaWidth, manaBar[1], manaWidth, manaBar[3]);

        dialogData.drawFrame(22, 65, 21, 0, g);

        // One icon per life, 30 px apart, starting at x 35 on the bottom edge.
        for (int i = 0; i < lives; i++) {
            dialogData.drawFrame(35 + 30 * i, screenHeight - 2, 6, 0, g);
        }

        // At 10000 points a five-frame animation plays over the player, one frame per repaint.
        // Then 10000 points are traded for a life and bossStep is advanced. For example 12500
        // becomes 2500 with one more life. A score of 20000 or more runs the trade again on the
        // following frames.
        if (score >= 10000) {
            dialogData.drawFrame(player.posX - cameraX, player.posY - cameraY, 1, dropCount, 0, g);
            dropCount++;
            if (dropCount > 4) {
                dropCount = 0;
                lives++;
                score -= 10000;
                bossStep++;
            }
        }

        // Player action 21 shows a looping 4-frame overhead effect, only during the action's first
        // four frames.
        if (player.action == 21 && player.frame < 4) {
            effectSprites.drawFrame(player.posX - cameraX, player.posY - cameraY - 40, 1, animFrame, 0, g);
            animFrame++;
            if (animFrame > 3) {
                animFrame = 0;
            }
        }

        // Score bubble: values 1..9 show one digit, and 10 and up show tens at bubbleX-30 and
        // units at bubbleX-10. A value of 0 draws nothing but still slides.
        if (attackPhase > 0) {
            if (bubbleValue > 0 && bubbleValue < 10) {
                bonusMenu.drawFrame(bubbleX - 10, 70, 0, 0, g);
                bonusMenu.drawFrame(bubbleX - 10, 70, bubbleValue, bubbleFrame, 0, g);
                bubbleFrame++;
                if (bubbleFrame > 2) {
                    bubbleFrame = 2;
                }
            } else if (bubbleValue >= 10) {
                bonusMenu.drawFrame(bubbleX - 10, 70, 0, 0, g);
                bonusMenu.drawFrame(bubbleX - 30, 70, bubbleValue / 10, bubbleFrame, 0, g);
                bonusMenu.drawFrame(bubbleX - 10, 70, bubbleValue % 10, bubbleFrame, 0, g);
                bubbleFrame++;
                if (bubbleFrame > 2) {
                    bubbleFrame = 2;
                }
            }

            // Slides in 20 px per frame and stops at screenWidth - 80. When sliding out it resets
            // everything once it reaches screenWidth, so the bubble can be shown again.
            if (attackPhase == 1) {
                bubbleX -= 20;
                if (bubbleX <= screenWidth - 80) {
                    bubbleX = screenWidth - 80;
                }
            } else {
                bubbleX += 20;
                if (bubbleX >= screenWidth) {
                    bubbleX = screenWidth;
                    bubbleValue = 0;
                    attackPhase = 0;
                    bubbleDone = 0;
                }
            }
        }

        // When frameTick reaches the value in column 2 of the current section's layout row, a
        // 9-frame looping arrow is drawn near the level's right end.
        if (frameTick == StageData.mapLayoutTable[worldIndex][level][frameCounter2][2]) {
            gameUiData.drawFrame(levelWidth - 20 - cameraX, centerY + 30, 1, arrowFrame, 0, g);
            arrowFrame++;
            if (arrowFrame > 8) {
                arrowFrame = 0;
            }
        }

        // Boss health bar for fixed world, level and section pairs, all in section 1. It is built
        // as a black 200x16 border, a yellow 198x14 ring and a red 196x12 fill. A clip of width
        // 196 - timer*196/maxTimer then limits a black fill that covers the lost part from the
        // left: a full timer leaves it all red, and half a timer blacks out the left 98 px.
        if (worldIndex == 5 && level == 2 && frameCounter2 == 1) {
            // In this world the dialog frame is drawn before the bar, so the bar paints over it;
            // the other branches draw their frame after the bar.
            dialogData.drawFrame(screenWidth, screenHeight, 11, 0, g);
            g.setColor(0);
            g.fillRect(40, screenHeight - 16, 200, 16);
            g.setColor(0xffff00);
            g.fillRect(41, screenHeight - 15, 198, 14);
            g.setColor(0xff0000);
            g.fillRect(42, screenHeight - 14, 196, 12);
            g.setColor(0);
            g.setClip(42, screenHeight - 14, 196 - (cursorSprite.timer * 196) / cursorSprite.maxTimer, 12);
            g.fillRect(42, screenHeight - 14, 196, 12);
        } else if (worldIndex == 4 && level == 1 && frameCounter2 == 1) {
            g.setColor(0);
            g.fillRect(40, screenHeight - 16, 200, 16);
            g.setColor(0xffff00);
            g.fillRect(41, screenHeight - 15, 198, 14);
            g.setColor(0xff0000);
            g.fillRect(42, screenHeight - 14, 196, 12);
            g.setColor(0);
            g.setClip(42, screenHeight - 14, 196 - (cursorSprite.timer * 196) / cursorSprite.maxTimer, 12);
            g.fillRect(42, screenHeight - 14, 196, 12);
            dialogData.drawFrame(screenWidth, screenHeight, 14, 0, g);
        } else if (worldIndex == 3 && level == 2 && frameCounter2 == 1) {
            g.setColor(0);
            g.fillRect(40, screenHeight - 16, 200, 16);
            g.setColor(0xffff00);
            g.fillRect(41, screenHeight - 15, 198, 14);
            g.setColor(0xff0000);
            g.fillRect(42, screenHeight - 14, 196, 12);
            g.setColor(0);
            g.setClip(42, screenHeight - 14, 196 - (cursorSprite.timer * 196) / cursorSprite.maxTimer, 12);
            g.fillRect(42, screenHeight - 14, 196, 12);
            dialogData.drawFrame(screenWidth, screenHeight, 15, 0, g);
        } else if (worldIndex == 1 && level == 1 && frameCounter2 == 1) {
            g.setColor(0);
            g.fillRect(40, screenHeight - 16, 200, 16);
            g.setColor(0xffff00);
            g.fillRect(41, screenHeight - 15, 198, 14);
            g.setColor(0xff0000);
            g.fillRect(42, screenHeight - 14, 196, 12);
            g.setColor(0);
            g.setClip(42, screenHeight - 14, 196 - (cursorSprite.timer * 196) / cursorSprite.maxTimer, 12);
            g.fillRect(42, screenHeight - 14, 196, 12);
            dialogData.drawFrame(screenWidth, screenHeight, 13, 0, g);
        } else if (worldIndex == 0 && level == 1 && frameCounter2 == 1) {
            g.setColor(0);
            g.fillRect(40, screenHeight - 16, 200, 16);
            g.setColor(0xffff00);
            g.fillRect(41, screenHeight - 15, 198, 14);
            g.setColor(0xff0000);
            g.fillRect(42, screenHeight - 14, 196, 12);
            g.setColor(0);
            g.setClip(42, screenHeight - 14, 196 - (cursorSprite.timer * 196) / cursorSprite.maxTimer, 12);
            g.fillRect(42, screenHeight - 14, 196, 12);
        }

        // World 0 cutscene effect plays 18 frames (0..17) at effectX, effectY and then switches
        // itself off.
        if (worldIndex == 0 && cutsceneActive) {
            mapData[2].drawFrame(effectX - cameraX, effectY - cameraY, 23, cutsceneFrame, 0, g);
            cutsceneFrame++;
            if (cutsceneFrame > 17) {
                cutsceneFrame = 0;
                cutsceneActive = false;
            }
        }

        gameUiData.drawFrame(0, screenHeight, 21, 0, g);

        // The scripted-scene overlay and then the shutters are drawn last, over everything else in
        // the frame.
        if (firstFrame) {
            drawScene(g);
        }

        if (isMuted) {
            drawShutters(g);
        }
    }

    /**
     * Handles one key press; the key goes either to resuming from a frozen state or to the
     * direction mapping and then the current state's handler, never both.
     */
    protected void keyPressed(int keyCode) {
        // While frozen only the fire key (-5) does anything: it resumes and restarts the music for
        // the current state or world. isLoaded is checked after play so that a muted game stays
        // silent.
        if (frozen && keyCode == -5) {
            frozen = false;
            if (state == 10 || state == 8) {
                music.play("/mid/tiger.mid", 1);
            } else if (state == 1) {
                music.play("/mid/0.mid", -1);
            } else if (worldIndex == 0 || worldIndex == 3) {
                music.play("/mid/1.mid", -1);
            } else if (worldIndex == 1 || worldIndex == 4) {
                music.play("/mid/2.mid", -1);
            } else if (worldIndex == 2 || worldIndex == 4) {
                music.play("/mid/3.mid", -1);
            }
            if (isLoaded) {
                music.mute();
            }
            // Returning here keeps the resuming key from also acting as fire in the game.
            return;
        }

        // Both the digit keys (character codes for '2', '8', '4', '6', '5') and the negative codes
        // -1 to -5 map to the same keypad direction codes that renderFrame uses.
        if (keyCode == 50 || keyCode == -1) {
            focusIndex = 2;
        } else if (keyCode == 56 || keyCode == -2) {
            focusIndex = 8;
        } else if (keyCode == 52 || keyCode == -3) {
            focusIndex = 4;
        } else if (keyCode == 54 || keyCode == -4) {
            focusIndex = 6;
        } else if (keyCode == 53 || keyCode == -5) {
            focusIndex = 5;
        }

        switch (state) {
            case -1: {
                handleSoftKey(keyCode);
                break;
            }
            case 1: {
                // The menu handles the key itself; its resulting state and index then decide what
                // the canvas does.
                menu.keyPressed(keyCode);
                if (menu.state == 0) {
                    isFadingOut = true;
                } else if (menu.state == -1 && menu.menuIndex == 3 && (keyCode == -5 || keyCode == 53)) {
                    if (isLoaded) {
                        music.mute();
                    } else {
                        music.unmute();
                    }
                } else if ((menu.state != 2 || menu.menuIndex != 2 || (keyCode != -5 && keyCode != 53)) && menu.state == 1) {
                    // Continuing needs a save: indices 0, 1, 4 and 5 of the saved record are
                    // world, level, lives and score, in the order save writes them. Without a save
                    // the menu goes back to state -1.
                    if (!animator.isEmpty()) {
                        worldIndex = animator.loadSaved()[0];
                        level = animator.loadSaved()[1];
                        lives = animator.loadSaved()[4];
                        score = animator.loadSaved()[5];
                        stage = 2;
                        setGameState((byte) 2);
                    } else {
                        menu.state = -1;
                    }
                }
                break;
            }
            case 3: {
                // During a scripted scene, fire presses only advance the scene counters, and each
                // world's checkpoint needs a set number of presses. In worlds 0, 2 and 5 at
                // checkpoint 0, a comboBonus of 1 or 2 each move up one step.
                if (firstFrame) {
                    if (worldIndex == 5) {
                        if (checkpoint == 0) {
                            if ((comboBonus == 1 || comboBonus == 2) && (keyCode == 53 || keyCode == -5)) {
                                comboBonus++;
                            }
                        } else if (checkpoint == 1) {
                            // This press only counts once dropCount, which the scene itself
                            // advances, has reached 3. The press resets dropCount, and comboBonus
                            // advances after three counted presses here (four in world 0).
                            if (comboBonus == 1 && dropCount == 3 && (keyCode == 53 || keyCode == -5)) {
                                dropCount = 0;
                                bounceCount++;
                                if (bounceCount > 2) {
                                    bounceCount = 0;
                                    comboBonus++;
                                }
                            }
                        }
                    } else if (worldIndex == 4) {
                        if (checkpoint == 0) {
                            if (comboBonus == 1 && (keyCode == 53 || keyCode == -5)) {
                                comboBonus++;
                            }
                        } else if (checkpoint == 2) {
                            // Checkpoint 2 needs two presses: the first restarts cursorSprite's
                            // action 0, and the second clears the counters and moves to checkpoint
                            // 3.
                            if (bounceCount == 0) {
                                if (keyCode == 53 || keyCode == -5) {
                                    bounceCount = 1;
                                    dropCount = 0;
                                    cursorSprite.setAction(0);
                                }
                            } else if (bounceCount == 1) {
                                if (keyCode == 53 || keyCode == -5) {
                                    comboBonus = 0;
                                    bounceCount = 0;
                                    checkpoint = 3;
                                    dropCount = 0;
                                }
                            }
                        } else if (checkpoint == 5) {
                            // Checkpoint 5 needs three presses, counted in bounceCount, before
                            // moving to checkpoint 6 with the counters cleared.
                            if (bounceCount == 0) {
                                if (keyCode == 53 || keyCode == -5) {
                                    dropCount = 0;
                                    bounceCount = 1;
                                }
                            } else if (bounceCount == 1) {
                                if (keyCode == 53 || keyCode == -5) {
                                    dropCount = 0;
                                    bounceCount = 2;
                                }
                            } else if (bounceCount == 2) {
                                if (keyCode == 53 || keyCode == -5) {
                                    comboBonus = 0;
                                    bounceCount = 0;
                                    dropCount = 0;
                                    checkpoint = 6;
                                }
                            }
                        }
                    } else if (worldIndex == 2) {
                        if (checkpoint == 0) {
                            if ((comboBonus == 1 || comboBonus == 2) && (keyCode == 53 || keyCode == -5)) {
                                comboBonus++;
                            }
                        }
                    } else if (worldIndex == 3 || worldIndex == 1) {
                        if (checkpoint == 0) {
                            if (comboBonus == 1 && (keyCode == 53 || keyCode == -5)) {
                                comboBonus++;
                            }
                        }
                    } else if (worldIndex == 0) {
                        if (checkpoint == 0) {
                            if ((comboBonus == 1 || comboBonus == 2) && (keyCode == 53 || keyCode == -5)) {
                                comboBonus++;
                            }
                        } else if (checkpoint == 1) {
                            if (comboBonus == 1 && dropCount == 3 && (keyCode == 53 || keyCode == -5)) {
                                dropCount = 0;
                                bounceCount++;
                                if (bounceCount > 3) {
                                    bounceCount = 0;
                                    comboBonus++;
                                }
                            }
                        }
                    }
                } else {
                    // Outside scripted scenes the key goes to normal play input, and the -6 soft
                    // key also switches to state 4.
                    handleKeyPress(keyCode);
                    if (keyCode == -6) {
                        setGameState((byte) 4);
                    }
                }
                break;
            }
            case 4: {
                handleKey(keyCode);
                break;
            }
            // Both soft keys first replace any stored save with the current world, level, health,
            // mana, lives and score. -7 then carries on into state 2, and -6 reloads the main menu
            // assets and returns to the menu from world 0, level 0.
            case 6: {
                if (keyCode == -7) {
                    if (!animator.isEmpty()) {
                        animator.clear();
                    }
                    animator.save(worldIndex, level, player.timer, player.manaSpent, lives, score);
                    stage = 2;
                    setGameState((byte) 2);
                } else if (keyCode == -6) {
                    if (!animator.isEmpty()) {
                        animator.clear();
                    }
                    animator.save(worldIndex, level, player.timer, player.manaSpent, lives, score);
                    background = ImageUtil.loadImage("/other/MAIN.png");
                    DataReader dataReader = new DataReader();
                    dataReader.open("/menuData");
                    SpriteSheet menuSheet = new SpriteSheet(dataReader, 0);
                    menu = new InfoScreen(menuSheet, midlet, this);
                    worldIndex = 0;
                    level = 0;
                    frameCounter2 = 0;
                    stage = 1;
                    firstFrame = true;
                    setGameState((byte) 1);
                }
                break;
            }
            case 7: {
                // Only -7 works here: it returns to the main menu from world 0, level 0 without
                // touching the save.
                if (keyCode == -7) {
                    worldIndex = 0;
                    level = 0;
                    firstFrame = true;
                    background = ImageUtil.loadImage("/other/MAIN.png");
                    DataReader dataReader = new DataReader();
                    dataReader.open("/menuData");
                    SpriteSheet menuSheet = new SpriteSheet(dataReader, 0);
                    menu = new InfoScreen(menuSheet, midlet, this);
                    setGameState((byte) 1);
                }
                break;
            }
            case 8: {
                // Sound prompt: -6 turns sound off and -7 turns it on, each only if it is not
                // already in that state. The prompt images are then released and the game moves on
                // to state 10.
                if (keyCode == -6) {
                    if (!isLoaded) {
                        music.mute();
                        isLoaded = true;
                    }
                    bgImage = null;
                    soundAskImage = null;
                    bottomBannerImage = null;
                    setGameState((byte) 10);
                } else if (keyCode == -7) {
                    if (isLoaded) {
                        music.unmute();
                        isLoaded = false;
                    }
                    bgImage = null;
                    soundAskImage = null;
                    bottomBannerImage = null;
                    setGameState((byte) 10);
                }
                break;
            }
        }
    }

    /**
     * Any release clears the direction, so focusIndex only reflects a key that is held down now.
     */
    protected void keyReleased(int keyCode) {
        focusIndex = 0;
    }
}
