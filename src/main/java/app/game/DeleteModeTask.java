package app.game;

/**
 * Flips deleteMode through RailBuilder.switchMode, reading it when run, not when built.
 */
final class DeleteModeTask implements Runnable {
    private RailBuilder builder;

    DeleteModeTask(RailBuilder builder) {
        super();
        this.builder = builder;
    }

    @Override
    public final void run() {
        RailBuilder.switchMode(this.builder, !this.builder.deleteMode);
    }
}
