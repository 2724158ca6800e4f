/*
 * Runs the rail build mode: the player picks a shape or delete mode, moves a virtual cursor by
 * dragging, and taps to add or remove the track nearest to it. enter() must run before leave(),
 * because it records each track's active and node-selection state in trackFlags, saves the player
 * queue head and its progress, and collects tracks that may not be deleted. It also switches
 * queued tracks on for display and lays out the side buttons. The press, drag and release handlers
 * set hoverTrack and edit pendingTracks. leave() compares the board with the enter() snapshot to
 * undo display-only activations, charge deletions and rebuild the player queue. startAutoRoute
 * hands the search to a RailRouter on its own thread, and refresh() draws either the cached rail
 * layer with highlights (stage 0) or a plain background.
 */
package app.game;

import com.google.ads.Utils;

import java.util.HashSet;
import java.util.Vector;

import app.menu.AutoBuildWaitDialog;
import app.menu.BuildHintLayer;
import app.track.RYTrack;
import app.track.RyDirection;
import app.track.RyStationBlock;
import app.ui.Button;
import app.util.GraphicsContext;
import app.util.IntBox;
import app.util.Point;
import app.util.PointDouble;
import app.util.PointInt;
import app.util.PrefsStore;

/**
 * Build-mode layer for laying and removing rails. enter() enters the mode and snapshots the board,
 * and leave() leaves it and turns the edits into the build queue. Tracks in playerQueue.queue are
 * shown as active while the mode is open, and pendingTracks holds the same set in queue order.
 */
public final class RailBuilder extends com.google.ads.c.InputMode implements Refreshable {
    /**
     * Selects the refresh() branch: 0 draws the interactive board, and any other value draws only
     * the background. startAutoRoute sets it to 1 and puts it back to 0 if no route search can
     * start.
     */
    public int stage = 0;
    /**
     * Indexed like game.allTracks, so leave() pairs entries correctly only if allTracks keeps its
     * size and order between enter() and leave().
     */
    public int trackFlags[];
    public boolean deleteMode = false;
    public RailBuildQueue playerQueue;
    Button railButtons[];
    private Button autoButton;
    private Button deleteButton;
    /**
     * Press position; onDrag measures finger movement from here.
     */
    private int pressX;
    private int pressY;
    private boolean dragged;
    /**
     * Time of the last press; onRelease ignores presses held longer than 700 ms unless game.ended
     * is set.
     */
    private long pressTime;
    /**
     * Virtual cursor in board coordinates, reset to the board centre (boundRight / 2, boundBottom
     * / 2) whenever the selection is reset.
     */
    int cursorX;
    int cursorY;
    /**
     * Cursor position at the moment of the press, the base that onDrag adds the scaled movement
     * to.
     */
    private int startX;
    private int startY;
    /**
     * Chosen rail shape 0..5, matched against track.shape by findNearestNewTrack; set to -1 when
     * no shape is chosen.
     */
    int selectedSide;
    /**
     * Head of the player queue and its buildTicks as saved by enter(), so leave() can resume that
     * track's progress.
     */
    private RYTrack lastTrack;
    private int lastTicks;
    /**
     * Set by startAutoRoute, and set back to null when no depot group can be routed.
     */
    public RailRouter routeSolver;
    /**
     * Track currently highlighted under the cursor: an inactive candidate in build mode, or an
     * active deletable track in delete mode.
     */
    RYTrack hoverTrack;
    /**
     * Last track added in this session; cleared by enter() and read by selectRailShape to continue
     * from its ends.
     */
    RYTrack previousTrack;
    /**
     * When true, refresh() redraws the cached rail image in game.boardView.tag before drawing it.
     */
    private boolean dirty;
    /**
     * Tracks under station blocks, trains and crashes, rebuilt by each enter(); these cannot be
     * deleted and are drawn in the no-delete colour.
     */
    private HashSet blockedTracks = new HashSet();
  public Vector pendingTracks = new Vector();

    public RailBuilder(Game game, RailBuildQueue railBuildQueue) {
        super(game);
        playerQueue = railBuildQueue;

        // The buttons are registered with game.context once here and stay hidden until enter()
        // shows and positions them.
        createButtons();
    }

