/*
 * Each test drives the booted GameScreen through one job and checks the state byte, the selection
 * fields and sampled pixels against the flat colours of the pictures. The screens are reached
 * through setState and key taps, and each tap runs one frame. EmulatorTest's boot clears paid and
 * patchData and stops the frame thread, so frames run only when a test calls frame(). The unlock
 * helper and the last test start the loop again with start(), and the helper returns to manual
 * stepping with stopFrames.
 */
import static org.junit.jupiter.api.Assertions.*;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;

import org.junit.jupiter.api.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/** One test for each job of the game, through the screens as GameMIDlet joins them. */
class GameJobsTest extends EmulatorTest {

  @Test
  void introBlinksItsMessageUntilAKeyEndsTheMidlet() {
    // The centre pixel shows msg.png's colour while stageIndex is 0 and loses it at 1, which is
    // the blink that stageIndex drives.
    int message = colour("/msg.png");
    GameConstants.stageIndex = 0;
    frame();
    assertEquals(message, pixel(88, 110));
    // Boot leaves paid false, so the bottom centre shows money0; after a paid unlock the last
    // check of the next test finds money1 there.
    assertEquals(colour("/money0.png"), pixel(88, 219));
    GameConstants.stageIndex = 1;
    frame();
    assertNotEquals(message, pixel(88, 110));
    assertFalse(ended());
    // The right soft key ends the MIDlet, and so does the heap check on a heap over 6 MiB.
    press(RIGHT_SOFT);
    // ended() is true once the MIDlet has no context left, which the right soft key causes here.
    assertTrue(ended());
    assertEquals(2, screen.state);
  }

  @Test
  void unlockSavesTheFlagsAndGoesToTheMenuOnlyWhenAllPass() throws Exception {
    // With paid still false, state 9 falls back to 2 and the saved record holds four zero flags.
    unlock();
    assertEquals(2, screen.state);
    assertArrayEquals(new byte[4], GameScreen2.loadRecord("rmsConyonPatch"));
    // Once paid, the state moves on to 3; clearing patchData and calling loadPatch refills it with
    // four ones, which shows that the flags were written to the record store.
    UnlockChecker.paid = true;
    unlock();
    assertEquals(3, screen.state);
    GameScreen2.patchData = new byte[4];
    GameScreen2.loadPatch();
    assertArrayEquals(new byte[] {1, 1, 1, 1}, GameScreen2.patchData);
    screen.setState((byte) 2);
    frame();
    assertEquals(colour("/money1.png"), pixel(88, 219));
  }

  private void unlock() throws Exception {
    screen.setState((byte) 9);
    // State 9 only moves on inside the running frame loop, so the helper starts the loop, polls
    // every 10 ms for up to ten seconds, then stops the loop again.
    screen.start();
    for (int i = 0; i < 1000 && screen.state == 9; i++) Thread.sleep(10);
    stopFrames();
  }

  @Test
  void mainMenuCyclesItsFiveItemsWithWrap() {
    screen.setState((byte) 3);
    // After the first tap the index is 0, a second LEFT wraps it to 4, and RIGHT wraps it back to
    // 0; two more RIGHT taps reach index 2, which FIRE opens as state 8.
    press(LEFT);
    assertEquals(0, screen.menuIndex);
    press(LEFT);
    assertEquals(4, screen.menuIndex);
    press(RIGHT);
    assertEquals(0, screen.menuIndex);
    press(RIGHT);
    press(RIGHT);
    press(FIRE);
    assertEquals(8, screen.state);
  }

  @Test
  void newGameLoadsThenPicksModeAndMap() {
    screen.setState((byte) 3);
    frame();
    press(FIRE);
    assertEquals(1, screen.state);
    frame();
    // During loading, state 1, the pixel at (40, 102) is white, and eight more frames reach the
    // map menu, state 5.
    assertEquals(0xFFFFFF, pixel(40, 102));
    frames(8);
    assertEquals(5, screen.state);
    // UP sets two players and DOWN clears it; LEFT from map 0 wraps to 2 and RIGHT wraps back to
    // 0.
    press(UP);
    assertTrue(screen.twoPlayers);
    press(DOWN);
    assertFalse(screen.twoPlayers);
    press(LEFT);
    assertEquals(2, screen.mapIndex);
    press(RIGHT);
    assertEquals(0, screen.mapIndex);
    // The right soft key returns to the main menu. The second pass reaches state 6 after a single
    // frame in state 1, against eight frames the first time.
    press(RIGHT_SOFT);
    assertEquals(3, screen.state);
    frame();
    press(FIRE);
    frame();
    press(FIRE);
    assertEquals(6, screen.state);
  }

