/*
 * Runs the game's canvas screens. paint dispatches on the inherited state to one method per
 * screen, and each of these reads that frame's pressed keys, changes state and draws, so input and
 * drawing happen together once per repaint. A loading screen fills sprite arrays one group per
 * frame, first for the mode and character menus and then for battle, and waits for a key before a
 * match starts. Battle runs through its own sub-state (intro, play, round result, pause), with
 * turret, bullet, item and board data held as statics in GameConstants and reset by startRound.
 * Round wins are tallied in slotStates, which both the bottom markers and the end-of-match check
 * read.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;


public final class GameScreen extends GameScreen2 {  
  
  
  /**
   * Portrait sprites indexed by character number 0..5; p1s and p2s point into this array after
   * onEnter, and paintSlots shows them on the result screen.
   */
  public Sprite[] photos = new Sprite[6];
  /**
   * In-game turret sprites, one per character 0..5; the character menu shows all six, and onEnter
   * picks p1 and p2 from here.
   */
  public Sprite[] units = new Sprite[6];
  /**
   * Flying-bullet sprites indexed by a bullet's kind, so kind must be 0..5.
   */
  public Sprite[] bullets = new Sprite[6];
  /**
   * Impact animations indexed by a bullet's kind; each one's frameCount sets how many paints a
   * burst lasts.
   */
  public Sprite[] bulletBursts = new Sprite[6];
  /**
   * Set only by onEnter, and read by paintLanes and paintHud, so onEnter must have run before
   * battle paints.
   */
  public Sprite p1 = null;
  public Sprite p1s = null;
  public Sprite p2 = null;
  public Sprite p2s = null;
  /**
   * [0] is the pair of side arrows on the mode menu, [1] the arrow above the character row.
   */
  public Sprite[] selectors = new Sprite[2];
  /**
   * Item icons indexed by GameConstants.slots[i][1].
   */
  public Sprite[] items = new Sprite[3];
  public Sprite[] playerPanels = new Sprite[2];
  public Sprite frame = null;
  public Sprite deathSprite = null;
  public Sprite heart = null;
  /**
   * Round markers indexed directly by a slotStates value of 0, 1 or 2.
   */
  public Sprite[] markers = new Sprite[3];
  public Sprite winSprite = null;
  public Sprite loseSprite = null;
  public Sprite leftBanner = null;
  public Sprite rightBanner = null;
  public Sprite numberSprite = null;
  /**
   * [0] is the intro prompt, [1] the next-round prompt and [2] the match-over prompt; paintBattle
   * picks 1 or 2 by slotStates[3].
   */
  public Sprite[] continueButtons = new Sprite[3];
  /**
   * Map previews for the mode menu, indexed by mapIndex 0..2.
   */
  public Image[] stageImages = new Image[3];
  /**
   * Background layers of the loaded map; loadMap sizes the array by mapIndex.
   */
  public Image[] mapTiles = null;
  /**
   * Two ground tiles; a boardCells value of 0 or 1 picks one.
   */
  public Image[] tileImages = null;
  public Image mapTitle = null;
  /**
   * Scroll and position values for the loaded map's background; what each entry means depends on
   * mapIndex, as used in paintBackground.
   */
  public int[] tileOffsets = null;
  /**
   * Frames left before the battle intro accepts a key; setState2(0) sets it to 30.
   */
  public byte introTimer = 0;

  /**
   * Round markers 0..6 along the bottom: -1 hidden, 0 empty, 1 a left win, 2 a right win. Slot 3
   * is the middle one, and a non-zero value there means the match is decided.
   */
  public byte[] slotStates = new byte[7];
  /**
   * Battle sub-state: 0 intro, 1 play, 2 round result, 3 paused.
   */
  private byte state2;
  /**
   * Marker that blinks during the round-result countdown, set by advanceRound.
   */
  public int selectedSlot = 0;
  
  
  
  public GameScreen(GameMIDlet midlet) {
    super(midlet);
	// roundsSetting 3 makes paintLoading lay out three markers, slots 2..4, so a match is won with
	// two rounds.
	GameConstants.roundsSetting = 3;
  }
  
  
  /**
   * MIDP calls hideNotify when the canvas leaves the screen; a battle in play is moved to the
   * pause sub-state so it does not keep running unseen. Other states are left as they are.
   */
  public final void hideNotify() {    
	if(state == 4 && this.state2 == 1) {
		this.setState2((byte) 3);  		
	}
  }
  
  
  public final void paint(Graphics g) 
  {
	// An exception from any screen is caught and ignored, so that frame's drawing just stops
	// there; the finally block still runs.
	try {
		g.setFont(font);
		
		// Screens narrow the clip for portraits, the HUD and the quote box, so it is reset to the
		// whole 176x220 screen at the start of every frame.
		g.setClip(0, 0, 176, 220);
		// Each case both handles keys and draws, so a screen's input logic runs only while it is
		// the current state.
		switch(state) {
			case 1: this.paintLoading(g); break;
			case 2: this.paintIntro(g); break;
			case 3: this.paintMainMenu(g); break;
			case 4: this.paintBattle(g); break;
			case 5: this.paintModeMenu(g); break;
			case 6: this.paintCharacterSelect(g); break;
			case 7: this.showHelp(); break;
			case 8: this.paintSettings(g); break;
			case 9: {
					g.setColor(0x000000);
					int num = 4;
					g.fillRect(0, 0, 176, 220);
		            g.setColor(0xffffff);
					g.setFont(font);
					
		            // num starts at 4 and drops by one for each leading entry of patchData above
		            // 0, stopping at the first that is not: {1,1,0} gives 2, and {0,1,1} stays 4.
		            if(patchData[0] > 0)     {num--;
		            if(patchData[1] > 0)     {num--;
		            if(patchData[2] > 0)   {num--;}}}
					
		            String msg1 = "系统将"+num+"次发送文字短信，请连续确定后即可开始精彩游戏！要有耐心哦！";
		            // wrapText splits the message into lines at most 156 px wide, drawn from x 10,
		            // one font height apart.
		            String[] msgs = wrapText(font, msg1, 156);
		            for(int i = 0; i < msgs.length;i++) {
						g.drawString(msgs[i], 10, 10+i*font.getHeight(), Graphics.LEFT | Graphics.TOP);
					}
					break;
				  }
		}
	} catch (Exception e) {
	} finally{
                // Keys are cleared after every paint whether or not a screen used them, so a press
                // acts only in the frame that sees it and cannot carry into the next state.
                pressedKeys=0;
                }
  }
  
  
  public final void loadMap() 
  {
  // Reloading is skipped when this map is already in memory; paintLoading calls loadMap on every
  // frame while it waits for a key, and this check keeps those calls cheap.
  if (mapLoaded && loadedMap == mapIndex)
  return;

  // Ground tiles come from files named tile{map}0 and tile{map}1, for example /tile20.png and
  // /tile21.png for map 2.
  tileImages = new Image[2];
  tileImages[0] = GameConstants.loadImage("/tile" + mapIndex+"0"+ ".png");
  tileImages[1] = GameConstants.loadImage("/tile" + mapIndex+"1" +".png");
  mapTitle = GameConstants.loadImage("/maptitle" + mapIndex + ".png");

  mapTiles = null;
  // Each map has its own layer count and starting offsets. Map 0 scrolls one layer from y 24 and
  // map 1 two layers from y 24; map 2 keeps two edge jitters in [0] and [1] and x,y pairs for four
  // moving layers in [2..9].
  switch(mapIndex) {
  case 0: mapTiles = new Image[9]; tileOffsets = new int[1]; tileOffsets[0] = 24; break;
  case 1: mapTiles = new Image[4]; tileOffsets = new int[2]; tileOffsets[0] = 24; tileOffsets[1] = 24;break;
  case 2: mapTiles = new Image[7]; tileOffsets = new int[10]; tileOffsets[0] = 0; tileOffsets[1] = 0;tileOffsets[2] = 60; tileOffsets[3] = 65; tileOffsets[4] = 80; tileOffsets[5] = 88; tileOffsets[6] = 50; tileOffsets[7] = 124; tileOffsets[8] = 96; 
  tileOffsets[9] = 165; break;
  } 
  
  // mapIndex must be 0..2, or mapTiles stays null here. paintModeMenu keeps it in that range.
  for (int i = 0; i < mapTiles.length; i++) 
  {
   // Layer files are named /map{map}{i}.png, for example /map13.png for map 1, layer 3.
   mapTiles[i] = GameConstants.loadImage("/map" + mapIndex+""+i+".png");
  }
  // Set only after every layer has loaded, which the check at the top relies on.
  mapLoaded = true; 
  loadedMap = mapIndex;
}
  
  
  /**
   * Binds the chosen characters' turret and portrait sprites for battle. player1Character and
   * player2Character must be 0..5, and the selection sprites must be loaded, or the lookups fail
   * or give null sprites.
   */
  public final void onEnter()
  {
    this.p1 = this.units[this.player1Character];
    this.p2 = this.units[this.player2Character];
    this.p1s = this.photos[this.player1Character];
    this.p2s = this.photos[this.player2Character];
  }
 
  
  /**
   * Resets all per-round battle data in GameConstants. paintLoading calls it for a match's first
   * round and paintBattle's result state for each later one, so data kept across rounds, such as
   * the win counts, must not be reset here.
   */
  private void startRound() 
  {
  // fill the board with a checkerboard pattern
  for (int r = 0, c = 0, flag = 1;
        r < GameConstants.boardCells.length;
        c = 0, flag = (flag > 0 ? 0 : 1), r++) {
    while (c < GameConstants.boardCells[r].length) {
    // flag flips after every cell and again at each new row, so with an even column count, such as
    // the 4 paintGround draws, cell (r,c) gets (r+c)%2: row 0 is 0,1,0,1 and row 1 is 1,0,1,0.
    GameConstants.boardCells[r][c] = (byte) (flag > 0 ? 0 : 1);
    flag = (flag > 0 ? 0 : 1);
    c++;
    }
  }

    GameConstants.groundOffset = 0;   
    // true marks the left turret. New Turret objects replace the last round's pair.
    GameConstants.leftPlayer = new Turret(player1Character,true);
    GameConstants.rightPlayer = new Turret(player2Character,false);
    // Up to 30 bullets may exist; updateBullets and paintBullets both stop scanning once they have
    // seen bulletCount live ones.
    GameConstants.bullets = new Bullet[30];
    GameConstants.bulletCount = 0;
    GameConstants.roundOver=false;
    GameConstants.roundEndTimer = 0;
    // One row of five values per player for the item effect; paintEffects describes the layout.
    GameConstants.slots = new short[2][5];
    // Puts the round into its intro, which sets the 30-frame introTimer.
    this.setState2((byte)0);
    // paintCenterUi draws roundNumber as a numberSprite frame.
    GameConstants.roundNumber++;
    GameConstants.rightPlayerHit = false;
 }


  
  /**
   * Loads one group of battle sprites for the step number given. The groups don't depend on one
   * another, but the case that sets battleSpritesLoaded must stay the highest step, since
   * paintLoading stops calling this as soon as the flag is set.
   */
  private void loadSprites(int loader) {
    
    switch(loader)
  {
  case 0: 
    return;
  case 1: 
       // Result-screen labels and the three round-marker sprites, which paintSlotMarkers indexes
       // by slotStates value.
       winSprite = new Sprite("/win.png",1,16,0,false);
       loseSprite = new Sprite("/li.png",1,15,0,false);
       markers[0] = new Sprite("/nomal.png",1,7,15,false);
       markers[1] = new Sprite("/red.png",1,7,15,false);
       markers[2] = new Sprite("/green.png",1,7,15,false);
       return;
  case 2:
    // The index here must match a bullet's kind, which paintBullets uses to pick the sprite.
    bullets[0] = new Sprite("/bullet0.png", 2, 8, 3, true);
    bullets[1] = new Sprite("/bullet1.png", 2, 12, 2, true);
    bullets[2] = new Sprite("/bullet2.png", 2, 9, 3, true);
    bullets[3] = new Sprite("/bullet3.png", 3, 13, 2, true);
    bullets[4] = new Sprite("/bullet4.png", 2, 11, 5, true);
    bullets[5] = new Sprite("/bullet5.png", 2, 17, 6, true);
    return;

  case 3:
    bulletBursts[0] = new Sprite("/bulletburst0.png", 3, 5, 6, true);
    bulletBursts[1] = new Sprite("/bulletburst1.png", 3, 4, 7, true);
    bulletBursts[2] = new Sprite("/bulletburst2.png", 3, 6, 9, true);
    bulletBursts[3] = new Sprite("/bulletburst3.png", 3, 4, 5, true);
    bulletBursts[4] = new Sprite("/bulletburst4.png", 3, 7, 11, true);
    bulletBursts[5] = new Sprite("/bulletburst5.png", 3, 5, 7, true);
    return;

  case 4:
{
  // deathSprite's frameCount sets how long paintLanes plays a turret's death before it starts
  // rising faster.
  deathSprite = new Sprite("/death.png", 5, 6, 8, true);
  heart = new Sprite("/heart.png",1,5,5,false);
  items[0] = new Sprite("/item0.png", 1, 8, 8, false);
  items[1] = new Sprite("/item1.png", 1, 8, 8, false);
  items[2] = new Sprite("/item2.png", 1, 8, 8, false);
  leftBanner = new Sprite("/di.png",1,0,18,false);
  rightBanner = new Sprite("/ju.png",1,50,18,false);
  // numberSprite is drawn at frame roundNumber, which is 0 for the first round, so it needs a
  // frame for each round a match can reach.
  numberSprite = new Sprite("/num.png",7,16,0,false);
  continueButtons[0] = new Sprite("/continue.png",1,51,0,false);
  continueButtons[1] = new Sprite("/continue1.png",1,52,0,false);
  continueButtons[2] = new Sprite("/continue2.png",1,52,0,false);
}  return;
  case 7: super.battleSpritesLoaded = true; return;
  }
  }
  
  
  /**
   * Loads one group of menu sprites per call, step by step like loadSprites, from paintLoading
   * when it came from state 3 or 4. Units and portraits are indexed by character number 0..5, the
   * range the character menu cycles through.
   */
  private void loadSelectionSprites(int loader)
  {
  switch(loader)
  {
  case 0:
    this.units[0] = new Sprite("/unit0.png", 4, 7, 12, true);
    this.units[1] = new Sprite("/unit1.png", 4, 9, 12, true);
    this.units[2] = new Sprite("/unit2.png", 4, 11, 12, true);
    this.units[3] = new Sprite("/unit3.png", 4, 9, 13, true);
    this.units[4] = new Sprite("/unit4.png", 4, 8, 12, true);
    this.units[5] = new Sprite("/unit5.png", 4, 13, 11, true);
    return;

  case 1:
     for(int i = 0; i < 3; i++) {
               stageImages[i] = GameConstants.loadImage("/stage" + i + ".png");
           }
           // frame is also drawn mirrored, on the right of the map preview and of both player
           // panels.
           this.frame = new Sprite("/frame.png", 1, 0, 0, true);
           this.selectors[0] = new Sprite("/sel.png", 4, 6, 0, true);
           this.selectors[1] = new Sprite("/sel_down.png", 4, 6, 0, false);
     return;

  case 2:
     this.photos[0] = new Sprite("/photo0.png", 1, 38, 67, true);
     this.photos[1] = new Sprite("/photo1.png", 1, 40, 64, true);
     this.photos[2] = new Sprite("/photo2.png", 1, 43, 66, true);
     this.photos[3] = new Sprite("/photo3.png", 1, 48, 73, true);
     this.photos[4] = new Sprite("/photo4.png", 1, 58, 79, true);
     this.photos[5] = new Sprite("/photo5.png", 1, 54, 81, true);
  return;

    case 3:
            this.playerPanels[0] = new Sprite("/p1.png", 1, 0, 0, false);
            this.playerPanels[1] = new Sprite("/p2.png", 1, 0, 0, false);
           return;

  case 7: super.selectionSpritesLoaded = true; return;
}
  }
 
  
 
 /**
  * Shows a progress bar while resources load one group per frame; prevState picks what is loaded
  * and where the screen goes next. After character select (6) it waits for a key once the battle
  * sprites are loaded, then sets up the match. After states 3 or 4 it goes to the mode menu (5) as
  * soon as the menu sprites are loaded.
  */
 private void paintLoading(Graphics g) {
  switch(this.prevState)  {
         case 6:
   // loadMap runs on every waiting frame, but only the first call for a new mapIndex loads
   // anything.
   if (this.battleSpritesLoaded)
        {
    this.loadMap();
    if(this.pressedKeys!=0)
     {
        // subState is zeroed for the next loading screen; startRound then builds the first round's
        // board and turrets.
        this.subState=0;
        this.startRound();
        // Win counts restart for every match; startRound leaves them alone so they survive between
        // rounds.
        GameConstants.leftWins=0;
		GameConstants.rightWins=0;
        this.slotStates[2] = (this.slotStates[3] = (this.slotStates[4] = 0));
                switch (GameConstants.roundsSetting) {
                        case 3:
                                        // Marker layout per match length. Slots 2..4 are always
                                        // shown. roundsSetting 3 hides 0, 1, 5 and 6. roundsSetting 5
                                        // shows 1..5. roundsSetting 7 shows all seven.
                                        this.slotStates[0] = (this.slotStates[1] = (this.slotStates[5]
                                                        = (this.slotStates[6] = -1)));
                                        break;
                        case 5:
                                       this.slotStates[6] = (this.slotStates[0] = -1);
                                               this.slotStates[1] = (this.slotStates[5] = 0);
                                        break;
                        case 7: this.slotStates[0] = (this.slotStates[1] = (this.slotStates[5]
                                        = (this.slotStates[6] = 0)));
                                        break;
                }
        
        // matchRounds is fixed for the match from here, so changing roundsSetting later does not
        // move markers mid-match; advanceRound reads matchRounds.
        GameConstants.matchRounds = GameConstants.roundsSetting;
        
        // Must come after startRound, which increments roundNumber. The first round then shows
        // numberSprite frame 0, and each later startRound moves it to the next frame.
        GameConstants.roundNumber = 0;
        
		// state2 is already 0 from startRound, so the battle opens on its 30-frame intro.
		this.setState((byte)4);
                this.matchStarted=true;
        return;
    }
    break;
        }
   // Loads one resource group per frame, and subState is the step. Cases 0, 5 and 6 load nothing
   // but still advance the progress bar. Case 7 sets battleSpritesLoaded, which ends the loading.
   this.loadSprites(this.subState++);
   break;
	    case 3:
  case 4:
   if(!this.selectionSpritesLoaded)
            {
                // subState is post-incremented, so steps run in order from 0, one per frame, until
                // the step that sets selectionSpritesLoaded.
                this.loadSelectionSprites(this.subState++);
             }
        else
        {
    		this.subState = 0;
    		this.setState((byte)5);
		    return;
        }
        break;
  }
  
    this.paintScene(g, false);

  g.setColor(0xffffff);
  // The loading text shows until the battle sprites are ready; after that the key prompt below
  // replaces it.
  if(!(this.prevState==6 && this.battleSpritesLoaded))
    g.drawString(GameConstants.getMenuText(18), 88, 60, Graphics.HCENTER|Graphics.TOP);
  // Bar width is 20 px per finished step, capped at 5 steps: subState 3 gives 60 px, and any step
  // from 5 on fills the full 100 px from x 38 to 138.
  g.fillRect(38, 100, 20*(this.subState>5 ? 5 : this.subState), 5);
  // Before battle the turn keys are shown, 4 for player 1 and, in two-player mode, 6 for player 2,
  // matching the keys updatePlayers reads.
  if(this.prevState==6)  {
   g.setColor(0xffff00);
   g.drawString("玩家1按4键转向", 88, 115, Graphics.HCENTER|Graphics.TOP);
   if(this.twoPlayers) g.drawString("玩家2按6键转向", 88, 140, Graphics.HCENTER|Graphics.TOP);
   if(this.battleSpritesLoaded)   {
    g.setColor(0xff0000);
    g.drawString("按任意键继续", 88, 170, Graphics.HCENTER|Graphics.TOP);
   }
  }
 }
  
   
  /**
   * Mode and map menu: confirm goes to character select (6), cancel back to state 3, keys 11 or 13
   * toggle between one and two players, and keys 10 and 12 step mapIndex. The checks form an
   * else-if chain, so at most one key acts per frame.
   */
  private void paintModeMenu(Graphics g)  {
    
    if(this.consumeAnyKey(this.confirmKeys))
    {
        this.setState((byte)6);
    }
    else
    {
        if(this.consumeAnyKey(this.cancelKeys))
        {
            this.setState((byte)3);
        }
        else if(this.consumeKey((byte) 13)||this.consumeKey((byte) 11))
        {
            this.twoPlayers=!this.twoPlayers;
        }
        else if(this.consumeKey((byte) 10)){
   // Wrapping keeps mapIndex in 0..2, the range loadMap and stageImages rely on: stepping back
   // from 0 gives 2, and forward from 2 gives 0.
   if(--this.mapIndex<0) this.mapIndex=2;
  }
  else if(this.consumeKey((byte) 12)){
   if(++this.mapIndex>2) this.mapIndex=0; 
  }
    }
    
    this.paintScene(g, true);
    g.setColor(0x666666);
    // Both modes are drawn grey first, then the chosen one is drawn again in white on top.
    g.drawString("单人游戏", 88, 50, Graphics.HCENTER|Graphics.TOP);
 
 g.drawString("双人游戏", 88, 70, Graphics.HCENTER|Graphics.TOP);

        g.setColor(0xffffff);
  g.drawString("确定", 0, 220, Graphics.BOTTOM|Graphics.LEFT);
  g.drawString("取消", 176, 220, Graphics.BOTTOM|Graphics.RIGHT);  
 if (this.twoPlayers) {
   g.drawString("双人游戏", 88, 70, Graphics.HCENTER|Graphics.TOP);
  }else
 g.drawString("单人游戏", 88, 50, Graphics.HCENTER|Graphics.TOP);

 g.drawImage(this.stageImages[this.mapIndex], 88, 130, Graphics.HCENTER|Graphics.TOP);
 g.setColor(0x00ffff);
      g.drawString("请选择对战的地图", 88, 100, Graphics.HCENTER|Graphics.TOP);
 g.drawImage(this.stageImages[this.mapIndex], 88, 130, Graphics.HCENTER|Graphics.TOP);
 this.frame.paint(g, 40, 126, false);
 this.frame.paint(g, 136, 126, true);
    // bobbing offset of the selector arrows
    int phase = GameConstants.stageIndex % 6;
    // phase 0..5 maps to 0,1,2,3,3,2, times 2 px, so the arrows move out from 0 to 6 px and back;
    // the right arrow is mirrored and moves the opposite way.
    this.selectors[0].paintAnimated(g, 30-(phase < 4 ? phase : 7-phase)*2, 151, false);
    this.selectors[0].paintAnimated(g, 146+(phase < 4 ? phase : 7-phase)*2, 151, true);
   }
   
    
  /**
   * Character select: keys 10 and 12 move characterCursor around 0..5, key 4 gives the cursor's
   * character to player 1 and key 6 to player 2, and confirm goes to the loading screen (1) only
   * once both are set. A negative character value counts as not chosen.
   */
  private void paintCharacterSelect(Graphics g)   {
  if(this.consumeAnyKey(this.confirmKeys))
   {
    if(this.player1Character>=0 && this.player2Character>=0) this.setState((byte)1);
   } 
   else if(this.consumeKey((byte) 4))
   {
    // A character the other player holds can't be taken, so this menu never gives both players the
    // same character.
    if(this.characterCursor!=this.player2Character)
    this.player1Character=this.characterCursor;
   }
   else if(this.consumeKey((byte) 6))
   {
    if(this.characterCursor!=this.player1Character)
    this.player2Character=this.characterCursor;
   }
  else if(this.consumeAnyKey(cancelKeys))
   {
    this.setState((byte)5);
   }
   else if(this.consumeKey((byte) 10)){
   if(--this.characterCursor<0) this.characterCursor=5;
  }
  else if(this.consumeKey((byte) 12)){
   if(++this.characterCursor>5) this.characterCursor=0; 
  }
   this.paintScene(g, true);
      // Confirm is greyed out until both players have chosen, matching the check at the top.
      g.setColor(((this.player1Character<0 || this.player2Character<0) ? 0x888888 : 0xffffff));
   g.drawString("确定", 0, 220, Graphics.BOTTOM|Graphics.LEFT);
      g.setColor(0xffffff);
      g.drawString("取消", 176, 220, Graphics.BOTTOM|Graphics.RIGHT);
      this.playerPanels[0].paint(g, 72, 10, false);
      this.playerPanels[1].paint(g, 72, 80, false); 
      if(this.player1Character>=0)  {
    g.setColor(0xffffff);
    g.drawString(GameConstants.getCharacterInfo(this.player1Character)[0], 85, 28, Graphics.LEFT|Graphics.TOP);
    g.drawString(GameConstants.getCharacterInfo(this.player1Character)[1], 85, 45, Graphics.LEFT|Graphics.TOP);
   }
   else    if(GameConstants.stageIndex%2==0){
    g.setColor(0x00ff00);
    g.drawString("按4键为玩家1", 88, 30, Graphics.HCENTER|Graphics.TOP);
    g.drawString("选择角色", 88, 50, Graphics.HCENTER|Graphics.TOP);
   }
   if(this.player2Character>=0)  {
    g.setColor(0xffffff);
    g.drawString(GameConstants.getCharacterInfo(this.player2Character)[0], 35, 98, Graphics.LEFT|Graphics.TOP);
    g.drawString(GameConstants.getCharacterInfo(this.player2Character)[1], 35, 115, Graphics.LEFT|Graphics.TOP);
   }
   else   if(GameConstants.stageIndex%2==0){
    g.setColor(0x00ff00);
    g.drawString("按6键为玩家2", 88, 100, Graphics.HCENTER|Graphics.TOP);
    g.drawString("选择角色", 88, 120, Graphics.HCENTER|Graphics.TOP);
   }
   if(this.player1Character>=0){
    // Clips keep each portrait inside its panel window, 60x50 at (12,15) for player 1 and at
    // (104,85) for player 2.
    g.setClip(12, 15, 60, 50);
    this.photos[this.player1Character].paint(g, 42, 85, true);
   }
   if(this.player2Character>=0){
    g.setClip(104, 85, 60, 50);
    this.photos[this.player2Character].paint(g, 134, 155, false);
   }
   this.frame.paintAnimated(g, 3, 10, false);
   this.frame.paintAnimated(g, 173, 10, true);
   this.frame.paintAnimated(g, 3, 80, false);
   this.frame.paintAnimated(g, 173, 80, true);
      { 
     int phase = GameConstants.stageIndex % 6;
      // The arrow sits above the cursor's unit at x 13+29*cursor, for example 100 for character 3,
      // and bobs down 0..6 px like the mode-menu arrows.
      this.selectors[1].paintAnimated(g, 13+29*this.characterCursor, 140+(phase < 4 ? phase : 7-phase)*2, false);
     }
   for(int i = 0; i < this.units.length; i++) {     
    // Only the cursor's unit animates, and only while no player holds it; every other unit shows
    // frame 0.
    if(i != this.characterCursor || i == this.player1Character || i == this.player2Character )  {
     this.units[i].paintFrame(0, g, 13+29*i, 170, false);
    } else {
     this.units[i].paintAnimatedAt(g, 13+29*i, 170, false, 2);
    }
   }
}

   
/**
 * Checks the exit and pause keys during play and returns true when it changed state, so
 * paintBattle skips the rest of that frame. Exit goes to state 3 with menuIndex 1; pause enters
 * sub-state 3.
 */
