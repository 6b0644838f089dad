import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

public class MenuTest {
  @Test
  public void soundPromptLeftSoftGoesThroughTheIntroToTheMenuWithSoundOff() throws Exception {
    GameHarness game = new GameHarness();
    game.step();
    game.press(GameCanvas.KEY_SOFT_LEFT);
    assertEquals(GameCanvas.STATE_STAGE_CLEAR, game.canvas.state);
    game.stepUntilState(GameCanvas.STATE_MAIN_MENU, 100);
    assertFalse(GameCanvas.isLoaded);
    assertTrue(game.canvas.music.player.getState() != Player.STARTED);
  }

  @Test
  public void soundPromptRightSoftGoesThroughTheIntroToTheMenuWithSoundOn() throws Exception {
    GameHarness game = new GameHarness().toMenu(GameCanvas.KEY_SOFT_RIGHT);
    assertTrue(GameCanvas.isLoaded);
    assertEquals(Player.STARTED, game.canvas.music.player.getState());
  }

  @Test
  public void menuMovesOverItsSevenEntriesBothWays() throws Exception {
    GameHarness game = new GameHarness().toMenu(GameCanvas.KEY_SOFT_LEFT);
    game.press(GameCanvas.KEY_LEFT);
    assertEquals(6, game.canvas.menu.menuIndex);
    for (int i = 0; i < 7; i++) {
      game.press(GameCanvas.KEY_6);
    }
    assertEquals(6, game.canvas.menu.menuIndex);
    game.press(GameCanvas.KEY_RIGHT);
    assertEquals(0, game.canvas.menu.menuIndex);
  }

  @Test
  public void musicEntryFlipsTheMusic() throws Exception {
    GameHarness game = new GameHarness().toMenu(GameCanvas.KEY_SOFT_RIGHT);
    for (int i = 0; i < 3; i++) {
      game.press(GameCanvas.KEY_RIGHT);
    }
    game.press(GameCanvas.KEY_FIRE);
    assertFalse(GameCanvas.isLoaded);
    assertEquals(GameCanvas.STATE_MAIN_MENU, game.canvas.state);
    assertEquals(-1, game.canvas.menu.state);
    game.press(GameCanvas.KEY_FIRE);
    assertTrue(GameCanvas.isLoaded);
  }

  @Test
  public void exitDialogReturnsOnRightSoftAndEndsTheMidletOnLeftSoft() throws Exception {
    GameHarness game = new GameHarness().toMenu(GameCanvas.KEY_SOFT_LEFT);
    game.press(GameCanvas.KEY_LEFT);
    game.press(GameCanvas.KEY_FIRE);
    assertEquals(6, game.canvas.menu.state);
    game.press(GameCanvas.KEY_SOFT_RIGHT);
    assertEquals(-1, game.canvas.menu.state);
    assertFalse(GameHarness.destroyed);
    game.press(GameCanvas.KEY_FIRE);
    game.press(GameCanvas.KEY_SOFT_LEFT);
    assertTrue(GameHarness.destroyed);
  }
}
