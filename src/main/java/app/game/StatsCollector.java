/*
 * Sums money amounts and counts per category in a TreeMap of Bounds entries, with one add helper
 * per category, and showStatistics turns each entry into an image label on a Menu.
 */
package app.game;

import app.ui.Menu;
import app.ui.Panel;

import java.util.Iterator;
import java.util.TreeMap;

/**
 * Per-key amount and count totals. TreeMap ordering on the letter prefixes a_ to h_ fixes the display
 * order.
 */
public final class StatsCollector {
    /**
     * Keys are the category strings; each value is the Bounds holding that key's amount and count.
     */
    public TreeMap counters;

    public StatsCollector(Game game) {
        this.counters = new TreeMap();
    }

    public final void addTrain(int amount) {
        this.add("a_train", amount, 1);
    }

    public final void addGold(int amount, int increment) {
        this.add("b_gold", amount, increment);
    }

    /**
     * A counter is created on first use. amount sums the amounts and count sums the second value,
     * which is 1 for every caller except addGold.
     */
    public final void add(String key, int amountAdd, int countAdd) {
        Bounds entry = (Bounds)this.counters.get(key);
        if (entry == null) {
            entry = new Bounds(this, key);
            this.counters.put(key, entry);
        }
        entry.amount += amountAdd;
        entry.count += countAdd;
    }

    public final void showStatistics(Menu showing) {
        // n numbers the entries from 0 in key order for the label IDs.
        int n = -1;
        Iterator it = this.counters.keySet().iterator();
        while (it.hasNext()) {
            ++n;
            String key = (String)it.next();
            Bounds entry = (Bounds)this.counters.get(key);
            String caption;
            // Example: amount -30 and count 2 give "x 2 = - $30".
            caption = entry.amount < 0 
            		? new StringBuilder("- $").append(Math.abs(entry.amount)).toString() 
            		: new StringBuilder(" $").append(entry.amount).toString();
            // A count of 0, possible only through addGold, leaves just the amount.
            if (entry.count > 0) {
                caption = new StringBuilder("x ").append(entry.count).append(" = ").append(caption).toString();
            }
            String ref = new StringBuilder("st_p_").append(n).toString();
            // Negative totals use st_m_ IDs: a third entry of -30 gets st_m_2, a positive one
            // st_p_2. The label colour also differs by sign.
            if (entry.amount < 0) {
                ref = new StringBuilder("st_m_").append(n).toString();
            }
            Panel label = showing.addLabel(ref, caption);
            if (entry.amount >= 0) {
                label.textColor = 16776960;
            } else {
                label.textColor = 16737894;
            }
            // Drops the two-character prefix: d_st_peni gives statist_st_peni.
            label.image = new StringBuilder("statist_").append(key.substring(2)).toString();
            label.imageAlign = "L";
        }
    }

    public final void addWeek(int amount) {
        this.add("c_week", amount, 1);
    }

    public final void addPenalty(int penaltyAmount) {
        this.add("d_st_peni", penaltyAmount, 1);
    }

    public final void addCrash(int amount) {
        this.add("e_crash", amount, 1);
    }

    public final void addTelegraph(int amount) {
        this.add("f_telega", amount, 1);
    }

    public final void addRail(int amount) {
        this.add("g_rail", amount, 1);
    }

    public final void addDeletedRail(int amount) {
        this.add("h_del_rail", amount, 1);
    }
}
