package app.game;

import app.settings.LegacySettings;
import sprite.Sprite;
import app.track.RYTrack;
import app.track.RyGrid;
import app.track.RyStationBlock;
import app.util.BooleanHolder;
import app.util.GraphicsContext;
import app.util.IntBox;
import app.util.IntHolder;
import app.util.PointDouble;
import app.util.PointInt;
import app.util.RectInt;
import app.util.RectBounds;
import com.google.ads.Utils;

import java.util.HashSet;
import java.util.Vector;

public final class BoardView {
    public int originX;
    public int originY;
    public int cellWidth;
    public int cellHeight;
    public int stepX;
    public int stepY;
    public int boundRight;
    public int boundBottom;
    public boolean[] switchStates;
    public int lastDirtyFlags;
    public long frameTime;
    public int frame;
    public Refreshable overlay;
    public boolean shakeRequested;
    public long shakeUntil;
    private int savedRight;
    private int savedBottom;
    public Game game;
    private int dirtyFlags;
    public String tag;
    private boolean started;
    private long[] history = new long[30];
    public int[] offsets;
    private PointInt pointA;
    private PointInt pointB;
    private PointInt pointC;
    private RectInt rectTmp;
    private int[] directions;
    public static int[] paletteCopy;
    public static final int[] PALETTE;
    private HashSet pillarSet;
    private int[] trainColorsA;
    private int[] trainColorsB;
    private static double curveFactor;

    static {
        PALETTE = new int[] {14483456, 5789951, 39680, 16759040, 16711935, 8454143, 12632256, 16777215, 5906176, 5906176};
        BoardView.paletteCopy = new int[BoardView.PALETTE.length];
        for(int i = 0; i < BoardView.paletteCopy.length; ++i) {
            BoardView.paletteCopy[i] = BoardView.PALETTE[i];
        }
        BoardView.curveFactor = 0.7;
    }

    public BoardView(final Game game) {
        super();
        this.offsets = new int[4];
        this.pointA = new PointInt();
        this.pointB = new PointInt();
        this.pointC = new PointInt();
        this.rectTmp = new RectInt();
        this.directions = new int[] {-1, -1, 0, -1, 1, -1, 1, 0, 1, 1, 0, 1, -1, 1, -1, 0};
        this.pillarSet = new HashSet();
        this.trainColorsA = new int[2];
        this.trainColorsB = new int[4];
        this.game = game;
        this.tag = "+gbimg" + this.game.hashCode();
        this.loadSwitchStates();
    }

