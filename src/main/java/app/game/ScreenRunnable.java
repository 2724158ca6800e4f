package app.game;

/**
 * Runnable form of RailBuilder.startAutoRoute(screen) (the "auto" button), holding only the screen.
 */
final class ScreenRunnable implements Runnable {
    private RailBuilder screen;

    ScreenRunnable(RailBuilder screen) {
        super();
        this.screen = screen;
    }

    @Override
    public final void run() {
        RailBuilder.startAutoRoute(this.screen);
    }
}
