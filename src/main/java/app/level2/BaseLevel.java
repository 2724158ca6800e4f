/*
 * Shared base for the mode "2" levels. It registers a factory under the key "2", loads a level's
 * grid from a binary resource, builds the set of animation and hazard modules, and plays the
 * zoom-in welcome animation. One paused flag is flipped by togglePause and read by isRunning and
 * drawLayer, so subclasses see play stop while it is set. Level numbers are folded modulo 15 when
 * picking resources, seeds and how-to ids. Subclasses call loadGrid, clearTrackFlags and
 * purgeExpired from their own build and tick steps.
 */
package app.level2;

import com.google.ads.Utils;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.HashSet;
import java.util.Vector;

import app.background.TerrainLayer;
import game.boss.Devil;
import game.boss.DevilBoss;
import game.boss.DiavolEvent;
import game.boss.GoldFall;
import game.boss.GoldManager;
import game.boss.Lightning;
import game.boss.Minion;
import game.boss.PigEvent;
import game.boss.PigSpawner;
import game.boss.VolcanoHazard;
import game.boss.Witch;
import game.boss.WitchSpell;
import app.game.CrashEvent;
import app.game.GameMode;
import app.game.ModeRegistry;
import app.game.ModeTapHandler;
import app.game.Train;
import app.game.TrainPointer;
import app.dorrinex.CrashFlyAnimation;
import app.dorrinex.FireAnimation;
import app.dorrinex.FlyCoinAnimation;
import app.dorrinex.TrainArrivalAnimation;
import app.track.RYTrack;
import app.track.RyStationBlock;
import app.ui.TouchInput;
import app.util.GraphicsContext;
import app.util.Point;

/**
 * Base for mode "2" levels. The paused flag is flipped by togglePause and gates penalties, skipping
 * and the screen-shake reset.
 */
public abstract class BaseLevel extends GameMode {
    /**
     * Starts false, so a new level runs until the first togglePause.
     */
    private boolean paused;

    /**
     * Subclass constructors set this; dispose dereferences it without a null check.
     */
    public ModeTapHandler controller;

    /**
     * After this call, LevelFactory answers every request for mode "2" and picks the level class
     * from the level number.
     */
    public static void register() {
        ModeRegistry.register("2", new LevelFactory());
    }

    /**
     * The whole resource "grid_" + levelInput is read into memory before parsing, so
     * world.loadLayout reads from a byte array rather than a file. For example, CrazyLevel passes
     * "21_" plus its configured grid name. Any failure, whether a missing resource or a bad
     * layout, is printed and rethrown as a bare RuntimeException, which aborts the level build.
     */
    protected final void loadGrid(String levelInput) {
        try {
            byte[] levelStream =
                GraphicsContext.instance.readResource("grid_" + levelInput);
            Utils.log(" bytes " + levelStream.length);
            DataInputStream inputReader =
                new DataInputStream(new ByteArrayInputStream(levelStream));
            this.world.loadLayout(inputReader);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException();
        }
    }

    @Override
    public final void crashTrain(Train train, Object fare) {
        // A CrashEvent fare removes the train without the default crash handling and asks the
        // board view to shake. Any other fare, including null, goes to GameMode.crashTrain.
        if (fare != null && fare instanceof CrashEvent) {
            this.world.removeTrain(train);
            this.world.boardView.shakeRequested = true;
        } else {
            super.crashTrain(train, fare);
        }
    }

    @Override
    public final void createModules(boolean pauseState) {
        // None of these objects is kept here. The terrain layer and every module from GoldFall
        // onward receive pauseState; the first four animations and GoldManager get only the world.
        TerrainLayer.launch(this.world, pauseState);
        new FireAnimation(this.world);
        new CrashFlyAnimation(this.world);
        new TrainArrivalAnimation(this.world);
        new FlyCoinAnimation(this.world);
        new GoldManager(this.world);
        new GoldFall(this.world, pauseState);
        new VolcanoHazard(this.world, pauseState);
        new PigSpawner(this.world, pauseState);
        new PigEvent(this.world, pauseState);
        new Witch(this.world, pauseState);
        new WitchSpell(this.world, pauseState);
        new Devil(this.world, pauseState);
        new DiavolEvent(this.world, pauseState);
        new DevilBoss(this.world, pauseState);
        new Minion("saucer", this.world, pauseState);
        new Lightning(this.world, pauseState);
    }

