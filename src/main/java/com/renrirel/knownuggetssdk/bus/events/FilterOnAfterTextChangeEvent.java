package com.renrirel.knownuggetssdk.bus.events;

/**
 * Posted on the EventBus after the search text changed: the title of the page the text is for, and the text.
 */
public class FilterOnAfterTextChangeEvent {

    private final String pageType;
    private final String text;

    public FilterOnAfterTextChangeEvent(String pageType, String text) {
        this.pageType = pageType;
        this.text = text;
    }

    public String getPageType() {
        return pageType;
    }

    public String getText() {
        return text;
    }
}