    // Starts the automatic route search for the depot with the fewest candidate routes
    static void startAutoRoute(RailBuilder builder) {
        // Stage 1 switches refresh() to its plain background branch while the router works.
        ResetListener callback = new ResetListener(builder);
        builder.stage = 1;
        builder.routeSolver = new RailRouter(builder.game);
        RailRouter router = builder.routeSolver;
        router.listener = callback;
        router.pathLength = 0;
        router.bestLength = 0;
        router.limitedLength = 0;
        router.groupIndex = -1;
        router.stopFlag = 0;
        router.maxLength = 0;
        // Copies all tracks into an array and clears each mark, so markConnected starts from zero
        // marks.
        router.segments = new RYTrack[router.game.allTracks.size()];
        router.game.allTracks.copyInto(router.segments);
        for (RYTrack track : router.segments) {
            track.mark = 0;
        }

        // Bit i is set for each slot whose depot is active and whose block's track1 is active;
        // with slots 0 and 2 qualifying, activeMask is 0b101 = 5.
        int activeMask = 0;
        for (int i = 0; i < router.game.slots.length; i++) {
            TrainPointer depot = router.game.slots[i];
            if (depot != null && depot.active && depot.block.track1.active) {
                activeMask |= 1 << i;
            }
        }

        // One end list per slot; only the markConnected calls below run between creating these
        // lists and reading their sizes.
        router.groupEnds = new Vector[router.game.slots.length];
        for (int i = 0; i < router.groupEnds.length; i++) {
            router.groupEnds[i] = new Vector();
        }

        // The two visited sets are cleared before each depot so every depot's search starts with
        // nothing visited.
        HashSet[] visited = {new HashSet(), new HashSet()};
        for (int i = 0; i < router.game.slots.length; i++) {
            TrainPointer depot = router.game.slots[i];
            if (depot != null && depot.active) {
                RyStationBlock site = depot.block;
                visited[0].clear();
                visited[1].clear();
                router.markConnected(site.direction, i, visited);
            }
        }
        visited[0].clear();
        visited[1].clear();

        // For each active depot, ORs the low 16 bits of the marks of usable tracks among the first
        // three entries of its node's tracks; only active, unlocked, non-station tracks count.
        int[] depotMasks = new int[router.game.slots.length];
        for (int i = 0; i < router.game.slots.length; i++) {
            TrainPointer depot = router.game.slots[i];
            if (depot != null && depot.active) {
                RyDirection node = depot.block.direction;
                depotMasks[i] = 0;
                for (int j = 0; j < 3; j++) {
                    RYTrack track = node.tracks[j];
                    if (track != null && track.active && !track.locked && !track.stationTrack) {
                        depotMasks[i] = track.mark & 0xffff | depotMasks[i];
                    }
                }
            }
        }

        // Skips depots whose mask already equals activeMask and picks the non-empty group with the
        // fewest entries; ties keep the lower index because the test is a strict <. With group
        // sizes 3, 0, 2, index 2 is chosen.
        int minSize = 0;
        for (int i = 0; i < router.groupEnds.length; i++) {
            if (depotMasks[i] != activeMask) {
                Vector routes = router.groupEnds[i];
                if (routes.size() != 0 && (router.groupIndex == -1 || routes.size() < minSize)) {
                    minSize = routes.size();
                    router.groupIndex = i;
                }
            }
        }

        boolean started;
        // No group qualified, so there is nothing to route and the search thread is not started.
        if (router.groupIndex == -1) {
            Utils.log("ERROR 1");
            started = false;
        } else {
            new AutoBuildThread(router).start();
            started = true;
        }

        // On success delete mode is turned off and a wait dialog is opened; on failure the stage
        // and routeSolver are put back so normal build mode continues.
        if (started) {
            builder.setDeleteMode(false);
            new AutoBuildWaitDialog(builder);
        } else {
            builder.routeSolver = null;
            builder.stage = 0;
            Analytics.playSoundEffect("switch_err");
        }
    }

    /**
     * Shapes 0..5 map to the six rail buttons. Picking the already checked shape only clears the
     * selection, because setDeleteMode(false) unchecks every button.
     */
    static void selectRailShape(RailBuilder builder, int shape) {
        // Declared outside the shape-range check; only the lookup of the second end of
        // previousTrack sets it.
        boolean secondHasActive = false;
        if (shape >= 0 && shape < 6) {
            boolean wasChecked = builder.railButtons[shape].checked;
            builder.setDeleteMode(false);
            if (!wasChecked) {
                for (int i = 0; i < 6; i++) {
                    builder.railButtons[i].checked = i == shape;
                }
                // The cursor goes back to the board centre so the fallback nearest-track search
                // starts from there.
                builder.cursorX = builder.game.boardView.boundRight / 2;
                builder.cursorY = builder.game.boardView.boundBottom / 2;
                builder.selectedSide = shape;
                builder.hoverTrack = null;

                // Prefer a matching track at an end of the last built track
                if (builder.previousTrack != null && builder.game.gameConfig.getIntOr("build_rails_mode_hack1", 0) != 0) {
                    // Within each end, the last unlocked inactive track of the chosen shape
                    // becomes the candidate, and any active track at that end is noted.
                    RyDirection firstNode = builder.previousTrack.getOpenNode(true);
                    boolean firstHasActive;
                    RYTrack firstCandidate;
                    if (firstNode != null) {
                        firstHasActive = false;
                        firstCandidate = null;
                        for (RYTrack track : firstNode.tracks) {
                            if (track != null) {
                                if (track.active) {
                                    firstHasActive = true;
                                } else if (track.shape == builder.selectedSide && !track.locked) {
                                    firstCandidate = track;
                                }
                            }
                        }
                    } else {
                        firstHasActive = false;
                        firstCandidate = null;
                    }

                    RyDirection secondNode = builder.previousTrack.getOpenNode(false);
                    RYTrack secondCandidate;
                    if (secondNode != null) {
                        secondCandidate = null;
                        for (RYTrack track : secondNode.tracks) {
                            if (track != null) {
                                if (track.active) {
                                    secondHasActive = true;
                                } else if (track.shape == builder.selectedSide && !track.locked) {
                                    secondCandidate = track;
                                }
                            }
                        }
                    } else {
                        secondCandidate = null;
                    }

                    // An end with no active track is preferred, the first end before the second;
                    // only then is any candidate used. If the first end has an active track and
                    // candidate A while the second has none and candidate B, B is chosen.
                    if (!firstHasActive && firstCandidate != null) {
                        builder.hoverTrack = firstCandidate;
                    } else if (!secondHasActive && secondCandidate != null) {
                        builder.hoverTrack = secondCandidate;
                    } else if (firstCandidate != null) {
                        builder.hoverTrack = firstCandidate;
                    } else if (secondCandidate != null) {
                        builder.hoverTrack = secondCandidate;
                    }
                }

                // With no match at the ends of previousTrack, the nearest free track of this shape
                // to the board centre is used.
                if (builder.hoverTrack == null) {
                    builder.findNearestNewTrack();
                }
                // Puts the cursor on the chosen track so a following drag starts from it.
                builder.moveCursorToTrack();
                builder.updateDeleteButton();
            }
        }
    }

