/*
 * Callback that, for any event name and arguments, sets the builder's stage to 2 and drops its
 * routeSolver.
 */
package app.game;

import app.util.EventCallback;

final class ResetListener implements EventCallback {
    private RailBuilder builder;

    ResetListener(RailBuilder builder) {
        super();
        this.builder = builder;
    }

    @Override
    public final void onEvent(String eventName, Object[] args) {
        this.builder.stage = 2;
        this.builder.routeSolver = null;
    }
}
