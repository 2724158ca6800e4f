package app.game;

/**
 * Runnable form of screen.handleArg with the arg fixed at construction.
 */
final class ArgRunnable implements Runnable {
    private GameScreen screen;
    private int arg;

    ArgRunnable(GameScreen screen, int arg) {
        super();
        this.screen = screen;
        this.arg = arg;
    }

    @Override
    public final void run() {
        this.screen.handleArg(this.arg);
    }
}
