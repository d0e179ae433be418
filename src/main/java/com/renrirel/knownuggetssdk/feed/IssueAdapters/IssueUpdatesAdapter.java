/*
 * Renders UserIssue updates as RecyclerView rows, plus a trailing load-more row while it is
 * enabled. setItems adopts or appends lists. enableLoadMore and removeLoadMoreItem add and drop
 * the extra row at position items.size(), and the pause and resume calls switch that row's text
 * and whether it responds. Each update row picks its message, colour, play icon and click action
 * from its type and first payload map. Image updates fill a nested horizontal thumbnail list, and
 * all rows share one view pool for these. Clicks go to the ContentListener looked up at tap time.
 */
package com.renrirel.knownuggetssdk.feed.IssueAdapters;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.StringResources;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.utils.DateTimeUtils;
import com.renrirel.knownuggetssdk.utils.FrescoImageLoader;
import com.renrirel.knownuggetssdk.views.issue.model.UserIssue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The thread of one incident, newest first: one row an update (a remark, a status or severity
 * change, images, audio, video or a document), each with who wrote it and when, and, once
 * enableLoadMore is called, a last row that asks for older updates. The list handed to setItems
 * while the adapter is empty is held as it is, so the caller can insert into it and notify; a list
 * handed in later is a page of older updates and goes to the end.
 */
