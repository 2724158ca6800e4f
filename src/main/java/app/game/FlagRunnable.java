package app.game;

/**
 * Flips deleteMode through setMode, reading it when run, not when built.
 */
final class FlagRunnable implements Runnable {
    private GameScreen screen;

    FlagRunnable(GameScreen screen) {
        super();
        this.screen = screen;
    }

    @Override
    public final void run() {
        this.screen.setMode(!this.screen.deleteMode);
    }
}
