/*
 * Event carrying the isF flag and a temperature level; the one-argument constructor leaves level
 * at 0, which AdjustFragment does not store.
 */
package com.dortaren.android.whalen.event;

public class EventTemp {
    private boolean isF;

    private int level;

    public EventTemp(boolean isF ,int level){
        this.isF = isF;
        this.level = level;
    }

    public EventTemp(boolean isF ){
        this.isF = isF;
    }

    public boolean isF() {
        return isF;
    }

    public int getLevel() {
        return level;
    }
}
