import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;

public class World23Test {
  /**
   * The harness's bot, letting go of one direction for a step before it holds another (a walk
   * keeps its velocity while any direction is held) and letting go of up or down a step early (the
   * walk takes one more step as it stops), going round a prop that stops its walk to the right,
   * and taking the continue prompt's right soft key as a player would.
   */
  static class Bot extends GameHarness {
    int lastX;
    int stuck;

    Bot() throws Exception {
    }

    void hold(int key) throws Exception {
      if (held != 0 && key != 0 && key != held) {
        super.hold(0);
        step();
      }
      super.hold(key);
    }

    /** World 2's kind 1 is not fought, and world 3's holds its health until frameTick 15. */
    boolean isTarget(Fighter actor) {
      return super.isTarget(actor)
          && !(actor.kind == 1 && (canvas.worldIndex == 2 || canvas.worldIndex == 3 && canvas.frameTick < 15));
    }

    void play() throws Exception {
      if (canvas.state == GameCanvas.STATE_CONTINUE_ASK) {
        hold(0);
        press(GameCanvas.KEY_SOFT_RIGHT);
        return;
      }
      Fighter player = canvas.player;
      stuck = held == GameCanvas.KEY_RIGHT && player.action == 3 && player.posX == lastX ? stuck + 1 : 0;
      lastX = player.posX;
      if (stuck > 2) {
        goRound(player);
      }
      Fighter target = null;
      for (int i = 0; canvas.state == GameCanvas.STATE_GAME && !canvas.firstFrame && i < canvas.actors.size(); i++) {
        Fighter actor = (Fighter) canvas.actors.elementAt(i);
        if (isTarget(actor) && (target == null
            || Math.abs(actor.posX - player.posX) < Math.abs(target.posX - player.posX))) {
          target = actor;
        }
      }
      if (target != null && player.velY != 0 && (player.action == 3 || player.action == 4)
          && Math.abs(target.posY - player.posY - player.velY) <= 5) {
        hold(0);
        step();
        return;
      }
      super.play();
    }

    /** Steps back from the prop ahead, then walks above it or, where the band ends, below it. */
    void goRound(Fighter player) throws Exception {
      Arrow prop = null;
      Vector[] lists = {GameCanvas.cacheVector, GameCanvas.backSprites};
      for (int l = 0; l < 2; l++) {
        for (int i = 0; i < lists[l].size(); i++) {
          Arrow a = (Arrow) lists[l].elementAt(i);
          if (a.hitLeft + a.hitWidth > player.posX && a.hitLeft < player.posX + 40 && (prop == null || a.hitLeft < prop.hitLeft)) {
            prop = a;
          }
        }
      }
      if (prop == null) {
        return;
      }
      hold(GameCanvas.KEY_LEFT);
      steps(2);
      int top = canvas.worldIndex == 2 ? 0 : 32;
      int y = prop.hitTop - 6 >= top ? prop.hitTop - 6 : prop.hitTop + prop.hitHeight + 6;
      hold(y < player.posY ? GameCanvas.KEY_UP : GameCanvas.KEY_DOWN);
      for (int i = 0; i < 12 && (y < player.posY ? player.posY > y : player.posY < y); i++) {
        step();
      }
    }
  }

  @Test
  public void worldThreePlaysThroughToWorldFour() throws Exception {
    GameHarness game = new Bot().startWorld(3);
    game.playUntilWorld(4, 8000);
    assertEquals(0, game.canvas.level);
  }

  @Test
  public void worldTwoPlaysThroughToWorldThree() throws Exception {
    GameHarness game = new Bot().startWorld(2);
    game.playUntilWorld(3, 8000);
    assertEquals(0, game.canvas.level);
  }
}