    /**
     * Static entry point that forwards to the private setDeleteMode.
     */
    static void switchMode(RailBuilder builder, boolean deleteMode) {
        builder.setDeleteMode(deleteMode);
    }

    @Override
    public final void leave() {
        game.boardView.addDirty(2);
        // Detaches this layer as the board overlay that enter() installed.
        game.boardView.overlay = null;
        hoverTrack = null;
        autoButton.visible = false;
        deleteButton.visible = false;

        int i;
        for (i = 0; i < railButtons.length; i++)
            railButtons[i].visible = false;

        // Drops queue entries the player deleted during the session; the loop runs backwards so
        // each removal leaves the unvisited indexes in place.
        for (i = playerQueue.queue.size() - 1; i >= 0; i--) {
            RYTrack track = (RYTrack) playerQueue.queue.get(i);
            if (!pendingTracks.contains(track)) {
                playerQueue.queue.remove(i);
            }
        }

        // Current state encoded with the same bits as trackFlags, so each track's before and after
        // values can be compared bit by bit.
        int flagArray[] = new int[game.allTracks.size()];
        for (i = 0; i < flagArray.length; i++) {
            RYTrack track = game.allTracks.get(i);
            boolean active = track.active;
            if (track.node1.selectedTrack == track) flagArray[i] = 2;
            if (track.node2.selectedTrack == track) flagArray[i] |= 4;
            
            flagArray[i] |= (active ? 1 : 0);
        }

        // trackFlags was captured in enter() before queued tracks were activated, so a track active
        // now but not then must be a pending one. Anything else throws.
        for (i = 0; i < flagArray.length; i++) {
            RYTrack track = game.allTracks.get(i);
            if (!game.buildQueue.queue.contains(track)) {
                boolean wasActive = (trackFlags[i] & 1) != 0;
                boolean isActive = (flagArray[i] & 1) != 0;
                // A newly active track is a pending build, not a built rail, so it is switched off
                // again; it comes back through the player queue.
                if (isActive && !wasActive) {
                    if (!pendingTracks.contains(track)) throw new RuntimeException();
                    track.setActive(false);
                }
              
                // Deletion refund
                if (!isActive && wasActive) {
                    track.setActive(false);
                    game.notifyModules("del_rail_ani", track);
                    // The charge is the negative of usd_rail_del and is applied only when that
                    // result is negative; with usd_rail_del 50, pendingUsd drops by 50 and a coin
                    // animation with -50 appears at the track's midpoint.
                    int refund = -game.gameConfig.getInt("usd_rail_del");
                    if (refund < 0) {
                        PointDouble point = new PointDouble();
                        game.boardView.computePoint(track, Game.trackWidth(track) / 2, point);
                        game.pendingUsd += refund;
                        game.notifyModules("fly_coin_xy", new Object[]{point, new Integer(refund)});
                        game.usdLedger.addDeletedRail(refund);
                    }
                }
            } else {
                // Tracks in game.buildQueue.queue were activated in enter() only for display.
                track.setActive(false);
            }
        }

        // Rebuilds the player queue in the order tracks were added to pendingTracks.
        playerQueue.queue.clear();
        for (i = 0; i < pendingTracks.size(); i++) {
            playerQueue.queue.add(pendingTracks.get(i));
        }

        // Restores node selectedTrack choices for tracks that were active before and still are, but only
        // where the node has more than one active track.
        for (i = 0; i < game.allTracks.size(); i++) {
            RYTrack track = game.allTracks.get(i);
            if (!track.active || (trackFlags[i] & 1) == 0) continue;
            if ((trackFlags[i] & 2) != 0)
                if (track.node1.hasMultipleActiveTracks())
                    track.node1.selectedTrack = track;

            if ((trackFlags[i] & 4) != 0)
                if (track.node2.hasMultipleActiveTracks())
                    track.node2.selectedTrack = track;
        }

        // When the saved head is still queued it goes back to the front with its saved progress,
        // so 30 ticks of progress before entering stay at 30; otherwise the head starts from the
        // full rail_build_ticks.
        if (playerQueue.queue.size() != 0 && lastTrack != null && playerQueue.queue.contains(lastTrack)) {
            playerQueue.buildTicks = lastTicks;
            playerQueue.queue.remove(lastTrack);
            playerQueue.queue.insertElementAt(lastTrack, 0);
        } else
            playerQueue.buildTicks = game.gameConfig.getInt("rail_build_ticks");

          // Takes back the play button background alpha and border width that enter() set for
          // build mode.
          game.playButton.backAlpha = 0;
          game.playButton.borderWidth = 0;
    }

    @Override
    public final boolean handleBack() {
        // Goes back to the train scene and always returns true.
        game.host.setScene(game.trainScene);
        return true;
    }

