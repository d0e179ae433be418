/*
 * Shows the user's courses of one type in a two-column grid, fed by a presenter and filtered by a
 * search box. The course type is read from the XML attribute. Construction inflates the layout,
 * binds the views, attaches the presenter and asks it for the first page of 10 before search and
 * the grid are wired up. Presenter callbacks replace the adapter's list and switch between the
 * status card, the loading card and the grid. Reaching a nonzero multiple of 10 in the list raises
 * the page and asks again, and tapping a course opens CourseDetailActivity.
 */
package com.renrirel.knownuggetssdk.views.course.mycourses.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.ColorResources;
import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.StringResources;
import com.renrirel.knownuggetssdk.Styleable;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.activities.coursedetail.CourseDetailActivity;
import com.renrirel.knownuggetssdk.customViews.CardButton;
import com.renrirel.knownuggetssdk.modelClasses.course.CourseDetail;
import com.renrirel.knownuggetssdk.views.course.CourseAdapter;
import com.renrirel.knownuggetssdk.views.course.OnCourseClickListener;
import com.renrirel.knownuggetssdk.views.course.mycourses.presenter.MyCoursesPresenter;

import java.util.ArrayList;

public class MyCoursesView extends LinearLayout implements OnCourseClickListener,MyCoursesViewContract{
    EditText searchEditText;

    CourseAdapter adapter;
    private CardView searchCard;

    ImageView clearButton;
    private TextView statusText;
    private ProgressBar progressBar;
    private CardView statusCard;
    private CardView loadMoreCard;
    /**
     * Value of the courseType attribute, null when the attribute is absent or the view is built
     * without attributes; it goes to the adapter, the presenter and the detail intent.
     */
    private String courseType;
    RecyclerView recyclerView;
    MyCoursesPresenter presenter;
    /**
     * Starts at 1, so the first request passes 10; each bottom-reached step adds one, so the
     * second request passes 20.
     */
    private int page = 1;
    /**
     * Empty list given to the adapter before any data arrives; later callbacks hand the adapter
     * the presenter's lists instead of this one.
     */
    ArrayList<CourseDetail> courseDetails = new ArrayList<>();
    
    public MyCoursesView(Context context,AttributeSet attrs,int defStyle) {
        super(context,attrs,defStyle);
        initAttributes(context,attrs);
    }
    public MyCoursesView(Context context,AttributeSet attrs) {
        super(context,attrs);
        initAttributes(context,attrs);
    }
    public MyCoursesView(Context context) {
        super(context);
        initAttributes(context,null);
    }

    /**
     * The TypedArray is recycled in finally so it is released even if reading the attribute
     * throws; the type must be read before bindViews, which passes it to the first presenter
     * request.
     */
    private void initAttributes(Context context,AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, Styleable.MyCoursesView,0,0);
        
        try {
            courseType  = typedArray.getString(Styleable.MyCoursesView_courseType);
            
        } finally {
            typedArray.recycle();
        }
        
