package com.renrirel.knownuggetssdk.bus.events;

/**
 * Posted on the EventBus when the search key is pressed: the title of the page the text is for, and the text.
 */
public class FilterOnEditorActionEvent {

    private final String pageType;
    private final String text;

    public FilterOnEditorActionEvent(String pageType, String text) {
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
