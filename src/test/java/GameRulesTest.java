/*
 * These tests check the rules that the jobs rest on. Most build a fresh round with arena and call
 * Bullet.update or Turret.update directly, then read the board cells, the health values, the slots
 * and the bullet array in GameConstants. The others play through the emulator helpers for turning,
 * items and match markers, drive checkUnlock with a checker that records each level asked, probe
 * the key masks, and call wrapText.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.jupiter.api.Test;

/** The rules that the jobs rest on: bullets, turrets, rounds, unlock flags, keys and text. */
class GameRulesTest extends EmulatorTest {

  /** A full board, a fresh pair of turrets and no bullets, as a round starts. */
  static void arena() {
    // Zero marks a full cell and a hit sets it to -1, so zeros give a full board.
    for (byte[] row : GameConstants.boardCells) java.util.Arrays.fill(row, (byte) 0);
    // With offset 0, board y maps to rows without wrapping.
    GameConstants.groundOffset = 0;
    GameConstants.leftPlayer = new Turret((byte) 0, true);
    GameConstants.rightPlayer = new Turret((byte) 0, false);
    GameConstants.bullets = new Bullet[30];
    GameConstants.bulletCount = 0;
    GameConstants.slots = new short[2][5];
    GameConstants.roundOver = false;
  }

  /** A first player's shot of kind 0 that reaches board column col, pixel row y, at its update. */
  static Bullet hitBoard(int col, int y, int mode) {
    // The x of 60 plus 8 per column lets one update reach that column; the asserts place y 84 in
    // row 10, y 4 in row 0, y 220 in row 27 and y 44 in row 5, and y is scaled by 10 here.
    Bullet bullet = new Bullet(60 + 8 * col, y * 10, (byte) 0, true, (byte) mode, 0);
    bullet.update();
    return bullet;
  }

  @Test
  void boardHitsClearTheirCellAndStrongShotsAPlusThatWrapsRows() {
    arena();
    // A shot on a full cell stops with phase 2 and clears only that cell; a second shot there
    // finds it empty and flies on with phase 1.
    assertEquals(2, hitBoard(0, 84, 0).phase);
    assertEquals(-1, GameConstants.boardCells[10][0]);
    assertEquals(0, GameConstants.boardCells[10][1]);
    assertEquals(1, hitBoard(0, 84, 0).phase);
    // Mode 3 clears a plus: at row 0, column 0 it clears column 1, row 1 and row 27 above, which
    // wraps, but not column 2.
    hitBoard(0, 4, 3);
    assertEquals(-1, GameConstants.boardCells[0][1]);
    assertEquals(-1, GameConstants.boardCells[1][0]);
    assertEquals(-1, GameConstants.boardCells[27][0]);
    assertEquals(0, GameConstants.boardCells[0][2]);
    // At row 27, column 3 the plus clears column 2, row 26 and row 0 below, which wraps.
    hitBoard(3, 220, 3);
    assertEquals(-1, GameConstants.boardCells[27][3]);
    assertEquals(-1, GameConstants.boardCells[27][2]);
    assertEquals(-1, GameConstants.boardCells[26][3]);
    assertEquals(-1, GameConstants.boardCells[0][3]);
    assertEquals(0, GameConstants.boardCells[27][1]);
    // a board y above the scroll position wraps to the bottom rows
    GameConstants.groundOffset = 30;
    hitBoard(1, 26, 0);
    assertEquals(-1, GameConstants.boardCells[27][1]);
    // column 4 lies off the board: no hit, the shot flies on
    GameConstants.groundOffset = 0;
    assertEquals(1, hitBoard(4, 44, 0).phase);
    assertArrayEquals(new byte[] {0, 0, 0, 0}, GameConstants.boardCells[5]);
  }

  @Test
  void turretHitsLowerHealthKillAtZeroAndHeartsCapAt1000() {
    arena();
    Turret right = GameConstants.rightPlayer;
    // The bullet is placed by shotAt, and health is then raised to 500 so the hit only wounds: it
    // takes 28, sets blinkTimer to 4 and flags the right player as hit.
    Bullet bullet = shotAt(right);
    right.health = 500;
    bullet.update();
    assertEquals(2, bullet.phase);
    assertEquals(500 - 28, right.health);
    assertEquals(4, right.blinkTimer);
    assertTrue(GameConstants.rightPlayerHit);
    // A killing shot sets state 2 and roundOver, and the round's end clears the slot marked 2 back
    // to 0.
    GameConstants.slots[0][0] = 2;
    shotAt(right).update();
    assertEquals(2, right.state);
    assertTrue(GameConstants.roundOver);
    assertEquals(0, GameConstants.slots[0][0]);
    arena();
    GameConstants.leftPlayer.health = 995;
    // A mode 1 shot from x 149 heals the left player, and health caps at 1000, so 995 goes to
    // 1000, not more; on the board it adds 10, from 500 to 510.
    Bullet heart = new Bullet(149, GameConstants.rightPlayer.y, (byte) 0, true, (byte) 1, 0);
    heart.update();
    assertEquals(1000, GameConstants.leftPlayer.health);
    GameConstants.leftPlayer.health = 500;
    hitBoard(0, 84, 1);
    assertEquals(510, GameConstants.leftPlayer.health);
  }

