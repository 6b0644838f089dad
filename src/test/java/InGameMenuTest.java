/*
 * Drives world 3's in-game options menu through GameHarness. It covers continuing, flipping the
 * music, the help panel, the back prompt and quitting, then the freeze that follows when the
 * canvas is hidden and shown again.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;

import org.junit.Test;

public class InGameMenuTest {
  /** World 3 from the main menu, with fire through its opening scene to play. */
  static GameHarness play(int soundKey) throws Exception {
    return new GameHarness().startWorld(3, soundKey).pastScene();
  }

  /** Picks an entry of the in-game menu: down to it, then fire. */
  static void pick(GameHarness game, int entry) throws Exception {
    // At most five downs are pressed, so a cursor that never reaches the entry still ends with a
    // fire on wherever it stopped.
    for (int i = 0; i < 5 && game.canvas.menuCursor != entry; i++) {
      game.press(GameCanvas.KEY_DOWN);
    }
    game.press(GameCanvas.KEY_FIRE);
  }

  @Test
  public void inGameMenuContinuesFlipsMusicShowsHelpAsksBackAndQuits() throws Exception {
    GameHarness game = play(GameCanvas.KEY_SOFT_LEFT);
    // Answering the sound prompt with left soft leaves the music stopped.
    assertTrue(game.canvas.music.player.getState() != Player.STARTED);
    game.press(GameCanvas.KEY_SOFT_LEFT);
    assertEquals(GameCanvas.STATE_OPTIONS, game.canvas.state);
    pick(game, 0);
    assertEquals(GameCanvas.STATE_GAME, game.canvas.state);
    game.press(GameCanvas.KEY_SOFT_LEFT);
    pick(game, 1);
    assertTrue(GameCanvas.soundOn);
    assertEquals(Player.STARTED, game.canvas.music.player.getState());
    // The help panel shows only after one more step, so the test steps before it checks helpPhase.
    pick(game, 2);
    game.step();
    assertEquals(1, game.canvas.helpPhase);
    assertEquals(new StageData().keyHelpText, game.canvas.helpPanel.string);
    game.press(GameCanvas.KEY_SOFT_RIGHT);
    assertEquals(-1, game.canvas.screenMode);
    // Entry 3 opens a prompt (screenMode 1) that left soft dismisses without leaving the menu.
    pick(game, 3);
    assertEquals(1, game.canvas.screenMode);
    game.press(GameCanvas.KEY_SOFT_LEFT);
    assertEquals(-1, game.canvas.screenMode);
    pick(game, 4);
    assertEquals(-1, game.canvas.state);
    game.press(GameCanvas.KEY_SOFT_RIGHT);
    assertEquals(GameCanvas.STATE_OPTIONS, game.canvas.state);
    // The cursor still rests on entry 4, so fire opens the quit prompt again, and left soft
    // confirms it.
    game.press(GameCanvas.KEY_FIRE);
    game.press(GameCanvas.KEY_SOFT_LEFT);
    assertTrue(GameHarness.destroyed);
  }

  @Test
  public void hiddenCanvasFreezesUntilFireAndRestartsTheMusic() throws Exception {
    GameHarness game = play(GameCanvas.KEY_SOFT_RIGHT);
    // Showing another screen and then the canvas again hides the canvas once, which freezes play.
    game.display.setCurrent(new Form(""));
    game.display.setCurrent(game.canvas);
    game.flush();
    assertTrue(game.canvas.music.player.getState() != Player.STARTED);
    int x = game.canvas.player.posX;
    game.hold(GameCanvas.KEY_RIGHT);
    game.steps(3);
    assertTrue(game.canvas.frozen);
    // While the game is frozen, a held key does not move the player.
    assertEquals(x, game.canvas.player.posX);
    game.hold(0);
    // Fire ends the freeze and restarts the music that the right-soft answer turned on.
    game.press(GameCanvas.KEY_FIRE);
    assertFalse(game.canvas.frozen);
    assertEquals(Player.STARTED, game.canvas.music.player.getState());
    game.hold(GameCanvas.KEY_RIGHT);
    game.steps(3);
    assertTrue(game.canvas.player.posX > x);
  }
}
