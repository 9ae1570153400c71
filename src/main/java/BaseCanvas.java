import javax.microedition.lcdui.Canvas;

/**
 * Base of the game canvas, holding the state that GameScreen reaches through super.
 */
public abstract class BaseCanvas extends Canvas
{
	/**
	 * flagW is set once the battle sprites are loaded, flagV once the selection sprites are.
	 */
	public boolean flagW = false,
	               flagV = false;

	/**
	 * true for two players, false for one player against the computer.
	 */
	public boolean inPrompt = false;

	/**
	 * The chosen map, 0..2; ready tells that onSelect has loaded its images.
	 */
	public byte    promptIndex = 0;
	public boolean ready = false;
}