  @Test
  void bulletsLeavingTheFieldEnd() {
    arena();
    // Each shot starts at an edge moving outward and ends with phase 0 after one update.
    Bullet high = new Bullet(40, 240, (byte) 0, true, (byte) 0, -1);
    high.update();
    assertEquals(0, high.phase);
    Bullet right = new Bullet(170, 1000, (byte) 0, true, (byte) 0, 0);
    right.update();
    assertEquals(0, right.phase);
    Bullet left = new Bullet(4, 1000, (byte) 0, false, (byte) 0, 0);
    left.update();
    assertEquals(0, left.phase);
  }

  @Test
  void turretsBounceAtTheirBoundsFireThreeInModeTwoAndDropShotsWithoutASlot() {
    arena();
    Turret left = GameConstants.leftPlayer;
    // Moving past a bound reverses the speed and applies it at once: y 349 with speed -35 becomes
    // 384, and 1901 becomes 1866.
    left.y = 349;
    left.speed = -35;
    left.update();
    assertEquals(349 + 35, left.y);
    left.y = 1901;
    left.update();
    assertEquals(1901 - 35, left.y);
    assertEquals(1, GameConstants.bulletCount);
    // Weapon mode 2 fires three shots, one moving up, one down and one straight, and the straight
    // one is mode 2.
    left.weaponMode = 2;
    left.fireTimer = 0;
    left.update();
    assertEquals(4, GameConstants.bulletCount);
    assertTrue(GameConstants.bullets[1].speedY < 0);
    assertTrue(GameConstants.bullets[2].speedY > 0);
    assertEquals(0, GameConstants.bullets[3].speedY);
    assertEquals(2, GameConstants.bullets[3].mode);
    // With no null entry left in the array, a new shot finds no slot and the count stays at 4.
    java.util.Arrays.fill(GameConstants.bullets, GameConstants.bullets[0]);
    left.fireTimer = 0;
    left.update();
    assertEquals(4, GameConstants.bulletCount);
  }

  @Test
  void playerTwoTurnsByKeyWithTwoPlayersElseByTheComputer() throws Exception {
    toBattle(true);
    play();
    Turret right = GameConstants.rightPlayer;
    frames(right.turnDelay);
    int speed = right.speed;
    // With two players, key 54 turns the right turret; the tap's frame has already run once, so
    // cooldown reads turnDelay - 1.
    press(54);
    assertEquals(-speed, right.speed);
    assertEquals(right.turnDelay - 1, right.cooldown);
    toBattle(false);
    play();
    right = GameConstants.rightPlayer;
    // With one player, the computer turns the right turret: at y 1500 with positive speed and the
    // left turret at 1000, it turns to negative speed, and cooldown reads 11 after the frame.
    GameConstants.leftPlayer.y = 1000;
    right.y = 1500;
    right.speed = Math.abs(right.speed);
    press(54);
    assertTrue(right.speed < 0);
    assertEquals(11, right.cooldown);
  }

  @Test
  void grantedItemsFlyToTheirOwnerAndLastEightyFrames() throws Exception {
    java.lang.reflect.Field random = GameConstants.class.getDeclaredField("random");
    random.setAccessible(true);
    // Seeding the shared Random with 7 makes the same item appear in slot 0 on every run.
    random.set(null, new Random(7));
    toBattle(false);
    play();
    for (int i = 0; i < 1000 && GameConstants.slots[0][0] != 1; i++) frame();
    assertEquals(1, GameConstants.slots[0][0]);
    int item = GameConstants.slots[0][1];
    int x = GameConstants.slots[0][2];
    frame();
    // A flying item moves 12 to the left each frame until its owner takes it, and weaponMode
    // becomes the item plus 1.
    assertEquals(x - 12, GameConstants.slots[0][2]);
    for (int i = 0; i < 30 && GameConstants.slots[0][0] == 1; i++) frame();
    assertEquals(item + 1, GameConstants.leftPlayer.weaponMode);
    // The mode holds for 79 more frames and returns to 0 on the next one.
    frames(79);
    assertEquals(item + 1, GameConstants.leftPlayer.weaponMode);
    frame();
    assertEquals(0, GameConstants.leftPlayer.weaponMode);
  }

