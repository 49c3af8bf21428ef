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
				if(width > maxWidth)
				{
					vector.addElement(line.substring(lineStart, pos));
					lineStart = pos;
					width = font.charWidth(line.charAt(pos));
				}
			}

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
		lineIndex += linesPerPage;
		if(lineIndex >= lines.length)
			lineIndex = lines.length;
	}

	public TextPager2()
	{
	}

	public static InputStream openByName(String s, String s1)
	{
		CountingResourceStream countingresourcestream = new CountingResourceStream(s);
		EntryStream entrystream = null;
		try
		{
			int i = countingresourcestream.read();
			for(int j = 0; j < i; j++)
			{
				String s2 = countingresourcestream.readUtf();
				int k = countingresourcestream.readLittleEndianInt();
				if(s2.startsWith(s1) && (entrystream == null || s2.equals(s1)))
				{
					byte abyte0[] = new byte[k];
					new DataInputStream(countingresourcestream).readFully(abyte0);
					entrystream = new EntryStream(new ByteArrayInputStream(abyte0));
				} else
				{
					countingresourcestream.skipFully(k);
				}
			}
		}
		catch(IOException _ex) { }
		finally
		{
			try
			{
				countingresourcestream.close();
			}
			catch(IOException _ex) { }
		}
		return entrystream;
	}
	
	public static InputStream openByIndex(String s, int j)
	{
		CountingResourceStream countingresourcestream = new CountingResourceStream(s);
		EntryStream entrystream = null;
		try
		{
			if(j < countingresourcestream.read())
			{
				for(int k = 0; k < j; k++)
				{
					countingresourcestream.readUtf();
					countingresourcestream.skipFully(countingresourcestream.readLittleEndianInt());
				}
				countingresourcestream.readUtf();
				int i = countingresourcestream.readLittleEndianInt();
				byte abyte0[] = new byte[i];
				new DataInputStream(countingresourcestream).readFully(abyte0);
				entrystream = new EntryStream(new ByteArrayInputStream(abyte0));
			}
		}
		catch(IOException _ex) { }
		finally
		{
			try
			{
				countingresourcestream.close();
			}
			catch(IOException _ex) { }
		}
		return entrystream;
	}

	private Font font;
	public String lines[];
	private int lineIndex;
	private short lineWidth;
	private short linesPerPage;
}