  @Test
  void characterSelectGivesEachPlayerAnotherCharacter() {
    toModeMenu(false);
    press(FIRE);
    // The right soft key in character select goes back to the mode and map menu.
    press(RIGHT_SOFT);
    assertEquals(5, screen.state);
    press(FIRE);
    press(FIRE);
    assertEquals(6, screen.state);
    // Key 52 is the 4 key and picks for player 1, and 54 is the 6 key for player 2. Player 2
    // cannot take player 1's character 0, so the pick stays -1. LEFT moves the cursor from 0 to 5,
    // and then player 2 gets 5.
    press(52);
    assertEquals(0, screen.player1Character);
    press(54);
    assertEquals(-1, screen.player2Character);
    press(LEFT);
    press(54);
    assertEquals(5, screen.player2Character);
    press(FIRE);
    assertEquals(1, screen.state);
    // The battle sprites load during state 1, which then waits for a key before play, state 4.
    frames(20);
    assertTrue(screen.battleSpritesLoaded);
    assertEquals(1, screen.state);
    press(FIRE);
    assertEquals(4, screen.state);
    // The chosen characters pick p1 from units and p2s from photos, and give the right turret its
    // type.
    assertSame(screen.units[0], screen.p1);
    assertSame(screen.photos[5], screen.p2s);
    assertEquals(5, GameConstants.rightPlayer.type);
  }

  @Test
  void battleWaitsThirtyFramesThenTurretsMoveFireAndTurn() throws Exception {
    toBattle(false);
    // Each tap runs a frame, so the 29 taps keep the intro in state2 0 and the 30th frame starts
    // play.
    for (int i = 0; i < 29; i++) press(FIRE);
    assertEquals(0, state2());
    press(FIRE);
    assertEquals(1, state2());
    Turret left = GameConstants.leftPlayer;
    int y = left.y;
    frame();
    // One frame moves the left turret by its speed, and firing has put at least one bullet on the
    // field.
    assertEquals(y + left.speed, left.y);
    assertTrue(GameConstants.bulletCount > 0);
    // After turnDelay frames the turret may turn again, and key 52 reverses player 1's speed.
    frames(left.turnDelay);
    int speed = left.speed;
    press(52);
    assertEquals(-speed, left.speed);
  }

  @Test
  void roundsFillMarkersUntilTheMatchResultLeadsBackToTheMapMenu() throws Exception {
    toBattle(false);
    play();
    finishRound(GameConstants.rightPlayer);
    // With the default rounds setting, player 1's first win fills marker 2 and shows the winner's
    // photo at the centre.
    assertEquals(1, screen.slotStates[2]);
    assertEquals(colour("/photo0.png"), pixel(88, 100));
    press(FIRE);
    assertEquals(0, state2());
    // The next round starts with roundNumber 1 and no cleared cells, so every board cell is back
    // at 0 or more.
    assertEquals(1, GameConstants.roundNumber);
    for (byte[] row : GameConstants.boardCells) for (byte cell : row) assertTrue(cell >= 0);
    play();
    finishRound(GameConstants.rightPlayer);
    assertEquals(1, screen.slotStates[3]);
    // A second win fills marker 3 and ends the match with win.png; FIRE loads again, state 1, and
    // one frame later the map menu, state 5, is shown.
    assertEquals(colour("/win.png"), pixel(136, 55));
    press(FIRE);
    assertEquals(1, screen.state);
    frame();
    assertEquals(5, screen.state);
  }

  @Test
  void pauseResumesLeavesForTheMenuAndHidingPauses() throws Exception {
    toBattle(false);
    play();
    // The right soft key pauses, state2 3, and a paused frame leaves the turret where it was.
    press(RIGHT_SOFT);
    assertEquals(3, state2());
    int y = GameConstants.leftPlayer.y;
    frame();
    assertEquals(y, GameConstants.leftPlayer.y);
    press(RIGHT_SOFT);
    assertEquals(1, state2());
    Form other = new Form("");
    // Showing another Displayable hides the canvas, and the pause arrives on the emulator's event
    // thread, so the test polls state2.
    midlet.display.setCurrent(other);
    shown(other);
    for (int i = 0; i < 1000 && state2() != 3; i++) Thread.sleep(10);
    assertEquals(3, state2());
    // The left soft key leaves the pause for the main menu with its index on 1.
    press(LEFT_SOFT);
    assertEquals(3, screen.state);
    assertEquals(1, screen.menuIndex);
  }

