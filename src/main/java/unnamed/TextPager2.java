/*
 * Splits text lines into pieces no wider than 150 pixels in a given font and steps through them
 * nine lines per page. wrap() has to run before nextPage(), which reads lines. Two static helpers
 * copy one entry of a packed resource archive into memory. The archive holds a count, then for
 * each entry a name, a little-endian length and the entry's bytes.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class TextPager2
{
	public TextPager2(Font font)
	{
		lines = null;
		lineWidth = 150;
		linesPerPage = 9;
		this.font = font;
	}

	public final void wrap(String rawLines[])
	{
		Font font = this.font;
		short maxWidth = lineWidth;
		Vector vector = new Vector();
		for(int i = 0; i < rawLines.length; i++)
		{
			String line = rawLines[i];
			int width = 0;
			int lineStart = 0;
			for(int pos = 0; pos < line.length(); pos++)
			{
				width += font.charWidth(line.charAt(pos));
				// The character that overflows begins the next piece, carrying its own width. At a
				// width of 150 with 12-pixel characters, a piece holds 12 characters (144 pixels),
				// and the 13th starts the next piece.
				if(width > maxWidth)
				{
					vector.addElement(line.substring(lineStart, pos));
					lineStart = pos;
					width = font.charWidth(line.charAt(pos));
				}
			}

			// Adds the remaining tail. An empty input line adds nothing, so blank lines do not
			// survive wrapping.
			if(lineStart < line.length())
				vector.addElement(line.substring(lineStart, line.length()));
		}

		String wrapped[] = new String[vector.size()];
		for(int i = 0; i < wrapped.length; i++)
			wrapped[i] = (String)vector.elementAt(i);

		lines = wrapped;
		lineIndex = 0;
	}

	public final void nextPage()
	{
		// Advances one page and clamps at lines.length; 20 lines give indexes 9, 18, then 20.
		lineIndex += linesPerPage;
		if(lineIndex >= lines.length)
			lineIndex = lines.length;
	}

	/**
	 * Leaves the font and lines null and both sizes at zero.
	 */
	public TextPager2()
	{
	}

	public static InputStream openByName(String path, String name)
	{
		CountingResourceStream archive = new CountingResourceStream(path);
		EntryStream entry = null;
		try
		{
			// If a read fails, whatever entry was found before the error is returned, possibly
			// null.
			int entryCount = archive.read();
			for(int j = 0; j < entryCount; j++)
			{
				String entryName = archive.readUtf();
				int length = archive.readLittleEndianInt();
				// Matches names that start with the requested one. The first prefix match is kept
				// unless a later exact match replaces it. Entries that are not taken are skipped
				// by their length.
				if(entryName.startsWith(name) && (entry == null || entryName.equals(name)))
				{
					byte data[] = new byte[length];
					new DataInputStream(archive).readFully(data);
					entry = new EntryStream(new ByteArrayInputStream(data));
				} else
				{
					archive.skipFully(length);
				}
			}
		}
		catch(IOException _ex) { }
		finally
		{
			try
			{
				archive.close();
			}
			catch(IOException _ex) { }
		}
		return entry;
	}
	
	public static InputStream openByIndex(String path, int index)
	{
		CountingResourceStream archive = new CountingResourceStream(path);
		EntryStream entry = null;
		try
		{
			// An index at or beyond the count returns null. Earlier entries are skipped by reading
			// each name and length and then skipping that many bytes.
			if(index < archive.read())
			{
				for(int skipped = 0; skipped < index; skipped++)
				{
					archive.readUtf();
					archive.skipFully(archive.readLittleEndianInt());
				}
				archive.readUtf();
				int length = archive.readLittleEndianInt();
				byte data[] = new byte[length];
				new DataInputStream(archive).readFully(data);
				entry = new EntryStream(new ByteArrayInputStream(data));
			}
		}
		catch(IOException _ex) { }
		finally
		{
			try
			{
				archive.close();
			}
			catch(IOException _ex) { }
		}
		return entry;
	}

	private Font font;
	public String lines[];
	private int lineIndex;
	private short lineWidth;
	private short linesPerPage;
}
