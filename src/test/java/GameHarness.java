import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.app.launcher.Launcher;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * Runs MainMIDlet on an in-process MicroEmulator device. The canvas's own game thread runs its
 * loop; the harness holds each sleep open and ends it with an interrupt, so one step is one pass
 * of the loop followed by one paint, as the phone would do.
 */
public class GameHarness {
  static final long HOLD = 1L << 40;
  static final RecordStoreManager STORE = new MemoryRecordStoreManager();
  static final Vector REQUESTS = new Vector();
  static boolean destroyed;
  static Throwable crash;

  static {
    EmulatorContext context = new EmulatorContext() {
      // Paints come from step() alone, once a pass, not from the loop's repaint requests too.
      DisplayComponent dc = new NoUiDisplayComponent() {
        public void repaintRequest(int x, int y, int w, int h) {}
      };
      InputMethod im = new J2SEInputMethod();
      DeviceDisplay dd = new J2SEDeviceDisplay(this);
      FontManager fm = new J2SEFontManager();
      public DisplayComponent getDisplayComponent() { return dc; }
      public InputMethod getDeviceInputMethod() { return im; }
      public DeviceDisplay getDeviceDisplay() { return dd; }
      public FontManager getDeviceFontManager() { return fm; }
      public InputStream getResourceAsStream(String name) { return GameHarness.class.getResourceAsStream(name); }
      public boolean platformRequest(String url) { return false; }
    };
    J2SEDevice device = new J2SEDevice();
    device.init(context);
    DeviceFactory.setDevice(device);
    MicroEmulator emulator = new MicroEmulator() {
      public RecordStoreManager getRecordStoreManager() { return STORE; }
      public Launcher getLauncher() { return null; }
      public String getAppProperty(String key) { return null; }
      public InputStream getResourceAsStream(String name) { return GameHarness.class.getResourceAsStream(name); }
      public void notifyDestroyed(MIDletContext ctx) { destroyed = true; }
      public void destroyMIDletContext(MIDletContext ctx) {}
      public int checkPermission(String permission) { return 1; }
      public boolean platformRequest(String url) { REQUESTS.addElement(url); return false; }
    };
    MIDletBridge.setMicroEmulator(emulator);
    STORE.init(emulator);
    Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
      public void uncaughtException(Thread t, Throwable e) { crash = e; }
    });
    // Each step's interrupt makes the loop print an InterruptedException.
    System.setErr(new PrintStream(new OutputStream() { public void write(int b) {} }));
  }

  MainMIDlet midlet;
  GameCanvas canvas;
  Thread loop;
  DisplayAccess display;
  Image screen = Image.createImage(240, 320);

  /** Starts a new MainMIDlet as the emulator does and waits for its game loop to wait on us. */
  GameHarness() throws Exception {
    GameCanvas.soundOn = false;
    destroyed = false;
    crash = null;
    REQUESTS.removeAllElements();
    MIDletBridge.setThreadMIDletContext(new MIDletContext());
    midlet = new MainMIDlet();
    MIDletBridge.setCurrentMIDlet(midlet);
    Set before = new HashSet(Thread.getAllStackTraces().keySet());
    MIDletBridge.getMIDletAccess(midlet).startApp();
    canvas = midlet.canvas;
    canvas.frameDelay = HOLD;
    display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    flush();
    for (long end = System.currentTimeMillis() + 5000; loop == null && System.currentTimeMillis() < end; ) {
      for (Thread t : Thread.getAllStackTraces().keySet()) {
        for (StackTraceElement e : before.contains(t) ? new StackTraceElement[0] : t.getStackTrace()) {
          if (e.getClassName().equals("GameCanvas")) {
            loop = t;
          }
        }
      }
    }
    waitForLoop(-1);
  }

  private void waitForLoop(int count) throws Exception {
    long end = System.currentTimeMillis() + 5000;
    while (canvas.frameCount == count || loop.getState() != Thread.State.TIMED_WAITING) {
      if (crash != null) {
        throw new AssertionError(crash);
      }
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("the game loop did not finish its pass");
      }
      Thread.yield();
    }
  }

  /** Waits until the display's event thread has handled every event posted so far. */
  void flush() throws Exception {
    final Object done = new Object();
    final boolean[] ran = {false};
    synchronized (done) {
      display.getDisplay().callSerially(new Runnable() {
        public void run() {
          synchronized (done) {
            ran[0] = true;
            done.notifyAll();
          }
        }
      });
      done.wait(5000);
    }
    if (!ran[0]) {
      throw new AssertionError("the display's events were not handled");
    }
  }

  /** One pass of the game loop, then one paint of the screen. */
  void step() throws Exception {
    int count = canvas.frameCount;
    canvas.frameDelay = HOLD;
    loop.interrupt();
    waitForLoop(count);
    display.paint(screen.getGraphics());
    if (crash != null) {
      throw new AssertionError(crash);
    }
  }

  void steps(int n) throws Exception {
    for (int i = 0; i < n; i++) {
      step();
    }
  }

  /** A key pressed and let go between two steps. */
  void press(int key) throws Exception {
    display.keyPressed(key);
    display.keyReleased(key);
    flush();
    step();
  }

  int held;

  /** Holds the key down (0: none) until another one is held. */
  void hold(int key) throws Exception {
    if (key != held) {
      if (held != 0) {
        display.keyReleased(held);
      }
      if (key != 0) {
        display.keyPressed(key);
      }
      held = key;
      flush();
    }
  }

  /** The weapon that world 5's boss needs is carried. */
  boolean carrying() {
    return canvas.weapon != null && canvas.weapon.action == 19;
  }

  /**
   * Whether the bot fights this actor: the enemies and scripted actors with health, but not world
   * 0's (hurt only through the others' hits) or world 2's, nor world 3's before frameTick 15 (its
   * health is held), nor world 5 level 2's kind-2 spriteIndex-5 actor (it must live); world 5's
   * kind 1 only with the weapon, which is kept for it.
   */
  boolean isTarget(Fighter actor) {
    int w = canvas.worldIndex;
    if (carrying()) {
      return actor.kind == 1 && actor.hp > 0;
    } else if (actor.kind == 1) {
      return actor.hp > 0 && (w == 1 || w == 4 || w == 3 && canvas.frameTick >= 15);
    }
    return actor.kind == 2 && actor.hp > 0 && !(w == 5 && canvas.level == 2 && actor.spriteIndex == 5);
  }

  /** Whether the bot takes this landed pickup: health when hurt, and in world 5 the weapon. */
  boolean isPickup(Fighter actor) {
    return actor.kind == 3 && actor.dropFrame >= 12 && actor.posX >= canvas.cameraMin + 20
        && (actor.action == 19 ? canvas.worldIndex == 5 && !carrying()
            : actor.action >= 12 && actor.action <= 15 && canvas.player.hp < 70);
  }

  int lastX;
  int still;
  int around;

  /**
   * One step of play as a player would. In a scene it presses fire every other step; at the
   * continue prompt it continues. In play it goes for the nearest pickup it wants, else the nearest
   * target, lines up with it and takes or hits it (with the special on a boss, with # to ready a
   * carried weapon), and walks right when there is none, stepping up or down round what stops it.
   * It plans from where a walk ends, one step on, and lets go of a key for one step before it
   * holds another, since a walk keeps its way until the keys are let go.
   */
  void play() throws Exception {
    Fighter p = canvas.player;
    if (canvas.state == GameCanvas.STATE_CONTINUE_ASK) {
      hold(0);
      press(GameCanvas.KEY_SOFT_RIGHT);
      return;
    }
    if (canvas.state != GameCanvas.STATE_GAME || canvas.inScene) {
      hold(0);
      if (canvas.state == GameCanvas.STATE_GAME && canvas.frameCount % 2 == 0) {
        press(GameCanvas.KEY_FIRE);
      } else {
        step();
      }
      return;
    }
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
      if (held != 0 && key != 0 && key != held) {
        hold(0);
        step();
      }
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

  /** From the sound prompt through the intro to the main menu. */
  GameHarness toMenu(int soundKey) throws Exception {
    step();
    press(soundKey);
    stepUntilState(GameCanvas.STATE_MAIN_MENU, 100);
    return this;
  }

  /** Main menu entry 0 for world w: the menu fades out and the loading state builds the level. */
  GameHarness startWorld(int w) throws Exception {
    return startWorld(w, GameCanvas.KEY_SOFT_LEFT);
  }

  /** The same, with the sound prompt answered by soundKey. */
  GameHarness startWorld(int w, int soundKey) throws Exception {
    toMenu(soundKey);
    canvas.worldIndex = w;
    press(GameCanvas.KEY_FIRE);
    stepUntilState(GameCanvas.STATE_GAME, 200);
    return this;
  }

  /** Plays through the level's opening scene, then lets go of the keys. */
  GameHarness pastScene() throws Exception {
    for (int i = 0; i < 300 && canvas.inScene; i++) {
      play();
    }
    if (canvas.inScene) {
      throw new AssertionError("the opening scene did not end");
    }
    hold(0);
    step();
    return this;
  }

  /** Plays until world w is loading, at most n steps. */
  void playUntilWorld(int w, int n) throws Exception {
    for (int i = 0; i < n && !(canvas.worldIndex == w && canvas.state == GameCanvas.STATE_LOADING); i++) {
      play();
    }
    if (!(canvas.worldIndex == w && canvas.state == GameCanvas.STATE_LOADING)) {
      throw new AssertionError("world " + canvas.worldIndex + " level " + canvas.level + " state " + canvas.state
          + " checkpoint " + canvas.checkpoint + " frameTick " + canvas.frameTick + " instead of loading world " + w);
    }
  }

  /** Steps until the canvas is in the state, at most n times. */
  void stepUntilState(int state, int n) throws Exception {
    for (int i = 0; i < n && canvas.state != state; i++) {
      step();
    }
    if (canvas.state != state) {
      throw new AssertionError("state " + canvas.state + " instead of " + state);
    }
  }
}
