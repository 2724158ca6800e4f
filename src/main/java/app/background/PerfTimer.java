package app.background;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.TreeMap;

/**
 * Lightweight performance timing facility. Tracks elapsed nanoseconds and
 * invocation counts for named phases via start/stop/end pairs.
 */
public final class PerfTimer {
    private static int depth = 0;
    private static boolean enabled = true;
    /**
     * Starting the same name again before stopping it overwrites the earlier start time.
     */
    private static TreeMap startTimes = new TreeMap();
    private static LinkedHashMap totals = new LinkedHashMap();
    private static TreeMap counts = new TreeMap();

    /**
     * Begins timing a named phase. Records System.nanoTime() and increments
     * the per-name invocation count.
     */
    public static void start(String name) {
        if (enabled) {
            depth += 1;
            startTimes.put(name, System.nanoTime());
            if (counts.containsKey(name)) {
                Long count = (Long) counts.get(name);
                counts.put(name, count + 1L);
            } else {
                counts.put(name, 1L);
            }
        }

    }

    /**
     * Clears accumulated time and invocation count for a named entry.
     * Both values must be present.
     */
    private static void clearEntry(String name, String prefix) {
        // Unboxing throws NullPointerException when either entry is absent, so a missing value
        // fails before anything is removed.
        if (enabled) {
            ((Long) totals.get(name)).longValue();
            ((Long) counts.get(name)).longValue();
            totals.remove(name);
            counts.remove(name);
        }

    }

    /**
     * Ends timing for the named phase. If accumulate is true, adds the
     * elapsed time to the running total; otherwise stores the elapsed time
     * and clears the entry.
     */
    public static void stop(String name, boolean accumulate) {
        if (enabled) {
            depth -= 1;
            // Stopping a name that was never started throws NullPointerException here.
            long startNs = ((Long) startTimes.get(name)).longValue();
            long endNs = System.nanoTime();
            long dur = endNs - startNs;
            startTimes.remove(name);
            // This makes sure a totals entry exists for clearEntry, which needs both values.
            boolean exists = totals.containsKey(name);
            if (!exists) {
                totals.put(name, 0L);
            }

            if (accumulate) {
                Long prev = (Long) totals.get(name);
                totals.put(name, prev + dur);
            } else {
                // The non-accumulating path stores the duration and then clearEntry removes it
                // together with the count, so neither stays after the call.
                totals.put(name, dur);
                if (enabled) {
                    clearEntry(name, "");
                }
            }
        }

    }

    /**
     * Ends timing for the named phase without accumulation.
     */
    public static void end(String name) {
        if (enabled) {
            stop(name, false);
        }

    }

    /**
     * Clears all entries whose name starts with prefix.
     */
    public static void clearPrefix(String prefix) {
        if (enabled) {
            // The keys are copied so clearEntry can remove entries from totals during the loop.
            Set<String> keys = new LinkedHashSet<String>(totals.keySet());
            for (String key : keys) {
                if (key.startsWith(prefix)) {
                    ((Long) totals.get(key)).longValue();
                }
            }

            for (String key : keys) {
                if (key.startsWith(prefix)) {
                    clearEntry(key, "... ");
                }
            }
        }

    }

    public static void flush(String fileName) {
        if (!enabled) {
            return;
        }
    }
}
