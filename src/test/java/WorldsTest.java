/*
 * Plays each world from its start in a GameHarness until the next world loads, passing
 * playUntilWorld a different numeric limit per world. The last world has no successor, so its test
 * plays until the win state and then checks that the right soft key returns to the main menu at
 * world 0, level 0.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Each world from its first level, played through to the loading of the next. */
public class WorldsTest {
  @Test
  public void worldZeroPlaysThroughToWorldOne() throws Exception {
    GameHarness game = new GameHarness().startWorld(0);
    game.playUntilWorld(1, 3000);
    // Through level 1's end scene: its fade.
    assertEquals(7, game.canvas.checkpoint);
  }

  @Test
  public void worldOnePlaysThroughToWorldTwo() throws Exception {
    GameHarness game = new GameHarness().startWorld(1);
    game.playUntilWorld(2, 12000);
    // Through level 1's end at frameTick 26: its fade.
    assertEquals(5, game.canvas.checkpoint);
  }

  @Test
  public void worldTwoPlaysThroughToWorldThree() throws Exception {
    new GameHarness().startWorld(2).playUntilWorld(3, 8000);
  }

  @Test
  public void worldThreePlaysThroughToWorldFour() throws Exception {
    new GameHarness().startWorld(3).playUntilWorld(4, 8000);
  }

  @Test
  public void worldFourPlaysThroughToWorldFive() throws Exception {
    new GameHarness().startWorld(4).playUntilWorld(5, 4000);
  }

  @Test
  public void worldFiveEndsInTheWinScreenWhoseRightSoftGoesBackToTheMenu() throws Exception {
    GameHarness game = new GameHarness().startWorld(5);
    // Stops at 4000 plays even without a win, so a stuck run fails at the assertion below instead
    // of looping forever.
    for (int i = 0; i < 4000 && game.canvas.state != GameCanvas.STATE_WIN; i++) {
      game.play();
    }
    // The message reports world, level, checkpoint and frameTick, showing where a failed run
    // stopped.
    assertEquals("world " + game.canvas.worldIndex + " level " + game.canvas.level + " checkpoint "
        + game.canvas.checkpoint + " frameTick " + game.canvas.frameTick, GameCanvas.STATE_WIN, game.canvas.state);
    game.press(GameCanvas.KEY_SOFT_RIGHT);
    assertEquals(GameCanvas.STATE_MAIN_MENU, game.canvas.state);
    assertEquals(0, game.canvas.worldIndex);
    assertEquals(0, game.canvas.level);
  }
}
