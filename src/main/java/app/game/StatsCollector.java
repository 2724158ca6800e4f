package app.game;

import app.ui.Menu;
import app.ui.Panel;

import java.util.Iterator;
import java.util.TreeMap;

/**
 * Per-key start and end totals. TreeMap ordering on the letter prefixes a_ to h_ fixes the display
 * order.
 */
public final class StatsCollector {
    public TreeMap counters;

    public StatsCollector(Game game) {
        this.counters = new TreeMap();
    }

    public final void addTrain(int count) {
        this.add("a_train", count, 1);
    }

    public final void addGold(int amount, int increment) {
        this.add("b_gold", amount, increment);
    }

    /**
     * A counter is created on first use. start sums the amounts and end sums the second value,
     * which is 1 for every caller except addGold.
     */
    public final void add(String key, int startAdd, int endAdd) {
        Bounds b = (Bounds)this.counters.get(key);
        if (b == null) {
            b = new Bounds(this, key);
            this.counters.put(key, b);
        }
        b.start += startAdd;
        b.end += endAdd;
    }

    public final void showStatistics(Menu showing) {
        int n = -1;
        Iterator it = this.counters.keySet().iterator();
        while (it.hasNext()) {
            ++n;
            String key = (String)it.next();
            Bounds bounds = (Bounds)this.counters.get(key);
            String caption;
            // Example: start -30 and end 2 give "x 2 = - $30".
            caption = bounds.start < 0 
            		? new StringBuilder("- $").append(Math.abs(bounds.start)).toString() 
            		: new StringBuilder(" $").append(bounds.start).toString();
            if (bounds.end > 0) {
                caption = new StringBuilder("x ").append(bounds.end).append(" = ").append(caption).toString();
            }
            // n counts every row, so the st_p_ and st_m_ numbers follow key order.
            String ref = new StringBuilder("st_p_").append(n).toString();
            if (bounds.start < 0) {
                ref = new StringBuilder("st_m_").append(n).toString();
            }
            Panel label = showing.addLabel(ref, caption);
            if (bounds.start >= 0) {
                label.textColor = 16776960;
            } else {
                label.textColor = 16737894;
            }
            // The two-character prefix is dropped, so "b_gold" becomes "statist_gold".
            label.image = new StringBuilder("statist_").append(key.substring(2)).toString();
            label.imageAlign = "L";
        }
    }

    public final void addWeek(int count) {
        this.add("c_week", count, 1);
    }

    public final void addPenalty(int penaltyAmount) {
        this.add("d_st_peni", penaltyAmount, 1);
    }

    public final void addCrash(int count) {
        this.add("e_crash", count, 1);
    }

    public final void addTelegraph(int count) {
        this.add("f_telega", count, 1);
    }

    public final void addRail(int count) {
        this.add("g_rail", count, 1);
    }

    public final void addDeletedRail(int count) {
        this.add("h_del_rail", count, 1);
    }
}
