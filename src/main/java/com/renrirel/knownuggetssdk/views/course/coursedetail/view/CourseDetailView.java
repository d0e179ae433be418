/*
 * Shows one course's details inside an AppCompatActivity: title, description, thumbnail and the
 * list of its nuggets, and opens a nugget playlist when one is tapped. Construction inflates the
 * layout, installs the toolbar as action bar and attaches a CourseDetailPresenter. The host then
 * calls initializeWithData with the launching intent, which fills the header and asks the
 * presenter for nuggets and progress updates. The presenter answers through onNuggetListSuccess,
 * onNuggetListFailed and onProgressChanged. onProgressChanged decides when every nugget is done,
 * then posts CourseDoneEvent, cancels notifications and shows a gamification toast. The host
 * forwards onResume so nugget taps, blocked after one launch, work again, and may call
 * setCourseType to change the course type sent to the playlist.
 */
package com.renrirel.knownuggetssdk.views.course.coursedetail.view;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrirel.knownuggetssdk.ColorResources;
import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.StringResources;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.activities.CarouselActivity;
import com.renrirel.knownuggetssdk.activities.PlaylistActivity;
import com.renrirel.knownuggetssdk.bus.events.CourseDetailBackPressEvent;
import com.renrirel.knownuggetssdk.bus.events.CourseDoneEvent;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.PlaylistResponse;
import com.renrirel.knownuggetssdk.modelClasses.course.CourseDetail;
import com.renrirel.knownuggetssdk.utils.DialogUtils;
import com.renrirel.knownuggetssdk.utils.FrescoImageLoader;
import com.renrirel.knownuggetssdk.utils.GamificationUtils;
import com.renrirel.knownuggetssdk.views.course.CourseFbHelper;
import com.renrirel.knownuggetssdk.views.course.coursedetail.CourseDetailAdapter;
import com.renrirel.knownuggetssdk.views.course.coursedetail.CourseNuggetClickListener;
import com.renrirel.knownuggetssdk.views.course.coursedetail.model.data.CourseDetailNugget;
import com.renrirel.knownuggetssdk.views.course.coursedetail.presenter.CourseDetailPresenter;
import com.renrirel.knownuggetssdk.views.course.coursedetail.presenter.CourseDetailPresenterContract;
import com.renrirel.knownuggetssdk.views.course.mycourses.model.data.Progress;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class CourseDetailView extends LinearLayout implements CourseNuggetClickListener, CourseDetailViewContract {

    SimpleDraweeView thumbnailView;
    Toolbar toolbar;
    TextView titleView, descriptionView;
    ProgressBar progressBar;
    RecyclerView recyclerView;
    CourseDetailAdapter adapter;
    CourseDetailPresenterContract presenter;
    /**
     * Both are set from the launching intent in initializeWithData. courseId keys the progress
     * listener, the completion reload and the playlist response, and courseType is given to the
     * adapter and the presenter.
     */
    String courseId = "";
    String courseType = "";
    /**
     * consumeInSequence and sequenceMode both copy the course's isShouldConsumeInSequence flag.
     * The first goes to the adapter, and the second goes into the playlist intent as "sequence".
     */
    boolean consumeInSequence = false;
    private boolean isFromNotification = false;
    /**
     * Set by setCourseType. When it equals "completed" in any case, a launched playlist gets
     * courseType "completed" instead of the tracking tag supplied by the adapter.
     */
    private String selectedCourseType = "";
    // blocks repeated clicks until the view is resumed again
    private boolean nuggetClickEnabled = true;
    boolean sequenceMode = false;

    /**
     * Each constructor ends in init, so the layout, toolbar and presenter exist before any other
     * method runs.
     */
    public CourseDetailView(Context context) {
        super(context);
        init(context, null);
    }

    public CourseDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CourseDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Needs the context to be an AppCompatActivity. Any failure, such as the cast, is swallowed
     * and leaves the toolbar without action-bar setup. The title is cleared so the toolbar shows
     * only the up arrow, a tap on that arrow runs exitCourse, and the soft keyboard starts hidden.
     */
    private void setupActionBar() {
        try {
            if (toolbar != null) {
                toolbar.setTitle("");
            }
            getAppCompactActivity().setSupportActionBar(toolbar);

            if (getAppCompactActivity().getSupportActionBar() != null) {
                getAppCompactActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getAppCompactActivity().getSupportActionBar().setHomeButtonEnabled(true);
                toolbar.setNavigationOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        exitCourse();
                    }
                });
            }
            if (getAppCompactActivity().getWindow() != null) {
                getAppCompactActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            }
        } catch (Exception e) {
        }
    }

    private void init(Context context, AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is true, so the inflated layout becomes children of this LinearLayout and
        // the returned view is this view itself. The lookups in bindViews search those children.
        View view = inflater.inflate(LayoutIds.view_coursedetail, this, true);
        bindViews(view);
    }

    private void bindViews(View view) {
        thumbnailView = (SimpleDraweeView) view.findViewById(ViewIds.course_detail_thumbnail);
        titleView = (TextView) view.findViewById(ViewIds.course_detail_title);
        descriptionView = (TextView) view.findViewById(ViewIds.course_detail_description);
        progressBar = (ProgressBar) view.findViewById(ViewIds.course_detail_progress);
        recyclerView = (RecyclerView) view.findViewById(ViewIds.course_detail_recycler_view);
        toolbar = (Toolbar) view.findViewById(ViewIds.toolbar);
        setupActionBar();
        // The presenter is created and attached inside the constructor, so initializeWithData can
        // call it at once. It is detached again in onDetachedFromWindow.
        presenter = new CourseDetailPresenter();
        if (getPresenter() != null) {
            getPresenter().attachView(this, getContext());
        }
        this.setBackgroundColor(ContextCompat.getColor(getContext(), ColorResources.colorWhite));
    }


    /**
     * Shows the given text in a simple dialog, but only while the hosting Activity is not
     * finishing and the text is non-empty. The title and description taps pass their own text
     * here, and any error, including a context that is not an Activity, is ignored.
     */
    private void openUrl(String url) {
        try {
            if (!((Activity) getContext()).isFinishing() && url != null && !url.isEmpty()) {
                DialogUtils.showSimpleDialog(getContext(), url);
            }
        } catch (Exception e) {
        }
    }

    /**
     * The back-press event is posted only when the screen was opened from a notification, and it
     * is posted before the activity finishes. Failures are only printed.
     */
    private void exitCourse() {
        try {
            if (isFromNotification) {
                EventBus.getDefault().post(new CourseDetailBackPressEvent());
            }
            getAppCompactActivity().finish();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs when onProgressChanged finds every nugget done. It announces completion on the event
     * bus, asks CourseFbHelper to reload for this courseId, then cancels notifications.
     */
    private void onCourseCompleted() {
        EventBus.getDefault().post(new CourseDoneEvent());
        CourseFbHelper.getCourses(getContext(), courseId);
        cancelNotifications();
    }

    private void cancelNotifications() {

        NotificationManager notificationManager =
                (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // cancelAll removes every notification this app has posted, not only those for this
            // course.
            notificationManager.cancelAll();
        }
    }

    private AppCompatActivity getAppCompactActivity() {
        return (AppCompatActivity) getContext();
    }

    private CourseDetailPresenterContract getPresenter() {
        return presenter;
    }

    /**
     * Expects a serialized CourseDetail under "courseDetail", read without a null check, plus an
     * optional "isFromNotification" (default false) and "courseType". It fills the header and
     * wires the tap handlers. It then hands the course's progress and nuggets to the presenter,
     * whose answer arrives in onNuggetListSuccess or onNuggetListFailed, and starts a progress
     * listener that feeds onProgressChanged.
     */
    public void initializeWithData(Intent intent) {
        isFromNotification = intent.getBooleanExtra("isFromNotification", false);
        final CourseDetail courseDetail = (CourseDetail) intent.getSerializableExtra("courseDetail");

        sequenceMode = courseDetail.isShouldConsumeInSequence();
        titleView.setText(courseDetail.getTitle());
        titleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrl(courseDetail.getTitle()
                );
            }
        });
        descriptionView.setText(courseDetail.getDescription());
        descriptionView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrl(courseDetail.getDescription());
            }
        });
        courseId = courseDetail.getCourseId();
        consumeInSequence = courseDetail.isShouldConsumeInSequence();
        courseType = intent.getStringExtra("courseType");
        String url = "";
        try {
            // The thumbnail is the mini thumbnail if non-empty, else the full thumbnail, else a
            // placeholder. In the placeholder case url stays empty, so the tap handler below does
            // nothing.
            if (courseDetail.getMiniThumbnail() != null && !courseDetail.getMiniThumbnail().isEmpty()) {
                url = courseDetail.getMiniThumbnail();
                FrescoImageLoader.loadDefault(thumbnailView, courseDetail.getMiniThumbnail());
            } else if (courseDetail.getThumbnail() != null && !courseDetail.getThumbnail().equals("")) {
                url = courseDetail.getThumbnail();
                FrescoImageLoader.loadDefault(thumbnailView, courseDetail.getThumbnail());
            } else {

                FrescoImageLoader.showPlaceholder(thumbnailView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        final String imageUrl = url;
        // A tap opens CarouselActivity with a one-item "urls" list holding the shown image, with
        // the rotate tool hidden.
        thumbnailView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (imageUrl != null && !imageUrl.isEmpty()) {
                    Intent intent = new Intent(getContext(), CarouselActivity.class);
                    ArrayList<String> images = new ArrayList<>();
                    images.add(imageUrl);
                    if (!images.isEmpty()) {
                        intent.putStringArrayListExtra("urls", images);
                        intent.putExtra("hideRotateTool", true);
                        getContext().startActivity(intent);
                    }
                }
            }
        });

        if (getPresenter() != null) {
            getPresenter().getNuggets(courseDetail.getProgressList(), courseDetail.getNuggets(), courseType, courseId, getContext());

            getPresenter().addProgressListener(getContext(), courseId);

        }
    }

    /**
     * Runs at most once per resume: the flag is cleared here and set again only in onResume. Each
     * nugget's progress is copied onto its Nugget object, changing the caller's objects in place.
     * Status "completed" sets the in-course completed flag, a non-zero agreedAt (read only when
     * status is set) sets feedAgreedAt, and consumed marks the content completed. A nugget without
     * progress is added unchanged. The list is wrapped in a PlaylistResponse with count equal to
     * its size and status 200, and PlaylistActivity opens at the tapped position.
     */
    @Override
    public void onCourseNuggetClicked(ArrayList<CourseDetailNugget> nuggets, int position, String trackingTag) {
        if (nuggetClickEnabled) {
            nuggetClickEnabled = false;
            ArrayList<Nugget> mCourseNuggets = new ArrayList<>();
            for (int i = 0; i < nuggets.size(); i++) {
                if (nuggets.get(i).getProgress() != null) {
                    if (nuggets.get(i).getProgress().getStatus() != null) {
                        if (nuggets.get(i).getProgress().getStatus().equalsIgnoreCase("completed")) {
                            nuggets.get(i).getNugget().setNuggetInCourseCompleted(true);
                        }
                        if (nuggets.get(i).getProgress().getAgreedAt() != 0) {
                            nuggets.get(i).getNugget().setFeedAgreedAt(nuggets.get(i).getProgress().getAgreedAt());
                        }
                    }
                    if (nuggets.get(i).getProgress().isConsumed()) {
                        nuggets.get(i).getNugget().setContentInCourseMarkAsCompleted(true);
                    }
                }
                mCourseNuggets.add(nuggets.get(i).getNugget());

            }

            PlaylistResponse coursesResponse = new PlaylistResponse();
            coursesResponse.setNuggets(mCourseNuggets);
            coursesResponse.setCount(mCourseNuggets.size());
            coursesResponse.setCourseId(courseId);
            coursesResponse.setStatus(HttpURLConnection.HTTP_OK);

            Intent intent = new Intent(getContext(), PlaylistActivity.class);
            intent.putExtra("isFromCourse", true);
            intent.putExtra("coursesResponse", coursesResponse);
            intent.putExtra("position", position);
            intent.putExtra("sequence", sequenceMode);
            if (selectedCourseType.equalsIgnoreCase("completed")) {
                intent.putExtra("courseType", "completed");
            } else {
                intent.putExtra("courseType", trackingTag);
            }
            getContext().startActivity(intent);
        }
    }

    /**
     * Pairs with attachView in bindViews, so the presenter is detached whenever this view leaves
     * the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (getPresenter() != null) {
            getPresenter().detachView();
        }
    }

    /**
     * Only hides the spinner; no list or error message is shown.
     */
    @Override
    public void onNuggetListFailed() {
        if (progressBar != null) {
            progressBar.setVisibility(GONE);
        }
    }

    /**
     * The adapter is built once, with this view as its click listener, and reused on later
     * results. Each call replaces the adapter's data, sets a new layout manager and the adapter on
     * the RecyclerView, and refreshes it.
     */
    @Override
    public void onNuggetListSuccess(ArrayList<CourseDetailNugget> nuggets) {
        progressBar.setVisibility(GONE);
        if (adapter == null) {
            adapter = new CourseDetailAdapter(getContext(), this, courseType);
        }

        adapter.setCourseDetailNuggetList(nuggets, consumeInSequence);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Decides whether the course is complete, and runs only when the progress list and the nugget
     * list have equal size. It counts nuggets from the start until the first one that is not done.
     * A nugget that needs agreement is done only with agreedAt > 0 and status "completed", any
     * other needs only status "completed", and a null nugget, progress or status also stops the
     * count. Example: four nuggets with the third still in progress give a count of 2, not 4, so
     * nothing happens; four done nuggets give 4 and the course completes.
     */
    @Override
    public void onProgressChanged(ArrayList<Progress> progressList, ArrayList<CourseDetailNugget> courseNuggets) {
        if (progressList.size() == courseNuggets.size()) {
            int completedCount = 0;
            for (int i = 0; i < courseNuggets.size(); i++) {
                if (courseNuggets.get(i) != null
                        && courseNuggets.get(i).getNugget() != null
                        && courseNuggets.get(i).getProgress() != null
                        && courseNuggets.get(i).getProgress().getStatus() != null) {
                    if (courseNuggets.get(i).getNugget().isShouldAgree()) {
                        if (courseNuggets.get(i).getProgress().getAgreedAt() > 0 &&
                                courseNuggets.get(i).getProgress().getStatus().equalsIgnoreCase("completed")) {
                            completedCount += 1;
                        } else {
                            break;
                        }
                    } else {
                        if (courseNuggets.get(i).getProgress().getStatus().equalsIgnoreCase("completed")) {
                            completedCount += 1;
                        } else {
                            break;
                        }
                    }
                } else {
                    break;
                }

            }

            if (completedCount == progressList.size()) {
                onCourseCompleted();
                try {
                    // A throwaway Nugget keyed by courseId with type "course" tells the
                    // gamification feedback what was completed. The OK callback does nothing, and
                    // errors are only printed.
                    Nugget nugget = new Nugget();
                    nugget.setKey(courseId);
                    nugget.setClassificationType("course");
                    nugget.setType("course");
                    GamificationUtils.showGamificationFeedback(getContext(), nugget, "toast", getContext().getString(StringResources.gam_course_complete), "completed", new GamificationUtils.OkCallback() {
                        @Override
                        public void onOkClicked() {

                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void onPause() {
    }

    /**
     * The host activity calls this on resume so the next nugget tap works after a playlist was
     * launched.
     */
    public void onResume() {
        nuggetClickEnabled = true;
    }

    public void setCourseType(String courseType) {
        selectedCourseType = courseType;
    }
}