    @Override
    public boolean handleEvent(String eventType, Object[] data) {
        if ("welcome_animation_start".equals(eventType)) {
            // The welcome animation plays for every host except TouchInput.secondary.
            return this.world.context.host != TouchInput.secondary;
        }
        if ("welcome_animation".equals(eventType)) {
            // Zooms from the level's spot on the map to the full screen within 1.7 seconds.
            String trainImage = (String) data[0];
            long startTime = ((Long) data[1]).longValue();
            long elapsed = System.currentTimeMillis() - startTime;
            int worldX, worldY, worldXEnd, worldYEnd, worldW, worldH;
            // Returning false ends the animation. At exactly 1700 ms it still draws one final
            // frame with ratio 1.
            if (elapsed > 1700) {
                return false;
            }

            // The first two tokens are the level's point in a 480 by 320 space, scaled to the base
            // screen size. For example, x 240 with baseWidth 960 gives worldXEnd 480.
            String[] tokens = Utils.splitWords(
                                    GraphicsContext.instance.readText(
                                        "game_2_level_" + this.world.level %
                                        15 + "_xy"));

            int imageXEnd = Integer.parseInt(tokens[0]);
            int imageYEnd = Integer.parseInt(tokens[1]);
            worldXEnd =
                imageXEnd * GraphicsContext.baseWidth / 480;
            worldYEnd =
                imageYEnd * GraphicsContext.baseHeight / 320;

            double ratio = elapsed * 1.0 / 1700;

            // Cubing the ratio gives an ease-in: at 850 ms the ratio is 0.5, cubed to 0.125, so
            // most of the motion happens near the end.
            ratio *= ratio * ratio;

            // The center slides from the level's point toward the screen center in proportion to
            // the eased ratio.
            int centerX = (int)
                            (worldXEnd +
                             (GraphicsContext.baseWidth / 2 - worldXEnd) *
                             ratio);

            int centerY = (int)
                            (worldYEnd +
                             (GraphicsContext.baseHeight / 2 - worldYEnd) *
                             ratio);

            // The size grows from one twentieth of the screen to the full screen. With baseWidth
            // 960, it starts at 48 and is 48 + 912 * 0.125 = 162 at ratio 0.125.
            worldW = GraphicsContext.baseWidth / 20;
            worldH = GraphicsContext.baseHeight / 20;

            worldW = (int)
                       (worldW +
                        (GraphicsContext.baseWidth - worldW) * ratio);

            worldH = (int)
                       (worldH +
                        (GraphicsContext.baseHeight - worldH) * ratio);

            worldX = centerX - worldW / 2;
            worldY = centerY - worldH / 2;

            // Zoom runs from 1 at the start to 20 at the end. The map's source rectangle shrinks
            // by this factor, so the map is magnified up to twentyfold.
            double zoom = 1.0 * worldW / (GraphicsContext.baseWidth /
                                                    20);

            Point indiaSize = GraphicsContext.instance.getImageSize("india_world");

            int indiaW = (int) (indiaSize.x / zoom);
            int indiaH = (int) (indiaSize.y / zoom);
            // The offset is worldXEnd * (1 - 1/zoom), truncated and scaled into image pixels. It
            // grows from 0 at zoom 1 as the view closes in around the level's point.
            int indiaX =
                indiaSize.x *
                (int) ((worldXEnd * zoom - worldXEnd) /
                       zoom) / GraphicsContext.baseWidth;
            int indiaY =
                (int) ((worldYEnd * zoom - worldYEnd) /
                       zoom) * indiaSize.y / GraphicsContext.baseHeight;

            // The offset is clamped so the shrunken source rectangle stays inside the map image.
            if (indiaX < 0) indiaX = 0;
            else if (indiaX > indiaSize.x - indiaW) indiaX = indiaSize.x -
                        indiaW;

            if (indiaY < 0) indiaY = 0;
            else if (indiaY > indiaSize.y - indiaH) indiaY = indiaSize.y -
                        indiaH;

            // The map crop is stretched over the whole screen at full opacity. The train image is
            // drawn over it with opacity ratio * 255, fading in from 0 to 255.
            GraphicsContext.instance.drawImageEx("india_world",
                                                 indiaX,
                                                 indiaY,
                                                 indiaW,
                                                 indiaH,
                                                 0,
                                                 0,
                                                 GraphicsContext.baseWidth,
                                                 GraphicsContext.baseHeight,
                                                 255);
            GraphicsContext.instance.drawImageAt(trainImage,
                                                 worldX,
                                                 worldY,
                                                 worldW,
                                                 worldH,
                                                 (int) (ratio * 255));
            return true;
        }
        return super.handleEvent(eventType, data);
    }

