/*
 * Builds and resets the play state for a level and turns key presses into player actions.
 * switchScene branches on stage: stage 0 drops menu images and key flags, while stages 1 and 2
 * reset the per-level counters, load the shared UI sprite sheets, pick the map sheets for
 * worldIndex, create the player and every spawned Fighter into objects, start the world's music,
 * and finally place the camera and sort actors. handleKeyPress reads player.action to decide which
 * keys count. On the fire key it searches actors for a kind 3 pickup overlapping the player and
 * applies its effect to timer, score and the four key flags. Every Fighter gets this canvas as
 * owner, which is how they reach the shared state.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {
  int status;
  static boolean active2 = true;
  /**
   * Copied into bubbleX on every stage 1 or stage 2 load, so the bubble always starts at this x.
   */
  static int screenWidth = 240;
  static int centerY = 160;
  /**
   * Both camera coordinates are zeroed on every stage 1 or 2 load before updateCamera runs, so the
   * -160 start of cameraY only holds until the first level is built.
   */
  static int cameraX;
  static int cameraY = -160;
  Image[] images;
  InfoScreen menu;
  int stage;
  SoundPlayer music;
  int worldIndex;
  int level;
  /**
   * Shared across instances and replaced on each level load; its length is 5, 6 or 7 depending on
   * worldIndex. Slot 0 is always read from /000Data and slot 2 from /002Data, while slot 1 is the
   * sheet that differs per world.
   */
  static SpriteSheet[] mapData;
  MapBackdrop gameScene;
  Fighter player;
  /**
   * Set when fire is pressed during attack actions 13 to 15 after frame 1, and cleared on every
   * level load.
   */
  boolean attackQueued;
  SpriteSheet gameUiData;
  SpriteSheet fontSprites;
  int score;
  /**
   * Four ints from gameUiData.dataTable row 0: columns 4 and 5 as they are, then column 6 minus
   * column 4 and column 7 minus column 5, giving a start point followed by an extent.
   */
  int[] cellValues;
  /**
   * Built like cellValues, but from columns 8 to 11 of the same table row.
   */
  int[] manaBar;
  int screenMode;
  int cellCount;
  int comboCount;
  SpriteSheet effectSprites;
  int animFrame;
  /**
   * Holds the player at index 0, followed by the other spawned Fighters in spawn table order; a
   * new Vector is made on each stage 1 or 2 load.
   */
  Vector objects;
  /**
   * handleKeyPress searches this list for kind 3 pickups, and an entry is removed from it once it
   * is picked up.
   */
  Vector actors;
  Random random;
  int cameraMin;
  int levelWidth;
  int frameCounter2;
  int frameTick;
  SpriteSheet bonusMenu;
  int bubbleFrame;
  int bubbleValue;
  int attackPhase;
  int bubbleX;
  int bubbleDone;
  boolean fired;
  int arrowFrame;
  int checkpoint;
  Fighter cursorSprite;
  Vector effects;
  /**
   * Set by pickups with action 12 or 13; nothing in this class clears it.
   */
  boolean fastMode;
  /**
   * Set by pickups with action 14 or 15; nothing in this class clears it.
   */
  boolean invincible;
  SpriteSheet dialogData;
  int lives;
  /**
   * Pickups 16, 17 and 19 are refused while target already has that same action, and keys 42 and
   * 35 only act on particular target actions.
   */
  Fighter target;
  /**
   * The four key flags are all cleared on stage 0 and whenever the player touches any pickup, so a
   * single pickup leaves at most one of them true.
   */
  boolean hasRedKey;
  boolean hasBlueKey;
  boolean hasGreenKey;
  boolean hasYellowKey;
  boolean hasTarget;
  /**
   * Stage 2 reads entries 2, 3 and 4 of animator.getValues() while rebuilding the player.
   */
  Animator animator;
  static Vector cacheVector = new Vector();

  /**
   * Stage 0 tears down menu state; stage 1 builds a level from scratch with three lives; stage 2
   * builds it again but carries lives over from animator. Any other stage value does nothing.
   */
  public void switchScene() {
    // Only stageSpawnTable is read through this instance; mapLayoutTable is reached statically.
    StageData lvd = new StageData();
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
        // The level starts with no keys and no target, matching the state that pickups and keys 42
        // and 35 test.
        hasRedKey = hasBlueKey = hasGreenKey = hasYellowKey = false;
        target = null;
        break;
      case 1:
        // All per-level counters go back to their starting values, and new Vectors replace
        // objects, actors and effects, so nothing from the previous level survives.
        frameCounter2 = 0;
        cameraX = 0;
        cameraY = 0;
        random = new Random();
        objects = new Vector();
        actors = new Vector();
        effects = new Vector();
        frameTick = 0;
        attackQueued = false;
        screenMode = -1;
        cellCount = 0;
        comboCount = 0;
        animFrame = 0;
        bubbleFrame = 0;
        bubbleValue = 0;
        attackPhase = 0;
        bubbleX = screenWidth;
        bubbleDone = 0;
        fired = false;
        arrowFrame = 0;
        checkpoint = 0;
        // Lives are set to 3 only on this path; stage 2 takes them from animator instead.
        lives = 3;
        r.open("/ljData");
        bonusMenu = new SpriteSheet(r, 0);
        r.open("/gameUIData");
        gameUiData = new SpriteSheet(r, 0);
        r.open("/numberData");
        fontSprites = new SpriteSheet(r, 0);
        r.open("/txData");
        effectSprites = new SpriteSheet(r, 0);
        r.open("/diaLogData");
        dialogData = new SpriteSheet(r, 0);
        cellValues = new int[4];
        // For example, if row 0 columns 4 to 7 hold 10, 20, 50 and 28, cellValues becomes {10, 20,
        // 40, 8}.
        cellValues[0] = gameUiData.dataTable[0][4];
        cellValues[1] = gameUiData.dataTable[0][5];
        cellValues[2] = gameUiData.dataTable[0][6] - gameUiData.dataTable[0][4];
        cellValues[3] = gameUiData.dataTable[0][7] - gameUiData.dataTable[0][5];
        manaBar = new int[4];
        manaBar[0] = gameUiData.dataTable[0][8];
        manaBar[1] = gameUiData.dataTable[0][9];
        manaBar[2] = gameUiData.dataTable[0][10] - gameUiData.dataTable[0][8];
        manaBar[3] = gameUiData.dataTable[0][11] - gameUiData.dataTable[0][9];
        // Row 0 describes the player and each later row describes one spawn. Columns used here: 0
        // spriteIndex, 1 x, 2 y, 4 action, 5 direction, 6 kind and 7 rangeA.
        int[][] spawns = lvd.stageSpawnTable[worldIndex][level];
        // The map sheets are chosen by world alone. Worlds 4 and 5 load seven sheets, world 2
        // loads five, and worlds 0, 1 and 3 fill six slots.
        if (worldIndex == 5) {
          mapData = new SpriteSheet[7];
          r.open("/000Data");
          mapData[0] = new SpriteSheet(r, 0);
          r.open("/map06");
          mapData[1] = new SpriteSheet(r, 0);
          r.open("/002Data");
          mapData[2] = new SpriteSheet(r, 0);
          r.open("/004Data");
          mapData[3] = new SpriteSheet(r, 0);
          r.open("/005Data");
          mapData[4] = new SpriteSheet(r, 0);
          r.open("/006Data");
          mapData[5] = new SpriteSheet(r, 0);
          r.open("/007Data");
          mapData[6] = new SpriteSheet(r, 0);
        } else if (worldIndex == 4) {
          mapData = new SpriteSheet[7];
          r.open("/000Data");
          mapData[0] = new SpriteSheet(r, 0);
          r.open("/map05");
          mapData[1] = new SpriteSheet(r, 0);
          r.open("/002Data");
          mapData[2] = new SpriteSheet(r, 0);
          r.open("/004Data");
          mapData[3] = new SpriteSheet(r, 0);
          r.open("/008Data");
          mapData[4] = new SpriteSheet(r, 0);
          r.open("/006Data");
          mapData[5] = new SpriteSheet(r, 0);
          r.open("/009Data");
          mapData[6] = new SpriteSheet(r, 0);
        } else if (worldIndex == 2) {
          mapData = new SpriteSheet[5];
          r.open("/000Data");
          mapData[0] = new SpriteSheet(r, 0);
          r.open("/map03");
          mapData[1] = new SpriteSheet(r, 0);
          r.open("/002Data");
          mapData[2] = new SpriteSheet(r, 0);
          r.open("/003Data");
          mapData[3] = new SpriteSheet(r, 0);
          r.open("/007Data");
          mapData[4] = new SpriteSheet(r, 0);
        } else if (worldIndex == 3) {
          mapData = new SpriteSheet[6];
          r.open("/000Data");
          mapData[0] = new SpriteSheet(r, 0);
          r.open("/map04-2");
          mapData[1] = new SpriteSheet(r, 0);
          r.open("/002Data");
          mapData[2] = new SpriteSheet(r, 0);
          r.open("/003Data");
          mapData[3] = new SpriteSheet(r, 0);
          r.open("/004Data");
          mapData[4] = new SpriteSheet(r, 0);
          r.open("/006Data");
          mapData[5] = new SpriteSheet(r, 0);
        } else if (worldIndex == 1) {
          mapData = new SpriteSheet[6];
          r.open("/000Data");
          mapData[0] = new SpriteSheet(r, 0);
          r.open("/map02");
          mapData[1] = new SpriteSheet(r, 0);
          r.open("/002Data");
          mapData[2] = new SpriteSheet(r, 0);
          r.open("/003Data");
          mapData[3] = new SpriteSheet(r, 0);
          r.open("/004Data");
          mapData[4] = new SpriteSheet(r, 0);
          r.open("/005Data");
          mapData[5] = new SpriteSheet(r, 0);
        } else if (worldIndex == 0) {
          mapData = new SpriteSheet[6];
          r.open("/000Data");
          mapData[0] = new SpriteSheet(r, 0);
          r.open("/015Data");
          mapData[1] = new SpriteSheet(r, 0);
          r.open("/002Data");
          mapData[2] = new SpriteSheet(r, 0);
          r.open("/005Data");
          mapData[3] = new SpriteSheet(r, 0);
          r.open("/004Data");
          mapData[4] = new SpriteSheet(r, 0);
          r.open("/007Data");
          mapData[5] = new SpriteSheet(r, 0);
        }
        // maxPower and power are assigned after loadParams, so these values of 100 win over
        // anything loadParams sets for them.
        player = new Fighter(spawns[0]);
        player.owner = this;
        player.loadParams();
        player.maxPower = 100;
        player.power = 100;
        if (worldIndex == 5 && level == 0) {
          mapData = new SpriteSheet[7];
          r.open("/000Data");
          mapData[0] = new SpriteSheet(r, 0);
          r.open("/map06");
          mapData[1] = new SpriteSheet(r, 0);
          r.open("/002Data");
          mapData[2] = new SpriteSheet(r, 0);
          r.open("/004Data");
          mapData[3] = new SpriteSheet(r, 0);
          r.open("/005Data");
          mapData[4] = new SpriteSheet(r, 0);
          r.open("/006Data");
          mapData[5] = new SpriteSheet(r, 0);
          r.open("/007Data");
          mapData[6] = new SpriteSheet(r, 0);
        } else if (worldIndex == 4 && level == 0) {
          mapData = new SpriteSheet[7];
          r.open("/000Data");
          mapData[0] = new SpriteSheet(r, 0);
          r.open("/map05");
          mapData[1] = new SpriteSheet(r, 0);
          r.open("/002Data");
          mapData[2] = new SpriteSheet(r, 0);
          r.open("/004Data");
          mapData[3] = new SpriteSheet(r, 0);
          r.open("/008Data");
          mapData[4] = new SpriteSheet(r, 0);
          r.open("/006Data");
          mapData[5] = new SpriteSheet(r, 0);
          r.open("/009Data");
          mapData[6] = new SpriteSheet(r, 0);
        } else if (worldIndex == 2 && level == 0) {
          mapData = new SpriteSheet[5];
          r.open("/000Data");
          mapData[0] = new SpriteSheet(r, 0);
          r.open("/map03");
          mapData[1] = new SpriteSheet(r, 0);
          r.open("/002Data");
          mapData[2] = new SpriteSheet(r, 0);
          r.open("/003Data");
          mapData[3] = new SpriteSheet(r, 0);
          r.open("/007Data");
          mapData[4] = new SpriteSheet(r, 0);
        } else if (worldIndex == 3 && level == 0) {
          mapData = new SpriteSheet[6];
          r.open("/000Data");
          mapData[0] = new SpriteSheet(r, 0);
          r.open("/map04-2");
          mapData[1] = new SpriteSheet(r, 0);
          r.open("/002Data");
          mapData[2] = new SpriteSheet(r, 0);
          r.open("/003Data");
          mapData[3] = new SpriteSheet(r, 0);
          r.open("/004Data");
          mapData[4] = new SpriteSheet(r, 0);
          r.open("/006Data");
          mapData[5] = new SpriteSheet(r, 0);
        } else if (worldIndex == 1 && level == 0) {
          mapData = new SpriteSheet[6];
          r.open("/000Data");
          mapData[0] = new SpriteSheet(r, 0);
          r.open("/map02");
          mapData[1] = new SpriteSheet(r, 0);
          r.open("/002Data");
          mapData[2] = new SpriteSheet(r, 0);
          r.open("/003Data");
          mapData[3] = new SpriteSheet(r, 0);
          r.open("/004Data");
          mapData[4] = new SpriteSheet(r, 0);
          r.open("/005Data");
          mapData[5] = new SpriteSheet(r, 0);
        } else if (worldIndex == 0 && level == 0) {
          mapData = new SpriteSheet[7];
          r.open("/000Data");
          mapData[0] = new SpriteSheet(r, 0);
          r.open("/015Data");
          mapData[1] = new SpriteSheet(r, 0);
          r.open("/002Data");
          mapData[2] = new SpriteSheet(r, 0);
          r.open("/005Data");
          mapData[3] = new SpriteSheet(r, 0);
          r.open("/004Data");
          mapData[4] = new SpriteSheet(r, 0);
          r.open("/007Data");
          mapData[5] = new SpriteSheet(r, 0);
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
          player.owner = this;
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
          player.rangeA = spawns[0][7];
        }
        // The player is added first, so it is always element 0 of objects.
        objects.addElement(player);
        // The loop starts at 1 to skip the player row. Every row with kind 1 is added to objects
        // and also stored in cursorSprite, so if there are several such rows, only the last one
        // stays in that field.
        for (int idx = 1; idx < spawns.length; ++idx) {
          if (spawns[idx][6] == 1) {
            cursorSprite = new Fighter(spawns[idx]);
            cursorSprite.owner = this;
            cursorSprite.loadParams();
            objects.addElement(cursorSprite);
            continue;
          }
          Fighter ene = new Fighter(spawns[idx]);
          ene.owner = this;
          ene.loadParams();
          objects.addElement(ene);
        }
        // The old SoundPlayer is stopped before a new one replaces it; the null check covers the
        // first level load, when no player exists yet.
        if (music != null) {
          music.stop();
        }
        music = null;
        music = new SoundPlayer();
        // Worlds 0 and 3 share track 1, 1 and 4 share track 2, and 2 and 5 share track 3. A
        // worldIndex outside 0 to 5 gets a SoundPlayer but no call to play.
        if (worldIndex == 0 || worldIndex == 3) {
          music.play("/mid/1.mid", -1);
        } else if (worldIndex == 1 || worldIndex == 4) {
          music.play("/mid/2.mid", -1);
        } else if (worldIndex == 2 || worldIndex == 5) {
          music.play("/mid/3.mid", -1);
        }
        // These are called last, once objects holds the player and every spawn.
        updateCamera();
        sortActors();
        break;
      // This path repeats the stage 1 reset except for lives, and it adds the player to objects
      // before the backdrop is built.
      case 2:
        frameCounter2 = 0;
        cameraX = 0;
        cameraY = 0;
        random = new Random();
        objects = new Vector();
        actors = new Vector();
        effects = new Vector();
        frameTick = 0;
        attackQueued = false;
        screenMode = -1;
        cellCount = 0;
        comboCount = 0;
        animFrame = 0;
        bubbleFrame = 0;
        bubbleValue = 0;
        attackPhase = 0;
        bubbleX = screenWidth;
        bubbleDone = 0;
        fired = false;
        arrowFrame = 0;
        checkpoint = 0;
        r.open("/ljData");
        bonusMenu = new SpriteSheet(r, 0);
        r.open("/gameUIData");
        gameUiData = new SpriteSheet(r, 0);
        r.open("/numberData");
        fontSprites = new SpriteSheet(r, 0);
        r.open("/txData");
        effectSprites = new SpriteSheet(r, 0);
        r.open("/diaLogData");
        dialogData = new SpriteSheet(r, 0);
        cellValues = new int[4];
        cellValues[0] = gameUiData.dataTable[0][4];
        cellValues[1] = gameUiData.dataTable[0][5];
        cellValues[2] = gameUiData.dataTable[0][6] - gameUiData.dataTable[0][4];
        cellValues[3] = gameUiData.dataTable[0][7] - gameUiData.dataTable[0][5];
        manaBar = new int[4];
        manaBar[0] = gameUiData.dataTable[0][8];
        manaBar[1] = gameUiData.dataTable[0][9];
        manaBar[2] = gameUiData.dataTable[0][10] - gameUiData.dataTable[0][8];
        manaBar[3] = gameUiData.dataTable[0][11] - gameUiData.dataTable[0][9];
        spawns = lvd.stageSpawnTable[worldIndex][level];
        if (worldIndex == 5) {
          mapData = new SpriteSheet[7];
          r.open("/000Data");
          mapData[0] = new SpriteSheet(r, 0);
          r.open("/map06");
          mapData[1] = new SpriteSheet(r, 0);
          r.open("/002Data");
          mapData[2] = new SpriteSheet(r, 0);
          r.open("/004Data");
          mapData[3] = new SpriteSheet(r, 0);
          r.open("/005Data");
          mapData[4] = new SpriteSheet(r, 0);
          r.open("/006Data");
          mapData[5] = new SpriteSheet(r, 0);
          r.open("/007Data");
          mapData[6] = new SpriteSheet(r, 0);
        } else if (worldIndex == 4) {
          mapData = new SpriteSheet[7];
          r.open("/000Data");
          mapData[0] = new SpriteSheet(r, 0);
          r.open("/map05");
          mapData[1] = new SpriteSheet(r, 0);
          r.open("/002Data");
          mapData[2] = new SpriteSheet(r, 0);
          r.open("/004Data");
          mapData[3] = new SpriteSheet(r, 0);
          r.open("/008Data");
          mapData[4] = new SpriteSheet(r, 0);
          r.open("/006Data");
          mapData[5] = new SpriteSheet(r, 0);
          r.open("/009Data");
          mapData[6] = new SpriteSheet(r, 0);
        } else if (worldIndex == 2) {
          mapData = new SpriteSheet[5];
          r.open("/000Data");
          mapData[0] = new SpriteSheet(r, 0);
          r.open("/map03");
          mapData[1] = new SpriteSheet(r, 0);
          r.open("/002Data");
          mapData[2] = new SpriteSheet(r, 0);
          r.open("/003Data");
          mapData[3] = new SpriteSheet(r, 0);
          r.open("/007Data");
          mapData[4] = new SpriteSheet(r, 0);
        } else if (worldIndex == 3) {
          mapData = new SpriteSheet[6];
          r.open("/000Data");
          mapData[0] = new SpriteSheet(r, 0);
          r.open("/map04-2");
          mapData[1] = new SpriteSheet(r, 0);
          r.open("/002Data");
          mapData[2] = new SpriteSheet(r, 0);
          r.open("/003Data");
          mapData[3] = new SpriteSheet(r, 0);
          r.open("/004Data");
          mapData[4] = new SpriteSheet(r, 0);
          r.open("/006Data");
          mapData[5] = new SpriteSheet(r, 0);
        } else if (worldIndex == 1) {
          mapData = new SpriteSheet[6];
          r.open("/000Data");
          mapData[0] = new SpriteSheet(r, 0);
          r.open("/map02");
          mapData[1] = new SpriteSheet(r, 0);
          r.open("/002Data");
          mapData[2] = new SpriteSheet(r, 0);
          r.open("/003Data");
          mapData[3] = new SpriteSheet(r, 0);
          r.open("/004Data");
          mapData[4] = new SpriteSheet(r, 0);
          r.open("/005Data");
          mapData[5] = new SpriteSheet(r, 0);
        } else if (worldIndex == 0) {
          mapData = new SpriteSheet[7];
          r.open("/000Data");
          mapData[0] = new SpriteSheet(r, 0);
          r.open("/015Data");
          mapData[1] = new SpriteSheet(r, 0);
          r.open("/002Data");
          mapData[2] = new SpriteSheet(r, 0);
          r.open("/005Data");
          mapData[3] = new SpriteSheet(r, 0);
          r.open("/004Data");
          mapData[4] = new SpriteSheet(r, 0);
          r.open("/007Data");
          mapData[5] = new SpriteSheet(r, 0);
        }
        player = new Fighter(spawns[0]);
        player.owner = this;
        player.loadParams();
        player.timer = animator.getValues()[2];
        player.power = animator.getValues()[3];
        // Lives are carried over from the fifth value of animator rather than reset to 3.
        lives = animator.getValues()[4];
        player.maxPower = 100;
        player.timer = 100;
        player.power = 100;
        objects.addElement(player);
        gameScene = new MapBackdrop(1, worldIndex, level, 0);
        gameScene.owner = this;
        gameScene.computeBounds();
        gameScene.buildObjects();
        cameraMin = StageData.mapLayoutTable[worldIndex][level][0][0];
        levelWidth = StageData.mapLayoutTable[worldIndex][level][0][1];
        // The remaining rows are handled as in stage 1, with kind 1 rows also kept in
        // cursorSprite.
        for (int idx = 1; idx < spawns.length; ++idx) {
          if (spawns[idx][6] == 1) {
            cursorSprite = new Fighter(spawns[idx]);
            cursorSprite.owner = this;
            cursorSprite.loadParams();
            objects.addElement(cursorSprite);
            continue;
          }
          Fighter ene = new Fighter(spawns[idx]);
          ene.owner = this;
          ene.loadParams();
          objects.addElement(ene);
        }
        music.stop();
        music = null;
        music = new SoundPlayer();
        if (worldIndex == 0 || worldIndex == 3) {
          music.play("/mid/1.mid", -1);
        } else if (worldIndex == 1 || worldIndex == 4) {
          music.play("/mid/2.mid", -1);
        } else if (worldIndex == 2 || worldIndex == 5) {
          music.play("/mid/3.mid", -1);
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
        if (keyCode == 52 || keyCode == -3) {
          player.setDirection(0);
        } else if (keyCode == 54 || keyCode == -4) {
          player.setDirection(1);
        } else if (keyCode == 53 || keyCode == -5) {
          // Records whether a pickup was actually taken. It decides both the removal from actors
          // and the player's next action.
          boolean Got = false;
          for (int idx = 0; idx < actors.size(); ++idx) {
            Fighter actor = (Fighter) actors.elementAt(idx);
            // Only kind 3 actors are pickups. Both hit boxes are refreshed before bodyHits, so the
            // overlap test uses current positions.
            if (actor.kind == 3) {
              actor.updateHitBoxes();
              player.updateHitBoxes();
              if (actor.bodyHits(player)) {
                Got = true;
                // All four key flags are cleared as soon as any pickup overlaps, even one that is
                // then refused.
                hasBlueKey = hasRedKey = hasGreenKey = hasYellowKey = false;
                // Pickup effects: 12 adds 40 timer and 13 adds 20, both setting fastMode; 14 adds
                // 40 and 15 adds 20, both setting invincible; 20 and 21 add 200 and 100 score.
                if (actor.action == 12) {
                  player.timer += 40;
                  fastMode = true;
                } else if (actor.action == 13) {
                  player.timer += 20;
                  fastMode = true;
                } else if (actor.action == 14) {
                  player.timer += 40;
                  invincible = true;
                } else if (actor.action == 15) {
                  player.timer += 20;
                  invincible = true;
                } else if (actor.action == 20) {
                  score += 200;
                } else if (actor.action == 21) {
                  score += 100;
                } else if (actor.action == 16) {
                  // Keys 16, 17 and 19 are refused while target already has that action, which
                  // leaves the pickup in actors; key 18 is always taken.
                  if (target == null || target.action != 16) {
                    hasBlueKey = true;
                  } else {
                    Got = false;
                  }
                } else if (actor.action == 17) {
                  if (target == null || target.action != 17) {
                    hasRedKey = true;
                  } else {
                    Got = false;
                  }
                } else if (actor.action == 18) {
                  hasGreenKey = true;
                } else if (actor.action == 19) {
                  if (target == null || target.action != 19) {
                    hasYellowKey = true;
                  } else {
                    Got = false;
                  }
                }
                // Caps the results. For example, timer 90 with maxTimer 100 plus a 40 pickup gives
                // 130, which is cut back to 100.
                if (player.timer > player.maxTimer) {
                  player.timer = player.maxTimer;
                }
                if (player.power > player.maxPower) {
                  player.power = player.maxPower;
                }
                // The element is removed and the loop exits at once, so the shift of later indices
                // never causes one to be skipped.
                if (Got) {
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
          if (Got) {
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
        } else if (keyCode == 48) {
          if (player.power > 30 && player.action == 0) {
            player.setAction(21);
            player.power -= 30;
          }
        } else if (keyCode == 42) {
          if (target != null && (target.action == 16 || target.action == 17)) {
            if (target.spareH > 0) {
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
        } else if (keyCode == 35) {
          if (target == null || target.action != 19) {
            player.setAction(0);
          } else if (target.spareH > 0) {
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
        if (keyCode == 53 || keyCode == -5) {
          if (player.frame > 1) {
            attackQueued = true;
          }
        }
    }
  }
}
