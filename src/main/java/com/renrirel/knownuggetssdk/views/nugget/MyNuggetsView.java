/*
 * Shows a full-screen, searchable list of the user's own nuggets, loaded once when the view is
 * built. Construction binds the views, wires the search filter, creates the adapter, shows a
 * progress indicator and starts a load through MyNuggetsViewHelper. A 15-second timeout on a
 * shared Handler guards the load, and whichever of the load result or the timeout arrives first
 * decides whether the list, an empty message or a server-error message is shown. Row taps go to
 * the hosting Context, which must implement OnFeedInteractionListener, while long presses and the
 * more button open a bottom sheet for sharing or deleting. Detaching cancels the timeout and the
 * loader's listener.
 */
package com.renrirel.knownuggetssdk.views.nugget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.StringResources;
import com.renrirel.knownuggetssdk.StyleRes;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.feed.adapter2.FeedListAdapter;
import com.renrirel.knownuggetssdk.modelClasses.FeedListItem;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.nugget.data.MyNuggetsViewHelper;

import java.util.ArrayList;
import java.util.Collections;

public class MyNuggetsView extends RelativeLayout implements FeedListAdapter.ItemListener {

    private RecyclerView feedList;
    private LinearLayout progressLayout;
    private TextView loadingText;
    private TextView emptyText;
    /**
     * Set from the hosting Context in init. It is package-private, and FeedItemClickListener in
     * the same package reads it.
     */
    OnFeedInteractionListener listener;
    /**
     * Created in setupRecycler during construction, so it is non-null once a constructor returns;
     * FeedItemClickListener also reads it.
     */
    FeedListAdapter adapter;
    /**
     * Built with the no-argument constructor, so it uses the looper of the thread that creates the
     * view and the timeout runnable runs there. It is used both to post the timeout and to cancel
     * it.
     */
    private Handler handler = new Handler();
    private CardView searchCard;
    private EditText searchInput;
    private ImageView clearIcon;
    /**
     * Replaced on every getMyNuggets call and kept so onDetachedFromWindow can call removeListener
     * on the current loader.
     */
    private MyNuggetsViewHelper nuggetLoader;

    public MyNuggetsView(Context context) {
        super(context);
        init(context, null);
    }

    public MyNuggetsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MyNuggetsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void setupListeners() {
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Only toggles the clear button, since filtering happens in afterTextChanged; text
                // made only of spaces counts as empty and hides it.
                if (charSequence.toString().trim().isEmpty()) {
                    clearIcon.setVisibility(View.GONE);
                } else {
                    clearIcon.setVisibility(View.VISIBLE);
                }
            }

