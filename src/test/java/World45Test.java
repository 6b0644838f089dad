import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class World45Test {
  /**
   * The harness's bot, played more as a player plays: it lets go of one direction before pressing
   * the next (a walk keeps its old step until the key is let go, and takes that step once more),
   * walks round what blocks it, takes health pickups when low, and in world 5 takes the weapon of
   * pickup 19, leaves the kind-2 spriteIndex-5 actor alone and goes for the kind-1 boss only with
   * that weapon. The special is used on a boss that can be hit.
   */
  static class Player extends GameHarness {
    int lastX;
    int still;
    int around;

    Player() throws Exception {
    }

    void hold(int key) throws Exception {
      if (key != held && held != 0 && key != 0) {
        super.hold(0);
        step();
      }
      super.hold(key);
    }

    boolean carrying() {
      return canvas.target != null && canvas.target.action == 19;
    }

    boolean isTarget(Fighter actor) {
      if (canvas.worldIndex == 5 && canvas.level == 2 && actor.kind == 2 && actor.spriteIndex == 5) {
        return false;
      }
      if (carrying() || (canvas.worldIndex == 5 && actor.kind == 1)) {
        return actor.kind == 1 && carrying();
      }
      return super.isTarget(actor);
    }

    boolean isPickup(Fighter actor) {
      return actor.kind == 3 && actor.flagC >= 12 && actor.posX >= canvas.cameraMin + 20
          && (actor.action == 19 ? !carrying() : actor.action >= 12 && actor.action <= 15 && canvas.player.timer < 70);
    }

    void play() throws Exception {
      Fighter p = canvas.player;
      if (canvas.state != GameCanvas.STATE_GAME || canvas.firstFrame) {
        super.play();
        return;
      }
      // Where the player stands once the key is let go: a walk takes one more step.
      boolean walking = p.action == 3 || p.action == 4 || p.action == 28 || p.action == 29;
      int x = p.posX + (walking ? p.velX : 0);
      int y = p.posY + (walking ? p.velY : 0);
      Fighter goal = null;
      boolean pickup = false;
      for (int i = 0; i < canvas.actors.size(); i++) {
        Fighter actor = (Fighter) canvas.actors.elementAt(i);
        boolean take = isPickup(actor);
        if ((take || (!pickup && isTarget(actor))) && (goal == null || (take && !pickup)
            || Math.abs(actor.posX - x) < Math.abs(goal.posX - x))) {
          goal = actor;
          pickup = take;
        }
      }
      int key = GameCanvas.KEY_RIGHT;
      if (goal != null) {
        int dx = goal.posX - x;
        int dy = goal.posY - y;
        if (Math.abs(dy) > 5) {
          key = dy < 0 ? GameCanvas.KEY_UP : GameCanvas.KEY_DOWN;
        } else if (Math.abs(dx) > (pickup ? 12 : 36) || (!pickup && (dx < 0) != (p.direction == 0))) {
          key = dx < 0 ? GameCanvas.KEY_LEFT : GameCanvas.KEY_RIGHT;
        } else {
          key = 0;
        }
      }
      still = (key == GameCanvas.KEY_RIGHT || key == GameCanvas.KEY_LEFT) && key == held && p.posX == lastX ? still + 1 : 0;
      lastX = p.posX;
      if (still > 4) {
        around = 6;
      }
      if (around > 0) {
        around--;
        key = p.posY > 90 ? GameCanvas.KEY_UP : GameCanvas.KEY_DOWN;
      }
      if (key != 0 || walking) {
        hold(key);
        step();
      } else if (pickup) {
        press(GameCanvas.KEY_FIRE);
      } else if (carrying() && p.action == 0) {
        press(GameCanvas.KEY_POUND);
      } else if (goal.kind == 1 && p.action == 0 && p.power > 30 && (goal.action == 0 || goal.action == 3)) {
        press(GameCanvas.KEY_0);
      } else {
        press(GameCanvas.KEY_FIRE);
      }
    }
  }

  @Test
  public void worldFourHandsOverToWorldFive() throws Exception {
    new Player().startWorld(4).playUntilWorld(5, 3000);
  }

  @Test
  public void worldFiveEndsInTheWinScreenAndGoesBackToTheMenu() throws Exception {
    GameHarness game = new Player().startWorld(5);
    for (int i = 0; i < 3000 && game.canvas.state != GameCanvas.STATE_WIN; i++) {
      game.play();
    }
    assertEquals("world " + game.canvas.worldIndex + " level " + game.canvas.level + " checkpoint "
        + game.canvas.checkpoint + " frameTick " + game.canvas.frameTick, GameCanvas.STATE_WIN, game.canvas.state);
    game.press(GameCanvas.KEY_SOFT_RIGHT);
    assertEquals(GameCanvas.STATE_MAIN_MENU, game.canvas.state);
    assertEquals(0, game.canvas.worldIndex);
    assertEquals(0, game.canvas.level);
  }
}
