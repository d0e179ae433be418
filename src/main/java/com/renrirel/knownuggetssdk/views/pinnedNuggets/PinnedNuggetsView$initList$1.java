package com.renrirel.knownuggetssdk.views.pinnedNuggets;

import com.renrirel.knownuggetssdk.modelClasses.feed.Feed;

import java.util.Comparator;
import java.util.Date;

// Orders feeds by pinnedAt, most recently pinned first.
final class PinnedNuggetsView$initList$1<T> implements Comparator<Feed> {
    public static final PinnedNuggetsView$initList$1 comparatorInstance = new PinnedNuggetsView$initList$1();

    PinnedNuggetsView$initList$1() {
    }

    public final int compare(Feed feed, Feed feed2) {
        // Equal pinnedAt values compare as 0, and Collections.sort is stable, so tied feeds keep
        // their earlier order.
        return new Date(feed2.getPinnedAt()).compareTo(new Date(feed.getPinnedAt()));
    }
}
