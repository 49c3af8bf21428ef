package unnamed;

import javax.microedition.lcdui.Graphics;

import zh.system.GameMIDlet;

// Scrollable list with a scrollbar, driven by keys and pointer.
public class ScrollableList implements PointerListener
{
	public LightningEffect owner;
	private int itemCount;
	private int[] itemIndices;
	public int selectedIndex;
	private int scrollOffset;
	
	// pressed state
	public int pressMode;
	public boolean upPressed;
	public boolean downPressed;
	
	// geometry
	private int x;
	private int y;
	private int width;
	public final int height;
	private int visibleRows;
	
	// scrollbar bounds
	private int scrollX;
	private int upButtonY;
	private int downButtonY;
	private int sbTop;
	private int sbHeight;
	
	// scrollbar "thumb" area
	private int thumbY;
	private int thumbHeight;
	
	// cached version stamp for view sync
	public int syncedVersion;
	
	// drag state
	private boolean dragging = false;
	private int dragStartThumbY;
	private int dragStartY;
	
	public ScrollableList(LightningEffect owner)
	{
		this.owner = owner;
		x = 122;
		y = 60;
		width = 110;
		visibleRows = 7;
		
		height = 149;
		scrollX = 221;
		upButtonY = 62;
		// With y 60 and height 149, downButtonY is 198, sbTop is 73 and sbHeight is 124.
		// downButtonY uses the literal 60, so keep it equal to y.
		downButtonY = 60 + height - 1 - 10;
		sbTop = upButtonY + 10 + 1;
		sbHeight = downButtonY - sbTop - 1;
		
		scrollOffset = 0;
		selectedIndex = 0;
		// updateThumb divides by owner.segmentCount, which must be non-zero when this runs.
		updateThumb();
		
		// force a sync on first draw
		this.syncedVersion = owner.seed + 1;
	}
	
	// rebuild the visible item indices when the owner's data changed
	public final void syncItems()
	{
		// Every segment index is kept, so row i maps to segment i. If the list shrank past the
		// selection, the last item is selected and shown on the bottom row; an empty list leaves
		// selectedIndex at -1.
		if(this.syncedVersion != owner.seed)
		{
			int matchCount = 0;
			int[] tempIndices = new int[owner.segmentCount];
			for(int i = 0; i < owner.segmentCount; i++)
			{
				tempIndices[matchCount] = i;
				matchCount++;
			}
			
			// copy to final array
			this.itemIndices = new int[matchCount];
			System.arraycopy(tempIndices, 0, this.itemIndices, 0, matchCount);
			
			// update item count
			this.itemCount = this.itemIndices.length;
			
			// adjust selection if out of bounds
			if(this.selectedIndex >= this.itemCount)
			{
				this.selectedIndex = this.itemCount - 1;
				this.scrollOffset = this.itemCount - visibleRows;
				if(this.scrollOffset < 0)
				{
					this.scrollOffset = 0;
				}
			}
			
			this.syncedVersion = owner.seed;
		}
	}
	
