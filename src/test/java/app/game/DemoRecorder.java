/*
 * Writes each listed level's demo file: a quick save followed by a byte stream of input events,
 * each chosen from the live game state and played at once. record leaves the attract demo, then
 * calls recordOne for each selected entry, with up to five tries. recordOne saves a freshly built
 * level, reloads it, and runs railPlan or switchPlan. These emit events through tap, drag, glide
 * and tick into event, which appends the bytes and feeds the same bytes to TouchInput.secondary
 * for one frame. The recording is then replayed, and must give the same summary before it is
 * written.
 */
package app.game;

import app.Host;
import app.menu.WaitScreen;
import app.rail.RailGameScreen;
import app.track.RYTrack;
import app.track.RyDirection;
import app.ui.Menu;
import app.ui.TouchInput;
import app.ui.Widget;
import app.util.GraphicsContext;
import app.util.PointInt;
import com.google.ads.Utils;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Makes the demo recordings src/main/res/raw/rec_*:
 *
 *     mvn -q -B test -Dtest=DemoRecorder [-Drecs=rec_1_moon,rec_howto] [-Dshots]
 *
 * A recording is the game's own quick save (Utils.saveGame(GameMode), as it writes qsave_<mode>) of a level
 * just started, followed by the input events that TouchInput.processInput replays, one a frame.
 * Each event is played on the loaded save as the attract demo plays it (DemoScreen: Utils.readGame(stream,
 * TouchInput.secondary), WaitScreen, then one event a frame), and the next one is chosen from what
 * the game shows: rail modes (1, 3) enter the build scene, pick a rail shape, drag the cursor and
 * tap to lay the tracks between the two first stations, go back to the trains and tap the armed
 * stations; mode 2 turns the switches on the trains' ways to their stations. A recording whose
 * level can't be started (its configs are missing) is left as it is; each one made is played
 * again from its bytes and must end the same. -Dshots writes the screen every 100 events under
 * target/demo/. Not a test: its name matches no test pattern.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DemoRecorder {
    /** Recording, mode, level. */
    private static final String[][] RECS = {
        {"rec_howto", "1", "0"}, {"rec_1_moon", "1", "1"}, {"rec_1_europa", "1", "3"},
        {"rec_1_callisto", "1", "7"}, {"rec_1_io", "1", "8"},
        {"rec_2__00", "2", "0"}, {"rec_2__01", "2", "1"}, {"rec_2__02", "2", "2"},
        {"rec_3_1", "3", "1"}, {"rec_3_2", "3", "2"}, {"rec_3_3", "3", "3"}, {"rec_3_4", "3", "4"},
    };
    /**
     * Caps the events one plan may emit; replay allows twice as many frames before giving up.
     */
    private static final int MAX_EVENTS = 1500;

    private Host host;
    private ByteArrayOutputStream recording;
    private GameMode mode;
    private Game game;
    /**
     * The last pointer position written, where the next glide starts.
     */
    private int handX;
    private int handY;
    /**
     * Set by the input listener when the game ends the demo; event then throws, and the attempt
     * fails.
     */
    private boolean failed;
    /**
     * The recording's name when -Dshots is given, else null, which turns screenshots off.
     */
    private String shots;
    private int eventCount;

    @Test
    public void record() throws Exception {
        // Back ends the attract demo once its game shows.
        host = new Host();
        // Backs out of the attract demo only once its game has a screen, then waits for the main
        // menu.
        while (!(host.screen() instanceof app.menu.MainMenu)) {
            if (host.screen() instanceof app.menu.DemoScreen && TouchInput.secondary.screen != null) {
                host.back();
            }
            host.frames(1);
        }
        host.screen().detach();
        String only = System.getProperty("recs", "");
        for (String[] rec : RECS) {
            // Wrapping both sides in commas matches whole names only: -Drecs=rec_3_1 selects
            // ",rec_3_1," but not rec_3_2 or any longer name.
            if (only.isEmpty() || ("," + only + ",").contains("," + rec[0] + ",")) {
                // The stations are placed at random: a level where the plan fails is started again.
                for (int attempt = 1; !recordOne(rec[0], rec[1], Integer.parseInt(rec[2])); attempt++) {
                    // The condition runs recordOne before each check, so the fifth failed call
                    // throws here: five tries in all.
                    if (attempt == 5) throw new IllegalStateException(rec[0] + ": no recording in 5 attempts");
                }
            }
        }
    }

    /** Records one level; false when the plan failed on this layout. */
    private boolean recordOne(String name, String modeName, int level) throws Exception {
        byte[] save;
        try {
            // A level as the player starts it (ModeRegistry.launch), quick-saved once it shows.
            GameMode fresh = ModeRegistry.create(modeName, TouchInput.secondary, level);
            fresh.buildLevel(level);
            show(fresh);
            Utils.saveGame(fresh);
            // The bytes Utils.saveGame just wrote for this mode; they open the recording.
            save = GraphicsContext.instance.readFile("qsave_" + modeName);
            Utils.deleteSave(fresh);
            fresh.world.context.detach();
        } catch (Exception e) {
            System.out.println(name + ": skipped, level " + level + " of mode " + modeName + " does not start: " + e);
            // Returning true makes the retry loop count a level that can't start as done, not
            // failed.
            return true;
        }
        // As DemoScreen loads a recording.
        recording = new ByteArrayOutputStream();
        // The save comes first; event appends each input after it, in the order DemoScreen reads
        // them.
        recording.write(save);
        eventCount = 0;
        failed = false;
        shots = System.getProperty("shots") != null ? name : null;
        mode = Utils.readGame(new DataInputStream(new ByteArrayInputStream(save)), TouchInput.secondary);
        game = mode.world;
        handX = GraphicsContext.baseWidth / 2;
        handY = GraphicsContext.baseHeight / 2;
        // Any listener call marks the demo as stopped by the game; replay installs its own
        // listener for the same signal.
        TouchInput.secondary.listener = (event, args) -> failed = true;
        Menu.deactivateAll();
        TouchInput.secondary.screen = game.context;
        show(mode);
        String made;
        try {
            // A RailGameScreen means a rail mode (1 or 3); other modes get the switch plan.
            if (mode instanceof RailGameScreen) {
                railPlan((RailGameScreen) mode);
            } else {
                switchPlan();
            }
            made = summary(game);
        } catch (IllegalStateException e) {
            System.out.println(name + ": " + e.getMessage());
            return false;
        } finally {
            TouchInput.secondary.input = null;
            game.context.detach();
            TouchInput.secondary.screen = null;
        }
        String replayed = replay(recording.toByteArray());
        // A mismatch is not caught by the retry loop, so it ends the whole run.
        if (!made.equals(replayed)) {
            throw new IllegalStateException(name + " plays differently: made " + made + ", replayed " + replayed);
        }
        // The file is written, relative to the working directory, only after the replay matches.
        try (FileOutputStream out = new FileOutputStream(new File("src/main/res/raw", name))) {
            recording.writeTo(out);
        }
        System.out.println(name + ": " + recording.size() + " bytes, " + events() + " events, " + made);
        return true;
    }

    private static String summary(Game g) {
        // Summary of the game's outcome: ticks, arrivals and crashes from the ledger's Bounds
        // counters (a missing counter reads as 0), and money; equal strings mean the recording and
        // the replay played the same.
        Map counters = g.usdLedger.counters;
        return "ticks " + g.elapsedTicks + ", trains arrived "
                + (counters.get("a_train") == null ? 0 : ((Bounds) counters.get("a_train")).count) + ", crashes "
                + (counters.get("e_crash") == null ? 0 : ((Bounds) counters.get("e_crash")).count) + ", $" + g.usd;
    }

    /** Plays a recording as DemoScreen does, to the end of its input. */
    private String replay(byte[] rec) throws IOException {
        DataInputStream reader = new DataInputStream(new ByteArrayInputStream(rec));
        GameMode m = Utils.readGame(reader, TouchInput.secondary);
        // A one-element array, so the lambda can set it.
        boolean[] end = {false};
        TouchInput.secondary.listener = (event, args) -> end[0] = true;
        Menu.deactivateAll();
        TouchInput.secondary.screen = m.world.context;
        show(m);
        // DemoScreen gives the game its input once it shows.
        TouchInput.secondary.input = reader;
        // Frames run until the listener fires, which ends the demo; more than 2 * 1500 frames
        // counts as a replay that never ends.
        for (int i = 0; !end[0]; i++) {
            if (i > 2 * MAX_EVENTS) throw new IllegalStateException("the replay does not end");
            frame();
        }
        TouchInput.secondary.input = null;
        String s = summary(m.world);
        m.world.context.detach();
        TouchInput.secondary.screen = null;
        return s;
    }

    /** Registers the level's screen as the wait screen does, and waits until it shows. */
    private void show(GameMode m) {
        // Polls the wait screen's ready flag frame by frame, with a limit of 300000 ms, that is 5
        // minutes.
        WaitScreen wait = new WaitScreen(m.world);
        long start = System.currentTimeMillis();
        while (!wait.ready) {
            // The level is made on the wait screen's thread, in its own time.
            if (System.currentTimeMillis() - start > 300000) throw new RuntimeException("the level does not show");
            frame();
        }
    }

    /** Appends one event and plays it as MainView.onDraw does: TouchInput.secondary.processInput. */
    private void event(int code, int x, int y) throws IOException {
        // The encoding is one code byte, plus two big-endian shorts for codes 1 to 4; a tap point
        // (400, 240) becomes 01 0190 00F0, and a tick is the single byte 00.
        ByteArrayOutputStream one = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(one);
        data.writeByte(code);
        if (code >= 1 && code <= 4) {
            data.writeShort(x);
            data.writeShort(y);
            handX = x;
            handY = y;
        }
        recording.write(one.toByteArray());
        eventCount++;
        // The game gets exactly this event for one frame; the input is set to null afterwards, so
        // nothing further is read.
        TouchInput.secondary.input = new DataInputStream(new ByteArrayInputStream(one.toByteArray()));
        frame();
        TouchInput.secondary.input = null;
        if (failed) throw new IllegalStateException("the game stopped the demo at event " + code);
        // Every hundredth event saves a zero-padded frame, such as rec_howto_0300.png.
        if (shots != null && events() % 100 == 0) {
            new File("target/demo").mkdirs();
            host.save(String.format("target/demo/%s_%04d.png", shots, events()));
        }
    }

    /**
     * One frame at the demo's pace (DemoScreen.getFrameTime). The game paces its frames by the wall
     * clock, which Robolectric's frames don't follow, so the delay is set before each one.
     */
    private void frame() {
        GraphicsContext.frameDelay = 40;
        host.frames(1);
    }

    private int events() {
        return eventCount;
    }

    private void tick(int n) throws IOException {
        // Code 0 carries no coordinates: a frame with no input, recorded all the same.
        for (int i = 0; i < n; i++) event(0, 0, 0);
    }

    /** Moves the pointer there in a few frames; each move is a tick too. */
    private void glide(int x, int y) throws IOException {
        // The step count is the Manhattan distance over 25, clamped to 2..10: from (400,240) to
        // (100,100) that is 440 / 25 = 17, so 10 steps, and a 15-pixel move takes 2; the last step
        // lands exactly on the target.
        int steps = Math.max(2, Math.min(10, (Math.abs(x - handX) + Math.abs(y - handY)) / 25));
        int x0 = handX, y0 = handY;
        for (int i = 1; i <= steps; i++) {
            event(4, x0 + (x - x0) * i / steps, y0 + (y - y0) * i / steps);
        }
    }

    private void tap(int x, int y) throws IOException {
        glide(x, y);
        // The press (1) and release (3) at the point, then four idle frames for the game to react.
        event(1, x, y);
        event(3, x, y);
        tick(4);
    }

    private void tap(Widget w) throws IOException {
        if (w == null || !w.visible) throw new IllegalStateException("no button to tap: " + w);
        // Taps the centre of the widget's box; a missing or hidden widget fails the attempt.
        tap(w.box.x + w.box.width / 2, w.box.y + w.box.height / 2);
    }

    private void drag(int x1, int y1, int x2, int y2) throws IOException {
        glide(x1, y1);
        event(1, x1, y1);
        tick(2);
        // Eight equal move steps (code 2) between the press and the release; the eighth reaches
        // (x2, y2).
        for (int i = 1; i <= 8; i++) {
            event(2, x1 + (x2 - x1) * i / 8, y1 + (y2 - y1) * i / 8);
        }
        event(3, x2, y2);
        tick(2);
    }

    /** True where a tap would reach a button of the game's screen rather than the board. */
    private boolean onButton(int x, int y) {
        for (Object o : game.context.widgets) {
            Widget w = (Widget) o;
            if (w.visible && w.box.contains(x, y)) return true;
        }
        // The 8-pixel margins, and everything right of the board's boundRight, count as buttons
        // too, so taps stay on the board.
        return x < 8 || y < 8 || x > game.boardView.boundRight - 8 || y > GraphicsContext.baseHeight - 8;
    }

    private PointInt middle(RYTrack t) {
        PointInt p = new PointInt();
        // The point halfway along the track.
        game.boardView.computeSignalPoint(t, Game.trackWidth(t) / 2, p);
        return p;
    }

    // ---- rail modes (1, 3): lay a route between the first two stations, then send trains.

    private void railPlan(RailGameScreen rail) throws IOException {
        // The first two slots are the stations to be joined.
        TrainPointer from = game.slots[0];
        TrainPointer to = game.slots[1];
        glide(game.boardView.boundRight / 2, GraphicsContext.baseHeight / 2);
        // Waits, within the event cap, until both stations are linked; if the cap is reached
        // first, routing goes ahead anyway.
        while (!(from.hasActiveLink() && to.hasActiveLink()) && events() < MAX_EVENTS) {
            tick(1);
        }
        List<RYTrack> route = route(from.block.direction, to.block.direction);
        tap(rail.nrButton);
        RailBuilder builder = rail.buildScene;
        if (game.currentScene != builder) throw new IllegalStateException("no build scene");
        for (RYTrack t : route) {
            // Tracks already active are part of the route at no cost and are not laid again.
            if (t.active) continue;
            tap(builder.railButtons[t.shape]);
            // Up to four drags bring the build cursor onto t; the target is recomputed on every
            // try.
            for (int i = 0; builder.hoverTrack != t; i++) {
                if (i == 4) throw new IllegalStateException("the cursor does not reach " + t);
                moveCursor(builder, middle(t));
            }
            PointInt m = middle(t);
            // A tap point under a button is moved to the nearest free spot.
            if (onButton(m.x, m.y)) m = freePoint(m.x, m.y);
            tap(m.x, m.y);
            if (!t.active) {
                throw new IllegalStateException("the tap did not lay " + t + " (cursor on it "
                        + (builder.hoverTrack == t) + ", free end " + t.isFreeEnd() + ")");
            }
        }
        tap(game.playButton);
        if (game.currentScene != game.trainScene) throw new IllegalStateException("no train scene");
        // Sends a train whenever one of the two stations asks for the other and the line is free.
        int sent = 0;
        // Ends after at least three trains are sent and the board is empty again, or at the event
        // cap.
        while (events() < MAX_EVENTS && !(sent >= 3 && game.trains.isEmpty())) {
            TrainPointer armed = null;
            // When both stations are armed, the later one in the array, to, wins.
            for (TrainPointer s : new TrainPointer[] {from, to}) {
                if (s.target == from.index || s.target == to.index) armed = s;
            }
            PointInt p = new PointInt();
            // Only one train runs at a time, so the single line stays free.
            if (armed != null && game.trains.isEmpty()) {
                armed.computeOffset(p);
                if (!onButton(p.x, p.y)) {
                    tap(p.x, p.y);
                    if (!game.trains.isEmpty()) sent++;
                    // The tap has already spent frames, so no tick follows it.
                    continue;
                }
            }
            tick(1);
        }
        glide(game.boardView.boundRight / 2, GraphicsContext.baseHeight / 2);
        tick(20);
        // A run with no arrival fails and is retried.
        if (game.usdLedger.counters.get("a_train") == null) throw new IllegalStateException("no train arrived");
    }

    /** Drags so that the build cursor (which moves 2/3 of the finger) lands on the point. */
    private void moveCursor(RailBuilder builder, PointInt target) throws IOException {
        // The cursor moves 2/3 of the finger, so the finger must move 3/2 of the gap: a cursor 90
        // px left of its target needs dx = 135.
        int dx = (target.x - builder.cursorX) * 3 / 2;
        int dy = (target.y - builder.cursorY) * 3 / 2;
        int right = game.boardView.boundRight - 60;
        int bottom = GraphicsContext.baseHeight - 60;
        // Long moves go in parts, so that the finger stays on the board.
        double k = Math.min(1.0, Math.min((right - 60) / (double) Math.max(1, Math.abs(dx)),
                (bottom - 60) / (double) Math.max(1, Math.abs(dy))));
        dx = (int) (dx * k);
        dy = (int) (dy * k);
        // The start is centred where possible, then clamped so that both ends stay within [60,
        // right]; for a negative dx the start must be at least 60 - dx.
        int x1 = Math.max(60, Math.min(right - dx, (right + 60) / 2 - dx / 2));
        int y1 = Math.max(60, Math.min(bottom - dy, (bottom + 60) / 2 - dy / 2));
        if (dx < 0) x1 = Math.max(60 - dx, Math.min(right, (right + 60) / 2 - dx / 2));
        if (dy < 0) y1 = Math.max(60 - dy, Math.min(bottom, (bottom + 60) / 2 - dy / 2));
        PointInt p = onButton(x1, y1) ? freePoint(x1, y1) : new PointInt();
        if (p.x != 0) {
            x1 = p.x;
            y1 = p.y;
        }
        drag(x1, y1, x1 + dx, y1 + dy);
    }

    /** The nearest point to (x, y) on the board that is not on a button. */
    private PointInt freePoint(int x, int y) {
        PointInt p = new PointInt();
        // Searches rings of radius 10 to 390 in 10 px steps, each in 16 directions 22.5 degrees
        // apart, and returns the first point off buttons and margins.
        for (int r = 10; r < 400; r += 10) {
            for (int a = 0; a < 16; a++) {
                p.x = (int) (x + r * Math.cos(a * Math.PI / 8));
                p.y = (int) (y + r * Math.sin(a * Math.PI / 8));
                if (!onButton(p.x, p.y)) return p;
            }
        }
        throw new IllegalStateException("no free point near " + x + "," + y);
    }

    /**
     * The fewest new tracks that take a train from the exit 'from' to the entry 'to': a track
     * joins two directions, and a train that arrives at one leaves its cell by the opposite one
     * (RYTrack.nextTrack). Built or queued tracks cost nothing; locked ones, and ones that would
     * make a switch, are not laid.
     */
    private List<RYTrack> route(RyDirection from, RyDirection to) {
        // A breadth-first search over directions where cost is the count of new tracks; a
        // direction is queued again whenever a strictly cheaper cost reaches it.
        Map<RyDirection, Integer> cost = new HashMap<>();
        Map<RyDirection, RyDirection> back = new HashMap<>();
        Map<RyDirection, RYTrack> via = new HashMap<>();
        ArrayDeque<RyDirection> queue = new ArrayDeque<>();
        cost.put(from, 0);
        queue.add(from);
        int best = Integer.MAX_VALUE;
        RyDirection last = null;
        RYTrack lastTrack = null;
        while (!queue.isEmpty()) {
            RyDirection d = queue.poll();
            int c = cost.get(d);
            for (RYTrack t : d.tracks) {
                // Skips empty slots, tracks without a second node, and locked tracks that aren't
                // built.
                if (t == null || t.node2 == null || (t.locked && !t.active)) continue;
                boolean laid = t.active || game.buildQueue.queue.contains(t);
                // A new track must not make a switch: no other track at either end is laid.
                if (!laid && (laidBeside(t, t.node1) || laidBeside(t, t.node2))) continue;
                int nc = c + (laid ? 0 : 1);
                RyDirection arrival = t.node1 == d ? t.node2 : t.node1;
                // Reaching the entry only records the cheapest last hop; the search does not go
                // past it.
                if (arrival == to) {
                    if (nc < best) {
                        best = nc;
                        last = d;
                        lastTrack = t;
                    }
                    continue;
                }
                // neighborOf gives the direction the train enters next; the start direction is
                // never re-entered.
                RyDirection next = t.neighborOf(d);
                if (next == null || next == from || (cost.containsKey(next) && cost.get(next) <= nc)) continue;
                cost.put(next, nc);
                back.put(next, d);
                via.put(next, t);
                queue.add(next);
            }
        }
        if (last == null) throw new IllegalStateException("no route between the stations");
        ArrayList<RYTrack> route = new ArrayList<>();
        // The route is rebuilt from the last hop back to from through back and via, with each
        // track put in front.
        route.add(0, lastTrack);
        for (RyDirection d = last; d != from; d = back.get(d)) {
            route.add(0, via.get(d));
        }
        return route;
    }

    /**
     * True when any other track at d is built or queued.
     */
    private boolean laidBeside(RYTrack t, RyDirection d) {
        for (RYTrack o : d.tracks) {
            if (o != null && o != t && (o.active || game.buildQueue.queue.contains(o))) return true;
        }
        return false;
    }

    // ---- mode 2: the tracks are laid and trains come by themselves; the player turns the
    // switches that SwitchPlan finds set wrong.

    private void switchPlan() throws IOException {
        glide(game.boardView.boundRight / 2, GraphicsContext.baseHeight / 2);
        // The loop has no other exit: it plays to MAX_EVENTS.
        while (events() < MAX_EVENTS) {
            Object[] wrong = SwitchPlan.nearestWrong(game);
            if (wrong == null) {
                tick(5);
                continue;
            }
            // A tap on a switch (next to its node, on the track it sends trains to) turns it.
            RyDirection node = (RyDirection) wrong[0];
            RYTrack edge = node.selectedTrack;
            int len = Game.trackWidth(edge);
            // The tap sits 40% along the edge for shapes 4 and up, else 30%, measured from the
            // switch's node: with length 100, shape 2 and the node at node2, the point is at 70.
            int at = edge.shape >= 4 ? len * 4 / 10 : 3 * len / 10;
            PointInt p = new PointInt();
            game.boardView.computeSignalPoint(edge, edge.node1 == node ? at : len - at, p);
            // Under a button the switch is left alone for now and tried again after the wait.
            if (onButton(p.x, p.y)) {
                tick(5);
                continue;
            }
            tap(p.x, p.y);
        }
    }
}
