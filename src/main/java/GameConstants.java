/*
 * Holds the shared static state of a two-player match and the helpers the rest of the game calls.
 * Round counts, win tallies, pause and round-end flags, the 28-by-4 board grid, both players and a
 * fixed 30-slot bullet pool all live here as public fields that other classes read and write
 * directly. The helpers load images without throwing, draw non-negative random numbers, return
 * per-character data for indices 0 to 5 and fill one of two slot rows.
 */
import java.util.Random;

import javax.microedition.lcdui.Image;

public final class GameConstants {

  public static byte roundsSetting;
  public static byte matchRounds;
  public static byte roundNumber = 0;
  public static byte leftWins;
  public static byte rightWins;
  public static boolean roundOver = false;
  public static boolean easyMode;
  public static byte roundEndTimer = 0;  
  public static boolean isPaused;
  public static byte stageIndex;
   
  /**
   * Zero-filled at class load: 28 rows of 4 byte cells.
   */
  public static byte[][] boardCells = new byte[28][4];  
   
  public static int groundOffset = 0;
   
  public static Turret leftPlayer;        //左边的人
  public static Turret rightPlayer;        //右边的人
  /**
   * Fixed-size pool whose entries start as null; bulletCount is tracked separately and is not tied
   * to this array's length.
   */
  public static Bullet[] bullets = new Bullet[30];
  /**
   * Stays null until assigned elsewhere, so setSlotEntry fails with a NullPointerException if
   * called before that.
   */
  public static short[][] slots = null;
	public static byte bulletCount = 0;
	public static boolean rightPlayerHit = false;
	public static final byte[] MENU_ITEMS = { 0, 1, 2, 3, 4 };
	/**
	 * Empty strings pad the gaps so labels keep fixed indices, such as 17 to 26; getMenuText does
	 * no bounds check.
	 */
	private static String[] menuTexts = { "新游戏", "继续游戏", "游戏设置", "帮助说明", "退出", "", "", "",
      "", "", "", "", "", "", "", "", "", "声音", "请稍候...", "确定", "返回", "", "选择", "后退", "", "开",
      "关", "", "" };

	/**
	 * Any exception from createImage, such as a missing resource or undecodable data, is swallowed
	 * and null is returned, so callers must check for null.
	 */
	public final static Image loadImage(String path)
  {
      Image img = null;
      try
      {
          img = Image.createImage(path);
      }
      catch (Exception e) {}
      return img;
  }

	public static int nextRandom() {
	  // Shifting left one bit and then right one bit without sign extension clears the sign bit,
	  // so the result is always 0 to Integer.MAX_VALUE; for example, -1 becomes 0x7FFFFFFF.
	  return random.nextInt() << 1 >>> 1;
	}

	public static final String getMenuText(int n) {
	  return menuTexts[n];
	}

	/**
	 * Builds a new 7-byte array on every call, so callers may modify it; any n outside 0 to 5
	 * returns null.
	 */
	public static byte[] getCharacterStats(byte n) {
	  byte layout[] = null;
	  byte created[];
	  byte cells[], value;
	  switch (n) {
	  case 0:
	    cells = created = new byte[7];
	    cells[0] = 6;
	    cells[1] = 10;
	    cells[2] = 6;
	    cells[3] = 4;
	    cells[4] = 35;
	    cells[5] = 7;
	    value = 8;
	    cells[6] = value;
	    layout = created;
	    break;
	  case 1:
	    cells = created = new byte[7];
	    cells[0] = 7;
	    cells[1] = 10;
	    cells[2] = 7;
	    cells[3] = 2;
	    cells[4] = 32;
	    cells[5] = 8;
	    value = 8;
	    cells[6] = value;
	    layout = created;
	    break;
	  case 2:
	    cells = created = new byte[7];
	    cells[0] = 7;
	    cells[1] = 10;
	    cells[2] = 15;
	    cells[3] = 1;
	    cells[4] = 25;
	    cells[5] = 10;
	    value = 10;
	    cells[6] = value;
	    layout = created;
	    break;
	  case 3:
	    cells = created = new byte[7];
	    cells[0] = 7;
	    cells[1] = 11;
	    cells[2] = 9;
	    // Index 3 is never set here, so it keeps its default of 0.
	    cells[4] = 30;
	    cells[5] = 8;
	    value = 9;
	    cells[6] = value;
	    layout = created;
	    break;
	  case 4:
	    cells = created = new byte[7];
	    cells[0] = 7;
	    cells[1] = 11;
	    cells[2] = 15;
	    cells[3] = 4;
	    cells[4] = 28;
	    cells[5] = 9;
	    value = 10;
	    cells[6] = value;
	    layout = created;
	    break;
	  case 5:
	    cells = created = new byte[7];
	    cells[0] = 6;
	    cells[1] = 10;
	    cells[2] = 11;
	    cells[3] = 4;
	    cells[4] = 30;
	    cells[5] = 8;
	    value = 9;
	    cells[6] = value;
	    layout = created;
	    break;
	  default:
	    return layout;
	  }
	  return layout;

	}