    @Override
    public final int stationShowStage(TrainPointer pointer) {
        // Every pointer gets the same stage, 4.
        return 4;
    }

    /**
     * Level 9 applies penalties only while running and never in CrazyLevel. Level 11 redraws the
     * status bar and resets the shake while paused. Every level is then passed to currentScene.
     */
    @Override
    public final void drawLayer(int level) {
        if (level == 9 && !this.paused && !(this instanceof CrazyLevel)) {
            drawArmedStations();
        }
        if (level == 11) {
            drawStatusBar();
            if (this.paused) {
                this.world.boardView.drawGrid();
            }
        }
        // The current scene draws each layer after this mode's own additions for that layer.
        this.world.currentScene.drawLayer(level);
    }

    @Override
    public final int getLevelSeed(int level) {
        // Levels repeat every 15: level 17 uses seed 2.
        return level % 15;
    }

    @Override
    public final String getModeName() {
        return "2";
    }

    @Override
    public final void togglePause() {
        // While running, the button shows "btn_pause"; while paused, it shows "btn_go".
        this.paused = !this.paused;
        if (!this.paused) {
            this.world.playButton.image = "btn_pause";
        } else {
            this.world.playButton.image = "btn_go";
        }
    }

    @Override
    public final boolean hasNextLevel() {
        // Levels 0 to 13 have a successor; level 14 and above do not.
        return this.world.level < 14;
    }

    @Override
    public final String getHowtoId() {
        // The folded number is padded to two digits: level 7 and level 22 both give "rec_2__07",
        // and level 12 gives "rec_2__12".
        String number = "" + this.world.level % 15;
        return "rec_2__" + (number.length() == 1 ? ("0" + number) : number);
    }

    @Override
    public final boolean isHowtoEnabled() {
        return false;
    }

    /**
     * CrazyLevel.tick advances the game only when this returns true, that is, while not paused.
     */
    @Override
    public final boolean isRunning() {
        return !this.paused;
    }

    @Override
    public final void dispose() {
        // The controller's back reference is cleared before the field itself. A second call finds
        // controller null and throws.
        this.controller.game = null;
        this.controller = null;
        super.dispose();
    }

    protected final void purgeExpired() {
        // Walking backwards keeps the indices of unvisited entries valid while entries are
        // removed. An event created at tick 10 is removed from tick 14 on.
        for (int i = this.world.crashEvents.size() - 1; i >= 0; --i) {
            CrashEvent trigger = (CrashEvent)this.world.crashEvents.get(i);
            if (this.world.elapsedTicks > trigger.creationTime + 3) {
                this.world.crashEvents.remove(i);
            }
        }
    }

    /**
     * Neither Vector argument is read. The result is true as soon as any occupied segment of any
     * train lies on a track whose trackId has bit 0 set.
     */
    protected final boolean hasFlaggedTrain(Vector unused1, Vector unused2) {
        for (int i = 0; i < this.world.trains.size(); ++i) {
            Train train = (Train)this.world.trains.get(i);

            for (int j = 0; j < train.occupiedCount; ++j) {
                if ((train.segments[j].trackId & 1) != 0) {
                    return true;
                }
            }
        }

        return false;
    }

    protected final void clearTrackFlags() {
        // Blocks are compared by the HashSet's equals and hashCode.
        HashSet usedNodes = new HashSet();

        //Collect all used
        for (TrainPointer pointer : this.world.slots) {
            if (pointer != null && pointer.active) {
                usedNodes.add(pointer.block);
            }
        }

        // Every edge of a station block that no active slot pointer references is switched off and
        // deselected at both ends. Blocks held by active pointers keep their edges.
        for (RyStationBlock node : this.world.stationBlocks) {
            if (node != null) {
                if (!usedNodes.contains(node)) {
                    for (RYTrack edge : node.edges) {
                        if (edge != null) {
                            edge.active = false;
                            edge.node1.selectedTrack = null;
                            edge.node2.selectedTrack = null;
                        }
                    }
                }
            }
        }
    }
}
