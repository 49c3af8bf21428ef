/*
 * Reacts to player events for the sound manager by logging each one and updating the manager's
 * shared fields. Device availability sets or clears the unavailable flag, and regaining the device
 * resumes playback. End of media rewinds the player and replays it until the loop budget runs out.
 * A stop event starts any track that play() queued.
 */
package unnamed;

import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

import zh.system.GameMIDlet;

final class AudioEventListener
	implements PlayerListener
{
	AudioEventListener(SoundManager audio)
	{
		this.audio = audio;
	}

	public final void playerUpdate(Player player, String event, Object eventData)
	{
		if(event == CLOSED)
			GameMIDlet.cout("MediaPlayerEvent: CLOSED");
		else
		if(event == DEVICE_AVAILABLE)
		{
			GameMIDlet.cout("MediaPlayerEvent: DEVICE_AVAILABLE");
			audio.deviceUnavailable = false;
			audio.resume();
		} else
		if(event == DEVICE_UNAVAILABLE)
		{
			GameMIDlet.cout("MediaPlayerEvent: DEVICE_UNAVAILABLE");
			audio.deviceUnavailable = true;
		} else
		if(event == DURATION_UPDATED)
			GameMIDlet.cout("MediaPlayerEvent: DURATION_UPDATED");
		else
		if(event == END_OF_MEDIA)
		{
			GameMIDlet.cout("MediaPlayerEvent: END_OF_MEDIA");
			// loopsLeft starts at the manager's loop count. With the default of -1 it goes to -2,
			// -3 and so on and never reaches zero, so the track repeats. With a count of 1 it
			// reaches zero after one play, and the manager is left idle.
			audio.loopsLeft--;
			try
			{
				audio.current.setMediaTime(0L);
			}
			catch(MediaException _ex) { }
			if(audio.loopsLeft != 0)
			{
				try
				{
					audio.current.start();
				}
				catch(MediaException _ex) { }
			} else
			{
				audio.playingIndex = -1;
				audio.current = null;
			}
		} else
		if(event == ERROR)
			GameMIDlet.cout("MediaPlayerEvent: ERROR");
		else
		if(event == STARTED)
			GameMIDlet.cout("MediaPlayerEvent: STARTED");
		else
		if(event == STOPPED)
		{
			GameMIDlet.cout("MediaPlayerEvent: STOPPED");
			// play() stores the wanted slot in resumeIndex and then stops the current player, so
			// the queued track starts here once the stop has happened. Resetting the index to -1
			// afterwards keeps later stops from restarting it.
			if(audio.resumeIndex >= 0)
			{
				try
				{
					audio.startSource(audio.resumeIndex);
				}
				catch(MediaException _ex) { }
				audio.resumeIndex = -1;
			}
		} else
		if(event.equals(VOLUME_CHANGED))
			GameMIDlet.cout("MediaPlayerEvent: VOLUME_CHANGED");
	}

	private final SoundManager audio;
}
