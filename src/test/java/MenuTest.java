/*
 * Checks the title flow and main menu through GameHarness: the sound prompt, the intro, wrapping
 * over the seven menu entries, and the entries for music, continue, more games, help, about and
 * exit. menu.state holds the open sub-screen, with -1 meaning none. Each test builds a fresh
 * harness, but the in-memory record store is static, so a save made by one harness is read by the
 * next.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

public class MenuTest {
  @Test
  public void soundPromptLeftSoftGoesThroughTheIntroToTheMenuWithSoundOff() throws Exception {
    GameHarness game = new GameHarness();
    // The first step paints the sound prompt, so the key that follows answers it.
    game.step();
    game.press(GameCanvas.KEY_SOFT_LEFT);
    assertEquals(GameCanvas.STATE_INTRO, game.canvas.state);
    game.stepUntilState(GameCanvas.STATE_MAIN_MENU, 100);
    assertFalse(GameCanvas.soundOn);
    assertTrue(game.canvas.music.player.getState() != Player.STARTED);
  }

  @Test
  public void soundPromptRightSoftGoesThroughTheIntroToTheMenuWithSoundOn() throws Exception {
    GameHarness game = new GameHarness().toMenu(GameCanvas.KEY_SOFT_RIGHT);
    assertTrue(GameCanvas.soundOn);
    assertEquals(Player.STARTED, game.canvas.music.player.getState());
  }

  @Test
  public void menuMovesOverItsSevenEntriesBothWays() throws Exception {
    GameHarness game = new GameHarness().toMenu(GameCanvas.KEY_SOFT_LEFT);
    // Left from entry 0 wraps round to entry 6, the last.
    game.press(GameCanvas.KEY_LEFT);
    assertEquals(6, game.canvas.menu.menuIndex);
    // Seven single moves from entry 6 come round to entry 6 again.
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
    // Three rights from entry 0 reach entry 3, the music entry, which flips soundOn and keeps the
    // menu open.
    for (int i = 0; i < 3; i++) {
      game.press(GameCanvas.KEY_RIGHT);
    }
    game.press(GameCanvas.KEY_FIRE);
    assertFalse(GameCanvas.soundOn);
    assertEquals(GameCanvas.STATE_MAIN_MENU, game.canvas.state);
    assertEquals(-1, game.canvas.menu.state);
    game.press(GameCanvas.KEY_FIRE);
    assertTrue(GameCanvas.soundOn);
  }

  @Test
  public void exitDialogReturnsOnRightSoftAndEndsTheMidletOnLeftSoft() throws Exception {
    GameHarness game = new GameHarness().toMenu(GameCanvas.KEY_SOFT_LEFT);
    // Left wraps to entry 6, whose dialog shows as menu.state 6.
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

  @Test
  public void continueFromTheMainMenuPlaysTheRecordSavedByAnEarlierRun() throws Exception {
    GameHarness game = new GameHarness().toMenu(GameCanvas.KEY_SOFT_LEFT);
    // With the store deleted, continue (entry 1) finds nothing to load and the menu stays.
    game.canvas.animator.clear();
    game.press(GameCanvas.KEY_RIGHT);
    game.press(GameCanvas.KEY_FIRE);
    assertEquals(GameCanvas.STATE_MAIN_MENU, game.canvas.state);
    assertEquals(-1, game.canvas.menu.state);

    // A second run saves world 3 through the in-game menu's entry 3 and its right soft, which also
    // resets worldIndex to 0.
    game = InGameMenuTest.play(GameCanvas.KEY_SOFT_LEFT);
    game.canvas.lives = 2;
    game.canvas.score = 1200;
    game.press(GameCanvas.KEY_SOFT_LEFT);
    InGameMenuTest.pick(game, 3);
    game.press(GameCanvas.KEY_SOFT_RIGHT);
    assertEquals(GameCanvas.STATE_MAIN_MENU, game.canvas.state);
    assertEquals(0, game.canvas.worldIndex);

    // A third run's continue loads world 3 level 0 with the saved lives and score; sound stays off
    // as the prompt was answered.
    game = new GameHarness().toMenu(GameCanvas.KEY_SOFT_LEFT);
    game.press(GameCanvas.KEY_RIGHT);
    game.press(GameCanvas.KEY_FIRE);
    game.stepUntilState(GameCanvas.STATE_GAME, 40);
    assertEquals(3, game.canvas.worldIndex);
    assertEquals(0, game.canvas.level);
    assertEquals(2, game.canvas.lives);
    assertEquals(1200, game.canvas.score);
    assertTrue(game.canvas.music.player.getState() != Player.STARTED);
  }

  @Test
  public void helpAndAboutScrollAndRightSoftReturns() throws Exception {
    GameHarness game = new GameHarness().toMenu(GameCanvas.KEY_SOFT_LEFT);
    for (int entry = 4; entry <= 5; entry++) {
      while (game.canvas.menu.menuIndex != entry) {
        game.press(GameCanvas.KEY_RIGHT);
      }
      game.press(GameCanvas.KEY_FIRE);
      assertEquals(entry, game.canvas.menu.state);
      // The text scrolls one unit per step, so three more steps add 3 to scrollOffset.
      game.steps(3);
      int offset = game.canvas.menu.scrollOffset;
      game.steps(3);
      assertEquals(offset + 3, game.canvas.menu.scrollOffset);
      game.press(GameCanvas.KEY_SOFT_RIGHT);
      // Leaving takes one more step before menu.state is reset.
      game.step();
      assertEquals(-1, game.canvas.menu.state);
    }
  }

  @Test
  public void moreGamesAsksThePlatformToOpenItsLinkAndRightSoftReturns() throws Exception {
    GameHarness game = new GameHarness().toMenu(GameCanvas.KEY_SOFT_LEFT);
    game.press(GameCanvas.KEY_RIGHT);
    game.press(GameCanvas.KEY_RIGHT);
    game.press(GameCanvas.KEY_FIRE);
    assertEquals(2, game.canvas.menu.state);
    // Left soft on the more-games screen hands exactly one request to the platform, which
    // GameHarness records in REQUESTS.
    game.press(GameCanvas.KEY_SOFT_LEFT);
    assertEquals(1, GameHarness.REQUESTS.size());
    assertTrue(((String) GameHarness.REQUESTS.elementAt(0)).startsWith("http://wap.games.example/"));
    game.press(GameCanvas.KEY_SOFT_RIGHT);
    assertEquals(-1, game.canvas.menu.state);
  }
}
