/*
 * Shows a toolbar, a search bar and a tabbed pager of users and groups so the hosting activity can
 * send a share to chosen recipients. Nothing is inflated by the constructors; initialize must run
 * first, because it inflates the layout, binds the views, configures the toolbar, reads intent
 * extras and builds the pager adapter. Each search edit or search action is posted on the EventBus
 * as a filter event tagged with the current tab's title, and list views subscribed for that page
 * filter their own adapters. The send button collects selected ids from the pager adapter and
 * passes them to the listener, or shows a dialog when there are none.
 */
package com.renrirel.knownuggetssdk.views.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.StringResources;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.bus.events.FilterOnAfterTextChangeEvent;
import com.renrirel.knownuggetssdk.bus.events.FilterOnEditorActionEvent;
import com.renrirel.knownuggetssdk.bus.events.FilterOnTextChangeEvent;
import com.renrirel.knownuggetssdk.sharing.pager.SharePagerAdapter;
import com.renrirel.knownuggetssdk.utils.Config;
import com.renrirel.knownuggetssdk.utils.DialogUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ShareView extends RelativeLayout implements View.OnClickListener {
    private TabLayout tabLayout;
    private TextView tvSend;
    private ViewPager viewPager;
    private Toolbar toolbar;
    private Activity activity;
    private TextView tvtoolbartitle;
    private ShareViewListener listener;
    private SharePagerAdapter pagerAdapter;
    /**
     * Read from intent extras in initialize; isOpenShiftCreation removes the groups tab and routes
     * sends through the flagged callback.
     */
    private boolean isIssueCreate, isAutoShare, isOpenShiftCreation;

    /**
     * The constructors only call readAttributes, which is empty, so every view field stays null
     * until initialize is called.
     */
    public ShareView(Context context) {
        super(context);
        readAttributes(context, null);
    }

    public ShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public ShareView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    // setting up the toolbar
    private void setupToolbar() {
        // Each step casts the context to AppCompatActivity; any exception is swallowed, which
        // leaves the toolbar without up navigation.
        try {
            getAppCompactActivity().setSupportActionBar(toolbar);
            if (getAppCompactActivity().getSupportActionBar() != null) {
                getAppCompactActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getAppCompactActivity().getSupportActionBar().setDisplayShowHomeEnabled(true);
                toolbar.setNavigationOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onBackPressed();
                    }
                });
            }
            if (getAppCompactActivity().getWindow() != null) {
                // Keeps the soft keyboard hidden when the screen first opens.
                getAppCompactActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            }
        } catch (Exception e) {
        }
    }

    // reading the view atributes
    private void readAttributes(Context context, AttributeSet attributeSet) {

    }

    // binding views in the layout to this class
    private void bindViews(View linearLayout) {
        toolbar = linearLayout.findViewById(ViewIds.toolbar);
        tvtoolbartitle = linearLayout.findViewById(ViewIds.tvToolbarTitle);
        tvSend = linearLayout.findViewById(ViewIds.tvSend);
        tabLayout = linearLayout.findViewById(ViewIds.tlShare);
        viewPager = linearLayout.findViewById(ViewIds.vpShare);
        // searchBar and clearButton must be bound here before setupListeners runs, since it
        // dereferences both.
        clearButton = linearLayout.findViewById(ViewIds.ivClear);
        searchBar = linearLayout.findViewById(ViewIds.etSearch);
        tvSend.setOnClickListener(this);
        setupListeners();
    }

    private void setupListeners() {
        searchBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The title identifies the page; subscribers compare it with their own page name,
                // e.g. the groups list filters only when this title equals its groups string,
                // ignoring case.
                CharSequence pageTitle = pagerAdapter.getPageTitle(currentTab);
                if (pageTitle != null) {
                    String title = pageTitle.toString();
                    EventBus.getDefault().post(new FilterOnTextChangeEvent(title, charSequence.toString()));

                    // The clear button depends on the trimmed text, so input of only spaces keeps
                    // it hidden.
                    if (charSequence.toString().trim().isEmpty()) {
                        if (clearButton == null) return;
                        clearButton.setVisibility(GONE);
                    } else {
                        if (clearButton == null) return;
                        clearButton.setVisibility(VISIBLE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                CharSequence pageTitle = pagerAdapter.getPageTitle(currentTab);
                if (pageTitle != null) {
                    String title = pageTitle.toString();
                    EventBus.getDefault().post(new FilterOnAfterTextChangeEvent(title, editable.toString()));
                }
            }
        });
        searchBar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    CharSequence pageTitle = pagerAdapter.getPageTitle(currentTab);
                    if (pageTitle != null) {
                        String title = pageTitle.toString();
                        // Text is lowercased with the default locale; returning true consumes the
                        // search action only when a page title exists.
                        EventBus.getDefault().post(new FilterOnEditorActionEvent(title, searchBar.getText().toString().toLowerCase()));
                        return true;
                    }
                }
                return false;
            }
        });
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting empty text fires the TextWatcher, which posts empty filter events and
                // hides the clear button.
                searchBar.setText("");
            }
        });
    }

    private void hideKeyboard() {
        try {
            Config.dismissKeyboard(getAppCompactActivity());
        } catch (Exception e) {
        }
    }

    /**
     * Debounce for the send button: a click at 5000 ms and another at 5600 ms differ by 600, below
     * 1000, so the second is ignored; one at 6100 ms is accepted. The time is recorded only for
     * accepted clicks.
     */
    private long lastClickTime = 0;

    @Override
    public void onClick(View view) {
        if (view.getId() == ViewIds.tvSend) {
            // The keyboard is dismissed even when the click is then ignored.
            hideKeyboard();
            // Ignore the click if it happened too quickly after the previous click
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            // Record the last click time
            lastClickTime = SystemClock.elapsedRealtime();
            // Open shift creation uses the three-argument callback; other shares use the
            // two-argument one.
            if (isOpenShiftCreation) {
                sendShareWithFlag();
            } else {
                sendShare();
            }
        }
    }

    // share with the selected users or groups
    private void sendShare() {
        if (listener != null) {
            if (pagerAdapter != null) {
                List<String> groupIds = pagerAdapter.getSelectedGroups();
                List<String> userids = pagerAdapter.getSelectedUsers();
                // At least one user or group is needed; otherwise control falls through to the
                // no-recipient dialog. With no listener nothing happens.
                if (userids.size() > 0 || groupIds.size() > 0) {
                    listener.onSendClicked(userids, groupIds);
                    return;
                }
            }
            showNoRecipientDialog();
        }
    }

    // share with the selected users or groups, flagging whether the open shift option is selected
    private void sendShareWithFlag() {
        if (listener != null) {
            if (pagerAdapter != null) {
                List<String> groupIds = pagerAdapter.getSelectedGroups();
                List<String> userids = pagerAdapter.getSelectedUsers();
                // An open shift selection sends even with both lists empty, tagged true; otherwise
                // recipients are required and the tag is false.
                if (pagerAdapter.isOpenShiftSelected()) {
                    listener.onSendClicked(userids, groupIds, true);
                    return;
                } else if (userids.size() > 0 || groupIds.size() > 0) {
                    listener.onSendClicked(userids, groupIds, false);
                    return;
                }
            }
            showNoRecipientDialog();
        }
    }

    // show confirm dialog when there is no group or user
    private void showNoRecipientDialog() {
        try {
            // Skipped while the activity is finishing; both dialog buttons do nothing, so the
            // dialog only informs.
            if (!getAppCompactActivity().isFinishing()) {
                DialogUtils.showResConfirmDialog(getContext(),
                        StringResources.add_recipient, StringResources.no_recipient_msg,
                        false,
                        false,

                        new DialogUtils.ConfirmDialogListener() {
                            @Override
                            public void onOkClicked() {
                                // do nothing
                            }

                            @Override
                            public void onCancelClicked() {
                                // do nothing
                            }
                        });
            }
        } catch (Exception e) {
        }
    }


    // get the AppCompatActivity
    private AppCompatActivity getAppCompactActivity() {
        // Every caller wraps this in try/catch, so a context that is not an AppCompatActivity
        // silently ends that caller's work.
        AppCompatActivity activity = (AppCompatActivity) getContext();
        return activity;
    }

    private void setToolbarTitle(Intent intent) {
        if (intent != null) {
            // The toolbar_title extra is matched ignoring case against task, issue and shift; any
            // other value keeps the layout's own title.
            String activityName = intent.getStringExtra("toolbar_title");
            if (activityName != null && !activityName.isEmpty()) {
                if (activityName.equalsIgnoreCase("task")) {
                    if (tvtoolbartitle == null) return;
                    tvtoolbartitle.setText(getContext().getString(StringResources.send_task));
                } else if (activityName.equalsIgnoreCase("issue")) {
                    if (tvtoolbartitle == null) return;
                    tvtoolbartitle.setText(getContext().getString(StringResources.send_issue));
                } else if (activityName.equalsIgnoreCase("shift")) {
                    if (tvtoolbartitle == null) return;
                    tvtoolbartitle.setText(getContext().getString(StringResources.shift_share_toolbar_title));
                }
            }
        }
    }

    private void setViewPager(boolean isFromIssue) {
        List<String> titles = new ArrayList<>();

        // Users is always page 0; groups is page 1 only outside open shift creation, which leaves
        // a single page.
        titles.add(0, getContext().getString(StringResources.users));
        if (!isOpenShiftCreation) {
            titles.add(1, getContext().getString(StringResources.groups));
        }

        pagerAdapter = new SharePagerAdapter();
        pagerAdapter.setSelectable(isOpenShiftCreation);

        pagerAdapter.setTitles(titles);

        // With at most two pages, a limit of one keeps both pages' views alive while switching
        // tabs.
        viewPager.setOffscreenPageLimit(1);

        viewPager.setAdapter(pagerAdapter);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // currentTab drives the title used in filter events; it is updated before the
                // search is cleared, so the empty filter events go to the newly selected page.
                currentTab = tab.getPosition();
                searchBar.setText("");
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // Tabs are built from the adapter's titles set above.
        tabLayout.setupWithViewPager(viewPager, false);
        if (isFromIssue) {
            // Index 1 is the groups page; when open shift creation leaves one page, ViewPager
            // clamps the index to 0.
            viewPager.setCurrentItem(1, true);
        } else {
            viewPager.setCurrentItem(0, true);
        }
    }

    // initialize the ShareView
    public void initialize(Activity activity) {
        // Throws before anything is inflated if the activity does not implement ShareViewListener.
        // The listener comes from this parameter, while the intent below comes from the view's
        // context.
        this.activity = activity;
        // check if the caller implements the ShareviewListener
        if (!(this.activity instanceof ShareViewListener)) {
            throw new RuntimeException(activity.toString() + " must implement ShareViewListener");
        } else {
            listener = (ShareViewListener) this.activity;
        }
        // inflate the layout
        View linearLayout = LayoutInflater.from(getContext()).inflate(LayoutIds.view_share, this, true);
        // binding the views
        bindViews(linearLayout);
        // setting up the toolbar
        setupToolbar();

        Activity act = (Activity) getContext();
        Intent intent = act.getIntent();

        if (intent != null) {
            // Missing extras default to false, giving the users page, the normal send path and no
            // issue toast.
            boolean isFromIssue = intent.getBooleanExtra("isFromIssue", false);
            isIssueCreate = intent.getBooleanExtra("isIssueCreate", false);
            isAutoShare = intent.getBooleanExtra("isAutoShare", false);
            isOpenShiftCreation = intent.getBooleanExtra("isShiftCreation", false);

            setViewPager(isFromIssue);

        } else {
            setViewPager(false);
        }
        // Runs after the pager is built; a null intent leaves the title unchanged.
        setToolbarTitle(intent);
    }

    // handle back button on the toolbar
    public void onBackPressed() {
        try {
            // The confirmation toast appears only when an issue was created without auto-share;
            // the activity finishes in every case unless an exception is thrown first.
            if (isIssueCreate && !isAutoShare) {
                DialogUtils.showToast(getContext(), StringResources.submitted, StringResources.issue_create_msg);
            }
            getAppCompactActivity().finish();
        } catch (Exception e) {
        }
    }

    private EditText searchBar;

    /**
     * Starts at 0, the users page, and is updated by the tab listener set in setViewPager.
     */
    private int currentTab = 0;

    private ImageView clearButton;

    /**
     * The hosting activity must implement this; the three-argument form is used only in open shift
     * creation, with tagOpenShift reflecting the pager's open shift selection.
     */
    public interface ShareViewListener {
        void onSendClicked(List<String> userNames, List<String> groups);

        void onSendClicked(List<String> users, List<String> groups, boolean tagOpenShift);
    }
}
