/*
 * A game screen canvas for a side-scrolling game: it handles keys for the pause menu, the help
 * panel and a return-to-main-menu prompt, spawns waves of actors at scripted frameTick values,
 * moves a camera after the player and clamps it to the current section, and draws fade and shutter
 * transitions. screenMode chooses which of these paintState draws and handleKey serves. The actors
 * vector holds live sprites and objects holds waiting ones; sortActors moves on-screen objects
 * into actors and orders them by posY. The static camera fields are shared: spawn positions, the
 * section clamps and the screen-edge tests all read cameraX.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable{
	boolean active = true;

	/**
	 * Only the first five labels are drawn; the last one takes the place of index 1 whenever
	 * isLoaded is false.
	 */
	private String[] menuItemLabels = {"继续游戏","音乐开","帮助","回主菜单","退出游戏","音乐关"};
	int frameCount;
	MainMIDlet midlet;

	static boolean active2 = true;
	//背景音乐的开关
	static boolean isLoaded = false;
	//屏幕宽度和高度
	static int screenWidth = 240;
	static int screenHeight = 320;
	//屏幕的中心位置
	static int centerX = 120;
	static int centerY = 160;
	//相机横坐标
	static int cameraX ;

	/**
	 * updateCamera always keeps cameraY between -320 and -160.
	 */
	static int cameraY = -160;

	Font font ;
	Image background;

	InfoScreen menu;

	int stage;

	//声音
	SoundPlayer music;
	/**
	 * fadeColor is worked out one call after it is drawn, so each drawFade call paints the value
	 * chosen on the call before.
	 */
	int fadeColor;
	int fadeStep;

	int worldIndex;

	int level;

	static SpriteSheet[] mapData;

	//当前场景
	MapBackdrop gameScene;
	//主人公
	Fighter player;
	//得分
	int score;
	
	//菜单模式
	int screenMode ;
	int menuCursor;

	//帮助界面状态：0进入，1显示，2退出
	int cellCount;
	int comboCount;
	WrappedText helpPanel;
	Vector objects;
	Vector actors;
	//镜头左边界
	int cameraMin;
	//镜头右边界
	int levelWidth;
	//场景块的编号
	int frameCounter2;
	int frameTick;
	int bubbleX;
	boolean fired;
	int checkpoint;
	boolean firstFrame ;
	int comboBonus;
	int fadeStep2;
	boolean isMuted ;

	//水平位移,在场景推移时用
	int shutterX;
	Fighter cursorSprite;
	SpriteSheet dialogData;

	int lives;
	boolean  hasTarget;
	//保存检测框的坐标
	int effectX, effectY;
	boolean cutsceneActive;
	int cutsceneFrame;
	Animator animator;

	int helpCursor;

	static Vector backSprites = new Vector();

	

