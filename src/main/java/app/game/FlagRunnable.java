package app.game;

/**
 * Flips deleteMode through RailBuilder.switchMode, reading it when run, not when built.
 */
final class FlagRunnable implements Runnable {
    private RailBuilder builder;

    FlagRunnable(RailBuilder builder) {
        super();
        this.builder = builder;
    }

    @Override
    public final void run() {
        RailBuilder.switchMode(this.builder, !this.builder.deleteMode);
    }
}
