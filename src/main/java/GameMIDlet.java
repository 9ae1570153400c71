/*
 * Creates one GameScreen on the first startApp and restarts its loop thread on every start. Pause
 * and destroy stop that thread, and destroy also ends the MIDlet.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GameMIDlet extends MIDlet
{
	public Display display = null;

	private GameScreen game = null;

	public final void startApp()
	{
		display = Display.getDisplay(this);
		try
		{
			if (game == null)
			{
				game = new GameScreen(this);
			}
			game.start();
			display.setCurrent(game);
		}
		catch (Exception ex)
		{
			// Any failure while building or starting the screen is rethrown unchecked.
			throw new RuntimeException(ex);
		}
	}
	
	public final void pauseApp()
	{
		game.stop();
	}
	
	public final void destroyApp(final boolean unconditional)
	{
		game.stop();
		quit();
	}

	public final void quit()
	{
		notifyDestroyed();
	}
}
