/*
 * Holds the views of one feed card and fills them from a FeedListItem when the adapter binds a
 * row. The constructor looks up the child views once and wires a tap on the card to the adapter's
 * listener. bind sets fonts, title, author and date, then hands issue type, status and severity to
 * helpers that set each part's visibility from the current item.
 */
package com.renrirel.knownuggetssdk.feed.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.renrirel.knownuggetssdk.ColorResources;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.modelClasses.FeedListItem;
import com.renrirel.knownuggetssdk.StringResources;
import com.renrirel.knownuggetssdk.feed.BaseViewHolder;
import com.renrirel.knownuggetssdk.utils.DateTimeUtils;
import com.renrirel.knownuggetssdk.utils.FontManager;

public class FeedViewHolder extends BaseViewHolder  {

    private FeedAdapter.OnItemClickListener clickListener;

    private CardView cardView;
    private TextView titleView;
    private TextView authorView;
    private TextView timeView;
    private TextView issueTypeView;
    private TextView statusView;
    private TextView severityTextView;
    private View severityView;

    public FeedViewHolder(View itemView, FeedAdapter.OnItemClickListener clickListener) {
        super(itemView);
        this.clickListener = clickListener;
        bindViews(itemView);
    }

    private void bindViews(View v) {
        cardView = v.findViewById(ViewIds.cvItem);
        titleView = v.findViewById(ViewIds.nuggetTitle);
        authorView = v.findViewById(ViewIds.authorName);
        timeView = v.findViewById(ViewIds.timestamp);
        issueTypeView = v.findViewById(ViewIds.tvIssueType);
        statusView = v.findViewById(ViewIds.tvStatus);
        ImageView moreVIew = v.findViewById(ViewIds.ivMore);
        ImageView muteImageView = v.findViewById(ViewIds.ivMute);
        severityTextView = v.findViewById(ViewIds.tvIssueSeverity);
        severityView = v.findViewById(ViewIds.vSeverity);

        // The position is read when the tap happens, not at bind time, so it follows later inserts
        // and removals. RecyclerView can report NO_POSITION (-1), and that value is forwarded
        // unchanged.
        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onItemClicked(getAdapterPosition());
                }
            }
        });
    }

    private void bindIssueType(FeedListItem listItem){
        // A null or empty incident type hides the label with GONE, so the row collapses instead of
        // leaving a blank gap.
        if(listItem.getNugget().getIncidentType() == null || listItem.getNugget().getIncidentType().isEmpty()){
            issueTypeView.setVisibility(View.GONE);
        }else{
            issueTypeView.setVisibility(View.VISIBLE);
            issueTypeView.setText(listItem.getNugget().getIncidentType());
        }
    }

    private void bindStatus(FeedListItem item) {
        // Only OPEN and CLOSED, compared ignoring case, are shown, in red and green respectively;
        // any other status, or a missing one, hides the view.
        if (item.getNugget().getStatus() != null) {
            statusView.setVisibility(View.VISIBLE);
            if (item.getNugget().getStatus().equalsIgnoreCase("OPEN")) {
                statusView.setText(StringResources.open);
                statusView.setTextColor(ContextCompat.getColor(getContext(), ColorResources.red));
            } else if (item.getNugget().getStatus().equalsIgnoreCase("CLOSED")) {
                statusView.setText(StringResources.closeC);
                statusView.setTextColor(ContextCompat.getColor(getContext(), ColorResources.green_color_picker));
            } else {
                statusView.setVisibility(View.GONE);
            }
        } else {
            statusView.setVisibility(View.GONE);
        }
    }

    private void bindSeverity(FeedListItem item) {
        if (item.getNugget() != null) {
            // A blank severity hides both the label and the colour bar; otherwise both are shown
            // and coloured with the nugget's severity colour.
            if (item.getNugget().getSeverity().isEmpty()) {
                severityTextView.setVisibility(View.GONE);
                severityView.setVisibility(View.GONE);
            } else {
                severityTextView.setVisibility(View.VISIBLE);
                severityView.setVisibility(View.VISIBLE);
                // Color.parseColor accepts forms such as "#FF0000" and throws
                // IllegalArgumentException on anything it cannot parse. A missing or unparseable
                // colour falls back to red.
                if (item.getNugget().getSeverityColor() != null && !item.getNugget().getSeverityColor().isEmpty()) {
                    try {
                        severityView.setBackgroundColor(Color.parseColor(item.getNugget().getSeverityColor()));
                        severityTextView.setTextColor(Color.parseColor(item.getNugget().getSeverityColor()));
                    } catch (IllegalArgumentException e) {
                        severityView.setBackgroundColor(Color.RED);
                        severityTextView.setTextColor(Color.RED);
                    }
                } else {
                    severityView.setBackgroundColor(Color.RED);
                    severityTextView.setTextColor(Color.RED);
                }
                severityTextView.setText(item.getNugget().getSeverity());
            }
        }
    }

    public void bind(FeedListItem item) {
        // Font loading failures are swallowed, which leaves the views on their current typeface
        // and lets the rest of the row still bind.
        try {
            authorView.setTypeface(FontManager.getInstance().getRegularFont(getContext()));
            titleView.setTypeface(FontManager.getInstance().getSemiboldFont(getContext()));
            timeView.setTypeface(FontManager.getInstance().getRegularFont(getContext()));
        } catch (Exception ignored) {

        }
        // The title colour is set again on every bind, so it overrides whatever the layout or a
        // previous bind applied, and long names end in an ellipsis.
        titleView.setTextColor(Color.parseColor("#333333"));
        titleView.setText(item.getNugget().getName());
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        // Only a null first name switches to the generic author text; otherwise the first and last
        // names are joined by one space.
        if (item.getAuthor().getFirstName() != null) {
            authorView.setText(String.format("%s %s", item.getAuthor().getFirstName(), item.getAuthor().getLastName()));
        } else {
            authorView.setText(StringResources.author);
        }

        // A creation time of zero or less hides the timestamp with INVISIBLE rather than GONE, so
        // the view keeps its space and the layout does not shift.
        if(item.getNugget().getCreatedAt() > 0) {
            timeView.setVisibility(View.VISIBLE);
            timeView.setText(DateTimeUtils.formatDayMonth(item.getNugget().getCreatedAt()));
        } else {
            timeView.setVisibility(View.INVISIBLE);
        }

        bindIssueType(item);
        bindStatus(item);
        bindSeverity(item);
    }

}