    private void setDeleteMode(boolean flag) {
        // Runs at most twice: if delete mode is requested but no deletable track exists, flag
        // becomes false and the second pass resets into build mode.
        for (; ; ) {
            dirty = true;
            deleteMode = flag;

            for (int i = 0; i < 6; i++)
                railButtons[i].checked = false;

            // Clears the shape choice and centres the cursor; in delete mode the nearest deletable
            // track to the centre becomes the target.
            cursorX = game.boardView.boundRight / 2;
            cursorY = game.boardView.boundBottom / 2;
            selectedSide = -1;
            hoverTrack = null;
            if (!deleteMode) break;
            findNearestDeletableTrack();
            if (hoverTrack != null) {
                moveCursorToTrack();
                break;
            }

            flag = false;
        }
        updateDeleteButton();
    }

    @Override
    public final void onRelease() {
        // A release counts as a tap only if there was no drag and the press lasted at most 700 ms;
        // when game.ended is set, the time limit does not apply.
        if (dragged || !game.ended && System.currentTimeMillis() - pressTime > 700L) return;
        if (!deleteMode) {
            // Only an inactive track whose isFreeEnd() returns true can be added; the
            // nearest-track search does not apply this test.
            if (hoverTrack == null || hoverTrack.active || !hoverTrack.isFreeEnd()) return;
            previousTrack = hoverTrack;
            // The track is shown as active and recorded as pending; leave() switches it off and
            // puts it into the player queue.
            pendingTracks.add(hoverTrack);
            hoverTrack.setActive(true);
            dirty = true;
            hoverTrack = null;
            // Clears the shape choice, so the next addition needs a new shape selection.
            selectedSide = -1;

            for (int i = 0; i < 6; i++) {
                railButtons[i].checked = false;
            }
            Analytics.playSoundEffect("user_add_track");
            return;
        }

        // Tracks held by a block, a train or a crash cannot be removed. Removing a track that was
        // never pending makes leave() treat it as a deletion.
        if (hoverTrack == null || !hoverTrack.active || !isUnblocked(hoverTrack))
            return;

        // Removing a pending track only drops it from the session; removing an already built track
        // is charged in leave().
        pendingTracks.remove(hoverTrack);
        hoverTrack.setActive(false);
        dirty = true;
        hoverTrack = null;
        Analytics.playSoundEffect("user_add_track");
        // Looks for the next deletable track from the board centre, so repeated taps keep
        // deleting.
        cursorX = game.boardView.boundRight / 2;
        cursorY = game.boardView.boundBottom / 2;
        selectedSide = -1;
        hoverTrack = null;
        findNearestDeletableTrack();
        moveCursorToTrack();

            // Back to build mode
            if (hoverTrack == null) {
                setDeleteMode(false);
            }

        // Keeps the delete button's checked state in step with whether delete mode has a target.
        updateDeleteButton();
    }

    private boolean isUnblocked(RYTrack track) {
        // Reads the snapshot taken in enter(); a train moving onto a track after that does not
        // block its removal.
        return !blockedTracks.contains(track);
    }

    final void moveCursorToTrack() {
        // Places both the cursor and the drag base at the track's point at half its width, so the
        // next drag starts from the highlighted track.
        if (hoverTrack == null) return;
        PointInt pointInt = new PointInt();
        game.boardView.computeSignalPoint(hoverTrack, Game.trackWidth(hoverTrack) / 2, pointInt);
        startX = cursorX = pointInt.x;
        startY = cursorY = pointInt.y;
    }

    final void updateDeleteButton() {
        // The delete button shows as checked only while delete mode has a target track.
        if (deleteMode && hoverTrack != null)
            deleteButton.checked = true;
        else
            deleteButton.checked = false;
    }

    final void findNearestNewTrack() {
        BoardView shaker = game.boardView;
        hoverTrack = null;

        // Linear scan over all tracks using squared distance, so no square root is needed; with
        // the cursor at (100,100) and a track point at (103,104), dist_sq is 9 + 16 = 25. Ties
        // keep the earlier track because the comparison is strict.
        int bestDist_sq = 0;
        PointInt tempPt = new PointInt();
        for (int i = 0; i < game.allTracks.size(); i++) {
            RYTrack track = game.allTracks.elementAt(i);
            // Candidates are unlocked, inactive tracks of the selected shape; whether a candidate
            // can be built is checked only on release.
            if (track.shape != selectedSide || track.active || track.locked) continue;
            shaker.computeSignalPoint(track, Game.trackWidth(track) / 2, tempPt);

            int dist_sq = (cursorX - tempPt.x) * (cursorX - tempPt.x) + (cursorY - tempPt.y) * (cursorY - tempPt.y);
            if (hoverTrack == null || bestDist_sq > dist_sq) {
                hoverTrack = track;
                bestDist_sq = dist_sq;
            }
        }
    }

    private void findNearestDeletableTrack() {
        BoardView shaker = game.boardView;
        hoverTrack = null;

        int bestDist_sq = 0;
        PointInt tempPt = new PointInt();
        for (int i = 0; i < game.allTracks.size(); i++) {
            RYTrack track = game.allTracks.elementAt(i);
            // Only active, unlocked tracks outside blockedTracks can be targets, with the same
            // nearest-point rule as findNearestNewTrack.
            if (!track.active || track.locked || !isUnblocked(track)) continue;
            shaker.computeSignalPoint(track, Game.trackWidth(track) / 2, tempPt);

            int dist_sq = (cursorX - tempPt.x) * (cursorX - tempPt.x) + (cursorY - tempPt.y) * (cursorY - tempPt.y);
          if (hoverTrack == null || bestDist_sq > dist_sq) {
                hoverTrack = track;
                bestDist_sq = dist_sq;
            }
        }
    }

