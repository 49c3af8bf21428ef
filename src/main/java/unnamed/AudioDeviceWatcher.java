package unnamed;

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
			audio.listener.playerUpdate(audio.current, "deviceAvailable", "AUDIO");
	}

	private final SoundManager audio;
}