public class IssueUpdatesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * What the rows report to the screen.
     */
    public interface ContentListener {
        void onRemarkClicked(String remark);

        void onPlayAudioClicked(UserIssue issue);

        void onImageClicked(List<String> imageUrlList, int position);

        void onLoadMore();
    }

    /**
     * A TYPE_LOAD_MORE row only ever sits at position items.size(), after every update.
     */
    private static final int TYPE_UPDATE = 0;
    private static final int TYPE_LOAD_MORE = 1;

    /**
     * Given by the caller and set on each row's nested image list, so thumbnail views are recycled
     * across all update rows.
     */
    private final RecyclerView.RecycledViewPool imagePool;
    /**
     * Replaced by the caller's list while empty, then grown in place by later pages.
     */
    private ArrayList<UserIssue> items = new ArrayList<>();
    private ContentListener contentListener;
    private boolean loadMore;
    /**
     * While true, the load-more row shows the loading text and ignores taps.
     */
    private boolean paused;

    public IssueUpdatesAdapter(RecyclerView.RecycledViewPool imagePool) {
        this.imagePool = imagePool;
    }

    public void setContentListener(ContentListener contentListener) {
        this.contentListener = contentListener;
    }

    public void setItems(ArrayList<UserIssue> newItems) {
        // While no updates are held, the given list is adopted by reference, even an empty one, so
        // the next call adopts again. Passing the already-held list does nothing.
        if (items.isEmpty()) {
            items = newItems;
            notifyDataSetChanged();
        } else if (newItems != items) {
            int start = items.size();
            items.addAll(newItems);
            notifyItemRangeInserted(start, newItems.size());
        }
    }

    public void enableLoadMore() {
        if (!loadMore) {
            loadMore = true;
            // The new row is at items.size(), one past the last update.
            notifyItemInserted(items.size());
        }
    }

    public void removeLoadMoreItem() {
        if (loadMore) {
            loadMore = false;
            // Drops the row at items.size(), where the load-more row sits while loadMore is true.
            notifyItemRemoved(items.size());
        }
    }

    /**
     * While a page of older updates is on its way, the load-more row shows that it is loading and
     * asks for nothing more.
     */
    public void pauseLiveUpdates() {
        paused = true;
        if (loadMore) {
            // Rebinds only the load-more row, so its text and tap guard pick up the new state.
            notifyItemChanged(items.size());
        }
    }

    public void resumeLiveUpdates() {
        paused = false;
        if (loadMore) {
            notifyItemChanged(items.size());
        }
    }

    @Override
    public int getItemCount() {
        // For example, 15 updates with load more on give 16 rows, with position 15 as the
        // load-more row.
        return items.size() + (loadMore ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position < items.size() ? TYPE_UPDATE : TYPE_LOAD_MORE;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_LOAD_MORE) {
            return new LoadMoreHolder(inflater.inflate(LayoutIds.issue_load_more_item, parent, false));
        }
        return new UpdateHolder(inflater.inflate(LayoutIds.issue_update_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof LoadMoreHolder) {
            TextView text = ((LoadMoreHolder) holder).text;
            text.setText(paused ? StringResources.loading : StringResources.load_more);
            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // paused is read at tap time, so a tap during loading asks for nothing.
                    if (!paused && contentListener != null) {
                        contentListener.onLoadMore();
                    }
                }
            });
        } else {
            ((UpdateHolder) holder).bind(items.get(position));
        }
    }

    /**
     * A null or empty payload gives an empty map, so each lookup below yields null and shows as
     * empty text.
     */
    private static HashMap<String, Object> firstPayload(UserIssue issue) {
        if (issue.getPayload() != null && !issue.getPayload().isEmpty()) {
            return issue.getPayload().get(0);
        }
        return new HashMap<>();
    }

    private static String text(Object value) {
        // Null becomes empty text; any other value goes through String.valueOf, so a number shows
        // as its digits.
        return value == null ? "" : String.valueOf(value);
    }

    class UpdateHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView time;
        final TextView message;
        final ImageView play;
        final RecyclerView images;

        UpdateHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(ViewIds.tvUserName);
            time = itemView.findViewById(ViewIds.tvTime);
            message = itemView.findViewById(ViewIds.tvMessage);
            play = itemView.findViewById(ViewIds.ivPlay);
            images = itemView.findViewById(ViewIds.rvImages);
            // Set once per holder; a bind only changes the nested list's adapter and visibility.
            images.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            images.setRecycledViewPool(imagePool);
        }

        private android.content.Context context() {
            return itemView.getContext();
        }

        void bind(final UserIssue issue) {
            name.setText(text(issue.getName()));
            // A timestamp of zero or less shows no time.
            time.setText(issue.getTimestamp() > 0 ? DateTimeUtils.formatShortDateTime(issue.getTimestamp()) : "");
            // Each bind first resets the colour, play icon, image list and click action, because a
            // recycled holder may still carry them from an update of another type.
            message.setTextColor(Color.DKGRAY);
            play.setVisibility(View.GONE);
            images.setVisibility(View.GONE);
            itemView.setOnClickListener(null);
            final HashMap<String, Object> first = firstPayload(issue);
            // A null type falls to the default branch, which shows the first payload's value.
            String type = issue.getType() == null ? "" : issue.getType();
            switch (type) {
                case "remark":
                    final String remark = text(first.get("value"));
                    message.setText(remark);
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (contentListener != null) {
                                contentListener.onRemarkClicked(remark);
                            }
                        }
                    });
                    break;
                case "status":
                    String status = text(first.get("value"));
                    // Three statuses, matched ignoring case, are replaced by localized sentences;
                    // any other value is shown as it is.
                    if (status.equalsIgnoreCase("started")) {
                        status = context().getString(StringResources.started_to_work_on_issue);
                    } else if (status.equalsIgnoreCase("reopened")) {
                        status = context().getString(StringResources.reopened_this_issue);
                    } else if (status.equalsIgnoreCase("completed")) {
                        status = context().getString(StringResources.issue_is_completed);
                    }
                    Object statusRemark = first.get("remark");
                    // A non-empty remark goes on a second line. For example, status "reopened"
                    // with remark "leak again" shows the reopened sentence, a newline, then "leak
                    // again".
                    message.setText(statusRemark == null || text(statusRemark).isEmpty() ? status : status + "\n" + statusRemark);
                    break;
                case "severity":
                    message.setText(context().getString(StringResources.changed_the_severity_to) + " " + text(first.get("value")));
                    // Color.parseColor throws on an empty or malformed string; the dark grey set
                    // above then stays.
                    try {
                        message.setTextColor(Color.parseColor(text(first.get("color"))));
                    } catch (IllegalArgumentException | StringIndexOutOfBoundsException ignored) {
                    }
                    break;
                case "audio":
                    message.setText(StringResources.audio_uploaded);
                    play.setVisibility(View.VISIBLE);
                    // The whole update is passed, and the listener works out its audio.
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (contentListener != null) {
                                contentListener.onPlayAudioClicked(issue);
                            }
                        }
                    });
                    break;
                case "image":
                    final ArrayList<String> urls = new ArrayList<>();
                    // Image updates read every payload entry, not only the first, and skip entries
                    // that are null or have no url.
                    for (HashMap<String, Object> item : issue.getPayload()) {
                        if (item != null && item.get("url") != null) {
                            urls.add(text(item.get("url")));
                        }
                    }
                    message.setText(StringResources.image_uploaded);
                    images.setVisibility(View.VISIBLE);
                    // A new nested adapter on each bind, using the pool shared since the holder
                    // was built.
                    images.setAdapter(new ImagesAdapter(urls));
                    break;
                case "video":
                    message.setText(StringResources.video_uploaded);
                    break;
                case "pdf":
                    // A missing pdfTitle leaves only the localized prefix and a trailing space.
                    message.setText(context().getString(StringResources.issue_added_pdf) + " " + text(first.get("pdfTitle")));
                    break;
                case "details":
                    // Title and description on two lines; either one missing prints as empty text.
                    message.setText(text(first.get("title")) + "\n" + text(first.get("description")));
                    break;
                case "issue":
                    message.setText(StringResources.reported_an_issue);
                    break;
                default:
                    // Unknown types show the first payload's value as plain text.
                    message.setText(text(first.get("value")));
                    break;
            }
        }
    }

    /**
     * An inner class, so thumbnail taps reach the outer adapter's contentListener.
     */
    class ImagesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final ArrayList<String> urls;

        ImagesAdapter(ArrayList<String> urls) {
            this.urls = urls;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.issue_update_image_item, parent, false);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
            SimpleDraweeView image = holder.itemView.findViewById(ViewIds.ivImage);
            FrescoImageLoader.loadThumbnail(image, urls.get(position));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (contentListener != null) {
                        // Passes the row's full url list with the tapped index, which is read at
                        // tap time and can be NO_POSITION (-1).
                        contentListener.onImageClicked(urls, holder.getAdapterPosition());
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return urls.size();
        }
    }

    static class LoadMoreHolder extends RecyclerView.ViewHolder {
        final TextView text;

        LoadMoreHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(ViewIds.tvText);
        }
    }
}