            // An empty field passes the check, so the empty string is sent to the filter. Any
            // other non-blank text is lowercased first, e.g. "Sales" filters on "sales".
            @Override
            public void afterTextChanged(Editable editable) {
                // Whitespace-only input does not change the filter
                if (adapter != null && (editable.toString().length() <= 0 || !editable.toString().trim().isEmpty()))
                    adapter.getFilter().filter(editable.toString().toLowerCase());
            }
        });

        clearIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting empty text fires the watcher above, which hides this icon and sends the
                // empty filter.
                searchInput.setText("");
            }
        });
    }

    private void init(Context context, AttributeSet attributeSet) {
        // The hosting Context must implement OnFeedInteractionListener; otherwise construction
        // fails with a RuntimeException before anything is inflated.
        if (getContext() instanceof OnFeedInteractionListener) {
            listener = (OnFeedInteractionListener) getContext();
        } else {
            throw new RuntimeException(getContext().toString() + " must implement OnFeedInteractionListener");
        }
        // With attachToRoot true, the layout's children are added to this view and inflate returns
        // this view itself, which is why bindViews can use view.findViewById and findViewById
        // interchangeably.
        View view = LayoutInflater.from(context).inflate(LayoutIds.view_nuggets_list, this, true);
        bindViews(view);
        this.setBackgroundColor(Color.parseColor("#FFFFFF"));
        // The adapter must exist before the load starts, because showNuggets does nothing when
        // adapter is null.
        setupRecycler();
        showProgress();
        getMyNuggets();
    }

    private void bindViews(View view) {
        feedList = view.findViewById(ViewIds.rvFeed);
        progressLayout = view.findViewById(ViewIds.llProgress);
        loadingText = view.findViewById(ViewIds.tvLoading);
        emptyText = view.findViewById(ViewIds.tvEmptyFeed);
        searchCard = findViewById(ViewIds.cvSearch);
        clearIcon = findViewById(ViewIds.ivClear);
        searchInput = findViewById(ViewIds.etSearch);

        searchCard.setVisibility(View.VISIBLE);
        // Must run after the search card, clear icon and input above are bound, because the
        // listeners it installs use them.
        setupListeners();
    }

    private void showNuggetMenu(FeedListItem feedItem, int position){
        // The cast requires the hosting Context to be an Activity. The sheet is shown before its
        // rows are filled in and their visibility is set.
        Activity context = ((Activity)getContext());
        final BottomSheetDialog bottomSheetDialog =
                new BottomSheetDialog(context, StyleRes.BottomSheetDialogTheme);
        View modalbottomsheet = context.getLayoutInflater().inflate(LayoutIds.bottom_sheet_recycler_feed,null);
        bottomSheetDialog.setContentView(modalbottomsheet);
        bottomSheetDialog.show();

        LinearLayout shareLayout = modalbottomsheet.findViewById(ViewIds.share_nugget_layout);
        LinearLayout deleteLayout = modalbottomsheet.findViewById(ViewIds.delete_nugget_layout);

        TextView nuggetName = modalbottomsheet.findViewById(ViewIds.nugget_name);
        TextView nuggetAuthor = modalbottomsheet.findViewById(ViewIds.nugget_author_name);
        nuggetName.setText(feedItem.getNugget().getName());
        nuggetAuthor.setText(feedItem.getNugget().getAuthorName());

        // Private nuggets can only be shared by their author; quizzes cannot be shared
        if (feedItem.getNugget().isPrivate()){
            // Helper.currentUser is loaded from shared preferences when it has not been set yet.
            if (Helper.currentUser == null){
                Helper.currentUser = Helper.getUserFromSharedPrefs(getContext());
            }
            // The author check compares full names: a first name "A" and last name "B" give "A B",
            // which must equal getAuthorName exactly, including case and spacing.
            String userName = Helper.currentUser.getFirstName() + " " + Helper.currentUser.getLastName();
            if (userName.equals(feedItem.getNugget().getAuthorName())){
                shareLayout.setVisibility(View.VISIBLE);
            } else {
                shareLayout.setVisibility(View.GONE);
            }
        } else {
            if (!feedItem.getNugget().getType().equals("quiz")){
                shareLayout.setVisibility(View.VISIBLE);
            } else {
                shareLayout.setVisibility(View.GONE);
            }
        }

        shareLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The sheet is dismissed before the listener runs. position is the value captured
                // when the menu was opened.
                bottomSheetDialog.dismiss();
                if (listener != null){
                    listener.onShareClicked(feedItem, position);
                }
            }
        });

        deleteLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheetDialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(StringResources.delete_nugget);
                builder.setMessage(StringResources.my_nuggets_delete_msg);
                builder.setNegativeButton(StringResources.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
                builder.setPositiveButton(StringResources.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // This check runs when Yes is pressed, not when the menu opened. The row
                        // removed is whatever the adapter holds at the captured position at that
                        // moment, read afresh rather than taken from feedItem.
                        if (adapter == null || adapter.getItems() == null || adapter.getItems().isEmpty()){
                            return;
                        }
                        final FeedListItem item = adapter.getItem(position);
                        if (item != null && item.getNugget() != null){
                            adapter.getItems().remove(item);
                            // If the removal empties the list, the empty message replaces the list
                            // instead of refreshing the adapter. In both cases the item leaves the
                            // local list before Helper.removeNugget is called with "general".
                            if (adapter.getItems().isEmpty()){
                                setNoList(StringResources.no_content_in_list);
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                            Helper.removeNugget(getContext(), item.getNugget(), "general");
                        }
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });
    }

    private void showNuggets(ArrayList<FeedListItem> items) {
        if (adapter != null) {
            // Reverses the caller's list in place, so the last item received is shown first; e.g.
            // [a, b, c] is displayed as c, b, a. With a null adapter the list is left untouched
            // and nothing is shown.
            Collections.reverse(items);
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
    }

    private void setupRecycler() {
        adapter = new FeedListAdapter();
        adapter.setItemListener(this);
        feedList.setLayoutManager(new LinearLayoutManager(getContext()));
        feedList.setAdapter(adapter);
    }

    private void showList() {
        feedList.setVisibility(VISIBLE);
        emptyText.setVisibility(GONE);
    }

    private void showEmptyState() {
        feedList.setVisibility(GONE);
        emptyText.setVisibility(VISIBLE);
    }

    // Shows a server error if loading has not finished within 15 seconds
    private void startTimeout() {
        // Fires only if nothing calls cancelTimeout within the delay. onNuggetLoaded and
        // onDetachedFromWindow are the callers that cancel it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                cancelTimeout();
                hideProgress();
                showEmptyState();
                emptyText.setText(StringResources.couldnot_reach_server_msg);
            }
        }, 15000);
    }

    private void cancelTimeout() {
        if (handler != null) {
            // A null token removes every pending callback and message on this handler, not just
            // the timeout runnable.
            handler.removeCallbacksAndMessages(null);
        }
    }

    private void showProgress() {
        progressLayout.setVisibility(VISIBLE);
        loadingText.setVisibility(VISIBLE);
    }

    private void getMyNuggets() {
        // A new loader is created for each call. The timeout starts before the request, so a
        // request that never answers still ends in a visible state.
        nuggetLoader = new MyNuggetsViewHelper();
        startTimeout();
        nuggetLoader.getMyNuggets(getContext(), new MyNuggetsViewHelper.NuggetLoadCallback() {
            @Override
            public void onNuggetLoaded(ArrayList<FeedListItem> nuggets) {
                // Cancelling first keeps the timeout from replacing a successfully loaded list
                // with the server-error message.
                cancelTimeout();
                hideProgress();
                setNuggetsList(nuggets);
            }

            @Override
            public void onNuggetFailed() {
                // Failure only shows a toast. The progress indicator stays visible, and the
                // still-pending timeout later switches to the server-error message.
                showToast(getContext().getString(StringResources.error_retrieving_data));
            }
        });
    }

    /**
     * Used both for an empty load result and for a list emptied by deletion. contentResId is a
     * string resource id passed to setText.
     */
    private void setNoList(int contentResId) {
        feedList.setVisibility(GONE);
        emptyText.setVisibility(VISIBLE);
        emptyText.setText(contentResId);
    }

    private void setNuggetsList(ArrayList<FeedListItem> nuggets) {
        // An empty result shows the no-content message and leaves the adapter untouched. Otherwise
        // the list is made visible before the adapter is filled.
        if (nuggets.isEmpty()) {
            setNoList(StringResources.no_content_in_list);
            return;
        }
        showList();
        showNuggets(nuggets);
    }


    /**
     * Implemented by the hosting Context, which init checks. nuggetSelected receives the tapped
     * row's nugget, author, bookmark flag and like flag, and onShareClicked receives the row and
     * its position.
     */
    public interface OnFeedInteractionListener {
        void nuggetSelected(Nugget nugget, User author, boolean isFav, boolean isLiked);
        void onShareClicked(FeedListItem feedItem, int position);
        void nuggetLoaded();
    }

    /**
     * Also called internally on a successful load and when the timeout fires.
     */
    public void hideProgress() {
        progressLayout.setVisibility(GONE);
        loadingText.setVisibility(GONE);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the pending timeout so it cannot change the views after detach, and calls
        // removeListener on the current loader if a load was started.
        cancelTimeout();
        if (nuggetLoader != null){
            nuggetLoader.removeListener();
        }
    }

    @Override
    public void onItemClicked(FeedListItem feedItem, int position) {
        // Behaves the same as FeedItemClickListener.onClick: the item is read from the adapter by
        // position rather than from feedItem, the open event is logged under "MyNugget", and then
        // the selection is forwarded.
        if (adapter != null && adapter.getItem(position) != null && listener != null) {
            Helper.recordNuggetOpenEvent(getContext(), adapter.getItem(position).getNugget().getKey(), "MyNugget");
            listener.nuggetSelected(adapter.getItem(position).getNugget(),
                    adapter.getItem(position).getAuthor(), adapter.getItem(position).isBookmarked(), adapter.getItem(position).isLiked());
        }
    }

    @Override
    public void onItemLongClicked(FeedListItem feedItem, int position) {
        // A long press and the more button open the same share/delete bottom sheet.
        showNuggetMenu(feedItem, position);
    }

    @Override
    public void onMoreClicked(FeedListItem feedItem, int position) {
        showNuggetMenu(feedItem, position);
    }

    public void showToast(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

}