    private void drawSignals(final RYTrack track) {
        if (track.active) {
            final boolean forward = track.isLinkedForward();
            final boolean backward = track.isLinkedBack();
            if (!forward && !backward) {
                return;
            }
            final GraphicsContext instance = GraphicsContext.instance;
            final int trackWidth = Game.trackWidth(track);
            final int railWidth = this.game.layoutConfig.getInt("rail_width_back");
            int arcWidth = GraphicsContext.scale320(3);
            int arrowWidth = GraphicsContext.scale320(3);
            if (GraphicsContext.isLargeScreen()) {
                arcWidth += 2;
                arrowWidth += 2;
            }
            final int backColor = this.game.layoutConfig.getInt("rail_sfr_bk_color");
            final int arrowColor = this.game.layoutConfig.getInt("rail_sfr_arr_color");
            final boolean startOpen = !track.stopsBack();
            final boolean endOpen = !track.stopsForward();
            final PointInt anchor = this.pointA;
            final PointInt from = this.pointB;
            final PointInt to = this.pointC;
            if (track.shape == 4 || track.shape == 5) {
                if (backward) {
                    this.computeSignalPoint(track, trackWidth / 10, anchor);
                    this.computeSignalPoint(track, trackWidth / 20, from);
                    this.computeSignalPoint(track, trackWidth / 4, to);
                    instance.drawLinePath(backColor, railWidth, from.x, from.y, to.x, to.y);
                    if (startOpen) {
                        instance.drawLinePath(arrowColor, arcWidth, from.x, from.y, to.x, to.y);
                        instance.drawLinePath(arrowColor, arcWidth, to.x, to.y, to.x - (to.x - from.x) / 2, to.y);
                        instance.drawLinePath(arrowColor, arcWidth, to.x, to.y, to.x - (to.x - from.x) / 3, from.y);
                    }
                }
                if (forward) {
                    this.computeSignalPoint(track, trackWidth - trackWidth / 10, anchor);
                    this.computeSignalPoint(track, trackWidth - trackWidth / 20, from);
                    this.computeSignalPoint(track, trackWidth - trackWidth / 4, to);
                    instance.drawLinePath(backColor, railWidth, from.x, from.y, to.x, to.y);
                    if (endOpen) {
                        instance.drawLinePath(arrowColor, arcWidth, from.x, from.y, to.x, to.y);
                        instance.drawLinePath(arrowColor, arcWidth, to.x, to.y, to.x - (to.x - from.x) / 2, to.y);
                        instance.drawLinePath(arrowColor, arcWidth, to.x, to.y, to.x - (to.x - from.x) / 3, from.y);
                    }
                }
            }
            else {
                this.computeRect(track, this.rectTmp);
                final int rectX = this.rectTmp.x;
                final int rectY = this.rectTmp.y;
                final int rectW = this.rectTmp.width;
                final int rectH = this.rectTmp.height;
                final int tick = GraphicsContext.scale320(4);
                GraphicsContext.scale320(4);
                if (track.shape == 0) {
                    if (backward) {
                        instance.strokeArc(backColor, railWidth, rectX, rectY, rectW, rectH, 50 + 80, 11 - 22);
                        if (startOpen) {
                            instance.strokeArc(arrowColor, arcWidth, rectX, rectY, rectW, rectH, 50 + 80, 11 - 22);
                            this.computeSignalPoint(track, trackWidth / 6, from);
                            this.computeSignalPoint(track, trackWidth / 9, to);
                            instance.drawLinePath(arrowColor, arrowWidth, from.x, from.y, to.x - 1, to.y - tick);
                            instance.drawLinePath(arrowColor, arrowWidth, from.x, from.y, to.x + 1, to.y + tick);
                        }
                    }
                    if (forward) {
                        instance.strokeArc(backColor, railWidth, rectX, rectY, rectW, rectH, 50, 11);
                        if (endOpen) {
                            instance.strokeArc(arrowColor, arcWidth, rectX, rectY, rectW, rectH, 50, 11);
                            this.computeSignalPoint(track, trackWidth - trackWidth / 6, from);
                            this.computeSignalPoint(track, trackWidth - trackWidth / 9, to);
                            instance.drawLinePath(arrowColor, arrowWidth, from.x, from.y, to.x + 1, to.y - tick);
                            instance.drawLinePath(arrowColor, arrowWidth, from.x, from.y, to.x - 1, to.y + tick);
                        }
                    }
                }
                if (track.shape == 2) {
                    if (backward) {
                        instance.strokeArc(backColor, railWidth, rectX, rectY, rectW, rectH, -50 + -80, 11);
                        if (startOpen) {
                            instance.strokeArc(arrowColor, arcWidth, rectX, rectY, rectW, rectH, -50 + -80, 11);
                            this.computeSignalPoint(track, trackWidth / 6, from);
                            this.computeSignalPoint(track, trackWidth / 9, to);
                            instance.drawLinePath(arrowColor, arrowWidth, from.x, from.y, to.x + 1, to.y - tick);
                            instance.drawLinePath(arrowColor, arrowWidth, from.x, from.y, to.x - 1, to.y + tick);
                        }
                    }
                    if (forward) {
                        instance.strokeArc(backColor, railWidth, rectX, rectY, rectW, rectH, -50, -11);
                        if (endOpen) {
                            instance.strokeArc(arrowColor, arcWidth, rectX, rectY, rectW, rectH, -50, -11);
                            this.computeSignalPoint(track, trackWidth - trackWidth / 6, from);
                            this.computeSignalPoint(track, trackWidth - trackWidth / 9, to);
                            instance.drawLinePath(arrowColor, arrowWidth, from.x, from.y, to.x - 1, to.y - tick);
                            instance.drawLinePath(arrowColor, arrowWidth, from.x, from.y, to.x + 1, to.y + tick);
                        }
                    }
                }
                if (track.shape == 1) {
                    if (backward) {
                        instance.strokeArc(backColor, railWidth, rectX, rectY, rectW, rectH, 39, -15);
                        if (startOpen) {
                            instance.strokeArc(arrowColor, arcWidth, rectX, rectY, rectW, rectH, 39, -15);
                            this.computeSignalPoint(track, trackWidth / 4, from);
                            this.computeSignalPoint(track, trackWidth / 8, to);
                            instance.drawLinePath(arrowColor, arrowWidth, from.x, from.y, to.x, from.y);
                            instance.drawLinePath(arrowColor, arrowWidth, from.x, from.y, from.x - 1, to.y);
                        }
                    }
                    if (forward) {
                        instance.strokeArc(backColor, railWidth, rectX, rectY, rectW, rectH, -39, 15);
                        if (endOpen) {
                            instance.strokeArc(arrowColor, arcWidth, rectX, rectY, rectW, rectH, -39, 15);
                            this.computeSignalPoint(track, trackWidth - trackWidth / 4, from);
                            this.computeSignalPoint(track, trackWidth - trackWidth / 8, to);
                            instance.drawLinePath(arrowColor, arrowWidth, from.x, from.y, to.x, from.y);
                            instance.drawLinePath(arrowColor, arrowWidth, from.x, from.y, from.x - 1, to.y);
                        }
                    }
                }
                if (track.shape == 3) {
                    if (backward) {
                        instance.strokeArc(backColor, railWidth, rectX, rectY, rectW, rectH, 80 + 61, 15);
                        if (startOpen) {
                            instance.strokeArc(arrowColor, arcWidth, rectX, rectY, rectW, rectH, 80 + 61, 15);
                            this.computeSignalPoint(track, trackWidth / 4, from);
                            this.computeSignalPoint(track, trackWidth / 8, to);
                            instance.drawLinePath(arrowColor, arrowWidth, from.x, from.y, to.x, from.y);
                            instance.drawLinePath(arrowColor, arrowWidth, from.x, from.y, from.x + 1, to.y);
                        }
                    }
                    if (forward) {
                        instance.strokeArc(backColor, railWidth, rectX, rectY, rectW, rectH, -61 + -80, -15);
                        if (endOpen) {
                            instance.strokeArc(arrowColor, arcWidth, rectX, rectY, rectW, rectH, -61 + -80, -15);
                            this.computeSignalPoint(track, trackWidth - trackWidth / 4, from);
                            this.computeSignalPoint(track, trackWidth - trackWidth / 8, to);
                            instance.drawLinePath(arrowColor, arrowWidth, from.x, from.y, to.x, from.y);
                            instance.drawLinePath(arrowColor, arrowWidth, from.x, from.y, from.x + 1, to.y);
                        }
                    }
                }
            }
        }
    }

    // Relative (0..1) grid coordinate of a track end: 0/1 = start x/y, 2/3 = end x/y.
    private double endFraction(final RYTrack track, final int what) {
        if (what == 0) {
            return track.node1.cell.x / (double) (this.game.grid.width - 1);
        }
        if (what == 1) {
            return track.node1.cell.y / (double) (this.game.grid.height - 1);
        }
        if (what == 2) {
            return track.node2.cell.x / (double) (this.game.grid.width - 1);
        }
        if (what == 3) {
            return track.node2.cell.y / (double) (this.game.grid.height - 1);
        }
        throw new RuntimeException("what = " + what);
    }