	// draw only the visible rows
	public final void drawList(Graphics g)
	{
		// check if sync needed
		if(this.syncedVersion != owner.seed)
		{
			this.syncItems();
		}
		
		// draw list tiles background
		TileBackground.fillTiled(g, x, y, width, height);
		
		LightningEffect.clipToScreen(g);
		
		int contentY = y + 2;
		
		// Rows are 20 px plus a 1 px separator, so 7 * 21 + 2 = 149 fills the height.
		// pointerPressed uses the same pitch.
		for(int row = 0, rowY = contentY;
			row < visibleRows && scrollOffset + row < itemCount;
			row++, rowY += 20 + 1)
		{
			// get entry for this visible row
			int[] contact = null;
			// A missing or short entry leaves contact null, and the row is drawn without a label.
			try
			{
				int contactIndex = itemIndices[scrollOffset + row];
				contact = owner.segments[contactIndex];
			}
			catch(NullPointerException e) 	{} // ignore exception
			catch(ArrayIndexOutOfBoundsException e)	{}
			
			// row separator
			g.setColor(0x00);
			g.drawLine(x, rowY - 1, scrollX - 2, rowY - 1);
			
			// highlight selected
			int itemWidth = scrollX - x - 6;
			if(scrollOffset + row == selectedIndex)
			{
				g.setColor(0x33652B);
				g.fillRect(x + 2, rowY, itemWidth, 20);
				
				// border
				g.setColor(0x52C644);
				g.drawRect(x + 2, rowY, itemWidth, 20 - 1);
			}
			
			// draw entry label
			if(contact != null)
			{
				g.setColor(owner.parts[contact[0]].color);
				
				// draw name
				g.setColor(0xFFFFFF);
				// The label is anchored at the row's bottom-left edge.
				g.drawString(owner.parts[contact[0]].name, x + 1 + 2, rowY + 20, Graphics.BOTTOM | Graphics.LEFT);
				
			}
		}
		
		// draw frame
		LightningEffect.drawFramedRect(g, x, y, width, height);
		
		// draw scrollbar
		// top button
		if(upPressed)
		{
			g.setColor(0x33652B);
		}
		else
		{
			g.setColor(0x52C644);
		}
		g.fillRect(scrollX, upButtonY, 10, 10);
		
		// bottom button
		if(downPressed)
		{
			g.setColor(0x33652B);
		}
		else
		{
			g.setColor(0x52C644);
		}
		g.fillRect(scrollX, downButtonY, 10, 10);
		
		// bar
		if(dragging)
		{
			g.setColor(0x33652B);
		}
		else
		{
			g.setColor(0x52C644);
		}
		g.fillRect(scrollX, thumbY, 10, thumbHeight);
		
		// scrollbar separator line
		g.setColor(0x52C644);
		g.drawLine(scrollX - 2, y, scrollX - 2, y + height);
		
		// dark lines on both sides of the separator
		g.setColor(0x000000);
		g.drawLine(scrollX - 3, y + 1, scrollX - 3, y + height - 2);
		g.drawLine(scrollX - 1, y + 1, scrollX - 1, y + height - 2);
	}
	
	// get selected entry data
	public final int[] getSelectedData()
	{
		// This needs a valid selection; with selectedIndex at -1 it throws.
		int actualIndex = itemIndices[selectedIndex];
		return owner.segments[actualIndex];
	}
	
	// ===== scrollbar movement helpers =====
	
	// update thumb position based on scroll state
	private void updateThumb()
	{
		// With sbHeight 124, 20 segments, 7 rows and offset 5: thumbY = 73 + 31 = 104 and
		// thumbHeight = 74 - 31 = 43. Taking the height as a difference of two rounded ends keeps
		// the thumb bottom exact.
		thumbY = sbTop + (sbHeight * scrollOffset / owner.segmentCount);
		thumbHeight = sbHeight * (visibleRows + scrollOffset) / owner.segmentCount -
			(sbHeight * scrollOffset / owner.segmentCount);
	}
	
	// move selection up
	public final void moveUp()
	{
		// An empty list sets the selection to -1. Otherwise the selection stops at 0, and
		// scrolling keeps it within the visible rows.
		if(itemCount > 0)
		{
			selectedIndex--;
			if(selectedIndex < 0)
			{
				selectedIndex = 0;
			}
			// adjust scroll view if needed
			if(scrollOffset > selectedIndex)
			{
				scrollOffset = selectedIndex;
				updateThumb();
			}
			else if(scrollOffset < selectedIndex - visibleRows + 1)
			{
				scrollOffset = selectedIndex - visibleRows + 1;
				updateThumb();
			}
		}
		else
		{
			selectedIndex = -1;
		}
	}
	
	// move selection down
	public final void moveDown()
	{
		selectedIndex++;
		// Clamping to 0 first and to itemCount - 1 last means an empty list ends at -1.
		if(selectedIndex < 0)
		{
			selectedIndex = 0;
		}
		if(selectedIndex >= itemCount)
		{
			selectedIndex = itemCount - 1;
		}
		// adjust scroll view if needed
		if(scrollOffset > selectedIndex)
		{
			scrollOffset = selectedIndex;
			updateThumb();
		}
		else
		{
			if(scrollOffset < selectedIndex - visibleRows + 1)
			{
				scrollOffset = selectedIndex - visibleRows + 1;
				updateThumb();
			}
		}
	}
	
	// ===== scrollbar page movement helpers =====
	
