package app.game;

/**
 * Runnable form of screen.refresh(), holding only the screen.
 */
final class ScreenRunnable implements Runnable {
    private GameScreen screen;

    ScreenRunnable(GameScreen screen) {
        super();
        this.screen = screen;
    }

    @Override
    public final void run() {
        this.screen.refresh();
    }
}
