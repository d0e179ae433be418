/*
 * Binds a list of feed entries to card rows in an Android list and lets the list be narrowed by a
 * free-text query. The adapter keeps two references: the full list given at construction and the
 * list currently shown; the filter replaces only the shown list, and counting, item lookup and row
 * binding all read from it. Each row is built or recycled in getView, which resets reused views,
 * picks a thumbnail URL, sets like, bookmark and saved icons, and styles the card by nugget type
 * and, for task lists, by deadline. Saved nugget ids are read from the local database once, at
 * construction, and each bound nugget triggers an asynchronous reception check.
 */
package com.renrirel.knownuggetssdk.feed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrirel.knownuggetssdk.ColorResources;
import com.renrirel.knownuggetssdk.DrawableResources;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.modelClasses.FeedListItem;
import com.renrirel.knownuggetssdk.modelClasses.ImageItem;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.TimeAgo;
import com.renrirel.knownuggetssdk.modelClasses.Typefaces;
import com.renrirel.knownuggetssdk.utils.EncryptedPrefs;
import com.renrirel.knownuggetssdk.utils.FrescoImageLoader;
import com.renrirel.knownuggetssdk.utils.NuggetDatabaseHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import me.gujun.android.taggroup.TagGroup;

import static com.renrirel.knownuggetssdk.utils.Config.FONT_LIGHT;
import static com.renrirel.knownuggetssdk.utils.Config.FONT_REGULAR;

/**
 * Extends the raw ArrayAdapter but overrides getCount, getItem and getFilter so that the list in
 * displayedItems, not the superclass's copy of the items, decides what the list view shows.
 */