        LayoutInflater inflater = LayoutInflater.from(context);
        // With attachToRoot true, inflate returns this layout itself, so bindViews searches the
        // children just added.
        View v = inflater.inflate(LayoutIds.tab_list_view_layout,this,true);
        bindViews(v);
        this.setBackgroundColor(ContextCompat.getColor(getContext(),ColorResources.colorWhite));
    }
    private void bindViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(ViewIds.mRVList);
        searchEditText = (EditText) view.findViewById(ViewIds.mETSearch);
        clearButton = (ImageView) view.findViewById(ViewIds.mIVClear);
        searchCard = (CardView) view.findViewById(ViewIds.mCVSearch);
        statusCard = (CardView) view.findViewById(ViewIds.mCVStatus);
        statusText = (TextView) view.findViewById(ViewIds.mTVStatus);
        progressBar = (ProgressBar) view.findViewById(ViewIds.mProgressBar);
        CardButton retryButton = (CardButton) view.findViewById(ViewIds.mCBRetry);
        loadMoreCard = (CardView) view.findViewById(ViewIds.mCVLoadMore);
        // The view is attached before the first request so that presenter callbacks have a target.
        presenter = new MyCoursesPresenter();
        presenter.attachView(this,getContext());
        presenter.addListenerForMyCourses(page*10, courseType);
        // Status card, text and spinner stay visible until a success hides them or a no-content
        // result swaps the spinner for a message.
        showStatusViews();
        setupSearch();
        setupRecyclerView();
    }
    private void hideStatusViews() {
        statusCard.setVisibility(GONE);
        statusText.setVisibility(GONE);
        progressBar.setVisibility(GONE);
    }
    
    private void showStatusViews() {
        statusCard.setVisibility(VISIBLE);
        statusText.setVisibility(VISIBLE);
        progressBar.setVisibility(VISIBLE);
    }
    /**
     * Hides only the spinner and leaves the status card as it is, so the message text shows inside
     * it.
     */
    private void showNoContent() {
        if(progressBar != null){
            progressBar.setVisibility(GONE);
        }
        if(statusText != null) {
            statusText.setVisibility(VISIBLE);
            if("completed".equalsIgnoreCase(courseType)) {
                statusText.setText(getContext().getString(StringResources.no_content_in_list));
                
            } else {
                statusText.setText(getContext().getString(StringResources.no_content_in_list));
            }
            
        }
    }
    private void setupRecyclerView() {
        // The adapter may already exist if a modified or removed callback arrived before this
        // setup ran.
        if(adapter == null) {
            adapter = new CourseAdapter(getContext(),this,courseType);
        }
        adapter.setCourseDetailList(courseDetails);
        adapter.setBottomReachedListener(new OnBottomReachedListener() {
            @Override
            public void onBottomReached(int position) {
                // Position 10 moves page from 1 to 2 and passes 20; position 0 and positions 1 to
                // 9 do nothing, and position 20 moves page to 3.
                if(position % 10 == 0 && position != 0) {
                    page = page+1;
                    showLoadMore();
                    presenter.addListenerForMyCourses(page*10, courseType);
                }
            }
        });
        // Two columns per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(),2);
        recyclerView.setLayoutManager(gridLayoutManager);
        
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        
    }
    /**
     * Shows the loading card and hides it again after 1000 ms on the shared handler; hideLoadMore
     * clears that pending hide before posting its own.
     */
    private void showLoadMore() {
        loadMoreCard.setVisibility(VISIBLE);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadMoreCard.setVisibility(GONE);
            }
        },1000);
    }
    private void setupSearch() {
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s,int start,int count,int after) {
            
            }
            
            @Override
            public void onTextChanged(CharSequence s,int start,int before,int count) {
                // The clear button is shown only while the trimmed text is non-empty.
                if(s.toString().trim().isEmpty()){
                    clearButton.setVisibility(GONE);
                }else{
                    clearButton.setVisibility(VISIBLE);
                }
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                if(adapter != null) {
                    // Non-empty text made only of spaces is skipped, but an empty string is still
                    // sent to the filter, so clearing the box refilters; text is lowercased first.
                    if(s.toString().length() > 0 && s.toString().trim().isEmpty()){
                        // do nothing when search text has only spaces
                    }else{
                        adapter.getFilter().filter(s.toString().toLowerCase());
                    }
                }
            }
        });
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v,int actionId,KeyEvent event) {
                // Only the search action is consumed, and it returns true even when nothing is
                // filtered; other actions return false so default handling runs.
                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                    if (adapter != null) {
                        // Unlike the text watcher, an empty box is skipped here too.
                        if(searchEditText.getText().toString().trim().isEmpty()){
                            // do nothing when search text has only white space
                        }else {
                            adapter.getFilter().filter(searchEditText.getText().toString().toLowerCase());
                        }
                    }
                    return true;
                }
                return false;
            }
        });
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting empty text fires the watcher, which hides this button and sends an empty
                // string to the filter.
                searchEditText.setText("");
            }
        });
    }
    @Override
    public void onMyCoursesSuccess(final ArrayList<CourseDetail> courseDetailList) {
        // Clears the status and loading cards, shows the grid and swaps in the presenter's list
        // with a full refresh.
        hideStatusViews();
        hideLoadMore();
        recyclerView.setVisibility(VISIBLE);
        adapter.setCourseDetailList(courseDetailList);
        adapter.notifyDataSetChanged();
    }
    
    private void cancelHideCallbacks() {
        if(handler != null) {
            // A null token removes every pending runnable on this handler, including the hide
            // posted by showLoadMore.
            handler.removeCallbacksAndMessages(null);
        }
        
    }
    /**
     * Created by the no-argument constructor, so it posts to the looper of the thread that builds
     * the view; field initializers run before constructor bodies, so it exists before bindViews.
     */
    private Handler handler = new Handler();
    /**
     * The hide is rescheduled rather than done at once, so the loading card stays up to 1000 ms
     * after data arrives; the else branch applies only when the handler is null.
     */
    private void hideLoadMore(){
        if(handler != null) {
            cancelHideCallbacks();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadMoreCard.setVisibility(GONE);
                }
            }, 1000);
            
        } else {
            loadMoreCard.setVisibility(GONE);
        }
        
    }

    @Override
    public void onMyCoursesModified(ArrayList<CourseDetail> courseDetailList,int position) {
        if(adapter == null) {
            adapter = new CourseAdapter(getContext(),this,courseType);
        }
        adapter.setCourseDetailList(courseDetailList);
        adapter.notifyDataSetChanged();
        
    }
    
    @Override
    public void onMyCoursesRemoved(ArrayList<CourseDetail> courseDetailList,int position) {
        if(adapter == null) {
            adapter = new CourseAdapter(getContext(),this,courseType);
        }
        adapter.setCourseDetailList(courseDetailList);
        adapter.notifyItemRemoved(position);
        if(courseDetailList.size() == 0) {
            searchCard.setVisibility(GONE);
            recyclerView.setVisibility(GONE);
            statusCard.setVisibility(VISIBLE);
            showNoContent();
        }
    }
    @Override
    public void onMyCoursesFailed() {
        showNoContent();
    }
    
    /**
     * String form of the watcher logic for outside callers, with the same rules: spaces-only text
     * skipped, empty text still filtered.
     */
    public void afterTextChanged(String s) {
        if (adapter != null) {
            if (s.length() > 0 && s.trim().isEmpty()) {
                // do nothing when search text has only spaces
            } else {
                adapter.getFilter().filter(s.toLowerCase());
            }
        }
    }
    
    /**
     * Same visibility rule for the clear button as the watcher.
     */
    public void onTextChanged(String s) {
        if (s.toString().trim().isEmpty()) {
            clearButton.setVisibility(GONE);
        } else {
            clearButton.setVisibility(VISIBLE);
        }
    }
    
    /**
     * Same rule as the search action: empty or blank text is not filtered.
     */
    public void onEditorAction(String s) {
        if (adapter != null) {
            if(s.trim().isEmpty()){
                // do nothing when search text has only white space
            }else {
                adapter.getFilter().filter(s.toLowerCase());
            }
        }
    }

    @Override
    public void onNoCourses() {
        showNoContent();
    }

    @Override
    public void onCourseClicked(CourseDetail courseDetail) {
        // The detail screen receives the course under "courseDetail" and the type under
        // "courseType"; it is started from this view's context.
        Intent intent = new Intent(getContext(),CourseDetailActivity.class);
        intent.putExtra("courseDetail",courseDetail);
        intent.putExtra("courseType",courseType);
        getContext().startActivity(intent);
    }
    /**
     * Called by the adapter with the position it has reached near the end of the list.
     */
    public interface OnBottomReachedListener {
        void onBottomReached(int position);
    }
}
