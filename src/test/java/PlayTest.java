/*
 * Plays world 0 through GameHarness. The tests cover starting a new game, movement, the fire combo
 * and the special, pickups, props that block movement, advancing through sections and levels, and
 * losing health and lives. The helpers get a player past the opening scene, count kind-2 actors,
 * drop a pickup at the player's feet, and wait for the player to idle or be knocked out. A test
 * that edits StageData's static placements restores them in a finally block.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

public class PlayTest {
  /** A new game in world 0 level 0, past its opening scene. */
  static GameHarness playing() throws Exception {
    return new GameHarness().startWorld(0).pastScene();
  }

  /**
   * Counts actors whose kind is 2; a new world 0 level 0 has two of them.
   */
  static int kind2(GameCanvas canvas) {
    int n = 0;
    for (int i = 0; i < canvas.actors.size(); i++) {
      n += ((Fighter) canvas.actors.elementAt(i)).kind == 2 ? 1 : 0;
    }
    return n;
  }

  @Test
  public void newGameFadesThroughLoadingIntoWorld0Level0WithItsActorsAndHud() throws Exception {
    GameHarness game = new GameHarness().toMenu(GameCanvas.KEY_SOFT_RIGHT);
    game.press(GameCanvas.KEY_FIRE);
    int percent = 0;
    for (int i = 0; i < 200 && game.canvas.state != GameCanvas.STATE_GAME; i++) {
      game.step();
      if (game.canvas.state == GameCanvas.STATE_LOADING) {
        // The loading percentage never falls from one step to the next, and it reaches at least 90
        // before play starts.
        assertTrue(game.canvas.loadPercent >= percent);
        percent = game.canvas.loadPercent;
      }
    }
    assertTrue(percent >= 90);
    assertEquals(GameCanvas.STATE_GAME, game.canvas.state);
    assertEquals(Player.STARTED, game.canvas.music.player.getState());
    assertEquals(0, game.canvas.worldIndex);
    assertEquals(0, game.canvas.level);
    assertTrue(game.canvas.actors.contains(game.canvas.player));
    assertEquals(2, kind2(game.canvas));
    // World 0 level 0 places two props, split between those drawn behind and those drawn in front.
    assertEquals(2, GameCanvas.propsBehind.size() + GameCanvas.propsInFront.size());
    game.pastScene();
    int[] pixel = new int[1];
    // Reads the painted pixel at (2, 2); the mask drops the alpha byte before comparing.
    game.screen.getRGB(pixel, 0, 1, 2, 2, 1, 1);
    assertEquals(0x3c3c3c, pixel[0] & 0xffffff);
  }

  @Test
  public void directionKeysMoveThePlayer() throws Exception {
    GameHarness game = playing();
    Fighter player = game.canvas.player;
    int x = player.posX;
    int y = player.posY;
    game.hold(GameCanvas.KEY_RIGHT);
    game.steps(3);
    assertTrue(player.posX > x);
    // Each key is let go for one step, since a walk keeps its way until the keys are released.
    game.hold(0);
    game.step();
    game.hold(GameCanvas.KEY_UP);
    game.steps(3);
    assertTrue(player.posY < y);
    game.hold(0);
    game.step();
    game.hold(GameCanvas.KEY_4);
    game.steps(3);
    // Key 4 turns the player to direction 0, which the harness bot treats as facing left.
    assertEquals(0, player.direction);
  }

  @Test
  public void fireChainsTheComboAndDefeatsAnEnemyThatScores() throws Exception {
    GameHarness game = playing();
    Fighter player = game.canvas.player;
    game.press(GameCanvas.KEY_FIRE);
    // A first fire starts action 13; a second fire, pressed while 13 runs, leads to action 14 once
    // 13 ends.
    assertEquals(13, player.action);
    game.step();
    game.press(GameCanvas.KEY_FIRE);
    for (int i = 0; i < 10 && player.action == 13; i++) {
      game.step();
    }
    assertEquals(14, player.action);
    int score = game.canvas.score;
    // Each defeat counted in frameTick adds 100 to the score, so two falling to one blow give 200.
    for (int i = 0; i < 600 && game.canvas.frameTick == 0; i++) {
      game.play();
    }
    // Two enemies standing together can fall to one blow.
    assertTrue(game.canvas.frameTick >= 1);
    assertEquals(score + 100 * game.canvas.frameTick, game.canvas.score);
  }

  @Test
  public void zeroSpendsPowerOnTheSpecialAndIsRefusedBelowIt() throws Exception {
    GameHarness game = playing();
    Fighter player = game.canvas.player;
    game.press(GameCanvas.KEY_0);
    // The special is action 21, and it leaves power at 70.
    assertEquals(21, player.action);
    assertEquals(70, player.power);
    for (int i = 0; i < 20 && player.action != 0; i++) {
      game.step();
    }
    // At power 30 the special is refused and action and power stay as they were, which is why the
    // bot uses it only above 30.
    player.power = 30;
    game.press(GameCanvas.KEY_0);
    assertEquals(0, player.action);
    assertEquals(30, player.power);
  }

  /** Drops a pickup at the player's feet, as a defeated enemy drops one. */
  static void drop(GameCanvas canvas, int action) {
    // The row gives tile coordinates (pixels divided by 16) and the pickup's action at index 4;
    // the exact position is set after loadParams, replacing whatever it set.
    int[] row = {2, canvas.player.posX / 16, canvas.player.posY / 16, 0, action, 0, 3, 0, 0, 0, 0};
    Fighter pickup = new Fighter(row);
    pickup.canvas = canvas;
    pickup.loadParams();
    pickup.posX = canvas.player.posX;
    pickup.posY = canvas.player.posY;
    canvas.actors.addElement(pickup);
  }

  static void idle(GameHarness game) throws Exception {
    for (int i = 0; i < 30 && game.canvas.player.action != 0; i++) {
      game.step();
    }
  }

  @Test
  public void fireOverAPickupTakesItsHealthPointsOrWeapon() throws Exception {
    GameHarness game = playing();
    GameCanvas canvas = game.canvas;
    canvas.player.hp = 50;
    drop(canvas, 13);
    game.press(GameCanvas.KEY_FIRE);
    // Pickup action 13 heals 20 points, taking health from 50 to 70.
    assertEquals(70, canvas.player.hp);
    idle(game);
    int score = canvas.score;
    drop(canvas, 20);
    game.press(GameCanvas.KEY_FIRE);
    // Pickup action 20 adds 200 to the score instead of health.
    assertEquals(score + 200, canvas.score);
    idle(game);
    drop(canvas, 19);
    game.press(GameCanvas.KEY_FIRE);
    // Action 19 is the weapon; eight steps later it is carried and the player is in action 31,
    // which # toggles with 0.
    game.steps(8);
    assertEquals(19, canvas.weapon.action);
    assertEquals(31, canvas.player.action);
    game.press(GameCanvas.KEY_POUND);
    assertEquals(0, canvas.player.action);
    game.press(GameCanvas.KEY_POUND);
    assertEquals(31, canvas.player.action);
  }

  @Test
  public void aHitWhileCarryingTheBlueWeaponEndsInItsOwnIdle() throws Exception {
    GameHarness game = playing();
    Fighter player = game.canvas.player;
    // Action 16 leads to idle action 1; a hit (action 5) must return to that idle, not to 0.
    drop(game.canvas, 16);
    game.press(GameCanvas.KEY_FIRE);
    for (int i = 0; i < 30 && player.action != 1; i++) {
      game.step();
    }
    assertEquals(1, player.action);
    player.setAction(5);
    for (int i = 0; i < 30 && player.action == 5; i++) {
      game.step();
    }
    assertEquals(1, player.action);
  }

  @Test
  public void aPropTurnsBackAnEnemyWalkingIntoItWhileThePlayerHoldsNoKey() throws Exception {
    GameHarness game = playing();
    Fighter enemy = null;
    for (int i = 0; i < game.canvas.actors.size(); i++) {
      Fighter actor = (Fighter) game.canvas.actors.elementAt(i);
      enemy = actor.spriteIndex == 3 ? actor : enemy;
    }
    // The prop at 300, 40 with the camera at 100; the enemy walks right into its left side.
    GameCanvas.cameraX = 100;
    enemy.posX = 280;
    enemy.posY = 40;
    enemy.setVelocity(4, 0);
    enemy.updateHitBoxes();
    // A single paint, with no step, is enough to turn the enemy back off the prop.
    game.display.paint(game.screen.getGraphics());
    assertEquals(-4, enemy.velX);
  }

  @Test
  public void aLevelWithTwentySixPropsBuildsThemAll() throws Exception {
    short[] placements = StageData.entityPlacements[0][0];
    // Creates 26 placements of five zero values each; the shared static table goes back in finally
    // so that later tests see the original.
    StageData.entityPlacements[0][0] = new short[26 * 5];
    try {
      new GameHarness().startWorld(0);
      assertEquals(26, GameCanvas.propsBehind.size() + GameCanvas.propsInFront.size());
    } finally {
      StageData.entityPlacements[0][0] = placements;
    }
  }

  @Test
  public void aPropStopsThePlayer() throws Exception {
    GameHarness game = playing();
    Fighter player = game.canvas.player;
    game.hold(GameCanvas.KEY_UP);
    // Walks up until y is at most 44, near the prop's row at 40.
    for (int i = 0; i < 10 && player.posY > 44; i++) {
      game.step();
    }
    game.hold(0);
    game.step();
    assertEquals(40, player.posY, 6);
    game.hold(GameCanvas.KEY_RIGHT);
    game.steps(40);
    // The walk right then stops between 250 and 290, short of the prop at 300.
    assertTrue(player.posX + " short of the prop at 300", player.posX > 250 && player.posX < 290);
  }

  @Test
  public void clearingTheSectionsAtTheirRightEdgeLoadsTheNextLevel() throws Exception {
    GameHarness game = playing();
    GameCanvas canvas = game.canvas;
    for (int i = 0; i < 1500 && canvas.section == 0; i++) {
      game.play();
    }
    assertEquals(1, canvas.section);
    // Clearing section 0 moves cameraMin to 240, the screen's width.
    assertEquals(240, canvas.cameraMin);
    for (int i = 0; i < 1500 && canvas.state == GameCanvas.STATE_GAME; i++) {
      game.play();
    }
    assertEquals(GameCanvas.STATE_LOADING, canvas.state);
    // Clearing the remaining sections leaves play for loading level 1.
    assertEquals(1, canvas.level);
  }

  /** Stands still, nearly out of health, until an enemy's blow knocks the player out. */
  static void knockedOut(GameHarness game) throws Exception {
    // With health at 1, one enemy blow knocks the player out; up to 100 more steps then wait for
    // action 32.
    game.canvas.player.hp = 1;
    for (int i = 0; i < 3000 && game.canvas.player.hp > 0; i++) {
      game.step();
    }
    for (int i = 0; i < 100 && game.canvas.player.action != 32 && game.canvas.state == GameCanvas.STATE_GAME; i++) {
      game.step();
    }
  }

  @Test
  public void aPlayerOutOfHealthRespawnsWhileLivesRemain() throws Exception {
    GameHarness game = playing();
    knockedOut(game);
    assertEquals(32, game.canvas.player.action);
    for (int i = 0; i < 30 && game.canvas.player.action == 32; i++) {
      game.step();
    }
    // Once action 32 ends, lives reads 2 and health is back at 100.
    assertEquals(2, game.canvas.lives);
    assertEquals(100, game.canvas.player.hp);
  }

  @Test
  public void withNoLivesLeftTheContinuePromptReplaysOrReturnsToTheMenu() throws Exception {
    GameHarness game = playing();
    GameCanvas canvas = game.canvas;
    // With no lives left, the knockout leads to the continue prompt instead of a respawn.
    canvas.lives = 0;
    knockedOut(game);
    assertEquals(GameCanvas.STATE_CONTINUE_ASK, canvas.state);
    game.press(GameCanvas.KEY_SOFT_RIGHT);
    // The record read right after continuing holds lives 0 at index 4, the fifth value that save
    // takes.
    assertEquals(0, canvas.animator.loadSaved()[4]);
    game.stepUntilState(GameCanvas.STATE_GAME, 100);
    assertEquals(0, canvas.worldIndex);
    assertEquals(0, canvas.level);
    // The replay restarts world 0 level 0, with lives still 0 and full health.
    assertEquals(0, canvas.lives);
    assertEquals(100, canvas.player.hp);
    knockedOut(game);
    assertEquals(GameCanvas.STATE_CONTINUE_ASK, canvas.state);
    game.press(GameCanvas.KEY_SOFT_LEFT);
    assertEquals(GameCanvas.STATE_MAIN_MENU, canvas.state);
    // Left soft returns to the main menu and keeps the saved record.
    assertNotNull(canvas.animator.loadSaved());
  }
}
