import javax.microedition.lcdui.Canvas;

/**
 * Base of the game canvas, holding the state that GameScreen reaches through super.
 */
public abstract class BaseCanvas extends Canvas
{
	public boolean battleSpritesLoaded = false,
	               selectionSpritesLoaded = false;

	/**
	 * true for two players, false for one player against the computer.
	 */
	public boolean twoPlayers = false;

	/**
	 * The chosen map, 0..2; mapLoaded tells that loadMap has loaded its images.
	 */
	public byte    mapIndex = 0;
	public boolean mapLoaded = false;
}
