/*
 * Runs a fixed-rate game loop on the canvas's own thread and draws the intro. Each tick advances
 * wrap-around counters and then, unless frozen, acts on the current state. Loading raises a
 * percentage, calls switchScene at 80 and starts music and play at 100. In-game picks each actor's
 * update by kind, worldIndex and level, then runs scripted checks that set firstFrame and
 * checkpoint. The isMuted sweep moves to the next level and back into loading, and setGameState is
 * the single path that changes state and resets frameCounter.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {
	static boolean isPaused = false;
	static boolean isLoaded = false;

	public final static int ST_INTRO = 0;
	public final static int ST_MENU = 1;
	public final static int ST_LOADING = 2;
	public final static int ST_INGAME = 3;

	static int screenWidth = 240;
	static int screenHeight = 320;
	static int centerY = 160;

	long frameDelay;
	int frameCounter;
	int state;
	Image[] images;
	int loadPercent;
	int stage;
	SoundPlayer music;
	int worldIndex;
	int level;
	Fighter player;
	Vector actors;
	int frameCounter2;
	int frameTick;
	boolean fired;
	int checkpoint;
	boolean firstFrame;
	int frameCounter3;
	boolean isMuted;
	int shutterX;
	Fighter cursorSprite;
	int lives;
	boolean hasTarget;
	int bossTimer;
	int idleTick;
	int frameCount;
	boolean frozen;
	Image loadingImage;
	static boolean active2 = true;

	static Vector cacheVector = new Vector(), backSprites = new Vector();
	public void run() {
		long startTime;		
		// isPaused is static and read once per frame, so setting it ends the loop only after the
		// current frame finishes.
		while (!isPaused) {
			startTime = System.currentTimeMillis();
			frameCounter++;
			// frameCounter stays within 0..1000 and frameCount within 0..60.
			if (frameCounter > 1000) {
				frameCounter = 0;
			}
			frameCount++;
			if (frameCount > 60) {
				frameCount = 0;
			}
			if (!frozen) {
				switch (this.state) {
					case GameCanvas.ST_LOADING:
						// Starting from 0 in steps of 5, loadPercent equals 80 exactly on the 16th
						// frame, so switchScene runs once, and reaches 100 on the 20th frame.
						loadPercent += 5;
						if (loadPercent == 80) {
							switchScene();
						} else if (loadPercent >= 100) {
							// For stage 0 the state is not changed here, so the canvas stays in
							// ST_LOADING with loadPercent back at 0.
							if (stage == 0) {
								if (isLoaded) {
									music.play();
								}
							} else if (stage == 1
									|| stage == 2) {
								if (isLoaded) {
									music.play();
								}
								setGameState((byte) ST_INGAME);
							}
							loadingImage = null;
							loadPercent = 0;
						}
						break;
					case GameCanvas.ST_INTRO:
						idleTick++;
						if (idleTick > 1000) {
							idleTick = 0;
						}
						break;
					case GameCanvas.ST_INGAME:
						// While firstFrame is true, every actor update and scripted check is
						// skipped, but the sweep below still runs.
						if (!firstFrame) {
							update();
							updateCamera();
							Fighter actor;
							for (int i = 0; i < actors.size(); i++) {
								actor = ((Fighter) actors.elementAt(i));
								if (actor.kind == 2) {
									if (worldIndex == 5 || worldIndex == 3) {
										if (actor.spriteIndex == 5) {
											updateSoldier(actor);
										} else {
											updateEnemy(actor);
										}
									} else if (worldIndex == 2 && level == 0) {
										updateEffect(actor);
									} else {
										updateEnemy(actor);
									}
								} else if (actor.kind == 1) {
									if (worldIndex == 5) {
										handleHit(actor);
									} else if (worldIndex == 4) {
										updateSoldier(actor);
									} else if (worldIndex == 3) {
										updateEnemy(actor);
										// Before frameTick 15 the timer is held at maxTimer; with
										// checkpoint 4 at frameTick 15 or 16 it is forced to 144,
										// and with checkpoint 5 at 17 or 18 to 72.
										if (frameTick < 15) {
											actor.timer = actor.maxTimer;
										} else if (frameTick < 17
												&& checkpoint == 4) {
											actor.timer = 144;
										} else if (frameTick < 19
												&& checkpoint == 5) {
											actor.timer = 72;
										}
										// A timer falling below 144 at checkpoint 3 (or below 72
										// at checkpoint 4) is clamped back to that value and
										// advances the checkpoint, which pauses updates via
										// firstFrame.
										if (actor.timer < 144
												&& checkpoint == 3) {
											actor.timer = 144;
											firstFrame = true;
											checkpoint = 4;
											actor.setAction(0);
											player.setAction(0);
											frameCounter = 0;
										} else if (actor.timer < 72
												&& checkpoint == 4) {
											actor.timer = 72;
											firstFrame = true;
											checkpoint = 5;
											actor.setAction(0);
											frameCounter = 0;
											player.setAction(0);
										}
									} else if (worldIndex == 1) {
										updateEnemy(actor);
									} else if (worldIndex == 0) {
										updateTrigger(actor);
									}
								} else if (actor.kind == 11) {
									stepActor(actor);
								} else if (actor.kind == 3) {
									// flagC climbs to 12 and stays there: values 1 to 5 move with
									// the actor's own velocity, 6 to 11 move with velY forced to
									// 4, and 12 stops movement.
									actor.flagC++;
									if (actor.flagC > 12) {
										actor.flagC = 12;
									}
									if (actor.flagC < 6) {
										actor.move();
									} else if (actor.flagC < 12) {
										actor.velY = 4;
										actor.move();
									}
								}
							}
							// Sorting runs after every actor has moved, so it sees this frame's
							// final positions.
							sortActors();
							if (worldIndex == 5
									&& level == 2
									&& frameCounter2 == 1) {
								for (int i = 0; i < actors.size(); i++) {
									actor = ((Fighter) actors.elementAt(i));
									if (actor.kind == 0 || actor.kind == 2
											|| actor.kind == 3) {
										if (actor.velY < 0) {
											// An actor moving up past x 516 at or above y 56 has
											// its vertical step undone; one not moving up above y
											// 52 is pulled back to x 516, so x 530 becomes 516.
											if (actor.posX > 516
													&& actor.posY <= 56) {
												actor.posY -= actor.velY;
											}
										} else {
											if (actor.posY < 52
													&& actor.posX >= 516) {
												actor.posX = 516;
											}
										}
									}
								}
							}
							if (worldIndex == 4
									&& level == 1
									&& cursorSprite.action == 16) {
								// cursorSprite must be non-null whenever worldIndex 4 level 1 or
								// worldIndex 0 level 1 is active, since its fields are read
								// unguarded.
								if (cursorSprite.frame == 1) {
									for (int i = 0; i < actors.size(); i++) {
										actor = ((Fighter) actors.elementAt(i));
										if (actor.kind == 2) {
											actor.setAction(7);
											// direction 0 gives counter 1 and direction 1 gives
											// counter 0.
											actor.counter = 1 - actor.direction;
											actor.timer = 0;
										}
									}
								} else {
									if (cursorSprite.animDone) {
										checkpoint = 4;
										player.setAction(3);
										actors.removeElement(cursorSprite);
										firstFrame = true;
									}
								}
							}
							if (worldIndex == 2) {
								if (level == 0) {
									for (int i = 0; i < actors.size(); i++) {
										actor = ((Fighter) actors.elementAt(i));
										if (actor.kind == 2
												&& actor.posX < 0) {
											player.setAction(32);
											lives--;
											bossTimer++;
											actors.removeElementAt(i);
										}
									}
									// Once only two actors remain and the player is not in action
									// 32, the next checkpoint is reached.
									if (actors.size() == 2
											&& player.action != 32) {
										firstFrame = true;
										checkpoint++;
									}
								} else {
									// These checks use equality, so each fires only on the exact
									// frameTick with the matching checkpoint.
									if (frameTick == 10 && checkpoint == 2) {
										firstFrame = true;
										checkpoint++;
									} else if (frameTick == 22
											&& checkpoint == 5) {
										firstFrame = true;
										checkpoint++;
									}
								}
							}
							if (worldIndex == 3
									&& level == 2
									&& frameTick == 20) {
								firstFrame = true;
								checkpoint = 6;
							}
							if (worldIndex == 1
									&& level == 1
									&& frameTick == 26) {
								firstFrame = true;
								checkpoint = 5;
							}
							if (worldIndex == 0
									&& level == 1
									&& cursorSprite.timer <= 0) {
								firstFrame = true;
								checkpoint = 4;
							}
						}
						// Level transition: once the sweep completes, move on to the next level
						if (isMuted) {
							// From 0 the sweep reaches 360 after 12 frames and passes it on the
							// 13th (390), which resets it and advances the level.
							shutterX += 30;
							if (shutterX > 360) {
								shutterX = 0;
								frameCounter2 = 0;
								level++;
								frameTick = 0;
								isMuted = false;
								if (cacheVector.size() > 0) {
									cacheVector.removeAllElements();
								}
								if (backSprites.size() > 0) {
									backSprites.removeAllElements();
								}
								// Levels 0 to 2 reload directly; reaching 3 wraps level to 0 and
								// sets stage 1 before loading.
								if (level < 3) {
									if (isLoaded) {
										music.stop();
									}
									setGameState((byte) ST_LOADING);
								} else {
									level = 0;
									stage = 1;
									if (isLoaded) {
										music.stop();
									}
									setGameState((byte) ST_LOADING);
								}
							}
						}
						break;
				}
			}
			// Keep a fixed frame rate
			long duration = System.currentTimeMillis() - startTime;
			try {
				// If a frame took longer than frameDelay there is no sleep, so the frame rate
				// drops rather than catching up.
				if (duration < frameDelay) {
					Thread.sleep(frameDelay - duration);
				}
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}
			// The frame where shutterX is exactly 360 is not repainted.
			if (shutterX != 360) {
				this.repaint();
			}
		}
	}

	/**
	 * frameCounter3 drives the animation: after frame 10, x1 cycles 3, 4, 5, x2 follows x1 by one
	 * and x3 follows x2, wrapping 5 to 3. At frame 14, x1 is 5, x2 is 3 and x3 is still 6. Past
	 * frames 32, 40 and 45 they lock to 6, 7 and 8, and after frame 60 the menu music loads and
	 * the state becomes ST_MENU.
	 */
	public void paintIntro(Graphics graphics) {
		frameCounter3++;
		graphics.setColor(0);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
		graphics.clipRect(0, 0, screenWidth + 1, screenHeight + 1);
		// Anchor 3 is HCENTER | VCENTER, so each image is centred on the given point.
		graphics.drawImage(images[0], screenWidth >> 1, screenHeight >> 1, 3);
		int x1 = 2;
		int x2 = 1;
		int x3 = 6;
		int y1 = 0;
		int y2 = 0;
		int y3 = 0;
		if (frameCounter3 > 10) {
			x1 = 3 + (frameCounter3 % 3);
		}
		if (frameCounter3 > 13) {
			if (x1 == 5) {
				x2 = 3;
			} else {
				x2 = x1 + 1;
			}
		}
		if (frameCounter3 > 15) {
			if (x2 == 5) {
				x3 = 3;
			} else {
				x3 = x2 + 1;
			}
		}
		if (frameCounter3 > 32) {
			x2 = 6;
		}
		if (frameCounter3 > 40) {
			x1 = 7;
		}
		if (frameCounter3 > 45) {
			x3 = 8;
		}
		graphics.drawImage(images[x3], (screenWidth >> 1) - 53, (screenHeight >> 1)
				+ y3, 3);
		graphics.drawImage(images[x2], (screenWidth >> 1) - 1, (screenHeight >> 1)
				+ y2, 3);
		graphics.drawImage(images[x1], (screenWidth >> 1) + 51, (screenHeight >> 1)
				+ y1, 3);
		if (frameCounter3 > 60) {
			frameCounter3 = 0;
			music.release();
			music.load("/mid/0.mid", -1);
			if (isLoaded) {
				music.play();
			}
			setGameState((byte) ST_MENU);
		}
	}

	protected void setGameState(byte state) {
		// The loading image is loaded before state changes, so a paint in ST_LOADING finds it set.
		if (state == ST_LOADING) {
			loadingImage = ImageUtil.loadImage("/other/loading.png");
		}
		this.state = state;
		frameCounter = 0;
	}
}
