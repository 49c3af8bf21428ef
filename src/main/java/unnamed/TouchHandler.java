package unnamed;

/**
 * Touch input handler for actor selection.
 * Handles pointer press events to toggle menus and select actors.
 */
final class TouchHandler implements PointerListener {
    private final GameScreen screen;

    TouchHandler(GameScreen host) {
        this.screen = host;
    }

    @Override
    public final boolean pointerMoved(int x, int y) {
        return false;
    }

    @Override
    public final boolean pointerPressed(int x, int y) {
        // Check menu button bounds (10,40) to (110,80)
        if (x > 10 && x < 110 && y > 40 && y < 80) {
            if (y < 62) {
                // Click on tab/menu area
                if (screen.subState == 2 && screen.sideIndex == 0) {
                    // Toggle off - same tab already open
                    screen.handleShopInput(-5);
                } else {
                    // Open menu tab 0
                    screen.subState = 2;
                    screen.sideIndex = 0;
                    screen.refreshSelection();
                }
            } else if (screen.pilotNames.length > 1) {
                // Click on second row with multiple items
                if (screen.subState == 2 && screen.sideIndex == 1) {
                    // Toggle off - same tab already open
                    screen.handleShopInput(-5);
                } else {
                    // Open menu tab 1
                    screen.subState = 2;
                    screen.sideIndex = 1;
                    screen.refreshSelection();
                }
            }
            // Only the menu area reports the tap as consumed; actor taps fall through to false
            // even after changing selection.
            return true;
        }

        // Check actor selection area (120,70) to (230,177)
        if (x > 120 && x < 230 && y > 70 && y < 177) {
            // Rows are 21 px apart with a 19 px hit band, leaving 2 px gaps that do nothing. Row 5
            // starts at 177, past the area bound, so at most rows 0-4 can be hit.
            for (int i = 0; i < UnitTypeRegistry.names.length; i++) {
                // Check each actor's clickable row
                if (x > 122 && x < 229 && y > 72 + i * 21 && y < 72 + i * 21 + 20) {
                    if (screen.subState == 4 && screen.itemIndex == i) {
                        // Toggle off - same actor already selected
                        screen.handleShopInput(-5);
                    } else {
                        // Select this actor
                        screen.subState = 4;
                        screen.itemIndex = i;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public final boolean pointerReleased(int x, int y) {
        return false;
    }
}
