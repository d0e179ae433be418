/*
 * Binds feed entries to card rows in an Android list and narrows them by a text query. The
 * constructor stores the caller's list as both the visible list and the filter source, and reads
 * the task deadline warning window from encrypted preferences. getCount, getItem and getView all
 * read the visible list. The filter replaces that list in publishResults and then asks the list to
 * redraw. getView reuses inflated rows through a ViewHolder kept in the view tag, resets per-row
 * state, picks a thumbnail by a fallback order, then styles the card, tag group and side strip by
 * the nugget's type string, with task lists also coloured by how near their deadline is.
 */
package com.renrirel.knownuggetssdk.feed2;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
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

import androidx.cardview.widget.CardView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrirel.knownuggetssdk.ColorResources;
import com.renrirel.knownuggetssdk.DrawableResources;
import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.modelClasses.FeedListItem;
import com.renrirel.knownuggetssdk.modelClasses.ImageItem;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.TimeAgo;
import com.renrirel.knownuggetssdk.utils.EncryptedPrefs;
import com.renrirel.knownuggetssdk.utils.FrescoImageLoader;
import com.renrirel.knownuggetssdk.utils.NuggetDatabaseHelper;
import com.renrirel.knownuggetssdk.utils.UIUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import me.gujun.android.taggroup.TagGroup;

/**
 * Extends the raw ArrayAdapter but overrides getCount, getItem and getFilter, so row count and
 * lookups follow this class's own visible list rather than the list the superclass holds.
 */
public class FeedListAdapter extends ArrayAdapter implements Filterable {

    /**
     * Rows currently shown. The filter replaces this with a new list, and getCount, getItem and
     * getView all index into it.
     */
    private List<FeedListItem> items;
    /**
     * Unfiltered source for every filter pass. Keeping it separate lets an empty query bring back
     * the full set after earlier narrowing.
     */
    private List<FeedListItem> allItems;
    /**
     * Hours before a task deadline at which a tasklist card switches to the warning colours. It is
     * read once in the constructor, so a preference change only takes effect in a new adapter.
     */
    private int deadlineWindowHours;
    private NuggetDatabaseHelper appHelper;

    public FeedListAdapter(final Context context, int resource, List items) {
        super(context, resource, items);
        // Both fields point at the same caller-owned list until a filter result replaces items.
        this.items = items;
        this.allItems = items;
        appHelper = new NuggetDatabaseHelper(context);
        appHelper.getAllNuggetIds();
        // Falls back to 6 hours when the preference is absent. The long is narrowed to int because
        // the window is later multiplied in int arithmetic.
        deadlineWindowHours = EncryptedPrefs.getLong(context, "Knownuggets", "task_deadline_buffer", 6L).intValue();
    }

