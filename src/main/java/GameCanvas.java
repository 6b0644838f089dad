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
  public static final byte STATE_STAGE_CLEAR = 10;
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
  static boolean active2 = true;
  static boolean isPaused = false;
  static boolean isLoaded = false;
  /**
   * Screen size is fixed at 240x320 and is not read from the canvas; centerX and centerY are kept
   * as half of these by hand, so all four must change together.
   */
  static int screenWidth = 240;
  static int screenHeight = 320;
  static int centerX = 120;
  static int centerY = 160;
  static int cameraX;
  static int cameraY = -160;
  long frameDelay = 80L;
  int frameCounter = 0;
  int state;
  public int focusIndex;
  Font font;
  Image bgImage;
  Image bottomBannerImage = null;
  Image soundAskImage;
  Image background;
  Image[] images = new Image[10];
  int[] progressValues = new int[6];
  InfoScreen menu;
  int loadPercent;
  int stage = 1;
  SoundPlayer music;
  int fadeColor = 0;
  int targetStage;
  int worldIndex = 0;
  int level;
  static SpriteSheet[] spriteSheets;
  GameScene gameScene;
  GameScene pendingScene;
  Actor player;
  boolean playerDead;
  SpriteSheet playerSheet;
  SpriteSheet enemySheet;
  int score = 0;
  int[] stageScores;
  int[] enemyCounts;
  int screenMode = -1;
  int menuCursor = 0;
  int cellCount = 0;
  int attackPhase = 0;
  Effect currentEffect = null;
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
  boolean firstFrame = true;
  int comboBonus = 0;
  int comboLimit = 10;
  boolean isFadingOut;
  int fadeStep2;
  boolean isBossStage;
  int bossHealth;
  int bossTimer;
  Actor boss;
  int bossPhase;
  Vector explosions;
  boolean fired;
  boolean isHit;
  int hitCounter;
  SpriteSheet explosionSheet;
  int itemTimer;
  int itemType;
  int itemX;
  int lives = 3;
  Actor item;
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
  int introHeight = 320;
  boolean isIntroDone;
  int textScroll;
  int textLine;
  boolean isDialogShown;
  int dialogIndex;
  Animator animator;
  boolean isSaved;
  int saveSlot;
  boolean isReady = false;
  int helpPage;
  int helpOffset;
  int helpCursor = 0;
  int doneTimer;
  int doneLabelX = screenWidth;
  int counterG;
  int counterL;
  int totalKills;
  int totalGold;
  boolean frozen;
  Image loadingImage;
  /**
   * These vectors are static, so every canvas instance shares them.
   */
  static Vector queuedItems = new Vector();
  static Vector removedItems = new Vector();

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
    reader = new DataReader();
    reader.load("/menuData");
    SpriteSheet sprite = new SpriteSheet(reader, 0);
    this.menu = new InfoScreen(sprite, midlet, this);

    this.music = new SoundPlayer();
    this.music.load("/mid/tiger.mid", 1);
    // Font face 0 is FACE_SYSTEM, style 2 is STYLE_ITALIC and size 8 is SIZE_SMALL.
    this.font = Font.getFont(0, 2, 8);
    this.midlet = midlet;
    this.animator = new Animator("KangRi");
    this.state = 8;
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

      case STATE_STAGE_CLEAR:
        paintIntro(g);
    }
  }

  public void drawMoreGames(Graphics g) {
    // Anchor 3 is HCENTER|VCENTER, so the backdrop is centered on the screen; the two lines above
    // the middle sit on the center point and the link line hangs below it.
    g.drawImage(this.backgroundImage, screenWidth >> 1, screenHeight >> 1, 3);
    g.setColor(0xFFFFFF);
    g.drawString("更多精彩游戏", screenWidth >> 1, (screenHeight >> 1) - 20, BOTTOM_CENTER_ANCHOR);
    g.drawString("尽在游戏频道", screenWidth >> 1, screenHeight >> 1, BOTTOM_CENTER_ANCHOR);
    g.drawString("wap.games.example", screenWidth >> 1, (screenHeight >> 1) + 20, TOP_CENTER_ANCHOR);
    g.drawString("是", 4, screenHeight - 4, BOTTOM_LEFT_ANCHOR);
    g.drawString("否", screenWidth - 4, screenHeight - 4, BOTTOM_RIGHT_ANCHOR);
  }

  public void drawExitConfirm(Graphics g) {
    g.drawImage(this.backgroundImage, screenWidth >> 1, screenHeight >> 1, 3);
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
      this.midlet.exitGame();
    } else if (keyCode == KEY_SOFT_RIGHT) {
      this.state = 4;
    }

  }

  public void drawExitDialog(Graphics g) {
    g.drawImage(backgroundImage, screenWidth >> 1, screenHeight >> 1, 3);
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
    // Each percent reveals imageWidth/60 pixels, using integer division. With a 120-pixel image,
    // 30% shows 60 pixels and the whole image is shown from 60%. An image narrower than 60 pixels
    // gives 0, and nothing is drawn.
    g.setClip(width, height, loadPercent * (this.loadingImage.getWidth() / 60), this.loadingImage.getHeight());
    g.drawImage(this.loadingImage, width, height, 0);
  }

  private void drawMainMenu(Graphics g) {
    g.drawImage(background, centerX, centerY, 3);
    menu.paint(g);
    if (this.isFadingOut) {
      drawFade(g);
      // Once fadeStep2 reaches 1, the background and menu are set to null and music stops before
      // the switch to loading. Running this method again after that would dereference the null
      // menu, so the state must not return to the main menu until they are reassigned.
      if (fadeStep2 == 1) {
        this.background = null;
        this.menu = null;
        this.isFadingOut = false;
        this.fadeStep2 = 0;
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
}