    private void drawGrid() {
        GraphicsContext graphicsContext = GraphicsContext.instance;
        Point size = graphicsContext.getImageSize("map");

        // Tiles the map image from the origin in steps of its own size, so the last row and column
        // may run past the base size.
        for (int i = 0; i < GraphicsContext.baseHeight; i += size.y) {
            for (int j = 0; j < GraphicsContext.baseWidth; j += size.x) {
                graphicsContext.drawImage("map", j, i);
            }
        }
        Button button = railButtons[5];

        // Fills the strip between the bottom of the last rail button and the bottom of the screen;
        // if the button ends at 308 on a base height of 320, the strip is 12 high.
        if (button.box.y + button.box.height < GraphicsContext.baseHeight) {
            int p_X = button.box.x;
            int p_Y = button.box.y + button.box.height;
            int box_width = button.box.width;
            int viewBottom = GraphicsContext.baseHeight;
            int box_Y = button.box.y;
            int box_height = button.box.height;
            graphicsContext.fillRect(p_X, p_Y, box_width, viewBottom - (box_Y + box_height), -4144960);
        }
    }

    private void drawRailBackground() {
        // setAntiAlias returns the previous setting, which is restored after the loop.
        boolean flag = GraphicsContext.instance.setAntiAlias(true);

        // The configured width is scaled and turned into an odd line width 2w + 1, so a scaled
        // width of 3 gives 7.
        int color = GraphicsContext.scale320Nonzero(game.layoutConfig.getInt("build_mode:rail_bg_width"));
        int lineWidth = (color << 1) + 1;
        color = game.layoutConfig.getInt("build_mode:rail_bg_color");

        for (int i = 0; i < game.allTracks.size(); i++) {
            RYTrack track = game.allTracks.get(i);
            // OR-ing 0xff000000 makes the configured colour fully opaque.
            if (track.active) game.railDrawer.drawRail(track, color | 0xff000000, lineWidth);
        }

        GraphicsContext.instance.setAntiAlias(flag);
    }

    private void createButtons() {
        railButtons = new Button[6];
        int i;

        for (i = 0; i < 6; i++) {
            // Button i is named by its index and carries i to ArgRunnable; its image is rail_i.
            railButtons[i] = game.context.addButton(i + "", "", new ArgRunnable(this, i));
      railButtons[i].visible = false;
            railButtons[i].image = "rail_" + i;
            railButtons[i].imageAlign = "C";
            railButtons[i].borderWidth = GraphicsContext.scale320Nonzero(1);
            railButtons[i].borderMode = 1;
            railButtons[i].backColor = 0xc0c0c0;
            railButtons[i].backColorChecked = 0xd0d0d0;
            railButtons[i].backColorPush = 0xd0d0d0;
            railButtons[i].borderColor = 0xffffff;
            railButtons[i].borderColor2 = 0x202020;
        }

        autoButton = game.context.addButton("auto", "", new ScreenRunnable(this));
        autoButton.visible = false;
        autoButton.image = "btn_nr_auto";
        autoButton.imageAlign = "C";
        autoButton.borderWidth = GraphicsContext.scale320Nonzero(1);
        autoButton.borderMode = 1;
        autoButton.backColor = 0xc0c0c0;
        autoButton.backColorPush = 0xd0d0d0;
        autoButton.borderColor = 0xffffff;
        autoButton.borderColor2 = 0x202020;
        
      // The delete button is checkable so its checked state can mark delete mode with a target.
      deleteButton = game.context.addButton("del_sw", "", new FlagRunnable(this));
        deleteButton.visible = false;
        deleteButton.image = "btn_del_rail";
        deleteButton.imageAlign = "C";
        deleteButton.checkable = true;
    }

    @Override
    public final IntBox panelSize() {
        IntBox intBox = new IntBox();
        // Same height as each side button laid out in enter().
        intBox.width = GraphicsContext.scale320(44);
        return intBox;
    }

    @Override
    public final void onDrag(int x, int y) {
        dragged = true;
        // The cursor moves two thirds of the finger's movement from the press point; dragging 30
        // px right moves it 20 px. Integer division truncates toward zero.
        cursorX = (2 * (x - pressX)) / 3 + startX;
        cursorY = (2 * (y - pressY)) / 3 + startY;

        // Each drag step picks a new nearest target for the current mode.
        if (deleteMode)
            findNearestDeletableTrack();
        else
            findNearestNewTrack();
    }

