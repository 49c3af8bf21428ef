/*
 * Launches the game on a sound prompt screen that leads on to the main menu.
 */
package unnamed;

import zh.system.GameMIDlet;

public class GameApp extends GameMIDlet
{
	public GameApp()
	{
		super(new SoundPromptScreen(new MainMenuScreen(), MainMenuScreen.newWorkerThread()));
	}
}