  @Test
  void matchMarkersFollowTheRoundsSetting() throws Exception {
    // Each row gives the markers for 3, 5 and 7 rounds after one lost round and then a match won
    // by player 1; for 3 rounds, the wins fill indexes 2 and 3 with 1 and the loss puts 2 at index
    // 4.
    byte[][] expected = {{-1, -1, 1, 1, 2, -1, -1}, {-1, 1, 1, 1, 0, 2, -1}, {1, 1, 1, 1, 0, 0, 2}};
    for (int rounds = 3; rounds <= 7; rounds += 2) {
      // roundsSetting stays set across toBattle, so each pass starts a new match of that length.
      GameConstants.roundsSetting = (byte) rounds;
      toBattle(false);
      play();
      finishRound(GameConstants.leftPlayer);
      for (int win = 1; win <= (rounds + 1) / 2; win++) {
        assertEquals(0, screen.slotStates[3]);
        press(FIRE);
        play();
        finishRound(GameConstants.rightPlayer);
      }
      assertArrayEquals(expected[rounds / 2 - 1], screen.slotStates);
    }
  }

  @Test
  void unlockAsksEachLevelOnlyAfterThePreviousPassed() {
    List<Integer> asked = new ArrayList<>();
    // The subclass records each level that checkUnlock asks before it forwards the call.
    GameScreen2.storage = new UnlockChecker(midlet, "/game.png") {
      public boolean isUnlocked(int level, boolean send) {
        asked.add(level);
        return super.isUnlocked(level, send);
      }
    };
    // Unpaid with no flags set, only level 1 is asked, and the flags stay unchanged.
    assertFalse(GameScreen2.checkUnlock());
    assertEquals(List.of(1), asked);
    assertArrayEquals(new byte[4], GameScreen2.patchData);
    asked.clear();
    GameScreen2.patchData = new byte[] {1, 1, 1, 0};
    assertFalse(GameScreen2.checkUnlock());
    // Levels already flagged are skipped, so only level 4 is asked.
    assertEquals(List.of(4), asked);
    assertArrayEquals(new byte[] {1, 1, 1, 0}, GameScreen2.patchData);
    asked.clear();
    UnlockChecker.paid = true;
    GameScreen2.patchData = new byte[4];
    // Paid, the levels are asked in order 1 to 4 and each one's flag is set.
    assertTrue(GameScreen2.checkUnlock());
    assertEquals(List.of(1, 2, 3, 4), asked);
    assertArrayEquals(new byte[] {1, 1, 1, 1}, GameScreen2.patchData);
  }

  @Test
  void keyMasksTellPressesFromHeldKeys() {
    // isKeyPressed reports a held key without clearing it, a release clears it, and consumeKey
    // reports it and clears it.
    screen.keyPressed(52);
    assertTrue(screen.isKeyPressed((byte) 4));
    assertTrue(screen.isKeyPressed((byte) 4));
    screen.keyReleased(52);
    assertFalse(screen.isKeyPressed((byte) 4));
    screen.keyPressed(52);
    assertTrue(screen.consumeKey((byte) 4));
    assertFalse(screen.isKeyPressed((byte) 4));
    screen.keyPressed(LEFT_SOFT);
    screen.keyPressed(FIRE);
    // consumeAnyKey with confirmKeys returns true and clears the left soft key, leaving only
    // KEY_FIRE in pressedKeys; FIRE matches none of cancelKeys, so that call returns false.
    assertTrue(screen.consumeAnyKey(screen.confirmKeys));
    assertFalse(screen.isKeyPressed((byte) 17));
    assertEquals(GameScreen2.KEY_FIRE, screen.pressedKeys);
    assertFalse(screen.consumeAnyKey(screen.cancelKeys));
  }

  @Test
  void wrapTextBreaksAtBarsAndAtTheWidth() {
    // A bar forces a break, and text breaks at the width: seven w's at the width of three give
    // lines of 3, 3 and 1; empty text gives one empty line.
    assertArrayEquals(new String[] {"ab", "c"}, GameScreen2.wrapText(screen.font, "ab|c", 176));
    int width = screen.font.stringWidth("www");
    assertArrayEquals(new String[] {"www", "www", "w"}, GameScreen2.wrapText(screen.font, "wwwwwww", width));
    assertArrayEquals(new String[] {""}, GameScreen2.wrapText(screen.font, "", 176));
  }
}