    private void drawTrainLabels(final TrainPointer station, final boolean first) {
        final PointInt point = this.pointA;
        station.computeOffset(point);
        final boolean leftSide = !station.block.reversed;
        int labelX = point.x;
        int labelY = point.y;
        final int color = paletteCopy[station.index];
        String image = "depo_";
        boolean mirrored = false;
        String align = "";
        if (leftSide && station.block.track1.shape == 5) {
            image = image + "v_";
            align = "LT";
            labelX += GraphicsContext.scale640(18);
            labelY += GraphicsContext.scale640(14);
        }
        if (leftSide && station.block.track1.shape == 4) {
            image += "a_";
            align = "L";
            labelY += GraphicsContext.scale640(20);
        }
        if (!leftSide && station.block.track1.shape == 4) {
            image = image + "v_";
            align = "RT";
            mirrored = true;
            labelX -= GraphicsContext.scale640(18);
            labelY += GraphicsContext.scale640(14);
        }
        if (!leftSide && station.block.track1.shape == 5) {
            image += "a_";
            labelY += GraphicsContext.scale640(22);
            mirrored = true;
            align = "R";
        }
        final String imageName = first ? (image + "d1") : (image + "d2");
        final Sprite sprite = this.game.spriteBatch.acquire();
        sprite.x = point.x;
        sprite.y = point.y;
        if (first) {
            sprite.y += GraphicsContext.scale640(20);
        }
        else {
            sprite.y -= GraphicsContext.scale640(4);
        }
        sprite.originX = labelX;
        sprite.originY = labelY;
        sprite.imageName = imageName;
        sprite.colorPair[0] = -1;
        sprite.colorPair[1] = color;
        sprite.colors = sprite.colorPair;
        sprite.align = align;
        sprite.alpha = 255;
        sprite.flip = (mirrored ? 1 : 0);
        if (station.flashTicks > 0) {
            sprite.colorQuad[0] = -1;
            sprite.colorQuad[1] = Utils.multiplyColors(color, 10066329);
            sprite.colorQuad[2] = 0;
            sprite.colorQuad[3] = 16777215;
            sprite.altColors = sprite.colorQuad;
        }
    }

    private void loadSwitchStates() {
        if (this.switchStates == null) {
            final Vector<Boolean> vector = new Vector<Boolean>();
            for (int index = 0; GraphicsContext.instance.hasImage("tr_" + (index + 1) + "_01"); ++index) {
                vector.add(GraphicsContext.instance.hasImage("tr_" + (index + 1) + "_11"));
            }
            this.switchStates = new boolean[vector.size()];
            for (int i = 0; i < this.switchStates.length; ++i) {
                this.switchStates[i] = vector.get(i);
            }
        }
    }

    private void drawPillars() {
        final LegacySettings layoutConfig = this.game.layoutConfig;
        int enabled = 0;
        try {
            enabled = ((layoutConfig.getInt("pillar_" + "ok") != 0) ? 1 : 0);
        }
        catch (Exception ex) {
            return;
        }
        if (enabled != 0) {
            final int lean = GraphicsContext.scale320Nonzero(1);
            GraphicsContext.scale320Odd(3);
            GraphicsContext.scale320Nonzero(20);
            GraphicsContext.scale320Nonzero(5);
            int height;
            int width;
            int whiteColor;
            int blackColor;
            int base;
            int baseColor;
            try {
                height = GraphicsContext.scale320Nonzero(layoutConfig.getInt("pillar_" + "height"));
                width = GraphicsContext.scale320Odd(layoutConfig.getInt("pillar_" + "width"));
                whiteColor = layoutConfig.getInt("pillar_" + "white_color");
                blackColor = layoutConfig.getInt("pillar_" + "black_color");
                base = GraphicsContext.scale320Nonzero(layoutConfig.getInt("pillar_" + "base"));
                baseColor = layoutConfig.getInt("pillar_" + "base_color");
            }
            catch (Exception ex2) {
                return;
            }
            final HashSet pillarSet = this.pillarSet;
            pillarSet.clear();
            this.game.host.collectTracks(pillarSet);
            final GraphicsContext instance = GraphicsContext.instance;
            final PointInt point = this.pointA;
            // Two pillars per track, at one and two thirds of its length.
            for (final RYTrack track : (HashSet<RYTrack>) pillarSet) {
                final int trackWidth = Game.trackWidth(track);
                this.computeSignalPoint(track, trackWidth / 3, point);
                instance.fillOval(point.x - base, point.y - base / 2 + height, base * 2, base, baseColor);
                instance.drawLinePath(whiteColor, width, point.x, point.y, point.x - lean, point.y + height);
                instance.drawLinePath(blackColor, width, point.x, point.y, point.x, point.y + height);
                this.computeSignalPoint(track, trackWidth * 2 / 3, point);
                instance.fillOval(point.x - base, point.y - base / 2 + height, base * 2, base, baseColor);
                instance.drawLinePath(whiteColor, width, point.x, point.y, point.x - lean, point.y + height);
                instance.drawLinePath(blackColor, width, point.x, point.y, point.x, point.y + height);
            }
        }
    }

    public final int scaleX(final double fraction) {
        return (int)(this.originX + this.cellWidth * fraction + 0.5);
    }

    // Pixel coordinate of a track end: 0/1 = start x/y, 2/3 = end x/y.
    public final int endCoord(final RYTrack track, final int what) {
        if (what == 0) {
            return this.originX + track.node1.cell.x * this.cellWidth / (this.game.grid.width - 1);
        }
        if (what == 1) {
            return this.originY + track.node1.cell.y * this.cellHeight / (this.game.grid.height - 1);
        }
        if (what == 2) {
            return this.originX + track.node2.cell.x * this.cellWidth / (this.game.grid.width - 1);
        }
        if (what == 3) {
            return this.originY + track.node2.cell.y * this.cellHeight / (this.game.grid.height - 1);
        }
        throw new RuntimeException("what = " + what);
    }

