package com.renrirel.knownuggetssdk.feed.loading;

import android.view.View;
import android.widget.TextView;

import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.feed.BaseViewHolder;
import com.renrirel.knownuggetssdk.notification.adapter.NotificationAdapter;

/**
 * The placeholder row at the end of a paged list: a spinner while the next page loads, else the
 * message of the failed load with a retry that asks the listener for the page again.
 */
public class LoadingViewHolder extends BaseViewHolder {

    private final View progress;
    private final View errorLayout;
    private final TextView errorText;

    public LoadingViewHolder(View itemView) {
        super(itemView);
        progress = itemView.findViewById(ViewIds.progressLoading);
        errorLayout = itemView.findViewById(ViewIds.llLoadMoreError);
        errorText = itemView.findViewById(ViewIds.tvLoadMoreError);
    }

    public void bind(boolean loading, String message, final NotificationAdapter adapter,
                     final NotificationAdapter.NotificationItemListener listener) {
        if (loading || message == null) {
            progress.setVisibility(View.VISIBLE);
            errorLayout.setVisibility(View.GONE);
            return;
        }
        progress.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        errorText.setText(message);
        errorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.setLoadingState(true, null);
                if (listener != null) listener.retryPageLoad();
            }
        });
    }
}
