package com.renrirel.knownuggetssdk.bus.events;

/**
 * Posted on the EventBus while the search text changes: the title of the page the text is for, and the text.
 */
public class FilterOnTextChangeEvent {

    private final String pageType;
    private final String text;

    public FilterOnTextChangeEvent(String pageType, String text) {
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