public class FeedListAdapter
        extends ArrayAdapter
        implements Filterable {

    /**
     * List the view currently shows; it starts as the same list object as allItems and is replaced
     * by the filter's result on each publish.
     */
    private List<FeedListItem> displayedItems;
    /**
     * Unfiltered source list that every filter pass scans; it is never reassigned after
     * construction, so an empty query restores it in full.
     */
    private List<FeedListItem> allItems;
    private NuggetDatabaseHelper storage;
    /**
     * Snapshot of saved nugget ids taken in the constructor; isSaved only reads this list, so
     * saves made after construction are not reflected until a new adapter is created.
     */
    private List<String> savedKeys = new ArrayList<>();
    /**
     * Hours before a task deadline at which the card switches to its warning style; read once from
     * preferences.
     */
    private int deadlineWarningHours;

    /**
     * Expects a list of FeedListItem objects even though the parameter is a raw List, because
     * getFeedItem and the filter treat every element as a FeedListItem.
     */
    public FeedListAdapter(Context c,
            int rowLayoutResourceId,
            List objects) {
        super(c, rowLayoutResourceId, objects);
        // Both fields alias the caller's list, so changes the caller makes to that list show up
        // here until a filter publishes a different list.
        this.displayedItems = objects;
        this.allItems = objects;
        this.storage = new NuggetDatabaseHelper(c);
        // Loads every stored nugget id up front so the saved icon can be decided per row without a
        // database query.
        savedKeys = this.storage.getAllNuggetIds();
        // Falls back to 6 hours when the preference is missing; the stored long is narrowed to int
        // because the threshold arithmetic in getView works in int.
        deadlineWarningHours = EncryptedPrefs.getLong(c, "Knownuggets", "task_deadline_buffer", 6L).intValue();
    }

    // VIEWHOLDER
    private class FeedItemViewHolder {
        LinearLayout commentView;
        RelativeLayout typeContainer;
        LinearLayout tagLayout;
        LinearLayout downloadLayout;
        LinearLayout container4;
        LinearLayout deadlineLayout;

        TextView title;
        TextView authorName;
        SimpleDraweeView thumbnail;
        ImageView likeIcon;
        ImageView bookmarkIcon;
        ImageView savedIcon;
        ImageView typeIcon;
        TextView timestamp;
        TextView commentCount;
        TextView likeCount;
        TextView bookmarkCount;
        TextView downloadCount;
        TextView seenBy;
        TagGroup greenTags;
        TagGroup yellowTags;
        TagGroup blueTags;
        TagGroup purpleTags;

        TextView deadlineText;
        ImageView deadlineImage;
        RelativeLayout imageContainer;
        int imageContainerWidth;
        ColorStateList authorNameColors;


        /**
         * Looks up every child view once at inflation so recycled rows skip findViewById; the
         * instance is stored as the row's tag and fetched again in getView.
         */
        public FeedItemViewHolder(View v) {
            typeContainer = (RelativeLayout) v.findViewById(ViewIds.typeContainer);
            tagLayout = (LinearLayout) v.findViewById(ViewIds.llTagLayout);
            container4 = (LinearLayout) v.findViewById(ViewIds.container4);
            downloadLayout = (LinearLayout) v.findViewById(ViewIds.rlDownloadLayout);
            commentView = (LinearLayout) v.findViewById(ViewIds.commentView);
            greenTags = (TagGroup) v.findViewById(ViewIds.tgGreen);
            yellowTags = (TagGroup) v.findViewById(ViewIds.tgYellow);
            blueTags = (TagGroup) v.findViewById(ViewIds.tgBlue);
            purpleTags = (TagGroup) v.findViewById(ViewIds.tgPurple);
            title = (TextView) v.findViewById(ViewIds.nuggetTitle);
            authorName = (TextView) v.findViewById(ViewIds.authorName);
            thumbnail = (SimpleDraweeView) v.findViewById(ViewIds.imageView);
            likeIcon = (ImageView) v.findViewById(ViewIds.IconFeedLike);
            bookmarkIcon = (ImageView) v.findViewById(ViewIds.IconFeedBookmark);
            savedIcon = (ImageView) v.findViewById(ViewIds.IconFeedSaved);
            typeIcon = (ImageView) v.findViewById(ViewIds.ivTypeIcon);
            timestamp = (TextView) v.findViewById(ViewIds.timestamp);
            likeCount = (TextView) v.findViewById(ViewIds.likeCount);
            commentCount = (TextView) v.findViewById(ViewIds.tvCommentCount);
            bookmarkCount = (TextView) v.findViewById(ViewIds.tvBookmarkCount);
            downloadCount = (TextView) v.findViewById(ViewIds.tvDownloadCount);
            seenBy = (TextView) v.findViewById(ViewIds.seenIndicator);
            deadlineText = (TextView) v.findViewById(ViewIds.deadLineTv);
            deadlineImage = (ImageView) v.findViewById(ViewIds.deadlineImage);
            deadlineLayout = (LinearLayout) v.findViewById(ViewIds.deadLineLayout);
            imageContainer = (RelativeLayout) v.findViewById(ViewIds.ImgContainer);
            // Keeps the inflated width because the tasklist case sets the container width to 0,
            // and getView writes this value back before every bind so a recycled task row does not
            // leave a zero-width image area on another type.
            imageContainerWidth = imageContainer.getLayoutParams().width;
            // Keeps the layout's original author colour list so rows recolored by the deadline
            // styling can be restored to it on the next bind.
            authorNameColors = authorName.getTextColors();
        }
    }


    /**
     * Indexes into the displayed list, so positions always refer to the filtered view, not the
     * unfiltered source.
     */
    public FeedListItem getFeedItem(int position) {
        return displayedItems.get(position);
    }

    /**
     * Reports the size of the filtered list so the list view never asks for positions past what
     * the filter left.
     */
    @Override
    public int getCount() {
        return displayedItems.size();
    }

    /**
     * Returns a new Filter on every call; the filtering runs over allItems and the publish step
     * swaps the result into displayedItems.
     */
    @Override
    public Filter getFilter() {

        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Builds a fresh result list each pass rather than editing allItems, which keeps
                // the unfiltered source intact for later queries.
                FilterResults filterResults = new FilterResults();
                ArrayList<FeedListItem> tempList = new ArrayList<>();
                // A null or empty query returns the full source list itself, not a copy, so
                // displayedItems and allItems point to the same object again.
                if (charSequence == null || charSequence.length() == 0) {
                    filterResults.values = allItems;
                    filterResults.count = allItems.size();
                } else {
                    // match against name, notes, author and tags
                    for (FeedListItem u : allItems) {
                        // Builds one search string per item as name, notes, first and last name
                        // separated by spaces, followed by the joined tags; for name "Intro",
                        // notes "basics", author "Ann Lee" and tags [go, web], the text becomes
                        // "Intro basics Ann Lee go web".
                        String payLoad = u.getNugget().getName() + " " + u.getNugget().getNotes() + " " + u.getAuthor().getFirstName() + " " + u.getAuthor().getLastName() + (joinTags(u.getNugget().getTags()).isEmpty() ? "" : joinTags(u.getNugget().getTags()));
                        // Case-insensitive substring match: both sides are lowercased, so the
                        // query "ann" matches the example's author name "Ann". A query that spans
                        // two fields, such as "lee go", also matches because the fields are joined
                        // into one string.
                        if (payLoad.toLowerCase(Locale.getDefault()).contains(charSequence.toString().toLowerCase())) {
                            tempList.add(u);
                        }
                    }
                    filterResults.values = tempList;
                    filterResults.count = tempList.size();
                }

                return filterResults;
            }

            // Runs on the main thread after performFiltering, so replacing displayedItems and
            // notifying here keeps list changes on the UI thread.
            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                int i = filterResults.count;
                // The cast holds because performFiltering only ever stores allItems or an
                // ArrayList of FeedListItem in values.
                displayedItems = (List<FeedListItem>) filterResults.values;
                // Makes the list view ask getCount and getView again with the new list; without it
                // the old rows would stay on screen.
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Returns an empty string for null or empty tag lists, otherwise each tag preceded by one
     * space, so the result can be appended directly after the author's last name.
     */
    private String joinTags(List<String> tags) {
        if (tags == null || tags.isEmpty()) {
            return "";
        } else {
            StringBuilder builder = new StringBuilder();
            for (String s : tags) {
                builder.append(" ");
                builder.append(s);
            }
            return builder.toString();
        }
    }

    /**
     * Returns the FeedListItem at the given position of the filtered list, so callers get the same
     * object getView binds.
     */
    @Override
    public Object getItem(int i) {
        return getFeedItem(i);
    }

    /**
     * Returns 0 for every position, so row ids cannot tell items apart.
     */
    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * Binds one card. Recycled rows keep every property set by their previous item, so each
     * property that some branch changes must be set or reset on every call.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        int actualPosition = position;

        final FeedListItem feedListItem
                = getFeedItem(actualPosition);
        final Nugget nugget = feedListItem.getNugget();

        // Fires the reception check on every bind, including rebinds of the same position after
        // scrolling or notifyDataSetChanged; markFeedReceived records an event only when the check
        // reports the nugget as not yet received.
        markFeedReceived(parent.getContext(), nugget);

        final FeedItemViewHolder viewHolder;
        View itemView = convertView;

        // No view to recycle: inflate without attaching to the parent, since the list view adds
        // the row itself, and store a new view holder as its tag.
        if (convertView == null) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(LayoutIds.feed_list_item, parent, false);
            viewHolder = new FeedItemViewHolder(itemView);
            itemView.setTag(viewHolder);
        } else {
            // A recycled row always carries the holder set when it was inflated, so the tag can be
            // cast directly.
            viewHolder = (FeedItemViewHolder) itemView.getTag();
        }

        // Read state is applied here first; several type branches below override the title,
        // timestamp and author colours again, so the switch has the final word for those types.
        boolean isRead = feedListItem.isRead;
        if (isRead) {
            // Read items: grey title and light timestamp
            viewHolder.authorName.setTypeface(Typefaces.get(parent.getContext(), Integer.valueOf(FONT_REGULAR)));
            viewHolder.title.setTypeface(Typefaces.get(parent.getContext(), Integer.valueOf(FONT_REGULAR)));
            viewHolder.title.setTextColor(Color.parseColor("#757575"));
            viewHolder.timestamp.setTypeface(Typefaces.get(parent.getContext(), Integer.valueOf(FONT_LIGHT)));
            viewHolder.timestamp.setTextColor(parent.getContext().getResources().getColor(ColorResources.kncolorOtherText));
        } else {
            // The unread branch does not set a timestamp colour, so an unread row keeps whichever
            // timestamp colour its view last had unless a later branch sets one.
            viewHolder.authorName.setTypeface(Typefaces.get(parent.getContext(), Integer.valueOf(FONT_REGULAR)));
            viewHolder.title.setTypeface(Typefaces.get(parent.getContext(), Integer.valueOf(FONT_REGULAR)));
            viewHolder.title.setTextColor(Color.parseColor("#000000"));
            // Passing null with BOLD replaces the custom regular typeface set two lines above with
            // the default bold face.
            viewHolder.title.setTypeface(null, Typeface.BOLD);
            viewHolder.timestamp.setTypeface(Typefaces.get(parent.getContext(), Integer.valueOf(FONT_REGULAR)));
        }


        // Thumbnail choice for image-text nuggets prefers images from the payload; every other
        // type prefers the stored thumbnails and uses the payload image only as a later fallback.
        if ((feedListItem.getNugget()).getType().equalsIgnoreCase("image-text")) {
            // No stored thumbnail: use the first payload image when the image list exists; only
            // when the list is null, try the mini thumbnail and then the author avatar.
            if (feedListItem.getNugget().getThumbnail() == null || feedListItem.getNugget().getThumbnail().isEmpty()) {
                if (feedListItem.getNugget().getPayload().getImages() != null) {
                    if (((ImageItem) feedListItem.getNugget().getPayload().getImages().get(0)).getUrl() != null && !((ImageItem) feedListItem.getNugget().getPayload().getImages().get(0)).getUrl().isEmpty()) {
                        String url = ((ImageItem) feedListItem.getNugget().getPayload().getImages().get(0)).getUrl();
                        FrescoImageLoader.loadWithCache(viewHolder.thumbnail, url);                    }
                } else {
                    if (feedListItem.getNugget().getMiniThumbnail() != null && !feedListItem.getNugget().getMiniThumbnail().equals("")) {
                        String url = feedListItem.getNugget().getMiniThumbnail();
                        FrescoImageLoader.loadWithCache(viewHolder.thumbnail, url);                    } else {
                        if (feedListItem.getAuthor().getAvatar() != null && !feedListItem.getAuthor().getAvatar().equals("")) {
                            String url = feedListItem.getAuthor().getAvatar();
                            FrescoImageLoader.loadWithCache(viewHolder.thumbnail, url);                        }
                    }
                }
            } else {
                // A thumbnail equal to the mini thumbnail, ignoring case, is taken as not a full
                // image, so the first payload image URL is loaded instead if present; a distinct
                // thumbnail is loaded directly.
                if (feedListItem.getNugget().getThumbnail().equalsIgnoreCase(feedListItem.getNugget().getMiniThumbnail())) {
                    if (feedListItem.getNugget().getPayload().getImages() != null && ((ImageItem) feedListItem.getNugget().getPayload().getImages().get(0)).getUrl() != null && !((ImageItem) feedListItem.getNugget().getPayload().getImages().get(0)).getUrl().isEmpty()) {
                        String url = ((ImageItem) feedListItem.getNugget().getPayload().getImages().get(0)).getUrl();
                        FrescoImageLoader.loadWithCache(viewHolder.thumbnail, url);                    }
                } else {
                    String url = feedListItem.getNugget().getThumbnail();
                    FrescoImageLoader.loadWithCache(viewHolder.thumbnail, url);                }
            }
        } else {
            // Other types without a thumbnail try, in order, the mini thumbnail, the first payload
            // image and, only when the payload image list is null, the author avatar. For example,
            // an empty mini thumbnail and a payload image URL load that image.
            if (feedListItem.getNugget().getThumbnail() == null || feedListItem.getNugget().getThumbnail().isEmpty()) {
                if (feedListItem.getNugget().getMiniThumbnail() != null && !feedListItem.getNugget().getMiniThumbnail().equals("")) {
                    String url = feedListItem.getNugget().getMiniThumbnail();
                    FrescoImageLoader.loadWithCache(viewHolder.thumbnail, url);                } else {
                    if (feedListItem.getNugget().getPayload().getImages() != null) {
                        if (((ImageItem) feedListItem.getNugget().getPayload().getImages().get(0)).getUrl() != null && !((ImageItem) feedListItem.getNugget().getPayload().getImages().get(0)).getUrl().equals("")) {
                            String url = ((ImageItem) feedListItem.getNugget().getPayload().getImages().get(0)).getUrl();
                            FrescoImageLoader.loadWithCache(viewHolder.thumbnail, url);                        }
                    } else {
                        if (feedListItem.getAuthor().getAvatar() != null && !feedListItem.getAuthor().getAvatar().equals("")) {
                            String url = feedListItem.getAuthor().getAvatar();
                            FrescoImageLoader.loadWithCache(viewHolder.thumbnail, url);                        }
                    }
                }
            } else {
                // A non-empty stored thumbnail is always used as is for non image-text types, with
                // no comparison against the mini thumbnail.
                String url = feedListItem.getNugget().getThumbnail();
                FrescoImageLoader.loadWithCache(viewHolder.thumbnail, url);            }
        }


        // Bookmark and like icons come from flags on the feed item, so they change only when the
        // item's state changes and the list is rebound.
        if (feedListItem.isBookmarked()) {
            viewHolder.bookmarkIcon.setImageResource(DrawableResources.bookmark_active);
        } else {
            viewHolder.bookmarkIcon.setImageResource(DrawableResources.bookmark_inactive);
        }

        if (feedListItem.isLiked()) {
            viewHolder.likeIcon.setImageResource(DrawableResources.like_active);
        } else {
            viewHolder.likeIcon.setImageResource(DrawableResources.like_inactive);
        }

        // Looked up by nugget key in the snapshot taken at construction.
        if (isSaved(feedListItem.getNugget().getKey())) {
            viewHolder.savedIcon.setImageResource(DrawableResources.save_active);
        } else {
            viewHolder.savedIcon.setImageResource(DrawableResources.save_inactive);
        }


        viewHolder.title.setText(feedListItem.getNugget().getName());
        viewHolder.title.setEllipsize(TextUtils.TruncateAt.END);
        viewHolder.authorName.setText(feedListItem.getAuthor().getFirstName() + " " + feedListItem.getAuthor().getLastName());
        // Shows creation time relative to now, so the text only updates when the row is bound
        // again.
        viewHolder.timestamp.setText(TimeAgo.getTimeAgo(parent.getContext(), feedListItem.getNugget().getCreatedAt()));
        // Likes and comments are rounded to a whole number before display, whereas bookmark and
        // download counts are printed as they are stored.
        viewHolder.likeCount.setText(Long.toString(Math.round(feedListItem.getNugget().getLikes())));
        viewHolder.bookmarkCount.setText(String.valueOf(feedListItem.getNugget().getBookmarkCount()));
        viewHolder.commentCount.setText(Long.toString(Math.round(feedListItem.getNugget().getComments())));
        viewHolder.downloadCount.setText(String.valueOf(feedListItem.getNugget().getSavedOfflineCount()));

        // Resets every view that some type branch may change: all four tag groups and the tag row
        // are hidden, the thumbnail is shown, the image width and author colour are restored. Each
        // branch then turns on only what its type needs.
        viewHolder.blueTags.setVisibility(View.GONE);
        viewHolder.purpleTags.setVisibility(View.GONE);
        viewHolder.greenTags.setVisibility(View.GONE);
        viewHolder.yellowTags.setVisibility(View.GONE);
        viewHolder.tagLayout.setVisibility(View.GONE);
        viewHolder.thumbnail.setVisibility(View.VISIBLE);
        // Restores the width captured at inflation; the tasklist branch sets it to 0 and would
        // otherwise leak into other rows.
        viewHolder.imageContainer.getLayoutParams().width = viewHolder.imageContainerWidth;
        viewHolder.authorName.setTextColor(viewHolder.authorNameColors);


        // Dispatches on the exact type string, so case matters here, unlike the equalsIgnoreCase
        // check used for thumbnails above. Each known type picks one tag colour, a card background
        // by read state and a type icon.
        switch (feedListItem.getNugget().getType()) {
            // Audio types use the blue tag group and the blue cardview background; when tags are
            // null, the tag row stays hidden from the reset above.
            case "audio-only":
//                Set Downloadcount to visible
                viewHolder.container4.setVisibility(View.GONE);
                viewHolder.downloadLayout.setVisibility(View.VISIBLE);
                if (feedListItem.getNugget().getTags() == null) {
                } else {
                    if (feedListItem.getNugget().getTags().size() == 0) {
                        viewHolder.tagLayout.setVisibility(View.GONE);
                    } else {
                        viewHolder.tagLayout.setVisibility(View.VISIBLE);
                        // Set tags
                        viewHolder.blueTags.setVisibility(View.VISIBLE);
                        // All four groups are emptied before one of them is filled, so a recycled
                        // row never shows tags left over from a different type's colour group.
                        viewHolder.blueTags.setTags(new ArrayList<String>());
                        viewHolder.purpleTags.setTags(new ArrayList<String>());
                        viewHolder.greenTags.setTags(new ArrayList<String>());
                        viewHolder.yellowTags.setTags(new ArrayList<String>());
                        viewHolder.blueTags.setTags(feedListItem.getNugget().getTags());
                    }
                }

                if (feedListItem.isRead()) {
                    viewHolder.typeContainer.setBackgroundResource(DrawableResources.cardview_mic_read);
                } else {
                    viewHolder.typeContainer.setBackgroundResource(DrawableResources.cardview);
                }

                viewHolder.typeIcon.setImageResource(DrawableResources.mic_blue);
                break;
            // Image-text also forces the grey read title again after the type-specific background,
            // keeping the title grey even where the read styling above was overridden.
            case "image-text":
//                Show DownloadCount
                viewHolder.container4.setVisibility(View.GONE);
                viewHolder.downloadLayout.setVisibility(View.VISIBLE);
                if (feedListItem.getNugget().getTags() == null) {
                } else {
                    if (feedListItem.getNugget().getTags().size() == 0) {
                        viewHolder.tagLayout.setVisibility(View.GONE);
                    } else {
                        viewHolder.tagLayout.setVisibility(View.VISIBLE);
                        // Set tags
                        viewHolder.purpleTags.setVisibility(View.VISIBLE);
                        viewHolder.blueTags.setTags(new ArrayList<String>());
                        viewHolder.purpleTags.setTags(new ArrayList<String>());
                        viewHolder.greenTags.setTags(new ArrayList<String>());
                        viewHolder.yellowTags.setTags(new ArrayList<String>());
                        viewHolder.purpleTags.setTags(feedListItem.getNugget().getTags());
                    }
                }

                if (feedListItem.isRead()) {
                    viewHolder.typeContainer.setBackgroundResource(DrawableResources.cardview_purple_read);
                    viewHolder.typeIcon.setImageResource(DrawableResources.text);
                    viewHolder.title.setTextColor(Color.parseColor("#757575"));
                } else {
                    viewHolder.typeContainer.setBackgroundResource(DrawableResources.cardview_purple);
                    viewHolder.typeIcon.setImageResource(DrawableResources.text);
                }
                break;
            // Text-only shares the purple tag group, purple background and text icon with
            // image-text, but does not recolour the title.
            case "text-only":
//                Show DownloadCount
                viewHolder.container4.setVisibility(View.GONE);
                viewHolder.downloadLayout.setVisibility(View.VISIBLE);
                if (feedListItem.getNugget().getTags() == null) {
                } else {
                    if (feedListItem.getNugget().getTags().size() == 0) {
                        viewHolder.tagLayout.setVisibility(View.GONE);
                    } else {
                        viewHolder.tagLayout.setVisibility(View.VISIBLE);
                        // Set tags
                        viewHolder.purpleTags.setVisibility(View.VISIBLE);
                        viewHolder.blueTags.setTags(new ArrayList<String>());
                        viewHolder.purpleTags.setTags(new ArrayList<String>());
                        viewHolder.greenTags.setTags(new ArrayList<String>());
                        viewHolder.yellowTags.setTags(new ArrayList<String>());
                        viewHolder.purpleTags.setTags(feedListItem.getNugget().getTags());
                    }
                }

                if (feedListItem.isRead()) {
                    viewHolder.typeContainer.setBackgroundResource(DrawableResources.cardview_purple_read);
                } else {
                    viewHolder.typeContainer.setBackgroundResource(DrawableResources.cardview_purple);
                }

                viewHolder.typeIcon.setImageResource(DrawableResources.text);
                break;
            // Image-audio is styled the same way as audio-only: blue tags, cardview background and
            // microphone icon.
            case "image-audio":
//                Show Downloadcount
                viewHolder.container4.setVisibility(View.GONE);
                viewHolder.downloadLayout.setVisibility(View.VISIBLE);

                if (feedListItem.getNugget().getTags() == null) {
                } else {
                    if (feedListItem.getNugget().getTags().size() == 0) {
                        viewHolder.tagLayout.setVisibility(View.GONE);
                    } else {
                        viewHolder.tagLayout.setVisibility(View.VISIBLE);
                        // Set tags
                        viewHolder.blueTags.setVisibility(View.VISIBLE);
                        viewHolder.blueTags.setTags(new ArrayList<String>());
                        viewHolder.purpleTags.setTags(new ArrayList<String>());
                        viewHolder.greenTags.setTags(new ArrayList<String>());
                        viewHolder.yellowTags.setTags(new ArrayList<String>());
                        viewHolder.blueTags.setTags(feedListItem.getNugget().getTags());
                    }
                }

                if (feedListItem.isRead()) {
                    viewHolder.typeContainer.setBackgroundResource(DrawableResources.cardview_mic_read);
                } else {
                    viewHolder.typeContainer.setBackgroundResource(DrawableResources.cardview);
                }


                viewHolder.typeIcon.setImageResource(DrawableResources.mic_blue);
                break;
            // YouTube entries hide the download count because they cannot be saved for download
            // here; they use green tags and the green or black card.
            case "youtube":
//                          Hide downloadcount
                viewHolder.downloadLayout.setVisibility(View.GONE);
                viewHolder.container4.setVisibility(View.GONE);
                if (feedListItem.getNugget().getTags() == null) {
                } else {
                    if (feedListItem.getNugget().getTags().size() == 0) {
                        viewHolder.tagLayout.setVisibility(View.GONE);
                    } else {
                        viewHolder.tagLayout.setVisibility(View.VISIBLE);
                        // Set tags
                        viewHolder.blueTags.setTags(new ArrayList<String>());
                        viewHolder.purpleTags.setTags(new ArrayList<String>());
                        viewHolder.greenTags.setTags(new ArrayList<String>());
                        viewHolder.yellowTags.setTags(new ArrayList<String>());
                        viewHolder.greenTags.setVisibility(View.VISIBLE);
                        viewHolder.greenTags.setTags(feedListItem.getNugget().getTags());
                    }
                }

                if (feedListItem.isRead()) {
                    viewHolder.typeContainer.setBackgroundResource(DrawableResources.cardview_black);
                } else {
                    viewHolder.typeContainer.setBackgroundResource(DrawableResources.cardview_green);
                }

                viewHolder.typeIcon.setImageResource(DrawableResources.video_cam_green);
                break;
            // Video-only uses the same green tags, backgrounds and camera icon as YouTube but
            // keeps the download count visible.
            case "video-only":
//                          Show Downloadcount
                viewHolder.container4.setVisibility(View.GONE);
                viewHolder.downloadLayout.setVisibility(View.VISIBLE);
                if (feedListItem.getNugget().getTags() == null) {
                } else {
                    if (feedListItem.getNugget().getTags().size() == 0) {
                        viewHolder.tagLayout.setVisibility(View.GONE);
                    } else {
                        viewHolder.tagLayout.setVisibility(View.VISIBLE);
                        // Set tags
                        viewHolder.blueTags.setTags(new ArrayList<String>());
                        viewHolder.purpleTags.setTags(new ArrayList<String>());
                        viewHolder.greenTags.setTags(new ArrayList<String>());
                        viewHolder.yellowTags.setTags(new ArrayList<String>());
                        viewHolder.greenTags.setVisibility(View.VISIBLE);
                        viewHolder.greenTags.setTags(feedListItem.getNugget().getTags());
                    }
                }

                if (feedListItem.isRead()) {
                    viewHolder.typeContainer.setBackgroundResource(DrawableResources.cardview_black);
                } else {
                    viewHolder.typeContainer.setBackgroundResource(DrawableResources.cardview_green);
                }
                viewHolder.typeIcon.setImageResource(DrawableResources.video_cam_green);
                break;

            // Quizzes hide the download count and use the yellow tag group and yellow backgrounds
            // with the bar chart icon.
            case "quiz":
                viewHolder.container4.setVisibility(View.GONE);
                viewHolder.downloadLayout.setVisibility(View.GONE);
                if (feedListItem.getNugget().getTags() == null) {
                } else {
                    if (feedListItem.getNugget().getTags().size() == 0) {
                        viewHolder.tagLayout.setVisibility(View.GONE);
                    } else {
                        viewHolder.tagLayout.setVisibility(View.VISIBLE);
                        // Set tags
                        viewHolder.yellowTags.setVisibility(View.VISIBLE);
                        viewHolder.blueTags.setTags(new ArrayList<String>());
                        viewHolder.purpleTags.setTags(new ArrayList<String>());
                        viewHolder.greenTags.setTags(new ArrayList<String>());
                        viewHolder.yellowTags.setTags(new ArrayList<String>());
                        viewHolder.yellowTags.setTags(feedListItem.getNugget().getTags());
                    }
                }

                if (feedListItem.isRead()) {
                    viewHolder.typeContainer.setBackgroundResource(DrawableResources.cardview_yellow_read);
                } else {
                    viewHolder.typeContainer.setBackgroundResource(DrawableResources.cardview_yellow);
                }
                viewHolder.typeIcon.setImageResource(DrawableResources.bar_chart_active);
                break;
            // Playlists set only the card background and icon; no tags are shown because the reset
            // hid them and this branch does not turn them back on.
            case "playlist":
                viewHolder.container4.setVisibility(View.GONE);
                if (feedListItem.isRead()) {
                    viewHolder.typeContainer.setBackgroundResource(DrawableResources.cardview_mic_read);
                } else {
                    viewHolder.typeContainer.setBackgroundResource(DrawableResources.cardview);
                }
                viewHolder.typeIcon.setImageResource(DrawableResources.mic_blue);
                break;
            // Task lists drop the thumbnail entirely: the image is hidden and its container
            // collapses to zero width, so the text uses the full row. Deadline styling below can
            // override the read-state background and icon.
            case "tasklist":
                viewHolder.thumbnail.setVisibility(View.GONE);
                viewHolder.deadlineLayout.setBackgroundResource(DrawableResources.deadline_background);
                viewHolder.container4.setVisibility(View.GONE);
                // Writes the width into the existing layout params without requestLayout; the
                // change takes effect when the list lays the row out.
                viewHolder.imageContainer.getLayoutParams().width = 0;
                if (feedListItem.isRead()) {
                    viewHolder.typeContainer.setBackgroundResource(DrawableResources.cardview_black);
                    viewHolder.typeIcon.setImageResource(DrawableResources.new_task_inactive);
                } else {
                    viewHolder.typeContainer.setBackgroundResource(DrawableResources.task_view_card);
                    viewHolder.typeIcon.setImageResource(DrawableResources.new_task_active);
                }
                // A deadline is taken as set only when positive, read as milliseconds since the
                // epoch for Date.
                if (nugget.getDeadline() > 0) {
                    Date deadline = new Date(nugget.getDeadline());
                    Date d = new Date();
                    // Formats the deadline as abbreviated month, day, 12-hour time and AM/PM
                    // marker in the device's default locale and time zone.
                    SimpleDateFormat dateFormatter = new SimpleDateFormat("MMM dd hh:mm aaa");
                    dateFormatter.setTimeZone(TimeZone.getDefault());
                    String targetTime = dateFormatter.format(deadline);
                    //passed
                    if ((deadline.getTime() - d.getTime()) < 0) {
                        viewHolder.typeContainer.setBackgroundResource(DrawableResources.cardview_red);
                        viewHolder.authorName.setTextColor(Color.parseColor("#ffffff"));
                        viewHolder.typeIcon.setImageResource(DrawableResources.new_task_inactive);
                        viewHolder.title.setTextColor(Color.parseColor("#ffffff"));
                        viewHolder.timestamp.setTextColor(getContext().getResources().getColor(ColorResources.kncolorOtherText));
                    }
                    // within time to pass
                    else if ((deadline.getTime() - d.getTime()) <= (deadlineWarningHours * (60 * 60000))) {
                        viewHolder.title.setTextColor(Color.parseColor("#000000"));
                        viewHolder.authorName.setTextColor(Color.parseColor("#000000"));
                        viewHolder.timestamp.setTextColor(Color.parseColor("#000000"));
                        viewHolder.typeIcon.setImageResource(DrawableResources.new_task_inactive);
                        viewHolder.typeContainer.setBackgroundResource(DrawableResources.cardview_deadline_yellow);
                    } else if ((deadline.getTime() - d.getTime()) > (deadlineWarningHours * (60 * 60000))) {
                        viewHolder.authorName.setTextColor(Color.parseColor("#000000"));
                        viewHolder.typeIcon.setImageResource(DrawableResources.new_task_active);
                        viewHolder.title.setTextColor(Color.parseColor("#000000"));
                        viewHolder.timestamp.setTextColor(getContext().getResources().getColor(ColorResources.kncolorOtherText));
                    }
                    // Deadline text, font and clock icon are set for all three deadline states,
                    // only after the colour branch has run.
                    viewHolder.deadlineText.setText("" + targetTime);
                    viewHolder.deadlineText.setTypeface(Typefaces.get(parent.getContext(), Integer.valueOf(FONT_REGULAR)));
                    viewHolder.deadlineImage.setImageResource(DrawableResources.ic_access_time_black_24dp);
                }
//                No deadline: clear the deadline text and reset the text colours
                else if (nugget.getDeadline() <= 0) {
                    // Clears the deadline text, otherwise a recycled task row would still show
                    // another task's deadline.
                    viewHolder.deadlineText.setText("");
                    viewHolder.authorName.setTextColor(Color.parseColor("#000000"));
                    viewHolder.title.setTextColor(Color.parseColor("#000000"));
                    viewHolder.timestamp.setTextColor(getContext().getResources().getColor(ColorResources.kncolorOtherText));
                }
                break;
            // Unknown types only hide container4; tag groups stay hidden from the reset and the
            // background and icon keep the values from the view's last bind.
            default:
                viewHolder.container4.setVisibility(View.GONE);


        }

        // Applied after the switch so the global offline setting overrides any type branch that
        // made the download count visible.
        if (!KnowNuggetsSDK.getInstance().isSavingOfflineAllowed()) {
            viewHolder.downloadLayout.setVisibility(View.GONE);
        }
        // The comment row is hidden on every bind, whatever the type.
        viewHolder.commentView.setVisibility(View.GONE);
        return itemView;
    }

    /**
     * Linear scan of the saved id snapshot using equals, so a null key always returns false, and
     * the cost grows with the number of saved nuggets.
     */
    private boolean isSaved(String nuggetKey) {
        for (String id : savedKeys) {
            if (id.equals(nuggetKey)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Asks Helper whether this nugget's reception was already recorded and, if not, records it in
     * the continuation; getView does not wait for the result.
     */
    private void markFeedReceived(final Context c, final Nugget nugget) {
        Helper.isFeedReceived(c, nugget)
                .continueWith(new Continuation<Boolean, Object>() {
                    @Override
                    public Object then(Task<Boolean> task) throws Exception {
                        // Reads the check's result inside the continuation, which runs only after
                        // the task from isFeedReceived has completed.
                        Boolean hasBeenReceived = task.getResult();
                        // Records a reception event only on a false result; a true result does
                        // nothing, so repeated binds of the same nugget do not record it again.
                        if (!hasBeenReceived) {
                            Helper.recordReceptionEventForFeed(c, nugget);
                        }
                        return null;
                    }
                });

    }
}
