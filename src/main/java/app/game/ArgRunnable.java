package app.game;

/**
 * Runnable form of RailBuilder.selectRailShape(screen, arg) with the arg fixed at construction.
 */
final class ArgRunnable implements Runnable {
    private RailBuilder screen;
    private int arg;

    ArgRunnable(RailBuilder screen, int arg) {
        super();
        this.screen = screen;
        this.arg = arg;
    }

    @Override
    public final void run() {
        RailBuilder.selectRailShape(this.screen, this.arg);
    }
}
