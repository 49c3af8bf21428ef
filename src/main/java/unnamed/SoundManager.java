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

	public final void preload(String s)
	{
		if(players == null || sources == null)
		{
			players = new Player[3];
			sources = new String[3];
			count = 0;
		} else
		{
			for(int i = 0; i < count; i++)
				if(sources[i].equals(s))
					return;

			if(count >= players.length)
			{
				Player aplayer[] = new Player[count + 3];
				System.arraycopy(players, 0, aplayer, 0, count);
				players = aplayer;
				String as[] = new String[count + 3];
				System.arraycopy(sources, 0, as, 0, count);
				sources = as;
			}
		}
		try
		{
			Player player = createPlayer(s);
			players[count] = player;
			sources[count] = s;
			count++;
		}
		catch(Exception _ex) { }
	}

	private Player createPlayer(String s)
		throws IOException, MediaException
	{
		InputStream inputstream = getClass().getResourceAsStream(s);
		Player player;
		try
		{
			if(s.endsWith("wav"))
				player = Manager.createPlayer(inputstream, "audio/x-wav");
			else
			if(s.endsWith("mid"))
				player = Manager.createPlayer(inputstream, "audio/midi");
			else
				throw new MediaException();
		}
		catch(MediaException _ex)
		{
			inputstream.close();
			throw _ex;
		}
		player.addPlayerListener(listener);
		if(player.getState() == 100)
			player.realize();
		if(player.getState() == 200)
			player.prefetch();
		return player;
	}

	public final void play(String s)
	{
		if(playingIndex >= 0)
		{
			if(sources[playingIndex].equals(s))
				return;
			preload(s);
			for(int i = 0; i < count; i++)
			{
				if(!sources[i].equals(s))
					continue;
				resumeIndex = i;
				break;
			}

			pause();
		} else
		{
			preload(s);
			for(int j = 0; j < count; j++)
			{
				if(!sources[j].equals(s))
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
			while(current.getState() == 400)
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
				if(current.getState() == 100)
					current.realize();
				if(current.getState() == 200)
					current.prefetch();
				if(current.getState() == 300)
					current.start();
			}
			catch(MediaException _ex) { }
	}

	public final void reloadCurrent()
	{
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

	final void startSource(int i)
		throws MediaException
	{
		if(enabled)
		{
			playingIndex = i;
			current = players[i];
			if(current.getState() == 0)
				try
				{
					current = players[i] = createPlayer(sources[i]);
				}
				catch(IOException _ex) { }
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

	public final void setEnabled(boolean flag)
	{
		enabled = flag;
		if(flag)
			resume();
		else
			pause();
	}

	public final void setVolume(int i)
	{
		if(i <= 0)
			volume = 0;
		else
		if(i > 100)
			volume = 100;
		else
			volume = i;
		if(current == null)
			return;
		Object obj = null;
		Control acontrol[];
		int j = (acontrol = current.getControls()) == null ? 0 : acontrol.length;
		do
		{
			if(j <= 0)
				break;
			j--;
			try
			{
				obj = (VolumeControl)acontrol[j];
			}
			catch(ClassCastException _ex)
			{
				continue;
			}
			break;
		} while(true);
		if(obj != null)
		{
			if(volume == 0)
			{
				((VolumeControl) (obj)).setMute(true);
				return;
			}
			if(((VolumeControl) (obj)).isMuted())
				((VolumeControl) (obj)).setMute(false);
			((VolumeControl) (obj)).setLevel(volume);
		}
	}

	public final boolean loadVolume(String s)
	{
		RecordStore recordstore = null;
		try
		{
			if((recordstore = RecordStore.openRecordStore(s, false)).getNumRecords() > 0)
			{
				setVolume(recordstore.getRecord(1)[1]);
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
			if(recordstore != null)
				try
				{
					recordstore.closeRecordStore();
				}
				catch(RecordStoreException _ex) { }
		}
		return false;
	}

	public final void saveVolume(String s)
	{
		RecordStore recordstore = null;
		try
		{
			recordstore = RecordStore.openRecordStore(s, true);
			byte abyte0[] = new byte[2];
			abyte0[0] = (byte)(enabled ? 1 : 0);
			abyte0[1] = (byte)volume;
			if(recordstore.getNumRecords() > 0)
				recordstore.setRecord(1, abyte0, 0, 2);
			else
				recordstore.addRecord(abyte0, 0, 2);
		}
		catch(RecordStoreFullException _ex) { }
		catch(RecordStoreNotFoundException _ex) { }
		catch(RecordStoreException _ex) { }
		finally
		{
			if(recordstore != null)
				try
				{
					recordstore.closeRecordStore();
				}
				catch(RecordStoreException _ex) { }
		}
	}

	public static SoundManager getInstance()
	{
		if(instance == null)
			instance = new SoundManager();
		return instance;
	}

	Player current;
	int resumeIndex = -1;
	public int playingIndex = -1;
	private Player players[];
	public String sources[];
	private int count;
	private int loopCount = -1;
	public int volume = 50;
	public boolean enabled = true;
	int loopsLeft;
	boolean deviceUnavailable;
	private static SoundManager instance;
	final PlayerListener listener = new AudioEventListener(this);
}
