/*
 * Renders one feed item into a recycled card and forwards card clicks, long clicks and more-button
 * clicks to the adapter's listener. bind first resets the shared parts: it loads the thumbnail,
 * restores title, author and timestamp from the typefaces and colour saved at inflation, and hides
 * all four tag groups. It then calls one styling method chosen by nugget type. That method sets
 * the thumbnail, issue and deadline sections, the coloured strip and the icon, and shows tags in
 * one colour group. Holders are reused for different items, so anything one type changes must be
 * reset by bind or by the other types' methods. currentItem and itemListener are replaced on every
 * bind and read by the click handlers.
 */
package com.renrirel.knownuggetssdk.feed.adapter2;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrirel.knownuggetssdk.ColorResources;
import com.renrirel.knownuggetssdk.DrawableResources;
import com.renrirel.knownuggetssdk.StringResources;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.feed.BaseViewHolder;
import com.renrirel.knownuggetssdk.modelClasses.FeedListItem;
import com.renrirel.knownuggetssdk.modelClasses.TimeAgo;
import com.renrirel.knownuggetssdk.utils.DateTimeUtils;
import com.renrirel.knownuggetssdk.utils.FontManager;
import com.renrirel.knownuggetssdk.utils.FrescoImageLoader;
import com.renrirel.knownuggetssdk.utils.UIUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.gujun.android.taggroup.TagGroup;

/*
 * Handles all the FeedListItems for every type of nuggets
 * Listens to the clicked actions and delegates them to the listener
 * Clear the old data and fill the ViewHolder
 */

public class FeedViewHolder extends BaseViewHolder implements View.OnClickListener, View.OnLongClickListener {
    private CardView card;
    private View strip;
    private ImageView typeIcon;
    private TextView authorName;
    private TextView timestamp;
    private TextView titleText;
    private SimpleDraweeView thumbnail;
    private RelativeLayout deadlineLayout;
    private LinearLayout deadlineContainer;
    private ImageView deadlineImage;
    private LinearLayout tagsLayout;
    private LinearLayout issueLayout;

    private TextView issueTypeText;
    private TextView statusText;
    private TagGroup blueTags;
    private TagGroup yellowTags;
    private TagGroup greenTags;
    private TagGroup purpleTags;
    private TextView deadlineText;
    private TextView severityText;

    /**
     * Saved from the freshly inflated layout so bindTitleAuthor can undo the fonts and title
     * colour that bindIncident applies.
     */
    private Typeface defaultAuthorTypeface;
    private Typeface defaultTitleTypeface;
    private Typeface defaultTimestampTypeface;
    private ColorStateList defaultTitleColors;

    private View severityStrip;

    private ImageView moreButton;

    /**
     * Set on each bind; while it is null, clicks are ignored but long clicks are still consumed.
     */
    private FeedListAdapter.ItemListener itemListener;
    /**
     * The item last bound, passed to listener callbacks so they report what the row currently
     * shows.
     */
    private FeedListItem currentItem;