private boolean handleBattleKeys() {
   // With no keys pressed this frame there is nothing to check.
   if(this.pressedKeys==0) return false;

  if(this.consumeAnyKey(this.exitKeys))
  {
   this.setState((byte)3);
   this.menuIndex = 1;
   return true;
  }
  else if(this.consumeAnyKey(this.pauseKeys)){
   this.setState2((byte)3);
   return true;
  }

  return false;

  }



/**
 * Sets the battle sub-state. Only entering 0 has a side effect: it restarts the 30-frame intro
 * countdown.
 */
private void setState2(byte state2) 
{
  this.state2 = state2;
  switch(this.state2) {
    
    case 0:
      this.introTimer = 30;
      break;
  }
}


/**
 * Runs one battle frame for the current sub-state: 0 counts the intro down and waits for a key, 1
 * moves turrets and bullets and draws, 2 shows the round result and waits, and 3 is the pause
 * overlay. A round goes 0, 1, 2, then back to 0 through startRound, or to the loading state once
 * the match is decided.
 */
private void paintBattle(Graphics g) 
{
  switch(state2) 
  {
    case 0:
      if(this.introTimer > 0)
      {
        // introTimer stops at 0, so the key check below is open from the 30th intro frame on.
        this.introTimer--;
      }
	  	paintBackground(g);
	  paintGround(g);
	  	paintLanes(g);
	  paintHud(g);
      paintCenterUi(g);
      // A key counts only once the countdown is done; earlier presses are dropped by paint's key
      // clear.
      if(this.introTimer == 0 && this.pressedKeys != 0)
      {
        this.setState2((byte)1);
      }
      break;


  case 1:
      // Returning here skips this frame's updates and drawing, so the new state or the pause
      // overlay draws from the next frame.
      if(handleBattleKeys()) return;
      updatePlayers();
      // Once roundOver is set, bullets has been dropped, so it must not be walked.
      if(!GameConstants.roundOver) updateBullets();
	  paintBackground(g);
	  paintGround(g);
	  paintLanes(g);
	      
      if(!GameConstants.roundOver) paintBullets(g);
      // paintEffects still runs after roundOver, so an item keeps flying or counting down during
      // the closing frames.
      paintEffects(g);
	  paintHud(g);

      // After roundOver is set, the battle runs 30 more frames before the result. roundEndTimer then
      // counts back down in state2 2.
      if(!GameConstants.roundOver) break;
      GameConstants.roundEndTimer++;
	  if(GameConstants.roundEndTimer < 30) break;

      // setState2(2) leaves roundEndTimer at 30, so the result screen counts 30 frames back down
      // before it accepts a key.
      this.setState2((byte)2);
      this.advanceRound();
      break;

  case 2:
      this.paintBackground(g);
	  paintGround(g);
      paintLanes(g);
      this.paintHud(g);
      this.paintSlots(g);
	  // While counting down, the new marker at selectedSlot blinks over its normal drawing at x
	  // 34+18*slot.
	  if(GameConstants.roundEndTimer > 0) {
		GameConstants.roundEndTimer--;
	    if(GameConstants.stageIndex % 2 == 0) {
			this.markers[0].paintAnimated(g, 34+this.selectedSlot*18, 220, false);
		}
      }
	  else      {
		   (this.slotStates[3]==0 ? this.continueButtons[1] : this.continueButtons[2]).paintAnimated(g, 88, 170, false);
    // slotStates[3] still at 0 means neither player has reached the middle marker, so the match
    // continues with startRound; otherwise the match is decided and the screen goes to state 1.
    if(this.pressedKeys!=0)
    {
                      if(this.slotStates[3]==0)
                       {
                this.startRound();
              }
              else
              {
                this.setState((byte)1);
                return;
              }
            }
	   }
      break;


    case 3:
      
      // Only the exit and pause keys act while paused; exit also sets sub-state 1 before leaving
      // for state 3.
      if(this.consumeAnyKey(this.exitKeys))
      {
        this.setState((byte)3);
        this.setState2((byte)1);
        this.menuIndex=1;
      }
      else if(this.consumeAnyKey(this.pauseKeys))
      {
        this.setState2((byte)1);
      }

      // Only the soft-key bar and the box are drawn here; the battle scene is not repainted while
      // paused.
      g.setColor(0xbbbbbb);
      g.fillRect(0, 200, 176, 20);
      g.setColor(0xffffff);
      g.fillRect(0, 199, 176, 1);
      g.setColor(0x000000);
      g.drawString("退出", 0, 219, Graphics.BOTTOM|Graphics.LEFT);
      g.drawString("继续", 176, 219, Graphics.BOTTOM|Graphics.RIGHT);

      
      g.fillRect(50, 60, 76, 25);
      g.setColor(0xffffff);
      // The pause text blinks with the parity of stageIndex.
      if(GameConstants.stageIndex%2==0) {
        g.drawString("暂停中", 88, 66, Graphics.HCENTER|Graphics.TOP);
      }
      break;
  }
}

