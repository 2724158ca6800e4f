/*
 * Drives whole levels as a player would, to show what each hazard does. Helpers open a level,
 * queue rails, send trains and set switches, and run advances the game tick by tick, closing
 * balloons as they open. Each test takes module fields, crash events and the ledger just before a
 * tick, compares them just after, and stops at the first proof or ten ticks before the level ends.
 * The host field and the hinted flag are shared with run, so a test must open the show or a level
 * before it runs ticks.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.game.Bounds;
import app.game.Game;
import app.game.GameScreen;
import app.game.SwitchPlan;
import app.game.Train;
import app.game.TrainPointer;
import app.menu.LevelSelectScreen;
import app.menu.TextBalloonLayer;
import app.track.RYTrack;
import app.track.RyDirection;
import app.ui.Anchor;
import app.ui.Menu;
import app.ui.BalloonLayer;
import app.util.GraphicsContext;
import app.util.PrefsStore;
import app.game.CrashEvent;
import game.boss.BadTreeFruit;
import game.boss.BadTreeSpell;
import game.boss.BallSpell;
import game.boss.Devil;
import game.boss.Diavol;
import game.boss.Lightning;
import game.boss.VolcanoBall;
import game.boss.VolcanoHazard;
import game.boss.DevilBoss;
import game.boss.GoldManager;
import game.boss.Minion;
import game.boss.PigEvent;
import game.boss.Sprite;
import game.boss.WitchSpell;
import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The hazards met in the levels: each started by the level's own schedule (~ss:<name> in its
 * config) or, in the hazard show of mode 9, by name as the show fires them. Ticks run through
 * Game.update, the call each frame makes; every 25th tick is a whole frame, drawn.
 */
