/*
 * Routes pointer input among a growable list of listeners. A press is offered to the children in
 * the order they were added, and the first to accept it receives the following moves and the
 * release. The release ends that capture.
 */
package unnamed;

/**
 * Forwards pointer events to the child that accepted the last press.
 */
public class ChildGroup implements PointerListener {
	private PointerListener[] children;
	private int childCount;
	private PointerListener activeChild;

	/**
	 * Storage starts at 10 slots on the first add and grows by 10 whenever it is full; duplicates
	 * are kept.
	 */
	public final void addChild(PointerListener listener) {
		if (this.children == null) {
			this.children = new PointerListener[10];
		}
		if (this.childCount >= this.children.length) {
			final PointerListener[] grown = new PointerListener[this.childCount + 10];
			System.arraycopy(this.children, 0, grown, 0, this.childCount);
			this.children = grown;
		}
		this.children[this.childCount++] = listener;
	}

	public final boolean pointerMoved(final int x, final int y) {
		if (this.activeChild != null) {
			this.activeChild.pointerMoved(x, y);
			return true;
		}
		return false;
	}

	/**
	 * A press that no child accepts leaves activeChild null, so later moves and releases return
	 * false.
	 */
	public boolean pointerPressed(final int x, final int y) {
		for (int i = 0; i < this.childCount; ++i) {
			if (this.children[i].pointerPressed(x, y)) {
				this.activeChild = this.children[i];
				return true;
			}
		}
		return false;
	}

	public final boolean pointerReleased(final int x, final int y) {
		if (this.activeChild != null) {
			this.activeChild.pointerReleased(x, y);
			// Clearing the capture here means the next press is offered to every child again.
			this.activeChild = null;
			return true;
		}
		return false;
	}
}