    /**
     * Enters build mode. Bit 0 of trackFlags is active, bit 1 means node1.selectedTrack is this track, and
     * bit 2 means node2.selectedTrack is this track. They are taken before the queued tracks are switched
     * on below.
     */
    @Override
    public final void enter() {
        // A new snapshot array is allocated on each enter(), sized to the current track count.
        trackFlags = new int[game.allTracks.size()];

        for (int i = 0; i < game.allTracks.size(); i++) {
        RYTrack track = game.allTracks.get(i);
        int flags = track.active ? 1 : 0;
            if (track.node1.selectedTrack == track) {
                flags |= 2;
            }

            if (track.node2.selectedTrack == track) {
                flags |= 4;
            }

        trackFlags[i] = flags;
        }

    // pendingTracks starts as the player queue in its order, and each queued track is switched on
    // so it is drawn as laid.
    pendingTracks.clear();
        for (int i = 0; i < playerQueue.queue.size(); i++) {
      RYTrack track = (RYTrack) playerQueue.queue.get(i);
      track.setActive(true);
      pendingTracks.add(track);
    }

        // Tracks in game.buildQueue are also switched on for display only; leave() switches them
        // off again.
        for (int i = 0; i < game.buildQueue.queue.size(); i++)
            ((RYTrack) game.buildQueue.queue.get(i)).setActive(true);

        deleteMode = false;
    dirty = true;
        previousTrack = null;
        // Bounds are updated first because the buttons below are placed from boundRight.
        game.boardView.updateBounds();
        game.boardView.overlay = this;

        // The queue head and its progress are saved so leave() can restore them if that track
        // survives the session.
        if (playerQueue.queue.size() != 0) {
            lastTrack = (RYTrack) playerQueue.queue.get(0);
            lastTicks = playerQueue.buildTicks;
        } else {
            lastTrack = null;
            lastTicks = 0;
        }

        // While build mode is open the player queue's progress is at the full build time; leave()
        // restores the saved value where the old head remains.
        playerQueue.buildTicks = game.gameConfig.getInt("rail_build_ticks");
        blockedTracks.clear();

        // Tracks that may not be deleted: each station block's track1, every segment occupied by a
        // train, and each crash's segments.
        for (int i = 0; i < game.stationBlocks.length; i++) {
            RyStationBlock stationBlock = game.stationBlocks[i];
            if (stationBlock != null && stationBlock.track1 != null) {
                blockedTracks.add(stationBlock.track1);
            }
        }

        for (Train train : game.trains) {
            for (int i = 0; i < train.occupiedCount; i++) {
                RYTrack track = train.segments[i];
                if (track != null) blockedTracks.add(track);
            }
        }

        for (CrashEvent crash : game.crashEvents) {
            if (crash.segmentA != null)
          blockedTracks.add(crash.segmentA);
            if (crash.segmentB != null)
          blockedTracks.add(crash.segmentB);
            if (crash.segmentC != null)
          blockedTracks.add(crash.segmentC);
        }

    // The auto button sits at the top of the column right of boundRight, and the six rail buttons
    // stack below it; with a height of 44, rail button i starts at y = 44 * (i + 1), and the last
    // one ends at 308.
    int buttonHeight = GraphicsContext.scale320(44);

    autoButton.visible = true;
    autoButton.checked = false;
        autoButton.box.x = game.boardView.boundRight;
        autoButton.box.width = GraphicsContext.baseWidth - game.boardView.boundRight;
    autoButton.box.y = 0;
    autoButton.box.height = buttonHeight;

    int currentY = buttonHeight + 0;

        for (int i = 0; i < 6; i++) {
            railButtons[i].visible = true;
            railButtons[i].checked = false;
            railButtons[i].box.x = game.boardView.boundRight;
            railButtons[i].box.width = GraphicsContext.baseWidth - game.boardView.boundRight;
            railButtons[i].box.y = currentY;
            railButtons[i].box.height = buttonHeight;
            currentY += buttonHeight;
        }

        // Delete button
        int iconSize = GraphicsContext.scale320Nonzero(40);
        int padding = GraphicsContext.scale320Nonzero(3);
        int borderPadding = 0 + GraphicsContext.scale320Nonzero(1);

        deleteButton.visible = true;
        deleteButton.box.x = 0;
        deleteButton.box.y = 0;
        // The box fits the icon plus padding and border on both sides, 40 + 6 + 2 = 48 at unit
        // scale, and the image is inset by padding plus border.
        deleteButton.box.width = iconSize + 2 * padding + 2 * borderPadding;
        deleteButton.box.height = iconSize + 2 * padding + 2 * borderPadding;

        deleteButton.checked = false;
        deleteButton.imageRect.x = padding + borderPadding;
        deleteButton.imageRect.y = padding + borderPadding;

          // Styles the play button for build mode; leave() resets its alpha and border width.
          game.playButton.backAlpha = 255;
          game.playButton.borderWidth = GraphicsContext.scale320Odd(3);
          game.playButton.borderMode = 1;
          game.playButton.borderColor = 0xffffff;
          game.playButton.borderColor2 = 0x000000;
          game.playButton.backColor = 0xc0c0c0;
          game.playButton.backColorPush = 0x606060;
          deleteButton.borderWidth = GraphicsContext.scale320Odd(3);
          deleteButton.borderMode = 1;
          deleteButton.backColor = 0xc0c0c0;
          deleteButton.backColorPush = 0x606060;
          deleteButton.backColorChecked = 0x606060;
          deleteButton.borderColor = 0xffffff;
          deleteButton.borderColor2 = 0x202020;

        // Starts in build mode with no shape chosen, the cursor centred and a redraw pending.
        setDeleteMode(false);

        // The build hint is shown once: the pref is stored before the layer opens, and nothing is
        // shown while the game is paused.
        if (!game.isPaused() && !PrefsStore.instance.getBoolean("ballon_build_rails", false)) {
            PrefsStore.instance.putInt("ballon_build_rails", 1);
            new BuildHintLayer(game.context);
        }
    }

