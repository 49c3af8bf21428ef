/*
 * Waits two seconds on its own thread, then, if the sound manager still marks the audio device
 * unavailable, feeds its listener a DEVICE_AVAILABLE event so that playback resumes.
 */
package unnamed;

import javax.microedition.media.PlayerListener;

public final class AudioDeviceWatcher extends Thread
{
	public AudioDeviceWatcher(SoundManager audio)
	{
		this.audio = audio;
	}

	public final void run()
	{
		try
		{
			Thread.sleep(2000L);
		}
		catch(InterruptedException _ex) { }
		if(audio.deviceUnavailable)
			audio.listener.playerUpdate(audio.current, PlayerListener.DEVICE_AVAILABLE, "AUDIO");
	}

	private final SoundManager audio;
}
