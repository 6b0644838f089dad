/*
 * Checks that building the harness already puts its canvas on the display, and that one step then
 * brings the canvas to the sound prompt state.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
  @Test
  public void startShowsTheCanvasAtTheSoundPrompt() throws Exception {
    GameHarness game = new GameHarness();
    assertSame(game.canvas, game.display.getCurrent());
    game.step();
    assertEquals(GameCanvas.STATE_SOUND_ASK, game.canvas.state);
  }
}
