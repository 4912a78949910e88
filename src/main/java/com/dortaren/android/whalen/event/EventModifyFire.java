/*
 * Event carrying a flame level and a fire flag; the flag starts true, so a poster that sets only
 * the level reports fire mode.
 */
package com.dortaren.android.whalen.event;

public class EventModifyFire{
    public EventModifyFire(){

    }

    public int level;
    public boolean isFireOn = true;

    public boolean isFireOn() {
        return isFireOn;
    }

    public void setFireOn(boolean fireOn) {
        isFireOn = fireOn;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