    /**
     * Indexes the visible list, so positions are relative to the current filter result, not to
     * allItems.
     */
    public FeedListItem getFeedItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        // Reports the filtered size, which lets the list shrink or grow after each publishResults.
        return items.size();
    }

    @Override
    public Filter getFilter() {

        // Returns a new Filter on each call. performFiltering builds the result from allItems, and
        // publishResults installs it as items and triggers a redraw.
        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                FilterResults oReturn = new FilterResults();
                ArrayList<FeedListItem> filter_results = new ArrayList<FeedListItem>();

                // A null or empty query returns allItems itself, not a copy, so the visible list
                // becomes the original source again.
                if (charSequence == null || charSequence.length() == 0) {
                    oReturn.values = allItems;
                    oReturn.count = allItems.size();
                } else {
                    for (FeedListItem feedItem : allItems) {
                        // Matches against the nugget name, notes and author first and last name
                        // joined by spaces. A query spanning two fields can therefore match, for
                        // example "smith" in a last name, or "jo sm" across first and last name.
                        String fullContent = feedItem.getNugget().getName() + " " + feedItem.getNugget().getNotes() + " " + feedItem.getAuthor().getFirstName() + " " + feedItem.getAuthor().getLastName();
                        // Both sides are lowercased in the default locale, making the match a
                        // case-insensitive substring test. For example, the query "Sales" matches
                        // a name containing "sales".
                        if (fullContent.toLowerCase(Locale.getDefault()).contains(charSequence.toString().toLowerCase())) {
                            filter_results.add(feedItem);
                        }
                    }

                    oReturn.values = filter_results;
                    oReturn.count = filter_results.size();
                }
                return oReturn;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                int count = filterResults.count;
                // Swapping the reference here and then notifying is the only way the visible rows
                // change; getCount picks up the new size on the next layout.
                items = (List<FeedListItem>) filterResults.values;
                FeedListAdapter.this.notifyDataSetChanged();
            }
        };
    }

    @Override
    public Object getItem(int position) {
        // Delegates so getItem and getFeedItem always agree on the filtered position.
        return getFeedItem(position);
    }

    @Override
    public long getItemId(int position) {
        // Every position reports id 0, so nothing can tell rows apart by this value.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled: a reused convertView keeps every colour, visibility and image set by
        // the row it last showed, which is why state is reset further down.
        ViewHolder viewHolder;

        final FeedListItem feedItem = getFeedItem(position);
        Nugget nugget = feedItem.getNugget();

        // A new row inflates the layout once and caches its child views in a ViewHolder stored as
        // the tag. Later reuses read the holder back instead of calling findViewById again.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.feed_list_item_v2, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Read items get a grey title and the secondary timestamp colour, and unread items a black
        // title. The type-specific blocks below can overwrite these colours.
        if (feedItem.isRead) {
            viewHolder.titleView.setTextColor(Color.parseColor("#757575"));
            viewHolder.timestampView.setTextColor(parent.getContext().getResources().getColor(ColorResources.kncolorOtherText));
        } else {
            viewHolder.titleView.setTextColor(Color.parseColor("#000000"));
        }

        // Pick the first available image source for the thumbnail
        if (nugget.getType().equalsIgnoreCase("image-text")) {
            // When the type is "image-text": use the thumbnail, unless it equals the mini
            // thumbnail, in which case use the first payload image. With no thumbnail, fall back
            // to the first payload image, then the mini thumbnail, then the author's avatar.
            if (nugget.getThumbnail() != null && !nugget.getThumbnail().isEmpty()) {
                // A thumbnail equal to the mini thumbnail (ignoring case) is skipped in favour of
                // the first payload image. If that image is missing or has an empty URL, nothing
                // is loaded in this branch.
                if (nugget.getThumbnail().equalsIgnoreCase(nugget.getMiniThumbnail())) {
                    if (nugget.getPayload().getImages() != null && !nugget.getPayload().getImages().isEmpty() && ((ImageItem) nugget.getPayload().getImages().get(0)).getUrl() != null && !((ImageItem) nugget.getPayload().getImages().get(0)).getUrl().isEmpty())
                        try {
                            // Every image load is wrapped so that an exception is printed and the
                            // rest of the row still binds.
                            FrescoImageLoader.loadWithCache(viewHolder.thumbnailView, ((ImageItem) nugget.getPayload().getImages().get(0)).getUrl());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                } else {
                    try {
                        FrescoImageLoader.loadWithCache(viewHolder.thumbnailView, nugget.getThumbnail());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (nugget.getPayload().getImages() != null) {
                // Reached when there is no thumbnail but the image list is non-null. Only the
                // first image's URL is checked and used.
                if (((ImageItem) nugget.getPayload().getImages().get(0)).getUrl() != null && !((ImageItem) nugget.getPayload().getImages().get(0)).getUrl().isEmpty())
                    try {
                        FrescoImageLoader.loadWithCache(viewHolder.thumbnailView, ((ImageItem) nugget.getPayload().getImages().get(0)).getUrl());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            } else if (nugget.getMiniThumbnail() != null && !nugget.getMiniThumbnail().equals("")) {
                try {
                    FrescoImageLoader.loadWithCache(viewHolder.thumbnailView, nugget.getMiniThumbnail());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (feedItem.getAuthor().getAvatar() != null && !feedItem.getAuthor().getAvatar().equals("")) {
                try {
                    FrescoImageLoader.loadWithCache(viewHolder.thumbnailView, feedItem.getAuthor().getAvatar());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } else if (nugget.getThumbnail() != null && !nugget.getThumbnail().isEmpty()) {
            try {
                FrescoImageLoader.loadWithCache(viewHolder.thumbnailView, nugget.getThumbnail());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (nugget.getMiniThumbnail() != null && !nugget.getMiniThumbnail().equals("")) {
            try {
                FrescoImageLoader.loadWithCache(viewHolder.thumbnailView, nugget.getMiniThumbnail());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (nugget.getPayload().getImages() != null) {
            if (((ImageItem) nugget.getPayload().getImages().get(0)).getUrl() != null && !((ImageItem) nugget.getPayload().getImages().get(0)).getUrl().equals(""))
                try {
                    FrescoImageLoader.loadWithCache(viewHolder.thumbnailView, ((ImageItem) nugget.getPayload().getImages().get(0)).getUrl());
                } catch (Exception e) {
                    e.printStackTrace();
                }
        } else if (feedItem.getAuthor().getAvatar() != null && !feedItem.getAuthor().getAvatar().equals("")) {
            try {
                FrescoImageLoader.loadWithCache(viewHolder.thumbnailView, feedItem.getAuthor().getAvatar());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // END ellipsizing cuts long titles with a trailing ellipsis instead of wrapping or
        // clipping mid-word.
        viewHolder.titleView.setText(nugget.getName());
        viewHolder.titleView.setEllipsize(TextUtils.TruncateAt.END);
        // The author line is the first and last name joined by one space.
        viewHolder.authorView.setText(String.format("%s %s", feedItem.getAuthor().getFirstName(), feedItem.getAuthor().getLastName()));
        viewHolder.timestampView.setText(TimeAgo.getTimeAgo(parent.getContext(), nugget.getCreatedAt()));

        // All four tag groups, the tag row and the deadline row start hidden on each bind. Each
        // type case then reveals only what it uses, so a recycled row cannot keep the groups of a
        // different type.
        viewHolder.blueTags.setVisibility(View.GONE);
        viewHolder.purpleTags.setVisibility(View.GONE);
        viewHolder.greenTags.setVisibility(View.GONE);
        viewHolder.yellowTags.setVisibility(View.GONE);
        viewHolder.tagsLayout.setVisibility(View.GONE);
        viewHolder.deadlineLayout.setVisibility(View.GONE);
        // Restores the author colour captured when the row was inflated. Only the tasklist branch
        // changes the author colour, and without this reset a recycled row would keep its white or
        // black.
        viewHolder.authorView.setTextColor(viewHolder.authorDefaultColors);

        // The type string picks one tag colour group and one strip colour: purple for image-text
        // and text-only, yellow for quiz, blue for image-audio and audio-only, green for youtube
        // and video-only. Tasklist shows the deadline row instead of tags. A type matching no case
        // keeps only the resets above.
        switch (nugget.getType()) {
            case "image-text":
                viewHolder.thumbnailView.setVisibility(View.VISIBLE);
                // With null tags the tag row stays hidden from the reset above, and with an empty
                // list it is hidden explicitly.
                if (nugget.getTags() != null) {
                    if (nugget.getTags().size() == 0) {
                        viewHolder.tagsLayout.setVisibility(View.GONE);
                    } else {
                        viewHolder.tagsLayout.setVisibility(View.VISIBLE);
                        viewHolder.purpleTags.setVisibility(View.VISIBLE);

                        // One shared empty list clears all four groups first, so a recycled row
                        // drops the previous item's tags before this item's tags go into its
                        // single group.
                        List<String> tags = new ArrayList<>();
                        viewHolder.blueTags.setTags(tags);
                        viewHolder.purpleTags.setTags(tags);
                        viewHolder.greenTags.setTags(tags);
                        viewHolder.yellowTags.setTags(tags);

                        viewHolder.purpleTags.setTags(nugget.getTags());
                    }
                }

                if (feedItem.isRead()) {

                    viewHolder.cardView.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
                    viewHolder.stripView.setBackgroundColor(Color.parseColor("#7352ff"));
                    // The strip is set to a fixed 3 dp width, converted to pixels and truncated to
                    // int, on every bind so it does not inherit a width from a recycled row.
                    float dpHeight = UIUtils.dp2px(parent.getContext().getResources(), 3f);
                    viewHolder.stripView.getLayoutParams().width = (int) dpHeight;

                    // Read image-text rows set the title grey again here, matching the earlier
                    // read colouring. The card and strip are styled the same for read and unread.
                    viewHolder.typeIconView.setImageResource(DrawableResources.text);
                    viewHolder.titleView.setTextColor(Color.parseColor("#757575"));

                } else {
                    viewHolder.cardView.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
                    viewHolder.stripView.setBackgroundColor(Color.parseColor("#7352ff"));
                    float dpHeight = UIUtils.dp2px(parent.getContext().getResources(), 3f);
                    viewHolder.stripView.getLayoutParams().width = (int) dpHeight;
                    viewHolder.typeIconView.setImageResource(DrawableResources.text);
                }
                break;

            case "text-only":
                viewHolder.thumbnailView.setVisibility(View.VISIBLE);
                if (nugget.getTags() != null) {
                    if (nugget.getTags().size() == 0) {
                        viewHolder.tagsLayout.setVisibility(View.GONE);
                    } else {
                        viewHolder.tagsLayout.setVisibility(View.VISIBLE);
                        viewHolder.purpleTags.setVisibility(View.VISIBLE);

                        List<String> tags = new ArrayList<>();
                        viewHolder.blueTags.setTags(tags);
                        viewHolder.purpleTags.setTags(tags);
                        viewHolder.greenTags.setTags(tags);
                        viewHolder.yellowTags.setTags(tags);

                        viewHolder.purpleTags.setTags(nugget.getTags());
                    }
                }

                // Text-only cards are styled the same whether read or not.
                viewHolder.cardView.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
                viewHolder.stripView.setBackgroundColor(Color.parseColor("#7352ff"));
                float textStripWidth = UIUtils.dp2px(parent.getContext().getResources(), 3f);
                viewHolder.stripView.getLayoutParams().width = (int) textStripWidth;
                viewHolder.typeIconView.setImageResource(DrawableResources.text);
                break;

            case "quiz":
                viewHolder.thumbnailView.setVisibility(View.VISIBLE);
                if (nugget.getTags() != null) {
                    if (nugget.getTags().size() == 0) {
                        viewHolder.tagsLayout.setVisibility(View.GONE);
                    } else {

                        viewHolder.tagsLayout.setVisibility(View.VISIBLE);
                        viewHolder.yellowTags.setVisibility(View.VISIBLE);

                        List<String> tags = new ArrayList<>();
                        viewHolder.blueTags.setTags(tags);
                        viewHolder.purpleTags.setTags(tags);
                        viewHolder.greenTags.setTags(tags);
                        viewHolder.yellowTags.setTags(tags);

                        // Quiz tags go only into the yellow group, which is the only one made
                        // visible in this case.
                        viewHolder.yellowTags.setTags(nugget.getTags());
                    }
                }
                if (feedItem.isRead()) {

                    viewHolder.cardView.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
                    viewHolder.stripView.setBackgroundColor(Color.parseColor("#fce105"));
                    float dpHeight = UIUtils.dp2px(parent.getContext().getResources(), 3f);
                    viewHolder.stripView.getLayoutParams().width = (int) dpHeight;
                    viewHolder.typeIconView.setImageResource(DrawableResources.bar_chart_active);

                } else {
                    viewHolder.cardView.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
                    viewHolder.stripView.setBackgroundColor(Color.parseColor("#fce105"));
                    float dpHeight = UIUtils.dp2px(parent.getContext().getResources(), 3f);
                    viewHolder.stripView.getLayoutParams().width = (int) dpHeight;
                    viewHolder.typeIconView.setImageResource(DrawableResources.bar_chart_active);
                }
                break;

            case "image-audio":
                viewHolder.thumbnailView.setVisibility(View.VISIBLE);
                if (nugget.getTags() != null) {
                    if (nugget.getTags().size() == 0) {
                        viewHolder.tagsLayout.setVisibility(View.GONE);
                    } else {

                        viewHolder.tagsLayout.setVisibility(View.VISIBLE);
                        viewHolder.blueTags.setVisibility(View.VISIBLE);

                        List<String> tags = new ArrayList<>();
                        viewHolder.blueTags.setTags(tags);
                        viewHolder.purpleTags.setTags(tags);
                        viewHolder.greenTags.setTags(tags);
                        viewHolder.yellowTags.setTags(tags);

                        viewHolder.blueTags.setTags(nugget.getTags());
                    }
                }
                // Image-audio has no read/unread branch and always gets the blue strip and mic
                // icon.
                viewHolder.cardView.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
                viewHolder.stripView.setBackgroundColor(Color.parseColor("#13a0f1"));
                float audioStripWidth = UIUtils.dp2px(parent.getContext().getResources(), 3f);
                viewHolder.stripView.getLayoutParams().width = (int) audioStripWidth;
                viewHolder.typeIconView.setImageResource(DrawableResources.mic_blue);
                break;
            case "audio-only":
                viewHolder.thumbnailView.setVisibility(View.VISIBLE);
                if (nugget.getTags() != null) {
                    if (nugget.getTags().size() == 0) {
                        viewHolder.tagsLayout.setVisibility(View.GONE);
                    } else {
                        viewHolder.tagsLayout.setVisibility(View.VISIBLE);
                        viewHolder.blueTags.setVisibility(View.VISIBLE);

                        List<String> placeholderTags = new ArrayList<>();
                        viewHolder.blueTags.setTags(placeholderTags);
                        viewHolder.purpleTags.setTags(placeholderTags);
                        viewHolder.greenTags.setTags(placeholderTags);
                        viewHolder.yellowTags.setTags(placeholderTags);

                        // Audio-only tags go into the blue group, like image-audio.
                        viewHolder.blueTags.setTags(nugget.getTags());
                    }
                }
                if (feedItem.isRead()) {

                    viewHolder.cardView.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
                    viewHolder.stripView.setBackgroundColor(Color.parseColor("#13a0f1"));
                    float dpHeight = UIUtils.dp2px(parent.getContext().getResources(), 3f);
                    viewHolder.stripView.getLayoutParams().width = (int) dpHeight;
                    viewHolder.typeIconView.setImageResource(DrawableResources.mic_blue);

                } else {
                    viewHolder.cardView.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
                    viewHolder.stripView.setBackgroundColor(Color.parseColor("#13a0f1"));
                    float dpHeight = UIUtils.dp2px(parent.getContext().getResources(), 3f);
                    viewHolder.stripView.getLayoutParams().width = (int) dpHeight;
                    viewHolder.typeIconView.setImageResource(DrawableResources.mic_blue);
                }
                break;
            // Youtube and video-only share one case and are styled identically.
            case "youtube":
            case "video-only":
                viewHolder.thumbnailView.setVisibility(View.VISIBLE);
                if (nugget.getTags() != null) {
                    if (nugget.getTags().size() == 0) {
                        viewHolder.tagsLayout.setVisibility(View.GONE);
                    } else {

                        viewHolder.tagsLayout.setVisibility(View.VISIBLE);
                        viewHolder.greenTags.setVisibility(View.VISIBLE);

                        List<String> placeholderTags = new ArrayList<>();
                        viewHolder.blueTags.setTags(placeholderTags);
                        viewHolder.purpleTags.setTags(placeholderTags);
                        viewHolder.greenTags.setTags(placeholderTags);
                        viewHolder.yellowTags.setTags(placeholderTags);

                        viewHolder.greenTags.setTags(nugget.getTags());
                    }
                }
                // Read video rows get a black strip and unread ones a green strip. The card colour
                // and icon do not change.
                if (feedItem.isRead()) {
                    viewHolder.cardView.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
                    viewHolder.stripView.setBackgroundColor(Color.parseColor("#000000"));
                    float dpHeight = UIUtils.dp2px(parent.getContext().getResources(), 3f);
                    viewHolder.stripView.getLayoutParams().width = (int) dpHeight;
                    viewHolder.typeIconView.setImageResource(DrawableResources.video_cam_green);
                } else {
                    viewHolder.cardView.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
                    viewHolder.stripView.setBackgroundColor(Color.parseColor("#51e78f"));
                    float dpHeight = UIUtils.dp2px(parent.getContext().getResources(), 3f);
                    viewHolder.stripView.getLayoutParams().width = (int) dpHeight;
                    viewHolder.typeIconView.setImageResource(DrawableResources.video_cam_green);
                }
                break;

            case "tasklist":
                // The thumbnail ends up hidden for tasks, and the deadline row replaces it in the
                // layout.
                viewHolder.thumbnailView.setVisibility(View.VISIBLE);

                viewHolder.thumbnailView.setVisibility(View.GONE);
                viewHolder.deadlineLayout.setVisibility(View.VISIBLE);
                viewHolder.deadlineContainer.setBackgroundResource(DrawableResources.deadline_background);
                // Read and unread tasks differ by strip colour and active or inactive icon. The
                // deadline check below can then override both.
                if (feedItem.isRead()) {
                    viewHolder.cardView.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
                    viewHolder.stripView.setBackgroundColor(Color.parseColor("#000000"));
                    viewHolder.typeIconView.setImageResource(DrawableResources.new_task_inactive);
                } else {
                    viewHolder.cardView.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
                    viewHolder.stripView.setBackgroundColor(Color.parseColor("#C74B56"));
                    viewHolder.typeIconView.setImageResource(DrawableResources.new_task_active);
                }

                // A deadline of 0 or less counts as no deadline. Positive values are read as epoch
                // milliseconds by Date.
                if (nugget.getDeadline() > 0) {

                    Date expiresAt = new Date(nugget.getDeadline());
                    Date now = new Date();

                    // The pattern gives a short month, day, 12-hour time and AM/PM marker,
                    // formatted in the device's default time zone and locale.
                    SimpleDateFormat s = new SimpleDateFormat("MMM dd hh:mm aaa");
                    s.setTimeZone(TimeZone.getDefault());
                    String dueDate = s.format(expiresAt);

                    // Positive means time remaining and negative means the deadline has passed.
                    long millisLeft = expiresAt.getTime() - now.getTime();

                    // Overdue, due within the warning window, or due later
                    if (millisLeft < 0) {
                        viewHolder.cardView.setCardBackgroundColor(Color.parseColor("#A72D2C"));
                        viewHolder.stripView.setBackgroundColor(Color.parseColor("#EF5350"));
                        viewHolder.authorView.setTextColor(Color.parseColor("#ffffff"));
                        viewHolder.typeIconView.setImageResource(DrawableResources.new_task_inactive);
                        viewHolder.titleView.setTextColor(Color.parseColor("#ffffff"));
                        viewHolder.timestampView.setTextColor(parent.getContext().getResources().getColor(ColorResources.kncolorOtherText));

                    } else if (millisLeft <= deadlineWindowHours * 60 * 60000) {
                        viewHolder.titleView.setTextColor(Color.parseColor("#000000"));
                        viewHolder.authorView.setTextColor(Color.parseColor("#000000"));
                        viewHolder.timestampView.setTextColor(Color.parseColor("#000000"));
                        viewHolder.typeIconView.setImageResource(DrawableResources.new_task_inactive);

                        viewHolder.cardView.setCardBackgroundColor(Color.parseColor("#F5A623"));
                        viewHolder.stripView.setBackgroundColor(Color.parseColor("#FFEB3B"));
                    } else if (millisLeft > deadlineWindowHours * 60 * 60000) {
                        viewHolder.cardView.setCardBackgroundColor(Color.parseColor("#A72D2C"));
                        viewHolder.stripView.setBackgroundColor(Color.parseColor("#C74B56"));
                        viewHolder.authorView.setTextColor(Color.parseColor("#000000"));
                        viewHolder.typeIconView.setImageResource(DrawableResources.new_task_active);
                        viewHolder.titleView.setTextColor(Color.parseColor("#000000"));
                        viewHolder.timestampView.setTextColor(parent.getContext().getResources().getColor(ColorResources.kncolorOtherText));
                    }

                    // The formatted due date is shown with a clock icon only when a deadline is
                    // set. Otherwise the text is blanked so a recycled row shows no stale date.
                    viewHolder.deadlineTextView.setText("" + dueDate);
                    viewHolder.deadlineIconView.setImageResource(DrawableResources.ic_access_time_black_24dp);
                } else {
                    // Without a deadline the task uses a white card, black title and author, and a
                    // red strip, whatever its read state.
                    viewHolder.deadlineTextView.setText("");
                    viewHolder.authorView.setTextColor(Color.parseColor("#000000"));
                    viewHolder.titleView.setTextColor(Color.parseColor("#000000"));
                    viewHolder.timestampView.setTextColor(parent.getContext().getResources().getColor(ColorResources.kncolorOtherText));
                    viewHolder.cardView.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
                    viewHolder.stripView.setBackgroundColor(Color.parseColor("#C74B56"));
                }

                break;
        }

        return convertView;
    }

    /**
     * Caches the child views of one inflated row so getView can restyle it on every bind without
     * fresh lookups. All fields are set once in the constructor.
     */
    public class ViewHolder {
        private SimpleDraweeView thumbnailView;
        private TextView titleView, authorView, timestampView, deadlineTextView;
        private ImageView typeIconView, deadlineIconView;
        private LinearLayout tagsLayout, deadlineContainer;
        private TagGroup greenTags, yellowTags, blueTags, purpleTags;

        private RelativeLayout deadlineLayout;
        private CardView cardView;
        private View stripView;
        /**
         * Captured from the layout before any bind changes it, so it always holds the author
         * view's original colours for the reset in getView.
         */
        private ColorStateList authorDefaultColors;

        public ViewHolder(View view) {
            deadlineContainer = view.findViewById(ViewIds.llDeadline);
            tagsLayout = view.findViewById(ViewIds.llTags);
            greenTags = view.findViewById(ViewIds.tgGreen);
            yellowTags = view.findViewById(ViewIds.tgYellow);
            blueTags = view.findViewById(ViewIds.tgBlue);
            purpleTags = view.findViewById(ViewIds.tgPurple);
            titleView = view.findViewById(ViewIds.nuggetTitle);
            authorView = view.findViewById(ViewIds.authorName);
            thumbnailView = view.findViewById(ViewIds.imageView);
            typeIconView = view.findViewById(ViewIds.ivTypeIcon);
            timestampView = view.findViewById(ViewIds.timestamp);

            deadlineTextView = view.findViewById(ViewIds.deadLineTv);
            deadlineIconView = view.findViewById(ViewIds.deadlineImage);
            deadlineLayout = view.findViewById(ViewIds.deadLineLayout);

            cardView = view.findViewById(ViewIds.cvItem);
            stripView = view.findViewById(ViewIds.vStrip);
            // Reads the colour state list right after the lookup on a freshly inflated view, which
            // is what makes it the layout's default and not a colour left by an earlier row.
            authorDefaultColors = authorView.getTextColors();
        }
    }
}
