/*
 * A single shared manager that keeps a growable table of prefetched MIDI and WAV players keyed by
 * resource path. It plays one player at a time and stores the on/off flag and the volume in a
 * record store. When nothing is playing, play() starts the track at once. Otherwise it queues the
 * slot in resumeIndex and stops the current player, and the listener then starts the queued track
 * on STOPPED. The listener also drives looping and device availability through the package-level
 * fields.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Control;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class SoundManager
{
	private SoundManager()
	{
		players = null;
		sources = null;
		count = 0;
	}

	public final void preload(String path)
	{
		// The first call creates three-slot arrays. Later calls return early for a path already
		// loaded and, when full, grow both arrays by three, so loading a fourth path yields arrays
		// of six.
		if(players == null || sources == null)
		{
			players = new Player[3];
			sources = new String[3];
			count = 0;
		} else
		{
			for(int i = 0; i < count; i++)
				if(sources[i].equals(path))
					return;

			if(count >= players.length)
			{
				Player grownPlayers[] = new Player[count + 3];
				System.arraycopy(players, 0, grownPlayers, 0, count);
				players = grownPlayers;
				String grownSources[] = new String[count + 3];
				System.arraycopy(sources, 0, grownSources, 0, count);
				sources = grownSources;
			}
		}
		try
		{
			// If creation fails, nothing is recorded, and count covers only the paths that
			// produced a player.
			Player player = createPlayer(path);
			players[count] = player;
			sources[count] = path;
			count++;
		}
		catch(Exception _ex) { }
	}

	private Player createPlayer(String path)
		throws IOException, MediaException
	{
		InputStream stream = getClass().getResourceAsStream(path);
		Player player;
		try
		{
			// The content type comes from the path suffix. Any other suffix throws, and the stream
			// is closed before the exception is rethrown.
			if(path.endsWith("wav"))
				player = Manager.createPlayer(stream, "audio/x-wav");
			else
			if(path.endsWith("mid"))
				player = Manager.createPlayer(stream, "audio/midi");
			else
				throw new MediaException();
		}
		catch(MediaException _ex)
		{
			stream.close();
			throw _ex;
		}
		player.addPlayerListener(listener);
		// Steps the player up to PREFETCHED, checking its state before each step.
		if(player.getState() == Player.UNREALIZED)
			player.realize();
		if(player.getState() == Player.REALIZED)
			player.prefetch();
		return player;
	}

	public final void play(String path)
	{
		if(playingIndex >= 0)
		{
			// Asking for the track that is already playing does nothing.
			if(sources[playingIndex].equals(path))
				return;
			preload(path);
			for(int i = 0; i < count; i++)
			{
				if(!sources[i].equals(path))
					continue;
				resumeIndex = i;
				break;
			}

			// The queued slot is started by the listener on STOPPED, not here.
			pause();
		} else
		{
			preload(path);
			for(int j = 0; j < count; j++)
			{
				if(!sources[j].equals(path))
					continue;
				try
				{
					startSource(j);
				}
				catch(MediaException _ex) { }
				return;
			}

		}
	}

	public final void pause()
	{
		if(current != null)
		{
			try
			{
				// While the device is unavailable, pause leaves the player running and only logs.
				if(deviceUnavailable)
				{
					System.out.println("[SynchroAudio.pause()] Audio Device Unavailable!");
					return;
				}
				current.stop();
			}
			catch(MediaException _ex)
			{
				return;
			}
			// Polls in 10 ms steps until the player leaves STARTED, so callers return with
			// playback stopped.
			while(current.getState() == Player.STARTED)
				try
				{
					Thread.sleep(10L);
				}
				catch(InterruptedException _ex) { }

		}
	}

	public final void resume()
	{
		if(deviceUnavailable)
		{
			System.out.println("[SynchroAudio.resume()] Audio Device Unavailable!");
			return;
		}
		if(current != null && enabled)
			try
			{
				if(current.getState() == Player.UNREALIZED)
					current.realize();
				if(current.getState() == Player.REALIZED)
					current.prefetch();
				if(current.getState() == Player.PREFETCHED)
					current.start();
			}
			catch(MediaException _ex) { }
	}

	public final void reloadCurrent()
	{
		// Closes the active player and its table entry and puts a fresh player for the same path
		// in the slot. The path stays loaded, but nothing plays afterwards.
		if(playingIndex >= 0)
		{
			if(current != null)
				current.close();
			players[playingIndex].close();
			try
			{
				players[playingIndex] = createPlayer(sources[playingIndex]);
			}
			catch(IOException _ex) { }
			catch(MediaException _ex) { }
			playingIndex = -1;
			current = null;
		}
	}

	public final void closeAll()
	{
		// Closes from the last entry down. A failing close still clears its slot in the finally
		// block.
		for(int i = count; i > 0;)
		{
			i--;
			try
			{
				players[i].close();
			}
			catch(Exception _ex) { }
			finally
			{
				players[i] = null;
				sources[i] = null;
			}
		}

		count = 0;
		playingIndex = -1;
		current = null;
	}

	final void startSource(int index)
		throws MediaException
	{
		if(enabled)
		{
			playingIndex = index;
			current = players[index];
			// A closed player is recreated from its stored path before it is started.
			if(current.getState() == Player.CLOSED)
				try
				{
					current = players[index] = createPlayer(sources[index]);
				}
				catch(IOException _ex) { }
			// Resets the loop budget; with loopCount at -1 the listener never counts down to zero.
			loopsLeft = loopCount;
			if(deviceUnavailable)
			{
				System.out.println("[SynchroAudio.start()] Audio Device Unavailable!");
				return;
			}
			setVolume(volume);
			current.start();
		}
	}

	public final void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
		if(enabled)
			resume();
		else
			pause();
	}

	public final void setVolume(int level)
	{
		// Clamps the level to 0..100, so 150 becomes 100 and -5 becomes 0.
		if(level <= 0)
			volume = 0;
		else
		if(level > 100)
			volume = 100;
		else
			volume = level;
		if(current == null)
			return;
		VolumeControl control = null;
		Control controls[] = current.getControls();
		// Walks the controls from the last one down and keeps the first that casts to
		// VolumeControl. If none does, control stays null and no volume is applied.
		int j = controls == null ? 0 : controls.length;
		do
		{
			if(j <= 0)
				break;
			j--;
			try
			{
				control = (VolumeControl)controls[j];
			}
			catch(ClassCastException _ex)
			{
				continue;
			}
			break;
		} while(true);
		if(control != null)
		{
			// A volume of 0 mutes instead of setting the level, and any other level unmutes first.
			if(volume == 0)
			{
				control.setMute(true);
				return;
			}
			if(control.isMuted())
				control.setMute(false);
			control.setLevel(volume);
		}
	}

	public final boolean loadVolume(String storeName)
	{
		RecordStore store = null;
		try
		{
			store = RecordStore.openRecordStore(storeName, false);
			if(store.getNumRecords() > 0)
			{
				// Record 1 holds two bytes, the enabled flag and then the volume, as written by
				// saveVolume. Only the volume is read back.
				setVolume(store.getRecord(1)[1]);
				return true;
			}
		}
		catch(RecordStoreFullException _ex) { }
		catch(RecordStoreNotFoundException _ex)
		{
			return false;
		}
		catch(RecordStoreException _ex) { }
		finally
		{
			if(store != null)
				try
				{
					store.closeRecordStore();
				}
				catch(RecordStoreException _ex) { }
		}
		return false;
	}

	public final void saveVolume(String storeName)
	{
		RecordStore store = null;
		try
		{
			store = RecordStore.openRecordStore(storeName, true);
			byte record[] = new byte[2];
			record[0] = (byte)(enabled ? 1 : 0);
			record[1] = (byte)volume;
			// Overwrites record 1 when it exists and adds it otherwise, so the store keeps a
			// single record.
			if(store.getNumRecords() > 0)
				store.setRecord(1, record, 0, 2);
			else
				store.addRecord(record, 0, 2);
		}
		catch(RecordStoreFullException _ex) { }
		catch(RecordStoreNotFoundException _ex) { }
		catch(RecordStoreException _ex) { }
		finally
		{
			if(store != null)
				try
				{
					store.closeRecordStore();
				}
				catch(RecordStoreException _ex) { }
		}
	}

	public static SoundManager getInstance()
	{
		// Created lazily on first request, without synchronization.
		if(instance == null)
			instance = new SoundManager();
		return instance;
	}

	/**
	 * The active player, shared with the listener; null when nothing plays.
	 */
	Player current;
	/**
	 * Slot queued by play() to start on the next STOPPED event; -1 when none is queued.
	 */
	int resumeIndex = -1;
	/**
	 * Table slot of the active player; -1 when idle.
	 */
	public int playingIndex = -1;
	private Player players[];
	public String sources[];
	private int count;
	private int loopCount = -1;
	public int volume = 50;
	public boolean enabled = true;
	/**
	 * Plays left in the current loop, decremented by the listener on END_OF_MEDIA.
	 */
	int loopsLeft;
	/**
	 * Set and cleared only by the listener; while true, starting, pausing and resuming log a
	 * message and leave the player alone.
	 */
	boolean deviceUnavailable;
	private static SoundManager instance;
	/**
	 * Built together with the manager, and createPlayer attaches it to every player it makes.
	 */
	final PlayerListener listener = new AudioEventListener(this);
}
