import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.jupiter.api.BeforeEach;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts GameMIDlet in the emulator as the host does, stops its frame thread and steps the frames
 * by hand on an offscreen image.
 */
abstract class EmulatorTest {
  static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

  GameMIDlet midlet;
  GameScreen screen;
  Image offscreen;

  @BeforeEach
  void boot() throws Exception {
    UnlockChecker.paid = false;
    GameScreen2.patchData = new byte[4];
    Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "GameMIDlet"});
    midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
    for (int i = 0; i < 1000 && !(midlet.display != null && midlet.display.getCurrent() instanceof GameScreen); i++) {
      Thread.sleep(10);
    }
    screen = (GameScreen) midlet.display.getCurrent();
    stopFrames();
    offscreen = Image.createImage(176, 220);
  }

  Thread frameThread() throws Exception {
    Field field = GameScreen2.class.getDeclaredField("gameThread");
    field.setAccessible(true);
    return (Thread) field.get(screen);
  }

  void stopFrames() throws Exception {
    Thread thread = frameThread();
    screen.stop();
    if (thread != null) thread.join(10000);
    screen.serviceRepaints();
  }

  byte state2() throws Exception {
    Field field = GameScreen.class.getDeclaredField("state2");
    field.setAccessible(true);
    return field.getByte(screen);
  }

  /** Display.setCurrent takes effect on the emulator's event thread. */
  Object shown(Object expected) throws Exception {
    for (int i = 0; i < 1000 && midlet.display.getCurrent() != expected; i++) Thread.sleep(10);
    return midlet.display.getCurrent();
  }

  boolean ended() {
    return MIDletBridge.getMIDletContext(midlet) == null;
  }

  void frame() {
    screen.paint(offscreen.getGraphics());
  }

  void frames(int n) {
    for (int i = 0; i < n; i++) frame();
  }

  /** A tap: pressed and released before the next frame, which reads it. */
  void press(int key) {
    screen.keyPressed(key);
    screen.keyReleased(key);
    frame();
  }

  static int rgb(Image image, int x, int y) {
    int[] rgb = new int[1];
    image.getRGB(rgb, 0, 1, x, y, 1, 1);
    return rgb[0] & 0xFFFFFF;
  }

  int pixel(int x, int y) {
    return rgb(offscreen, x, y);
  }

  /** The flat colour of a placeholder picture. */
  static int colour(String art) {
    return rgb(GameConstants.loadImage(art), 0, 0);
  }

  /** From the main menu's new game through the mode and map menu. */
  void toModeMenu(boolean twoPlayers) {
    screen.setState((byte) 3);
    screen.setState((byte) 1);
    for (int i = 0; i < 20 && screen.state == 1; i++) frame();
    screen.twoPlayers = twoPlayers;
  }

  /** Player 1 takes character 0 and player 2 character 1, then the round intro starts. */
  void toBattle(boolean twoPlayers) {
    toModeMenu(twoPlayers);
    press(FIRE);
    press(52);
    press(RIGHT);
    press(54);
    press(FIRE);
    for (int i = 0; i < 20 && !screen.battleSpritesLoaded; i++) frame();
    press(FIRE);
  }

  /** Lets the round intro's 30 frames pass, and a key starts play. */
  void play() {
    frames(30);
    press(FIRE);
  }

  /** A shot that hits the target's centre at its next update, with the target at its last health. */
  static Bullet shotAt(Turret target) {
    target.health = 1;
    Bullet bullet = new Bullet(target.x + (target.flipped ? 7 : -7), target.y, (byte) 0, !target.flipped, (byte) 0, 0);
    for (int i = 0; i < 30; i++) {
      if (GameConstants.bullets[i] == null) {
        GameConstants.bullets[i] = bullet;
        GameConstants.bulletCount++;
        break;
      }
    }
    return bullet;
  }

  /** Kills the loser and plays on until the round result waits for a key. */
  void finishRound(Turret loser) throws Exception {
    shotAt(loser);
    for (int i = 0; i < 100 && (state2() != 2 || GameConstants.roundEndTimer > 0); i++) frame();
  }
}
