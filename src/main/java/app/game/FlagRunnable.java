package app.game;

/**
 * Flips deleteMode through RailBuilder.switchMode, reading it when run, not when built.
 */
final class FlagRunnable implements Runnable {
    private RailBuilder screen;

    FlagRunnable(RailBuilder screen) {
        super();
        this.screen = screen;
    }

    @Override
    public final void run() {
        RailBuilder.switchMode(this.screen, !this.screen.deleteMode);
    }
}