private void updatePlayers()
{
  // A turn is only allowed at zero cooldown. It reverses the direction and restarts the cooldown
  // from turnDelay.
  if(this.consumeKey((byte) 4) && GameConstants.leftPlayer.cooldown==0){
		GameConstants.leftPlayer.speed = -GameConstants.leftPlayer.speed;
		GameConstants.leftPlayer.cooldown = GameConstants.leftPlayer.turnDelay;
}
	// twoPlayers is the two-player choice from paintModeMenu. Without it, the right turret is steered
	// here.
	if(twoPlayers){
		if(this.consumeKey((byte) 6) && GameConstants.rightPlayer.cooldown==0){
					GameConstants.rightPlayer.speed = -GameConstants.rightPlayer.speed;
					GameConstants.rightPlayer.cooldown = GameConstants.rightPlayer.turnDelay;
		 }
	}
  	else if(GameConstants.rightPlayer.cooldown==0) {     
		// A set rightPlayerHit forces one turn and is then cleared.
		if(GameConstants.rightPlayerHit) {
			GameConstants.rightPlayerHit = false;
		} 
       else if((GameConstants.leftPlayer.y<GameConstants.rightPlayer.y) == (GameConstants.rightPlayer.speed<0))	{
			// already heading towards the other player
			GameConstants.leftPlayer.update();
			GameConstants.rightPlayer.update();
			return;
			}
		// Otherwise the computer turns, either because it was moving away or because
		// rightPlayerHit was set.
		GameConstants.rightPlayer.speed = -GameConstants.rightPlayer.speed;
		// The computer turret gets a fixed 12 as its cooldown, not its turnDelay.
		GameConstants.rightPlayer.cooldown = 12;
	}
 
	GameConstants.leftPlayer.update();
	GameConstants.rightPlayer.update(); 
}

  
  private static void updateBullets() {
    
    // bulletCount holds the number of live bullets. The scan stops once that many have been seen,
    // so empty slots at the end are skipped.
    for(int i = 0, c = 0; i < GameConstants.bullets.length; i++)
    {
      if(GameConstants.bullets[i] != null)
      {
        GameConstants.bullets[i].update();
        // If this update ended the round, all bullets are discarded with bulletCount 0, and later
        // bullets are not moved this frame.
        if(GameConstants.roundOver) {
          GameConstants.bullets = null;
	  GameConstants.bulletCount = 0;
          return;
        }
        else if(GameConstants.bullets[i].phase == 0) {
          GameConstants.bullets[i] = null;
          GameConstants.bulletCount--;
        }
        else   {
          c++;
        }
      }
      // With bulletCount 0 this returns after looking only at slot 0.
      if(c >= GameConstants.bulletCount) {
        return;
      }
    } 
}

 /**
  * Draws the map's background layers and moves them inside the same call, so the background
  * advances once per painted battle frame.
  */
 private void paintBackground(Graphics g) {
	  switch(mapIndex) {		
		  case 0:	 {
	 	 	       // Map 0: layer 0 scrolls down 3 px a frame and is drawn once with its top and
	 	 	       // once with its bottom at tileOffsets[0], so the two copies meet there. Past
	 	 	       // 220 it jumps back 184 px, so 219+3 = 222 becomes 38.
	 	 	       tileOffsets[0] += 3;        
	  			  if(tileOffsets[0] >= 220) { tileOffsets[0] -= 184; }                
			  g.drawImage(mapTiles[0],43,tileOffsets[0],Graphics.LEFT|Graphics.TOP);
	   		g.drawImage(mapTiles[0],43,tileOffsets[0],Graphics.LEFT|Graphics.BOTTOM);                
	   		// stageIndex/3%2 flips between 0 and 1 every 3 counts, so each animated prop
	   		// alternates between the two images of its pair, 1/2, 3/4 or 5/6.
	   		g.drawImage(mapTiles[GameConstants.stageIndex/3%2+1],43,24,Graphics.LEFT|Graphics.TOP);
			g.drawImage(mapTiles[GameConstants.stageIndex/3%2+3],101,24,Graphics.LEFT|Graphics.TOP);
			g.drawImage(mapTiles[GameConstants.stageIndex/3%2+5],49,84,Graphics.LEFT|Graphics.TOP);
			g.drawImage(mapTiles[GameConstants.stageIndex/3%2+5],89,40,Graphics.LEFT|Graphics.TOP);
			g.drawImage(mapTiles[GameConstants.stageIndex/3%2+5],95,170,Graphics.LEFT|Graphics.TOP);			
			 g.drawImage(mapTiles[7],0,24,Graphics.LEFT|Graphics.TOP);
			 g.drawImage(mapTiles[8],176,24,Graphics.RIGHT|Graphics.TOP);
			  break;
		  } 
		  case 1: {		
		                  // Map 1 scrolls two layers the same way, at 3 and 2 px a frame, so they
		                  // drift apart.
		                  tileOffsets[0] += 3;        
                    if(tileOffsets[0] >= 220) { tileOffsets[0] -= 184; }                
                    g.drawImage(mapTiles[0],47,tileOffsets[0],Graphics.LEFT|Graphics.TOP);
                    g.drawImage(mapTiles[0],47,tileOffsets[0],Graphics.LEFT|Graphics.BOTTOM);
                    tileOffsets[1] += 2;        
                    if(tileOffsets[1] >= 220) { tileOffsets[1] -= 184; }                
                    g.drawImage(mapTiles[1],47,tileOffsets[1],Graphics.LEFT|Graphics.TOP);
                    g.drawImage(mapTiles[1],47,tileOffsets[1],Graphics.LEFT|Graphics.BOTTOM);
                    g.drawImage(mapTiles[2],0,24,Graphics.LEFT|Graphics.TOP);                            
                    g.drawImage(mapTiles[3],176,24,Graphics.RIGHT|Graphics.TOP);
			break;
			}
		case 2:{
			g.drawImage(mapTiles[0],43,24,Graphics.LEFT|Graphics.TOP);
		      // Over each 8 counts of stageIndex, residues 0, 2, 4 and 6 each move one layer's x,y
		      // pair through bounceScroll: indices 2,3 for mapTiles[1] up to 8,9 for mapTiles[4].
		      // Odd residues move nothing.
		      switch(GameConstants.stageIndex%8) {
			 case 0: GameScreen2.bounceScroll(this.tileOffsets, 2, 3, 55, 55, 100, 80, 2);break;
			case 2: GameScreen2.bounceScroll(this.tileOffsets, 4, 5, 70, 80, 100, 100, 2);break;
			case 4: GameScreen2.bounceScroll(this.tileOffsets, 6, 7, 45, 115, 100, 140, 2);break;
			case 6: GameScreen2.bounceScroll(this.tileOffsets, 8, 9, 70, 160, 120, 180, 2);break;
		     }
			g.drawImage(mapTiles[1],tileOffsets[2],tileOffsets[3],Graphics.LEFT|Graphics.TOP);
			g.drawImage(mapTiles[2],tileOffsets[4],tileOffsets[5],Graphics.LEFT|Graphics.TOP);
                    g.drawImage(mapTiles[3],tileOffsets[6],tileOffsets[7],Graphics.LEFT|Graphics.TOP);
                    g.drawImage(mapTiles[4],tileOffsets[8],tileOffsets[9],Graphics.LEFT|Graphics.TOP);
		      switch(GameConstants.stageIndex%8) {
			// The edge offsets are re-rolled on residues 0 and 4. When nextRandom is not negative
			// this gives 0..2, so the left image starts at x -2..0 and the right one ends at x
			// 178..176.
			case 0: tileOffsets[0] = GameConstants.nextRandom()%3; break;
			case 4: tileOffsets[1] = GameConstants.nextRandom()%3; break;
		     }
		    g.drawImage(mapTiles[5],tileOffsets[0]-2,24,Graphics.LEFT|Graphics.TOP);
                    g.drawImage(mapTiles[6],178-tileOffsets[1],24,Graphics.RIGHT|Graphics.TOP);
		}
	}
}

  
  /**
   * Scrolls the board down 1 px per frame and draws its 4 columns of 8 px tiles at x 72, 80, 88
   * and 96, wrapping rows that leave the bottom back in at the top.
   */
  private void paintGround(Graphics g) {	
	  // groundOffset is the ground scroll position here, 0..219 px. It is reset by startRound.
	  GameConstants.groundOffset++;
	  if(GameConstants.groundOffset >= 220) {
		GameConstants.groundOffset = 0;
	  }
	  // This is the number of 8 px rows from y=groundOffset that are needed to reach the bottom, rounded
	  // up. At groundOffset 0 that is 28, so boardCells needs at least that many rows and 4 columns.
	  int boundry = (GameConstants.groundOffset%8==0 ? (220-GameConstants.groundOffset)/8 
		: (220-GameConstants.groundOffset)/8+1);

	  // Skips the rows that are wholly under the 24 px HUD. At groundOffset 0 rows 0..2 are skipped.
	  int ms = (GameConstants.groundOffset < 16 ? (24-GameConstants.groundOffset)/8 : 0);
    for(int  i= 0, x2 = 72;
        i<4;
        x2+=8, i++) {
    for(int j = ms; j < boundry; j++) {
      // A negative cell draws nothing; only 0 and 1 index tileImages.
      if(GameConstants.boardCells[j][i] >= 0)
      {
        // Rows that straddle y 24 are still drawn, but paintHud, which paints later in each frame,
        // fills the top 24 px over them.
        g.drawImage(this.tileImages[GameConstants.boardCells[j][i]], x2, (GameConstants.groundOffset)+j*8, Graphics.LEFT | Graphics.TOP);
      }                   
     }
    }
	
	// rows that wrapped around to the top of the screen
	if (GameConstants.groundOffset > 24)
        {            
            if ((GameConstants.groundOffset - 24) % 8 == 0)
            {
                // Rows that scrolled off the bottom are drawn again above, at groundOffset-220+j*8. Only
                // the last ceil((groundOffset-24)/8) rows are drawn, enough to fill below the HUD.
                boundry = (GameConstants.groundOffset - 24) / 8;
            }
            else
            {
                boundry = (GameConstants.groundOffset - 24) / 8 + 1;
            }
            // startRow is negative, the y where row 0 sat one 220 px cycle earlier: groundOffset
            // 40 gives -180, so row j lands at -180+8*j.
            int startRow = GameConstants.groundOffset - 220;
            
            for(int  i= 0, x2 = 72;
        i<4;
        x2+=8, i++) {
               for (int j = GameConstants.boardCells.length - boundry; j < GameConstants.boardCells.length; j++)
                {
                    if (GameConstants.boardCells[j][i] >= 0)
                    {
					g.drawImage(this.tileImages[GameConstants.boardCells[j][i]], x2, startRow + j * 8, Graphics.LEFT | Graphics.TOP);					
                    }
                }
            }
        }
  }
  
	/**
	 * Draws each turret by its state: 1 is alive, 2 is dying, and 0 is gone and draws nothing. A
	 * dying turret's y is kept in tenths of a pixel.
	 */
	private void paintLanes(Graphics g) {
    switch(GameConstants.leftPlayer.state)
    {
      case 1:
      GameConstants.leftPlayer.draw(g, this.p1);
      break;
      case 2:
		// Rises 5 px a frame while the death animation plays, then 15 px a frame once its last
		// frame is reached and held; y 1000 is drawn at 100.
		if (GameConstants.leftPlayer.deathFrame < this.deathSprite.frameCount - 1) {
			GameConstants.leftPlayer.y -= 50;
		}
		else
		{
			GameConstants.leftPlayer.y -= 150;
		}
		this.deathSprite.paintFrame(GameConstants.leftPlayer.deathFrame, g, GameConstants.leftPlayer.x, GameConstants.leftPlayer.y / 10, false);
      if(GameConstants.leftPlayer.deathFrame < this.deathSprite.frameCount - 1)
        GameConstants.leftPlayer.deathFrame++;
            
      // Once it has risen past the top, state 0 marks the turret as gone, and advanceRound reads
      // state 0 as the round's loser.
      if(GameConstants.leftPlayer.y < 0)
        GameConstants.leftPlayer.state =0;
		break;
      
    }

    // Same rules for the right turret, drawn with p2.
    switch(GameConstants.rightPlayer.state)
    {
      case 1:
      GameConstants.rightPlayer.draw(g, this.p2);
      break; 
      case 2:
           if (GameConstants.rightPlayer.deathFrame < this.deathSprite.frameCount - 1) {
			GameConstants.rightPlayer.y -= 50;
		}
		else
		{
			GameConstants.rightPlayer.y -= 150;
		}
      this.deathSprite.paintFrame(GameConstants.rightPlayer.deathFrame, g, GameConstants.rightPlayer.x, GameConstants.rightPlayer.y / 10, false);
      if(GameConstants.rightPlayer.deathFrame < this.deathSprite.frameCount - 1)
        GameConstants.rightPlayer.deathFrame++;
            
      if(GameConstants.rightPlayer.y< 0)
        GameConstants.rightPlayer.state = 0;
		break;
    }
}
  

  /**
   * Draws live bullets and plays impact bursts. Phase 1 draws the flying sprite for its kind;
   * phase 2 shows burst frame tick, mirrored when ownerIsFirst is false. Positions are in tenths
   * of a pixel, so they are divided by 10.
   */
  private void paintBullets(Graphics g) {

    for(int i = 0, c = 0; i < GameConstants.bullets.length; i++)
    {
      if(GameConstants.bullets[i] != null)
      {
        switch(GameConstants.bullets[i].phase)
        {
          case 1:
		  	      GameConstants.bullets[i].paint(g, bullets[GameConstants.bullets[i].kind]);
		      break;   
          case 2:
		bulletBursts[GameConstants.bullets[i].kind].paintFrame(GameConstants.bullets[i].tick, g, GameConstants.bullets[i].posX / 10, GameConstants.bullets[i].posY / 10, !GameConstants.bullets[i].ownerIsFirst);
		if(GameConstants.bullets[i].mode==1) {
			// In mode 1 a heart rises 5 px per burst frame above the impact point.
			heart.paintAnimated(g, GameConstants.bullets[i].posX/10, GameConstants.bullets[i].posY/10-GameConstants.bullets[i].tick*5, false);
		}
		// After the last burst frame, phase 0 lets the next updateBullets free the slot.
		if(++GameConstants.bullets[i].tick >= bulletBursts[GameConstants.bullets[i].kind].frameCount)
		  GameConstants.bullets[i].phase = 0;
        }
        // c counts every non-null bullet, drawn or not, so the early exit matches the one in
        // updateBullets.
        c++;
      }
      if(c >= GameConstants.bulletCount)
        return;
    } 
}
  
	  /**
	   * Animates each player's item, using slots[i] as [0] state, [1] item kind 0..2, [2] x, [3] y
	   * and [4] time left. State 1 flies the icon off-screen at 12 px a frame; state 2 parks it by
	   * the HUD with the weapon mode active until the timer runs out.
	   */
	  private void paintEffects(Graphics g) {
    for (int i = 0; i < 2; i++)    {
      switch(GameConstants.slots[i][0])
      {
        case 1:
		items[GameConstants.slots[i][1]].paintAnimated(g, GameConstants.slots[i][2], GameConstants.slots[i][3], false);
		if(i == 0) {
		// Player 1's item goes left; once past x -40 it parks at (8,33) and sets weaponMode to
		// kind+1, so kind 2 gives mode 3.
		GameConstants.slots[i][2] -= 12;
		 if(GameConstants.slots[i][2] < -40) {
			GameConstants.slots[i][2] = 8;
			GameConstants.slots[i][3] = 33;
			GameConstants.leftPlayer.weaponMode = (byte) (GameConstants.slots[i][1] + 1);
			GameConstants.slots[i][0] = 2;
		}
		}
		else {
		// Player 2's item goes right until past x 216, then parks at (168,33).
		GameConstants.slots[i][2] += 12;
		if(GameConstants.slots[i][2] > 216) {
			GameConstants.slots[i][2] = 168;
			GameConstants.slots[i][3] = 33;
			GameConstants.rightPlayer.weaponMode = (byte) (GameConstants.slots[i][1] + 1);
			GameConstants.slots[i][0] = 2;
		  }
		}
		break;
        case 2:
		// The icon is drawn only on even timer values, so it blinks while active.
		if(GameConstants.slots[i][4] % 2 == 0)
			items[GameConstants.slots[i][1]].paintAnimated(g, GameConstants.slots[i][2], GameConstants.slots[i][3], false);
                // At 0 the effect ends and the player's weaponMode returns to 0.
                if(--GameConstants.slots[i][4] <= 0)
                {
                  GameConstants.slots[i][0] = 0;
                  if(i == 0)                  {
                      GameConstants.leftPlayer.weaponMode = 0;
                  }
                  else
                  {
                      GameConstants.rightPlayer.weaponMode = 0;
                  }
                 }
        break;
      }
    }
   }

  
  /**
   * Draws the 24 px top bar, with health bars growing out from the middle, the map title, item
   * timer bars and both turret icons, then the round markers at the bottom.
   */
  private void paintHud(Graphics g) {

	// The clip keeps the bar fill out of the playfield.
	g.setClip(0, 0, 176, 24);
	g.setColor(0x9e0b0e);
	g.fillRect(0, 0, 176, 24);

	g.setColor(0xffff00);
	// The bar holds health/10 px, up to 50, and grows left from x 72. Beyond 500 the excess
	// shows in green on top. For example, 700 gives a green strip 20 px wide at x 52.
	if(GameConstants.leftPlayer.health>500) {
		g.fillRect(22, 8, 50, 5);
		g.setColor(0x00ff00);
		g.fillRect(122-GameConstants.leftPlayer.health/10, 8, -50+GameConstants.leftPlayer.health/10, 5);
		g.setColor(0xffff00);
	}
	else {
		g.fillRect(72-GameConstants.leftPlayer.health/10, 8, GameConstants.leftPlayer.health/10, 5);
	}
    // The right bar grows right from x 104. Above 500 the green part also starts at 104, so 600
    // gives 10 px of green.
    if(GameConstants.rightPlayer.health>500) {
		g.fillRect(104, 8, 50, 5);
		g.setColor(0x00ff00);
		g.fillRect(104, 8, -50+GameConstants.rightPlayer.health/10, 5);
	} else {
		g.fillRect(104, 8, GameConstants.rightPlayer.health/10, 5); 
	}
         
	g.drawImage(this.mapTitle, 0, 0, Graphics.LEFT | Graphics.TOP);


	// While an item is active its timer shows as a bar slots[i][4]/2 px wide, player 1's growing
	// right from x 25 and player 2's ending at x 151, flashing yellow and red.
	if(GameConstants.slots[0][0]==2) {
		g.setColor((GameConstants.stageIndex%2==0 ? 0xffff00 : 0xff0000));
		g.fillRect(25, 20, GameConstants.slots[0][4]/2, 2);
	}
	if(GameConstants.slots[1][0]==2) {
		g.setColor((GameConstants.stageIndex%2==0 ? 0xffff00 : 0xff0000));
		g.fillRect(151-GameConstants.slots[1][4]/2, 20, GameConstants.slots[1][4]/2, 2);
	}
	// Each turret icon is clipped to a 16x18 box in its corner; player 2's is mirrored.
	g.setClip(2, 2, 16, 18);
    this.p1.paint(g, 10, 17, false);
	g.setClip(158, 2, 16, 18);
    this.p2.paint(g, 166, 17, true);
	this.paintSlotMarkers(g);
  }

  
  /**
   * Draws the round intro: a banner on each side, the round number, and, once introTimer reaches
   * 0, the prompt to continue.
   */
  private void paintCenterUi(Graphics g) 
  {
    this.leftBanner.paintAnimated(g, 17, 100, false);
    this.rightBanner.paintAnimated(g, 159, 100, false);
    this.numberSprite.paintFrame(GameConstants.roundNumber, g, 88, 100, false);
    if(this.introTimer == 0) this.continueButtons[0].paintAnimated(g, 88, 150, false);
  }
  
  
  /**
   * Draws the round result. While slot 3 is empty the match goes on and only the round winner's
   * portrait and win label show; otherwise it shows the match winner's portrait, the labels on the
   * other side and the winner's quote.
   */
  private void paintSlots(Graphics g) {

  // A left state of 0 means player 2 won the round. Player 1's portrait is drawn mirrored when
  // player 1 won.
  if(this.slotStates[3]==0) {
    ((GameConstants.leftPlayer.state==0 ? this.p2s : this.p1s))
		.paintAnimated(g, 88, 110, (GameConstants.leftPlayer.state!=0));

    this.winSprite.paintAnimated(g, 88, 120, false);
	return;
  }
  Turret winner = null;
  if (GameConstants.leftPlayer.state == 0) {
	this.p2s.paintAnimated(g, 116, 110, false);
    this.winSprite.paintAnimated(g, 40, 50, false);
    this.loseSprite.paintAnimated(g, 40, 75, false);
	winner = GameConstants.rightPlayer;
  } else {
    this.p1s.paintAnimated(g, 60, 110, true);
    this.winSprite.paintAnimated(g, 136, 50, false);
    this.loseSprite.paintAnimated(g, 136, 75, false);
	winner = GameConstants.leftPlayer;
  }
    
  // The quote comes from GameConstants.getQuote, chosen by the winning turret's type.
  String winMsg = GameConstants.getQuote(winner.type);
	// The clip confines the white quote box to 166x30 at (5,110).
	g.setClip(5, 110, 166, 30);
  g.setColor(0xffffff);
  g.fillRect(5, 110, 166, 30);
  g.setColor(0x000000);
  g.drawString(winMsg, 88, 118, Graphics.HCENTER|Graphics.TOP);
  }
  
  /**
   * Counts the finished round for its winner and rebuilds the marker states from both win totals.
   * A left state of 0 counts as a right win; any other value counts as a left win.
   */
  private void advanceRound() {
	if(GameConstants.leftPlayer.state==0) {
		GameConstants.rightWins++;
	} else {
		GameConstants.leftWins++;
	}
	  
	// Wins are filled as markers. Red runs from the left edge of the visible range, once per
	// leftWins count, which grows when the left player survives. Green runs from the right edge,
	// once per rightWins count. With matchRounds 3 the range is 2..4, so two wins on either
	// side reach slot 3.
	int writeIndex = 3-GameConstants.matchRounds/2;
    int end = 4+GameConstants.matchRounds/2;
    // Filling restarts from the edges each time, so earlier rounds' markers are rewritten the same
    // way.
    for (int i = 0; writeIndex < end && i < GameConstants.leftWins; i++, writeIndex++)
    {
          this.slotStates[writeIndex] = 1;
      }
    int j = 3+GameConstants.matchRounds/2;
    for (int idx = 0; j >= 3-GameConstants.matchRounds/2 && idx < GameConstants.rightWins; idx++, j--)
    {
          this.slotStates[j] = 2;
      }
      // selectedSlot is the last slot written for the round's winner. With matchRounds 3, a second
      // right win leaves j at 2 and gives slot 3, and a first left win leaves writeIndex at 3 and
      // gives slot 2.
      this.selectedSlot = (GameConstants.leftPlayer.state == 0 ? j + 1 : writeIndex - 1);
}
  
 /**
  * Draws each shown marker along the bottom edge at x 34+18*i, so slot 0 is at 34, slot 3 at the
  * screen centre 88 and slot 6 at 142. Hidden slots, at -1, are skipped.
  */
 private void paintSlotMarkers(Graphics g) {

	for (int i = 0; i < this.slotStates.length; i++) {
		if(this.slotStates[i] >= 0) {
			this.markers[this.slotStates[i]].paintAnimated(g, 34+i*18, 220, false);
		}
	}
}
}
