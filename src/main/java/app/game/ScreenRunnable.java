package app.game;

/**
 * Runnable form of RailBuilder.startAutoRoute(builder) (the "auto" button), holding only the builder.
 */
final class ScreenRunnable implements Runnable {
    private RailBuilder builder;

    ScreenRunnable(RailBuilder builder) {
        super();
        this.builder = builder;
    }

    @Override
    public final void run() {
        RailBuilder.startAutoRoute(this.builder);
    }
}
