package com.renrirel.knownuggetssdk.bus.events;

/**
 * Posted on the EventBus when a tab's badge should show or hide: the tab's title and whether to show it.
 */
public class RedDotBadgeEvent {

    private final String tab;
    private final boolean show;

    public RedDotBadgeEvent(String tab, boolean show) {
        this.tab = tab;
        this.show = show;
    }

    public String getTab() {
        return tab;
    }

    public boolean isShow() {
        return show;
    }
}