    public final void render() {
        this.frameTime = System.currentTimeMillis();
        this.frame = (int)(this.frameTime & 268435455L);
        this.updateBounds();
        this.game.spriteBatch.reset();
        if (!this.started) {
            this.started = true;
            new TileScanner(this);
        }
        if (this.overlay != null) {
            this.overlay.refresh();
            return;
        }
        this.game.host.drawLayer(12);
        for (final Persistable listener : this.game.modules) {
            listener.setMode(12);
        }
        this.drawBuildings();
        final PointInt point = this.pointA;
        for (final CrashEvent carriage : this.game.crashEvents) {
            if (this.game.currentScene instanceof TapActionHandler && this.frame / 333 % 3 != 0) {
                continue;
            }
            carriage.computeScreenPoint(this.game, point);
            final Sprite sprite = this.game.spriteBatch.acquire();
            sprite.x = point.x;
            sprite.y = point.y - 2;
            sprite.originX = point.x;
            sprite.originY = point.y - 2;
            sprite.imageName = "crash";
            sprite.align = "T";
            sprite.alpha = 255;
            final int[] directions = this.directions;
            final int shake = GraphicsContext.scale320Nonzero(1);
            final int step = this.frame / 123 % (directions.length / 2);
            sprite.originX += directions[step << 1] * shake;
            sprite.originY += directions[(step << 1) + 1] * shake;
        }
        for (int i = 0; i < this.game.trains.size(); ++i) {
            this.game.trailDrawer.drawTrailVertex(i);
        }
        for (final RYTrack track : this.game.allTracks) {
            if (track.active) {
                final boolean end = track.isLinkedForward();
                final boolean start = track.isLinkedBack();
                if (!end && !start) {
                    continue;
                }
                final GraphicsContext instance = GraphicsContext.instance;
                final int trackWidth = Game.trackWidth(track);
                final boolean startOpen = !track.stopsBack();
                final boolean endOpen = !track.stopsForward();
                final PointInt signalPoint = this.pointA;
                final int lift = GraphicsContext.scale640(5);
                int startColor = 0;
                int startAccent = 0;
                int endColor = 0;
                int endAccent = 0;
                if (!startOpen) {
                    startColor = -1;
                    startAccent = -16728064;
                }
                if (!endOpen) {
                    endColor = -1;
                    endAccent = -16728064;
                }
                if (track.shape == 4 || track.shape == 5) {
                    if (start) {
                        this.computeSignalPoint(track, trackWidth / 10, signalPoint);
                        final String image = (track.shape == 5) ? "sf_frb" : "sf_brt";
                        this.game.spriteBatch.add(image, "T", signalPoint.x, signalPoint.y - lift, startColor, startAccent);
                    }
                    if (end) {
                        this.computeSignalPoint(track, trackWidth - trackWidth / 10, signalPoint);
                        final String image = (track.shape == 5) ? "sf_blt" : "sf_flb";
                        this.game.spriteBatch.add(image, "T", signalPoint.x, signalPoint.y - lift, endColor, endAccent);
                    }
                }
                else if (track.shape == 1 || track.shape == 3) {
                    if (start) {
                        this.computeSignalPoint(track, trackWidth / 20, signalPoint);
                        final String image = (track.shape == 3) ? "sf_flb" : "sf_frb";
                        this.game.spriteBatch.add(image, "T", signalPoint.x, signalPoint.y - lift, startColor, startAccent);
                    }
                    if (end) {
                        this.computeSignalPoint(track, trackWidth - trackWidth / 20, signalPoint);
                        final String image = (track.shape == 3) ? "sf_blt" : "sf_brt";
                        this.game.spriteBatch.add(image, "T", signalPoint.x, signalPoint.y - lift, endColor, endAccent);
                    }
                }
                else if (track.shape == 0 || track.shape == 2) {
                    if (start) {
                        this.computeSignalPoint(track, trackWidth / 20, signalPoint);
                        final String image = (track.shape == 0) ? "sf_frt" : "sf_frb";
                        this.game.spriteBatch.add(image, "T", signalPoint.x, signalPoint.y - lift, startColor, startAccent);
                    }
                    if (end) {
                        this.computeSignalPoint(track, trackWidth - trackWidth / 20, signalPoint);
                        final String image = (track.shape == 0) ? "sf_flt" : "sf_flb";
                        this.game.spriteBatch.add(image, "T", signalPoint.x, signalPoint.y - lift, endColor, endAccent);
                    }
                }
            }
        }
        this.game.host.drawLayer(5);
        for (final Persistable listener : this.game.modules) {
            listener.setMode(5);
        }
        final GraphicsContext graphics = GraphicsContext.instance;
        if (graphics.ensureOpaqueBitmap(this.tag, GraphicsContext.baseWidth, GraphicsContext.baseHeight)) {
            this.addDirty(2);
        }
        int flags;
        synchronized (this) {
            flags = this.dirtyFlags;
            this.lastDirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // Flag 4 only repaints the tracks onto the cached background; any other flag rebuilds it.
        if (flags == 4) {
            final String previous = graphics.setTarget(this.tag);
            this.game.railDrawer.drawRails();
            this.game.railDrawer.drawRailsBySide();
            this.game.railDrawer.drawSwitches();
            for (final RYTrack track : this.game.allTracks) {
                this.drawSignals(track);
            }
            graphics.setTarget(previous);
        }
        else if (flags != 0) {
            final String previous = graphics.setTarget(this.tag);
            this.game.host.drawLayer(1);
            for (int j = 0; j < this.game.modules.size(); ++j) {
                this.game.modules.get(j).setMode(1);
            }
            this.game.host.drawLayer(2);
            for (int k = 0; k < this.game.modules.size(); ++k) {
                this.game.modules.get(k).setMode(2);
            }
            this.drawPillars();
            this.game.host.drawLayer(13);
            for (int l = 0; l < this.game.modules.size(); ++l) {
                this.game.modules.get(l).setMode(13);
            }
            final Tracks railDrawer = this.game.railDrawer;
            railDrawer.visibleRails.clear();
            for (final RYTrack track : railDrawer.game.allTracks) {
                if (track.active) {
                    railDrawer.visibleRails.add(track);
                }
            }
            final boolean antiAlias = GraphicsContext.instance.setAntiAlias(true);
            final int railWidth = railDrawer.game.layoutConfig.getInt("rail_width_back");
            final int railColor = railDrawer.game.layoutConfig.getInt("rail_bk_color");
            final int railColor1 = railDrawer.game.layoutConfig.getInt("rail_bk1_color");
            final boolean twoColors = railDrawer.game.layoutConfig.getInt("rail_clr1_yes") != 0;
            final int embankmentColor = railDrawer.game.layoutConfig.getIntOr("embankment_ext_color", 0);
            if (embankmentColor != 0) {
                final PointInt shift = new PointInt();
                shift.y = GraphicsContext.scale320Nonzero(1);
                final int outerWidth = railWidth + 2 + GraphicsContext.scale320Nonzero(2) * 2 * 3;
                final int outerColor = 0x44000000 | (0xFFFFFF & embankmentColor);
                for (final RYTrack track : railDrawer.visibleRails) {
                    railDrawer.drawRailWithOffset(track, outerColor, outerWidth, shift);
                }
                final int middleWidth = railWidth + 2 + GraphicsContext.scale320Nonzero(2) * 2 * 2;
                final int middleColor = 0x66000000 | (0xFFFFFF & embankmentColor);
                for (final RYTrack track : railDrawer.visibleRails) {
                    railDrawer.drawRailWithOffset(track, middleColor, middleWidth, shift);
                }
                final int innerWidth = railWidth + 2 + GraphicsContext.scale320Nonzero(2) * 2;
                final int innerColor = 0x88000000 | (0xFFFFFF & embankmentColor);
                for (final RYTrack track : railDrawer.visibleRails) {
                    railDrawer.drawRailWithOffset(track, innerColor, innerWidth, shift);
                }
            }
            // Lighter and darker shades of the rail colors for the bevel.
            final float[] hsv = Utils.rgbToHsb(railColor);
            float lighter = (float)(hsv[2] + 0.5);
            if (lighter > 1.0f) {
                lighter = 1.0f;
            }
            final int lightColor = Utils.hsbToRgb(hsv[0], hsv[1], lighter) & 0xFFFFFF | (0xFF000000 & railColor);
            final double darker = hsv[2] - 0.5;
            float darkValue;
            if (darker < 0.0) {
                darkValue = 0.0f;
            }
            else {
                darkValue = (float)darker;
            }
            final int darkColor = railColor & 0xFF000000 | (Utils.hsbToRgb(hsv[0], hsv[1], darkValue) & 0xFFFFFF);
            final float[] hsv1 = Utils.rgbToHsb(railColor1);
            float lighter1 = (float)(hsv1[2] + 0.5);
            if (lighter1 > 1.0f) {
                lighter1 = 1.0f;
            }
            final int lightColor1 = Utils.hsbToRgb(hsv1[0], hsv1[1], lighter1) & 0xFFFFFF | (0xFF000000 & railColor1);
            final double darker1 = hsv1[2] - 0.5;
            float darkValue1;
            if (darker1 < 0.0) {
                darkValue1 = 0.0f;
            }
            else {
                darkValue1 = (float)darker1;
            }
            final int darkColor1 = railColor1 & 0xFF000000 | (Utils.hsbToRgb(hsv1[0], hsv1[1], darkValue1) & 0xFFFFFF);
            final int bevel = GraphicsContext.scale320Nonzero(1);
            final PointInt offset = new PointInt();
            if (!twoColors) {
                offset.x = -bevel;
                offset.y = -bevel;
                for (final RYTrack track : railDrawer.visibleRails) {
                    railDrawer.drawRailWithOffset(track, lightColor, railWidth, offset);
                }
                offset.x = bevel;
                offset.y = bevel;
                for (final RYTrack track : railDrawer.visibleRails) {
                    railDrawer.drawRailWithOffset(track, darkColor, railWidth, offset);
                }
            }
            else {
                offset.x = -bevel;
                offset.y = -bevel;
                for (final RYTrack track : railDrawer.visibleRails) {
                    if ((track.trackId & 0x80) == 0x0) {
                        railDrawer.drawRailWithOffset(track, lightColor, railWidth, offset);
                    }
                }
                for (final RYTrack track : railDrawer.visibleRails) {
                    if ((track.trackId & 0x80) != 0x0) {
                        railDrawer.drawRailWithOffset(track, lightColor1, railWidth, offset);
                    }
                }
                offset.x = bevel;
                offset.y = bevel;
                for (final RYTrack track : railDrawer.visibleRails) {
                    if ((track.trackId & 0x80) == 0x0) {
                        railDrawer.drawRailWithOffset(track, darkColor, railWidth, offset);
                    }
                }
                for (final RYTrack track : railDrawer.visibleRails) {
                    if ((track.trackId & 0x80) != 0x0) {
                        railDrawer.drawRailWithOffset(track, darkColor1, railWidth, offset);
                    }
                }
            }
            GraphicsContext.instance.setAntiAlias(antiAlias);
            this.game.railDrawer.drawRails();
            this.game.railDrawer.drawRailsBySide();
            this.game.railDrawer.drawSwitches();
            for (final RYTrack track : this.game.allTracks) {
                this.drawSignals(track);
            }
            graphics.setTarget(previous);
        }
        graphics.drawImageAt(this.tag, 0, 0, 0, 0, 255);
        System.currentTimeMillis();
        final PointInt marker = this.pointA;
        final boolean antiAlias = GraphicsContext.instance.setAntiAlias(true);
        final int size = GraphicsContext.scale320Nonzero(4);
        // Pulsing red marker under each trigger.
        for (final CrashEvent carriage : this.game.crashEvents) {
            carriage.computeScreenPoint(this.game, marker);
            final int time = this.game.boardView.frame;
            long phase = (long)((carriage.hashCode() + time & 0xFFFFFF) * 0.9) % 500L;
            if (phase >= 250L) {
                phase = 250L - (phase - 250L);
            }
            int alpha = (int)phase;
            if (alpha > 255) {
                alpha = 255;
            }
            if (alpha >= 5) {
                GraphicsContext.instance.fillOval(marker.x - size, marker.y - size / 2, size * 2, size, (alpha << 24) | 0xFF0000);
            }
        }
        GraphicsContext.instance.setAntiAlias(antiAlias);
        this.game.host.drawLayer(6);
        for (final Persistable listener : this.game.modules) {
            listener.setMode(6);
        }
        this.game.host.drawLayer(7);
        for (final Persistable listener : this.game.modules) {
            listener.setMode(7);
        }
        for (final Persistable listener : this.game.modules) {
            listener.setMode(8);
        }
        this.game.spriteBatch.flush();
        this.game.host.drawLayer(9);
        for (final Persistable listener : this.game.modules) {
            listener.setMode(9);
        }
        for (final Persistable listener : this.game.modules) {
            listener.setMode(10);
        }
        this.game.host.drawLayer(11);
        for (final Persistable listener : this.game.modules) {
            listener.setMode(11);
        }
        final Tracks railDrawer = this.game.railDrawer;
        final BooleanHolder booleanHolder = new BooleanHolder();
        GraphicsContext.notifyListeners("paint_tracks_devel", new Object[] { booleanHolder });
        if (booleanHolder.value) {
            final IntHolder color = new IntHolder();
            final IntHolder width = new IntHolder();
            final Object[] args = { null, color, width };
            for (final RYTrack track : railDrawer.game.allTracks) {
                color.value = -16777216;
                width.value = 1;
                args[0] = track;
                GraphicsContext.notifyListeners("paint_track", args);
                railDrawer.drawRail(track, color.value, width.value);
            }
            for (int i = 0; i < railDrawer.game.stationBlocks.length; ++i) {
                final RyStationBlock block = railDrawer.game.stationBlocks[i];
                for (int j = 0; j <= 0; ++j) {
                    final RYTrack track = block.edges[j];
                    color.value = -16777216;
                    width.value = 1;
                    args[0] = track;
                    GraphicsContext.notifyListeners("paint_track", args);
                    railDrawer.drawRail(track, color.value, width.value);
                }
            }
        }
    }

    public final void addDirty(final int flags) {
        synchronized (this) {
            this.dirtyFlags |= flags;
        }
    }

    public final void drawTrain(final TrainPointer station, final boolean blinking) {
        final PointInt point = this.pointA;
        station.computeOffset(point);
        int labelY = point.y;
        final int x = point.x;
        if (!station.block.upward) {
            labelY -= GraphicsContext.scale320(10);
        }
        else {
            labelY += GraphicsContext.scale320(5);
        }
        final int labelX = station.block.reversed ? (x + GraphicsContext.scale320(20)) : (x - GraphicsContext.scale320(20));
        final char seed = (char)station.hashCode();
        int phase;
        if (blinking) {
            phase = this.frame / (seed % '\u0004' + 166) % 4;
        }
        else {
            phase = this.frame / (seed % '\u0007' + 543) % 4;
        }
        int[] colors = null;
        switch (phase) {
            default: {
                colors = null;
                break;
            }
            case 0: {
                colors = this.trainColorsA;
                this.trainColorsA[0] = 16711680;
                this.trainColorsA[1] = 0;
                break;
            }
            case 1: {
                colors = this.trainColorsB;
                this.trainColorsB[0] = 16711680;
                this.trainColorsB[1] = 65280;
                this.trainColorsB[2] = 65280;
                this.trainColorsB[3] = 0;
                break;
            }
            case 2: {
                colors = this.trainColorsB;
                this.trainColorsB[0] = 16711680;
                this.trainColorsB[1] = 0;
                this.trainColorsB[2] = 65280;
                this.trainColorsB[3] = 16711680;
                break;
            }
            case 3: {
                colors = this.trainColorsA;
                this.trainColorsA[0] = 65280;
                this.trainColorsA[1] = 0;
                break;
            }
        }
        int progress;
        if (blinking) {
            progress = this.frame / 99 % 10 * 5;
        }
        else {
            progress = 0;
        }
        if (progress == 0 && station.penaltyFrame > 0) {
            progress = (this.frame - station.penaltyFrame) / 222 * 5;
            if (progress >= 100 || progress < 0) {
                station.penaltyFrame = 0;
                progress = 0;
            }
            if (progress >= 50) {
                progress -= 50;
            }
        }
        GraphicsContext.instance.drawSprite("train_ready", "C", labelX, labelY, progress, colors);
    }

    // Point at the given distance along a track, in relative (0..1) board coordinates.
    public final void computePoint(final RYTrack track, final double distance, final PointDouble out) {
        final int trackWidth = Game.trackWidth(track);
        final RyGrid grid = this.game.grid;
        if (track.shape >= 4) {
            final double dx = distance / (grid.width - 1) / trackWidth;
            final double dy = distance / (grid.height - 1) / trackWidth;
            double signedDy;
            if (track.shape == 4) {
                signedDy = -dy;
            }
            else {
                signedDy = dy;
            }
            final double px = dx + this.endFraction(track, 0);
            final double py = signedDy + this.endFraction(track, 1);
            out.x = px;
            out.y = py;
        }
        else {
            final RectBounds bounds = new RectBounds();
            final double cellX = 1.0 / (this.game.grid.width - 1);
            final double cellY = 1.0 / (this.game.grid.height - 1);
            final double baseX = this.endFraction(track, 0);
            final double baseY = this.endFraction(track, 1);
            final double radiusX = curveFactor * cellX * 2.0;
            final double radiusY = curveFactor * cellY * 2.0;
            bounds.width = 2.0 * radiusX;
            bounds.height = 2.0 * radiusY;
            if (track.shape == 0) {
                bounds.x = baseX + cellX - radiusX;
                bounds.y = baseY + cellY - radiusY;
            }
            else if (track.shape == 2) {
                bounds.x = baseX + cellX - radiusX;
                bounds.y = baseY - cellY - radiusY;
            }
            else if (track.shape == 1) {
                bounds.x = baseX - cellX - radiusX;
                bounds.y = baseY + cellY - radiusY;
            }
            else if (track.shape == 3) {
                bounds.x = baseX + cellX - radiusX;
                bounds.y = baseY + cellY - radiusY;
            }
            if (track.shape == 0) {
                final double angle = distance / trackWidth * 1.5707963267948966 + 0.7853981633974483;
                final double cos = Math.cos(angle);
                final double sin = Math.sin(angle);
                out.x = bounds.x + bounds.width / 2.0 - cos * (bounds.width / 2.0);
                out.y = bounds.y + bounds.height / 2.0 - bounds.height / 2.0 * sin;
            }
            else if (track.shape == 2) {
                final double angle = distance / trackWidth * 1.5707963267948966 + 0.7853981633974483;
                final double cos = Math.cos(angle);
                final double sin = Math.sin(angle);
                out.x = bounds.x + bounds.width / 2.0 - cos * (bounds.width / 2.0);
                out.y = bounds.y + bounds.height / 2.0 + bounds.height / 2.0 * sin;
            }
            else if (track.shape == 1) {
                final double angle = distance / trackWidth * 1.5707963267948966 - 0.7853981633974483;
                final double cos = Math.cos(angle);
                final double sin = Math.sin(angle);
                out.x = bounds.x + bounds.width / 2.0 + cos * (bounds.width / 2.0);
                out.y = bounds.y + bounds.height / 2.0 + bounds.height / 2.0 * sin;
            }
            else if (track.shape == 3) {
                final double angle = distance / trackWidth * 1.5707963267948966 - 0.7853981633974483;
                final double cos = Math.cos(angle);
                final double sin = Math.sin(angle);
                out.x = bounds.x + bounds.width / 2.0 - cos * (bounds.width / 2.0);
                out.y = bounds.y + bounds.height / 2.0 + bounds.height / 2.0 * sin;
            }
        }
    }

    // Point at the given distance along a track, in screen pixels.
    public final void computeSignalPoint(final RYTrack track, int distance, final PointInt out) {
        final int trackWidth = Game.trackWidth(track);
        if (track.shape >= 4) {
            final double slope = this.stepY / (double)this.stepX;
            final double dx = (this.stepX * distance) / (double)trackWidth;
            final double dy = slope * dx;
            double signedDy;
            if (track.shape == 4) {
                signedDy = -dy;
            }
            else {
                signedDy = dy;
            }
            final double px = dx + this.endCoord(track, 0);
            final double py = signedDy + this.endCoord(track, 1);
            out.x = (int)(px + 0.5);
            out.y = (int)(py + 0.5);
        }
        else {
            final RectInt rect = new RectInt();
            this.computeRect(track, rect);
            if (track.shape == 0) {
                final double angle = distance / (double)trackWidth * 1.5707963267948966 + 0.7853981633974483;
                final double cos = Math.cos(angle);
                final double sin = Math.sin(angle);
                out.x = (int)(rect.x + rect.width / 2 - cos * (rect.width / 2) + 0.5);
                out.y = (int)(rect.y + rect.height / 2 - rect.height / 2 * sin + 0.5);
            }
            else if (track.shape == 2) {
                final double angle = distance / (double)trackWidth * 1.5707963267948966 + 0.7853981633974483;
                final double cos = Math.cos(angle);
                final double sin = Math.sin(angle);
                out.x = (int)(rect.x + rect.width / 2 - cos * (rect.width / 2) + 0.5);
                out.y = (int)(rect.y + rect.height / 2 + rect.height / 2 * sin + 0.5);
            }
            else if (track.shape == 1) {
                final double angle = distance / (double)trackWidth * 1.5707963267948966 - 0.7853981633974483;
                final double cos = Math.cos(angle);
                final double sin = Math.sin(angle);
                out.x = (int)(rect.x + rect.width / 2 + cos * (rect.width / 2) + 0.5);
                out.y = (int)(rect.y + rect.height / 2 + rect.height / 2 * sin + 0.5);
            }
            else if (track.shape == 3) {
                final double angle = distance / (double)trackWidth * 1.5707963267948966 - 0.7853981633974483;
                final double cos = Math.cos(angle);
                final double sin = Math.sin(angle);
                out.x = (int)(rect.x + rect.width / 2 - cos * (rect.width / 2) + 0.5);
                out.y = (int)(rect.y + rect.height / 2 + rect.height / 2 * sin + 0.5);
            }
        }
    }

    // Bounding box of the ellipse whose arc forms a curved track.
    public final void computeRect(final RYTrack track, final RectInt rect) {
        final int left = this.endCoord(track, 0);
        final int top = this.endCoord(track, 1);
        final double radiusX = curveFactor * this.stepX * 2.0;
        final int roundedX = (int)(0.5 + radiusX);
        final double radiusY = curveFactor * this.stepY * 2.0;
        final int roundedY = (int)(0.5 + radiusY);
        rect.width = (int)(radiusX * 2.0 + 0.5);
        rect.height = (int)(radiusY * 2.0 + 0.5);
        if (track.shape == 0) {
            rect.x = left + this.stepX - roundedX;
            rect.y = this.stepY + top - roundedY;
            rect.y += this.offsets[0];
        }
        else if (track.shape == 2) {
            rect.x = left + this.stepX - roundedX;
            rect.y = top - this.stepY - roundedY;
            rect.y += this.offsets[2];
        }
        else if (track.shape == 1) {
            rect.x = left - this.stepX - roundedX;
            rect.y = this.stepY + top - roundedY;
            rect.x += this.offsets[1];
        }
        else if (track.shape == 3) {
            rect.x = left + this.stepX - roundedX;
            rect.y = this.stepY + top - roundedY;
            rect.x += this.offsets[3];
        }
    }

    public final int scaleY(final double fraction) {
        return (int)(this.originY + this.cellHeight * fraction + 0.5);
    }

    // Fits the board grid into the screen minus its borders and centers it.
    public final void updateBounds() {
        int left = this.game.layoutConfig.getInt("border_l");
        int right = this.game.layoutConfig.getInt("border_r");
        int top = this.game.layoutConfig.getInt("border_t");
        int bottom = this.game.layoutConfig.getInt("border_b");
        if (left == 0 && right == 0 && top == 0 && bottom == 0) {
            final String key = "border_" + this.game.grid.width + "x" + this.game.grid.height;
            try {
                final int[] values = Utils.parseInts(this.game.layoutConfig.getStringOr(key, (String)null));
                left = values[0];
                top = values[1];
                right = values[2];
                bottom = values[3];
            }
            catch (Exception ex) {
                Utils.log("*** ERROR: NOT FOUND " + key);
                left = 37;
                top = 29;
                right = 37;
                bottom = 31;
            }
            this.game.layoutConfig.intValues.put("border_l", left);
            this.game.layoutConfig.intValues.put("border_t", top);
            this.game.layoutConfig.intValues.put("border_r", right);
            this.game.layoutConfig.intValues.put("border_b", bottom);
        }
        final int leftPx = GraphicsContext.scale320Nonzero(left);
        final int rightPx = GraphicsContext.scale320Nonzero(right);
        final int topPx = GraphicsContext.scale320Nonzero(top);
        final int bottomPx = GraphicsContext.scale320Nonzero(bottom);
        final IntBox panel = this.game.currentScene.panelSize();
        this.cellWidth = GraphicsContext.baseWidth - leftPx - rightPx - panel.width;
        this.cellHeight = GraphicsContext.baseHeight - topPx - bottomPx;
        this.stepX = this.cellWidth / (this.game.grid.width - 1);
        if (this.stepX % 2 != 0) {
            --this.stepX;
        }
        this.cellWidth = this.stepX * (this.game.grid.width - 1);
        this.stepY = this.cellHeight / (this.game.grid.height - 1);
        if (this.stepY % 2 != 0) {
            --this.stepY;
        }
        this.cellHeight = this.stepY * (this.game.grid.height - 1);
        this.boundRight = leftPx + this.cellWidth + rightPx;
        this.boundBottom = topPx + this.cellHeight + bottomPx;
        this.originX = leftPx;
        this.originY = topPx;
        while (this.boundRight < GraphicsContext.baseWidth - panel.width) {
            ++this.boundRight;
            if (this.boundRight < GraphicsContext.baseWidth - panel.width) {
                ++this.originX;
                ++this.boundRight;
            }
        }
        while (this.boundBottom < GraphicsContext.baseHeight) {
            this.boundBottom += 1;
            if (this.boundBottom < GraphicsContext.baseHeight) {
                ++this.originY;
                ++this.boundBottom;
            }
        }
        if (this.boundRight != this.savedRight || this.boundBottom != this.savedBottom) {
            this.savedRight = this.boundRight;
            this.savedBottom = this.boundBottom;
            this.addDirty(2);
            Utils.log("m_BgCx " + this.boundRight + " m_BgCy " + this.boundBottom);
        }
    }

    public final void drawBuildings() {
        for (int i = 0; this.game.slots != null && i < this.game.slots.length; ++i) {
            if (this.game.slots[i] != null && this.game.slots[i].block != null) {
                final TrainPointer station = this.game.slots[i];
                if (station.active) {
                    this.drawTrainLabels(station, false);
                    this.drawTrainLabels(station, true);
                }
                final PointInt point = this.pointA;
                station.computeOffset(point);
                final int count = this.game.host.stationShowStage(station);
                if (count > 0) {
                    final boolean firstColumn = station.block.cell.x == 0;
                    final int direction = firstColumn ? 1 : -1;
                    for (int j = 0; j < count; ++j) {
                        int[] layout;
                        if ((station.block.track1.shape == 4 && firstColumn) || (station.block.track1.shape == 5 && !firstColumn)) {
                            layout = TrainPointer.offsetsX;
                        }
                        else {
                            layout = TrainPointer.offsetsY;
                        }
                        final Sprite sprite = this.game.spriteBatch.acquire();
                        sprite.x = point.x + GraphicsContext.scale320(layout[j << 1] * direction);
                        sprite.y = point.y + GraphicsContext.scale320(layout[(j << 1) + 1]);
                        sprite.originX = sprite.x;
                        sprite.originY = sprite.y;
                        sprite.imageName = "building_" + station.order[j];
                        sprite.colorPair[0] = -1;
                        sprite.colorPair[1] = paletteCopy[station.index];
                        sprite.colors = sprite.colorPair;
                        sprite.align = "T";
                        sprite.alpha = 255;
                    }
                }
            }
        }
    }

    public final void drawCrashes() {
        final PointInt point = this.pointA;
        for (int i = 0; i < this.game.crashEvents.size(); ++i) {
            this.game.crashEvents.elementAt(i).computeScreenPoint(this.game, point);
            point.y += GraphicsContext.scale320Nonzero(1);
            switch (this.frame / 222 & 0x3) {
                case 1: {
                    point.y += GraphicsContext.scale320Nonzero(2);
                    break;
                }
                case 3: {
                    point.y -= GraphicsContext.scale320Nonzero(2);
                    break;
                }
            }
            GraphicsContext.instance.drawSprite("crash", "T", point.x, point.y);
        }
    }

    // Striped frame along the screen edges.
    public final void drawGrid() {
        final int thickness = GraphicsContext.isLargeScreen() ? 5 : 3;
        final int baseWidth = GraphicsContext.baseWidth;
        final int baseHeight = GraphicsContext.baseHeight;
        final int stepW = baseWidth / 34;
        final int stepH = baseHeight / 26;
        GraphicsContext.instance.setAntiAlias(false);
        for (int i = 0; i < 34; ++i) {
            final int from = i * stepW;
            int to = i * stepW + stepW;
            if (i == 33) {
                to = baseWidth;
            }
            int odd;
            if (i % 2 != 0) {
                odd = 1;
            }
            else {
                odd = 0;
            }
            final int color = (odd == 0) ? -256 : -16777216;
            GraphicsContext.instance.drawLine(color, thickness, from, 2, to, 2);
            GraphicsContext.instance.drawLine(color, thickness, from, baseHeight - 2, to, baseHeight - 2);
        }
        for (int j = 0; j < 26; ++j) {
            final int from = j * stepH;
            int to = j * stepH + stepH;
            if (j == 25) {
                to = baseHeight;
            }
            int odd;
            if (j % 2 != 0) {
                odd = 1;
            }
            else {
                odd = 0;
            }
            final int color = (odd != 0) ? -256 : -16777216;
            GraphicsContext.instance.drawLine(color, thickness, 2, from, 2, to);
            GraphicsContext.instance.drawLine(color, thickness, baseWidth - 2, from, baseWidth - 2, to);
        }
    }
}
