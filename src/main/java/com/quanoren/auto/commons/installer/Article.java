/*
 * Holds one node's install progress, filled from JSON by Reader through Gson, and renders it as a
 * status line chosen by state.
 */
package com.quanoren.auto.commons.installer;

public class Article {
    private String node;
    private int number;
    private int total;
    private int state;
    private String msg;

    public String getNode() {
        return node;
    }

    public int getNumber() {
        return number;
    }

    public int getTotal() {
        return total;
    }

    public int getState() {
        return state;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        String base = "node "+node+": ";
        if(state < 0) {
            return base + msg;
        }

        // Negative states are handled above; states 1, 2 and 3 have fixed texts, and any other
        // state, 0 included, shows a percentage.
        switch (state) {
            case 1: return base + " 100% Complete: "+ msg;
            case 2: return base + "Rebooting " + msg;
            case 3: return base + "Waiting for others at " + msg;
            default:
                // Integer division truncates, so number 3 of total 7 gives 42; a zero total gives
                // 0 instead of dividing by zero.
                int percent = (total == 0) ? 0 : 100*number/total;
                return String.format("%s%s%% Complete (%s/%s): %s", base, percent, number, total, msg);
        }
    }
}
