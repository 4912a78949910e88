/*
 * Immutable event carrying the title text that BaseFragment shows when it receives one.
 */
package com.dortaren.android.whalen.event;

public class EventModifyTitle {
    private String title ;

    public EventModifyTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
