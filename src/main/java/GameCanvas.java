/*
 * Drives the screens of a MIDP game on a full-screen canvas. The constructor loads splash, menu
 * and banner images, menu sprite data and a MIDI track, sets the state to the sound prompt and
 * then starts a thread that runs this object. Each repaint clears the screen to black and, unless
 * frozen, passes drawing to the routine for the current value of the state field. Some draw
 * routines also change state: the splash moves to the main menu once idleTick passes 49, and a
 * finished main-menu fade releases the menu resources and switches to loading.
 */

import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {
  /**
   * Splash frames: drawSplash shows the first while idleTick is at most 25 and the second up to
   * 49.
   */
  Image splashFrame0;
  Image splashFrame1;
  boolean enabled = true;
  int idleTick;
  Image gameNameImage;
  Image backgroundImage;
  Image bannerImage;
  Image arrowImage;
  Image buttonImage;
  Image iconImage;
  int offsetY;
  /**
   * Six labels, in order: continue, music on, help, back to main menu, quit, music off.
   */
	/**
	 * Only the first five labels are drawn; the last one takes the place of index 1 whenever
	 * soundOn is false.
	 */
  private String[] menuItemLabels = new String[]{
      "继续游戏", "音乐开", "帮助", "回主菜单", "退出游戏", "音乐关"
  };
  int selection;
  /**
   * KEY_UP shares -1 with KEY_NONE, and KEY_DOWN shares -2 with KEY_DOWN_ALT, so one switch cannot
   * use both names of a pair as separate cases.
   */
  public static final byte KEY_UP = -1;
  public static final byte KEY_DOWN = -2;
  /**
   * Set in the constructor to Graphics anchor sums: 36 is BOTTOM|LEFT, 40 is BOTTOM|RIGHT, 33 is
   * BOTTOM|HCENTER and 17 is TOP|HCENTER.
   */
  public final int BOTTOM_LEFT_ANCHOR;
  public final int BOTTOM_RIGHT_ANCHOR;
  public final int BOTTOM_CENTER_ANCHOR;
  public final int TOP_CENTER_ANCHOR;
  public static final byte STATE_SPLASH = 0;
  public static final byte STATE_MAIN_MENU = 1;
  public static final byte STATE_LOADING = 2;
  public static final byte STATE_GAME = 3;
  public static final byte STATE_OPTIONS = 4;
  public static final byte STATE_HELP = 5;
  public static final byte STATE_CONTINUE_ASK = 6;
  public static final byte STATE_WIN = 7;
  public static final byte STATE_SOUND_ASK = 8;
  public static final byte STATE_INTRO = 10;
  public static final byte STATE_QUIT = 11;
  public static final byte KEY_STAR = 42;
  public static final byte KEY_POUND = 35;
  /**
   * The digit keys use the character codes of '0' to '9', which are the values of the MIDP KEY_NUM
   * constants.
   */
  public static final byte KEY_0 = 48;
  public static final byte KEY_1 = 49;
  public static final byte KEY_2 = 50;
  public static final byte KEY_3 = 51;
  public static final byte KEY_4 = 52;
  public static final byte KEY_5 = 53;
  public static final byte KEY_6 = 54;
  public static final byte KEY_7 = 55;
  public static final byte KEY_8 = 56;
  public static final byte KEY_9 = 57;
  public static final byte KEY_NONE = -1;
  public static final byte KEY_DOWN_ALT = -2;
  public static final byte KEY_LEFT = -3;
  public static final byte KEY_RIGHT = -4;
  public static final byte KEY_FIRE = -5;
  public static final byte KEY_SOFT_LEFT = -6;
  public static final byte KEY_SOFT_RIGHT = -7;
  MainMIDlet midlet;
  static boolean midp2Drawing = true;
  static boolean isPaused = false;
	//背景音乐的开关
    /**
     * True when sound is on: state 8 sets it when it unmutes and clears it when it mutes, and
     * resuming music checks it to re-apply mute.
     */
  static boolean soundOn = false;
  /**
   * Screen size is fixed at 240x320 and is not read from the canvas; centerX and centerY are kept
   * as half of these by hand, so all four must change together.
   */
  /**
   * Copied into bubbleX on every stage 1 or stage 2 load, so the bubble always starts at this x.
   */
    /**
     * The player is clamped to the visible strip from cameraX + 20 to cameraX + screenWidth - 20;
     * with cameraX 100 and the default width of 240, that is 120 to 320.
     */
	//屏幕宽度和高度
   /**
    * Screen size in pixels. Every panel, dialogue and curtain size in drawScene comes from these,
    * e.g. panel height screenHeight / 3 = 106.
    */
  static int screenWidth = 240;
  static int screenHeight = 320;
	//屏幕的中心位置
   /**
    * Start at half the default screen size. They are separate statics, so changing screenWidth or
    * screenHeight leaves them as they are.
    */
  /**
   * These are fixed at half of the 240x320 defaults and do not follow the real canvas size.
   */
  static int centerX = 120;
  static int centerY = 160;
  /**
   * Both camera coordinates are zeroed on every stage 1 or 2 load before updateCamera runs, so the
   * -160 start of cameraY only holds until the first level is built.
   */
	//相机横坐标
   /**
    * Camera origin in world pixels. drawScene turns a world position into a screen position by
    * subtracting it, as in posX - cameraX, and its pans move cameraX 6 to 12 px per call.
    */
  static int cameraX;
	/**
	 * updateCamera always keeps cameraY between -320 and -160.
	 */
   /**
    * The default of -160 puts world y 0 at screen y 160.
    */
    // The camera starts half a screen above the origin, so with the 320 px default cameraY is
    // -160 and world y 0 lands at screen mid-height.
  static int cameraY = -160;
  long frameDelay = 80L;
   /**
    * Drives every timed wait in drawScene, which compares it and resets it to 0 but never
    * increments it. The waits end only if it grows between calls.
    */
  int frameCounter = 0;
  int state;
    /**
     * Direction input read by update: 2 gives velocity (0, -6), 8 gives (0, 6), 4 faces direction
     * 0 with (-10, 0), 6 faces direction 1 with (10, 0), and 0 stops a moving player.
     */
    /**
     * Direction code of the key held now: 2, 8, 4, 6 or 5 while a key is down, and 0 after any key
     * is released.
     */
  public int heldDirection;
  Font font;
  Image bgImage;
  Image bottomBannerImage = null;
  Image soundAskImage;
  Image background;
  Image[] images = new Image[10];
  int[] progressValues = new int[6];
  InfoScreen menu;
  int loadPercent;
   /**
    * worldIndex selects the script drawScene runs (0 to 5) and level selects the part within it.
    * The end of each script rewrites both and sets stage to 1.
    */
  int stage = 1;
	//声音
  SoundPlayer music;
	/**
	 * fadeColor is worked out one call after it is drawn, so each drawFade call paints the value
	 * chosen on the call before.
	 */
  int fadeColor = 0;
  int targetStage;
    /**
     * worldIndex and level pick the special cases: world 0 level 1 mirrors damage onto
     * scriptedActor, world 2 level 0 respawns the player in action 1, and world 4 ends defeated
     * soldiers in action 16.
     */
  int worldIndex = 0;
  int level;
  static SpriteSheet[] spriteSheets;
	//当前场景
   /**
    * drawScene reads gameScene.mapWidth as the scene's right edge when panning, clamping
    * cameraX to section - screenWidth.
    */
  MapBackdrop gameScene;
  MapBackdrop pendingScene;
	//主人公
  Fighter player;
  boolean playerDead;
  SpriteSheet playerSheet;
  SpriteSheet enemySheet;
	//得分
  int score = 0;
  int[] stageScores;
  int[] enemyCounts;
	//菜单模式
  int screenMode = -1;
  int menuCursor = 0;
	//帮助界面状态：0进入，1显示，2退出
  int helpPhase = 0;
    /**
     * Score bubble motion: 0 hidden, 1 sliding in from the right, any other value sliding back
     * out.
     */
  int bubblePhase = 0;
  Fighter currentEffect = null;
  SpriteSheet effectSheet;
  int effectFrame;
  Vector enemies;
  Vector bullets;
  Random random;
  int spawnTimer;
  int spawnInterval;
  int spawnCount;
  int waveIndex;
  SpriteSheet bulletSheet;
  int bulletSpeed;
  int shotCooldown;
  int scrollOffset = 0;
  /**
   * Takes screenWidth when the instance is created, which places the value one full screen to the
   * right; doneLabelX below starts the same way.
   */
  int scrollX = screenWidth;
  int scrollSpeed;
  boolean isFiring;
  int fireTimer;
  int reloadTimer;
   /**
    * drawScene clears this to end a cut-scene step. It sets it true only when world 2 moves from
    * level 0 to level 1.
    */
  boolean inScene = true;
   /**
    * Used as a sub-step counter for panels and cut-scenes: 0 slides a panel open, 1 shows its
    * text, and higher values page, close or run follow-up steps.
    */
  int sceneStep = 0;
  int comboLimit = 10;
  boolean isFadingOut;
  int fadeDone;
  boolean isBossStage;
    /**
     * Frame counter of the rising fast/invincible label; it runs 0..5 and then clears both
     * flags.
     */
  int powerUpFrame;
    /**
     * Incremented each time action 32 consumes a life.
     */
   /**
    * The result screen's counters are zeroed, and doneLabelX set to screenWidth, when a result
    * screen times out.
    */
  int deathCount;
  Fighter boss;
  int bossPhase;
  Vector explosions;
  boolean fired;
  boolean isHit;
    /**
     * Counts the player's hits on soldiers. It is a single field on the game, so hits on any
     * soldier add to it, and the next stunned soldier resets it when it goes past 5.
     */
  int soldierHits;
  SpriteSheet explosionSheet;
  int itemTimer;
  int itemType;
  int itemX;
  int lives = 3;
  Fighter item;
  boolean isShaking;
  boolean isInvincible;
  boolean showHint;
  boolean isGameOver;
  boolean isStageClear;
  int shakeTimer;
  int invincibleTimer;
  int hintTimer;
  int gameOverTimer;
  int clearTimer;
  int bonusScore;
  int introY = -160;
  int introHeight = screenHeight;
  boolean isIntroDone;
  int textScroll;
  int textLine;
  boolean isDialogShown;
  int dialogIndex;
  /**
   * Stage 2 reads entries 2, 3 and 4 of animator.loadSaved() while rebuilding the player.
   */
  Animator animator;
  boolean isSaved;
  int saveSlot;
  boolean isReady = false;
  int helpPage;
  int helpOffset;
  int helpCursor = 0;
  int doneTimer;
  int doneLabelX = screenWidth;
  int deathsShown;
  int extraLivesShown;
  int totalKills;
  int totalGold;
  boolean frozen;
  Image loadingImage;
  /**
   * These vectors are static, so every canvas instance shares them.
   */
  static Vector queuedItems = new Vector();
  static Vector removedItems = new Vector();
    /**
     * Sprite sheets shared by all canvases; renderFrame uses index 2 for the world 0 cutscene
     * effect.
     */
  /**
   * Shared across instances and replaced on each level load; its length is 5, 6 or 7 depending on
   * worldIndex. Slot 0 is always read from /000Data and slot 2 from /002Data, while slot 1 is the
   * sheet that differs per world.
   */
   /**
    * drawScene uses only index 2 and frame set 23 from these sheets, for its 18-frame effect
    * loops.
    */
  static SpriteSheet[] worldSheets;
  SpriteSheet gameUiData;
  SpriteSheet fontSprites;
  /**
   * Four ints from gameUiData.frameRects row 0: columns 4 and 5 as they are, then column 6 minus
   * column 4 and column 7 minus column 5, giving a start point followed by an extent.
   */
  int[] healthBar;
  /**
   * Built like healthBar, but from columns 8 to 11 of the same table row.
   */
  int[] manaBar;
  SpriteSheet effectSprites;
  int animFrame;
  /**
   * handleKeyPress searches this list for kind 3 pickups, and an entry is removed from it once it
   * is picked up.
   */
   /**
    * Every element is cast to Fighter when scanned, so only Fighter objects may be added. Scripted
    * waves are appended here, and each world change empties the Vector.
    */
  Vector actors;
	//镜头右边界
   /**
    * Right edge for several pans. World 4 shrinks it by 200 once its opening pan ends.
    */
  int levelWidth;
    /**
     * Index of the current section of the level; it picks the row of StageData.mapLayoutTable and
     * gates the boss bars.
     */
	//场景块的编号
  int section;
  int frameTick;
  SpriteSheet comboDigits;
    /**
     * Frame of the score bubble's digits; it counts up to 2 and then holds there, so the digits
     * animate once and stay.
     */
    /**
     * Hit-bubble state: every hit the player lands sets bubblePhase to 1, raises bubbleValue and
     * zeroes bubbleDone and bubbleFrame; update then counts bubbleDone and sets bubblePhase to 2
     * once it passes 5.
     */
  int bubbleFrame;
  int bubbleValue;
  int bubbleX;
  int bubbleDone;
  int arrowFrame;
    /**
     * Step reached in the current scripted scene; keyPressed reads it together with sceneStep,
     * dialogFrame and dialogLine.
     */
   /**
    * Step index of the current script. Each branch of drawScene handles one value, and most
    * advance it only when their condition is met, so one value can last many calls.
    */
  int checkpoint;
   /**
    * Current panel opening in pixels. It rises to screenHeight / 3 and falls to 0 or below, then
    * is set back to 10 as the next starting value.
    */
  int panelY;
  boolean shutterRunning;
   /**
    * A scripted Fighter that drawScene moves, animates through setAction and uses as the anchor
    * for effects. It can be removed from actors and still be used for positions.
    */
  Fighter scriptedActor;
  /**
   * Set by pickups with action 12 or 13; nothing in this class clears it.
   */
  boolean fastMode;
  /**
   * Set by pickups with action 14 or 15; nothing in this class clears it.
   */
  boolean invincible;
   /**
    * Dialogue box sheet, always drawn with x 0 and y screenHeight and the current dialogFrame as the
    * frame argument.
    */
  SpriteSheet dialogData;
   /**
    * Dialogue box frame, 0 to 3. Each call draws that frame and increments it, and text is drawn
    * only once it has passed 3 and been clamped back. Starting from 0, the text first appears on
    * the fourth call.
    */
  int dialogFrame;
   /**
    * Picks the current line when one checkpoint holds several lines of dialogue.
    */
  int dialogLine;
    /**
     * Guards handleHit so that the switch of an enemy to action 7 at exactly 600 happens once per
     * game object.
     */
  boolean bossKnockedDown;
	//保存检测框的坐标
   /**
    * World position of the single effect in world 0, level 1. It is set from the screen centre's
    * world position just before the effect plays.
    */
  int effectX;
  int effectY;
   /**
    * True while that world-0 effect is playing.
    */
  boolean cutsceneActive;
  int cutsceneFrame;
  int extraLives;
    /**
     * Arrows drawn before the actors, and so painted under them.
     */
  static Vector propsBehind = new Vector();
    /**
     * Arrows drawn after the actors, and so painted over them.
     */
  static Vector propsInFront = new Vector();
  int introFrame;
	//水平位移,在场景推移时用
  int shutterX;
   /**
    * The world-5 dialogue reads this only as exact marks 15, 35 and 55. drawScene never changes
    * it, so a line advances only on a call where it holds exactly that value.
    */
  int frameCount;
  int status;
  /**
   * Set when fire is pressed during attack actions 13 to 15 after frame 1, and cleared on every
   * level load.
   */
    /**
     * When set while a combo step 13, 14 or 15 is playing, that step chains into the next one; it
     * is cleared at the end of every step, so each step needs fresh input.
     */
  boolean attackQueued;
  int comboCount;
  /**
   * Holds the player at index 0, followed by the other spawned Fighters in spawn table order; a
   * new Vector is made on each stage 1 or 2 load.
   */
  Vector objects;
    /**
     * World-space bounds for knocked-back enemies, which are kept 20 pixels inside cameraMin and
     * levelWidth, not inside the screen.
     */
	//镜头左边界
   /**
    * Left stop for the pans that bring the camera back after a cut-scene.
    */
  int cameraMin;
  Vector effects;
  /**
   * Pickups 16, 17 and 19 are refused while weapon already has that same action, and keys 42 and
   * 35 only act on particular weapon actions.
   */
    /**
     * The Fighter the player carries; uses counts what is left, and actions 12, 20 and 26 each
     * spend one, dropping the weapon when uses reaches 0.
     */
  Fighter weapon;
  /**
   * The four weapon flags are all cleared on stage 0 and whenever the player touches any pickup, so a
   * single pickup leaves at most one of them true.
   */
    /**
     * One-shot pickups consumed at the end of action 24 or 25, checked in the order blue, red,
     * yellow: blue gives a weapon in action 16 with 3 uses, red gives 17 with 3, and yellow gives
     * 19 with 1.
     */
  boolean hasRedWeapon;
  boolean hasBlueWeapon;
  boolean hasGreenWeapon;
  boolean hasYellowWeapon;
  static boolean cameraActive = true;
    /**
     * The actions of the player and the enemies that have names; the others are bare numbers. A
     * pickup's or a scripted actor's action is its own animation and does not use these names.
     */
  private static final int STA_MOVE = 3;
  private static final int STA_WALK = 4;
  private static final int STA_HURT = 5;
  private static final int STA_KNOCKBACK = 7;
  private static final int STA_GET_UP = 8;
  private static final int STA_SPECIAL = 21;
    /**
     * Counts enemy attacks that landed on the player; once it exceeds 5, the next end of hit stun
     * turns into a full knockdown (action 7) and the count restarts.
     */
  int hitsTaken;
    /**
     * Set on frame 6 of action 12: the dash goes 120 pixels from the player's current x in the
     * facing direction, on the player's current row.
     */
  boolean dashing;
  int dashTarget;
  int dashY;
    /**
     * Grace after a knockdown. While this is true, enemy and soldier attacks skip the player;
     * invulnerableTimer counts the frames until it clears.
     */
  boolean invulnerable;
  int invulnerableTimer;
  int fadeStep;
  WrappedText helpPanel;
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
  // The result screen: points shown, and the x of its first sliding title word
  int pointsShown;
  int missionLabelX;
  int counter;
  int eliminatedEnemiesNumber;


  public void setEnabled(boolean enabled) {
    if (this.enabled != enabled) {
      this.enabled = enabled;
    }
  }
  /**
   * Assigns the four final anchors first, then loads images and data. The state field is set to 8
   * (STATE_SOUND_ASK), so the first screen drawn is the sound prompt.
   */
  public GameCanvas(MainMIDlet midlet) {
    BOTTOM_LEFT_ANCHOR = 36;
    BOTTOM_RIGHT_ANCHOR = 40;
    BOTTOM_CENTER_ANCHOR = 33;
    TOP_CENTER_ANCHOR = 17;
    splashFrame0 = ImageUtil.loadImage("/logo0.png");
    splashFrame1 = ImageUtil.loadImage("/logo1.png");
    setFullScreenMode(true);
    background = ImageUtil.loadImage("/other/MAIN.png");
    soundAskImage = ImageUtil.loadImage("/other/soundAsk.png");
    gameNameImage = ImageUtil.loadImage("/other/gameName.png");
    bottomBannerImage = ImageUtil.loadImage("/other/006.png");
    images = new Image[10];
    images[0] = ImageUtil.loadImage("/other/000.png");
    images[1] = ImageUtil.loadImage("/other/001.png");
    images[2] = ImageUtil.loadImage("/other/002.png");
    images[3] = ImageUtil.loadImage("/other/003.png");
    images[4] = ImageUtil.loadImage("/other/004.png");
    images[5] = ImageUtil.loadImage("/other/005.png");
    // Slot 7 holds 008.png and slot 8 holds 007.png, so an array index does not always match a
    // file number; slot 9 is left null.
    images[6] = ImageUtil.loadImage("/other/006.png");
    images[7] = ImageUtil.loadImage("/other/008.png");
    images[8] = ImageUtil.loadImage("/other/007.png");

    backgroundImage = ImageUtil.loadImage("/other/last.png");
    DataReader reader = new DataReader();
    reader.open("/menuData");
    SpriteSheet sprite = new SpriteSheet(reader, 0);
    this.menu = new InfoScreen(sprite, midlet, this);

    this.music = new SoundPlayer();
    this.music.load("/mid/tiger.mid", 1);
    this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC, Font.SIZE_SMALL);
    this.midlet = midlet;
    this.animator = new Animator("KangRi");
    this.state = STATE_SOUND_ASK;
    // The thread starts last, so every field above is assigned before this object's run method
    // begins.
    new Thread(this).start();
  }

  protected void paint(Graphics g) {
    g.setColor(0);
    g.fillRect(0, 0, screenWidth, screenHeight);
    g.setFont(this.font);
    // While frozen, only the prompt to press the confirm key is drawn and the state is ignored.
    if (frozen) {
      g.setColor(0xFFFFFF);
      g.drawString("按确定键继续！", centerX, centerY, TOP_CENTER_ANCHOR);
      return;
    }

    // A state with no case here, such as STATE_HELP, gets only the black fill.
    switch (state) {
      case STATE_SPLASH:
        drawSplash(g);
        break;

      case STATE_MAIN_MENU:
        drawMainMenu(g);
        break;

      case STATE_OPTIONS:
        paintState(g);
        break;

      case STATE_CONTINUE_ASK:
        drawContinueAsk(g);
        break;

      case STATE_WIN:
        drawWinScreen(g);
        break;

      case STATE_SOUND_ASK:
        drawSoundAsk(g);
        break;

      case STATE_QUIT:
        drawExitDialog(g);
        break;

      // -1 has no named constant; it selects the exit confirmation.
      case -1:
        drawExitConfirm(g);
        break;

      case STATE_LOADING:
        drawLoading(g);
        break;

      case STATE_GAME:
        // gameScene must be non-null whenever the state is STATE_GAME.
        gameScene.drawBackdrop(g);
        renderFrame(g);
        break;

      case STATE_INTRO:
        paintIntro(g);
    }
  }

  public void drawMoreGames(Graphics g) {
    // The backdrop is centered on the screen; the two lines above the middle sit on the center
    // point and the link line hangs below it.
    g.drawImage(this.backgroundImage, screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
    g.setColor(0xFFFFFF);
    g.drawString("更多精彩游戏", screenWidth >> 1, (screenHeight >> 1) - 20, BOTTOM_CENTER_ANCHOR);
    g.drawString("尽在游戏频道", screenWidth >> 1, screenHeight >> 1, BOTTOM_CENTER_ANCHOR);
    g.drawString("wap.games.example", screenWidth >> 1, (screenHeight >> 1) + 20, TOP_CENTER_ANCHOR);
    g.drawString("是", 4, screenHeight - 4, BOTTOM_LEFT_ANCHOR);
    g.drawString("否", screenWidth - 4, screenHeight - 4, BOTTOM_RIGHT_ANCHOR);
  }

  public void drawExitConfirm(Graphics g) {
    g.drawImage(this.backgroundImage, screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
    g.setColor(0xFFFFFF);
    g.drawString("退出游戏", screenWidth >> 1, screenHeight >> 1, BOTTOM_CENTER_ANCHOR);
    g.drawString("是", 4, screenHeight - 4, BOTTOM_LEFT_ANCHOR);
    g.drawString("否", screenWidth - 4, screenHeight - 4, BOTTOM_RIGHT_ANCHOR);
  }
  /**
   * The left soft key exits through the midlet and the right soft key sets state 4
   * (STATE_OPTIONS); any other key does nothing.
   */
  public void handleSoftKey(int keyCode) {
    if (keyCode == KEY_SOFT_LEFT) {
      this.midlet.quit();
    } else if (keyCode == KEY_SOFT_RIGHT) {
      this.state = STATE_OPTIONS;
    }

  }

  public void drawExitDialog(Graphics g) {
    g.drawImage(backgroundImage, screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
    g.setColor(0xFFFFFF);
    g.drawString("退出游戏", screenWidth >> 1, screenHeight >> 1, BOTTOM_CENTER_ANCHOR);
    g.drawString("是", 4, screenHeight - 4, BOTTOM_LEFT_ANCHOR);
    g.drawString("否", screenWidth - 4, screenHeight - 4, BOTTOM_RIGHT_ANCHOR);
  }

  private void drawLoading(Graphics g) {
    g.setColor(0);
    g.fillRect(0, 0, screenWidth, screenHeight);
    g.setColor(0xFFFFFF);
    // Anchor 0 is treated as TOP|LEFT, so the text starts 5 pixels right of center and 30 pixels
    // below it.
    g.drawString("载入中..." + loadPercent + "%", screenWidth / 2 + 5, screenHeight / 2 + 30, 0);

    // These put the loading image's top-left corner so that its right edge lies 10 pixels from the
    // screen edge and its bottom lies 15 pixels from the bottom.
    int width = screenWidth - this.loadingImage.getWidth() - 10;
    int height = screenHeight - this.loadingImage.getHeight() - 15;
    g.setColor(0);
    g.setClip(0, 0, width, height);
    // The shown part grows with the percent: with a 120-pixel image, 30% shows 36 pixels and the
    // whole image is shown at 100%.
    g.setClip(width, height, loadPercent * this.loadingImage.getWidth() / 100, this.loadingImage.getHeight());
    g.drawImage(this.loadingImage, width, height, 0);
  }

  private void drawMainMenu(Graphics g) {
    g.drawImage(background, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
    menu.paint(g);
    if (this.isFadingOut) {
      drawFade(g);
      // Once fadeDone reaches 1, the background and menu are set to null and music stops before
      // the switch to loading. Running this method again after that would dereference the null
      // menu, so the state must not return to the main menu until they are reassigned.
      if (fadeDone == 1) {
        this.background = null;
        this.menu = null;
        this.isFadingOut = false;
        this.fadeDone = 0;
        this.music.stop();
        this.setGameState(STATE_LOADING);
      }
    }

  }

  private void drawWinScreen(Graphics g) {
    g.setColor(0);
    g.fillRect(0, 0, screenWidth, screenHeight);
    g.setColor(0xFFFFFF);
    g.drawString("游戏胜利", centerX, centerY, TOP_CENTER_ANCHOR);
    g.drawString("请返回主菜单", centerX, centerY + 20, TOP_CENTER_ANCHOR);
    // The back label is right-aligned to the very edge of the screen, with no 4-pixel margin.
    g.drawString("返回", screenWidth, screenHeight - 4, BOTTOM_RIGHT_ANCHOR);
  }

  private void drawSoundAsk(Graphics g) {
    g.setColor(0);
    g.fillRect(0, 0, screenWidth, screenHeight);
    // The title's center is placed at half its height plus 13, so its top lies about 13 pixels
    // below the screen top.
    g.drawImage(gameNameImage, centerX, gameNameImage.getHeight() / 2 + 13, Graphics.HCENTER | Graphics.VCENTER);
    // The banner is placed using the prompt's height h. With h = 40, the prompt covers rows 280 to
    // 320 and the banner's top is at 320 - 60 = 260.
    g.drawImage(bottomBannerImage, (screenWidth - bottomBannerImage.getWidth()) / 2, screenHeight - soundAskImage.getHeight() * 3 / 2, 0);
    g.drawImage(soundAskImage, centerX, screenHeight - soundAskImage.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
  }

  private void drawSplash(Graphics g) {
    g.setColor(0xFF, 0xFF, 0xFF);
    g.fillRect(0, 0, screenWidth, screenHeight);
    if (idleTick <= 25) {
      g.drawImage(splashFrame0, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
    } else if (idleTick <= 49) {
      g.drawImage(splashFrame1, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
    } else {
      // Past tick 49 this frame shows only white, and the state change made inside paint takes
      // effect on the next repaint.
      this.state = STATE_MAIN_MENU;
    }
  }

  private void drawContinueAsk(Graphics g) {
    g.setColor(0);
    g.fillRect(0, 0, screenWidth, screenHeight);
    g.setColor(0xFFFFFF);
    g.drawString("是否继续游戏？", centerX, centerY, TOP_CENTER_ANCHOR);
    // Here "no" sits on the left and "yes" on the right, the reverse of the exit dialogs above.
    g.drawString("否", 0, screenHeight - 4, BOTTOM_LEFT_ANCHOR);
    g.drawString("是", screenWidth, screenHeight - 4, BOTTOM_RIGHT_ANCHOR);
  }

/*
 * Runs the game screen: each paint draws the play field and HUD, and each key press updates the
 * input direction or drives the current state's flow. renderFrame draws the arrows in propsBehind
 * first, then the actors, then the arrows in propsInFront. While those arrows are drawn, the actors
 * they touch are pushed back or made to bounce. It then draws the HUD, timed effects and boss
 * bars. Many of these draws also step per-frame counters, so every repaint moves those animations
 * forward one frame. keyPressed turns key codes into the 2/4/6/8/5 direction held in heldDirection,
 * which renderFrame reads for the player. It then routes the key by the numeric state: menu, play,
 * scripted scene, save prompt or sound prompt.
 */
    /**
     * Draws one frame in back-to-front order, and also advances every animation counter it
     * touches; calling it twice per tick would run those effects at double speed. It is set true
     * at the start and is called with false whenever the player is pushed back by an arrow, so the
     * last call of the frame tells whether the player was blocked.
     */
    private void renderFrame(Graphics g) {
        setEnabled(true);
        for (int i = 0; i < propsBehind.size(); i++) {
            Arrow arrow = (Arrow) propsBehind.elementAt(i);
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
                    dir = heldDirection;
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

                // Each actor's own dir goes to the collision test, as in the propsInFront loop
                // below. The hit box is stored as corners and converted to x, y, width and height.
                if (arrow.checkCollision(actor.hitBox[0], actor.hitBox[1], actor.hitBox[2] - actor.hitBox[0], actor.hitBox[3] - actor.hitBox[1], dir)) {
                    if (actor.spriteIndex == 0) {
                        // A hit only counts when the arrow's side faces the motion, for example
                        // moving up (2) into a side marked 8. The player is then stepped back by
                        // one velocity along that axis, which cancels this frame's move.
                        if ((heldDirection == 2 && arrow.hitSide == 8) || (heldDirection == 8 && arrow.hitSide == 2)) {
                            actor.posY -= actor.velY;
                            setEnabled(false);
                        } else if ((heldDirection == 4 && arrow.hitSide == 6) || (heldDirection == 6 && arrow.hitSide == 4)) {
                            actor.posX -= actor.velX;
                            setEnabled(false);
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
            // Actors in action 5 or 7 get a three-frame effect overhead, with effectFrame stepping
            // 0, 1, 2 and then stopping at 3. The effect row follows the player's current action:
            // 16 gives row 0, 21 gives row 4, and 12, 20 or 26 give row 3. Any other action gives
            // row 2, drawn 10 px lower. knockDirection 0 selects drawing mode 2 and any other value
            // selects mode 0.
            if ((actor.action == 5 || actor.action == 7) && actor.effectFrame < 3) {
                if (player.action == 16) {
                    if (actor.knockDirection == 0) {
                        effectSprites.drawFrame(actor.posX - cameraX, actor.posY - cameraY - 50, 0, actor.effectFrame, 2, g);
                    } else {
                        effectSprites.drawFrame(actor.posX - cameraX, actor.posY - cameraY - 50, 0, actor.effectFrame, 0, g);
                    }
                } else if (player.action == 21) {
                    if (actor.knockDirection == 0) {
                        effectSprites.drawFrame(actor.posX - cameraX, actor.posY - cameraY - 50, 4, actor.effectFrame, 2, g);
                    } else {
                        effectSprites.drawFrame(actor.posX - cameraX, actor.posY - cameraY - 50, 4, actor.effectFrame, 0, g);
                    }
                } else if (player.action == 12 || player.action == 20 || player.action == 26) {
                    if (actor.knockDirection == 0) {
                        effectSprites.drawFrame(actor.posX - cameraX, actor.posY - cameraY - 50, 3, actor.effectFrame, 2, g);
                    } else {
                        effectSprites.drawFrame(actor.posX - cameraX, actor.posY - cameraY - 50, 3, actor.effectFrame, 0, g);
                    }
                } else if (actor.knockDirection == 0) {
                    effectSprites.drawFrame(actor.posX - cameraX, actor.posY - cameraY - 40, 2, actor.effectFrame, 2, g);
                } else {
                    effectSprites.drawFrame(actor.posX - cameraX, actor.posY - cameraY - 40, 2, actor.effectFrame, 0, g);
                }
                actor.effectFrame++;
            }
            // Action 5 shows three font glyphs that rise 8 px per frame as riseFrame grows.
            if (actor.action == 5) {
                fontSprites.drawFrame(actor.posX - 2 - cameraX, actor.posY - cameraY - actor.riseFrame * 8 + 2, 31, 0, g);
                fontSprites.drawFrame(actor.posX - 30 - cameraX, actor.posY - cameraY - actor.riseFrame * 8, 32, 0, g);
                fontSprites.drawFrame(actor.posX + 8 - cameraX, actor.posY - cameraY - actor.riseFrame * 8, 26, 0, g);
                actor.riseFrame++;
                // Kind 2 also gets a 35 px health bar; the clip is reset first so the bar is not
                // cut by an earlier clip.
                if (actor.kind == 2) {
                    g.setClip(0, 0, screenWidth, screenHeight);
                    g.setColor(1114112);
                    g.fillRect(actor.posX - 20 - cameraX, actor.posY - 65 - cameraY, 35, 3);
                    g.setColor(0xff0000);
                    int barWidth = 0;
                    if (actor.hp > 0) {
                        // Width is hp*35/maxHp but never under 3 while hp is positive.
                        // For example hp 10 of maxHp 100 gives 3 (3.5 truncated), and hp
                        // 50 gives 17.
                        barWidth = (actor.hp * 35) / actor.maxHp > 3 ? (actor.hp * 35) / actor.maxHp : 3;
                    }
                    g.fillRect(actor.posX - 20 - cameraX, actor.posY - 65 - cameraY, barWidth, 3);
                }
            }
        }

        // Same arrow pass as above for the arrows drawn over the actors. This pass also feeds each
        // actor's own dir to the collision test, and it uses continue to skip actors that neither
        // block nor bounce.
        for (int i = 0; i < propsInFront.size(); i++) {
            Arrow arrow = (Arrow) propsInFront.elementAt(i);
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
                    dir = heldDirection;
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
                        setEnabled(false);
                    } else if ((dir == 4 && arrow.hitSide == 6) || (dir == 6 && arrow.hitSide == 4)) {
                        actor.posX -= actor.velX;
                        setEnabled(false);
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

        // The power-up label rises 8 px per frame over the player for six frames (powerUpFrame
        // 0..5). After that both power-up flags are cleared, so the effect lasts exactly that
        // long.
        if (fastMode || invincible) {
            fontSprites.drawFrame(player.posX - 2 - cameraX, player.posY - cameraY - powerUpFrame * 8, 30, 0, g);
            if (fastMode) {
                fontSprites.drawFrame(player.posX - 30 - cameraX, player.posY - cameraY - powerUpFrame * 8, 34, 0, g);
            } else if (invincible) {
                fontSprites.drawFrame(player.posX - 30 - cameraX, player.posY - cameraY - powerUpFrame * 8, 47, 0, g);
            }
            fontSprites.drawFrame(player.posX + 8 - cameraX, player.posY - cameraY - powerUpFrame * 8, 37, 0, g);
            fontSprites.drawFrame(player.posX + 12 - cameraX, player.posY - cameraY - powerUpFrame * 8, 35, 0, g);
            powerUpFrame++;
            if (powerUpFrame > 5) {
                powerUpFrame = 0;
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

        // HUD frame, then the bars at the x, y positions held in healthBar and manaBar; index 2
        // is the width and index 3 the height.
        gameUiData.drawFrame(0, 0, 0, 0, g);
        gameUiData.drawFrame(healthBar[0], healthBar[1], 1, 0, g);
        gameUiData.drawFrame(manaBar[0], manaBar[1], 2, 0, g);

        g.setColor(0);
        if (player.hp >= 0) {
            // Black covers the lost share of health from the right end. For example maxHp 100,
            // hp 75 and width 60 give a 15 px black strip at the right.
            int hpWidth = ((player.maxHp - player.hp) * healthBar[2]) / player.maxHp;
            g.fillRect(healthBar[0] + healthBar[2] - hpWidth, healthBar[1], hpWidth, healthBar[3]);
        }

        // Mana uses the same right-anchored cover, with maxPower as the maximum and power as the
        // amount remaining.
        int manaWidth = ((player.maxPower - player.power) * healthBar[2]) / player.maxPower;
        g.fillRect(manaBar[0] + manaBar[2] - manaWidth, manaBar[1], manaWidth, manaBar[3]);

        dialogData.drawFrame(22, 65, 21, 0, g);

        // One icon per life, 30 px apart, starting at x 35 on the bottom edge.
        for (int i = 0; i < lives; i++) {
            dialogData.drawFrame(35 + 30 * i, screenHeight - 2, 6, 0, g);
        }

        // At 10000 points a five-frame animation plays over the player, one frame per repaint.
        // Then 10000 points are traded for a life and extraLives is advanced. For example 12500
        // becomes 2500 with one more life. A score of 20000 or more runs the trade again on the
        // following frames.
        if (score >= 10000) {
            dialogData.drawFrame(player.posX - cameraX, player.posY - cameraY, 1, dialogFrame, 0, g);
            dialogFrame++;
            if (dialogFrame > 4) {
                dialogFrame = 0;
                lives++;
                score -= 10000;
                extraLives++;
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
        if (bubblePhase > 0) {
            if (bubbleValue > 0 && bubbleValue < 10) {
                comboDigits.drawFrame(bubbleX - 10, 70, 0, 0, g);
                comboDigits.drawFrame(bubbleX - 10, 70, bubbleValue, bubbleFrame, 0, g);
                bubbleFrame++;
                if (bubbleFrame > 2) {
                    bubbleFrame = 2;
                }
            } else if (bubbleValue >= 10) {
                comboDigits.drawFrame(bubbleX - 10, 70, 0, 0, g);
                comboDigits.drawFrame(bubbleX - 30, 70, bubbleValue / 10, bubbleFrame, 0, g);
                comboDigits.drawFrame(bubbleX - 10, 70, bubbleValue % 10, bubbleFrame, 0, g);
                bubbleFrame++;
                if (bubbleFrame > 2) {
                    bubbleFrame = 2;
                }
            }

            // Slides in 20 px per frame and stops at screenWidth - 80. When sliding out it resets
            // everything once it reaches screenWidth, so the bubble can be shown again.
            if (bubblePhase == 1) {
                bubbleX -= 20;
                if (bubbleX <= screenWidth - 80) {
                    bubbleX = screenWidth - 80;
                }
            } else {
                bubbleX += 20;
                if (bubbleX >= screenWidth) {
                    bubbleX = screenWidth;
                    bubbleValue = 0;
                    bubblePhase = 0;
                    bubbleDone = 0;
                }
            }
        }

        // When frameTick reaches the value in column 2 of the current section's layout row, a
        // 9-frame looping arrow is drawn near the level's right end.
        if (frameTick == StageData.mapLayoutTable[worldIndex][level][section][2]) {
            gameUiData.drawFrame(levelWidth - 20 - cameraX, centerY + 30, 1, arrowFrame, 0, g);
            arrowFrame++;
            if (arrowFrame > 8) {
                arrowFrame = 0;
            }
        }

        // Boss health bar for fixed world, level and section pairs, all in section 1. It is built
        // as a black 200x16 border, a yellow 198x14 ring and a red 196x12 fill. A clip of width
        // 196 - hp*196/maxHp then limits a black fill that covers the lost part from the
        // left: full hp leaves it all red, and half the hp blacks out the left 98 px.
        if (worldIndex == 5 && level == 2 && section == 1) {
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
            g.setClip(42, screenHeight - 14, 196 - (scriptedActor.hp * 196) / scriptedActor.maxHp, 12);
            g.fillRect(42, screenHeight - 14, 196, 12);
        } else if (worldIndex == 4 && level == 1 && section == 1) {
            g.setColor(0);
            g.fillRect(40, screenHeight - 16, 200, 16);
            g.setColor(0xffff00);
            g.fillRect(41, screenHeight - 15, 198, 14);
            g.setColor(0xff0000);
            g.fillRect(42, screenHeight - 14, 196, 12);
            g.setColor(0);
            g.setClip(42, screenHeight - 14, 196 - (scriptedActor.hp * 196) / scriptedActor.maxHp, 12);
            g.fillRect(42, screenHeight - 14, 196, 12);
            dialogData.drawFrame(screenWidth, screenHeight, 14, 0, g);
        } else if (worldIndex == 3 && level == 2 && section == 1) {
            g.setColor(0);
            g.fillRect(40, screenHeight - 16, 200, 16);
            g.setColor(0xffff00);
            g.fillRect(41, screenHeight - 15, 198, 14);
            g.setColor(0xff0000);
            g.fillRect(42, screenHeight - 14, 196, 12);
            g.setColor(0);
            g.setClip(42, screenHeight - 14, 196 - (scriptedActor.hp * 196) / scriptedActor.maxHp, 12);
            g.fillRect(42, screenHeight - 14, 196, 12);
            dialogData.drawFrame(screenWidth, screenHeight, 15, 0, g);
        } else if (worldIndex == 1 && level == 1 && section == 1) {
            g.setColor(0);
            g.fillRect(40, screenHeight - 16, 200, 16);
            g.setColor(0xffff00);
            g.fillRect(41, screenHeight - 15, 198, 14);
            g.setColor(0xff0000);
            g.fillRect(42, screenHeight - 14, 196, 12);
            g.setColor(0);
            g.setClip(42, screenHeight - 14, 196 - (scriptedActor.hp * 196) / scriptedActor.maxHp, 12);
            g.fillRect(42, screenHeight - 14, 196, 12);
            dialogData.drawFrame(screenWidth, screenHeight, 13, 0, g);
        } else if (worldIndex == 0 && level == 1 && section == 1) {
            g.setColor(0);
            g.fillRect(40, screenHeight - 16, 200, 16);
            g.setColor(0xffff00);
            g.fillRect(41, screenHeight - 15, 198, 14);
            g.setColor(0xff0000);
            g.fillRect(42, screenHeight - 14, 196, 12);
            g.setColor(0);
            g.setClip(42, screenHeight - 14, 196 - (scriptedActor.hp * 196) / scriptedActor.maxHp, 12);
            g.fillRect(42, screenHeight - 14, 196, 12);
        }

        // World 0 cutscene effect plays 18 frames (0..17) at effectX, effectY and then switches
        // itself off.
        if (worldIndex == 0 && cutsceneActive) {
            worldSheets[2].drawFrame(effectX - cameraX, effectY - cameraY, 23, cutsceneFrame, 0, g);
            cutsceneFrame++;
            if (cutsceneFrame > 17) {
                cutsceneFrame = 0;
                cutsceneActive = false;
            }
        }

        gameUiData.drawFrame(0, screenHeight, 21, 0, g);

        // The scripted-scene overlay and then the shutters are drawn last, over everything else in
        // the frame.
        if (inScene) {
            drawScene(g);
        }

        if (shutterRunning) {
            drawShutters(g);
        }
    }
    /**
     * Handles one key press; the key goes either to resuming from a frozen state or to the
     * direction mapping and then the current state's handler, never both.
     */
    protected void keyPressed(int keyCode) {
        // While frozen only the fire key (-5) does anything: it resumes and restarts the music for
        // the current state or world. soundOn is checked after play so that a muted game stays
        // silent.
        if (frozen && keyCode == KEY_FIRE) {
            frozen = false;
            if (state == STATE_INTRO || state == STATE_SOUND_ASK) {
                music.play("/mid/tiger.mid", 1);
            } else if (state == STATE_MAIN_MENU) {
                music.play("/mid/0.mid", -1);
            } else if (worldIndex == 0 || worldIndex == 3) {
                music.play("/mid/1.mid", -1);
            } else if (worldIndex == 1 || worldIndex == 4) {
                music.play("/mid/2.mid", -1);
            } else if (worldIndex == 2 || worldIndex == 5) {
                music.play("/mid/3.mid", -1);
            }
            if (!soundOn) {
                music.mute();
            }
            // Returning here keeps the resuming key from also acting as fire in the game.
            return;
        }

        // Both the digit keys (character codes for '2', '8', '4', '6', '5') and the negative codes
        // -1 to -5 map to the same keypad direction codes that renderFrame uses.
        if (keyCode == KEY_2 || keyCode == KEY_UP) {
            heldDirection = 2;
        } else if (keyCode == KEY_8 || keyCode == KEY_DOWN) {
            heldDirection = 8;
        } else if (keyCode == KEY_4 || keyCode == KEY_LEFT) {
            heldDirection = 4;
        } else if (keyCode == KEY_6 || keyCode == KEY_RIGHT) {
            heldDirection = 6;
        } else if (keyCode == KEY_5 || keyCode == KEY_FIRE) {
            heldDirection = 5;
        }

        switch (state) {
            case -1: {
                handleSoftKey(keyCode);
                break;
            }
            case STATE_MAIN_MENU: {
                // The menu handles the key itself; its resulting state and index then decide what
                // the canvas does.
                menu.keyPressed(keyCode);
                if (menu.state == 0) {
                    isFadingOut = true;
                } else if (menu.state == -1 && menu.menuIndex == 3 && (keyCode == KEY_FIRE || keyCode == KEY_5)) {
                    if (soundOn) {
                        music.unmute();
                    } else {
                        music.mute();
                    }
                } else if ((menu.state != 2 || menu.menuIndex != 2 || (keyCode != KEY_FIRE && keyCode != KEY_5)) && menu.state == 1) {
                    // Continuing needs a save: indices 0, 1, 4 and 5 of the saved record are
                    // world, level, lives and score, in the order save writes them. Without a save
                    // the menu goes back to state -1.
                    if (!animator.isEmpty()) {
                        worldIndex = animator.loadSaved()[0];
                        level = animator.loadSaved()[1];
                        lives = animator.loadSaved()[4];
                        score = animator.loadSaved()[5];
                        stage = 2;
                        setGameState(STATE_LOADING);
                    } else {
                        menu.state = -1;
                    }
                }
                break;
            }
            case STATE_GAME: {
                // During a scripted scene, fire presses only advance the scene counters, and each
                // world's checkpoint needs a set number of presses. In worlds 0, 2 and 5 at
                // checkpoint 0, a sceneStep of 1 or 2 each move up one step.
                if (inScene) {
                    if (worldIndex == 5) {
                        if (checkpoint == 0) {
                            if ((sceneStep == 1 || sceneStep == 2) && (keyCode == KEY_5 || keyCode == KEY_FIRE)) {
                                sceneStep++;
                            }
                        } else if (checkpoint == 1) {
                            // This press only counts once dialogFrame, which the scene itself
                            // advances, has reached 3. The press resets dialogFrame, and sceneStep
                            // advances after three counted presses here (four in world 0).
                            if (sceneStep == 1 && dialogFrame == 3 && (keyCode == KEY_5 || keyCode == KEY_FIRE)) {
                                dialogFrame = 0;
                                dialogLine++;
                                if (dialogLine > 2) {
                                    dialogLine = 0;
                                    sceneStep++;
                                }
                            }
                        }
                    } else if (worldIndex == 4) {
                        if (checkpoint == 0) {
                            if (sceneStep == 1 && (keyCode == KEY_5 || keyCode == KEY_FIRE)) {
                                sceneStep++;
                            }
                        } else if (checkpoint == 2) {
                            // Checkpoint 2 needs two presses: the first restarts scriptedActor's
                            // action 0, and the second clears the counters and moves to checkpoint
                            // 3.
                            if (dialogLine == 0) {
                                if (keyCode == KEY_5 || keyCode == KEY_FIRE) {
                                    dialogLine = 1;
                                    dialogFrame = 0;
                                    scriptedActor.setAction(0);
                                }
                            } else if (dialogLine == 1) {
                                if (keyCode == KEY_5 || keyCode == KEY_FIRE) {
                                    sceneStep = 0;
                                    dialogLine = 0;
                                    checkpoint = 3;
                                    dialogFrame = 0;
                                }
                            }
                        } else if (checkpoint == 5) {
                            // Checkpoint 5 needs three presses, counted in dialogLine, before
                            // moving to checkpoint 6 with the counters cleared.
                            if (dialogLine == 0) {
                                if (keyCode == KEY_5 || keyCode == KEY_FIRE) {
                                    dialogFrame = 0;
                                    dialogLine = 1;
                                }
                            } else if (dialogLine == 1) {
                                if (keyCode == KEY_5 || keyCode == KEY_FIRE) {
                                    dialogFrame = 0;
                                    dialogLine = 2;
                                }
                            } else if (dialogLine == 2) {
                                if (keyCode == KEY_5 || keyCode == KEY_FIRE) {
                                    sceneStep = 0;
                                    dialogLine = 0;
                                    dialogFrame = 0;
                                    checkpoint = 6;
                                }
                            }
                        }
                    } else if (worldIndex == 2) {
                        if (checkpoint == 0) {
                            if ((sceneStep == 1 || sceneStep == 2) && (keyCode == KEY_5 || keyCode == KEY_FIRE)) {
                                sceneStep++;
                            }
                        }
                    } else if (worldIndex == 3 || worldIndex == 1) {
                        if (checkpoint == 0) {
                            if (sceneStep == 1 && (keyCode == KEY_5 || keyCode == KEY_FIRE)) {
                                sceneStep++;
                            }
                        }
                    } else if (worldIndex == 0) {
                        if (checkpoint == 0) {
                            if ((sceneStep == 1 || sceneStep == 2) && (keyCode == KEY_5 || keyCode == KEY_FIRE)) {
                                sceneStep++;
                            }
                        } else if (checkpoint == 1) {
                            if (sceneStep == 1 && dialogFrame == 3 && (keyCode == KEY_5 || keyCode == KEY_FIRE)) {
                                dialogFrame = 0;
                                dialogLine++;
                                if (dialogLine > 3) {
                                    dialogLine = 0;
                                    sceneStep++;
                                }
                            }
                        }
                    }
                } else {
                    // Outside scripted scenes the key goes to normal play input, and the -6 soft
                    // key also switches to state 4.
                    handleKeyPress(keyCode);
                    if (keyCode == KEY_SOFT_LEFT) {
                        setGameState(STATE_OPTIONS);
                    }
                }
                break;
            }
            case STATE_OPTIONS: {
                handleKey(keyCode);
                break;
            }
            // Both soft keys first replace any stored save with the current world, level, health,
            // mana, lives and score. -7 then carries on into state 2, and -6 reloads the main menu
            // assets and returns to the menu from world 0, level 0.
            case STATE_CONTINUE_ASK: {
                if (keyCode == KEY_SOFT_RIGHT) {
                    if (!animator.isEmpty()) {
                        animator.clear();
                    }
                    animator.save(worldIndex, level, player.hp, player.power, lives, score);
                    stage = 2;
                    setGameState(STATE_LOADING);
                } else if (keyCode == KEY_SOFT_LEFT) {
                    if (!animator.isEmpty()) {
                        animator.clear();
                    }
                    animator.save(worldIndex, level, player.hp, player.power, lives, score);
                    background = ImageUtil.loadImage("/other/MAIN.png");
                    DataReader dataReader = new DataReader();
                    dataReader.open("/menuData");
                    SpriteSheet menuSheet = new SpriteSheet(dataReader, 0);
                    menu = new InfoScreen(menuSheet, midlet, this);
                    worldIndex = 0;
                    level = 0;
                    section = 0;
                    stage = 1;
                    inScene = true;
                    setGameState(STATE_MAIN_MENU);
                }
                break;
            }
            case STATE_WIN: {
                // Only -7 works here: it returns to the main menu from world 0, level 0 without
                // touching the save.
                if (keyCode == KEY_SOFT_RIGHT) {
                    worldIndex = 0;
                    level = 0;
                    inScene = true;
                    background = ImageUtil.loadImage("/other/MAIN.png");
                    DataReader dataReader = new DataReader();
                    dataReader.open("/menuData");
                    SpriteSheet menuSheet = new SpriteSheet(dataReader, 0);
                    menu = new InfoScreen(menuSheet, midlet, this);
                    setGameState(STATE_MAIN_MENU);
                }
                break;
            }
            case STATE_SOUND_ASK: {
                // Sound prompt: -6 turns sound off and -7 turns it on, each only if it is not
                // already in that state. The prompt images are then released and the game moves on
                // to state 10.
                if (keyCode == KEY_SOFT_LEFT) {
                    if (soundOn) {
                        music.mute();
                        soundOn = false;
                    }
                    bgImage = null;
                    soundAskImage = null;
                    bottomBannerImage = null;
                    setGameState(STATE_INTRO);
                } else if (keyCode == KEY_SOFT_RIGHT) {
                    if (!soundOn) {
                        music.unmute();
                        soundOn = true;
                    }
                    bgImage = null;
                    soundAskImage = null;
                    bottomBannerImage = null;
                    setGameState(STATE_INTRO);
                }
                break;
            }
        }
    }
    /**
     * Any release clears the direction, so heldDirection only reflects a key that is held down now.
     */
    protected void keyReleased(int keyCode) {
        heldDirection = 0;
    }

/*
 * Runs a fixed-rate game loop on the canvas's own thread and draws the intro. Each tick advances
 * wrap-around counters and then, unless frozen, acts on the current state. Loading raises a
 * percentage, calls switchScene at 80 and starts music and play at 100. In-game picks each actor's
 * update by kind, worldIndex and level, then runs scripted checks that set inScene and
 * checkpoint. The shutterRunning sweep moves to the next level and back into loading, and
 * setGameState is the single path that changes state and resets frameCounter.
 */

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
					case STATE_LOADING:
						// Starting from 0 in steps of 5, loadPercent equals 80 exactly on the 16th
						// frame, so switchScene runs once, and reaches 100 on the 20th frame.
						loadPercent += 5;
						if (loadPercent == 80) {
							switchScene();
						} else if (loadPercent >= 100) {
							// For stage 0 the state is not changed here, so the canvas stays in
							// STATE_LOADING with loadPercent back at 0.
							if (stage == 0) {
								if (soundOn) {
									music.play();
								}
							} else if (stage == 1
									|| stage == 2) {
								if (soundOn) {
									music.play();
								}
								setGameState(STATE_GAME);
							}
							loadingImage = null;
							loadPercent = 0;
						}
						break;
					case STATE_SPLASH:
						idleTick++;
						if (idleTick > 1000) {
							idleTick = 0;
						}
						break;
					case STATE_GAME:
						// While inScene is true, every actor update and scripted check is
						// skipped, but the sweep below still runs.
						if (!inScene) {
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
										// Before frameTick 15 the hp is held at maxHp; with
										// checkpoint 4 at frameTick 15 or 16 it is forced to 144,
										// and with checkpoint 5 at 17 or 18 to 72.
										if (frameTick < 15) {
											actor.hp = actor.maxHp;
										} else if (frameTick < 17
												&& checkpoint == 4) {
											actor.hp = 144;
										} else if (frameTick < 19
												&& checkpoint == 5) {
											actor.hp = 72;
										}
										// hp falling below 144 at checkpoint 3 (or below 72
										// at checkpoint 4) is clamped back to that value and
										// advances the checkpoint, which pauses updates via
										// inScene.
										if (actor.hp < 144
												&& checkpoint == 3) {
											actor.hp = 144;
											inScene = true;
											checkpoint = 4;
											actor.setAction(0);
											player.setAction(0);
											frameCounter = 0;
										} else if (actor.hp < 72
												&& checkpoint == 4) {
											actor.hp = 72;
											inScene = true;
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
									// dropFrame climbs to 12 and stays there: values 1 to 5 move with
									// the actor's own velocity, 6 to 11 move with velY forced to
									// 4, and 12 stops movement.
									actor.dropFrame++;
									if (actor.dropFrame > 12) {
										actor.dropFrame = 12;
									}
									if (actor.dropFrame < 6) {
										actor.move();
									} else if (actor.dropFrame < 12) {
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
									&& section == 1) {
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
									&& scriptedActor.action == 16) {
								// scriptedActor must be non-null whenever worldIndex 4 level 1 or
								// worldIndex 0 level 1 is active, since its fields are read
								// unguarded.
								if (scriptedActor.frame == 1) {
									for (int i = 0; i < actors.size(); i++) {
										actor = ((Fighter) actors.elementAt(i));
										if (actor.kind == 2) {
											actor.setAction(7);
											// direction 0 gives knockDirection 1 and direction 1 gives
											// knockDirection 0.
											actor.knockDirection = 1 - actor.direction;
											actor.hp = 0;
										}
									}
								} else {
									if (scriptedActor.animDone) {
										checkpoint = 4;
										player.setAction(3);
										actors.removeElement(scriptedActor);
										inScene = true;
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
											deathCount++;
											actors.removeElementAt(i);
											i--;
										}
									}
									// Once only two actors remain and the player is not in action
									// 32, the next checkpoint is reached.
									if (actors.size() == 2
											&& player.action != 32) {
										inScene = true;
										checkpoint++;
									}
								} else {
									// These checks use equality, so each fires only on the exact
									// frameTick with the matching checkpoint.
									if (frameTick == 10 && checkpoint == 2) {
										inScene = true;
										checkpoint++;
									} else if (frameTick == 22
											&& checkpoint == 5) {
										inScene = true;
										checkpoint++;
									}
								}
							}
							if (worldIndex == 3
									&& level == 2
									&& frameTick == 20) {
								inScene = true;
								checkpoint = 6;
								curtainTop = -centerY;
								curtainBottom = screenHeight;
							}
							if (worldIndex == 1
									&& level == 1
									&& frameTick == 26) {
								inScene = true;
								checkpoint = 5;
								curtainTop = -centerY;
								curtainBottom = screenHeight;
							}
							if (worldIndex == 0
									&& level == 1
									&& scriptedActor.hp <= 0) {
								inScene = true;
								checkpoint = 4;
							}
						}
						// Level transition: once the sweep completes, move on to the next level
						if (shutterRunning) {
							// From 0 the sweep reaches 360 after 12 frames and passes it on the
							// 13th (390), which resets it and advances the level.
							shutterX += 30;
							if (shutterX > 360) {
								shutterX = 0;
								section = 0;
								level++;
								frameTick = 0;
								shutterRunning = false;
								if (propsBehind.size() > 0) {
									propsBehind.removeAllElements();
								}
								if (propsInFront.size() > 0) {
									propsInFront.removeAllElements();
								}
								// Levels 0 to 2 reload directly; reaching 3 wraps level to 0 and
								// sets stage 1 before loading.
								if (level < 3) {
									if (soundOn) {
										music.stop();
									}
									setGameState(STATE_LOADING);
								} else {
									level = 0;
									stage = 1;
									if (soundOn) {
										music.stop();
									}
									setGameState(STATE_LOADING);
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
	 * introFrame drives the animation: after frame 10, rightImage cycles 3, 4, 5, middleImage
	 * follows rightImage by one and leftImage follows middleImage, wrapping 5 to 3. At frame 14,
	 * rightImage is 5, middleImage is 3 and leftImage is still 6. Past frames 32, 40 and 45 they
	 * lock to 6, 7 and 8, and after frame 60 the menu music loads and the state becomes
	 * STATE_MAIN_MENU.
	 */
	public void paintIntro(Graphics graphics) {
		introFrame++;
		graphics.setColor(0);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
		graphics.clipRect(0, 0, screenWidth + 1, screenHeight + 1);
		// Each image is centred on the given point.
		graphics.drawImage(images[0], screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
		int rightImage = 2;
		int middleImage = 1;
		int leftImage = 6;
		if (introFrame > 10) {
			rightImage = 3 + (introFrame % 3);
		}
		if (introFrame > 13) {
			if (rightImage == 5) {
				middleImage = 3;
			} else {
				middleImage = rightImage + 1;
			}
		}
		if (introFrame > 15) {
			if (middleImage == 5) {
				leftImage = 3;
			} else {
				leftImage = middleImage + 1;
			}
		}
		if (introFrame > 32) {
			middleImage = 6;
		}
		if (introFrame > 40) {
			rightImage = 7;
		}
		if (introFrame > 45) {
			leftImage = 8;
		}
		graphics.drawImage(images[leftImage], (screenWidth >> 1) - 53, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
		graphics.drawImage(images[middleImage], (screenWidth >> 1) - 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
		graphics.drawImage(images[rightImage], (screenWidth >> 1) + 51, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
		if (introFrame > 60) {
			introFrame = 0;
			music.release();
			music.load("/mid/0.mid", -1);
			if (soundOn) {
				music.play();
			}
			setGameState(STATE_MAIN_MENU);
		}
	}

	protected void setGameState(byte state) {
		// The loading image is loaded before state changes, so a paint in STATE_LOADING finds it set.
		if (state == STATE_LOADING) {
			loadingImage = ImageUtil.loadImage("/other/loading.png");
		}
		this.state = state;
		frameCounter = 0;
	}

/*
 * Builds and resets the play state for a level and turns key presses into player actions.
 * switchScene branches on stage: stage 0 drops menu images and weapon flags, while stages 1 and 2
 * reset the per-level counters, load the shared UI sprite sheets, pick the map sheets for
 * worldIndex, create the player and every spawned Fighter into objects, load the world's music,
 * and finally place the camera and sort actors. handleKeyPress reads player.action to decide which
 * keys count. On the fire key it searches actors for a kind 3 pickup overlapping the player and
 * applies its effect to hp, score and the four weapon flags. Every Fighter gets this canvas as
 * owner, which is how they reach the shared state.
 */
  /**
   * Stage 0 tears down menu state; stage 1 builds a level from scratch with three lives; stage 2
   * builds it again but carries lives over from animator. Any other stage value does nothing.
   */
  public void switchScene() {
    // Only stageSpawnTable is read through this instance; mapLayoutTable is reached statically.
    StageData stageData = new StageData();
    // A single reader is reused throughout: each open is followed immediately by the SpriteSheet
    // constructor that reads from it, so every open/constructor pair stays together.
    DataReader r = new DataReader();
    switch (stage) {
      case 0:
        r.open("/UIData");
        if (images != null) {
          // Each slot is nulled before the array is dropped, so any other reference to the same
          // array also loses its images.
          for (int idx = 0; idx < images.length; ++idx) {
            images[idx] = null;
          }
        }
        images = null;
        menu = null;
        // The level starts with no weapon flags and no weapon, matching the state that pickups and
        // keys 42 and 35 test.
        hasRedWeapon = hasBlueWeapon = hasGreenWeapon = hasYellowWeapon = false;
        weapon = null;
        break;
      case 1:
        // All per-level counters go back to their starting values, and new Vectors replace
        // objects, actors and effects, so nothing from the previous level survives.
        section = 0;
        cameraX = 0;
        cameraY = 0;
        random = new Random();
        objects = new Vector();
        actors = new Vector();
        effects = new Vector();
        frameTick = 0;
        attackQueued = false;
        screenMode = -1;
        helpPhase = 0;
        comboCount = 0;
        animFrame = 0;
        bubbleFrame = 0;
        bubbleValue = 0;
        bubblePhase = 0;
        bubbleX = screenWidth;
        bubbleDone = 0;
        fired = false;
        arrowFrame = 0;
        checkpoint = 0;
        // Lives are set to 3 only on this path; stage 2 takes them from animator instead.
        lives = 3;
        r.open("/ljData");
        comboDigits = new SpriteSheet(r, 0);
        r.open("/gameUIData");
        gameUiData = new SpriteSheet(r, 0);
        r.open("/numberData");
        fontSprites = new SpriteSheet(r, 0);
        r.open("/txData");
        effectSprites = new SpriteSheet(r, 0);
        r.open("/diaLogData");
        dialogData = new SpriteSheet(r, 0);
        healthBar = new int[4];
        // For example, if row 0 columns 4 to 7 hold 10, 20, 50 and 28, healthBar becomes {10, 20,
        // 40, 8}.
        healthBar[0] = gameUiData.frameRects[0][4];
        healthBar[1] = gameUiData.frameRects[0][5];
        healthBar[2] = gameUiData.frameRects[0][6] - gameUiData.frameRects[0][4];
        healthBar[3] = gameUiData.frameRects[0][7] - gameUiData.frameRects[0][5];
        manaBar = new int[4];
        manaBar[0] = gameUiData.frameRects[0][8];
        manaBar[1] = gameUiData.frameRects[0][9];
        manaBar[2] = gameUiData.frameRects[0][10] - gameUiData.frameRects[0][8];
        manaBar[3] = gameUiData.frameRects[0][11] - gameUiData.frameRects[0][9];
        // Row 0 describes the player and each later row describes one spawn. Columns used here: 0
        // spriteIndex, 1 x, 2 y, 4 action, 5 direction, 6 kind and 7 dropCode.
        int[][] spawns = stageData.stageSpawnTable[worldIndex][level];
        // The map sheets are chosen by world alone. Worlds 4 and 5 load seven sheets, world 2
        // loads five, and worlds 0, 1 and 3 fill six slots.
        if (worldIndex == 5) {
          worldSheets = new SpriteSheet[7];
          r.open("/000Data");
          worldSheets[0] = new SpriteSheet(r, 0);
          r.open("/map06");
          worldSheets[1] = new SpriteSheet(r, 0);
          r.open("/002Data");
          worldSheets[2] = new SpriteSheet(r, 0);
          r.open("/004Data");
          worldSheets[3] = new SpriteSheet(r, 0);
          r.open("/005Data");
          worldSheets[4] = new SpriteSheet(r, 0);
          r.open("/006Data");
          worldSheets[5] = new SpriteSheet(r, 0);
          r.open("/007Data");
          worldSheets[6] = new SpriteSheet(r, 0);
        } else if (worldIndex == 4) {
          worldSheets = new SpriteSheet[7];
          r.open("/000Data");
          worldSheets[0] = new SpriteSheet(r, 0);
          r.open("/map05");
          worldSheets[1] = new SpriteSheet(r, 0);
          r.open("/002Data");
          worldSheets[2] = new SpriteSheet(r, 0);
          r.open("/004Data");
          worldSheets[3] = new SpriteSheet(r, 0);
          r.open("/008Data");
          worldSheets[4] = new SpriteSheet(r, 0);
          r.open("/006Data");
          worldSheets[5] = new SpriteSheet(r, 0);
          r.open("/009Data");
          worldSheets[6] = new SpriteSheet(r, 0);
        } else if (worldIndex == 2) {
          worldSheets = new SpriteSheet[5];
          r.open("/000Data");
          worldSheets[0] = new SpriteSheet(r, 0);
          r.open("/map03");
          worldSheets[1] = new SpriteSheet(r, 0);
          r.open("/002Data");
          worldSheets[2] = new SpriteSheet(r, 0);
          r.open("/003Data");
          worldSheets[3] = new SpriteSheet(r, 0);
          r.open("/007Data");
          worldSheets[4] = new SpriteSheet(r, 0);
        } else if (worldIndex == 3) {
          worldSheets = new SpriteSheet[6];
          r.open("/000Data");
          worldSheets[0] = new SpriteSheet(r, 0);
          r.open("/map04-2");
          worldSheets[1] = new SpriteSheet(r, 0);
          r.open("/002Data");
          worldSheets[2] = new SpriteSheet(r, 0);
          r.open("/003Data");
          worldSheets[3] = new SpriteSheet(r, 0);
          r.open("/004Data");
          worldSheets[4] = new SpriteSheet(r, 0);
          r.open("/006Data");
          worldSheets[5] = new SpriteSheet(r, 0);
        } else if (worldIndex == 1) {
          worldSheets = new SpriteSheet[6];
          r.open("/000Data");
          worldSheets[0] = new SpriteSheet(r, 0);
          r.open("/map02");
          worldSheets[1] = new SpriteSheet(r, 0);
          r.open("/002Data");
          worldSheets[2] = new SpriteSheet(r, 0);
          r.open("/003Data");
          worldSheets[3] = new SpriteSheet(r, 0);
          r.open("/004Data");
          worldSheets[4] = new SpriteSheet(r, 0);
          r.open("/005Data");
          worldSheets[5] = new SpriteSheet(r, 0);
        } else if (worldIndex == 0) {
          worldSheets = new SpriteSheet[6];
          r.open("/000Data");
          worldSheets[0] = new SpriteSheet(r, 0);
          r.open("/015Data");
          worldSheets[1] = new SpriteSheet(r, 0);
          r.open("/002Data");
          worldSheets[2] = new SpriteSheet(r, 0);
          r.open("/005Data");
          worldSheets[3] = new SpriteSheet(r, 0);
          r.open("/004Data");
          worldSheets[4] = new SpriteSheet(r, 0);
          r.open("/007Data");
          worldSheets[5] = new SpriteSheet(r, 0);
        }
        // maxPower and power are assigned after loadParams, so these values of 100 win over
        // anything loadParams sets for them.
        player = new Fighter(spawns[0]);
        player.canvas = this;
        player.loadParams();
        player.maxPower = 100;
        player.power = 100;
        if (worldIndex == 5 && level == 0) {
          worldSheets = new SpriteSheet[7];
          r.open("/000Data");
          worldSheets[0] = new SpriteSheet(r, 0);
          r.open("/map06");
          worldSheets[1] = new SpriteSheet(r, 0);
          r.open("/002Data");
          worldSheets[2] = new SpriteSheet(r, 0);
          r.open("/004Data");
          worldSheets[3] = new SpriteSheet(r, 0);
          r.open("/005Data");
          worldSheets[4] = new SpriteSheet(r, 0);
          r.open("/006Data");
          worldSheets[5] = new SpriteSheet(r, 0);
          r.open("/007Data");
          worldSheets[6] = new SpriteSheet(r, 0);
        } else if (worldIndex == 4 && level == 0) {
          worldSheets = new SpriteSheet[7];
          r.open("/000Data");
          worldSheets[0] = new SpriteSheet(r, 0);
          r.open("/map05");
          worldSheets[1] = new SpriteSheet(r, 0);
          r.open("/002Data");
          worldSheets[2] = new SpriteSheet(r, 0);
          r.open("/004Data");
          worldSheets[3] = new SpriteSheet(r, 0);
          r.open("/008Data");
          worldSheets[4] = new SpriteSheet(r, 0);
          r.open("/006Data");
          worldSheets[5] = new SpriteSheet(r, 0);
          r.open("/009Data");
          worldSheets[6] = new SpriteSheet(r, 0);
        } else if (worldIndex == 2 && level == 0) {
          worldSheets = new SpriteSheet[5];
          r.open("/000Data");
          worldSheets[0] = new SpriteSheet(r, 0);
          r.open("/map03");
          worldSheets[1] = new SpriteSheet(r, 0);
          r.open("/002Data");
          worldSheets[2] = new SpriteSheet(r, 0);
          r.open("/003Data");
          worldSheets[3] = new SpriteSheet(r, 0);
          r.open("/007Data");
          worldSheets[4] = new SpriteSheet(r, 0);
        } else if (worldIndex == 3 && level == 0) {
          worldSheets = new SpriteSheet[6];
          r.open("/000Data");
          worldSheets[0] = new SpriteSheet(r, 0);
          r.open("/map04-2");
          worldSheets[1] = new SpriteSheet(r, 0);
          r.open("/002Data");
          worldSheets[2] = new SpriteSheet(r, 0);
          r.open("/003Data");
          worldSheets[3] = new SpriteSheet(r, 0);
          r.open("/004Data");
          worldSheets[4] = new SpriteSheet(r, 0);
          r.open("/006Data");
          worldSheets[5] = new SpriteSheet(r, 0);
        } else if (worldIndex == 1 && level == 0) {
          worldSheets = new SpriteSheet[6];
          r.open("/000Data");
          worldSheets[0] = new SpriteSheet(r, 0);
          r.open("/map02");
          worldSheets[1] = new SpriteSheet(r, 0);
          r.open("/002Data");
          worldSheets[2] = new SpriteSheet(r, 0);
          r.open("/003Data");
          worldSheets[3] = new SpriteSheet(r, 0);
          r.open("/004Data");
          worldSheets[4] = new SpriteSheet(r, 0);
          r.open("/005Data");
          worldSheets[5] = new SpriteSheet(r, 0);
        } else if (worldIndex == 0 && level == 0) {
          worldSheets = new SpriteSheet[7];
          r.open("/000Data");
          worldSheets[0] = new SpriteSheet(r, 0);
          r.open("/015Data");
          worldSheets[1] = new SpriteSheet(r, 0);
          r.open("/002Data");
          worldSheets[2] = new SpriteSheet(r, 0);
          r.open("/005Data");
          worldSheets[3] = new SpriteSheet(r, 0);
          r.open("/004Data");
          worldSheets[4] = new SpriteSheet(r, 0);
          r.open("/007Data");
          worldSheets[5] = new SpriteSheet(r, 0);
        }
        // computeBounds is called before buildObjects, the same order stage 2 uses.
        gameScene = new MapBackdrop(1, worldIndex, level, 0);
        gameScene.owner = this;
        gameScene.computeBounds();
        gameScene.buildObjects();
        // The camera limit and level width come from the first entry of mapLayoutTable for this
        // world and level.
        cameraMin = StageData.mapLayoutTable[worldIndex][level][0][0];
        levelWidth = StageData.mapLayoutTable[worldIndex][level][0][1];
        // World 5 level 0 gets a freshly constructed player from row 0. Every other level copies
        // the spawn fields onto the existing player, scaling the x and y columns by 16, so a
        // column value of 5 becomes posX 80.
        if (worldIndex == 5 && level == 0) {
          player = new Fighter(spawns[0]);
          player.canvas = this;
          player.loadParams();
          player.maxPower = 100;
          player.power = 100;
        } else {
          player.spriteIndex = spawns[0][0];
          player.posX = spawns[0][1] * 0x10;
          player.posY = spawns[0][2] * 0x10;
          player.action = spawns[0][4];
          player.direction = spawns[0][5];
          player.kind = spawns[0][6];
          player.dropCode = spawns[0][7];
        }
        // The player is added first, so it is always element 0 of objects.
        objects.addElement(player);
        // The loop starts at 1 to skip the player row. Every row with kind 1 is added to objects
        // and also stored in scriptedActor, so if there are several such rows, only the last one
        // stays in that field.
        for (int idx = 1; idx < spawns.length; ++idx) {
          if (spawns[idx][6] == 1) {
            scriptedActor = new Fighter(spawns[idx]);
            scriptedActor.canvas = this;
            scriptedActor.loadParams();
            objects.addElement(scriptedActor);
            continue;
          }
          Fighter enemy = new Fighter(spawns[idx]);
          enemy.canvas = this;
          enemy.loadParams();
          objects.addElement(enemy);
        }
        // The old SoundPlayer is stopped before a new one replaces it; the null check covers the
        // first level load, when no player exists yet.
        if (music != null) {
          music.stop();
        }
        music = new SoundPlayer();
        // Worlds 0 and 3 share track 1, 1 and 4 share track 2, and 2 and 5 share track 3. A
        // worldIndex outside 0 to 5 gets a SoundPlayer but loads no track.
        if (worldIndex == 0 || worldIndex == 3) {
          music.load("/mid/1.mid", -1);
        } else if (worldIndex == 1 || worldIndex == 4) {
          music.load("/mid/2.mid", -1);
        } else if (worldIndex == 2 || worldIndex == 5) {
          music.load("/mid/3.mid", -1);
        }
        // These are called last, once objects holds the player and every spawn.
        updateCamera();
        sortActors();
        break;
      // This path repeats the stage 1 reset except for lives, and it adds the player to objects
      // before the backdrop is built.
      case 2:
        section = 0;
        cameraX = 0;
        cameraY = 0;
        random = new Random();
        objects = new Vector();
        actors = new Vector();
        effects = new Vector();
        frameTick = 0;
        attackQueued = false;
        screenMode = -1;
        helpPhase = 0;
        comboCount = 0;
        animFrame = 0;
        bubbleFrame = 0;
        bubbleValue = 0;
        bubblePhase = 0;
        bubbleX = screenWidth;
        bubbleDone = 0;
        fired = false;
        arrowFrame = 0;
        checkpoint = 0;
        r.open("/ljData");
        comboDigits = new SpriteSheet(r, 0);
        r.open("/gameUIData");
        gameUiData = new SpriteSheet(r, 0);
        r.open("/numberData");
        fontSprites = new SpriteSheet(r, 0);
        r.open("/txData");
        effectSprites = new SpriteSheet(r, 0);
        r.open("/diaLogData");
        dialogData = new SpriteSheet(r, 0);
        healthBar = new int[4];
        healthBar[0] = gameUiData.frameRects[0][4];
        healthBar[1] = gameUiData.frameRects[0][5];
        healthBar[2] = gameUiData.frameRects[0][6] - gameUiData.frameRects[0][4];
        healthBar[3] = gameUiData.frameRects[0][7] - gameUiData.frameRects[0][5];
        manaBar = new int[4];
        manaBar[0] = gameUiData.frameRects[0][8];
        manaBar[1] = gameUiData.frameRects[0][9];
        manaBar[2] = gameUiData.frameRects[0][10] - gameUiData.frameRects[0][8];
        manaBar[3] = gameUiData.frameRects[0][11] - gameUiData.frameRects[0][9];
        spawns = stageData.stageSpawnTable[worldIndex][level];
        if (worldIndex == 5) {
          worldSheets = new SpriteSheet[7];
          r.open("/000Data");
          worldSheets[0] = new SpriteSheet(r, 0);
          r.open("/map06");
          worldSheets[1] = new SpriteSheet(r, 0);
          r.open("/002Data");
          worldSheets[2] = new SpriteSheet(r, 0);
          r.open("/004Data");
          worldSheets[3] = new SpriteSheet(r, 0);
          r.open("/005Data");
          worldSheets[4] = new SpriteSheet(r, 0);
          r.open("/006Data");
          worldSheets[5] = new SpriteSheet(r, 0);
          r.open("/007Data");
          worldSheets[6] = new SpriteSheet(r, 0);
        } else if (worldIndex == 4) {
          worldSheets = new SpriteSheet[7];
          r.open("/000Data");
          worldSheets[0] = new SpriteSheet(r, 0);
          r.open("/map05");
          worldSheets[1] = new SpriteSheet(r, 0);
          r.open("/002Data");
          worldSheets[2] = new SpriteSheet(r, 0);
          r.open("/004Data");
          worldSheets[3] = new SpriteSheet(r, 0);
          r.open("/008Data");
          worldSheets[4] = new SpriteSheet(r, 0);
          r.open("/006Data");
          worldSheets[5] = new SpriteSheet(r, 0);
          r.open("/009Data");
          worldSheets[6] = new SpriteSheet(r, 0);
        } else if (worldIndex == 2) {
          worldSheets = new SpriteSheet[5];
          r.open("/000Data");
          worldSheets[0] = new SpriteSheet(r, 0);
          r.open("/map03");
          worldSheets[1] = new SpriteSheet(r, 0);
          r.open("/002Data");
          worldSheets[2] = new SpriteSheet(r, 0);
          r.open("/003Data");
          worldSheets[3] = new SpriteSheet(r, 0);
          r.open("/007Data");
          worldSheets[4] = new SpriteSheet(r, 0);
        } else if (worldIndex == 3) {
          worldSheets = new SpriteSheet[6];
          r.open("/000Data");
          worldSheets[0] = new SpriteSheet(r, 0);
          r.open("/map04-2");
          worldSheets[1] = new SpriteSheet(r, 0);
          r.open("/002Data");
          worldSheets[2] = new SpriteSheet(r, 0);
          r.open("/003Data");
          worldSheets[3] = new SpriteSheet(r, 0);
          r.open("/004Data");
          worldSheets[4] = new SpriteSheet(r, 0);
          r.open("/006Data");
          worldSheets[5] = new SpriteSheet(r, 0);
        } else if (worldIndex == 1) {
          worldSheets = new SpriteSheet[6];
          r.open("/000Data");
          worldSheets[0] = new SpriteSheet(r, 0);
          r.open("/map02");
          worldSheets[1] = new SpriteSheet(r, 0);
          r.open("/002Data");
          worldSheets[2] = new SpriteSheet(r, 0);
          r.open("/003Data");
          worldSheets[3] = new SpriteSheet(r, 0);
          r.open("/004Data");
          worldSheets[4] = new SpriteSheet(r, 0);
          r.open("/005Data");
          worldSheets[5] = new SpriteSheet(r, 0);
        } else if (worldIndex == 0) {
          worldSheets = new SpriteSheet[7];
          r.open("/000Data");
          worldSheets[0] = new SpriteSheet(r, 0);
          r.open("/015Data");
          worldSheets[1] = new SpriteSheet(r, 0);
          r.open("/002Data");
          worldSheets[2] = new SpriteSheet(r, 0);
          r.open("/005Data");
          worldSheets[3] = new SpriteSheet(r, 0);
          r.open("/004Data");
          worldSheets[4] = new SpriteSheet(r, 0);
          r.open("/007Data");
          worldSheets[5] = new SpriteSheet(r, 0);
        }
        player = new Fighter(spawns[0]);
        player.canvas = this;
        player.loadParams();
        player.hp = animator.loadSaved()[2];
        player.power = animator.loadSaved()[3];
        // Lives are carried over from the fifth value of animator rather than reset to 3.
        lives = animator.loadSaved()[4];
        player.maxPower = 100;
        player.hp = 100;
        player.power = 100;
        objects.addElement(player);
        gameScene = new MapBackdrop(1, worldIndex, level, 0);
        gameScene.owner = this;
        gameScene.computeBounds();
        gameScene.buildObjects();
        cameraMin = StageData.mapLayoutTable[worldIndex][level][0][0];
        levelWidth = StageData.mapLayoutTable[worldIndex][level][0][1];
        // The remaining rows are handled as in stage 1, with kind 1 rows also kept in
        // scriptedActor.
        for (int idx = 1; idx < spawns.length; ++idx) {
          if (spawns[idx][6] == 1) {
            scriptedActor = new Fighter(spawns[idx]);
            scriptedActor.canvas = this;
            scriptedActor.loadParams();
            objects.addElement(scriptedActor);
            continue;
          }
          Fighter enemy = new Fighter(spawns[idx]);
          enemy.canvas = this;
          enemy.loadParams();
          objects.addElement(enemy);
        }
        music.stop();
        music = new SoundPlayer();
        if (worldIndex == 0 || worldIndex == 3) {
          music.load("/mid/1.mid", -1);
        } else if (worldIndex == 1 || worldIndex == 4) {
          music.load("/mid/2.mid", -1);
        } else if (worldIndex == 2 || worldIndex == 5) {
          music.load("/mid/3.mid", -1);
        }
        updateCamera();
        sortActors();
    }
  }
  /**
   * Input depends on player.action. Actions 0, 1, 30 and 31 accept movement, fire, special and
   * toggle keys; actions 13 to 15 accept only fire, to queue an attack; every other action ignores
   * keys.
   */
  public void handleKeyPress(int keyCode) {
    switch (player.action) {
      case 0:
      case 1:
      case 30:
      case 31:
        // 52, 54 and 53 are the Canvas KEY_NUM4, KEY_NUM6 and KEY_NUM5 codes, and each is paired
        // with an alternative negative code.
        if (keyCode == KEY_4 || keyCode == KEY_LEFT) {
          player.setDirection(0);
        } else if (keyCode == KEY_6 || keyCode == KEY_RIGHT) {
          player.setDirection(1);
        } else if (keyCode == KEY_5 || keyCode == KEY_FIRE) {
          // Records whether a pickup was actually taken. It decides both the removal from actors
          // and the player's next action.
          boolean taken = false;
          for (int idx = 0; idx < actors.size(); ++idx) {
            Fighter actor = (Fighter) actors.elementAt(idx);
            // Only kind 3 actors are pickups. Both hit boxes are refreshed before bodyHits, so the
            // overlap test uses current positions.
            if (actor.kind == 3) {
              actor.updateHitBoxes();
              player.updateHitBoxes();
              if (actor.bodyHits(player)) {
                taken = true;
                // All four weapon flags are cleared as soon as any pickup overlaps, even one that is
                // then refused.
                hasBlueWeapon = hasRedWeapon = hasGreenWeapon = hasYellowWeapon = false;
                // Pickup effects: 12 adds 40 hp and 13 adds 20, both setting fastMode; 14 adds
                // 40 and 15 adds 20, both setting invincible; 20 and 21 add 200 and 100 score.
                if (actor.action == 12) {
                  player.hp += 40;
                  fastMode = true;
                } else if (actor.action == 13) {
                  player.hp += 20;
                  fastMode = true;
                } else if (actor.action == 14) {
                  player.hp += 40;
                  invincible = true;
                } else if (actor.action == 15) {
                  player.hp += 20;
                  invincible = true;
                } else if (actor.action == 20) {
                  score += 200;
                } else if (actor.action == 21) {
                  score += 100;
                } else if (actor.action == 16) {
                  // Pickups 16, 17 and 19 are refused while weapon already has that action, which
                  // leaves the pickup in actors; pickup 18 is always taken.
                  if (weapon == null || weapon.action != 16) {
                    hasBlueWeapon = true;
                  } else {
                    taken = false;
                  }
                } else if (actor.action == 17) {
                  if (weapon == null || weapon.action != 17) {
                    hasRedWeapon = true;
                  } else {
                    taken = false;
                  }
                } else if (actor.action == 18) {
                  hasGreenWeapon = true;
                } else if (actor.action == 19) {
                  if (weapon == null || weapon.action != 19) {
                    hasYellowWeapon = true;
                  } else {
                    taken = false;
                  }
                }
                // Caps the results. For example, hp 90 with maxHp 100 plus a 40 pickup gives
                // 130, which is cut back to 100.
                if (player.hp > player.maxHp) {
                  player.hp = player.maxHp;
                }
                if (player.power > player.maxPower) {
                  player.power = player.maxPower;
                }
                // The element is removed and the loop exits at once, so the shift of later indices
                // never causes one to be skipped.
                if (taken) {
                  actors.removeElementAt(idx);
                }
                // At most one pickup is handled per press: the first overlapping kind 3 actor in
                // actors order.
                break;
              }
            }
          }
          // A taken pickup moves the player to action 24 from 1, 30 or 31, and to 25 from 0.
          // Otherwise fire starts an attack: 13 from 0, 20 from 1 or 30, and 12 from 31.
          if (taken) {
            if (player.action == 1) {
              player.setAction(24);
            } else if (player.action == 30) {
              player.setAction(24);
            } else if (player.action == 31) {
              player.setAction(24);
            } else if (player.action == 0) {
              player.setAction(25);
            }
          } else if (player.action == 0) {
            player.setAction(13);
          } else if (player.action == 1) {
            player.setAction(20);
          } else if (player.action == 30) {
            player.setAction(20);
          } else if (player.action == 31) {
            player.setAction(12);
          }
        } else if (keyCode == KEY_0) {
          if (player.power > 30 && player.action == 0) {
            player.setAction(STA_SPECIAL);
            player.power -= 30;
          }
        } else if (keyCode == KEY_STAR) {
          if (weapon != null && (weapon.action == 16 || weapon.action == 17)) {
            if (weapon.uses > 0) {
              if (player.action == 0) {
                player.setAction(30);
              } else if (player.action == 30) {
                player.setAction(0);
              } else if (player.action == 1) {
                player.setAction(0);
              }
            } else {
              player.setAction(0);
            }
          }
        } else if (keyCode == KEY_POUND) {
          if (weapon == null || weapon.action != 19) {
            player.setAction(0);
          } else if (weapon.uses > 0) {
            if (player.action == 0) {
              player.setAction(31);
            } else if (player.action == 31) {
              player.setAction(0);
            }
          }
        }
        break;
      // During attack actions 13 to 15, fire is only remembered once the frame is past 1, so
      // presses in frames 0 and 1 are dropped.
      case 13:
      case 14:
      case 15:
        if (keyCode == KEY_5 || keyCode == KEY_FIRE) {
          if (player.frame > 1) {
            attackQueued = true;
          }
        }
    }
  }

/*
 * Runs one frame of game logic for the player, the enemies, the soldiers and the thrown or spawned
 * effect actors. update drives the player through integer action codes. Its input is heldDirection,
 * and it reads counters that the enemy methods fill in: hitsTaken, weapon, the hit-bubble fields
 * and the grace flag. updateEnemy, updateSoldier and updateEffect each advance one Fighter from
 * actors. They make random, distance-based choices and register hits both ways. Most actions wait
 * for animDone before chaining to the next, and defeated actors are removed from actors after
 * their points are added to score.
 */
    /**
     * Advances the player one frame. The grace and bubble timers are ticked first, and then the
     * code dispatches on player.action. Action codes with no case here are left running unchanged.
     */
    public void update() {
        // the grace period after being knocked down lasts 26 frames
        if (invulnerable) {
            invulnerableTimer++;
            // The counter is compared after it is incremented, so grace clears on the 27th update
            // after it was armed; from 26 it goes to 27, then to 0.
            if (invulnerableTimer > 26) {
                invulnerableTimer = 0;
                invulnerable = false;
            }
        }
        if (bubbleValue > 0) {
            bubbleDone++;
            // More than 5 means the sixth update with no new hit, because every landed hit resets
            // bubbleDone to 0.
            if (bubbleDone > 5) {
                bubblePhase = 2;
            }
        }
        // Idle actions pair with moving ones: 0 with 3, 1 with 4, 30 with 28 and 31 with 29. The
        // 30/31 and 28/29 pairs are the ones used while a weapon of action 17 or 19 is carried.
        switch (player.action) {
            case 0:
            case 1:
            case 30:
            case 31:
                // Only the four directions switch to the moving action and set a velocity; any
                // other nonzero heldDirection leaves the idle player untouched.
                if (heldDirection == 2 || heldDirection == 8 || heldDirection == 4 || heldDirection == 6) {
                    if (player.action == 0) {
                        player.setAction(STA_MOVE);
                    } else if (player.action == 1) {
                        player.setAction(STA_WALK);
                    } else if (player.action == 30) {
                        player.setAction(28);
                    } else if (player.action == 31) {
                        player.setAction(29);
                    }
                }
                if (heldDirection == 2) {
                    // Vertical steps are 6 and horizontal steps are 10; direction 0 is negative x,
                    // the same value enemies copy into knockDirection to push the player left.
                    player.setVelocity(0, -6);
                } else if (heldDirection == 8) {
                    player.setVelocity(0, 6);
                } else if (heldDirection == 4) {
                    player.setDirection(0);
                    player.setVelocity(-10, 0);
                } else if (heldDirection == 6) {
                    player.setDirection(1);
                    player.setVelocity(10, 0);
                }
                break;

            case STA_MOVE:
            case STA_WALK:
            case 28:
            case 29:
                // Velocity is never changed in this case, so pressing a new direction while
                // already moving keeps the old velocity until heldDirection returns to 0 and the idle
                // case reads the input again.
                player.move();
                if (heldDirection == 0) {
                    if (player.action == STA_MOVE) {
                        player.setAction(0);
                    } else if (player.action == STA_WALK) {
                        player.setAction(1);
                    } else if (player.action == 28) {
                        player.setAction(30);
                    } else if (player.action == 29) {
                        player.setAction(31);
                    }
                }
                break;

            // Action 5 is hit stun, which enemy attacks set. When the animation ends, the player
            // either falls into a knockdown or goes back to the idle action that matches the
            // carried weapon.
            case STA_HURT:
                if (player.animDone) {

                    // Example: the sixth landed hit makes hitsTaken 6, so this stun ends in action
                    // 7 rather than idle, and the count restarts.
                    if (this.hitsTaken > 5) {
                        this.hitsTaken = 0;
                        player.setAction(STA_KNOCKBACK);

                    } else if (this.weapon != null) {
                        // A carried weapon in action 17 returns the player to idle 30, one in
                        // action 19 to 31 and one in action 16 to 1, matching the idle chosen when
                        // that weapon was picked up.
                        if (this.weapon.action == 17) {
                            player.setAction(30);
                        } else if (this.weapon.action == 19) {
                            player.setAction(31);
                        } else if (this.weapon.action == 16) {
                            player.setAction(1);
                        }
                    } else player.setAction(0);
                }

                // Enemy hits subtract from player.hp. Going below zero forces a knockdown at
                // once, even mid-animation, and clamping to 0 lets action 7 see hp <= 0 when it
                // ends.
                if (player.hp < 0) {
                    player.hp = 0;
                    this.hitsTaken = 0;
                    player.setAction(STA_KNOCKBACK);
                }
                break;

            case 6:
                // Action 6 plays after a knockdown and hands over to 8, which in turn returns to
                // idle.
                if (player.animDone)
                    player.setAction(STA_GET_UP);
                break;
            case STA_KNOCKBACK:
                // knockDirection, which the hitting enemy sets to its own direction: 0 pushes left
                // and 1 pushes right, 10 pixels per frame. Example: cameraX 100 and posX 125 go to
                // 115, which is clamped to 120.
                if (player.knockDirection == 0) {
                    player.posX -= 10;
                    if (player.posX - cameraX < 20)
                        player.posX = 20 + cameraX;
                } else
                if (player.knockDirection == 1) {
                    player.posX += 10;
                    if (player.posX - cameraX > screenWidth - 20)
                        player.posX = (cameraX + screenWidth) - 20;
                }
                if (player.animDone) {
                    // Action 6 is the default. With lives left and hp used up, action 32
                    // replaces it; with no lives left and hp used up, state becomes 6 while the
                    // action stays 6.
                    player.setAction(6);
                    if (lives > 0) {
                        if (player.hp <= 0)
                            player.setAction(32);
                    } else {
                        if (player.hp <= 0) {
                            state = STATE_CONTINUE_ASK;
                        }
                    }
                }
                // The grace check at the top of update runs before this, so if grace lapses
                // mid-knockdown it is re-armed on the same frame. Grace therefore spans the whole
                // knockdown plus 27 frames after it.
                if (!invulnerable) {
                    invulnerable = true;
                    invulnerableTimer = 0;
                }
                break;

            case STA_GET_UP:
                if (player.animDone)
                    player.setAction(0);
                break;

            case 12:
                // Frame 6 is where the dash is recorded; dashTarget is measured from posX as it is
                // on that call.
                if (player.frame == 6) {
                    dashing = true;
                    if (player.direction == 0) {
                        dashTarget = player.posX - 120;
                    } else if (player.direction == 1)
                        dashTarget = player.posX + 120;
                    dashY = player.posY;
                }
                // weapon must be non-null here, because uses is read without a check; when the
                // last use is spent, the player returns to 0 with nothing carried.
                if (player.animDone) {
                    player.setAction(31);
                    weapon.uses--;
                    if (weapon.uses <= 0) {
                        player.setAction(0);
                        weapon = null;
                    }
                }
                break;

            case 13:
            case 14:
            case 15:
                // Combo chain 13 to 14 to 15 to 16, each step needing attackQueued before its
                // animation ends; 16 always ends the combo in case 16 below.
                if (player.animDone) {
                    if (attackQueued)
                        player.setAction(player.action + 1);
                    else
                        player.setAction(0);
                    attackQueued = false;
                }
                break;

            case 16:
                if (player.animDone) {
                    player.setAction(0);
                    attackQueued = false;
                }
                break;

            case 20:
                if (player.animDone) {
                    player.setAction(1);
                    // Same use-spending as action 12, except it returns to idle 1 and tolerates a
                    // null weapon.
                    if (weapon != null) {
                        weapon.uses--;
                        if (weapon.uses <= 0) {
                            player.setAction(0);
                            weapon = null;
                        }
                    }
                }
                break;

            case STA_SPECIAL:
                if (player.animDone)
                    player.setAction(0);

                // The special moves the player only after frame 3 and only while a direction is
                // held: 12 pixels left or 8 pixels right. The right bound is the literal 220,
                // which equals screenWidth - 20 only while screenWidth stays 240.
                if (player.frame > 3) {
                    if (heldDirection == 4) {
                        player.posX -= 12;
                        if (player.posX - cameraX < 20)
                            player.posX = 20 + cameraX;
                    } else if (heldDirection == 6) {
                        player.posX += 8;
                        if (player.posX - cameraX > 220)
                            player.posX = 220 + cameraX;
                    }
                }
                break;

            case 24:
            case 25:
                // At the end of 24/25, a weapon flag swaps in a new weapon. Any current weapon is
                // first left behind as a new actor in actors that keeps its action and remaining
                // uses.
                if (player.animDone)
                    if (hasBlueWeapon) {
                        if (weapon != null) {
                            // Positions go in as tile coordinates (pixel / 16, so posX 200 gives
                            // 12), and the weapon's action sits at index 4 of the array.
                            int dropParams[] = { 2, player.posX / 16, player.posY / 16, 0, weapon.action, 0, 3, 0, 0, 0, 0 };
                            Fighter s = new Fighter(dropParams);
                            s.canvas = this;
                            s.loadParams();
                            s.uses = weapon.uses;
                            s.dropFrame = 9;
                            actors.addElement(s);
                        }
                        // The new weapon is created but not added to actors; it lives only in the
                        // weapon field until it is dropped or used up.
                        int dropParams[] = { 2, player.posX / 16, player.posY / 16, 0, 16, 0, 3, 0, 0, 0, 0 };
                        weapon = new Fighter(dropParams);
                        weapon.canvas = this;
                        weapon.loadParams();
                        weapon.uses = 3;
                        player.setAction(1);
                        hasBlueWeapon = false;
                    } else if (hasRedWeapon) {
                        if (weapon != null) {
                            int dropParams[] = { 2, player.posX / 16, player.posY / 16, 0, weapon.action, 0, 3, 0, 0, 0, 0 };
                            Fighter s = new Fighter(dropParams);
                            s.canvas = this;
                            s.loadParams();
                            s.uses = weapon.uses;
                            s.dropFrame = 9;
                            actors.addElement(s);
                        }
                        int dropParams[] = { 2, player.posX / 16, player.posY / 16, 0, 17, 0, 3, 0, 0, 0, 0 };
                        weapon = new Fighter(dropParams);
                        weapon.canvas = this;
                        weapon.loadParams();
                        weapon.uses = 3;
                        player.setAction(30);
                        hasRedWeapon = false;
                    } else if (hasYellowWeapon) {
                        if (weapon != null) {
                            int dropParams[] = { 2, player.posX / 16, player.posY / 16, 0, weapon.action, 0, 3, 0, 0, 0, 0 };
                            Fighter s = new Fighter(dropParams);
                            s.canvas = this;
                            s.loadParams();
                            s.uses = weapon.uses;
                            s.dropFrame = 9;
                            actors.addElement(s);
                        }
                        int dropParams[] = { 2, player.posX / 16, player.posY / 16, 0, 19, 0, 3, 0, 0, 0, 0 };
                        weapon = new Fighter(dropParams);
                        weapon.canvas = this;
                        weapon.loadParams();
                        weapon.uses = 1;
                        player.setAction(31);
                        hasYellowWeapon = false;
                    } else if (weapon != null) {
                        if (weapon.action == 16) {
                            if (player.action == 25)
                                player.setAction(0);
                            else if (player.action == 24)
                                player.setAction(1);
                        } else if (weapon.action == 17) {
                            if (player.action == 25)
                                player.setAction(0);
                            else if (player.action == 24)
                                player.setAction(30);
                        } else if (weapon.action == 19) {
                            if (player.action == 25)
                                player.setAction(0);
                            else if (player.action == 24)
                                player.setAction(31);
                        }
                    } else {
                        player.setAction(0);
                    }
                break;

            case 26:
                // Same use-spending as action 12, returning to 30 while uses remain; weapon must
                // be non-null.
                if (player.animDone) {
                    player.setAction(30);
                    weapon.uses--;
                    if (weapon.uses <= 0) {
                        player.setAction(0);
                        weapon = null;
                    }
                }
                break;

            case 32:
                // Respawn: hp is refilled to maxHp before lives is decremented, so the
                // player gets up with full hp, and deathCount counts the respawns.
                if (player.animDone) {
                    player.hp = player.maxHp;
                    lives--;
                    deathCount++;
                    if (worldIndex == 2 && level == 0)
                        player.setAction(1);
                    else
                        player.setAction(0);
                }
                break;
        }
    }
    /**
     * Advances one effect actor. While moving (action 3), only velX is applied, and a hit from the
     * player sends it through 5, then 7, then 6, after which it is removed and its points go to
     * score.
     */
    public void updateEffect(Fighter m) {
        switch (m.action) {
            case STA_MOVE:
                m.posX += m.velX;
                // Both hit boxes are refreshed before the test so that the overlap uses this
                // frame's positions, including the velX step just applied.
                player.updateHitBoxes();
                m.updateHitBoxes();
                if (player.attackHits(m)) {
                    m.setAction(STA_HURT);
                    // The player's damage is subtracted from the effect's hp.
                    m.hp -= player.damage;
                }
                break;

            case STA_HURT:
                if (m.animDone)
                    m.setAction(STA_KNOCKBACK);
                break;

            case 6:
                if (m.animDone) {
                    score += m.points;
                    actors.removeElement(m);
                }
                break;

            case STA_KNOCKBACK:
                if (m.animDone)
                    m.setAction(6);
                break;

            default:
                break;
        }
    }
    /**
     * Advances one enemy. First it turns to face the player: direction 0 and facing 2 when it is
     * to the right, otherwise direction 1 and facing 0, which also covers equal x.
     */
    public void updateEnemy(Fighter npc) {
        if (npc.posX > player.posX) {
            npc.direction = 0;
            npc.flip = 2;
        } else {
            npc.direction = 1;
            npc.flip = 0;
        }
        switch (npc.action) {
            case 0:
                // A new decision is made only when the idle animation finishes, based on a roll
                // and on the horizontal distance in four bands: over 300, 81 to 300, 41 to 80, and
                // 40 or less.
                if (npc.animDone) {
                    // The remainder keeps the sign of nextInt but its size is below 7, so abs
                    // gives 0 to 6.
                    int rand = Math.abs(random.nextInt() % 7);
                    int distance = Math.abs(npc.posX - player.posX);
                    if (distance > 300) {
                        // Far away: a roll of 0 to 3 walks toward the player at 6 and also steers
                        // 4 toward the player's row, 4 to 5 stays idle, and 6 switches to action
                        // 2.
                        if (rand < 4) {
                            if (npc.posX > player.posX) {
                                npc.setAction(STA_MOVE);
                                npc.setVelocity(-6, 0);
                            } else if (npc.posX < player.posX) {
                                npc.setAction(STA_MOVE);
                                npc.setVelocity(6, 0);
                            }
                            if (npc.posY > player.posY)
                                npc.velY = -4;
                            else if (npc.posY < player.posY)
                                npc.velY = 4;
                        } else if (rand < 6)
                            npc.setAction(0);
                        else
                            npc.setAction(2);
                    } else if (distance > 80) {
                        if (rand < 7) {
                            // In the 81 to 300 band, the enemy walks only when it is more than 40
                            // pixels off the player's x; inside that band only velY is set, so the
                            // enemy stays idle.
                            if (npc.posX > player.posX + 40) {
                                npc.setAction(STA_MOVE);
                                npc.setVelocity(-6, 0);
                            } else if (npc.posX < player.posX - 40) {
                                npc.setAction(STA_MOVE);
                                npc.setVelocity(6, 0);
                            }
                            if (npc.posY > player.posY)
                                npc.velY = -4;
                            else if (npc.posY < player.posY)
                                npc.velY = 4;
                        } else {
                            npc.setAction(0);
                        }
                    } else if (distance > 40) {
                        // For 41 to 80: a roll of 0 or 1 idles, 2 to 4 jabs with action 13 if it
                        // is within 12 pixels vertically, and otherwise the enemy closes in on
                        // both axes.
                        if (rand < 2)
                            npc.setAction(0);
                        else if (rand < 5 && Math.abs(npc.posY - player.posY) < 12)
                            npc.setAction(13);
                        else {
                            if (npc.posX > player.posX) {
                                npc.setAction(STA_MOVE);
                                npc.setVelocity(-6, 0);
                            } else if (npc.posX < player.posX) {
                                npc.setAction(STA_MOVE);
                                npc.setVelocity(6, 0);
                            }
                            if (npc.posY > player.posY) {
                                if (npc.action != STA_MOVE)
                                    npc.setAction(STA_MOVE);
                                npc.velY = -4;
                            } else if (npc.posY < player.posY) {
                                if (npc.action != STA_MOVE)
                                    npc.setAction(STA_MOVE);
                                npc.velY = 4;
                            }
                        }
                    } else if (rand < 5) {
                        // Close in with a roll of 0 to 4: if aligned within 12 pixels, rolls 0 to
                        // 2 attack with 14 and 3 to 4 idle; if not aligned, the enemy only steps
                        // vertically. Rolls 5 and 6 sidestep right and left.
                        if (Math.abs(npc.posY - player.posY) < 12) {
                            if (rand < 3)
                                npc.setAction(14);
                            else
                                npc.setAction(0);
                        } else {
                            npc.setAction(STA_MOVE);
                            if (npc.posY > player.posY)
                                npc.velY = -4;
                            else if (npc.posY < player.posY)
                                npc.velY = 4;
                        }
                    } else if (rand < 6) {
                        npc.setAction(STA_MOVE);
                        npc.setVelocity(6, 0);
                    } else if (rand < 7) {
                        npc.setAction(STA_MOVE);
                        npc.setVelocity(-6, 0);
                    } else {
                        npc.setAction(0);
                    }
                }
                break;

            case 2:
                if (npc.animDone) {
                    // Action 2 ends in idle or repeats, each with probability 5 in 10.
                    int rand = Math.abs(random.nextInt() % 10);
                    if (rand < 5)
                        npc.setAction(0);
                    else
                        npc.setAction(2);
                }
                break;

            case STA_MOVE:
                npc.move();
                npc.updateHitBoxes();
                // Walking into the player's body starts an attack with probability 4 in 10;
                // otherwise the walk lasts until its animation ends.
                if (npc.bodyHits(player)) {
                    int rand = Math.abs(random.nextInt() % 10);
                    if (rand < 4)
                        npc.setAction(13);
                }
                if (npc.animDone)
                    npc.setAction(0);
                break;

            case STA_HURT:
                // Certain player moves turn an enemy's hit stun into knockback 7. For the special,
                // knockDirection = 1 - direction pushes the enemy away from the player: an enemy to
                // the right (direction 0) gets knockDirection 1 and slides right.
                if (player.action == 16 && player.frame > 4
                        || player.action == STA_SPECIAL
                        || player.action == 20
                        || player.action == 12) {
                    npc.setAction(STA_KNOCKBACK);
                    if (player.action == STA_SPECIAL)
                        npc.knockDirection = 1 - npc.direction;
                }
                if (player.action == 12) {
                    npc.setAction(STA_KNOCKBACK);
                    // This deduction happens once per stun, because the enemy has left action 5 by
                    // the next frame.
                    npc.hp -= 60;
                }
                if (npc.animDone)
                    npc.setAction(0);
                break;

            case 6:
                if (npc.animDone)
                    if (npc.hp > 0) {
                        npc.setAction(STA_GET_UP);
                    } else {
                        score += npc.points;
                        actors.removeElement(npc);
                        frameTick++;
                        fired = false;
                        if (!fired) {
                            spawnLevelActors();
                            fired = true;
                        }
                    }
                break;

            case STA_KNOCKBACK:
                // The knockback slides 8 pixels per frame in knockDirection, clamped to the
                // level bounds rather than the camera.
                if (npc.knockDirection == 0) {
                    npc.posX -= 8;
                    if (npc.posX < cameraMin + 20)
                        npc.posX = cameraMin + 20;
                } else {
                    npc.posX += 8;
                    if (npc.posX > levelWidth - 20)
                        npc.posX = levelWidth - 20;
                }
                if (npc.animDone)
                    npc.setAction(6);
                break;

            case STA_GET_UP:
                if (npc.animDone)
                    npc.setAction(0);
                break;

            case 13:
            case 14:
                // An attack lands only while the player is idle or moving (0, 1, 3, 4 or 28 to 31)
                // and grace is off. Because the hit puts the player in action 5, which is outside
                // this list, one swing lands at most once.
                if (player.action == 0 || player.action == STA_MOVE
                        || player.action == 1 || player.action == STA_WALK
                        || player.action == 28 || player.action == 29
                        || player.action == 30 || player.action == 31) {
                    if (npc.attackHits(player) && !invulnerable) {
                        player.setAction(STA_HURT);
                        // The player is pushed away from the enemy: an enemy on the right has
                        // direction 0, so the player's knockDirection 0 slides it left. Damage is
                        // half the enemy's damage, so 20 costs 10.
                        player.knockDirection = npc.direction;
                        player.effectFrame = 0;
                        player.hp -= npc.damage / 2;
                        hitsTaken++;
                    }
                }
                if (npc.animDone)
                    npc.setAction(0);
                break;

            default:
                break;
        }
        // An enemy can be hit in idle (0), in action 2, while walking (3) or during jab 13, but
        // not during attack 14, stun or knockback.
        if (npc.action == 0 || npc.action == 2 || npc.action == STA_MOVE || npc.action == 13) {
            player.updateHitBoxes();
            npc.updateHitBoxes();
            if (player.attackHits(npc)) {
                // In world 0 level 1, with section equal to 1, the same damage is also taken
                // from scriptedActor.
                if (worldIndex == 0 && level == 1 && section == 1)
                    scriptedActor.hp -= player.damage;
                npc.knockDirection = player.direction;
                animFrame = 0;
                npc.hp -= player.damage;
                // Every hit adds 5 to player.power, capped at maxPower, except during the special
                // (action 21).
                if (player.action != STA_SPECIAL) {
                    player.power += 5;
                    if (player.power > player.maxPower)
                        player.power = player.maxPower;
                }
                bubblePhase = 1;
                bubbleValue++;
                bubbleDone = 0;
                bubbleFrame = 0;
                // A surviving enemy is stunned; a defeated one is knocked back. If its dropCode
                // exceeds 100, the enemy also throws out an actor whose action is dropCode - 100
                // (dropCode 103 gives 3), moving 8 outward in the knockback direction and 4 up.
                if (npc.hp > 0) {
                    npc.setAction(STA_HURT);
                } else {
                    npc.setAction(STA_KNOCKBACK);
                    if (npc.dropCode > 100) {
                        int dropParams[] = { 2, npc.posX / 16, npc.posY / 16, 0, npc.dropCode - 100, 0, 3, 0, 0, 0, 0 };
                        Fighter s = new Fighter(dropParams);
                        s.canvas = this;
                        s.loadParams();
                        if (npc.knockDirection == 0)
                            s.setVelocity(-8, -4);
                        else
                            s.setVelocity(8, -4);
                        actors.addElement(s);
                    }
                }
            }
        }
    }
    /**
     * Applies the player's attack to a single enemy. Frames 0 to 7 are forced back to 0 on every
     * call, and the hit boxes are not refreshed here, so they must be current before this is
     * called.
     */
    public void handleHit(Fighter enemy) {
        if (enemy.frame >= 0 && enemy.frame <= 7)
            enemy.frame = 0;
        if (player.attackHits(enemy)) {
            if (player.action == 12) {
                // Action 12 costs the enemy 100. The test that follows uses exact equality, so a
                // hp of 700 drops to 600 and triggers it in the same call, while 650 drops to
                // 550 and never does.
                enemy.hp -= 100;
                enemy.hit = true;
            }
            if (enemy.hp == 600 && !bossKnockedDown) {
                enemy.setAction(STA_KNOCKBACK);
                bossKnockedDown = true;
            }
            // hp at or below zero resets sceneStep and frameCounter, sets checkpoint to 2,
            // returns the player to idle and raises inScene.
            if (enemy.hp <= 0) {
                sceneStep = 0;
                checkpoint = 2;
                frameCounter = 0;
                player.setAction(0);
                inScene = true;
            }
        }
    }
    /**
     * Advances one soldier, following the same pattern as updateEnemy but with other numbers: a 0
     * to 9 roll, a far band starting above 200, a 24-pixel alignment window and two attack
     * actions. It also has a path through action 1 into grab 15 after repeated hits.
     */
    public void updateSoldier(Fighter npc) {
        if (npc.posX > player.posX) {
            npc.direction = 0;
            npc.flip = 2;
        } else {
            npc.direction = 1;
            npc.flip = 0;
        }
        switch (npc.action) {
            case 0:
                if (npc.animDone) {
                    int rand = Math.abs(random.nextInt() % 10);
                    int distance = Math.abs(npc.posX - player.posX);
                    // Far away: 4 in 10 approach on both axes, and the rest stay idle.
                    if (distance > 200) {
                        if (rand < 4) {
                            if (npc.posX > player.posX) {
                                npc.setAction(STA_MOVE);
                                npc.setVelocity(-6, 0);
                            } else if (npc.posX < player.posX) {
                                npc.setAction(STA_MOVE);
                                npc.setVelocity(6, 0);
                            }
                            if (npc.posY > player.posY)
                                npc.velY = -4;
                            else if (npc.posY < player.posY)
                                npc.velY = 4;
                        } else {
                            npc.setAction(0);
                        }
                    } else if (distance > 80) {
                        // For 81 to 200: rolls 0 to 6 approach when more than 40 pixels off the
                        // player's x, and 7 to 9 idle.
                        if (rand < 7) {
                            if (npc.posX > player.posX + 40) {
                                npc.setAction(STA_MOVE);
                                npc.setVelocity(-6, 0);
                            } else if (npc.posX < player.posX - 40) {
                                npc.setAction(STA_MOVE);
                                npc.setVelocity(6, 0);
                            }
                            if (npc.posY > player.posY)
                                npc.velY = -4;
                            else if (npc.posY < player.posY)
                                npc.velY = 4;
                        } else {
                            npc.setAction(0);
                        }
                    } else if (distance > 40) {
                        // For 41 to 80: half the rolls idle and the other half close in on both
                        // axes.
                        if (rand < 5)
                            npc.setAction(0);
                        else {
                            if (npc.posX > player.posX) {
                                npc.setAction(STA_MOVE);
                                npc.setVelocity(-6, 0);
                            } else if (npc.posX < player.posX) {
                                npc.setAction(STA_MOVE);
                                npc.setVelocity(6, 0);
                            }
                            if (npc.posY > player.posY) {
                                if (npc.action != STA_MOVE)
                                    npc.setAction(STA_MOVE);
                                npc.velY = -4;
                            } else if (npc.posY < player.posY) {
                                if (npc.action != STA_MOVE)
                                    npc.setAction(STA_MOVE);
                                npc.velY = 4;
                            }
                        }
                    } else if (rand < 5) {
                        // Close in and aligned within 24 pixels: rolls 0 to 1 use attack 13, 2 to
                        // 3 use 14, and 4 idles. Rolls 5 and 6 sidestep, and 7 to 9 idle.
                        if (Math.abs(npc.posY - player.posY) < 24) {
                            if (rand < 2)
                                npc.setAction(13);
                            else if (rand < 4)
                                npc.setAction(14);
                            else
                                npc.setAction(0);
                        } else {
                            npc.setAction(STA_MOVE);
                            if (npc.posY > player.posY)
                                npc.velY = -4;
                            else if (npc.posY < player.posY)
                                npc.velY = 4;
                        }
                    } else if (rand < 6) {
                        npc.setAction(STA_MOVE);
                        npc.setVelocity(6, 0);
                    } else if (rand < 7) {
                        npc.setAction(STA_MOVE);
                        npc.setVelocity(-6, 0);
                    } else {
                        npc.setAction(0);
                    }
                }
                break;

            case 1:
                // Action 1 always leads into the grab, action 15. Soldiers reach it after getting
                // up from a knockdown and after the soldierHits threshold.
                if (npc.animDone)
                    npc.setAction(15);
                break;

            case STA_MOVE:
                npc.move();
                npc.updateHitBoxes();
                // Contact starts attack 13 with probability 2 in 10 and attack 14 with probability
                // 2 in 10.
                if (npc.bodyHits(player)) {
                    int rand = Math.abs(random.nextInt() % 10);
                    if (rand < 2)
                        npc.setAction(13);
                    else if (rand < 4)
                        npc.setAction(14);
                }
                if (npc.animDone)
                    npc.setAction(0);
                break;

            case STA_HURT:
                // The player moves that knock a stunned soldier back differ from the enemy list:
                // 16 past frame 4, the special, and 28.
                if (player.action == 16 && player.frame > 4
                        || player.action == STA_SPECIAL
                        || player.action == 28) {
                    npc.setAction(STA_KNOCKBACK);
                }
                if (npc.animDone)
                    npc.setAction(0);
                // This is checked after the animation test, so once soldierHits exceeds 5 it
                // overrides both idle and knockback and sends this soldier into 1, then the grab.
                if (soldierHits > 5) {
                    npc.setAction(1);
                    soldierHits = 0;
                }
                break;

            case 6:
                if (npc.animDone) {
                    // A soldier that survives a knockdown gets up into action 1, and then into the
                    // grab.
                    if (npc.hp > 0) {
                        npc.setAction(STA_GET_UP);
                    } else {
                        score += npc.points;
                        frameTick++;
                        fired = false;
                        actors.removeElement(npc);
                        if (!fired) {
                            spawnLevelActors();
                            fired = true;
                        }
                    }
                }
                break;

            case STA_KNOCKBACK:
                if (npc.knockDirection == 0) {
                    npc.posX -= 8;
                    if (npc.posX < cameraMin + 20)
                        npc.posX = cameraMin + 20;
                } else {
                    npc.posX += 8;
                    if (npc.posX > levelWidth - 20)
                        npc.posX = levelWidth - 20;
                }
                if (npc.animDone)
                    npc.setAction(6);
                break;

            case STA_GET_UP:
                if (npc.animDone)
                    npc.setAction(1);
                break;

            case 13:
            case 14:
                // A soldier's attack lands only on a player in 0, 3, 13, 14 or 15, so a player
                // walking in action 4 or carrying a weapon in 28 to 31 is not hit by it.
                if (player.action == 0 || player.action == STA_MOVE ||
                        player.action == 13 || player.action == 14 || player.action == 15) {
                    if (npc.attackHits(player) && !invulnerable) {
                        player.setAction(STA_HURT);
                        player.knockDirection = npc.direction;
                        player.effectFrame = 0;
                        player.hp -= npc.damage / 2;
                        hitsTaken++;
                    }
                }
                if (npc.animDone) {
                    if (npc.action == 13) {
                        npc.setAction(0);
                    } else {
                        npc.setAction(0);
                    }
                }
                break;

            case 15:
                // The grab skips the player-action test and sends the player straight into
                // knockback away from the soldier, for half the damage. It also clears
                // hitsTaken, since this is already a knockdown.
                if (npc.attackHits(player) && !invulnerable) {
                    player.setAction(STA_KNOCKBACK);
                    player.knockDirection = npc.direction;
                    player.effectFrame = 0;
                    player.hp -= npc.damage / 2;
                    hitsTaken = 0;
                }
                if (npc.animDone)
                    npc.setAction(0);
                break;

            default:
                break;
        }
        // A hittable soldier takes the player's damage and raises soldierHits; unlike
        // enemies, it gives no power.
        if (npc.action == 0 || npc.action == 2 || npc.action == STA_MOVE || npc.action == 13) {
            player.updateHitBoxes();
            npc.updateHitBoxes();
            if (player.attackHits(npc)) {
                if (worldIndex == 0 && level == 1 && section == 1)
                    scriptedActor.hp -= player.damage;
                npc.knockDirection = player.direction;
                animFrame = 0;
                npc.hp -= player.damage;
                bubblePhase = 1;
                bubbleValue++;
                bubbleDone = 0;
                bubbleFrame = 0;
                soldierHits++;
                if (npc.hp > 0) {
                    npc.setAction(STA_HURT);
                } else {
                    npc.setAction(STA_KNOCKBACK);
                    // In world 4 a defeated soldier scores its points at once and takes action 16.
                    // This method has no case for 16, so the soldier is not advanced here after
                    // that.
                    if (worldIndex == 4) {
                        score += npc.points;
                        frameTick++;
                        fired = false;
                        npc.setAction(16);
                    }
                }
            }
        }
    }

/*
 * A game screen canvas for a side-scrolling game: it handles keys for the pause menu, the help
 * panel and a return-to-main-menu prompt, spawns waves of actors at scripted frameTick values,
 * moves a camera after the player and clamps it to the current section, and draws fade and shutter
 * transitions. screenMode chooses which of these paintState draws and handleKey serves. The actors
 * vector holds live sprites and objects holds waiting ones; sortActors moves on-screen objects
 * into actors and orders them by posY. The static camera fields are shared: spawn positions, the
 * section clamps and the screen-edge tests all read cameraX.
 */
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
		// hp 20 only once until the player leaves that action.
		if ((cutsceneActive) &&(player.action != 7)) {
			player.updateHitBoxes();
			// This method never moves cutsceneFrame; it only sets it to 0. The frame is read from
			// sequence 23 of worldSheets[2].
			short frameIdx = worldSheets[2].animFrames[23][cutsceneFrame];
			int[] box = new int[4];
		
			// Columns 4 to 7 of the frame box are left, top, right and bottom offsets, and they
			// become absolute corners. For example, effectX 100 with column 4 at -10 and column 6
			// at 10 gives box[0]=90 and box[2]=90+10-(-10)=110.
			box[0] = effectX +  worldSheets[2].frameRects[frameIdx][4];
			box[1] = effectY +  worldSheets[2].frameRects[frameIdx][5];
			box[2] = box[0] + worldSheets[2].frameRects[frameIdx][6] -worldSheets[2].frameRects[frameIdx][4];
			box[3] = box[1] + worldSheets[2].frameRects[frameIdx][7] -worldSheets[2].frameRects[frameIdx][5];
		
			if (player.rectOverlaps(
				 player.hitBox[0], player.hitBox[1],  player.hitBox[2], player.hitBox[3],
				box[0], box[1], box[2], box[3]) ) 
			{
				player.setAction(7);
				player.hp -= 20;
			}
		}		
	}

	public void stepActor(Fighter actor) {
		// Actions come in groups of three: action%3==0 waits to be hit, the next action plays a
		// reaction animation, and the third removes the actor when its animation ends.
		if (actor.action % 3 == 0) {
			actor.updateHitBoxes();
			player.updateHitBoxes();
			if (player.attackHits(actor)) {
				actor.setAction(actor.action + 1);
			}
		}else if (actor.action % 3 == 1) {
			if (actor.animDone) {
				actor.setAction(actor.action + 1);
			}
		} else if (actor.action % 3 == 2) {
			if (actor.animDone) {
				// When dropCode is over 100, a pickup takes this one's place with action dropCode -
				// 100. For example, 113 leaves pickup 13, and 100 or less leaves nothing behind.
				if (actor.dropCode > 100) {
					// The position is divided by 16 into the same 16-pixel units that
					// spawnLevelActors multiplies by 16.
					int[] childParams = {2, actor.posX /
							16, actor.posY / 16,
							0, actor.dropCode - 100, 0,
							3, 0, 0, 0, 0};
					Fighter child = new Fighter(childParams);
					child.canvas = this;
					child.loadParams();
					// dropFrame is set after loadParams, so this value is the one that stays.
					child.dropFrame = 12;

					actors.addElement(child);
				}
				actors.removeElement(actor);

			}
		}
	}

	public void handleKey(int key) {
		// Menu mode: 50 and 56 are the keypad codes for 2 and 8. The cursor wraps around items 0
		// to 4; for example, up from 0 goes to 4.
		if (screenMode == -1)
		{
			if ((key == KEY_2)||(key == KEY_UP)) {
				if (--menuCursor < 0) menuCursor = 4;
			} else if ((key == KEY_8)||(key == KEY_DOWN)) {
				if (++menuCursor > 4) menuCursor = 0;
			}else if ((key == KEY_5)||(key == KEY_FIRE)) {
				switch (menuCursor) {
				case 0:
					setGameState(STATE_GAME);
					break;
				case 1:
					// This flips the music flag that drawMenu reads, so the label at row 1 changes
					// on the next paint.
					soundOn = !soundOn;
					if (soundOn)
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
			// Keys count only once paintState has moved helpPhase to 1. Setting it to 2 asks the
			// next paint to close the panel and go back to the menu.
			if (helpPhase == 1 && key == KEY_SOFT_RIGHT)
			{
				helpCursor = 0;
				helpPhase = 2;
			}

			if (helpPhase == 1 && key == KEY_UP)
				helpCursor++;

			if (helpPhase == 1 && key == KEY_DOWN)
				helpCursor--;

		}else if (screenMode == 1 )
		{
			// In the confirmation prompt, -7 answers the right-hand label and -6 the left-hand
			// label that paintState draws.
			if (key == KEY_SOFT_RIGHT)
			{
				if(!animator.isReady())
				{
					animator.init();
				}
				// Progress is saved before worldIndex, level and section are reset
				// below; the order matters, or the zeroed values would be saved.
				animator.save(worldIndex, level,
						player.hp , player.power, lives, score);
				 background = (ImageUtil.loadImage("/other/MAIN.png"));
				DataReader dataReader = new DataReader();
				dataReader.open("/menuData");
				SpriteSheet spriteSheet = new SpriteSheet(dataReader, 0);

				menu = new InfoScreen(spriteSheet, midlet, this);
				
				worldIndex = 0;
				level = 0;
				section = 0;
				stage = 1;
				inScene =true;
				// The old player is closed before it is replaced, so two players are never left
				// open.
				if (music != null)
				{
					music.release();
				}
				music = new SoundPlayer();

				// worldIndex was just set to 0, so this always loads /mid/0.mid.
				music.load("/mid/"+ worldIndex + ".mid", -1);
				if (soundOn)
					music.play();
				setGameState(STATE_MAIN_MENU); 		
			}else if (key == KEY_SOFT_LEFT)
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
				i--;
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
		if (!cameraActive)
			return;
		// Each row k of sections holds a section's cameraMin, its right bound and the frameTick
		// needed to leave it. section is the current row.
		int[][] sections = StageData.mapLayoutTable[worldIndex][level];
		if (worldIndex == 3 && level == 0) {
			if (section == 0) {
				// A section ends only when frameTick equals the row's value and the player is
				// within 40 pixels of the right bound. With levelWidth 800, posX must be over 760.
				if (frameTick == sections[0][2] && player.posX > levelWidth - 40) {
					section = 1;
					cameraMin = sections[1][0];
					levelWidth = sections[1][1];
				}

			} else if (section == 1) {
				if (frameTick == sections[1][2] && player.posX > levelWidth - 40) {
					section = 2;
					cameraMin = sections[2][0];
					// Only world 3, level 0 has a middle section with a bound taken from the
					// table; the final section always opens up to the whole map width.
					levelWidth = gameScene.mapWidth;
					inScene = true;
					checkpoint = 1;
					sceneStep = 0;
				}

			} else {
				if (frameTick == sections[2][2] && player.posX > levelWidth - 40) {
					// Passing the last section's condition sets shutterRunning and leaves the camera as
					// it is.
					shutterRunning = true;
				}
			}

		}

		else if (section == 0) {
			if (frameTick == sections[0][2]
					&& player.posX > levelWidth - 40) {
				section = 1;
				cameraMin = sections[1][0];
				levelWidth = gameScene.mapWidth;

				if (worldIndex == 5 && level == 2) {
					inScene = true;
					checkpoint = 1;
					player.setAction(0);

				} else if (worldIndex == 4 && level == 1) {
					inScene = true;
					checkpoint = 1;
					player.setAction(0);

				} else if (worldIndex == 3 && level == 2) {
					inScene = true;
					checkpoint = 0;
					player.setAction(0);
				} else if (worldIndex == 1 && level == 1) {
					inScene = true;
					checkpoint = 0;
					player.setAction(0);

				} else if (worldIndex == 0 && level == 1) {
					inScene = true;
					checkpoint = 0;
					player.setAction(0);

				}
			}
		} else if (frameTick == sections[1][2]
				&& player.posX > levelWidth - 40) {
			shutterRunning = true;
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
		ImageUtil.fillRect(g, 0, 0, screenWidth, screenHeight,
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
			// Step 8 resets the color, sets fadeDone to 1 and sets fadeStep to 0. The increment
			// below then makes it 1, so the next cycle starts at 0x22, not 0.
			fadeColor = 0x00000000;
			fadeStep = 0;
			fadeDone = 1;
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
			ImageUtil.fillRect(g, 10, 40, screenWidth - 20,
					screenHeight - 80, 0xcc000000);
			// The help panel has three phases in helpPhase: 0 becomes 1 on the first paint, 1
			// draws the panel, and 2, set by handleKey, clears the panel and returns to the menu.
			if (helpPhase == 0) {
				helpPhase = 1;
			} else if (helpPhase == 1) {
				g.setColor(0x00ffffff);
				g.drawString("返回", screenWidth, screenHeight - 4, Graphics.RIGHT
						| Graphics.BOTTOM);

				g.drawString("游戏帮助", screenWidth / 2, 50, Graphics.TOP
						| Graphics.HCENTER);
				
				helpPanel.drawAlignedClipped(g, 20, 80,
						20, 60, screenHeight - 100,
						0);

			} else if (helpPhase == 2) {
				comboCount = 0;
				helpPhase = 0;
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
			g.drawString(menuItemLabels[(!soundOn && i == 1) ? menuItemLabels.length - 1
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

/*
 * Runs the scripted story scenes of a side-scrolling game on a 240x320 canvas. drawScene picks a
 * script by worldIndex and level, then runs a state machine kept in checkpoint, with sceneStep
 * and dialogLine as sub-steps. Each call does one step of a camera pan, panel slide, dialogue box
 * or curtain fade. Dialogue boxes step dialogFrame from 0 to 3 before their text appears, and timed
 * waits compare frameCounter, which this code only reads and resets. Each world ends with a fade
 * or a result screen that clears the shared actors Vector and hands over to the next world, from
 * world 0 through 5 and then back to world 0.
 */
   /**
    * Draws and advances the scripted scenes (mission panels, dialogues, fades)
    * of the current world and level.
    */
   public void drawScene(Graphics graphics) {
      // sortActors runs on every call, before any script step and for every world.
      this.sortActors();
      // World 5 script: mission panel, a pan to the scene's right edge for dialogue and a
      // how-to-play panel, a run of effect loops around scriptedActor, and the exit of the actor
      // with kind 2 and spriteIndex 5. It ends in a fade back to world 0 with game state 7.
      if (this.worldIndex == 5) {
         if (this.checkpoint == 0) {
            // The panel rectangle stays fixed; only its text moves with panelY. With the default
            // screen it covers x 30, y 160 - 53 = 107, width 180, height 106 + 20 = 126.
            ImageUtil.fillRect(graphics, 30, centerY - screenHeight / 6, screenWidth - 60, screenHeight / 3 + 20, -1442840576);
            if (this.sceneStep == 0) {
               // Opens in one call. From panelY 10, 10 + 106 = 116 passes 106, so panelY is
               // clamped to 106 and sceneStep becomes 1 in the same call.
               this.panelY += screenHeight / 3;
               if (this.panelY >= screenHeight / 3) {
                  this.panelY = screenHeight / 3;
                  this.sceneStep = 1;
               }
            } else if (this.sceneStep == 1) {
               // Text top follows panelY: 160 - 106 / 2 + 20 = 127 on the default screen. No step
               // here moves sceneStep from 1 to 2, so the text stays up until that field is
               // changed outside this branch.
               new WrappedText("$\u3010 \u4efb\u52a1 \u3011$/ \u4f8f\u6740\u8463\u8d3c\u6cfb\u79c1\u6124", this.font, screenWidth - 80, 0).drawAligned(graphics, centerX, centerY - this.panelY / 2 + 20, 40, 1);
            } else if (this.sceneStep == 2) {
               // Closes in one call, since 106 - 106 = 0 meets the <= 0 test. panelY goes back to
               // 10 so the next panel opens the same way, and clearing inScene ends the step.
               this.panelY -= screenHeight / 3;
               if (this.panelY <= 0) {
                  this.sceneStep = 0;
                  this.panelY = 10;
                  this.inScene = false;
               }
            }
         } else if (this.checkpoint == 1) {
            this.sortActors();
            if (this.sceneStep == 0) {
               // Pans right 10 px per call until the view's right edge meets
               // gameScene.mapWidth. For example, with a map width of 960 the camera stops
               // at 720.
               cameraX += 10;
               if (cameraX > this.gameScene.mapWidth - screenWidth) {
                  cameraX = this.gameScene.mapWidth - screenWidth;
                  this.sceneStep = 1;
               }
            } else if (this.sceneStep == 1) {
               // dialogLine picks the line. dialogFrame is not reset between these lines, so only
               // the first line animates its box from frame 0; later lines show their text at
               // once.
               if (this.dialogLine == 0) {
                  this.dialogData.drawFrame(0, screenHeight, 3, this.dialogFrame, 0, graphics);
                  ++this.dialogFrame;
                  if (this.dialogFrame > 3) {
                     this.dialogFrame = 3;
                     WrappedText text = new WrappedText("      $\u70b8\u6bc1$\u654c\u519b\u7684$\u6218\u8f66$\uff01\u6709\u5b83\u5728,\u5f88\u96be\u5bf9\u4ed8\u8463\u8d3c.", this.font, screenWidth - 120, 0);
                     text.colorNormal = 16777215;
                     text.drawAligned(graphics, 80, centerY - 60, 20, 0);
                     // Exact match on frameCount, which this method never changes. The next line
                     // starts only on a call where frameCount equals 15.
                     if (this.frameCount == 15) {
                        this.dialogLine = 1;
                     }
                  }
               } else if (this.dialogLine == 1) {
                  this.dialogData.drawFrame(0, screenHeight, 3, this.dialogFrame, 0, graphics);
                  ++this.dialogFrame;
                  if (this.dialogFrame > 3) {
                     this.dialogFrame = 3;
                     WrappedText text = new WrappedText("       $\u654c\u519b$\u8eab\u4e0a\u90fd\u914d\u5907$\u5341\u5b57\u5203$,\u6b63\u597d\u7f34\u83b7\u540e\u4f7f\u7528,\u563f\u563f~", this.font, screenWidth - 120, 0);
                     text.colorNormal = 16777215;
                     text.drawAligned(graphics, 80, centerY - 75, 20, 0);
                     if (this.frameCount == 35) {
                        this.dialogLine = 2;
                     }
                  }
               } else if (this.dialogLine == 2) {
                  this.dialogData.drawFrame(0, screenHeight, 5, this.dialogFrame, 0, graphics);
                  ++this.dialogFrame;
                  if (this.dialogFrame > 3) {
                     this.dialogFrame = 3;
                     WrappedText text = new WrappedText("        $\u9006\u5b50$!\u543e\u5230\u8981\u770b\u770b\u4f60\u6709\u591a\u5927\u7684\u80fd\u8010!!", this.font, screenWidth - 120, 0);
                     text.colorNormal = 16777215;
                     text.drawAligned(graphics, 50, centerY - 75, 20, 0);
                     if (this.frameCount == 55) {
                        // The third line hands over to the how-to-play panel at frameCount 55.
                        this.sceneStep = 2;
                     }
                  }
               }

               // These are reset on every dialogue call. When sceneStep becomes 2, the panel
               // slide therefore starts from 10 and the frameCounter > 30 wait starts from 0.
               this.frameCounter = 0;
               this.panelY = 10;
            } else if (this.sceneStep == 2) {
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
                  this.sceneStep = 3;
               }
            } else if (this.sceneStep == 3) {
               // Pans left 10 px per call and stops with the player 60 px from the screen's left
               // edge. It then resets sceneStep and clears inScene.
               cameraX -= 10;
               if (cameraX < this.player.posX - 60) {
                  cameraX = this.player.posX - 60;
                  this.sceneStep = 0;
                  this.inScene = false;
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

            // For the first 20 counts, one effect plays at scriptedActor, 10 px below it on screen.
            // Counts 20 to 39 add a second effect 40 px left and 50 px lower, plus a pair at fixed
            // screen x 50 and 150 that scroll only with cameraY.
            if (this.frameCounter < 20) {
               worldSheets[2].drawFrame(this.scriptedActor.posX - cameraX, this.scriptedActor.posY - cameraY + 10, 23, this.bodyFrame, 0, graphics);
               ++this.bodyFrame;
               if (this.bodyFrame > 17) {
                  this.bodyFrame = 0;
               }
            } else if (this.frameCounter < 40) {
               worldSheets[2].drawFrame(this.scriptedActor.posX - cameraX, this.scriptedActor.posY - cameraY + 10, 23, this.bodyFrame, 0, graphics);
               ++this.bodyFrame;
               if (this.bodyFrame > 17) {
                  this.bodyFrame = 0;
               }
               worldSheets[2].drawFrame(this.scriptedActor.posX - cameraX - 40, this.scriptedActor.posY - cameraY + 50, 23, this.headFrame, 0, graphics);
               ++this.headFrame;
               if (this.headFrame > 17) {
                  this.headFrame = 0;
               }
               worldSheets[2].drawFrame(50, 40 - cameraY, 23, this.flagFrame, 0, graphics);
               worldSheets[2].drawFrame(150, 150 - cameraY, 23, this.flagFrame, 0, graphics);
               ++this.flagFrame;
               if (this.flagFrame > 17) {
                  this.flagFrame = 0;
               }
            } else {
               // At 40 counts, scriptedActor leaves actors but is still used to place the next
               // steps' effects. The camera is set so the kind-2 actor with spriteIndex 5 sits at
               // screen x 160, y 240, since posX - (posX - 160) = 160.
               this.checkpoint = 3;
               this.frameCounter = 0;
               this.actors.removeElement(this.scriptedActor);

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
            worldSheets[2].drawFrame(this.scriptedActor.posX - cameraX, this.scriptedActor.posY - cameraY + 10, 23, this.bodyFrame, 0, graphics);
            ++this.bodyFrame;
            if (this.bodyFrame > 17) {
               this.bodyFrame = 0;
            }
            worldSheets[2].drawFrame(this.scriptedActor.posX - cameraX - 40, this.scriptedActor.posY - cameraY + 50, 23, this.headFrame, 0, graphics);
            ++this.headFrame;
            if (this.headFrame > 17) {
               this.headFrame = 0;
            }
            worldSheets[2].drawFrame(50, 80 - cameraY, 23, this.flagFrame, 0, graphics);
            worldSheets[2].drawFrame(150, 120 - cameraY, 23, this.flagFrame, 0, graphics);
            ++this.flagFrame;
            if (this.flagFrame > 17) {
               this.flagFrame = 0;
            }
            this.dialogData.drawFrame(0, screenHeight, 5, this.dialogFrame, 0, graphics);
            ++this.dialogFrame;
            if (this.dialogFrame > 3) {
               this.dialogFrame = 3;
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
            worldSheets[2].drawFrame(this.scriptedActor.posX - cameraX, this.scriptedActor.posY - cameraY + 10, 23, this.bodyFrame, 0, graphics);
            ++this.bodyFrame;
            if (this.bodyFrame > 17) {
               this.bodyFrame = 0;
            }
            worldSheets[2].drawFrame(this.scriptedActor.posX - cameraX - 40, this.scriptedActor.posY - cameraY + 50, 23, this.headFrame, 0, graphics);
            ++this.headFrame;
            if (this.headFrame > 17) {
               this.headFrame = 0;
            }
            worldSheets[2].drawFrame(50, 40 - cameraY, 23, this.flagFrame, 0, graphics);
            worldSheets[2].drawFrame(150, 150 - cameraY, 23, this.flagFrame, 0, graphics);
            ++this.flagFrame;
            if (this.flagFrame > 17) {
               this.flagFrame = 0;
            }

            for (int index = 0; index < this.actors.size(); ++index) {
               Fighter actor = (Fighter) this.actors.elementAt(index);
               if (actor.kind == 2 && actor.spriteIndex == 5) {
                  // Moves 4 px per call by direct position change. Once its screen x reaches
                  // screenWidth + 40 (280 by default) the bands are placed and the fade starts;
                  // the scan still moves every matching actor.
                  actor.posX += 4;
                  if (actor.posX - cameraX >= screenWidth + 40) {
                     this.checkpoint = 5;
                     this.curtainTop = -centerY;
                     this.curtainBottom = screenHeight;
                  }
               }
            }
         } else if (this.checkpoint == 5) {
            // Closing fade: two black bands of height screenHeight / 2 slide 10 px per call toward
            // each other. From -160 and 320 they meet at 0 and 160 after 16 calls and cover the
            // screen. This branch does not place the bands; checkpoint 4 sets them as it hands
            // over.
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
               this.setGameState(STATE_WIN);
            }
         } else if (this.checkpoint == 6) {
            // Result screen, drawn on every call. After 130 counts the result fields are reset and
            // play moves to world 0 exactly as the fade does.
            this.paintEndScreen(graphics);
            if (this.frameCounter > 130) {
               this.pointsShown = 0;
               this.doneLabelX = screenWidth;
               this.deathCount = 0;
               this.extraLives = 0;
               this.missionLabelX = 0;
               this.deathsShown = 0;
               this.extraLivesShown = 0;
               this.level = 0;
               this.worldIndex = 0;
               this.stage = 1;
               this.setGameState(STATE_WIN);
            }
         }
      } else if (this.worldIndex == 4) {
         if (this.checkpoint == 0) {
            // Same panel as world 5 but 20 px shorter: height 106 on the default screen.
            ImageUtil.fillRect(graphics, 30, centerY - screenHeight / 6, screenWidth - 60, screenHeight / 3, -1442840576);
            if (this.sceneStep == 0) {
               this.panelY += screenHeight / 3;
               if (this.panelY >= screenHeight / 3) {
                  this.panelY = screenHeight / 3;
                  this.sceneStep = 1;
               }
            } else if (this.sceneStep == 1) {
               new WrappedText("$\u3010 \u4efb\u52a1 \u3011$/ \u6df1\u5165\u7687\u5bab\u6551\u8c82\u7985", this.font, screenWidth - 80, 0).drawAligned(graphics, centerX, centerY - this.panelY / 2 + 20, 40, 1);
            } else if (this.sceneStep == 2) {
               this.panelY -= screenHeight / 3;
               if (this.panelY <= 0) {
                  this.sceneStep = 0;
                  this.panelY = 10;
                  this.inScene = false;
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
               this.dialogFrame = 0;
            }
         } else if (this.checkpoint == 2) {
            // This branch never advances dialogLine and never leaves checkpoint 2. Both the later
            // lines and the move on depend on those fields being changed elsewhere.
            if (this.dialogLine == 0) {
               this.dialogData.drawFrame(0, screenHeight, 8, this.dialogFrame, 0, graphics);
               ++this.dialogFrame;
               if (this.dialogFrame > 3) {
                  this.dialogFrame = 3;
                  WrappedText text = new WrappedText("        \u5415\u5c0f\u5e03~\u5feb\u6765\u6551\u6211\u5443!~", this.font, screenWidth - 120, 0);
                  text.colorNormal = 16777215;
                  text.drawAligned(graphics, 40, centerY - 75, 20, 0);
               }
            } else if (this.dialogLine == 1) {
               this.dialogData.drawFrame(0, screenHeight, 5, this.dialogFrame, 0, graphics);
               ++this.dialogFrame;
               if (this.dialogFrame > 3) {
                  this.dialogFrame = 3;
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
               this.inScene = false;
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

            // Three lines picked by dialogLine, which this branch never advances. The move to
            // checkpoint 6 is not made here either.
            if (this.dialogLine == 0) {
               this.dialogData.drawFrame(0, screenHeight, 8, this.dialogFrame, 0, graphics);
               ++this.dialogFrame;
               if (this.dialogFrame > 3) {
                  this.dialogFrame = 3;
                  WrappedText text = new WrappedText("     \u5c0f\u5e03~\u5feb\u8fc7\u6765\u5e2e\u6211\u89e3\u5f00\u7ef3\u5b50..", this.font, screenWidth - 120, 0);
                  text.colorNormal = 16777215;
                  text.drawAligned(graphics, 40, centerY - 75, 20, 0);
               }
            } else if (this.dialogLine == 1) {
               this.dialogData.drawFrame(0, screenHeight, 3, this.dialogFrame, 0, graphics);
               ++this.dialogFrame;
               if (this.dialogFrame > 3) {
                  this.dialogFrame = 3;
                  WrappedText text = new WrappedText("\u5feb~\u96c6\u5e02\u4e0a\u7684\u8463\u5353\u515a\u7fbd\u5df2\u88ab\u6211\u6e05\u7406\u5e72\u51c0,\u5c31\u4ece\u90a3\u91cc\u56de\u53bb\u5427.\u6211\u5148\u53bb\u780d\u4e86\u8463\u5353\u8fd9\u4e2a\u8001\u8d3c.\u56de\u5934\u6211\u53bb\u8ffd\u4f60..", this.font, screenWidth - 120, 0);
                  text.colorNormal = 16777215;
                  text.drawAligned(graphics, 80, centerY - 75, 20, 0);
               }
            } else if (this.dialogLine == 2) {
               this.dialogData.drawFrame(0, screenHeight, 8, this.dialogFrame, 0, graphics);
               ++this.dialogFrame;
               if (this.dialogFrame > 3) {
                  this.dialogFrame = 3;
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
               this.setGameState(STATE_LOADING);
            }
         } else if (this.checkpoint == 8) {
            // Result screen; after 130 counts it resets the result fields and enters world 5, like
            // the fade.
            this.paintEndScreen(graphics);
            if (this.frameCounter > 130) {
               this.pointsShown = 0;
               this.doneLabelX = screenWidth;
               this.deathCount = 0;
               this.extraLives = 0;
               this.missionLabelX = 0;
               this.deathsShown = 0;
               this.extraLivesShown = 0;
               this.level = 0;
               this.worldIndex = 5;
               this.stage = 1;
               this.frameDelay = 80L;
               this.setGameState(STATE_LOADING);
            }
         }
      } else if (this.worldIndex == 2) {
         // World 2, level 0: a mission page and a hint page, then three rounds in which
         // scriptedActor speaks and a wave of Fighters walks in from the right. Each round ends
         // with the camera back at cameraMin and inScene cleared. After the third round
         // scriptedActor walks off and the script moves to level 1.
         switch (this.level) {
         case 0:
            if (this.checkpoint == 0) {
               ImageUtil.fillRect(graphics, 30, centerY - screenHeight / 6, screenWidth - 60, screenHeight / 3, -1442840576);
               if (this.sceneStep == 0) {
                  this.panelY += screenHeight / 3;
                  if (this.panelY >= screenHeight / 3) {
                     this.panelY = screenHeight / 3;
                     this.sceneStep = 1;
                  }
               } else if (this.sceneStep == 1) {
                  new WrappedText("$\u3010 \u4efb\u52a1 \u3011$/ \u8fb9\u585e\u57ce\u5173\u95ef\u654c\u9632", this.font, screenWidth - 80, 0).drawAligned(graphics, centerX, centerY - this.panelY / 2 + 20, 40, 1);
               } else if (this.sceneStep == 2) {
                  // Hint page: a heading at centerX and the body at x 40, both moving with panelY.
                  // No step here moves sceneStep from 1 to 2 or from 2 to 3.
                  new WrappedText("$\u3010 \u6e38\u620f\u63d0\u793a \u3011$", this.font, screenWidth - 80, 0).drawAligned(graphics, centerX, centerY - this.panelY / 2 + 10, 40, 1);
                  new WrappedText("      \u4e0d\u8981\u8ba9\u654c\u4eba\u6f5c\u5230\u540e\u65b9!\u4f7f\u7528\u653b\u51fb\u8303\u56f4\u8d85\u7fa4\u7684\u957f\u5f13\u8fdb\u884c\u72d9\u51fb\u5427~", this.font, screenWidth - 80, 0).drawAligned(graphics, 40, centerY - this.panelY / 2 + 30, 20, 0);
               } else if (this.sceneStep == 3) {
                  // Closes 30 px per call, not in one call: 106, 76, 46, 16, then -14 ends it on
                  // the fourth call. checkpoint 1 then starts the pan.
                  this.panelY -= 30;
                  if (this.panelY <= 0) {
                     this.sceneStep = 0;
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
               // scriptedActor walks in 6 px per call and stops at levelWidth - 160, which is
               // screen x 80 with the camera at its rightmost stop.
               this.scriptedActor.posX -= 6;
               if (this.scriptedActor.posX < this.levelWidth - 160) {
                  this.scriptedActor.posX = this.levelWidth - 160;
                  this.checkpoint = 3;
                  this.frameCounter = 0;
                  this.dialogFrame = 0;
               }
            } else if (this.checkpoint == 3) {
               this.dialogData.drawFrame(0, screenHeight, 7, this.dialogFrame, 0, graphics);
               ++this.dialogFrame;
               if (this.dialogFrame > 3) {
                  this.dialogFrame = 3;
                  WrappedText text = new WrappedText("        \u8463\u5927\u4eba\u6709\u4ee4,\u72d9\u6740\u5415\u5e03\u8005,\u91cd\u91cd\u6709\u8d4f!!", this.font, screenWidth - 120, 0);
                  text.colorNormal = 16777215;
                  text.drawAligned(graphics, 40, centerY - 75, 20, 0);
               }

               // After 20 counts, scriptedActor takes action 1 and one Fighter is built per row
               // below. Each row is passed whole to the constructor; the Fighter is linked to this
               // canvas and loadParams runs before it is placed.
               if (this.frameCounter > 20) {
                  this.frameCounter = 0;
                  this.checkpoint = 4;
                  this.scriptedActor.setAction(1);
                  // Only column 1 is read here, as an offset in 16 px cells past the right screen
                  // edge. Every row holds 4, so all four start at cameraX + 64 + 240.
                  int[][] spawns = new int[][]{{3, 4, 3, 0, 3, 0, 2, 0, 1, 4, 100}, {3, 4, 4, 0, 3, 0, 2, 120, 6, 4, 100}, {3, 4, 5, 0, 3, 0, 2, 113, 6, 7, 100}, {3, 4, 6, 0, 3, 0, 2, 0, 1, 6, 100}};
                  if (spawns != null) {
                     for (int index = 0; index < spawns.length; ++index) {
                        Fighter fighter = new Fighter(spawns[index]);
                        fighter.canvas = this;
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
               // Brings the camera back 12 px per call to cameraMin, puts scriptedActor in action 0
               // and clears inScene. checkpoint stays 5; the next round begins at 6.
               cameraX -= 12;
               if (cameraX < this.cameraMin) {
                  cameraX = this.cameraMin;
                  this.scriptedActor.setAction(0);
                  this.inScene = false;
               }
            } else if (this.checkpoint == 6) {
               // Second round: pans right again, then scriptedActor plays action 2 and the next
               // step waits for it.
               cameraX += 12;
               if (cameraX > this.levelWidth - screenWidth) {
                  cameraX = this.levelWidth - screenWidth;
                  ++this.checkpoint;
                  this.scriptedActor.setAction(2);
               }
            } else if (this.checkpoint == 7) {
               // Waits on animDone, so this step lasts as long as scriptedActor's action-2
               // animation. It then resets the dialogue box and the timer.
               if (this.scriptedActor.animDone) {
                  this.scriptedActor.setAction(0);
                  ++this.checkpoint;
                  this.dialogFrame = 0;
                  this.frameCounter = 0;
               }
            } else if (this.checkpoint == 8) {
               this.dialogData.drawFrame(0, screenHeight, 7, this.dialogFrame, 0, graphics);
               ++this.dialogFrame;
               if (this.dialogFrame > 3) {
                  this.dialogFrame = 3;
                  WrappedText text = new WrappedText("        \u51b2!\u51b2!!\u51b2!!!", this.font, screenWidth - 120, 0);
                  text.colorNormal = 16777215;
                  text.drawAligned(graphics, 40, centerY - 75, 20, 0);
               }

               if (this.frameCounter > 20) {
                  this.frameCounter = 0;
                  ++this.checkpoint;
                  this.scriptedActor.setAction(1);
                  // Second wave of six Fighters. Column 1 is 4 in every row, so all start at the
                  // same x, 64 px past the right edge; the rows differ only in columns the
                  // constructor reads.
                  int[][] spawns = new int[][]{{3, 4, 2, 0, 3, 0, 2, 0, 1, 4, 100}, {3, 4, 3, 0, 3, 0, 2, 120, 6, 4, 100}, {3, 4, 4, 0, 3, 0, 2, 113, 6, 7, 100}, {3, 4, 5, 0, 3, 0, 2, 0, 1, 6, 100}, {3, 4, 6, 0, 3, 0, 2, 0, 1, 6, 100}, {3, 4, 7, 0, 3, 0, 2, 0, 1, 6, 100}};
                  if (spawns != null) {
                     for (int index = 0; index < spawns.length; ++index) {
                        Fighter fighter = new Fighter(spawns[index]);
                        fighter.canvas = this;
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
                  this.scriptedActor.setAction(0);
                  this.inScene = false;
               }
            } else if (this.checkpoint == 11) {
               // Third round, same shape as the second.
               cameraX += 12;
               if (cameraX > this.levelWidth - screenWidth) {
                  cameraX = this.levelWidth - screenWidth;
                  ++this.checkpoint;
                  this.scriptedActor.setAction(2);
               }
            } else if (this.checkpoint == 12) {
               if (this.scriptedActor.animDone) {
                  this.scriptedActor.setAction(0);
                  ++this.checkpoint;
                  this.dialogFrame = 0;
                  this.frameCounter = 0;
               }
            } else if (this.checkpoint == 13) {
               this.dialogData.drawFrame(0, screenHeight, 7, this.dialogFrame, 0, graphics);
               ++this.dialogFrame;
               if (this.dialogFrame > 3) {
                  this.dialogFrame = 3;
                  WrappedText text = new WrappedText("      \u4e0d\u6127\u4e3a\u4eba\u4e2d\u5415\u5e03..\u770b\u6765\u5f97\u591a\u589e\u52a0\u4e9b\u5175\u529b\u4e86!", this.font, screenWidth - 120, 0);
                  text.colorNormal = 16777215;
                  text.drawAligned(graphics, 40, centerY - 75, 20, 0);
               }

               if (this.frameCounter > 20) {
                  this.frameCounter = 0;
                  ++this.checkpoint;
                  this.scriptedActor.setAction(1);
                  // Third wave, identical to the second.
                  int[][] spawns = new int[][]{{3, 4, 2, 0, 3, 0, 2, 0, 1, 4, 100}, {3, 4, 3, 0, 3, 0, 2, 120, 6, 4, 100}, {3, 4, 4, 0, 3, 0, 2, 113, 6, 7, 100}, {3, 4, 5, 0, 3, 0, 2, 0, 1, 6, 100}, {3, 4, 6, 0, 3, 0, 2, 0, 1, 6, 100}, {3, 4, 7, 0, 3, 0, 2, 0, 1, 6, 100}};
                  if (spawns != null) {
                     for (int index = 0; index < spawns.length; ++index) {
                        Fighter fighter = new Fighter(spawns[index]);
                        fighter.canvas = this;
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
                  this.scriptedActor.setAction(0);
                  this.inScene = false;
               }
            } else if (this.checkpoint == 16) {
               // Final pan. scriptedActor takes action 2 and the dialogue starts at once, without
               // waiting for animDone as the earlier rounds did.
               cameraX += 12;
               if (cameraX > this.levelWidth - screenWidth) {
                  cameraX = this.levelWidth - screenWidth;
                  ++this.checkpoint;
                  this.scriptedActor.setAction(2);
                  this.dialogFrame = 0;
                  this.frameCounter = 0;
               }
            } else if (this.checkpoint == 17) {
               this.dialogData.drawFrame(0, screenHeight, 7, this.dialogFrame, 0, graphics);
               ++this.dialogFrame;
               if (this.dialogFrame > 3) {
                  this.dialogFrame = 3;
                  WrappedText text = new WrappedText("      \u4e00\u5e2e\u996d\u6876!!\u64a4\u9000~\u522b\u8ba9\u4ed6\u8ffd\u4e0a\u6765.", this.font, screenWidth - 120, 0);
                  text.colorNormal = 16777215;
                  text.drawAligned(graphics, 40, centerY - 75, 20, 0);
               }

               if (this.frameCounter > 20) {
                  ++this.checkpoint;
               }
            } else if (this.checkpoint == 18) {
               // scriptedActor walks right 6 px per call. Past levelWidth + 60, level 1 starts at
               // checkpoint 0 with sceneStep 0 and inScene true, with no fade and without
               // emptying actors.
               this.scriptedActor.posX += 6;
               if (this.scriptedActor.posX > this.levelWidth + 60) {
                  this.stage = 1;
                  this.level = 1;
                  this.section = 0;
                  this.checkpoint = 0;
                  this.sceneStep = 0;
                  this.inScene = true;
                  this.setGameState(STATE_LOADING);
               }
            }
            break;
         // Level 1 repeats a cycle three times: pan to the scene's right edge, one line, pan back
         // to cameraMin with inScene cleared. Then scriptedActor leaves, the camera returns and
         // the fade leads into world 3.
         case 1:
            if (this.checkpoint == 0) {
               cameraX += 12;
               // Pans to gameScene.mapWidth - screenWidth, the view whose right edge is the
               // scene edge.
               if (cameraX > this.gameScene.mapWidth - screenWidth) {
                  cameraX = this.gameScene.mapWidth - screenWidth;
                  ++this.checkpoint;
                  this.dialogFrame = 0;
                  this.frameCounter = 0;
               }
            } else if (this.checkpoint == 1) {
               this.dialogData.drawFrame(0, screenHeight, 7, this.dialogFrame, 0, graphics);
               ++this.dialogFrame;
               if (this.dialogFrame > 3) {
                  this.dialogFrame = 3;
                  WrappedText text = new WrappedText("        \u4f60\u7237\u7237\u7684~\u8dd1\u8fd9\u4e48\u5feb!\u4e0d\u662f\u90fd\u6ca1\u9a91\u8d64\u5154\u9a6c\u4e48?", this.font, screenWidth - 120, 0);
                  text.colorNormal = 16777215;
                  text.drawAligned(graphics, 40, centerY - 75, 20, 0);
               }

               if (this.frameCounter > 20) {
                  ++this.checkpoint;
               }
            } else if (this.checkpoint == 2) {
               // Ends at cameraMin with inScene cleared; checkpoint stays 2 and the next pan
               // begins at 3.
               cameraX -= 12;
               if (cameraX < this.cameraMin) {
                  cameraX = this.cameraMin;
                  this.inScene = false;
               }
            } else if (this.checkpoint == 3) {
               cameraX += 12;
               if (cameraX > this.gameScene.mapWidth - screenWidth) {
                  cameraX = this.gameScene.mapWidth - screenWidth;
                  ++this.checkpoint;
                  this.dialogFrame = 0;
                  this.frameCounter = 0;
               }
            } else if (this.checkpoint == 4) {
               this.dialogData.drawFrame(0, screenHeight, 7, this.dialogFrame, 0, graphics);
               ++this.dialogFrame;
               if (this.dialogFrame > 3) {
                  this.dialogFrame = 3;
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
                  this.inScene = false;
               }
            } else if (this.checkpoint == 6) {
               cameraX += 12;
               if (cameraX > this.gameScene.mapWidth - screenWidth) {
                  cameraX = this.gameScene.mapWidth - screenWidth;
                  ++this.checkpoint;
                  this.dialogFrame = 0;
                  this.frameCounter = 0;
               }
            } else if (this.checkpoint == 7) {
               this.dialogData.drawFrame(0, screenHeight, 7, this.dialogFrame, 0, graphics);
               ++this.dialogFrame;
               if (this.dialogFrame > 3) {
                  this.dialogFrame = 3;
                  WrappedText text = new WrappedText("        \u4e2b\u7684,\u8fd9\u8d27\u5f00\u6302\u4e86\u5427!?\u5c0f\u7684\u4eec~\u6253\u4e0d\u8fc7,\u6211\u4eec\u9003~~", this.font, screenWidth - 120, 0);
                  text.colorNormal = 16777215;
                  text.drawAligned(graphics, 40, centerY - 75, 20, 0);
               }

               // This last line waits 25 counts rather than 20.
               if (this.frameCounter > 25) {
                  ++this.checkpoint;
               }
            } else if (this.checkpoint == 8) {
               // scriptedActor walks right 6 px per call until it is 60 px past the scene's right
               // edge.
               this.scriptedActor.posX += 6;
               if (this.scriptedActor.posX > this.gameScene.mapWidth + 60) {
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
                  this.setGameState(STATE_LOADING);
               }
            } else if (this.checkpoint == 11) {
               // Result screen; after 130 counts it resets the result fields and enters world 3.
               this.paintEndScreen(graphics);
               if (this.frameCounter > 130) {
                  this.pointsShown = 0;
                  this.doneLabelX = screenWidth;
                  this.deathCount = 0;
                  this.extraLives = 0;
                  this.missionLabelX = 0;
                  this.deathsShown = 0;
                  this.extraLivesShown = 0;
                  this.level = 0;
                  this.worldIndex = 3;
                  this.stage = 1;
                  this.frameDelay = 80L;
                  this.setGameState(STATE_LOADING);
               }
            }
            break;
         default:
            break;
         }
      } else if (this.worldIndex == 3) {
         // World 3, level 0: mission panel, a pan to 150 px short of the rightmost view, and two
         // lines of dialogue. scriptedActor then runs off to the right and is dropped from actors
         // before the camera returns.
         switch (this.level) {
         case 0:
            if (this.checkpoint == 0) {
               ImageUtil.fillRect(graphics, 30, centerY - screenHeight / 6, screenWidth - 60, screenHeight / 3, -1442840576);
               if (this.sceneStep == 0) {
                  this.panelY += screenHeight / 3;
                  if (this.panelY >= screenHeight / 3) {
                     this.panelY = screenHeight / 3;
                     this.sceneStep = 1;
                  }
               } else if (this.sceneStep == 1) {
                  new WrappedText("$\u3010 \u4efb\u52a1 \u3011$/ \u95f9\u5e02\u96c6\u533a\u6597\u4e71\u81e3", this.font, screenWidth - 80, 0).drawAligned(graphics, centerX, centerY - this.panelY / 2 + 20, 40, 1);
               } else if (this.sceneStep == 2) {
                  this.panelY -= screenHeight / 3;
                  if (this.panelY <= 0) {
                     this.sceneStep = 0;
                     this.panelY = 10;
                     this.inScene = false;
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
                  this.dialogFrame = 0;
                  this.frameCounter = 0;
               }
            } else if (this.checkpoint == 2) {
               this.dialogData.drawFrame(0, screenHeight, 4, this.dialogFrame, 0, graphics);
               ++this.dialogFrame;
               if (this.dialogFrame > 3) {
                  this.dialogFrame = 3;
                  WrappedText text = new WrappedText("        \u5927\u4eba,\u5c31\u662f\u8fd9\u8d27!\u4e2b\u7684\u51fa\u624b\u6ca1\u8f7b\u6ca1\u91cd\u7684,\u6211\u7684\u5c0f\u5f1f\u90fd\u88ab\u4ed6\u5e72\u6389\u4e86~", this.font, screenWidth - 120, 0);
                  text.colorNormal = 16777215;
                  text.drawAligned(graphics, 40, centerY - 75, 20, 0);
               }

               if (this.frameCounter > 25) {
                  ++this.checkpoint;
                  this.dialogFrame = 0;
                  this.frameCounter = 0;
               }
            } else if (this.checkpoint == 3) {
               this.dialogData.drawFrame(0, screenHeight, 5, this.dialogFrame, 0, graphics);
               ++this.dialogFrame;
               if (this.dialogFrame > 3) {
                  this.dialogFrame = 3;
                  WrappedText text = new WrappedText("        \u8822\u86cb~\u9760\u4e00\u8fb9\u7ad9\u7740\u53bb,\u4e00\u4e2a\u5415\u5c0f\u513f\u90ce\u7adf\u8ba9\u4f60\u6015\u6210\u8fd9\u6837!", this.font, screenWidth - 120, 0);
                  text.colorNormal = 16777215;
                  text.drawAligned(graphics, 40, centerY - 75, 20, 0);
               }

               if (this.frameCounter > 25) {
                  ++this.checkpoint;
                  this.dialogFrame = 0;
                  this.frameCounter = 0;
                  // scriptedActor gets action 3 and velocity 4, and checkpoint 4 applies that
                  // velocity by hand on each call.
                  this.scriptedActor.setAction(3);
                  this.scriptedActor.setVelocity(4, 0);
               }
            } else if (this.checkpoint == 4) {
               // posX is advanced from velX directly. Once past gameScene.mapWidth + 20,
               // scriptedActor is removed from actors.
               this.scriptedActor.posX += this.scriptedActor.velX;
               if (this.scriptedActor.posX > this.gameScene.mapWidth + 20) {
                  ++this.checkpoint;
                  this.actors.removeElement(this.scriptedActor);
               }
            } else if (this.checkpoint == 5) {
               // Camera back to cameraMin; clearing inScene ends the step.
               cameraX -= 12;
               if (cameraX < this.cameraMin) {
                  cameraX = this.cameraMin;
                  this.inScene = false;
               }
            }
            break;
         // Only levels 0 and 2 have scripts in this world; any other level draws nothing. Level 2:
         // a pan, three lines, two taunt steps that each send in a pair of Fighters, and a fade
         // into world 4.
         case 2:
            if (this.checkpoint == 0) {
               cameraX += 12;
               if (cameraX > this.gameScene.mapWidth - screenWidth) {
                  cameraX = this.gameScene.mapWidth - screenWidth;
                  ++this.checkpoint;
                  this.dialogFrame = 0;
                  this.frameCounter = 0;
               }
            } else if (this.checkpoint == 1) {
               this.dialogData.drawFrame(0, screenHeight, 4, this.dialogFrame, 0, graphics);
               ++this.dialogFrame;
               if (this.dialogFrame > 3) {
                  this.dialogFrame = 3;
                  WrappedText text = new WrappedText(" \u5443~\u6211\u8fd9\u60b2\u50ac\u7684\u547d\u5443..\u82b1\u70b9\u5c0f\u94b1\u521a\u5f53\u4e0a\u4e2a\u829d\u9ebb\u5b98\u5c31\u78b0\u5230\u8fd9\u4e8b..\u5927\u4eba~\u6c42\u5305\u517b~~", this.font, screenWidth - 120, 0);
                  text.colorNormal = 16777215;
                  text.drawAligned(graphics, 40, centerY - 75, 20, 0);
               }

               if (this.frameCounter > 25) {
                  ++this.checkpoint;
                  this.dialogFrame = 0;
                  this.frameCounter = 0;
               }
            } else if (this.checkpoint == 2) {
               this.dialogData.drawFrame(0, screenHeight, 5, this.dialogFrame, 0, graphics);
               ++this.dialogFrame;
               if (this.dialogFrame > 3) {
                  this.dialogFrame = 3;
                  WrappedText text = new WrappedText(" \u6c42\u5305\u517b?\u8fd8\u662f\u627e\u4f60\u8463\u5927\u7237\u53bb\u5427~\u4e0d\u8fc7\u4eba\u5bb6\u521a\u6536\u4e86\u8c82\u7985,\u4e0d\u77e5\u9053\u8fd8\u8981\u4e0d\u8981\u4f60\u8fd9\u4e00\u623f..", this.font, screenWidth - 120, 0);
                  text.colorNormal = 16777215;
                  text.drawAligned(graphics, 40, centerY - 75, 20, 0);
               }

               if (this.frameCounter > 25) {
                  ++this.checkpoint;
                  this.dialogFrame = 0;
                  this.frameCounter = 0;
               }
            } else if (this.checkpoint == 3) {
               this.dialogData.drawFrame(0, screenHeight, 3, this.dialogFrame, 0, graphics);
               ++this.dialogFrame;
               if (this.dialogFrame > 3) {
                  this.dialogFrame = 3;
                  WrappedText text = new WrappedText("        \u8fd9\u7fa4\u5bb6\u4f19\u5728\u80e1\u8a00\u4e71\u8bed\u4ec0\u4e48\u5462..\u5148\u89e3\u51b3\u6389\u519b\u5e08,\u518d\u6536\u62fe\u90a3\u4e2a\u8349\u5e3d\u5927\u53d4,\u4e00\u4e2a\u4e5f\u4e0d\u80fd\u653e\u6389.", this.font, screenWidth - 120, 0);
                  text.colorNormal = 16777215;
                  text.drawAligned(graphics, 80, centerY - 75, 20, 0);
               }

               // After the third line, the box and timer are reset and inScene is cleared, but
               // checkpoint stays 3.
               if (this.frameCounter > 25) {
                  this.dialogFrame = 0;
                  this.frameCounter = 0;
                  this.inScene = false;
               }
            } else if (this.checkpoint == 4) {
               this.dialogData.drawFrame(0, screenHeight, 4, this.dialogFrame, 0, graphics);
               ++this.dialogFrame;
               if (this.dialogFrame > 3) {
                  this.dialogFrame = 3;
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
                        fighter.canvas = this;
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

                  // Clears inScene and resets the box and timer but leaves checkpoint at 4.
                  // checkpoint 5 repeats the same spawn with a different line.
                  this.inScene = false;
                  this.dialogFrame = 0;
                  this.frameCounter = 0;
               }
            } else if (this.checkpoint == 5) {
               this.dialogData.drawFrame(0, screenHeight, 4, this.dialogFrame, 0, graphics);
               ++this.dialogFrame;
               if (this.dialogFrame > 3) {
                  this.dialogFrame = 3;
                  WrappedText text = new WrappedText("      \u8c41\u51fa\u53bb\u4e86!\u8bd5\u8bd5\u54b1\u5bb6\u4eb2\u5236\u7684TNT..\u70b8\u6b7b\u4f60\u8fd9\u4e2b\u7684..", this.font, screenWidth - 120, 0);
                  text.colorNormal = 16777215;
                  text.drawAligned(graphics, 40, centerY - 75, 20, 0);
               }

               if (this.frameCounter > 20) {
                  int[][] spawns = new int[][]{{5, 4, 9, 0, 3, 1, 2, 0, 96, 15, 300}, {5, 4, 4, 0, 3, 1, 2, 0, 96, 15, 300}};
                  if (spawns != null) {
                     for (int index = 0; index < spawns.length; ++index) {
                        Fighter fighter = new Fighter(spawns[index]);
                        fighter.canvas = this;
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

                  this.inScene = false;
                  this.dialogFrame = 0;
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
                  this.setGameState(STATE_LOADING);
               }
            } else if (this.checkpoint == 7) {
               // Result screen; after 130 counts it resets the result fields and enters world 4.
               this.paintEndScreen(graphics);
               if (this.frameCounter > 130) {
                  this.pointsShown = 0;
                  this.doneLabelX = screenWidth;
                  this.deathCount = 0;
                  this.extraLives = 0;
                  this.missionLabelX = 0;
                  this.deathsShown = 0;
                  this.extraLivesShown = 0;
                  this.level = 0;
                  this.worldIndex = 4;
                  this.stage = 1;
                  this.setGameState(STATE_LOADING);
               }
            }
            break;
         default:
            break;
         }
      } else if (this.worldIndex == 1) {
         // World 1, level 0: mission panel, then three lines of dialogue. This panel closes 30 px
         // per call and goes straight to the dialogue at checkpoint 1 instead of clearing
         // inScene.
         switch (this.level) {
         case 0:
            if (this.checkpoint == 0) {
               ImageUtil.fillRect(graphics, 30, centerY - screenHeight / 6, screenWidth - 60, screenHeight / 3, -1442840576);
               if (this.sceneStep == 0) {
                  this.panelY += screenHeight / 3;
                  if (this.panelY >= screenHeight / 3) {
                     this.panelY = screenHeight / 3;
                     this.sceneStep = 1;
                  }
               } else if (this.sceneStep == 1) {
                  new WrappedText("$\u3010 \u4efb\u52a1 \u3011$/ \u5b64\u8eab\u6f5c\u5165\u63a2\u654c\u60c5", this.font, screenWidth - 80, 0).drawAligned(graphics, centerX, centerY - this.panelY / 2 + 20, 40, 1);
               } else if (this.sceneStep == 2) {
                  // Four calls to close: 106, 76, 46, 16, then -14. The dialogue box and timer are
                  // reset for checkpoint 1.
                  this.panelY -= 30;
                  if (this.panelY <= 0) {
                     this.sceneStep = 0;
                     this.panelY = 10;
                     ++this.checkpoint;
                     this.dialogFrame = 0;
                     this.frameCounter = 0;
                  }
               }
            } else if (this.checkpoint == 1) {
               this.dialogData.drawFrame(0, screenHeight, 3, this.dialogFrame, 0, graphics);
               ++this.dialogFrame;
               if (this.dialogFrame > 3) {
                  this.dialogFrame = 3;
                  // Wrap width and x vary per line: this one wraps at screenWidth - 110 and starts
                  // at x 75, the next at screenWidth - 100.
                  WrappedText text = new WrappedText("    \u8fb9\u9632\u6709\u654c\u4eba\u7684\u91cd\u5175\u628a\u5b88,\u770b\u6765\u5165\u57ce\u524d\u6211\u5f97\u597d\u597d\u4e54\u88c5\u6253\u626e\u4e00\u4e0b\u5b50\u4e86.", this.font, screenWidth - 110, 0);
                  text.colorNormal = 16777215;
                  text.drawAligned(graphics, 75, centerY - 75, 20, 0);
               }

               if (this.frameCounter > 25) {
                  this.dialogFrame = 0;
                  this.frameCounter = 0;
                  ++this.checkpoint;
               }
            } else if (this.checkpoint == 2) {
               this.dialogData.drawFrame(0, screenHeight, 4, this.dialogFrame, 0, graphics);
               ++this.dialogFrame;
               if (this.dialogFrame > 3) {
                  this.dialogFrame = 3;
                  WrappedText text = new WrappedText("     \u5415\u5e03\u5165\u5173\u4e86~\u5c31\u662f\u8fd9\u8d27!\u4e2b\u4e0d\u9a91\u8d64\u5154\u9a6c\u6211\u4e5f\u7167\u6837\u8ba4\u8bc6\u4f60!!", this.font, screenWidth - 100, 0);
                  text.colorNormal = 16777215;
                  text.drawAligned(graphics, 40, centerY - 75, 20, 0);
               }

               if (this.frameCounter > 25) {
                  ++this.checkpoint;
                  this.dialogFrame = 0;
                  this.frameCounter = 0;
               }
            } else if (this.checkpoint == 3) {
               this.dialogData.drawFrame(0, screenHeight, 3, this.dialogFrame, 0, graphics);
               ++this.dialogFrame;
               if (this.dialogFrame > 3) {
                  this.dialogFrame = 3;
                  WrappedText text = new WrappedText("    \u5443~\u679c\u7136\u662f\u4eba\u6015\u51fa\u540d\u732a\u6015\u58ee\u554a..\u770b\u6765\u4eba\u4e2d\u5415\u5e03\u4e5f\u4e0d\u662f\u90a3\u4e48\u597d\u5f53\u7684..", this.font, screenWidth - 120, 0);
                  text.colorNormal = 16777215;
                  text.drawAligned(graphics, 80, centerY - 75, 20, 0);
               }

               // After the third line, the box and timer are reset and inScene is cleared;
               // checkpoint stays 3.
               if (this.frameCounter > 20) {
                  this.dialogFrame = 0;
                  this.frameCounter = 0;
                  this.inScene = false;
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
                  this.dialogFrame = 0;
                  this.frameCounter = 0;
               }
            } else if (this.checkpoint == 1) {
               this.dialogData.drawFrame(0, screenHeight, 3, this.dialogFrame, 0, graphics);
               ++this.dialogFrame;
               if (this.dialogFrame > 3) {
                  this.dialogFrame = 3;
                  WrappedText text = new WrappedText("     \u8fb9\u9632\u7684\u5c0f\u5934\u5934\u5e94\u8be5\u5c31\u5728\u524d\u8fb9\u4e86\u5427?\u5443!\u600e\u4e48\u8fd9\u4e48\u591a\u8349\u5e3d\u5927\u53d4?!!", this.font, screenWidth - 120, 0);
                  text.colorNormal = 16777215;
                  text.drawAligned(graphics, 80, centerY - 75, 20, 0);
               }

               if (this.frameCounter > 25) {
                  this.dialogFrame = 0;
                  this.frameCounter = 0;
                  ++this.checkpoint;
               }
            } else if (this.checkpoint == 2) {
               this.dialogData.drawFrame(0, screenHeight, 6, this.dialogFrame, 0, graphics);
               ++this.dialogFrame;
               if (this.dialogFrame > 3) {
                  this.dialogFrame = 3;
                  WrappedText text = new WrappedText("        <\u54fc\u54fc~\u4f2a\u88c5\u6210\u6742\u5175,\u4f60\u5c31\u627e\u4e0d\u5230\u6211\u4e86\u5427!\u6728\u54c8\u54c8,\u7237\u6211\u771f\u662f\u592a\u6709\u667a\u6167\u4e86~~>", this.font, screenWidth - 120, 0);
                  text.colorNormal = 16777215;
                  text.drawAligned(graphics, 40, centerY - 75, 20, 0);
               }

               if (this.frameCounter > 25) {
                  ++this.checkpoint;
                  this.dialogFrame = 0;
                  this.frameCounter = 0;
               }
            } else if (this.checkpoint == 3) {
               this.dialogData.drawFrame(0, screenHeight, 3, this.dialogFrame, 0, graphics);
               ++this.dialogFrame;
               if (this.dialogFrame > 3) {
                  this.dialogFrame = 3;
                  WrappedText text = new WrappedText("        \u7f62\u4e86!\u65e2\u7136\u4e0d\u80af\u51fa\u6765,\u90a3\u5c31\u7edf\u7edf\u7684\u6d88\u706d\u6389~", this.font, screenWidth - 120, 0);
                  text.colorNormal = 16777215;
                  text.drawAligned(graphics, 80, centerY - 75, 20, 0);
               }

               if (this.frameCounter > 25) {
                  this.dialogFrame = 0;
                  this.frameCounter = 0;
                  ++this.checkpoint;
               }
            } else if (this.checkpoint == 4) {
               // Camera back to cameraMin; checkpoint stays 4 when inScene is cleared.
               cameraX -= 12;
               if (cameraX < this.cameraMin) {
                  cameraX = this.cameraMin;
                  this.inScene = false;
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
                  this.setGameState(STATE_LOADING);
               }
            } else if (this.checkpoint == 6) {
               // Result screen; after 130 counts it resets the result fields and enters world 2.
               this.paintEndScreen(graphics);
               if (this.frameCounter > 130) {
                  this.pointsShown = 0;
                  this.doneLabelX = screenWidth;
                  this.deathCount = 0;
                  this.extraLives = 0;
                  this.missionLabelX = 0;
                  this.deathsShown = 0;
                  this.extraLivesShown = 0;
                  this.level = 0;
                  this.worldIndex = 2;
                  this.stage = 1;
                  this.setGameState(STATE_LOADING);
               }
            }
            break;
         default:
            break;
         }
      } else if (this.worldIndex == 0) {
         // World 0, level 0: a larger intro panel, covering x 10, y 107, width 220 and height 186
         // on the default screen. sceneStep pages it: two pages of background text, then the
         // mission, then close.
         switch (this.level) {
         case 0:
            ImageUtil.fillRect(graphics, 10, centerY - screenHeight / 6, screenWidth - 20, screenHeight / 3 + 80, -1442840576);
            if (this.sceneStep == 0) {
               this.panelY += screenHeight / 3;
               if (this.panelY >= screenHeight / 3) {
                  this.panelY = screenHeight / 3;
                  this.sceneStep = 1;
               }
            } else if (this.sceneStep == 1) {
               // The heading uses Graphics.drawString with anchor 17, TOP | HCENTER, so it is
               // centred on centerX. The colour is set again before the wrapped text.
               graphics.setColor(16711680);
               graphics.drawString("\u3010 \u5386 \u53f2 \u80cc \u666f \u3011", centerX, centerY - this.panelY / 2 + 10, TOP_CENTER_ANCHOR);
               graphics.setColor(0);
               new WrappedText(" \u4e2d\u5e73\u516d\u5e74,\u6c49\u7075\u5e1d\u6b7b,\u8463\u5353\u88ab\u79c1\u53ec\u5165\u4eac.\u968f\u540e\u7387\u519b\u8fdb\u5165\u6d1b\u9633,\u5e76\u9886\u4f55\u8fdb\u6240\u5c5e\u90e8\u66f2,\u53c8\u4f7f\u5415\u5e03\u6740\u6267\u91d1\u543e\u4e01\u539f,\u5e76\u541e\u5176\u4f17.\u7531\u6b64\u52bf\u529b\u5927\u76db,\u5f97\u4ee5\u636e\u5175\u64c5\u653f.\u738b\u5141\u60f3\u9664\u6389\u8463\u5353,", this.font, screenWidth - 40, 0).drawAligned(graphics, 30, centerY - this.panelY / 2 + 30, 20, 0);
            } else if (this.sceneStep == 2) {
               new WrappedText("\u82e6\u601d\u4e0d\u5f97\u5176\u8ba1.\u82e6\u95f7\u95f4\u77a7\u89c1\u8c82\u8749\u5929\u59ff\u56fd\u8272,\u4e8e\u662f\u5fc3\u751f\u4e00\u8ba1.\u5148\u5c06\u8c82\u8749\u8bb8\u914d\u7ed9\u5415\u5e03,\u540e\u53c8\u6545\u610f\u8ba9\u8463\u5353\u89c1\u5230\u8c82\u8749.\u8463\u5353\u81ea\u89c1\u8c82\u7985\u540e,\u5bdd\u98df\u96be\u5b89.\u4fbf\u547d\u4ee4\u624b\u4e0b\u5c06\u8c82\u7985\u63b3\u8d70.\u81f3\u6b64\u5415\u5e03\u4e0e\u8463\u5353\u5173\u7cfb\u51b3\u88c2..", this.font, screenWidth - 40, 0).drawAligned(graphics, 30, centerY - this.panelY / 2 + 10, 20, 0);
               // Holding frameCounter at 0 while this page shows makes the mission page's 25-count
               // wait start when sceneStep reaches 3. This method does not advance sceneStep
               // from 1 or from 2.
               this.frameCounter = 0;
            } else if (this.sceneStep == 3) {
               new WrappedText("$\u3010 \u4efb\u52a1 \u3011$/ \u57ce\u5899\u8ffd\u51fb\u963b\u654c\u914b", this.font, screenWidth - 80, 0).drawAligned(graphics, centerX, centerY - this.panelY / 2 + 40, 40, 1);
               if (this.frameCounter > 25) {
                  this.sceneStep = 4;
               }
            } else if (this.sceneStep == 4) {
               // Closes in one call (106 - 106 = 0). panelY is set back to 10 and clearing
               // inScene ends the intro.
               this.panelY -= screenHeight / 3;
               if (this.panelY <= 0) {
                  this.sceneStep = 0;
                  this.panelY = 10;
                  this.inScene = false;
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
                  this.dialogFrame = 0;
                  this.frameCounter = 0;
                  // dialogLine is reset along with the box so the three lines start from the
                  // first.
                  this.dialogLine = 0;
               }
            } else if (this.checkpoint == 1) {
               if (this.dialogLine == 0) {
                  this.dialogData.drawFrame(0, screenHeight, 7, this.dialogFrame, 0, graphics);
                  ++this.dialogFrame;
                  if (this.dialogFrame > 3) {
                     this.dialogFrame = 3;
                     WrappedText text = new WrappedText("        \u54fc!\u9006\u5b50,\u4f60\u7adf\u6709\u8138\u8ffd\u6765\u4e8e\u6b64.", this.font, screenWidth - 100, 0);
                     text.colorNormal = 16777215;
                     text.drawAligned(graphics, 40, centerY - 75, 20, 0);
                  }

                  if (this.frameCounter > 25) {
                     this.dialogFrame = 0;
                     this.frameCounter = 0;
                     this.dialogLine = 1;
                  }
               } else if (this.dialogLine == 1) {
                  this.dialogData.drawFrame(0, screenHeight, 3, this.dialogFrame, 0, graphics);
                  ++this.dialogFrame;
                  if (this.dialogFrame > 3) {
                     this.dialogFrame = 3;
                     WrappedText text = new WrappedText("   \u8463\u8001\u8d3c!\u653e\u5f00\u4f60\u7684\u80a5\u732a\u624b,\u4f60\u4e2b\u7684\u4e0d\u914d\u62e5\u6709\u8c82\u7985\u59b9\u59b9!", this.font, screenWidth - 120, 0);
                     text.colorNormal = 16777215;
                     text.drawAligned(graphics, 80, centerY - 75, 20, 0);
                  }

                  if (this.frameCounter > 25) {
                     this.dialogFrame = 0;
                     this.frameCounter = 0;
                     this.dialogLine = 2;
                  }
               } else if (this.dialogLine == 2) {
                  this.dialogData.drawFrame(0, screenHeight, 7, this.dialogFrame, 0, graphics);
                  ++this.dialogFrame;
                  if (this.dialogFrame > 3) {
                     this.dialogFrame = 3;
                     WrappedText text = new WrappedText("\u7adf\u4e0d\u628a\u6211\u653e\u5728\u773c\u91cc,\u597d\u4e00\u4e2a\u4eba\u4e2d\u5415\u5e03!\u4f60\u7684\u53e3\u6c14\u592a\u5927\u4e86!\u65e2\u7136\u4f60\u6267\u610f\u4e8e\u6b64,\u90a3\u4e48\u5c31\u6b7b\u5728\u8fd9\u91cc\u5427!", this.font, screenWidth - 120, 0);
                     text.colorNormal = 16777215;
                     text.drawAligned(graphics, 40, centerY - 75, 20, 0);
                  }

                  if (this.frameCounter > 25) {
                     this.dialogFrame = 0;
                     this.frameCounter = 0;
                     this.dialogLine = 0;
                     this.checkpoint = 2;
                     // Column 1 holds 4, 3 and 6, so the Fighters start 64, 48 and 96 px past the
                     // right edge, all in action 3 moving left at 6. scriptedActor then takes
                     // action 4.
                     int[][] spawns = new int[][]{{3, 4, 2, 0, 3, 0, 2, 0, 9000, 20, 0}, {3, 3, 6, 0, 3, 0, 2, 0, 9000, 20, 0}, {4, 6, 3, 0, 3, 0, 2, 0, 9000, 16, 0}};
                     if (spawns != null) {
                        for (int index = 0; index < spawns.length; ++index) {
                           Fighter fighter = new Fighter(spawns[index]);
                           fighter.canvas = this;
                           fighter.loadParams();
                           fighter.posX = cameraX + spawns[index][1] * 16 + screenWidth;
                           fighter.setAction(3);
                           fighter.setVelocity(-6, 0);
                           this.actors.addElement(fighter);
                        }
                     }

                     this.scriptedActor.setAction(4);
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
               // Stops with the player 48 px from the screen's left edge and clears inScene;
               // checkpoint stays 3.
               if (cameraX < this.player.posX - 48) {
                  cameraX = this.player.posX - 48;
                  this.inScene = false;
               }
            } else if (this.checkpoint == 4) {
               // Second pan. It holds the player in action 0 and resets dialogLine for the next
               // line.
               this.player.setAction(0);
               cameraX += 12;
               if (cameraX > this.levelWidth - screenWidth) {
                  cameraX = this.levelWidth - screenWidth;
                  this.checkpoint = 5;
                  this.dialogFrame = 0;
                  this.frameCounter = 0;
                  this.dialogLine = 0;
               }
            } else if (this.checkpoint == 5) {
               this.dialogData.drawFrame(0, screenHeight, 7, this.dialogFrame, 0, graphics);
               ++this.dialogFrame;
               if (this.dialogFrame > 3) {
                  this.dialogFrame = 3;
                  WrappedText text = new WrappedText("    \u4eca\u65e5\u4e4b\u4e8b,\u543e\u6682\u4e14\u4e0d\u8ffd\u7a76.\u9001\u4f60\u4efd\u8584\u793c,\u597d\u597d\u7684\u611f\u53d7\u5427!\u54c8\u54c8~", this.font, screenWidth - 120, 0);
                  text.colorNormal = 16777215;
                  text.drawAligned(graphics, 40, centerY - 75, 20, 0);
               }

               if (this.frameCounter > 20) {
                  this.dialogFrame = 0;
                  this.frameCounter = 0;
                  this.dialogLine = 1;
                  this.checkpoint = 6;
                  // The effect point is the world position of the screen centre (80 px lower),
                  // and cutsceneActive marks that it is playing.
                  this.effectX = cameraX + centerX;
                  this.effectY = cameraY + centerY + 80;
                  this.cutsceneActive = true;
               }
            } else if (this.checkpoint == 6) {
               // Drawn at effectX - cameraX and effectY - cameraY, so the point is treated as a
               // world position. cutsceneFrame runs 0 to 17; on wrapping it turns cutsceneActive
               // off, places the bands and starts the fade.
               worldSheets[2].drawFrame(this.effectX - cameraX, this.effectY - cameraY, 23, this.cutsceneFrame, 0, graphics);
               ++this.cutsceneFrame;
               if (this.cutsceneFrame > 17) {
                  this.cutsceneFrame = 0;
                  this.cutsceneActive = false;
                  this.checkpoint = 7;
                  this.curtainTop = -centerY;
                  this.curtainBottom = screenHeight;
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
                  this.setGameState(STATE_LOADING);
               }
            } else if (this.checkpoint == 8) {
               // Result screen; after 130 counts it resets the result fields and enters world 1.
               this.paintEndScreen(graphics);
               if (this.frameCounter > 130) {
                  this.pointsShown = 0;
                  this.doneLabelX = screenWidth;
                  this.deathCount = 0;
                  this.extraLives = 0;
                  this.missionLabelX = 0;
                  this.deathsShown = 0;
                  this.extraLivesShown = 0;
                  this.level = 0;
                  this.worldIndex = 1;
                  this.stage = 1;
                  this.setGameState(STATE_LOADING);
               }
            }
            break;
         default:
            break;
         }
      }

   }

/*
 * Draws a mission-complete screen and pauses the game when the canvas is hidden. Each call to
 * paintEndScreen advances the animation: two red title words slide toward each other by 10 pixels
 * per paint until the first reaches centerX - 40. After that, four labelled stats are drawn, and
 * each counts up by one step per paint toward its target. How fast this plays depends on how often
 * the canvas is repainted.
 */
  /**
   * Ecran fin
   */
  public void paintEndScreen(Graphics g) {
	  g.setColor(0x000000);  // black background
	  g.setClip(0, 0, screenWidth, screenHeight);
	  g.fillRect(0, 0, screenWidth, screenHeight);
	  
	  g.setColor(0xFF0000);  // red text
	  g.drawString("任务", this.missionLabelX, centerY - 40, 0);
	  g.drawString("完成", this.doneLabelX, centerY - 40, 0);
	  // For example, with centerX at 120 and the first word starting at 0, the words move for 8
	  // paints until the word reaches 80, then the stats appear.
	  if (this.missionLabelX < centerX - 40)
	  {
		  this.missionLabelX += 10;
		  this.doneLabelX -= 10;
	  }
	  else
	  {
		  g.setColor(0xFF0000);  // red text
		  g.drawString("杀死敌人数目", 40, centerY, 0);
		  g.drawString("获得奖励积分", 40, centerY + 20, 0);
		  g.drawString("主角死亡次数", 40, centerY + 40, 0);
		  g.drawString("主角续命次数", 40, centerY + 60, 0);
		  
		  g.setColor(0xFFFFFF);  // white text
		  g.drawString(""+this.eliminatedEnemiesNumber, 160, centerY, 0);
		  g.drawString(""+this.pointsShown, 160, centerY + 20, 0);
		  // The death-count row shows deathsShown, which counts up to deathCount, and the continue row
		  // shows extraLivesShown, which counts up to extraLives.
		  g.drawString(""+this.deathsShown, 160, centerY + 40, 0);
		  g.drawString(""+this.extraLivesShown, 160, centerY + 60, 0);
		  if (this.deathsShown < this.deathCount) {this.deathsShown ++;}
		  if (this.extraLivesShown < this.extraLives) {this.extraLivesShown ++;}
		  
		  // count the kills and points up to the level's totals
		  switch (this.level) {
		  		case 0: 
					if (this.eliminatedEnemiesNumber < 78) {this.eliminatedEnemiesNumber ++;}
	      			// Points rise by 100 per paint, so starting from 0 they land exactly on 8800
	      			// after 88 paints.
	      			if (this.pointsShown < 8800) {this.pointsShown += 100;}
	      			break;
		  		case 1: 
					if (this.eliminatedEnemiesNumber < 80) {this.eliminatedEnemiesNumber ++;}
      				if (this.pointsShown < 9000) {this.pointsShown += 100;}
      				break;
		  		case 2: 
					if (this.eliminatedEnemiesNumber < 62) {this.eliminatedEnemiesNumber ++;}
	      			if (this.pointsShown < 7200) {this.pointsShown += 100;}
	      			break;
		  		case 3: 
					if (this.eliminatedEnemiesNumber < 85) {this.eliminatedEnemiesNumber ++;}
      				if (this.pointsShown < 9500) {this.pointsShown += 100;}
      				break;
		  		case 4: 
					if (this.eliminatedEnemiesNumber < 57) {this.eliminatedEnemiesNumber ++;}
	      			if (this.pointsShown < 7700) {this.pointsShown += 100;}
	      			break;
		  		case 5: 
					if (this.eliminatedEnemiesNumber < 88) {this.eliminatedEnemiesNumber ++;}
	      			if (this.pointsShown < 9800) {this.pointsShown += 100;}
	      			break;
		  		// For levels outside 0 to 5, kills and points stay where they are.
		  		default:
		  			break;
		  }
	  }
  }

  protected void hideNotify() {
    super.hideNotify();
    // Music is paused only once soundOn is set, but frozen is always set.
    if (soundOn) {
      this.music.pause();
    }
    this.frozen = true;
  }
}
