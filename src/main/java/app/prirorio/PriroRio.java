/*
 * Runs an endless mode on the grid_chi_3 layout, where trains spawn by themselves and boss events
 * fire in turn. buildLevel loads the layout, creates the visual and event modules and primes
 * spawnTimer. Each tick then steps the trains, checks crashes, calls every module's reset, expires
 * crashes older than 80 ticks and fires events from three counters: spawnTimer, cooldown and
 * okFlashTimer. triggerNextEvent is the shared path: it spawns a train when fewer than four are
 * running and broadcasts the next name from a shuffled order. Touch and drag input is ignored, and
 * a release only schedules an event.
 */
package app.prirorio;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import app.background.TerrainLayer;
import game.boss.BallSpell;
import game.boss.Devil;
import game.boss.DiavolEvent;
import game.boss.FireballSource;
import game.boss.GoldFall;
import game.boss.GoldManager;
import game.boss.Lightning;
import game.boss.Minion;
import game.boss.PigEvent;
import game.boss.PigSpawner;
import game.boss.Witch;
import game.boss.WitchSpell;
import app.game.CrashEvent;
import app.game.Game;
import app.game.GameMode;
import app.game.ModeRegistry;
import app.game.ModeTapHandler;
import app.game.Persistable;
import app.game.Analytics;
import app.game.Train;
import app.game.TrainPointer;
import app.menu.MainMenu;
import app.dorrinex.CrashFlyAnimation;
import app.dorrinex.FireAnimation;
import app.dorrinex.TrainArrivalAnimation;
import app.ui.TouchInput;
import app.util.BooleanHolder;
import app.util.GraphicsContext;

/**
 * Mode registered as "9" that never finishes. Trains spawn on timers, and the event names in
 * eventNames are broadcast to the modules in shuffled rounds.
 */
public final class PriroRio extends GameMode {

    /**
     * Names broadcast through notifyModules; the shuffle runs over their count, so every name
     * listed here joins the rotation.
     */
    private static String[] eventNames = new String[]{"witch_V", "witch_R", "pig_V", "pig_R",
            "ball_V", "ball_R", "diavol_R", "diavol_V", "lighting"};
    /**
     * Base delay for timed events; each new delay is drawn from 100 to 199 ticks.
     */
    private static int spawnInterval = 100;
    /**
     * Ticks until a pending follow-up event; 0 means none is pending.
     */
    private int cooldown;
    /**
     * Ticks until the event scheduled by forwardRelease.
     */
    private int okFlashTimer;
    private int spawnTimer;
    /**
     * Shuffled indices into eventNames and the next position in them; null until the first event.
     */
    private int[] order;
    private int orderIndex;

    public PriroRio(TouchInput input) {
        world = new Game(input, this);
        world.currentScene = world.trainScene = new ModeTapHandler(world);
    }

    public static void register() {
        ModeRegistry.register("9", new PriroRioFactory());
    }

    private boolean spawnRandomTrain() {
        boolean spawned = false;
        Vector candidates = new Vector();
        // Candidates are slots with no nearby station and nothing connected.
        for (int i = 0; i < world.slots.length; i++) {
            TrainPointer slot = world.slots[i];
            if (!slot.hasNearbyStation() && !slot.hasConnected()) {
                candidates.add(slot);
            }
        }
        if (candidates.size() != 0) {
            TrainPointer src = (TrainPointer) candidates.get(world.randomSeed.nextInt(candidates
                    .size()));
            // One pick in 20 calls the car at the slot and sets its acceleration from the scaled
            // train_speed_inc setting; otherwise a new train starts at the slot's home.
            if (world.randomSeed.nextInt(20) == 0) {
                callCar(src).acceleration = world.gameConfig.getScaled("train_speed_inc");
                spawned = true;
            } else {
                src.flashTicks = 30;
                // pick a destination different from the source
                int dst;
                // Draws from 0-5 until the result differs from the source's homeIndex; if
                // homeIndex lies outside 0-5, the first draw is kept.
                for (dst = world.randomSeed.nextInt(6); dst == src.homeIndex; dst = world.randomSeed
                        .nextInt(6))
                    ;
                int type;
                // Independently, one train in 20 gets type 2 with destination -1, replacing the
                // destination just chosen.
                if (world.randomSeed.nextInt(20) == 1) {
                    dst = -1;
                    type = 2;
                } else {
                    type = 0;
                }
                new Train(world, src.homeIndex, dst, type);
                spawned = true;
            }
        }
        // False only when no slot qualifies.
        return spawned;
    }

    private void triggerNextEvent() {
        // Arms one follow-up event 20 ticks later (see tick).
        cooldown = 20;
        // Tops up trains only below four; the periodic spawn in tick has no such limit.
        if (world.trains.size() < 4) {
            spawnRandomTrain();
        }
        // walk through a shuffled order of all events before reshuffling
        if (order == null || orderIndex == order.length) {
            order = world.randomSeed.shuffledIndices(eventNames.length);
            orderIndex = 0;
        }
        // With 9 names, each name is sent once in every run of 9 events before a new shuffle.
        int idx = order[orderIndex++];
        world.notifyModules(eventNames[idx], null);
    }

    @Override
    public final int stationShowStage(TrainPointer ptr) {
        return 4;
    }

    @Override
    public final String getModeName() {
        return "9";
    }

    @Override
    public final void drawLayer(int level) {
        // All drawing is delegated to the current scene.
        world.currentScene.drawLayer(level);
    }