@RunWith(FreshProcessRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HazardTest {
    private Host h;
    /**
     * Set by run when a text balloon's pointer lies at a train's middle car. It is never cleared
     * within a test, so it records whether any hint so far pointed at a train.
     */
    private boolean hinted;

    /**
     * The show's pig, witch, devil and fireball that only fly by (pig_V, witch_V, diavol_V,
     * ball_V): each comes when the show calls its name, is drawn on the frames, and leaves. The
     * fireball lands in fire; trains that reach a station show the arrival label.
     */
    @Test
    public void visualHazardsFlyByInTheShow() throws Exception {
        h = new Host().frames(5).mainMenu();
        h.tap("gm9");
        Game g = Host.game(h.until(GameScreen.class));
        // Each entry pairs a module's children with the one flyer just added, so that flyer's
        // leaving can be told apart from other flyers joining or leaving.
        List<Object[]> flyers = new ArrayList<>();
        for (String name : new String[] {"pig_V", "witch_V", "diavol_V", "ball_V"}) {
            Vector children = ((Sprite) g.moduleNamed(name)).children;
            g.notifyModules(name, null);
            // Calling the name must leave exactly one child: the flyer whose departure is watched
            // below.
            assertEquals(name, 1, children.size());
            flyers.add(new Object[] {children, children.get(0)});
        }
        int fires = 0, arrivals = 0;
        // Stops after 3000 ticks, or once every flyer has left and an arrival has been seen. fires
        // and arrivals keep their largest count, since a later tick may list fewer.
        for (int i = 0; i < 3000 && !(flyers.isEmpty() && arrivals > 0); i++) {
            run(g, 1);
            flyers.removeIf(f -> !((Vector) f[0]).contains(f[1]));
            fires = Math.max(fires, count(g, "fire", "fires"));
            arrivals = Math.max(arrivals, count(g, "train_arriv_ani", "arrivals"));
        }
        assertTrue("the flyers left", flyers.isEmpty());
        assertTrue("the fireball landed in fire", fires > 0);
        assertTrue("a train's arrival was shown", arrivals > 0);
    }

    /**
     * The show's witch changes a train's top speed for a while; the saucer of cfg_9_0's schedule
     * lifts a train off a track.
     */
    @Test
    public void witchAndSaucerInTheShow() throws Exception {
        h = new Host().frames(5).mainMenu();
        h.tap("gm9");
        Game g = Host.game(h.until(GameScreen.class));
        // Read before any spell, as the top speed a bewitched train must return to.
        double normal = g.gameConfig.getScaled("train_speed_max");

        // witch: a train's top speed changes, and comes back when the spell ends
        WitchSpell witch = (WitchSpell) g.findModule(WitchSpell.class);
        Train bewitched = null;
        for (int i = 0; i < 3000 && bewitched == null; i++) {
            // A witch is called again whenever none flies, so one miss does not end the search.
            // Any train found in witchedTimers after a tick counts as bewitched.
            if (witch.children.isEmpty())
                g.notifyModules("witch_R", null);
            run(g, 1);
            for (Object t : witch.witchedTimers.keySet())
                bewitched = (Train) t;
        }
        assertNotNull("a witch reached a train", bewitched);
        // The spell must set the top speed to exactly one of the module's two bounds.
        assertTrue(bewitched.maxSpeed == witch.speedMin || bewitched.maxSpeed == witch.speedMax);
        for (int i = 0; i < 400 && witch.witchedTimers.containsKey(bewitched); i++)
            run(g, 1);
        assertTrue("the spell ends", !witch.witchedTimers.containsKey(bewitched));
        // A train that has left the game is not checked; only a train still running must be back
        // at its normal top speed.
        if (bewitched.game != null)
            assertEquals(normal, bewitched.maxSpeed, 0);

        // saucer: it holds a track, lifts off a train that enters it, and lets the track go
        Minion saucers = (Minion) g.moduleNamed("saucer");
        // A lift is recognised when a ship held a track just before a tick and its flyCooldown
        // equals fly_wagons_cnt just after it.
        int lift = g.gameConfig.getInt("fly_wagons_cnt"), lifted = 0;
        for (int i = 0; i < 20000 && lifted == 0; i++) {
            // Ships, held tracks and the trains' segments are all taken before the tick, since the
            // lift may change them.
            List<Object> ships = new ArrayList<>(saucers.children);
            List<RYTrack> held = new ArrayList<>();
            for (Object s : ships)
                held.add((RYTrack) field(s, "trackedCar"));
            HashMap<Train, RYTrack[]> on = new HashMap<>(); // each train's own segments, kept up by its ticks
            for (Train t : g.trains)
                on.put(t, t.segments);
            run(g, 1);
            // A ship that held no track before the tick is ignored, even if its cooldown matches.
            for (int k = 0; k < held.size(); k++)
                if (held.get(k) != null && (Integer) field(ships.get(k), "flyCooldown") == lift) {
                    boolean gone = false; // other trains may arrive or crash on the same tick
                    // The held track must be among the first occupiedCount segments of some train
                    // that left the game; occupiedCount is read after the tick.
                    for (Train t : on.keySet())
                        gone |= t.game == null && java.util.Arrays.asList(on.get(t)).subList(0, t.occupiedCount).contains(held.get(k));
                    assertTrue("the train on the held track is gone", gone);
                    assertEquals(null, field(ships.get(k), "trackedCar"));
                    lifted += count(g, "crash_fly_ani", "wagons"); // its wagons fly up
                }
        }
        assertTrue("a saucer lifted a train off its track", lifted > 0);
    }

    /**
     * Level 1 of mode 1 sends pigs with gold (pig_R): a pig drops gold by a switch of the
     * player's rails (fall_gold), a train picks it up (golds) and is paid for it at its station.
     */
    @Test
    public void pigGoldIsPickedUpAndPaidAtAStation() throws Exception {
        Game g = startLevel("1", 1);
        run(g, (int) g.ticksPerPercent() * 15); // three stations are open
        Net net = new Net(g);
        GoldManager golds = (GoldManager) g.findModule(GoldManager.class);
        HashSet<Train> sent = new HashSet<>();
        boolean dropped = false, picked = false;
        // Runs until gold has been picked up and a b_gold pay is booked, or until ten ticks before
        // the level ends.
        while (g.elapsedTicks < g.totalGameTicks() - 10 && !(picked && paidGold(g) > 0)) {
            // one train at a time between the three, the switch set for it on its way; the other
            // stations send theirs at once
            sent.removeIf(t -> t.game == null);
            for (TrainPointer s : g.slots) {
                TrainPointer to = s.target == -1 ? null : g.slots[s.target];
                // Stations outside the net always send. A net station sends only when no net train
                // is running and its target is also in the net, so only one train at a time uses
                // the three stations' rails.
                if (to == null || net.has(s) && !(sent.isEmpty() && net.has(to)))
                    continue;
                int n = g.trains.size();
                g.host.dispatchTrain(s);
                // The new train is taken to be the one appended at index n. Only trains from net
                // stations are kept, so that steer can set the switch for them on each tick.
                if (g.trains.size() > n && net.has(s))
                    sent.add(g.trains.get(n));
            }
            for (Train t : sent)
                net.steer(g, t);
            run(g, 1);
            dropped |= !golds.items.isEmpty();
            // A pickup counts only once gold has been seen on the ground, with some train's
            // stats[1] above zero.
            for (Train t : g.trains)
                picked |= dropped && t.stats[1] > 0;
        }
        assertTrue("a pig dropped gold", dropped);
        assertTrue("a train picked gold up", picked);
        assertTrue("gold is paid at a station", paidGold(g) > 0);
        assertTrue("the pay flies up as coins", count(g, "fly_coin_ani", "coins") > 0);
    }

    /**
     * Level 3 of mode 1 sends pigs with gold (pig_R), gold-kicking devils (diavol_K) and devils
     * that catch trains (diavol_R; one is also called by name, as the show calls them, for each
     * train sent from a). On the rails between three stations, a devil kicks a piece of gold away,
     * and a caught train's next switch is turned.
     */
    @Test
    public void devilsKickGoldAwayAndTurnACaughtTrainsSwitch() {
        Game g = startLevel("1", 3);
        run(g, (int) g.ticksPerPercent() * 15); // three stations are open
        Net net = new Net(g);
        TrainPointer a = net.a, b = net.b, c = net.c;
        HashSet<Train> sent = new HashSet<>(), fromA = new HashSet<>();
        GoldManager golds = (GoldManager) g.findModule(GoldManager.class);
        DevilBoss kicker = (DevilBoss) g.findModule(DevilBoss.class);
        Devil devil = (Devil) g.findModule(Devil.class);
        boolean kicked = false, flipped = false;
        int repairs = 0;
        while (g.elapsedTicks < g.totalGameTicks() - 10 && !(kicked && flipped)) {
            // The player sends one train at a time between the three, setting the switch for it:
            // when the devil is due, one that will meet the switch facing it (from a, or turned
            // back at a); when it is not, one into a. A train the devil has not taken holds the
            // line for 600 ticks at most. The other stations send theirs when the devil is not
            // due, or when none of the three is armed but for a, so that those are armed again;
            // then a train into a goes too.
            sent.removeIf(t -> t.game == null);
            // With no train sent, clear stays true. Otherwise each sent train must be neither a
            // devil's target nor chased, and must have run over 600 ticks.
            boolean clear = true, due = devil.schedule.speed < 50, idle = devil.schedule.speed > 200;
            for (Train t : sent)
                clear &= !devil.targets.contains(t) && !chased(devil, t) && g.elapsedTicks - t.startTime > 600;
            // stuck holds only while the devil is due and none of a, b and c targets a station
            // other than a.
            boolean stuck = due;
            for (TrainPointer s : List.of(a, b, c))
                stuck &= s.target == -1 || g.slots[s.target] == a;
            boolean crashed = false;
            for (CrashEvent e : g.crashEvents)
                crashed |= net.rails.contains(e.segmentA);
            // After a crash on the net's rails with nothing running, the switch is turned and a
            // repair car is called. repairs++ % 3 cycles through a, b and c as 0, 1, 2.
            if (crashed && sent.isEmpty()) {
                // a repair car from a, b and c in turn clears the lines, the switch turned each time
                g.toggleSwitch(net.junction);
                Train car = g.host.callCar(List.of(a, b, c).get(repairs++ % 3));
                if (car != null)
                    sent.add(car);
            }
            for (TrainPointer s : g.slots) {
                TrainPointer to = s.target == -1 ? null : g.slots[s.target];
                // A net station sends only if clear and also stuck, or idle when its target is a,
                // or due otherwise. Any other station sends when idle or stuck.
                if (to == null || !(net.has(s) ? clear && (stuck || (to == a ? idle : due)) : idle || stuck))
                    continue;
                if (net.has(s))
                    net.route(g, s, to);
                int n = g.trains.size();
                g.host.dispatchTrain(s);
                if (g.trains.size() > n && net.has(s)) {
                    sent.add(g.trains.get(n));
                    // Marks the line as taken, so that no second net train leaves on this tick.
                    clear = false;
                    if (s == a)
                        fromA.add(g.trains.get(n));
                }
            }
            // a train from a meets the switch facing it: once off its station's track, while it is
            // fresh, a devil is called for it, as the show calls one
            for (Train t : fromA)
                if (t.game != null && devil.children.isEmpty() && !devil.targets.contains(t) && !t.segments[0].stationTrack
                        && g.elapsedTicks - t.startTime < 100)
                    g.notifyModules("diavol_R", null);
            // For each caught train, the switch at the open end of its head track, and that
            // switch's selected track, are kept from before the tick. getOpenNode may give null.
            HashMap<Train, RyDirection> next = new HashMap<>();
            HashMap<Train, RYTrack> before = new HashMap<>();
            for (Object o : devil.targets) {
                Train t = (Train) o;
                next.put(t, t.segments[0].getOpenNode(t.segmentForward[0]));
                before.put(t, next.get(t) == null ? null : next.get(t).selectedTrack);
            }
            int pieces = golds.items.size();
            run(g, 1);
            // A flip counts when a train still running has been released and the selected track of
            // the switch ahead of it differs from before the tick.
            for (Train t : next.keySet())
                flipped |= t.game != null && !devil.targets.contains(t) && next.get(t) != null && next.get(t).selectedTrack != before.get(t);
            // A kick counts when thrownGold holds something and the gold on the ground shrank
            // during this one tick.
            kicked |= kicker.thrownGold.size() > 0 && golds.items.size() < pieces;
        }
        assertTrue("a devil kicked a piece of gold away", kicked);
        assertTrue("a devil turned a caught train's switch", flipped);
    }

    /**
     * Level 11 of mode 3 has every hazard; four of them make crash spots on the player's rails:
     * a falling tree (bad_tree, in dust), a fireball (ball_R), the volcano's balls (volcano,
     * after its countdown) and lightning (after its start).
     */
    @Test
    public void treeFireballVolcanoAndLightningMakeCrashSpots() throws Exception {
        Game g = startLevel("3", 11);
        g.gameConfig.intValues.put("compressor", 0); // no wealth band: the odds are the level's own
        run(g, (int) g.ticksPerPercent() * 10); // three stations are open
        List<TrainPointer> open = openStations(g);
        lay(g, open.get(0), open.get(1));
        lay(g, open.get(0), open.get(2));
        BadTreeSpell trees = (BadTreeSpell) g.findModule(BadTreeSpell.class);
        BallSpell balls = (BallSpell) g.findModule(BallSpell.class);
        VolcanoHazard volcano = (VolcanoHazard) g.findModule(VolcanoHazard.class);
        Lightning lightning = (Lightning) g.findModule(Lightning.class);
        HashSet<String> spots = new HashSet<>();
        boolean dust = false;
        // Runs until all four kinds of spot are seen, or until ten ticks before the level ends.
        while (g.elapsedTicks < g.totalGameTicks() - 10 && spots.size() < 4) {
            dispatch(g);
            // Shots and lava balls are copied before the tick, since one that hits may leave its
            // list during the tick. The earlier crash events are copied too, so that only new ones
            // are matched.
            List<Object> shots = new ArrayList<>(balls.children), lava = new ArrayList<>(volcano.children);
            List<CrashEvent> before = new ArrayList<>(g.crashEvents);
            run(g, 1);
            for (CrashEvent e : g.crashEvents) {
                if (before.contains(e))
                    continue;
                // spots.add is true only the first time, so the dust is looked for only when the
                // tree's spot is first seen.
                for (Object t : trees.children)
                    if (((BadTreeFruit) t).tile == e.segmentA && ((BadTreeFruit) t).elapsed == -1)
                        dust |= spots.add("bad_tree") && count(g, "dust_ani", "particles") > 0;
                for (Object b : shots)
                    if (field(b, "target") == e.segmentA)
                        spots.add("ball_R");
                for (Object b : lava)
                    if (((VolcanoBall) b).target == e.segmentA)
                        spots.add("volcano");
                // Lightning's spot counts only when its strike block is the crashed segment and
                // its phase is above zero.
                if (field(lightning, "strikeBlock") == e.segmentA && (Integer) field(lightning, "phase") > 0)
                    spots.add("lighting");
            }
        }
        // The message holds the set, so it shows which kinds were found.
        assertEquals(spots.toString(), 4, spots.size());
        assertTrue("the fallen tree raised dust", dust);
        assertTrue("the hits are on fire", count(g, "fire", "fires") > 0);
    }

    /**
     * Level 9 of mode 1 sends crazy trains (crazy2): one starts by itself at a free station, with
     * no destination, and shows its hint once; one that starts where no line was laid crashes at
     * the end of its line (crazy2 is then called by name, as the show calls it). Of the trains the
     * player sends, every few is crazy (crazy1_period) or gray (gray1_period); a gray train gets a
     * destination after gray1_done ticks.
     */
    @Test
    public void crazyAndGrayTrains() {
        Game g = startLevel("1", 9);
        run(g, (int) g.ticksPerPercent() * 21); // four stations are open: each gets a line
        List<TrainPointer> open = openStations(g);
        lay(g, open.get(0), open.get(1));
        lay(g, open.get(2), open.get(3));
        // crazy2 starts its trains at free stations
        HashSet<Train> crazy = new HashSet<>();
        HashMap<Train, List<RYTrack>> at = new HashMap<>();
        int crashed = 0;
        // Runs until a crazy2 train has crashed and a hint has pointed at a train, or until ten
        // ticks before the level ends.
        while (g.elapsedTicks < g.totalGameTicks() - 10 && !(crashed > 0 && hinted)) {
            g.usd = Math.max(g.usd, 100); // the money holds out: crashes and hazards cost
            at.clear();
            // Each train's occupied segments are copied before the tick, so a train that leaves
            // can still be matched to the crash where it stood.
            for (Train t : g.trains)
                at.put(t, new ArrayList<>(java.util.Arrays.asList(t.segments).subList(0, t.occupiedCount)));
            if (hinted && crazy.isEmpty()) // one at a time, till one starts at a station that opened after the lines
                g.notifyModules("crazy2", null);
            run(g, 1);
            // A train that was not present before the tick, of type 2 and with lineId -1, is taken
            // as one that crazy2 started by itself.
            for (Train t : g.trains)
                if (!at.containsKey(t) && t.trainType == 2 && t.lineId == -1)
                    crazy.add(t);
            // crazy.remove both checks and forgets the train, so each crazy train's crashes are
            // counted only on the tick it leaves.
            for (Train t : at.keySet())
                if (t.game == null && crazy.remove(t))
                    for (CrashEvent e : g.crashEvents)
                        crashed += at.get(t).contains(e.segmentA) ? 1 : 0;
        }
        assertTrue("a crazy train of crazy2 crashed at the end of its line", crashed > 0);
        assertTrue("a crazy train's hint pointed at it", hinted);

        // the trains the player sends: one at a time from each station (the line's two as one);
        // a repair car clears a station's crash spot; none while a gray train waits
        HashSet<Train> sent = new HashSet<>(), gray = new HashSet<>();
        HashMap<TrainPointer, Train> last = new HashMap<>();
        int crazySent = 0, upgraded = 0;
        while (g.elapsedTicks < g.totalGameTicks() - 10 && upgraded == 0) {
            g.usd = Math.max(g.usd, 100);
            gray.removeIf(t -> t.game == null);
            for (TrainPointer s : g.slots) {
                // open.get(1) shares open.get(0)'s key, so the two ends of the first line take
                // turns with one train.
                TrainPointer key = s == open.get(1) ? open.get(0) : s;
                // A station sends only while active and only after its last train has left the
                // game.
                if (!s.active || last.get(key) != null && last.get(key).game != null)
                    continue;
                boolean spot = false;
                for (CrashEvent e : g.crashEvents)
                    spot |= e.segmentA == s.block.track1;
                int n = g.trains.size();
                // A crash event on the station's own track brings a repair car instead of a train.
                // While a gray train waits, nothing else is sent.
                if (spot)
                    g.host.callCar(s);
                else if (gray.isEmpty())
                    g.host.dispatchTrain(s);
                if (g.trains.size() > n) {
                    Train t = g.trains.get(n);
                    last.put(key, t);
                    // Trains of type 1 stay out of the sent count, and type 2 counts as crazy.
                    // lineId 6 marks a gray train.
                    if (t.trainType != 1 && sent.add(t))
                        crazySent += t.trainType == 2 ? 1 : 0;
                    if (t.lineId == 6)
                        gray.add(t);
                }
            }
            run(g, 1);
            for (Train t : gray)
                if (t.game != null && t.lineId != 6) {
                    assertTrue(g.elapsedTicks - t.startTime >= g.gameConfig.getInt("gray1_done"));
                    assertTrue(g.slots[t.lineId].active);
                    upgraded++;
                }
        }
        String seen = sent.size() + " sent, " + crazySent + " crazy";
        // Some of the player's trains must be crazy, but not all of them.
        assertTrue(seen, crazySent > 0 && crazySent < sent.size());
        assertTrue("a gray train got a destination: " + seen, upgraded > 0);
    }

    /**
     * Mode 3's TNT trains (level 0, where they stop at any station): one that crashes into a
     * train coming the other way blasts the rails around it, each charged g3_tnt_track_usd; one
     * that reaches a station blows the station up, and it opens again elsewhere.
     */
    @Test
    public void tntTrainsBlastRailsAndStations() throws Exception {
        Game g = startLevel("3", 0);
        run(g, 60); // two stations are open
        TrainPointer a = g.slots[0], b = g.slots[1];
        // tntPeriod is reached through reflection on the PriroRio held in g.host, and is set to 1
        // before each TNT dispatch.
        Field period = game.train.PriroRio.class.getDeclaredField("tntPeriod");
        period.setAccessible(true);

        // a TNT train meets a train from the other station
        lay(g, a, b);
        // Waits at most 1000 ticks, until both stations have a target and every queued rail is
        // laid.
        for (int i = 0; i < 1000 && (a.target == -1 || b.target == -1 || !g.buildQueue.queue.isEmpty()); i++)
            run(g, 1);
        period.setInt(g.host, 1); // the next train is a TNT train
        g.host.dispatchTrain(a);
        g.host.dispatchTrain(b);
        assertEquals(2, g.trains.size());
        Train tnt = g.trains.get(0);
        // Bit 0 of flags marks a TNT train, and the first train in the list is taken as the one
        // from a.
        assertEquals(1, tnt.flags & 1);
        // The tracks active before the crash; removing those still active afterwards leaves only
        // the blasted ones.
        List<RYTrack> rails = activeTracks(g);
        for (int i = 0; i < 600 && tnt.game != null; i++)
            run(g, 1);
        rails.removeAll(activeTracks(g));
        assertTrue("the TNT train's hint pointed at it", hinted);
        assertTrue("rails around the crash are blasted", rails.size() > 0);
        // Each blasted rail is booked at minus g3_tnt_track_usd. With 3 rails at 40 each, the
        // h_del_rail counter must read -120.
        assertEquals(-rails.size() * g.gameConfig.getInt("g3_tnt_track_usd"), ((Bounds) g.usdLedger.counters.get("h_del_rail")).amount);
        assertTrue("in dust", count(g, "dust_ani", "particles") > 0);

        // the line is mended, a repair car clears the crash spots, and a TNT train reaches a station
        lay(g, a, b);
        // Loops until no crash spot and no train remain and a or b is armed again. A repair car is
        // called from a only when no train runs, a crash spot remains and no rail is waiting to be
        // laid.
        for (int i = 0; i < 2000 && !(g.crashEvents.isEmpty() && g.trains.isEmpty() && (a.target != -1 || b.target != -1)); i++) {
            if (g.trains.isEmpty() && !g.crashEvents.isEmpty() && g.buildQueue.queue.isEmpty())
                g.host.callCar(a);
            run(g, 1);
        }
        // Each open station's own track object is recorded, so a blast shows up as that station
        // now holding a different track.
        HashMap<TrainPointer, RYTrack> stations = new HashMap<>();
        for (TrainPointer s : openStations(g))
            stations.put(s, s.block.track1);
        period.setInt(g.host, 1);
        // Sends from a if it is armed, otherwise from b.
        g.host.dispatchTrain(a.target != -1 ? a : b);
        TrainPointer blown = null;
        for (int i = 0; i < 1000 && blown == null; i++) {
            run(g, 1);
            for (TrainPointer s : stations.keySet())
                if (s.block.track1 != stations.get(s))
                    blown = s;
        }
        assertTrue("a station was blown up", blown != null && !stations.get(blown).active && !blown.active);
        // Waits up to 400 ticks for the station's new track to become active.
        for (int i = 0; i < 400 && !blown.block.track1.active; i++)
            run(g, 1);
        assertTrue("and opens elsewhere", blown.active && blown.block.track1.active);
    }

    /**
     * Mode 2's crazy-train level 15 (cfg_21_sw1): aliens (line 7) come from the alien slots, and
     * once g21_crazy_year percent of the game has passed, crazy trains start at the colour
     * stations, none before.
     */
    @Test
    public void aliensAndCrazyYearsOfMode2() {
        Game g = startLevel("2", 14);
        // The crazy year in ticks: with g21_crazy_year 30 and 100 ticks per percent, no crazy
        // train may appear before tick 3000.
        long year = g.gameConfig.getInt("g21_crazy_year") * g.ticksPerPercent();
        HashSet<Train> seen = new HashSet<>();
        boolean alien = false, crazy = false;
        while (g.elapsedTicks < g.totalGameTicks() - 10 && !(alien && crazy)) {
            // nearestWrong gives null when no switch needs turning, otherwise an array whose first
            // element is the switch to turn.
            Object[] wrong = SwitchPlan.nearestWrong(g); // the player sets the switches
            if (wrong != null)
                g.toggleSwitch((RyDirection) wrong[0]);
            run(g, 1);
            // seen.add is true only on the first tick a train is seen, so each train is judged
            // once, as it appears.
            for (Train t : g.trains)
                if (seen.add(t)) {
                    alien |= t.lineId == 7;
                    if (t.trainType == 2) {
                        assertTrue("no crazy train before its year", g.elapsedTicks > year);
                        crazy = true;
                    }
                }
        }
        assertTrue("an alien came", alien);
        assertTrue("a crazy train came", crazy);
    }

    /** The size of a list that a module named name keeps in its field. */
    private static int count(Game g, String name, String field) throws ReflectiveOperationException {
        // Reads the named module's field by reflection, and that field must hold a Vector.
        return ((Vector) field(g.moduleNamed(name), field)).size();
    }

    private static List<RYTrack> activeTracks(Game g) {
        List<RYTrack> list = new ArrayList<>();
        for (RYTrack t : g.allTracks)
            if (t.active)
                list.add(t);
        return list;
    }

    /**
     * Three open stations joined by a player's rails: a line from a to b, and one from c that
     * joins it late at a switch (junction). A train from a meets the switch facing it, and so does
     * one from b or c that turns back at a. Stations on a side of their own get the long line.
     */
    private static final class Net {
        /**
         * a and b are joined by the trunk, and c's spur meets the trunk at junction. toB and toC
         * are the trunk's and the spur's rails at that switch, and rails holds every rail laid,
         * station tracks included.
         */
        TrainPointer a, b, c;
        RyDirection junction;
        RYTrack toB, toC;
        HashSet<RYTrack> rails = new HashSet<>();

        Net(Game g) {
            List<TrainPointer> open = openStations(g);
            // Tries k = 0..11. For k = 0..2, b and the third station follow a in order; for k =
            // 3..5 they swap, so these six tries cover every ordered pair. Those six also require
            // a to be alone on its side, and k = 6..11 repeats them without that rule. For k = 4:
            // a = open[1], b = open[0], third = open[2].
            for (int k = 0; k < 12 && c == null; k++) {
                a = open.get(k % 3);
                b = open.get((k + 1 + k / 3 % 2) % 3);
                TrainPointer third = open.get((k + 2 - k / 3 % 2) % 3);
                if (k < 6 && (left(g, a) == left(g, b) || left(g, b) != left(g, third)))
                    continue;
                List<RyDirection> entries = new ArrayList<>();
                // The trunk runs from a's far end to the end facing b's far end. entries records
                // where a train from a runs onto each of its rails.
                List<RYTrack> trunk = line(g, a, Set.of(facing(farEnd(b))), Set.of(), entries);
                if (trunk == null)
                    continue;
                // The spur may join only in the trunk's second half, because every other trunk end
                // is avoided.
                List<RyDirection> late = entries.subList(entries.size() / 2, entries.size());
                HashSet<RyDirection> avoid = new HashSet<>();
                for (RYTrack t : trunk)
                    avoid.addAll(List.of(t.node1, t.node2));
                avoid.removeAll(late);
                List<RYTrack> spur = line(g, third, new HashSet<>(late), avoid, null);
                if (spur == null)
                    continue;
                toC = spur.get(spur.size() - 1);
                // The junction is the end of the spur's last rail that is among the trunk's
                // entries, and toB is the trunk rail a train from a enters there.
                junction = entries.contains(toC.node1) ? toC.node1 : toC.node2;
                toB = trunk.get(entries.indexOf(junction));
                rails.addAll(trunk);
                rails.addAll(spur);
                rails.addAll(List.of(a.block.track1, b.block.track1, third.block.track1));
                // The three stations' own tracks go into the queue with the line, so the build
                // queue lays them too.
                build(g, new ArrayList<>(rails));
                c = third;
            }
            assertNotNull("no lines between the stations", c);
        }

        boolean has(TrainPointer s) {
            return s == a || s == b || s == c;
        }

        /**
         * Sets the switch as a player does before sending a train: a train from b or c passes it
         * only when it is set for its line.
         */
        void route(Game g, TrainPointer from, TrainPointer to) {
            // A train from b or c needs its own rail selected, and one from a needs the rail
            // toward its target. For any other target the switch stays as it is.
            RYTrack way = from == b ? toB : from == c ? toC : to == b ? toB : to == c ? toC : junction.selectedTrack;
            if (junction.selectedTrack != way)
                g.toggleSwitch(junction);
        }

        /** Sets the switch for a running train: to let it through, or towards its station. */
        void steer(Game g, Train t) {
            RYTrack on = t.segments[0];
            RyDirection end = t.segmentForward[0] ? on.node2 : on.node1;
            // A head reaching the junction on its own rail gets that rail selected, so it can
            // pass. Otherwise the switch is set to the rail of the train's line, or left as it is.
            RYTrack way = end == junction ? on : t.lineId == b.index ? toB : t.lineId == c.index ? toC : junction.selectedTrack;
            if (junction.selectedTrack != way)
                g.toggleSwitch(junction);
        }
    }

    private static boolean chased(Devil devil, Train t) {
        for (Object d : devil.children)
            if (((Diavol) d).target == t)
                return true;
        return false;
    }

    private static int paidGold(Game g) {
        // There is no b_gold counter until gold is paid, so a missing one reads as 0.
        Bounds gold = (Bounds) g.usdLedger.counters.get("b_gold");
        return gold == null ? 0 : gold.amount;
    }

    /** Opens level n of a mode from its level select, the levels before it passed with $5000. */
    private Game startLevel(String mode, int n) {
        // Levels 0 to n-1 are stored as passed, each with 5000 and 0, before the menu opens.
        for (int i = 0; i < n; i++)
            PrefsStore.instance.putIntArray("passed_" + mode + "_level_" + i, new int[] {5000, 0});
        h = new Host().frames(5).mainMenu();
        h.tap("gm" + mode);
        h.until(LevelSelectScreen.class).onLevelClicked(n);
        // Level 0 needs one more tap on play before the game screen appears.
        if (n == 0)
            h.tap("play");
        Game g = Host.game(h.until(GameScreen.class));
        assertEquals(n, g.level);
        return g;
    }

    private static boolean left(Game g, TrainPointer station) {
        // A station whose cell column is below half the grid's width is on the left.
        return station.block.direction.cell.x < g.grid.width / 2;
    }

    private static List<TrainPointer> openStations(Game g) {
        List<TrainPointer> open = new ArrayList<>();
        for (TrainPointer s : g.slots)
            if (s != null && s.active)
                open.add(s);
        return open;
    }

    /** Taps an armed station, as a player sends its train, once the last one sent has run 200 ticks. */
    private static void dispatch(Game g, TrainPointer... from) {
        // With no stations given, every slot is tried. A station sends only when it is armed and
        // no train has started in the last 200 ticks.
        for (TrainPointer s : from.length > 0 ? from : g.slots) {
            boolean fresh = false;
            for (Train t : g.trains)
                fresh |= g.elapsedTicks - t.startTime < 200;
            if (!fresh && s.target != -1)
                g.host.dispatchTrain(s);
        }
    }

    /**
     * Builds the shortest line of rails from station a to station b as a player does: the rails
     * go into the build queue, which lays one every rail_build_ticks.
     */
    private static void lay(Game g, TrainPointer a, TrainPointer b) {
        List<RYTrack> line = line(g, a, Set.of(facing(farEnd(b))), Set.of(), null);
        assertNotNull("no line between the stations", line);
        // The stations' own tracks are added, because the searched line starts and ends beyond
        // them.
        line.addAll(List.of(a.block.track1, b.block.track1));
        build(g, line);
    }

    private static void build(Game g, List<RYTrack> line) {
        // Rails already laid or already queued are skipped, so overlapping lines queue each rail
        // once.
        for (RYTrack r : line)
            if (!r.active && !g.buildQueue.queue.contains(r))
                g.buildQueue.queue.add(r);
    }

    /**
     * The shortest run of rails from the end of station a's own track to one of the goal ends,
     * passing no station and no end in avoid, in order; entries, if given, gets the end at which a
     * train from a runs onto each of them. Null when there is none.
     */
    private static List<RYTrack> line(Game g, TrainPointer a, Set<RyDirection> goals, Set<RyDirection> avoid, List<RyDirection> entries) {
        // no line may touch another station's track, or that station's trains would run onto it
        HashSet<RyDirection> stations = new HashSet<>(avoid);
        // Every station's direction, far end and facing end are blocked. The goals and a's start
        // are then freed again, so the search can leave and arrive.
        for (TrainPointer s : g.slots)
            stations.addAll(List.of(s.block.direction, farEnd(s), facing(farEnd(s))));
        RyDirection start = farEnd(a);
        stations.removeAll(goals);
        stations.removeAll(List.of(start, facing(start)));
        HashMap<RyDirection, RYTrack> via = new HashMap<>();
        HashMap<RyDirection, RyDirection> back = new HashMap<>();
        ArrayDeque<RyDirection> queue = new ArrayDeque<>();
        via.put(start, null);
        queue.add(start);
        // Breadth-first over track ends, so the first goal reached is one with the fewest rails.
        // via keeps the rail that reached each end, and back keeps the end it came from.
        while (!queue.isEmpty()) {
            RyDirection end = queue.poll();
            // a train leaving a track at this end goes on with a track of the facing direction
            RyDirection on = facing(end);
            if (on == null || stations.contains(on))
                continue;
            for (RYTrack t : on.tracks) {
                // A missing or locked track is passed over; otherwise next is that rail's other
                // end.
                RyDirection next = t == null || t.locked ? null : t.node1 == on ? t.node2 : t.node1;
                if (next == null || via.containsKey(next) || stations.contains(next))
                    continue;
                via.put(next, t);
                back.put(next, end);
                if (goals.contains(next)) {
                    List<RYTrack> line = new ArrayList<>();
                    // Walks back from the goal to the start, inserting at the front so the rails
                    // come out in order from a.
                    for (RyDirection d = next; d != start; d = back.get(d)) {
                        line.add(0, via.get(d));
                        if (entries != null)
                            entries.add(0, facing(back.get(d)));
                    }
                    return line;
                }
                queue.add(next);
            }
        }
        return null;
    }

    private static RyDirection farEnd(TrainPointer station) {
        RYTrack own = station.block.track1;
        // The end of the station's own track that is not the station's direction.
        return own.node1 == station.block.direction ? own.node2 : own.node1;
    }

    /** A train leaving a track at this end goes on with a track of the facing direction. */
    private static RyDirection facing(RyDirection end) {
        // Takes the opposite one of the cell's four directions: id 1 gives 3, and id 3 wraps round
        // to 1.
        return end.cell.directions[(end.id + 2) % 4];
    }

    /**
     * Runs n ticks of the game, as its frames do; every 25th is a whole frame, drawn, and so is every
     * tick while the game reads the cars where they were last drawn: a hint's balloon is anchored at
     * a train's, and a devil flies at them. Balloons are closed.
     */
    private void run(Game g, int n) {
        for (int i = 0; i < n; i++) {
            // An open balloon is checked for a hint pointing at a train, then closed with back
            // before the tick runs.
            if (h.screen() instanceof BalloonLayer) {
                if (h.screen() instanceof TextBalloonLayer)
                    hinted |= pointsAtATrain(g, h.screen());
                h.back();
            }
            assertTrue("the level went on, shown: " + h.screen(), h.screen() instanceof GameScreen || h.screen() instanceof BalloonLayer);
            Devil devil = (Devil) g.findModule(Devil.class);
            boolean drawn = g.timedEvents.containsKey("crazy_train") || g.timedEvents.containsKey("tnt_train")
                    || devil != null && !devil.children.isEmpty();
            // Ticks that are not whole frames go straight to g.update, without drawing.
            if (g.elapsedTicks % 25 == 0 || drawn || !(h.screen() instanceof GameScreen))
                h.frames(1);
            else
                g.update();
        }
    }

    /** A hint balloon's pointer tip is at the middle car of a train (Game.update's crazy_train, tnt_train). */
    private static boolean pointsAtATrain(Game g, Menu balloon) {
        try {
            Anchor a = (Anchor) field(balloon, "anchor");
            // The tip may be off by up to 5 units, scaled by scale320. The middle car is carCount
            // / 2, so car 2 of 5.
            int d = GraphicsContext.scale320(5);
            for (Train t : g.trains) {
                int x = g.boardView.scaleX(t.carX[t.carCount / 2]), y = g.boardView.scaleY(t.carY[t.carCount / 2]);
                if (Math.abs(a.pointX - x) <= d && Math.abs(a.pointY - y) <= d)
                    return true;
            }
            return false;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Object field(Object o, String name) throws ReflectiveOperationException {
        // getDeclaredField searches only the object's own class, so an inherited field is not
        // found.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }



}

