import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the billing service that sends the text messages paying for the game. It sends
 * nothing, reads no resource and answers unpaid; only a test's own call sets paid.
 */
public class UnlockChecker
{
	public static boolean paid = false;

	public UnlockChecker(final MIDlet midlet, final String resource)
	{
	}

	/**
	 * Asks the billing for one level, 1..4; the answer is paid.
	 */
	public boolean isUnlocked(final int level, final boolean send)
	{
		return paid;
	}
}
