/*
 * Immutable event telling subscribers whether power was switched on or off.
 */
package com.dortaren.android.whalen.event;

public class EventPowerCheck {

    private boolean isOpen;

    public EventPowerCheck(boolean isOpen){
        this.isOpen = isOpen;
    }
    public boolean isOpen() {
        return isOpen;
    }
}
