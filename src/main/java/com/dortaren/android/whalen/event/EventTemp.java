package com.dortaren.android.whalen.event;

public class EventTemp {
    private boolean isF;

    private int level;

    public EventTemp(boolean isFToC ,int level){
        this.isF = isFToC;
        this.level = level;
    }

    /**
     * Level stays 0 here; AdjustFragment stores and sends nothing for a level of 0.
     */
    public EventTemp(boolean isFToC ){
        this.isF = isFToC;
    }

    public boolean isF() {
        return isF;
    }

    public int getLevel() {
        return level;
    }
}
