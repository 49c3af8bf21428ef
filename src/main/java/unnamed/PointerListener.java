package unnamed;

public interface PointerListener {

    boolean pointerPressed(int x, int y);

    boolean pointerReleased(int x, int y);

    boolean pointerMoved(int x, int y);
}