    @Override
    public final void forwardTouch(int x, int y) {
    }

    @Override
    public final void loadState(DataInputStream in) {
    }

    @Override
    public final void saveState(DataOutputStream out) {
    }

    @Override
    public final void createModules(boolean paused) {
        TerrainLayer.launch(world, paused);
        new FireAnimation(world);
        new CrashFlyAnimation(world);
        new TrainArrivalAnimation(world);
        new GoldManager(world);
        new GoldFall(world, paused);
        new PigSpawner(world, paused);
        new PigEvent(world, paused);
        new Witch(world, paused);
        new WitchSpell(world, paused);
        new Devil(world, paused);
        new DiavolEvent(world, paused);
        new Minion("saucer", world, paused);
        new FireballSource(world, paused);
        new BallSpell(world, paused);
        new Lightning(world, paused);
    }

    @Override
    public final boolean handleEvent(String eventName, Object[] params) {
        boolean consumed;
        // Each of the three queries carries a BooleanHolder in its second parameter, set to true
        // to allow the action; any other event is reported as not consumed.
        if ("witch:can_fuck_train".equals(eventName)) {
            ((BooleanHolder) params[1]).value = true;
            consumed = true;
        } else if ("saucer:can_fuck_track".equals(eventName)) {
            ((BooleanHolder) params[1]).value = true;
            consumed = true;
        } else if ("diavol:can_fuck_train".equals(eventName)) {
            ((BooleanHolder) params[1]).value = true;
            consumed = true;
        } else {
            consumed = false;
        }
        return consumed;
    }

    @Override
    public final boolean arriveAtStation(Train train, int side) {
        // Clearing the line first means a later TrainSnapshot of a type 0 train takes palette
        // entry 6.
        train.lineId = -1;
        return super.arriveAtStation(train, side);
    }

    @Override
    public final void tick() {
        // Trains move first, so the crash check and the modules see this tick's positions.
        for (int i = world.trains.size() - 1; i >= 0; i--) {
            ((Train) world.trains.get(i)).tick();
        }
        world.crashChecker.checkCrashes();
        // A train spawns at elapsedTicks 10, 210, 410 and so on; a successful spawn marks the tick
        // as fired.
        boolean fired = world.elapsedTicks % 200L != 10L ? false : spawnRandomTrain();
        for (int i = 0; i < world.modules.size(); i++) {
            ((Persistable) world.modules.get(i)).reset();
        }
        for (int i = world.crashEvents.size() - 1; i >= 0; i--) {
            CrashEvent crash = (CrashEvent) world.crashEvents.get(i);
            // 80 ticks after creation a crash leaves crashEvents, and FireAnimation then adds no
            // fire for it.
            if (world.elapsedTicks > crash.creationTime + 80L) {
                world.crashEvents.remove(i);
            }
        }
        if (cooldown > 0) {
            cooldown--;
            if (cooldown == 0) {
                triggerNextEvent();
                fired = true;
                // Resetting after the call cancels the 20 that triggerNextEvent set, so a
                // follow-up event never chains into another.
                cooldown = 0;
            }
        }
        spawnTimer--;
        // Fires only on an exact hit of zero, so buildLevel must give spawnTimer a positive
        // value before the first tick.
        if (spawnTimer == 0) {
            // The next timed event comes 100 to 199 ticks later.
            spawnTimer = spawnInterval + world.randomSeed.nextInt(spawnInterval);
            fired = true;
            triggerNextEvent();
            // Cancels the follow-up armed by triggerNextEvent, so a timed event comes alone.
            cooldown = 0;
        }
        if (okFlashTimer > 0) {
            okFlashTimer--;
            // The scheduled event is skipped if a spawn or another event already fired this tick;
            // when it does run, the cooldown it arms is kept, so one follow-up comes 20 ticks
            // later.
            if (okFlashTimer == 0 && !fired) {
                triggerNextEvent();
            }
        }
    }

    @Override
    public final void buildLevel(int level) {
        // The level is built once; a second call throws.
        if (world.grid != null) {
            throw new RuntimeException();
        }
        world.level = level;
        loadVariants();
        try {
            // Any failure while reading or parsing the layout is printed and rethrown as an
            // unchecked exception with no message.
            byte[] data = GraphicsContext.instance.readResource("grid_chi_3");
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            world.loadLayout(in);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new RuntimeException();
        }
        createModules(false);
        world.currentScene.enter();
        // The first timed event comes 100 to 199 ticks after start.
        spawnTimer = spawnInterval + world.randomSeed.nextInt(spawnInterval);
    }

    @Override
    public final void forwardDrag(int x, int y) {
    }

    @Override
    public final void dispatchTrain(TrainPointer ptr) {
    }

    @Override
    public final int getLevelSeed(int baseSeed) {
        return baseSeed;
    }

    @Override
    public final void togglePause() {
    }

    @Override
    public final void forwardRelease(int x, int y) {
        // Schedules a delayed event through tick and plays the confirmation sound.
        okFlashTimer = 20;
        Analytics.playSoundEffect("switch_ok");
    }

    @Override
    public final boolean hasNextLevel() {
        return false;
    }

    @Override
    public final void onBack() {
        // Disposes this mode before showing a new main menu on the primary input.
        dispose();
        new MainMenu(TouchInput.primary).show();
    }

    @Override
    public final boolean isRunning() {
        return true;
    }

    @Override
    public final int getTickInterval() {
        return 25;
    }
}