//触发器精灵：动画播完后在主角位置生成检测框，碰到主角则主角进入状态7
	public void updateTrigger(Fighter sprite) {
		// Actions 4 and 5 take turns, each waiting for its animation to end. Leaving 4 fixes the
		// effect box at the player's position of that moment, so the box stays put while the
		// player moves.
		switch (sprite.action) {
		case 4:
			if (sprite.animDone) {
				effectX = player.posX;
				effectY = player.posY;
				cutsceneActive = true;
				cutsceneFrame = 0;
				sprite.setAction(5);
			}
			break;
		case 5:
			if (sprite.animDone) {
				sprite.setAction(4);
			}break;
		}
		// The test is skipped while the player is already in action 7, so one trigger costs the
		// timer 20 only once until the player leaves that action.
		if ((cutsceneActive) &&(player.action != 7)) {
			player.updateHitBoxes();
			// This method never moves cutsceneFrame; it only sets it to 0. The frame is read from
			// sequence 23 of mapData[2].
			short frameIdx = mapData[2].sequences[23][cutsceneFrame];
			int[] box = new int[4];
		
			// Columns 4 to 7 of the frame box are left, top, right and bottom offsets, and they
			// become absolute corners. For example, effectX 100 with column 4 at -10 and column 6
			// at 10 gives box[0]=90 and box[2]=90+10-(-10)=110.
			box[0] = effectX +  mapData[2].frameBoxes[frameIdx][4];
			box[1] = effectY +  mapData[2].frameBoxes[frameIdx][5];
			box[2] = box[0] + mapData[2].frameBoxes[frameIdx][6] -mapData[2].frameBoxes[frameIdx][4];
			box[3] = box[1] + mapData[2].frameBoxes[frameIdx][7] -mapData[2].frameBoxes[frameIdx][5];
		
			if (player.rectOverlaps(
				 player.hitBox[0], player.hitBox[1],  player.hitBox[2], player.hitBox[3],
				box[0], box[1], box[2], box[3]) ) 
			{
				player.setAction(7);
				player.timer -= 20;
			}
		}		
	}





	public void stepActor(Fighter temp) {
		// Actions come in groups of three: action%3==0 waits to be hit, the next action plays a
		// reaction animation, and the third removes the actor when its animation ends.
		if (temp.action % 3 == 0) {
			temp.updateHitBoxes();
			player.updateHitBoxes();
			if (player.attackHits(temp)) {
				temp.setAction(temp.action + 1);
			}
		}else if (temp.action % 3 == 1) {
			if (temp.animDone) {
				temp.setAction(temp.action + 1);
			}
		} else if (temp.action % 3 == 2) {
			if (temp.animDone) {
				// When rangeA is over 100, a new actor takes this one's place with 100 less. For
				// example, 250 spawns a child with 150, and a child with 100 or less leaves
				// nothing behind.
				if (temp.rangeA > 100) {
					// The position is divided by 16 into the same 16-pixel units that
					// spawnLevelActors multiplies by 16.
					int[] temp2 = {2, temp.posX /
							16, temp.posY / 16,
							0, temp.rangeA - 100, 0,
							3, 0, 0, 0, 0};
					Fighter sprite1 = new Fighter(temp2);
					sprite1.canvas = this;
					sprite1.loadParams();
					// flagC is set after loadParams, so this value is the one that stays.
					sprite1.flagC = 12;

					actors.addElement(sprite1);
				}
				actors.removeElement(temp);

			}
		}
	}

	public void handleKey(int key) {
		// Menu mode: 50 and 56 are the keypad codes for 2 and 8. The cursor wraps around items 0
		// to 4; for example, up from 0 goes to 4.
		if (screenMode == -1)
		{
			if ((key == 50)||(key == -1)) {
				if (--menuCursor < 0) menuCursor = 4;
			} else if ((key == 56)||(key == -2)) {
				if (++menuCursor > 4) menuCursor = 0;
			}else if ((key == 53)||(key == -5)) {
				switch (menuCursor) {
				case 0:
					setGameState((byte) 3);
					break;
				case 1:
					// This flips the music flag that drawMenu reads, so the label at row 1 changes
					// on the next paint.
					isLoaded = !isLoaded;
					if (isLoaded)
						music.play();
					else
						music.stop();
					break;
				case 2:
					StageData data = new StageData();
					helpPanel = new WrappedText(font);
					// The help text is wrapped to the screen width less 20, matching the panel
					// that paintState draws with a 10-pixel margin on each side.
					helpPanel.setText(data.keyHelpText, screenWidth - 20, 0); 
					screenMode = 0;
					break;
				case 3:
					screenMode = 1;
					break;
				case 4:
					setGameState((byte) -1);
					break;
				default:break;
				}
			}
		} else if (screenMode == 0)
		{
			// Keys count only once paintState has moved cellCount to 1. Setting it to 2 asks the
			// next paint to close the panel and go back to the menu.
			if (cellCount == 1 && key == -7)
			{
				helpCursor = 0;
				cellCount = 2;
			}

			if (cellCount == 1 && key == -1)
				helpCursor++;

			if (cellCount == 1 && key == -2)
				helpCursor--;

		}else if (screenMode == 1 )
		{
			// In the confirmation prompt, -7 answers the right-hand label and -6 the left-hand
			// label that paintState draws.
			if (key == -7)
			{
				if(!animator.isReady())
				{
					animator.init();
				}
				// Progress is saved before worldIndex, level and the section counter are reset
				// below; the order matters, or the zeroed values would be saved.
				animator.save(worldIndex, level,
						player.timer , player.status, lives, score);
				 background = (ImageUtil.loadImage("/other/MAIN.png"));
				DataReader dataReader = new DataReader();
				dataReader.load("/menuData");
				SpriteSheet spriteSheet = new SpriteSheet(dataReader, 0);

				menu = new InfoScreen(spriteSheet, midlet, this);
				
				worldIndex = 0;
				level = 0;
				frameCounter2 = 0;
				stage = 1;
				firstFrame =true;
				// The old player is closed before it is replaced, so two players are never left
				// open.
				if (music != null)
				{
					music.close();
				}
				music = null;
				music = new SoundPlayer();

				// worldIndex was just set to 0, so this always loads /mid/0.mid.
				String file = "/mid/"+ worldIndex + ".mid";
				music.load(file, -1);
				if (isLoaded)
					music.play();
				setGameState((byte) 1); 		
			}else if (key == -6)
			{
				screenMode = -1;
			}	
		}
	}

	public void sortActors() {
		// Only objects strictly inside the horizontal screen span, 0 < posX - cameraX <
		// screenWidth, are moved into actors.
		for (int i = 0; i < objects.size(); i++) {
			Fighter f = (Fighter) objects.elementAt(i);
			if (f.posX - cameraX > 0
					&& f.posX - cameraX < screenWidth) {
				actors.addElement(f);
				objects.removeElementAt(i);
			}
		}
		// A pairwise exchange sort puts actors in ascending posY order; its cost grows with the
		// square of the count.
		for (int i2 = 0; i2 < actors.size() - 1; i2++) {
			for (int i3 = i2 + 1; i3 < actors.size(); i3++) {
				Fighter f2 = (Fighter) actors.elementAt(i2);
				Fighter f3 = (Fighter) actors.elementAt(i3);
				if (f2.posY > f3.posY) {
					actors.setElementAt(f3, i2);
					actors.setElementAt(f2, i3);
				}
			}
		}
	}

	public void updateCamera() {
		if (!active)
			return;
		StageData data = new StageData();
		// Each row k of data2 holds a section's cameraMin, its right bound and the frameTick
		// needed to leave it. frameCounter2 is the current row.
		int[][] data2 = data.mapLayoutTable[worldIndex][level];
		if (worldIndex == 3 && level == 0) {
			if (frameCounter2 == 0) {
				// A section ends only when frameTick equals the row's value and the player is
				// within 40 pixels of the right bound. With levelWidth 800, posX must be over 760.
				if (frameTick == data2[0][2] && player.posX > levelWidth - 40) {
					frameCounter2 = 1;
					cameraMin = data2[1][0];
					levelWidth = data2[1][1];
				}

			} else if (frameCounter2 == 1) {
				if (frameTick == data2[1][2] && player.posX > levelWidth - 40) {
					frameCounter2 = 2;
					cameraMin = data2[2][0];
					// Only world 3, level 0 has a middle section with a bound taken from the
					// table; the final section always opens up to the whole map width.
					levelWidth = gameScene.mapWidth;
					firstFrame = true;
					checkpoint = 1;
					comboBonus = 0;
				}

			} else {
				if (frameTick == data2[2][2] && player.posX > levelWidth - 40) {
					// Passing the last section's condition sets isMuted and leaves the camera as
					// it is.
					isMuted = true;
				}
			}

		}

		else if (frameCounter2 == 0) {
			if (frameTick == data2[0][2]
					&& player.posX > levelWidth - 40) {
				frameCounter2 = 1;
				cameraMin = data2[1][0];
				levelWidth = gameScene.mapWidth;

				if (worldIndex == 5 && level == 2) {
					firstFrame = true;
					checkpoint = 1;
					player.setAction(0);

				} else if (worldIndex == 4 && level == 1) {
					firstFrame = true;
					checkpoint = 1;
					player.setAction(0);

				} else if (worldIndex == 3 && level == 2) {
					firstFrame = true;
					checkpoint = 0;
					player.setAction(0);
				} else if (worldIndex == 1 && level == 1) {
					firstFrame = true;
					checkpoint = 0;
					player.setAction(0);

				} else if (worldIndex == 0 && level == 1) {
					firstFrame = true;
					checkpoint = 0;
					player.setAction(0);

				}
			}
		} else if (frameTick == data2[1][2]
				&& player.posX > levelWidth - 40) {
			isMuted = true;
		}

		//根据主角的状态和朝向移动镜头
		if (player.action == 0
				|| player.action == 1
				|| player.action == 30
				|| player.action == 31) {
			// While the player is in actions 0, 1, 30 or 31, the camera eases toward a target at
			// most 24 pixels per call. The target keeps the player 60 pixels from the left when
			// facing 1, or 180 when facing 0. For example, posX 500 facing 1 gives a target of
			// 440; from 400 the camera goes to 424 and then stops at 440.
			if (player.direction == 1) {
				if (cameraX < player.posX - 60) {
					cameraX += 24;
					if (cameraX > player.posX - 60) {
						cameraX = player.posX - 60;
					}
				} else if (cameraX > player.posX - 60) {
					cameraX -= 24;
					if (cameraX < player.posX - 60) {
						cameraX = player.posX - 60;
					}
				}
			} else if (player.direction == 0) {
				if (cameraX < player.posX - 180) {
					cameraX += 24;
					if (cameraX > player.posX - 180) {
						cameraX = player.posX - 180;
					}
				} else if (cameraX > player.posX - 180) {
					cameraX -= 24;
					if (cameraX < player.posX - 180) {
						cameraX = player.posX - 180;
					}
				}
			}

		} else if (player.action == 3
				|| player.action == 4
				|| player.action == 28
				|| player.action == 29) {
			// In actions 3, 4, 28 and 29 the camera moves by the player's velX, but only while the
			// player is more than 60 pixels inside both bounds.
			if (player.posX > cameraMin + 60
					&& player.posX < levelWidth - 60)
				cameraX += player.velX;
			if (worldIndex == 0)
				cameraY = -160;

		}
		// The final clamp wins over the moves above. With levelWidth 1000 and screenWidth 240,
		// cameraX can be at most 760.
		if (cameraX < cameraMin) {
			cameraX = cameraMin;

		} else if (cameraX > levelWidth - screenWidth) {
			cameraX = levelWidth - screenWidth;

		}
		if (cameraY > -160) {
			cameraY = -160;

		} else if (cameraY < -320) {
			cameraY = -320;

		}
	}

	//在特定帧刷出一组角色，从屏幕左侧或右侧进入
	public void spawnLevelActors() {
		// A null data array means no wave this tick. A world or level with no matching branch
		// falls through to break with data still null.
		int[][] data = null;
		switch (worldIndex) {
		case 0:
			if (level == 0) {
				if (frameTick == 6 || frameTick == 12 || frameTick == 24
						|| frameTick == 30 || frameTick == 36) {
					data = new int[][] {
							{4, -2, 1, 0, 3, 0, 2, 0, 96, 15, 400},
							{4, -3, 3, 0, 3, 0, 2, 0, 96, 15, 400},
							{4, -2, 5, 0, 3, 0, 2, 0, 96, 15, 400},
							{3, 2, 1, 0, 3, 1, 2, 0, 60, 16, 300},
							{3, 3, 3, 0, 3, 1, 2, 0, 60, 16, 300},
							{3, 2, 5, 0, 3, 1, 2, 113, 60, 16, 300}};
				}
			} else if (level == 1) {
				if (frameTick == 6 || frameTick == 12) {
					data = new int[][] {
							{4, -2, 1, 0, 3, 0, 2, 0, 96, 15, 400},
							{4, -3, 3, 0, 3, 0, 2, 0, 96, 15, 400},
							{4, -2, 5, 0, 3, 0, 2, 0, 96, 15, 400},
							{3, 2, 1, 0, 3, 1, 2, 0, 60, 16, 300},
							{3, 3, 3, 0, 3, 1, 2, 0, 60, 16, 300},
							{3, 2, 5, 0, 3, 1, 2, 112, 60, 16, 300}};
				} else {
					return;
				}
			}
			break;
		case 1:
			if (level == 0) {
				if (frameTick == 6 || frameTick == 12 || frameTick == 18
						|| frameTick == 30 || frameTick == 36 || frameTick == 42) {
					data = new int[][] {
							{3, -2, 6, 0, 3, 0, 2, 0, 60, 8, 100},
							{4, -3, 7, 0, 3, 0, 2, 0, 70, 8, 100},
							{3, -2, 9, 0, 3, 0, 2, 0, 70, 8, 100},
							{3, 2, 5, 0, 3, 1, 2, 0, 75, 8, 100},
							{4, 3, 8, 0, 3, 1, 2, 0, 80, 8, 100},
							{3, 2, 9, 0, 3, 1, 2, 0, 75, 8, 100}};
				}
			} else if (level == 1) {
				if (frameTick == 4 || frameTick == 8) {
					data = new int[][] {
							{4, -3, 5, 0, 3, 0, 2, 0, 60, 10, 100},
							{4, -6, 6, 0, 3, 0, 2, 0, 70, 10, 100},
							{3, 2, 6, 0, 3, 1, 2, 0, 65, 12, 100},
							{3, 3, 10, 0, 3, 1, 2, 113, 80, 12, 100}};
				} else if (frameTick == 16 || frameTick == 18 || frameTick == 20) {
					data = new int[][] {
							{5, 2, 4, 2,  3, 1, 2, 0, 80, 16, 300},
							{5, 3, 10, 0, 3, 1, 2, 113, 80, 16, 300}};
				} else {
					return;
				}
			}
			break;
		case 2:
			if (level == 1) {
				if (frameTick == 4 || frameTick == 10 || frameTick == 12
						|| frameTick == 16) {
					data = new int[][] {
							{3, -2, 4, 0, 3, 0, 2, 0, 48, 15, 200},
							{3, -2, 9, 0, 3, 0, 2, 0, 48, 15, 200},
							{3, 4, 4, 0, 3, 1, 2, 0, 48, 15, 200},
							{3, 4, 9, 0, 3, 1, 2, 115, 96, 15, 200}};
				} else {
					return;
				}
			}
			break;
		case 3:
			if (level == 0) {
				if (frameTick == 2 || frameTick == 10 || frameTick == 21) {
					data = new int[][] {
							{3, -2, 4, 0, 3, 0, 2, 0, 48, 12, 200},
							{3,-2,6,0,3,0,2,120,48,12,200},
							{3,4,4,0,3,1,2,113,48,15,200},
							{5,4,9,0,3,1,2,0,96,15,300}};
				} else {
					return;
				}
			} else if (level == 1) {
				if (frameTick == 4) {
					data = new int[][] {
							{3,-2,4,0,3,0,2,0,48,12,200},
							{3,-2 ,9,0,3,0,2,120,48,12,200},
							{3,4,4,0,3,1,2,113,48,15,200},
							{3,4,9,0,3,1,2,0,48,15,200}};

				} else if (frameTick == 14 || frameTick == 16) {
					data = new int[][] {
							{3,-2,4,0,3,0,2,0,48,12,200},
							{3,-2,6,0,3,0,2,120,48,12,200},
							{5,4,6,0,3,1,2,0,96,15,300}};
				} else {
					return;
				}
			} else if (level == 2) {
				if (frameTick == 4 || frameTick == 6) {
					data = new int[][] {
							{3,-2,4,0,3,0,2,0,48,12,200},
							{3,-2,6,0,3,0,2,120,48,12,200},
							{5,4,6,0,3,1,2,0,96,15,300}};
				} else {
					return;
				}
			}
			break;
		case 4:
			if (level == 0) {
				if (frameTick == 1 || frameTick == 6 || frameTick == 10) {
					data = new int[][] {
							{3,-2,4,0,3,0,2,0,48,12,100},
							{3,-2,9,0,3,0,2,120,48,12,100},
							{4,4,4,0,3,1,2,113,48,15,100},
							{4,4,9,0,3,1,2,0,48,15,100}};

				} else {
					return;
				}
			} else if (level == 1) {
				if (frameTick == 4 || frameTick == 14 || frameTick == 18) {
					data = new int[][] {
							{4,-2,4,0,3,0,2,0,48,12,100} ,
							{4,-2,9,0,3,0,2,120,48,12,100},
							{3,4,4,0,3,1,2,113,48,15,100},
							{3,4,9,0,3,1,2,0,48,15,100}};
				} else {
					return;
				}
			}
			break;
		case 5:
			if (level == 0) {
				if (frameTick == 4 || frameTick == 10 || frameTick == 14) {
					data = new int[][] {
							{3,-2,4,0,3,0,2,0,48,12,100},
							{3,-2,8,0,3,0,2,120,48,12,100},
							{4,4,4,0,3,1,2,113,48,15,100},
							{4,4,8,0,3,1,2,0,48,15,100}};
				} else {
					return;
				}
			} else if (level == 1) {
				if (frameTick == 6 || frameTick == 11) {
					data = new int[][] {
							{3,-2,4,0,3,0,2,0,48,12,100},
							{3,-2,8,0,3,0,2,120,48,12,100},
							{4,4,4,0,3,1,2,0,48,15,100},
							{4,4,8,0,3,1,2,0,48,15,100}};
				} else {
					return;
				}
			} else if (level == 2) {
				if (frameTick == 8) {
					data = new int[][] {
							{3,-2,4,2,3,0,2,119,48,12,100},
							{3,-2,8,0,3,0,2,119,48,12,100},
							{4,4,4,0,3,1,2,119,48,15,100},
							{4,4,8,0,3,1,2,119,48,15,100}};

				} else if (frameTick == 12 || frameTick == 16) {
					data = new int[][] {
							{3,-2,4,2,3,0,2,119,48,12,100},
							{3,-2,8,0,3,0,2,119,48,12,100},
							{4,4,4,0,3,1,2,119,48,15,100},
							{4,4,8,0,3,1,2,119,48,15,100}};
				} else {
					return;
				}
			}
			break;
		}
		if (data != null) {
			for (int i = 0; i < data.length; i++) {
				Fighter sprite = new Fighter(data[i]);
				sprite.canvas = this;
				sprite.loadParams();
				// Column 1 is an offset in 16-pixel units. A negative offset starts the actor left
				// of the camera moving right at 6, so -2 gives cameraX-32. Any other offset starts
				// it past the right edge moving left at 6, so 3 gives cameraX+48+240.
				if (data[i][1] < 0) {
					sprite.posX = cameraX + data[i][1]
							* 16;
					sprite.setVelocity(6, 0);
				} else {
					sprite.posX = cameraX + data[i][1] *
					 16+ screenWidth;
					sprite.setVelocity(-6, 0);
				}
				actors.addElement(sprite);
			}
		}
	}

	public void drawFade(Graphics g) {
		// The color is drawn first and the next step is chosen afterwards. Each step adds 0x22 of
		// alpha.
		ImageUtil.drawFadeHorizontal(g, 0, 0, screenWidth, screenHeight,
				fadeColor);
		switch (fadeStep) {
		case 0:
			fadeColor = 0x00000000;
			break;
		case 1:
			fadeColor = 0x22000000;
			break;
		case 2:
			fadeColor = 0x44000000;
			break;
		case 3:
			fadeColor = 0x66000000;
			break;
		case 4:
			fadeColor = 0x88000000;
			break;
		case 5:
			fadeColor = 0xaa000000;
			break;
		case 6:
			fadeColor = 0xcc000000;
			break;
		case 7:
			fadeColor = 0xee000000;
			break;
		case 8:
			// Step 8 resets the color, sets fadeStep2 to 1 and sets fadeStep to 0. The increment
			// below then makes it 1, so the next cycle starts at 0x22, not 0.
			fadeColor = 0x00000000;
			fadeStep = 0;
			fadeStep2 = 1;
			break;
		}
		fadeStep++;
	}

	public void paintState(Graphics g) {
		switch (screenMode) {
		case -1:// 菜单
			System.out.println(menu);
			drawMenu(g, menuCursor);
			break;
		case 0:
			g.setColor(0x00000000);
			g.setClip(0, 0, screenWidth, screenHeight);
			ImageUtil.drawFadeHorizontal(g, 10, 40, screenWidth - 20,
					screenHeight - 80, 0xcc000000);
			// The help panel has three phases in cellCount: 0 becomes 1 on the first paint, 1
			// draws the panel, and 2, set by handleKey, clears the panel and returns to the menu.
			if (cellCount == 0) {
				cellCount = 1;
			} else if (cellCount == 1) {
				g.setColor(0x00ffffff);
				g.drawString("返回", screenWidth, screenHeight - 4, Graphics.RIGHT
						| Graphics.BOTTOM);

				g.drawString("游戏帮助", screenWidth / 2, 50, Graphics.TOP
						| Graphics.HCENTER);
				
				helpPanel.drawAlignedClipped(g, 20, 80,
						20, 60, screenHeight - 100,
						0);

			} else if (cellCount == 2) {
				comboCount = 0;
				cellCount = 0;
				helpPanel = null;
				screenMode = -1;
			}
			break;
			
		case 1:
			g.setClip(0, 0, screenWidth, screenHeight);
			g.setColor(0);
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.setColor(0x00ffffff);
			g.drawString("是否返回主菜单", centerX, centerY, Graphics.TOP
					| Graphics.HCENTER);
			g.drawString("否", 0, screenHeight - 4, Graphics.BOTTOM
					| Graphics.LEFT);
			g.drawString("是", screenWidth,screenHeight - 4,
					Graphics.BOTTOM | Graphics.RIGHT);

			break;
		}
	}
	public void drawMenu(Graphics g, int selectedIndex) {
		g.setClip(0, 0, screenWidth, screenHeight);
		int startX;
		int startY;
		int itemHeight;

		itemHeight = g.getFont().getHeight();
		startX = screenWidth >> 1;
		// The five visible items are centered on the screen. A font height of 20 gives startY =
		// (320 - 100) / 2 = 110.
		startY = (screenHeight - itemHeight * (menuItemLabels.length - 1)) >> 1;
		for (byte i = 0; i < menuItemLabels.length - 1; i++) {
			// The selected row is drawn in red and the others in white.
			g.setColor((i != selectedIndex) ? 0xffffff : 0x00ff0000);
			g.drawString(menuItemLabels[(!isLoaded && i == 1) ? menuItemLabels.length - 1
					: i], startX, startY + itemHeight * i, Graphics.HCENTER
					| Graphics.TOP);
		}

	}
	public void drawShutters(Graphics g) {
		// The black bars sit at fixed offsets left of shutterX. The widest bar spans shutterX-400
		// to shutterX-105, so it alone covers the whole 240-pixel screen when shutterX is between
		// 345 and 400.
		g.setColor(0);
		g.fillRect(shutterX - 2, 0, 2, screenHeight);
		g.fillRect(shutterX - 8, 0, 4, screenHeight);
		g.fillRect(shutterX - 15, 0, 5, screenHeight);
		g.fillRect(shutterX - 40, 0, 15, screenHeight);
		g.fillRect(shutterX - 50, 0, 5, screenHeight);
		g.fillRect(shutterX - 55, 0, 2, screenHeight);
		g.fillRect(shutterX - 65, 0, 4, screenHeight);
		g.fillRect(shutterX - 85, 0, 15, screenHeight);
		g.fillRect(shutterX - 105, 0, 16, screenHeight);
		g.fillRect(shutterX - 400, 0, 295, screenHeight);
	}

}
