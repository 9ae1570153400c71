/*
 * Runs the menu, settings and intro canvas of the game. A loop thread repaints about every 100 ms,
 * while key events fold into two bitmasks that the paint methods read and clear. setState switches
 * between numbered states, lazily loads the shared images and always clears key state. Unlock
 * progress is kept in a static four-byte array: the constructor restores it from a record store
 * through loadPatch, and savePatch writes it back. Subclasses supply onEnter and loadMap, which
 * run when state 1 is entered from state 6 and when menu item 1 is confirmed after matchStarted is
 * set.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public abstract class GameScreen2 extends BaseCanvas implements CommandListener, Runnable
{
  public GameScreen2(final GameMIDlet midlet)
  {
  	// storage is static, so each construction replaces the checker that the static checkUnlock
  	// queries.
  	storage = new UnlockChecker(midlet, "/game.png");
    // Runs first so patchData already holds the saved bytes before the first frame is painted.
    loadPatch();
    this.midlet = midlet;
    this.setFullScreenMode(true);

    // scrollPos holds the left image x,y at [0],[1] and the right image x,y at [2],[3]. These
    // start values equal the lower bounds that paintScene passes to bounceScroll.
    scrollPos[0] = -5;
    scrollPos[1] =  5;
    scrollPos[2] = 177;
    scrollPos[3] = 13;

    font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    // state is still 0 here, so prevState becomes 0; entering state 2 also loads the menu images.
    setState((byte) 2);
    // Resets the shared frame counter that run advances and the paint methods use as an animation
    // phase.
    GameConstants.easyMode = true;
    GameConstants.stageIndex = 0;

    // key bit indices: 5 = num5, 17 = left soft key, 18 = right soft key, 19 = fire
    confirmKeys = new byte[] { 5, 17, 19 };
    cancelKeys  = new byte[] { 18 };
    pauseKeys   = new byte[] { 18 };
    exitKeys    = new byte[] { 17 };
    return;
  }

  public final void setState(final byte state)
  {
    // prevState must be set before the switch, because the nested switch for state 1 reads it.
    prevState = this.state;
    this.state = state;

    switch (this.state)
    {
      case 1:
	      subState = 0;

      	// Coming from state 3 clears the pause flag and exitMenuIndex, from 4 it reloads images,
      	// and from 6 it calls the subclass onEnter. Every branch returns, so case 1 never falls
      	// through into case 2.
      	switch (prevState)
	      {
	        case 3: paused = false;
                  exitMenuIndex = 0;
                  clearKeys(); return;

	        case 4: loadImages(); clearKeys(); return;
		      case 6: onEnter(); clearKeys(); return;

		      default: clearKeys(); return;
	      }

      case 2: loadImages(); break;

      case 3: loadImages();
      	      // Resetting drawn makes the next paintMainMenu skip input once, so a key still held
      	      // from the previous screen cannot pick a menu item.
      	      drawn = false; break;
      // Clearing matchStarted disables menu item 1 again.
      case 5:          matchStarted = false; break;
      case 6:          characterCursor = 0;
                       // Setting both player picks to -1 marks them as not chosen.
                       player1Character = -1;
                       player2Character = -1; break;
    }

    // Presses left over from the previous screen must not act in the new one.
    clearKeys();
    return;
  }

  private void loadImages()
  {
    // Each asset loads only while its field is null, so repeated state changes reuse images
    // already loaded; this class never nulls these fields.
    if (menuImage == null) menuImage = GameConstants.loadImage("/menu.png");
    if (leftImage == null) leftImage = GameConstants.loadImage("/left.png");
    if (rightImage == null) rightImage = GameConstants.loadImage("/right.png");
    if (backImage0 == null) backImage0 = GameConstants.loadImage("/back0.png");
    if (backImage1 == null) backImage1 = GameConstants.loadImage("/back1.png");
    if (wordSprite == null) wordSprite = new Sprite("/word.png", 6, 25, 0, false);
    if (selectSprite == null) selectSprite = new Sprite("/select.png", 1, 6, 0, true);
    return;
  }

  public abstract void onEnter();
  public abstract void loadMap();

  public final synchronized void start()
  {
    // Each call makes a new thread. run compares itself with gameThread, so any older loop exits
    // at its next check.
    gameThread = new Thread(this);
    gameThread.start();
    return;
  }

  public final synchronized void stop()
  {
    // Nulling the field ends the loop after its current frame; a loop waiting in wait(100) returns
    // when the timeout expires.
    gameThread = null;
    return;
  }

  public void run()
  {
    final Thread thisThread = Thread.currentThread();

    // The try block is the loop body, so an exception only skips the rest of that frame and the
    // loop goes on.
    while (thisThread == gameThread) try
    {
      // The counter runs 0 to 119. Because 120 is divisible by both 2 and 6, the %2 and %6 phases
      // stay continuous across the wrap.
      if (++GameConstants.stageIndex == 120) GameConstants.stageIndex = 0;
      frameStart = System.currentTimeMillis();

      // Nothing is drawn while the canvas is hidden, but the counter still advances.
      if (this.isShown())
      {
      	// State 9 paints once, then saves patchData either way. It moves to state 3 when
      	// checkUnlock passes all four steps and to state 2 otherwise.
      	if (state == 9)
        {
        	repaint();
        	serviceRepaints();
        	if (checkUnlock()) { savePatch(); clearKeys(); setState((byte) 3); }
        	else { savePatch(); clearKeys(); setState((byte) 2); }
        }
      	repaint();
      	serviceRepaints();
      }

      // frameStart is reused to hold the time the frame took.
      frameStart = System.currentTimeMillis() - frameStart;

      // Waits out the rest of a 100 ms frame; for example, a 30 ms frame waits 70 ms. Slower
      // frames only yield.
      if (frameStart < 100L) synchronized (this) { this.wait(100L - frameStart); }
      else Thread.yield();
    }
    catch (Exception ex) {}
    return;
  }

  /**
   * Wraps greedily one character at a time: a character that would push the line past maxWidth
   * starts a new line, and '|' forces a break and is dropped. For example, "ab|cd" gives
   * {"ab","cd"}, and empty text gives one empty string.
   */
  public static String[] wrapText(final Font font, final String text, final int maxWidth)
  {
    String[] ret = null;
    final Vector v = new Vector();
    final StringBuffer line = new StringBuffer();

    for (int i = 0; i < text.length(); i++)
    {
      if ((font.stringWidth(line.toString() + text.charAt(i)) > maxWidth) || (text.charAt(i) == '|'))
      {
      	v.addElement(line.toString());
        line.delete(0, line.toString().length());
        if (text.charAt(i) != '|') line.append(text.charAt(i));
      }
      else line.append(text.charAt(i));
    }

    v.addElement(line.toString());
    ret = new String[v.size()];
    v.copyInto(ret);
    return ret;
  }

  public static void deleteRecord(final String id)
  {
    // Returns early when the suite has no record stores; any other failure, such as a missing
    // store, is printed and ignored.
    if (RecordStore.listRecordStores() == null) return;

    try { RecordStore.deleteRecordStore(id); }
    catch (Exception ex) { System.out.println("deleteRMS: " + id + ex); }
    return;
  }  

  public static RecordStore openRecord(final String id)
  {
    // Creates the store when absent; returns null if opening fails.
    try
    { return RecordStore.openRecordStore(id, true); }
    catch (Exception ex)
    { System.out.println("openRMS: " + id + ex); }
    return null;
  }

  public static void closeRecord(final RecordStore recordStore)
  {
    // Swallows any failure, including a null argument.
    try
    { recordStore.closeRecordStore(); }
    catch (Exception ex)
    { System.out.println("closeRMS: " + ex); }
    return;
  }

  public static void saveRecord(final String id, final byte[] data)
  {
    // Deleting and recreating the store makes the record added here get id 1 in the fresh store,
    // the id loadRecord reads.
    deleteRecord(id);
    RecordStore recordStore = null;
    if ((recordStore = openRecord(id)) == null) return;

    try { recordStore.addRecord(data, 0, data.length); }
    catch (Exception ex) {}
    finally { closeRecord(recordStore); }
    return;
  }

  public static byte[] loadRecord(final String id)
  {
    RecordStore recordStore = null;

    // Returns null when the store cannot be opened or reading record 1 fails.
    if ((recordStore = openRecord(id)) != null)
    {
      try
      {
        final byte[] data = recordStore.getRecord(1);
        closeRecord(recordStore);
        return data;
      }
      catch (Exception ex)
      { closeRecord(recordStore); }
    }

    closeRecord(recordStore);
    return null;
  }

  public static void savePatch()
  {
    final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
    final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);

    try
    {
      // Writes the four patchData bytes under a fixed store name; failures are ignored.
      dataOutputStream.write(patchData);
      saveRecord("rmsConyonPatch", byteArrayOutputStream.toByteArray());
      dataOutputStream.close();
      byteArrayOutputStream.close();
    }
    catch (Exception ex) {}
    return;
  }

  public static void loadPatch()
  {
    final byte[] data;
    // With no saved record, patchData keeps its current bytes.
    if ((data = loadRecord("rmsConyonPatch")) == null) return;
    final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
    final DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);

    try
    {
      // A shorter record fills only the leading bytes and leaves the rest as they were.
      dataInputStream.read(patchData);
      dataInputStream.close();
      byteArrayInputStream.close();
    }
    catch (Exception ex) {}
    return;
  }

  public static boolean checkUnlock()
  {
    // Checks steps 1 to 4 in order. For steps 1 to 3 a nonzero saved byte skips the storage query.
    // Each step that passes is recorded in patchData even when a later one fails, so savePatch
    // keeps partial progress. Step 4 is always asked of storage, and only that success sets all
    // four bytes and returns true.
    if ((patchData[0] > 0) || storage.isUnlocked(1, true))
    {
      patchData[0] = 1;
      if ((patchData[1] > 0) || storage.isUnlocked(2, true))
      {
        patchData[1] = 1;
        if ((patchData[2] > 0) || storage.isUnlocked(3, true))
        {
          patchData[2] = 1;
          if (storage.isUnlocked(4, true))
          {
            patchData[0] = 1; patchData[1] = 1; patchData[2] = 1; patchData[3] = 1;
            return true;
          }
        }
      }
    }
    return false;
  }

  public void keyPressed(final int keyCode)
  {
    // Codes -1 to -7 map to the direction, fire and soft key bits, 48 to 57 are the characters '0'
    // to '9', 35 is '#', 42 is '*' and 99 is 'c'.
    switch (keyCode)
    {
      case -1: heldKeys |= KEY_UP; break;

      case -2: heldKeys |= KEY_DOWN; break;

      case -3: heldKeys |= KEY_LEFT; break;

      case -4: heldKeys |= KEY_RIGHT; break;

      case -5: heldKeys |= KEY_FIRE; break;

      case -6: heldKeys |= KEY_SOFT1; break;

      case -7: heldKeys |= KEY_SOFT2; break;

      case 48: heldKeys |= KEY_ZERO; break;

      case 49: heldKeys |= KEY_NUM1; break;

      case 50: heldKeys |= KEY_NUM2; break;

      case 51: heldKeys |= KEY_NUM3; break;

      case 52: heldKeys |= KEY_NUM4; break;

      case 53: heldKeys |= KEY_NUM5; break;

      case 54: heldKeys |= KEY_NUM6; break;

      case 55: heldKeys |= KEY_NUM7; break;

      case 56: heldKeys |= KEY_NUM8; break;

      case 57: heldKeys |= KEY_NUM9; break;

      case 99: heldKeys |= KEY_C; break;

      case 35: heldKeys |= KEY_POUND; break;

      case 42: heldKeys |= KEY_STAR; break;

      // Unknown codes set no bit but still copy the held mask into pressedKeys.
      default: pressedKeys = heldKeys; return;
    }

    // pressedKeys becomes everything held at this press, so a key held down is latched again
    // whenever another key is pressed.
    pressedKeys = heldKeys;
    return;
  }

  public void keyReleased(final int keyCode)
  {
    // Only heldKeys is cleared, so a press stays latched in pressedKeys until it is consumed or
    // cleared, and a tap between two frames is still seen.
    switch (keyCode)
    {
      case -1: heldKeys &= ~KEY_UP; break;

      case -2: heldKeys &= ~KEY_DOWN; break;

      case -3: heldKeys &= ~KEY_LEFT; break;

      case -4: heldKeys &= ~KEY_RIGHT; break;

      case -5: heldKeys &= ~KEY_FIRE; break;

      case -6: heldKeys &= ~KEY_SOFT1; break;

      case -7: heldKeys &= ~KEY_SOFT2; break;

      case 48: heldKeys &= ~KEY_ZERO; break;

      case 49: heldKeys &= ~KEY_NUM1; break;

      case 50: heldKeys &= ~KEY_NUM2; break;

      case 51: heldKeys &= ~KEY_NUM3; break;

      case 52: heldKeys &= ~KEY_NUM4; break;

      case 53: heldKeys &= ~KEY_NUM5; break;

      case 54: heldKeys &= ~KEY_NUM6; break;

      case 55: heldKeys &= ~KEY_NUM7; break;

      case 56: heldKeys &= ~KEY_NUM8; break;

      case 57: heldKeys &= ~KEY_NUM9; break;

      case 99: heldKeys &= ~KEY_C; break;

      case 35: heldKeys &= ~KEY_POUND; break;

      case 42: heldKeys &= ~KEY_STAR; break;

      default: return;
    }

    return;
  }

  public final boolean isKeyPressed(final byte key)
  {
    // A latched press is reported once and then cleared. After that, a key still held keeps
    // returning true on every call.
    if (((pressedKeys >>> key) & 1) == 1)
    {
      pressedKeys &= ~(1 << key);
      return true;
    }
    
    if (((heldKeys >>> key) & 1) == 1) return true;
    return false;
  }

  public final boolean consumeKey(final byte key)
  {
    // Counts only latched presses, and clears both bits so holding the key does not fire again.
    if (((pressedKeys >>> key) & 1) == 1)
    {
      pressedKeys &= ~(1 << key);
      heldKeys &= ~(1 << key);
      return true;
    }
    return false;
  }

  public final boolean consumeAnyKey(final byte[] keys)
  {
    // Checks keys in array order and consumes only the first match.
    for (int i = 0; i < keys.length; i++)
    {
      if (((pressedKeys >>> keys[i]) & 1) == 1)
      {
        pressedKeys &= ~(1 << keys[i]);
        heldKeys &= ~(1 << keys[i]);
        return true;
      }
    }
    return false;
  }

  public final void clearKeys() { pressedKeys = heldKeys = 0; return; }

  public final void showHelp()
  {
    // The form is built only while infoForm is null; commandAction nulls it on OK, so the next
    // call builds it again.
    if (infoForm == null)
    {
      infoForm = new Form(GameConstants.getMenuText(3));
      infoForm.append(GameConstants.getGameIntro());
      infoForm.addCommand(new Command(GameConstants.getMenuText(20), Command.OK, 1));
      infoForm.setCommandListener(this);
    }

    midlet.display.setCurrent(infoForm);
    // Moves to state 3 so the canvas shows the main menu when the form is dismissed.
    setState((byte) 3);
    return;
  }

  public void commandAction(final Command command, final Displayable displayable)
  {
    if ((displayable == infoForm) && (command.getCommandType() == Command.OK))
    { midlet.display.setCurrent(this); infoForm = null; }
    return;
  }

  public final void paintIntro(final Graphics g)
  {
    drawn = true;

    // The intro is drawn on every frame while no key is held or latched; the first key press leads
    // past it.
    if ((pressedKeys == 0) && (heldKeys == 0))
    {
      g.setClip(0, 0, 176, 220);
      paintScene(g, true);

      // Anchor 17 is TOP|HCENTER, so the menu image is centred on x 88.
      g.drawImage(menuImage, 88, 52, 17);
      // These three images load on the first intro frame and are released once a key leaves the
      // intro.
      if (moneyImage0 == null)
      {
      	moneyImage0 = GameConstants.loadImage("/money0.png");
      	moneyImage1 = GameConstants.loadImage("/money1.png");
      	msgImage = GameConstants.loadImage("/msg.png");
      }

      // msgImage is centred on the 176x220 screen and drawn only on even counter values, so it
      // blinks.
      if (GameConstants.stageIndex % 2 == 0)
        g.drawImage(msgImage, (176 - msgImage.getWidth()) >> 1, (220 - msgImage.getHeight()) >> 1, 20);

      // The image chosen depends on patchData[3]. Anchor 0 is TOP|LEFT, so y = 220 - height puts
      // the image on the bottom edge.
      g.drawImage((patchData[3] > 0) ? moneyImage1 : moneyImage0, 0, 220 - ((patchData[3] > 0) ? moneyImage1.getHeight() : moneyImage0.getHeight()), 0);
      return;
    }

    moneyImage0 = moneyImage1 = msgImage = null;
    System.gc();

    // key bit 18 is the right soft key
    if ((Runtime.getRuntime().totalMemory() <= 6 * 1024 * 1024) && !isKeyPressed((byte) 18))
    {
      if (patchData[3] == 0) { setState((byte) 9); repaint(); serviceRepaints(); }
      else { clearKeys(); setState((byte) 3); }
    }
    else midlet.notifyDestroyed();
    return;
  }

  public final void paintMainMenu(final Graphics g)
  {
    // Input is handled only after one frame has been drawn in this state.
    if (drawn) handleMenuInput();

    paintScene(g, true);
    g.drawImage(menuImage, 88, 52, 17);

    // t = counter % 6 gives offsets 0,1,2,3,3,2, times 2 pixels, so the two arrows move apart and
    // back in mirror image; at t = 2 the left one is at x 50 and the right one at x 126.
    final int tempStageIndex = GameConstants.stageIndex % 6;
    selectSprite.paint(g, 54 - 2 * ((tempStageIndex < 4) ? tempStageIndex : (7 - tempStageIndex)), 170, false);
    selectSprite.paint(g, 122 + 2 * ((tempStageIndex < 4) ? tempStageIndex : (7 - tempStageIndex)), 170, true);
    // Item 1 shows frame 5 until matchStarted is set.
    wordSprite.paintFrame(!matchStarted && (menuIndex == 1) ? 5 : menuIndex, g, 88, 170, false);

    drawn = true;
    return;
  }

  public final void paintScene(final Graphics g, final boolean isBackScene)
  {
    if (isBackScene)
    {
      // Phase 0 moves the left image and phase 3 the right, so each side moves once every six
      // frames.
      switch (GameConstants.stageIndex % 6)
      {
        case 0: bounceScroll(scrollPos, 0, 1, -5, 5,  0, 10, 2); break;

        case 3: bounceScroll(scrollPos, 2, 3, 177, 13, 182, 18, 2); break;
      }

      // The background switches to backImage1 on frames where nextRandom() % 18 is 0.
      g.drawImage(((GameConstants.nextRandom() % 18) == 0) ? backImage1 : backImage0, 0, 0, 20);
    }
    else
    {
      // The still variant keeps the side images at their last positions.
      g.drawImage(backImage0, 0, 0, 20);
    }

    g.drawImage(leftImage,  scrollPos[0], scrollPos[1], 20);
    // Anchor 24 is TOP|RIGHT, so scrollPos[2] is the right edge of the right image.
    g.drawImage(rightImage, scrollPos[2], scrollPos[3], 24);
    return;
  }

  public static void bounceScroll(final int[] pos, final int idx0, final int idx1, final int minX0, final int minY0, final int maxX0, final int maxY0, final int pixelsMove)
  {
    int min = 0;
    int max = 0;

    // On each axis a position at or below its lower bound may only increase, one at or above its
    // upper bound may only decrease, and one in between moves either way by up to pixelsMove. For
    // example, pos[0] = -5 with minX0 = -5 adds randomRange(0, 2).
    if (pos[idx0] <= minX0) { min = 0;            max = pixelsMove; }
    else if (pos[idx0] >= maxX0) { min = -pixelsMove; max = 0; }
    else { min = -pixelsMove; max = pixelsMove; }

    pos[idx0] += GameConstants.randomRange(min, max);

    // Clamping keeps the position inside the bounds, whatever randomRange returns.
    if (pos[idx0] > maxX0) pos[idx0] = maxX0;
    else if (pos[idx0] < minX0) pos[idx0] = minX0;

    if (pos[idx1] <= minY0) { min = 0;            max = pixelsMove; }
    else if (pos[idx1] >= maxY0) { min = -pixelsMove; max = 0; }
    else { min = -pixelsMove; max = pixelsMove; }

    pos[idx1] += GameConstants.randomRange(min, max);

         if (pos[idx1] > maxY0) pos[idx1] = maxY0;
    else if (pos[idx1] < minY0) pos[idx1] = minY0;
    return;
  }

  /**
   * The index wraps, using MENU_ITEMS.length as the item count. Returns false when nothing was
   * pressed or when confirm was pressed on item 1.
   */
  private boolean handleMenuInput()
  {
    // With nothing latched the method returns before clearKeys, so held keys survive.
    if (pressedKeys == 0) return false;

    boolean consumed = false;

    // Confirm runs the current item; consumed is false for item 1, which depends on matchStarted.
    if (consumeAnyKey(confirmKeys))
    { activateItem(); consumed = menuIndex != 1; }
    else
    {
      // key bit 10 is left, 12 is right
           if (isKeyPressed((byte) 10)) { if (--menuIndex  < 0) menuIndex  = (byte) (GameConstants.MENU_ITEMS.length - 1); }
      else if (isKeyPressed((byte) 12)) { if (++menuIndex == GameConstants.MENU_ITEMS.length) menuIndex = 0; }
    }

    // Any other latched or held key is dropped, so one frame carries out at most one menu action.
    clearKeys();
    return consumed;
  }

  private void activateItem()
  {
    // Items 0, 2 and 3 go to states 1, 8 and 7. Item 4 stops the loop thread before ending the
    // MIDlet.
    switch (menuIndex)
    {
      case 0: setState((byte) 1); break;
      // Item 1 does nothing until matchStarted is set.
      case 1: if (matchStarted) { loadMap(); setState((byte) 4); } break;
      case 2: setState((byte) 8); break;
      case 3: setState((byte) 7); break;
      case 4: stop(); midlet.quit(); break;
    }
    return;
  }

  public final void paintSettings(final Graphics g)
  {
    // settingsFocus true selects the difficulty row, false the rounds row; roundsSetting cycles 3, 5,
    // 7 by steps of 2 and wraps, e.g. 3 - 2 = 1 becomes 7.
    if (consumeAnyKey(confirmKeys) || consumeAnyKey(cancelKeys)) { setState((byte) 3); clearKeys(); return; }

    // key bit 10 is left, 12 is right
    if      (isKeyPressed((byte) 10)) { if (settingsFocus) { GameConstants.easyMode = true; } else
    { if ((GameConstants.roundsSetting -= 2) < 3) GameConstants.roundsSetting = 7; } }
    else if (isKeyPressed((byte) 12)) { if (settingsFocus) { GameConstants.easyMode = false; } else
    { if ((GameConstants.roundsSetting += 2) > 7) GameConstants.roundsSetting = 3; } }

    // key bit 11 is up, 13 is down
    if (isKeyPressed((byte) 11) || isKeyPressed((byte) 13)) { settingsFocus = !settingsFocus; }

    clearKeys();
    // For example, with settingsFocus false selColor is 0, so the first title is drawn black and
    // the second in full yellow 0xFFFF00.
    final int selColor = settingsFocus ? 0x888888 : 0x000000;

    paintScene(g, true);

    g.setColor(0xFFFF00 & selColor); g.drawString("难度", 88, 50, 17);
    g.setColor(GameConstants.easyMode ? 0xFFFFFF : 0x888888); g.drawString("容易", 70, 80, 17);
    g.setColor(GameConstants.easyMode ? 0x888888 : 0xFFFFFF); g.drawString("困难", 106, 80, 17);
    g.setColor(0xFFFF00 - (selColor & 0xFFFF00)); g.drawString("对战局数", 88, 120, 17);
    // All three round options are drawn in the base colour first; the switch below redraws the
    // chosen one on top in the highlight colour.
    g.setColor(0x999999 - selColor); g.drawString("3局2胜", 30, 145, 17); g.drawString("5局3胜", 88, 145, 17); g.drawString("7局4胜", 146, 145, 17);
    g.setColor(0x00FF00 - (selColor & 0x00FF00));
    // A roundsSetting other than 3, 5 or 7 gets no highlight.
    switch (GameConstants.roundsSetting)
    {
      case 3: g.drawString("3局2胜", 30,  145, 17); break;
      case 5: g.drawString("5局3胜", 88,  145, 17); break;
      case 7: g.drawString("7局4胜", 146, 145, 17); break;
    }
    return;
  }

	/**
	 * Bit positions match the byte indices passed to isKeyPressed, consumeKey and consumeAnyKey;
	 * for example, KEY_LEFT is bit 10. No key uses bit 14.
	 */
	public static final int
		KEY_ZERO      = 1 << 0x00,
		KEY_NUM1      = 1 << 0x01,
		KEY_NUM2      = 1 << 0x02,
		KEY_NUM3      = 1 << 0x03,
		KEY_NUM4      = 1 << 0x04,
		KEY_NUM5      = 1 << 0x05,
		KEY_NUM6      = 1 << 0x06,
		KEY_NUM7      = 1 << 0x07,
		KEY_NUM8      = 1 << 0x08,
		KEY_NUM9      = 1 << 0x09,
		KEY_LEFT      = 1 << 0x0A,
		KEY_UP        = 1 << 0x0B,
		KEY_RIGHT     = 1 << 0x0C,
		KEY_DOWN      = 1 << 0x0D,
		KEY_STAR      = 1 << 0x0F,
		KEY_POUND     = 1 << 0x10,
		KEY_SOFT1     = 1 << 0x11,
		KEY_SOFT2     = 1 << 0x12,
		KEY_FIRE      = 1 << 0x13,
		KEY_C         = 1 << 0x14;

	public boolean matchStarted = false;
	public GameMIDlet midlet = null;
	public javax.microedition.lcdui.Font
	                   font;
	public byte state = 0,
	          prevState = 0;
	public long frameStart;
	
	/**
	 * Volatile, so run sees the null written by stop without taking the lock.
	 */
	private volatile Thread gameThread;

	/**
	 * Arrays of key bit indices, passed to consumeAnyKey.
	 */
	public final byte[] confirmKeys,
	                      cancelKeys,
	                      pauseKeys,
	                      exitKeys;
	/**
	 * heldKeys follows the physical key state; pressedKeys latches presses until they are consumed
	 * or cleared.
	 */
	public int   heldKeys = 0,
	           pressedKeys = 0;

	private Image menuImage = null,
	              leftImage = null,
	             rightImage = null,
	             backImage0 = null,
	             backImage1 = null;
	private Sprite wordSprite = null,
	                 selectSprite = null;
	public  Image moneyImage0 = null,
	              moneyImage1 = null,
	                  msgImage = null;

	public byte      menuIndex = 0;
	public int[]   scrollPos = new int[4];
 public byte exitMenuIndex = 0;
 public byte       subState = 0;

	public boolean primaryFlag = false;
	public boolean secondaryFlag = false;

	/**
	 * settingsFocus true selects the difficulty row.
	 */
	public boolean  settingsFocus = true,
	                         paused = false;
 public byte        loadedMap = -1,
                       characterCursor =  0,
                       player1Character = -1,
                       player2Character = -1;

 public boolean recover = false;

	public static UnlockChecker storage;

	/**
	 * Static, so the static save, load and unlock methods share it. Byte n-1 is nonzero once step
	 * n has passed.
	 */
	public static byte[] patchData = new byte[4];
	public Form           infoForm = null;
	/**
	 * Set by the intro and menu paints and reset on entering state 3.
	 */
	public boolean          drawn = false;
}
