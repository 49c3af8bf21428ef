/*
 * Runs plane and item registration, then difficulty setup, off the calling thread.
 */
package unnamed;

final class InitThread extends Thread
{
	public final void run()
	{
		GameData.registerPlanes();
		GameData.registerItems();
		Difficulty.init();
	}
	
}
