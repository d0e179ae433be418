package com.renrirel.knownuggetssdk.feed;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * A list whose last row can be a placeholder that shows loading (or a failed load and its retry):
 * subclasses give the rows, the placeholder row and the list, which the placeholder item joins at
 * its end while it is shown.
 */
public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int ITEM = 0;
    private static final int LOADING = 1;

    private boolean loadingAdded;

    protected abstract RecyclerView.ViewHolder createItemViewHolder(ViewGroup viewGroup, int position);

    protected abstract void bindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position);

    protected abstract RecyclerView.ViewHolder createLoadingViewHolder(ViewGroup viewGroup, int position);

    protected abstract void bindLoadingViewHolder(RecyclerView.ViewHolder viewHolder, int position);

    protected abstract List<?> getItems();

    protected abstract Object getPlaceholderItem();

    public boolean isLoadingAdded() {
        return loadingAdded;
    }

    @SuppressWarnings("unchecked")
    public void addPlaceholder() {
        if (loadingAdded) return;
        loadingAdded = true;
        ((List<Object>) getItems()).add(getPlaceholderItem());
        notifyItemInserted(getItems().size() - 1);
    }

    public void removePlaceholder() {
        if (!loadingAdded) return;
        loadingAdded = false;
        int last = getItems().size() - 1;
        getItems().remove(last);
        notifyItemRemoved(last);
    }

    /**
     * Adds the rows after those shown (before the placeholder, if it is there).
     */
    @SuppressWarnings("unchecked")
    public void appendItems(List<?> items) {
        List<Object> all = (List<Object>) getItems();
        int at = loadingAdded ? all.size() - 1 : all.size();
        all.addAll(at, items);
        notifyItemRangeInserted(at, items.size());
    }

    @Override
    public int getItemCount() {
        return getItems() == null ? 0 : getItems().size();
    }

    @Override
    public int getItemViewType(int position) {
        return loadingAdded && position == getItems().size() - 1 ? LOADING : ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == LOADING ? createLoadingViewHolder(parent, viewType) : createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == LOADING) {
            bindLoadingViewHolder(holder, position);
        } else {
            bindItemViewHolder(holder, position);
        }
    }
}