	/**
	 * Returns null for any index outside 0 to 5.
	 */
	public static String getQuote(int i) {
	  String s = null;
	  switch (i) {
	  default:
	    return s;

	  case 0:
	    s = "\u6CA1\u6709\u6211\u5F97\u4E0D\u5230\u7684\u4E1C\u897F!";
	    return s;

	  case 1:
	    s = "\u6211\u4F1A\u5C04\u4E2D\u4F60\u7684\u5FC3!";
	    return s;

	  case 2:
	    s = "\u5728\u6211\u7684\u773C\u4E2D\u53EA\u6709\u730E\u7269!";
	    return s;

	  case 3:
	    s = "\u9B54\u6CD5\u662F\u6211\u5B58\u5728\u7684\u610F\u4E49!";
	    return s;

	  case 4:
	    s = "\u4E3A\u4E86\u9A91\u58EB\u7684\u5C0A\u4E25\u800C\u6218!";
	    return s;

	  case 5:
	    s = "\u503E\u5012\u5728\u6211\u7684\u7F8E\u8C8C\u4E4B\u4E0B!";
	    break;
	  }
	  return s;

	}

	/**
	 * For an index outside 0 to 5 this still returns an array, but both of its entries are null.
	 */
	public static String[] getCharacterInfo(int i) {
	  String s[] = new String[2];
	  switch (i) {
	  case 0:
	    s[0] = "\u6C49\u65AF";
	    s[1] = "\u76D7\u8D3C";
	    return s;

	  case 1:
	    s[0] = "\u8389\u8389\u5A1C";
	    s[1] = "\u5F13\u7BAD\u624B";
	    return s;

	  case 2:
	    s[0] = "\u5170\u8482";
	    s[1] = "\u706B\u67AA\u624B";
	    return s;

	  case 3:
	    s[0] = "\u96F7\u8499";
	    s[1] = "\u9B54\u6CD5\u5E08";
	    return s;

	  case 4:
	    s[0] = "\u6770\u897F\u5361";
	    s[1] = "\u5723\u9A91\u58EB";
	    return s;

	  case 5:
	    s[0] = "\u62C9\u8FEA\u65AF";
	    s[1] = "\u53EC\u5524\u5E08";
	    break;
	  }
	  return s;

	}

	private static Random random = new Random();
	public static int randomRange(int min, int max) {
	    // The range is inclusive at both ends: randomRange(1, 6) takes nextRandom() % 6, which is
	    // 0 to 5, then adds 1 to give 1 to 6. If max is exactly min - 1, the divisor is zero and
	    // this throws ArithmeticException.
	    return nextRandom() % (max - min + 1) + min;
	}
	
	public static void setSlotEntry(byte type, short x, short y, boolean flag) {
	    // A true flag writes row 0 and a false flag writes row 1; the chosen row needs at least
	    // five entries.
	    int row = flag ? 0 : 1;
	    short[] slot = slots[row];
	    slot[0] = 1;             
	    slot[1] = (short) type;  
	    slot[2] = x;             
	    slot[3] = y;             
	    slot[4] = 80;            
	}

	/**
	 * Returns one fixed text whose sections are separated by newline characters.
	 */
	public static final String getGameIntro() 
	{
		return "游戏说明：\n第三帝国的国王拥有一把叫天使之吻的神剑，为给这把神剑找一个合适的主人，国王向全国发布告示，举行九丈崖御前比试，胜利的人将得到天使之泪和帝国第一勇士的称号，并授予公爵的爵位。狡猾的男贼，自恋的女魔法师，高傲的白魔导师，自信的女骑士，俏皮可爱的弓箭手，冷酷无情的火枪手。各种各样的人齐聚九丈崖，谁能最后胜出？\n\n游戏规则：\n悬崖两边主角自动上下往返移动并自动发射子弹，玩家１按４键可以使左边主角转向移动，玩家２按６键可以使右边主角转向移动。双方发射的子弹击毁悬崖中间的砖块会随机获得道具，当砖块被打空，即可射杀对方，获得该局胜利。\n\n游戏操作：\n玩家１按４键控制左边主角转向\n玩家２按６键控制右边主角转向\n左软按键：确认/返回主菜单 \n右软按键：返回/暂停游戏";
	}
}
