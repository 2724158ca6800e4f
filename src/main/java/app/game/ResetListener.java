package app.game;

import app.util.EventCallback;

/**
 * Ignores the event name and arguments. Any event sets stage 2 and drops routeSolver.
 */
final class ResetListener implements EventCallback {
    private RailBuilder screen;

    ResetListener(RailBuilder screen) {
        super();
        this.screen = screen;
    }

    @Override
    public final void onEvent(String eventName, Object[] args) {
        this.screen.stage = 2;
        this.screen.routeSolver = null;
    }
}