    /**
     * hideMore removes the more button for this holder's whole life; nothing here makes it visible
     * again.
     */
    public FeedViewHolder(@NonNull View itemView, boolean hideMore) {
        super(itemView);
        bindViews(itemView);
        if (hideMore) {
            moreButton.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up every child view once so binding does not repeat findViewById, then registers this
     * holder for card clicks, card long clicks and more-button clicks.
     */
    private void bindViews(View itemView) {
        card = itemView.findViewById(ViewIds.cvItem);
        strip = itemView.findViewById(ViewIds.vStrip);
        typeIcon = itemView.findViewById(ViewIds.ivTypeIcon);
        authorName = itemView.findViewById(ViewIds.authorName);
        timestamp = itemView.findViewById(ViewIds.timestamp);
        titleText = itemView.findViewById(ViewIds.nuggetTitle);
        thumbnail = itemView.findViewById(ViewIds.imageView);
        deadlineLayout = itemView.findViewById(ViewIds.deadLineLayout);
        deadlineContainer = itemView.findViewById(ViewIds.llDeadline);
        deadlineImage = itemView.findViewById(ViewIds.deadlineImage);
        TextView percentageCompletion = itemView.findViewById(ViewIds.percentagetCompletion);
        tagsLayout = itemView.findViewById(ViewIds.llTags);
        issueLayout = itemView.findViewById(ViewIds.llIssue);
        issueTypeText = itemView.findViewById(ViewIds.tvIssueType);
        statusText = itemView.findViewById(ViewIds.tvStatus);
        greenTags = itemView.findViewById(ViewIds.tgGreen);
        yellowTags = itemView.findViewById(ViewIds.tgYellow);
        blueTags = itemView.findViewById(ViewIds.tgBlue);
        purpleTags = itemView.findViewById(ViewIds.tgPurple);
        deadlineText = itemView.findViewById(ViewIds.deadLineTv);
        deadlineImage = itemView.findViewById(ViewIds.deadlineImage);
        moreButton = itemView.findViewById(ViewIds.moreImageView);
        severityText = itemView.findViewById(ViewIds.tvIssueSeverity);
        severityStrip = itemView.findViewById(ViewIds.vSeverity);
        // Must run before any bind changes these views, or the saved defaults would be the
        // leftover styling of an earlier item.
        defaultAuthorTypeface = authorName.getTypeface();
        defaultTitleTypeface = titleText.getTypeface();
        defaultTimestampTypeface = timestamp.getTypeface();
        defaultTitleColors = titleText.getTextColors();

        card.setOnClickListener(this);
        card.setOnLongClickListener(this);
        moreButton.setOnClickListener(this);
    }

    /**
     * Playlist styling: thumbnail shown, issue and deadline sections hidden, and tags in the blue
     * group on a blue strip with the play icon.
     */
    private void bindPlaylist(FeedListItem item) {
        thumbnail.setVisibility(View.VISIBLE);
        issueLayout.setVisibility(View.GONE);
        hideDeadline();

        if (item.getNugget().getTags() != null && item.getNugget().getTags().size() != 0) {
            tagsLayout.setVisibility(View.VISIBLE);
            blueTags.setVisibility(View.VISIBLE);
            // All four groups are emptied before one is filled, so tags that an earlier item of
            // another type put in a different group do not linger there.
            final List<String> temp = new ArrayList<>();
            blueTags.setTags(temp);
            purpleTags.setTags(temp);
            greenTags.setTags(temp);
            yellowTags.setTags(temp);
            blueTags.setTags(item.getNugget().getTags());
        } else {
            tagsLayout.setVisibility(View.GONE);
        }
        card.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
        strip.setBackgroundColor(Color.parseColor("#13a0f1"));
        // Layout params take pixels, so UIUtils.dp2px converts the 3 dp strip width before it is
        // assigned.
        float px = UIUtils.dp2px(getContext().getResources(), 3f);
        strip.getLayoutParams().width = (int) px;
        typeIcon.setImageResource(DrawableResources.play_arrow_48);
    }

    /**
     * Incident styling also rewrites the title, author and timestamp that bindTitleAuthor set:
     * custom fonts, a dark title colour, a date in place of relative time, plus issue type, status
     * and severity.
     */
    private void bindIncident(FeedListItem item) {
        thumbnail.setVisibility(View.GONE);
        issueLayout.setVisibility(View.VISIBLE);
        hideDeadline();

        card.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
        strip.setBackgroundColor(Color.parseColor("#C74B56"));
        final float px = UIUtils.dp2px(getContext().getResources(), 3f);
        strip.getLayoutParams().width = (int) px;
        typeIcon.setImageResource(DrawableResources.ic_danger);

        currentItem = item;

        // If a font fails to load, the exception is swallowed and the typefaces restored by
        // bindTitleAuthor stay in place.
        try {
            authorName.setTypeface(FontManager.getInstance().getRegularFont(getContext()));
            titleText.setTypeface(FontManager.getInstance().getSemiboldFont(getContext()));
            timestamp.setTypeface(FontManager.getInstance().getRegularFont(getContext()));
        } catch (Exception e) {
        }

        titleText.setTextColor(Color.parseColor("#333333"));
        titleText.setText(item.getNugget().getName());
        titleText.setEllipsize(TextUtils.TruncateAt.END);

        // Only the first name is checked; when it is present both names are joined by a space,
        // otherwise a fixed author string is shown.
        if (item.getAuthor().getFirstName() != null) {
            authorName.setText(String.format(
                    "%s %s", item.getAuthor().getFirstName(), item.getAuthor().getLastName()
            ));
        } else {
            authorName.setText(StringResources.author);
        }


        // A createdAt of zero or less hides the timestamp with INVISIBLE, which keeps its space in
        // the layout.
        if (item.getNugget().getCreatedAt() > 0L) {
            timestamp.setVisibility(View.VISIBLE);
            String formattedTimeDate = DateTimeUtils.formatDayMonth(item.getNugget().getCreatedAt());
            timestamp.setText(formattedTimeDate);
        } else {
            timestamp.setVisibility(View.INVISIBLE);
        }

        // A null or empty incident type removes the issue-type text entirely.
        if (item.getNugget().getIncidentType() == null || item.getNugget().getIncidentType().isEmpty()) {
            issueTypeText.setVisibility(View.GONE);
        } else {
            issueTypeText.setVisibility(View.VISIBLE);
            issueTypeText.setText(item.getNugget().getIncidentType());
        }


        // Status is compared ignoring case, so "open" or "Closed" also match; any other value, or
        // null, hides the status text.
        if (item.getNugget().getStatus() != null) {
            statusText.setVisibility(View.VISIBLE);

            if (item.getNugget().getStatus().equalsIgnoreCase("OPEN")) {
                statusText.setText(StringResources.open);
                statusText.setTextColor(ContextCompat.getColor(getContext(), ColorResources.red));
            } else if (item.getNugget().getStatus().equalsIgnoreCase("CLOSED")) {
                statusText.setText(StringResources.closeC);
                statusText.setTextColor(ContextCompat.getColor(getContext(), ColorResources.green_color_picker));
            } else {
                statusText.setVisibility(View.GONE);
            }

        } else {
            statusText.setVisibility(View.GONE);
        }

        // An empty severity hides both the label and its colour strip.
        if (item.getNugget() != null) {
            if (item.getNugget().getSeverity().isEmpty()) {
                severityText.setVisibility(View.GONE);
                severityStrip.setVisibility(View.GONE);
            } else {
                severityText.setVisibility(View.VISIBLE);
                severityStrip.setVisibility(View.VISIBLE);
                // Color.parseColor accepts forms such as "#RRGGBB" and throws
                // IllegalArgumentException on anything it cannot parse. A missing or unparseable
                // colour falls back to red.
                if (item.getNugget().getSeverityColor() != null && !item.getNugget().getSeverityColor().isEmpty()) {
                    try {
                        severityStrip.setBackgroundColor(Color.parseColor(item.getNugget().getSeverityColor()));
                        severityText.setTextColor(Color.parseColor(item.getNugget().getSeverityColor()));
                    } catch (IllegalArgumentException e) {
                        severityStrip.setBackgroundColor(Color.RED);
                        severityText.setTextColor(Color.RED);
                    }
                } else {
                    severityStrip.setBackgroundColor(Color.RED);
                    severityText.setTextColor(Color.RED);
                }

                severityText.setText(item.getNugget().getSeverity());
            }
        }
    }

    /**
     * Task lists hide the thumbnail and issue section, use the incident strip colour, and set the
     * deadline section's visibility here instead of through hideDeadline.
     */
    private void bindTasklist(FeedListItem item) {
        thumbnail.setVisibility(View.GONE);
        issueLayout.setVisibility(View.GONE);
        card.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
        strip.setBackgroundColor(Color.parseColor("#C74B56"));
        final float px = UIUtils.dp2px(getContext().getResources(), 3f);
        strip.getLayoutParams().width = (int) px;
        typeIcon.setImageResource(DrawableResources.new_task_active);

        // The deadline is passed to Date as milliseconds since the epoch; zero or less means no
        // deadline, so the section is hidden.
        if (item.getNugget().getDeadline() > 0L) {
            deadlineLayout.setVisibility(View.VISIBLE);
            deadlineContainer.setBackgroundResource(DrawableResources.deadline_background);
            deadlineImage.setImageResource(DrawableResources.ic_access_time_black_24dp);
            String formattedDate = DateTimeUtils.formatMonthDay(new Date(item.getNugget().getDeadline()));
            deadlineText.setText(formattedDate);
        } else {
            deadlineLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Quiz styling uses the yellow tag group and strip with the chart icon; when the tag list is
     * null, tagsLayout keeps the visibility the previous bind gave it.
     */
    private void bindQuiz(FeedListItem item) {
        thumbnail.setVisibility(View.VISIBLE);
        issueLayout.setVisibility(View.GONE);
        hideDeadline();

        if (item.getNugget().getTags() != null) {
            if (item.getNugget().getTags().size() == 0) {
                tagsLayout.setVisibility(View.GONE);
            } else {
                tagsLayout.setVisibility(View.VISIBLE);
                yellowTags.setVisibility(View.VISIBLE);
                final List<String> temp = new ArrayList<>();
                blueTags.setTags(temp);
                purpleTags.setTags(temp);
                greenTags.setTags(temp);
                yellowTags.setTags(temp);
                yellowTags.setTags(item.getNugget().getTags());
            }
        }
        card.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
        strip.setBackgroundColor(Color.parseColor("#fce105"));
        float px = UIUtils.dp2px(getContext().getResources(), 3f);
        strip.getLayoutParams().width = (int) px;
        typeIcon.setImageResource(DrawableResources.bar_chart_active);
    }

    /**
     * YouTube items share the green tag group, green strip and camera icon with video-only items.
     */
    private void bindYoutube(FeedListItem item) {
        thumbnail.setVisibility(View.VISIBLE);
        issueLayout.setVisibility(View.GONE);
        hideDeadline();

        if (item.getNugget().getTags() != null) {
            if (item.getNugget().getTags().size() == 0) {
                tagsLayout.setVisibility(View.GONE);
            } else {
                tagsLayout.setVisibility(View.VISIBLE);
                final List<String> temp = new ArrayList<>();
                blueTags.setTags(temp);
                purpleTags.setTags(temp);
                greenTags.setTags(temp);
                yellowTags.setTags(temp);
                greenTags.setVisibility(View.VISIBLE);
                greenTags.setTags(item.getNugget().getTags());
            }
        }
        card.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
        strip.setBackgroundColor(Color.parseColor("#51e78f"));
        float px = UIUtils.dp2px(getContext().getResources(), 3f);
        strip.getLayoutParams().width = (int) px;
        typeIcon.setImageResource(DrawableResources.video_cam_green);
    }

    /**
     * Gives video-only items the same look as bindYoutube.
     */
    private void bindVideoOnly(FeedListItem item) {
        thumbnail.setVisibility(View.VISIBLE);
        issueLayout.setVisibility(View.GONE);
        hideDeadline();

        if (item.getNugget().getTags() != null) {
            if (item.getNugget().getTags().size() == 0) {
                tagsLayout.setVisibility(View.GONE);
            } else {
                tagsLayout.setVisibility(View.VISIBLE);
                greenTags.setVisibility(View.VISIBLE);
                final List<String> temp = new ArrayList<>();
                blueTags.setTags(temp);
                purpleTags.setTags(temp);
                greenTags.setTags(temp);
                yellowTags.setTags(temp);
                greenTags.setTags(item.getNugget().getTags());
            }
        }
        card.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
        strip.setBackgroundColor(Color.parseColor("#51e78f"));
        float px = UIUtils.dp2px(getContext().getResources(), 3f);
        strip.getLayoutParams().width = (int) px;
        typeIcon.setImageResource(DrawableResources.video_cam_green);
    }

    /**
     * Image-audio and audio-only items both use the blue tag group, blue strip and microphone
     * icon.
     */
    private void bindImageAudio(FeedListItem item) {
        thumbnail.setVisibility(View.VISIBLE);
        issueLayout.setVisibility(View.GONE);
        hideDeadline();

        if (item.getNugget().getTags() != null) {
            if (item.getNugget().getTags().size() == 0) {
                tagsLayout.setVisibility(View.GONE);
            } else {
                tagsLayout.setVisibility(View.VISIBLE);
                blueTags.setVisibility(View.VISIBLE);
                final List<String> temp = new ArrayList<>();
                blueTags.setTags(temp);
                purpleTags.setTags(temp);
                greenTags.setTags(temp);
                yellowTags.setTags(temp);
                blueTags.setTags(item.getNugget().getTags());
            }
        }
        card.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
        strip.setBackgroundColor(Color.parseColor("#13a0f1"));
        float px = UIUtils.dp2px(getContext().getResources(), 3f);
        strip.getLayoutParams().width = (int) px;
        typeIcon.setImageResource(DrawableResources.mic_blue);
    }

    /**
     * Text-only and banner-image items use the purple group and strip with the text icon;
     * bindImageText gives image-text items the same look.
     */
    private void bindTextOnly(FeedListItem item) {
        thumbnail.setVisibility(View.VISIBLE);
        issueLayout.setVisibility(View.GONE);
        hideDeadline();

        if (item.getNugget().getTags() != null) {
            if (item.getNugget().getTags().size() == 0) {
                tagsLayout.setVisibility(View.GONE);
            } else {
                tagsLayout.setVisibility(View.VISIBLE);
                purpleTags.setVisibility(View.VISIBLE);
                final List<String> temp = new ArrayList<>();
                blueTags.setTags(temp);
                purpleTags.setTags(temp);
                greenTags.setTags(temp);
                yellowTags.setTags(temp);
                purpleTags.setTags(item.getNugget().getTags());
            }
        }
        card.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
        strip.setBackgroundColor(Color.parseColor("#7352ff"));
        float px = UIUtils.dp2px(getContext().getResources(), 3f);
        strip.getLayoutParams().width = (int) px;
        typeIcon.setImageResource(DrawableResources.text);
    }

    private void bindImageText(FeedListItem item) {
        thumbnail.setVisibility(View.VISIBLE);
        issueLayout.setVisibility(View.GONE);
        hideDeadline();

        if (item.getNugget().getTags() != null) {
            if (item.getNugget().getTags().size() == 0) {
                tagsLayout.setVisibility(View.GONE);
            } else {
                tagsLayout.setVisibility(View.VISIBLE);
                purpleTags.setVisibility(View.VISIBLE);
                final List<String> temp = new ArrayList<>();
                blueTags.setTags(temp);
                purpleTags.setTags(temp);
                greenTags.setTags(temp);
                yellowTags.setTags(temp);
                purpleTags.setTags(item.getNugget().getTags());
            }
        }
        card.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
        strip.setBackgroundColor(Color.parseColor("#7352ff"));
        float px = UIUtils.dp2px(getContext().getResources(), 3f);
        strip.getLayoutParams().width = (int) px;
        typeIcon.setImageResource(DrawableResources.text);
    }

    private void bindAudioOnly(FeedListItem item) {
        thumbnail.setVisibility(View.VISIBLE);
        issueLayout.setVisibility(View.GONE);
        hideDeadline();

        if (item.getNugget().getTags() != null) {
            if (item.getNugget().getTags().size() == 0) {
                tagsLayout.setVisibility(View.GONE);
            } else {
                tagsLayout.setVisibility(View.VISIBLE);
                blueTags.setVisibility(View.VISIBLE);
                final List<String> temp = new ArrayList<>();
                blueTags.setTags(temp);
                purpleTags.setTags(temp);
                greenTags.setTags(temp);
                yellowTags.setTags(temp);
                blueTags.setTags(item.getNugget().getTags());
            }
        }
        card.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
        strip.setBackgroundColor(Color.parseColor("#13a0f1"));
        float px = UIUtils.dp2px(getContext().getResources(), 3f);
        strip.getLayoutParams().width = (int) px;
        typeIcon.setImageResource(DrawableResources.mic_blue);
    }

    /**
     * Runs for every item before the type-specific method and restores the defaults, so an
     * incident's fonts and title colour do not carry over to the next item bound here.
     */
    private void bindTitleAuthor(FeedListItem item) {
        titleText.setTypeface(defaultTitleTypeface);
        authorName.setTypeface(defaultAuthorTypeface);
        timestamp.setTypeface(defaultTimestampTypeface);
        titleText.setTextColor(defaultTitleColors);
        titleText.setText(item.getNugget().getName());
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        String firstName = item.getAuthor().getFirstName();
        String lastName = item.getAuthor().getLastName();
        // Missing names become empty and the result is trimmed, so first name Ann with a null last
        // name shows "Ann" with no trailing space, and two nulls show nothing.
        authorName.setText(String.format(
                "%s %s", firstName != null ? firstName : "", lastName != null ? lastName : ""
        ).trim());
        timestamp.setTextColor(getContext().getResources().getColor(ColorResources.kncolorOtherText));
        // Relative text from TimeAgo; for incidents, bindIncident later replaces it with a
        // day-month date.
        String timeago = TimeAgo.getTimeAgo(getContext(), item.getNugget().getCreatedAt());
        timestamp.setText(timeago);
        timestamp.setVisibility(View.VISIBLE);
    }

    /**
     * Tries the mini thumbnail first, then the full thumbnail, then a placeholder, and treats
     * empty strings as absent. Loader exceptions are printed and not rethrown, so a failed load
     * does not stop the rest of bind.
     */
    private void loadThumbnail(FeedListItem item) {
        if (item.getNugget().getType().equalsIgnoreCase("image-text")) {
            if (item.getNugget().getMiniThumbnail() != null && !item.getNugget().getMiniThumbnail().isEmpty()) {
                try {
                    FrescoImageLoader.loadWithCache(thumbnail, item.getNugget().getMiniThumbnail());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (item.getNugget().getThumbnail() != null && !item.getNugget().getThumbnail().equals("")) {
                try {
                    FrescoImageLoader.loadWithCache(thumbnail, item.getNugget().getThumbnail());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                try {
                    FrescoImageLoader.showPlaceholder(thumbnail);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (item.getNugget().getMiniThumbnail() != null && !item.getNugget().getMiniThumbnail().isEmpty()) {
                try {
                    FrescoImageLoader.loadWithCache(thumbnail, item.getNugget().getMiniThumbnail());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (item.getNugget().getThumbnail() != null && !item.getNugget().getThumbnail().equals("")) {
                try {
                    FrescoImageLoader.loadWithCache(thumbnail, item.getNugget().getThumbnail());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    FrescoImageLoader.showPlaceholder(thumbnail);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void hideDeadline() {
        deadlineLayout.setVisibility(View.GONE);
    }

    /**
     * Called by bind before the type method, so afterwards at most one group is visible: the one
     * that method shows.
     */
    private void hideTagGroups() {
        blueTags.setVisibility(View.GONE);
        yellowTags.setVisibility(View.GONE);
        greenTags.setVisibility(View.GONE);
        purpleTags.setVisibility(View.GONE);
    }

    /**
     * Order matters: the shared setup must come before the type method, because bindIncident
     * overwrites the title, author and timestamp that bindTitleAuthor writes.
     */
    public void bind(final FeedListItem item, final FeedListAdapter.ItemListener itemListener) {
        this.itemListener = itemListener;
        currentItem = item;

        loadThumbnail(item);

        bindTitleAuthor(item);

        hideTagGroups();

        switch (item.getNugget().getType()) {
            case "playlist":
                bindPlaylist(item);
                break;
            case "video-only":
                bindVideoOnly(item);
                break;
            case "audio-only":
                bindAudioOnly(item);
                break;
            case "image-text":
                bindImageText(item);
                break;
            case "text-only":
            case "banner-image":
                bindTextOnly(item);
                break;
            case "image-audio":
                bindImageAudio(item);
                break;
            case "youtube":
                bindYoutube(item);
                break;
            case "quiz":
                bindQuiz(item);
                break;
            case "tasklist":
            case "tasklist_shared":
                bindTasklist(item);
                break;
            case "incident-text-only":
            case "incident-audio-only":
            case "incident-image-text":
            case "incident-video-only":
                bindIncident(item);
                break;
            // An unrecognised type gets no type-specific styling, so the thumbnail, strip, icon
            // and sections keep what the previous item set, while the tag groups stay hidden.
            default:
                break;
        }
    }

    /**
     * Dispatches by view id because this one listener serves both the card and the more button.
     */
    @Override
    public void onClick(View view) {
        if (itemListener != null) {
            if (view.getId() == ViewIds.moreImageView) {
                itemListener.onMoreClicked(currentItem, getAdapterPosition());
            } else if (view.getId() == ViewIds.cvItem) {
                itemListener.onItemClicked(currentItem, getAdapterPosition());
            }
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // Only the card is registered for long clicks in bindViews.
        if (itemListener != null) {
            if (view.getId() == ViewIds.cvItem)
                itemListener.onItemLongClicked(currentItem, getAdapterPosition());
        }
        // The long press is consumed, so releasing it does not also click the card.
        return true;
    }
}