	// move page up (scroll up by visible rows)
	public final void pageUp()
	{
		// Page moves keep the selection on the same visible row: offset 10 with selection 12
		// becomes offset 3 with selection 5.
		if(itemCount > 0)
		{
			// save relative position from top of visible area
			int relativeIndex = selectedIndex - scrollOffset;
			// move scroll offset up by one page
			scrollOffset -= visibleRows;
			if(scrollOffset < 0)
			{
				scrollOffset = 0;
			}
			// update selected index to maintain relative position
			selectedIndex = scrollOffset + relativeIndex;
			if(selectedIndex < 0)
			{
				selectedIndex = 0;
			}
		}
		else
		{
			selectedIndex = -1;
		}
		updateThumb();
	}
	
	// move page down (scroll down by visible rows)
	public final void pageDown()
	{
		// save relative position from top of visible area
		int relativeIndex = selectedIndex - scrollOffset;
		// move scroll offset down by one page
		scrollOffset += visibleRows;
		// The bound uses owner.segmentCount, which equals itemCount because syncItems keeps every
		// segment. With 20 segments, offset 10 moves to 13 and selection 12 moves to 15.
		if(scrollOffset > owner.segmentCount - visibleRows)
		{
			scrollOffset = owner.segmentCount - visibleRows;
		}
		if(scrollOffset < 0)
		{
			scrollOffset = 0;
		}
		// update selected index to maintain relative position
		selectedIndex = scrollOffset + relativeIndex;
		if(selectedIndex > owner.segmentCount - 1)
		{
			selectedIndex = owner.segmentCount - 1;
		}
		updateThumb();
	}
	
	public void showSelected()
	{
		GameMIDlet.testout("select: "+selectedIndex+" name: "+owner.parts[getSelectedData()[0]].name);
	}
	
	// ===== pointer support =====
	
	public final boolean pointerMoved(int mx, int my)
	{
		if(dragging)
		{
			// move thumb by same delta
			thumbY = dragStartThumbY + (my - dragStartY);
			// clamp thumb to track bounds
			if(thumbY < sbTop)
			{
				thumbY = sbTop;
			}
			else if(thumbY > sbTop + sbHeight - thumbHeight)
			{
				thumbY = sbTop + sbHeight - thumbHeight;
			}
			
			// calculate scroll offset from thumb position
			scrollOffset = (thumbY - sbTop) / (sbHeight / owner.segmentCount);
			return true;
		}
		return false;
	}
	
	public final boolean pointerPressed(int mx, int my)
	{
		// Strict comparisons make border pixels miss. Rows use drawList's 21 px pitch. The
		// scrollbar bands are tested top to bottom, which relies on upButtonY < thumbY < sbTop +
		// sbHeight < downButtonY + 10.
		if(mx > x && mx < scrollX)
		{
			// check each visible row
			int rowY = y + 2;
			for(int i = 0; i < visibleRows; i++)
			{
				if(my > rowY && my < rowY + 20)
				{
					int clickedIndex = scrollOffset + i;
					if(clickedIndex >= itemCount)
					{
						// Taps on empty rows are still consumed.
						return true;
					}
		
					// A first tap selects a row; tapping the selected row again calls
					// showSelected.
					if(clickedIndex == selectedIndex)
					{
						showSelected();
					}
					else
					{
						selectedIndex = clickedIndex;
					}
					return true;
				}
				rowY += 20 + 1;
			}
		}
		else if(mx > scrollX && mx < x + width)
		{
			// above top button
			if(my < upButtonY)
			{
				return false;
			}
			else if(my < upButtonY + 10)
			{
				// press top button
				pressMode = 0;
				upPressed = true;
				moveUp();
			}
			else if(my < thumbY)
			{
				// inner top track area - move up by one page
				pageUp();
				
				// prepare for drag
				dragStartThumbY = thumbY;
				dragStartY = my;
				dragging = true;
			}
			else if(my < thumbY + thumbHeight) // thumb
			{
				// prepare for drag
				dragStartThumbY = thumbY;
				dragStartY = my;
				dragging = true;
			}
			else if(my < sbTop + sbHeight)
			{
				// inner bottom track area - move down by one page
				pageDown();
				
				// prepare for drag
				dragStartThumbY = thumbY;
				dragStartY = my;
				dragging = true;
			}
			else if(my < downButtonY + 10)
			{
				// press bottom button
				pressMode = 0;
				downPressed = true;
				
				moveDown();
			}
			else
			{
				// below bottom button
				return false;
			}
			
			return true;
		}
		return false;
	}
	
	public final boolean pointerReleased(int mx, int my)
	{
		// Any release clears all press and drag state, and it never consumes the event.
		upPressed = false;
		downPressed = false;
		dragging = false;
		return false;
	}
}