    @Override
    public final void onPress(int x, int y) {
        // Records the tap timer, press point and drag base, then picks a target from the current
        // cursor.
        pressTime = System.currentTimeMillis();
        dragged = false;
        pressX = x;
        pressY = y;
        startX = cursorX;
        startY = cursorY;
        if (!deleteMode) {
            findNearestNewTrack();
        } else
            findNearestDeletableTrack();
    }

    /**
     * The cursor jumps to the release point only when game.ended is set.
     */
    @Override
    public final void onPointer(int x, int y) {
        if (!game.ended)
            return;
        cursorX = x;
        cursorY = y;

        if (deleteMode) {
            findNearestDeletableTrack();
            return;
        } else {
            findNearestNewTrack();
            return;
        }
    }

    @Override
    public final void refresh() {
        // Stage 0 is interactive build mode; other stages draw only the background while the auto
        // router runs.
        switch (stage) {
            case 0:
            GraphicsContext graphicsContext = GraphicsContext.instance;

            // The rail layer is redrawn only when dirty. Otherwise the cached game.boardView.tag
            // image is drawn as it is.
            if (dirty) {
                dirty = false;
                // setTarget returns the previous target, which is restored after the cached layer
                // is drawn so later drawing reaches the screen.
                String prev = graphicsContext.setTarget(game.boardView.tag);

                drawGrid();
                drawRailBackground();

                boolean flag = GraphicsContext.instance.setAntiAlias(true);
                int color = GraphicsContext.scale320Nonzero(game.layoutConfig.getInt("build_mode:rail_width"));
                int lineWidth = (color * 2) + 1;
                color = game.layoutConfig.getInt("build_mode:rail_color");

                // Active rails are drawn over their wider background outline using the narrower
                // rail width and colour.
                for (int i = 0; i < game.allTracks.size(); i++) {
                    RYTrack track = game.allTracks.get(i);
                    if (!track.active) continue;
                    game.railDrawer.drawRail(track, color | 0xff000000, lineWidth);
                }

                GraphicsContext.instance.setAntiAlias(flag);
                game.boardView.drawGrid();
                graphicsContext.setTarget(prev);
            }
            // The cached rail layer is drawn at full alpha whether or not it was redrawn in this
            // frame.
            graphicsContext.drawImage(game.boardView.tag, 0, 0, 255);

            game.boardView.drawBuildings();
            for (int t = 0; t < game.trains.size(); ++t) {
                game.trailDrawer.drawTrailVertex(t);
            }

            // In delete mode, blocked active tracks are drawn over in the no-delete colour at
            // background width, outside the cached layer.
            if (deleteMode) {
                int color = GraphicsContext.scale320Nonzero(game.layoutConfig.getInt("build_mode:rail_bg_width"));
                int lineWidth = (color * 2) + 1;
                color = game.layoutConfig.getInt("build_mode:rail_no_del_color");

                for (int i = 0; i < game.allTracks.size(); i++) {
                    RYTrack track = game.allTracks.get(i);
                    if (!track.active || !blockedTracks.contains(track))
                        continue;

                    game.railDrawer.drawRail(track, color | 0xff000000, lineWidth);
                }
            }

            game.boardView.drawCrashes();
            game.spriteBatch.flush();

            if (hoverTrack != null) {
                int speed = game.layoutConfig.getInt("build_mode:blink_speed");
                int color = GraphicsContext.scale320Nonzero(game.layoutConfig.getInt("build_mode:rail_bg_width"));
                int lineWidth = color * 2 + 1;
                int color1;
                int color2;

                // In build mode the highlight uses one colour pair when the track is a free end
                // and another when it is not; delete mode has its own pair.
                if (!deleteMode) {
                    if (hoverTrack.isFreeEnd()) {
                        color1 = game.layoutConfig.getInt("build_mode:new1y_color");
                        color2 = game.layoutConfig.getInt("build_mode:new2y_color");
                    } else {
                        color1 = game.layoutConfig.getInt("build_mode:new1n_color");
                        color2 = game.layoutConfig.getInt("build_mode:new2n_color");
                    }
                } else {
                    color1 = game.layoutConfig.getInt("build_mode:del1_color");
                    color2 = game.layoutConfig.getInt("build_mode:del2_color");
                }

                // The value from Utils.pulse is used as a weight out of 1000 between the two colours. 0
                // gives color1 and 1000 gives color2.
                color = Utils.pulse(1000, speed);

                int r1 = (color1 >> 16) & 0xFF;
                int g1 = (color1 >> 8) & 0xFF;
                int b1 = color1 & 0xFF;
                int r2 = (color2 >> 16) & 0xFF;
                int g2 = (color2 >> 8) & 0xFF;
                int b2 = color2 & 0xFF;

                // Each channel is blended by the weight; with red 200 and 100 and a weight of 250,
                // red becomes 200 + (-100 * 250) / 1000 = 175. The result is forced fully opaque.
                r1 = r1 + ((r2 - r1) * color) / 1000;
                g1 = g1 + ((g2 - g1) * color) / 1000;
                b1 = b1 + ((b2 - b1) * color) / 1000;
                color = (r1 << 16) | 0xff000000 | (g1 << 8) | b1;

                game.railDrawer.drawRail(hoverTrack, color, lineWidth);

                if (deleteMode) {
                    Point p1 = graphicsContext.getImageSize("shovelll");
                    int width = Game.trackWidth(this.hoverTrack);
                    PointInt pointInt = new PointInt();
                    int shovelOffset = GraphicsContext.scale640Nonzero(game.layoutConfig.getIntOr("build_mode:shovel_offset", 22));
                    int shovelMove = GraphicsContext.scale640Nonzero(game.layoutConfig.getIntOr("build_mode:shovel_move", 11));
                    int dx = 0;
                    int dy = 0;
                    int rotate = 0;

                    game.boardView.computeSignalPoint(this.hoverTrack, width / 2, pointInt);

                    // Place the shovel beside the track, flipped to the other side near the edge
                    switch (this.hoverTrack.shape) {
                    // Shapes 1 and 3 move the shovel along x only; with scaled values of offset
                    // 22, image height 20 and move 11, it flips to the other side once x - 42 <
                    // 33, that is, for x below 75.
                    case 1:
                    case 3:
                        if (pointInt.x - shovelOffset - p1.y < shovelMove * 3) {
                            rotate = 25;
                            pointInt.x += shovelOffset + p1.y / 2;
                            dx = -1;
                        } else {
                            dx = 1;
                            rotate = -25;
                            pointInt.x -= shovelOffset + p1.y / 2;
                        }
                        dy = 0;
                        break;

                    // Shapes 4 and 5 reduce the swing to three quarters and move the shovel
                    // diagonally by three quarters of the offset, flipping near the top edge or a
                    // side edge.
                    case 5:
                        shovelMove = shovelMove * 3 / 4;
                        if ((pointInt.y - shovelOffset - p1.y) < (3 * shovelMove) || ((pointInt.x + shovelOffset + p1.y) > (game.boardView.boundRight - (3 * shovelMove)))) {
                            rotate = 62;
                            pointInt.y += (shovelOffset + p1.y / 2) * 3 / 4;
                            pointInt.x -= (shovelOffset + p1.y / 2) * 3 / 4;
                            dx = 1;
                            dy = -1;
                        } else {
                            rotate = 12;
                            pointInt.y -= (shovelOffset + p1.y / 2) * 3 / 4;
                            pointInt.x += (shovelOffset + p1.y / 2) * 3 / 4;
                            dx = -1;
                            dy = 1;
                        }
                        break;

                    // Shapes 0 and 2 move the shovel along y only and flip it below the track when
                    // it would come too close to the top edge.
                    case 0:
                    case 2:
                        if (pointInt.y - shovelOffset - p1.y < shovelMove * 3) {
                            rotate = 50;
                            pointInt.y += shovelOffset + p1.y / 2;
                            dy = -1;
                        } else {
                            dy = 1;
                            rotate = 0;
                            pointInt.y -= shovelOffset + p1.y / 2;
                        }
                        dx = 0;
                        break;

                    case 4:
                        shovelMove = shovelMove * 3 / 4;
                        if ((pointInt.y - shovelOffset - p1.y) < (3 * shovelMove) || (pointInt.x - shovelOffset - p1.y) < (3 * shovelMove)) {
                            rotate = 37;
                            pointInt.y += (shovelOffset + p1.y / 2) * 3 / 4;
                            pointInt.x += (shovelOffset + p1.y / 2) * 3 / 4;
                            dx = -1;
                            dy = -1;
                        } else {
                            rotate = -12;
                            pointInt.y -= (shovelOffset + p1.y / 2) * 3 / 4;
                            pointInt.x -= (shovelOffset + p1.y / 2) * 3 / 4;
                            dx = 1;
                            dy = 1;
                        }
                        break;
                    }

                    // The pulsed amount is subtracted along (dx, dy), which on every branch pushes
                    // the shovel further from the track, so it swings between its offset position
                    // and shovelMove beyond it.
                    int movement = Utils.pulse(shovelMove, game.layoutConfig.getIntOr("build_mode:shovel_speed", 1));
                    pointInt.x -= movement * dx;
                    pointInt.y -= movement * dy;
                graphicsContext.drawSpriteEx("shovelll", "c", pointInt.x, pointInt.y, rotate, null, 255, 0, 0, 0);
                }
            }
            if (deleteMode) {
                // The delete-mode message is centred horizontally at both the top and bottom; its
                // alpha pulses between del_msg_low_alpha and 255, for example between 100 and 255,
                // and is shifted into the top byte over the configured colour.
                String delMsg = graphicsContext.readText("build_del_mode");
                int font = GraphicsContext.scale320Nonzero(game.layoutConfig.getInt("build_mode:del_msg_font")) | 256;
                Point point2 = graphicsContext.measureLine(delMsg, font);
                int color = game.layoutConfig.getInt("build_mode:del_msg_color");
                int speed = game.layoutConfig.getInt("build_mode:del_msg_speed");
                int minAlpha = game.layoutConfig.getInt("build_mode:del_msg_low_alpha");
                int alpha = minAlpha + Utils.pulse(255 - minAlpha, speed);
                alpha = (alpha << 24) | color;
                graphicsContext.drawString((GraphicsContext.baseWidth - point2.x) / 2, 0, delMsg, alpha, font);
                graphicsContext.drawString((GraphicsContext.baseWidth - point2.x) / 2, GraphicsContext.baseHeight - point2.y, delMsg, alpha, font);
            }
            break;
          
            // While the router runs, only the background, rail outlines, board grid and buildings
            // are drawn, without the cached layer, trains or highlights.
            default:
                drawGrid();
                drawRailBackground();
                game.boardView.drawGrid();
                game.boardView.drawBuildings();
                game.spriteBatch.flush();
                break;
        }
    }
  
  }
