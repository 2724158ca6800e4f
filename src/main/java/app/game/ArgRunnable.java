package app.game;

/**
 * Runnable form of RailBuilder.selectRailShape(builder, shape) with the shape fixed at construction.
 */
final class ArgRunnable implements Runnable {
    private RailBuilder builder;
    private int shape;

    ArgRunnable(RailBuilder builder, int shape) {
        super();
        this.builder = builder;
        this.shape = shape;
    }

    @Override
    public final void run() {
        RailBuilder.selectRailShape(this.builder, this.shape);
    }
}
