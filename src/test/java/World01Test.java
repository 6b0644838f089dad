import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class World01Test {
  /**
   * The harness's bot, playing a little more as a player would: it lets go of one direction for a
   * step before it holds another (a walk keeps its velocity while any direction is held), goes for
   * the foe it can line up with soonest, takes health when it is hurt, steps down or up past a
   * prop that stops its walk to the right, and continues when its lives are spent.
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

    /** World 0's kind 1 is hurt only through the others' hits. */
    boolean isTarget(Fighter actor) {
      return super.isTarget(actor) && !(canvas.worldIndex == 0 && actor.kind == 1);
    }

    void play() throws Exception {
      if (canvas.state == GameCanvas.STATE_CONTINUE_ASK) {
        hold(0);
        press(GameCanvas.KEY_SOFT_RIGHT);
        return;
      }
      if (canvas.state != GameCanvas.STATE_GAME || canvas.firstFrame) {
        super.play();
        return;
      }
      Fighter player = canvas.player;
      Fighter target = null;
      int cost = 0;
      for (int i = 0; i < canvas.actors.size(); i++) {
        Fighter actor = (Fighter) canvas.actors.elementAt(i);
        int c = Math.abs(actor.posX - player.posX) + 3 * Math.abs(actor.posY - player.posY);
        if (actor.kind == 3 && actor.action >= 12 && actor.action <= 15 && player.timer < 80) {
          c -= 1000;
        } else if (!isTarget(actor)) {
          continue;
        }
        if (target == null || c < cost) {
          target = actor;
          cost = c;
        }
      }
      if (target == null) {
        stuck = held == GameCanvas.KEY_RIGHT && player.action == 3 && player.posX == lastX ? stuck + 1 : 0;
        lastX = player.posX;
        if (stuck > 2) {
          hold(player.posY < 84 ? GameCanvas.KEY_DOWN : GameCanvas.KEY_UP);
          steps(3);
        }
        hold(GameCanvas.KEY_RIGHT);
        step();
        return;
      }
      int dx = target.posX - player.posX;
      int dy = target.posY - player.posY;
      boolean ready;
      if (target.kind == 3) {
        target.updateHitBoxes();
        player.updateHitBoxes();
        ready = target.bodyHits(player);
      } else {
        ready = Math.abs(dy) <= 5 && Math.abs(dx) <= 36 && (dx < 0) == (player.direction == 0);
      }
      if (ready) {
        hold(0);
        press(GameCanvas.KEY_FIRE);
        return;
      }
      if (Math.abs(dy) > 5) {
        hold(dy < 0 ? GameCanvas.KEY_UP : GameCanvas.KEY_DOWN);
      } else {
        hold(dx < 0 ? GameCanvas.KEY_LEFT : GameCanvas.KEY_RIGHT);
      }
      step();
    }
  }

  @Test
  public void worldZeroPlaysThroughToWorldOne() throws Exception {
    GameHarness game = new Bot().startWorld(0);
    game.playUntilWorld(1, 2000);
    // Through level 1's end scene: its fade.
    assertEquals(7, game.canvas.checkpoint);
  }

  @Test
  public void worldOnePlaysThroughToWorldTwo() throws Exception {
    GameHarness game = new Bot().startWorld(1);
    game.playUntilWorld(2, 12000);
    // Through level 1's end at frameTick 26: its fade.
    assertEquals(5, game.canvas.checkpoint);
  }
}