  @Test
  void continueResumesTheBattleAfterAGameWasSetUp() throws Exception {
    screen.setState((byte) 3);
    frame();
    // Index 1 with FIRE stays in the main menu while no game has been set up.
    press(RIGHT);
    press(FIRE);
    assertEquals(3, screen.state);
    toBattle(false);
    play();
    frames(5);
    Image[] tiles = screen.mapTiles;
    Turret left = GameConstants.leftPlayer;
    press(LEFT_SOFT);
    int y = left.y;
    frame();
    // Continuing restores play, state 4 with state2 1, with the same turret at the same y and the
    // same tile images.
    press(FIRE);
    assertEquals(4, screen.state);
    assertEquals(1, state2());
    assertSame(left, GameConstants.leftPlayer);
    assertEquals(y, left.y);
    assertSame(tiles, screen.mapTiles);
    press(LEFT_SOFT);
    // With mapIndex changed to 2, continuing loads new tiles, seven for that map.
    screen.mapIndex = 2;
    frame();
    press(FIRE);
    assertEquals(7, screen.mapTiles.length);
  }

  @Test
  void settingsPickDifficultyAndRoundsForTheNextMatch() {
    screen.setState((byte) 3);
    frame();
    press(RIGHT);
    press(RIGHT);
    press(FIRE);
    assertEquals(8, screen.state);
    // RIGHT selects hard and LEFT easy; DOWN moves to the rounds row, whose value cycles 3, 5 and
    // 7 with wrap in both directions.
    press(RIGHT);
    assertFalse(GameConstants.easyMode);
    press(LEFT);
    assertTrue(GameConstants.easyMode);
    press(DOWN);
    press(LEFT);
    assertEquals(7, GameConstants.roundsSetting);
    press(RIGHT);
    assertEquals(3, GameConstants.roundsSetting);
    press(RIGHT);
    press(RIGHT);
    assertEquals(7, GameConstants.roundsSetting);
    press(RIGHT_SOFT);
    assertEquals(3, screen.state);
    toBattle(false);
    // The next match gets seven empty markers.
    assertArrayEquals(new byte[7], screen.slotStates);
  }

  @Test
  void helpShowsTheGameTextAndItsBackCommandReturns() throws Exception {
    screen.setState((byte) 3);
    frame();
    // Two LEFT taps reach the help item, whose Form shows on the event thread, hence shown().
    press(LEFT);
    press(LEFT);
    press(FIRE);
    frame();
    Form help = screen.infoForm;
    assertSame(help, shown(help));
    assertEquals(GameConstants.getGameIntro(), ((StringItem) help.get(0)).getText());
    // Any command on the help Form returns to the canvas in state 3.
    screen.commandAction(new Command("", Command.OK, 1), help);
    assertSame(screen, shown(screen));
    assertEquals(3, screen.state);
  }

  @Test
  void pauseAndResumeRestartTheLoopAndExitEndsTheMidlet() throws Exception {
    MIDletAccess access = MIDletBridge.getMIDletAccess(midlet);
    screen.start();
    Thread loop = frameThread();
    // pauseApp ends the frame thread, and startApp starts a new one and shows the canvas again.
    access.pauseApp();
    loop.join(10000);
    assertFalse(loop.isAlive());
    access.startApp();
    assertTrue(frameThread().isAlive());
    assertSame(screen, shown(screen));
    // destroyApp clears the thread field and ends the MIDlet; boot then starts a fresh MIDlet for
    // the exit item.
    access.destroyApp(true);
    assertNull(frameThread());
    assertTrue(ended());
    boot();
    screen.setState((byte) 3);
    frame();
    press(LEFT);
    screen.start();
    // Exit from the menu runs in the frame loop, so taps are repeated while the loop runs until
    // the MIDlet ends.
    for (int i = 0; i < 100 && !ended(); i++) press(FIRE);
    assertTrue(ended());
    assertNull(frameThread());
  }
}
