/*
 * Runs an automatic rail build off the caller's thread. After a short pause it searches from each
 * group end in router.groupEnds[router.groupIndex] with RailRouter.resolveGroup, then switches on
 * the tracks of the recorded shortest path. While it runs, game.tickInterval is 200. Afterwards it
 * is reset to 0 and "auto_build_rails:done" is sent to router.listener, even when the search
 * throws an Exception.
 */
package app.game;

import app.track.RYTrack;
import app.track.RyDirection;
import com.google.ads.Utils;
import java.util.Vector;

final class AutoBuildThread extends Thread {
    private RailRouter router;

    AutoBuildThread(RailRouter router) {
        super();
        this.router = router;
    }

    @Override
    public final void run() {
        RailRouter router = this.router;
        try {
            // The 500 ms pause comes before any other work; an interruption is swallowed and the
            // build goes ahead.
            sleep(500);
        }
        catch(Exception ignored) {
        }

        // Priority 10 is Thread.MAX_PRIORITY.
        currentThread().setPriority(10);
        router.game.tickInterval = 200;
        try {
            Vector groups = router.groupEnds[router.groupIndex];
            int groupPos = 0;
            // set when the router stopped with a state other than 0 or 1
            boolean aborted = false;
            // Each start begins with no path bits and pathLength at 0.
            while(groupPos < groups.size()) {
                router.pathLength = 0;
                RYTrack[] tracks = router.segments;
                int count = tracks.length;
                int trackIndex = 0;
                while(trackIndex < count) {
                    tracks[trackIndex].mark &= -65537;
                    ++trackIndex;
                }

                router.resolveGroup(((RyDirection)groups.get(groupPos)), router.groupIndex);
                // stopFlag 0 means this end was searched without a stop, so the next end is tried;
                // stopFlag 1 ends the loop but still activates the result.
                if(router.stopFlag != 1) {
                    if (router.stopFlag != 0) {
                        aborted = true;
                        break;
                    }
                    ++groupPos;
                    continue;
                }

                // Prefer the path limited by maxLength (262144) when it has fewer tracks than the
                // recorded one or none is recorded.
                if(router.limitedLength != 0 && (router.limitedLength < router.bestLength || router.bestLength == 0)) {
                    router.bestLength = 0;
                    for(RYTrack track : router.segments) {
                        if((track.mark & 262144) != 0) {
                            track.mark |= 131072;
                            ++router.bestLength;
                        } else {
                            track.mark &= -131073;
                        }
                    }
                }
                // After a stop with flag 1, no further ends are searched.
                break;
            }

            if(!aborted) {
                // bestLength is not reset between ends here, so bit 131072 holds the shortest path
                // found over all of them; 0 means no path was found.
                if(router.bestLength == 0) {
                    Utils.log("ERROR 2");
                }
                else {
                    for (RYTrack track : router.segments) {
                        // Only inactive tracks are switched on; path tracks that are already
                        // active are left as they are.
                        if ((track.mark & 131072) != 0 && !track.active) {
                            track.setActive(true);
                        }
                    }
                }
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }

        router.game.tickInterval = 0;
        router.listener.onEvent("auto_build_rails:done", new Object[]{((Object)router)});
    }
}
