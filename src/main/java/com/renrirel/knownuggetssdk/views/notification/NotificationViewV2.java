/*
 * Shows a paged list of notifications in a RecyclerView and, when an item is tapped, loads the
 * content it points to and either hands it to the host through OnFeedInteractionListener or starts
 * a screen itself. The host context must implement that listener. init checks this, then inflates
 * the layout, binds the views, starts a 10-second load timer and asks NotificationService for the
 * first page of 10. Each page passes from loadNotifications through populateNotifications into
 * setToAdapter, where a null nextCursor marks the first page; the scroll listener and
 * retryPageLoad set the cursor from the adapter's last key. Taps branch by notification type into
 * nugget or course, form, shift and leave-request paths, which share one detail timeout handler
 * and the progress bar. onDetachedFromWindow clears both timers and cancels the token that the
 * course requests carry.
 */
package com.renrirel.knownuggetssdk.views.notification;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bolts.CancellationTokenSource;
import bolts.Continuation;
import bolts.Task;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.StringResources;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.activities.coursedetail.CourseDetailActivity;
import com.renrirel.knownuggetssdk.activities.leaveRequest.LeaveRequestWebViewActivity;
import com.renrirel.knownuggetssdk.modelClasses.FeedItemData;
import com.renrirel.knownuggetssdk.modelClasses.Notification;
import com.renrirel.knownuggetssdk.modelClasses.NotificationListItem;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.modelClasses.course.CourseDetail;
import com.renrirel.knownuggetssdk.modelClasses.forms.UserForm;
import com.renrirel.knownuggetssdk.modelClasses.shiftSchedule.ShiftListItem;
import com.renrirel.knownuggetssdk.notification.adapter.NotificationAdapter;
import com.renrirel.knownuggetssdk.services.notification.NotificationService;
import com.renrirel.knownuggetssdk.utils.Config;
import com.renrirel.knownuggetssdk.utils.EndlessScrollListener;
import com.renrirel.knownuggetssdk.utils.NuggetRouter;
import com.renrirel.knownuggetssdk.utils.UserUtils;
import com.renrirel.knownuggetssdk.views.course.coursedetail.model.data.CourseDetailNugget;
import com.renrirel.knownuggetssdk.views.course.mycourses.model.data.Course;
import com.renrirel.knownuggetssdk.views.course.mycourses.model.data.MyCourses;
import com.renrirel.knownuggetssdk.views.course.mycourses.model.data.Progress;
import com.renrirel.knownuggetssdk.views.leaveRequest.leaveRequestDetail.LeaveRequestDetailDBHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NotificationViewV2 extends RelativeLayout implements NotificationAdapter.NotificationItemListener {

    private RecyclerView recyclerView;
    /**
     * The host context, cast in init; every constructor runs init, which throws when the cast is
     * impossible, so a constructed view always has this set.
     */
    private OnFeedInteractionListener listener;
    private NotificationAdapter adapter;
    /**
     * Holds only the most recently delivered page, because populateNotifications replaces it on
     * each load rather than adding to it.
     */
    private List<NotificationListItem> items;
    private ProgressBar progressBar;
    private TextView emptyText;
    /**
     * loading is set true by onLoadMore and false when a later page arrives; lastPage turns true
     * once a later page comes back empty; mayHaveMore turns true when a page has at least 10
     * items.
     */
    private boolean loading, lastPage, mayHaveMore;
    /**
     * Stays null until a scroll load or a retry sets it from the adapter's last key, and
     * setToAdapter reads null as meaning the first page.
     */
    private String nextCursor;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the view, so the
     * timeout runnables run on that thread.
     */
    private Handler loadTimeoutHandler = new Handler();
    private Handler detailTimeoutHandler = new Handler();
    /**
     * Its token goes with every course request, so cancelling it on detach stops those requests
     * from continuing.
     */
    private CancellationTokenSource cancellationTokenSource = new CancellationTokenSource();

    /**
     * All three constructors pass straight to init, so each one throws a RuntimeException when the
     * context does not implement OnFeedInteractionListener.
     */
    public NotificationViewV2(Context context) {
        super(context);
        init(context, null);
    }

    public NotificationViewV2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public NotificationViewV2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * The size of the course's nugget map becomes the total sub-course count in openCourseDetail.
     */
    private int countNuggets(Course course) {
        return course.getNuggets().size();
    }

    /**
     * Counts the progress entries that are finished. A value must be a map whose status is
     * "completed", and the item either needs no agreement (shouldAgree is absent or false) or has
     * agreedAt above zero. Example: {status: completed, shouldAgree: true, agreedAt: 0} is not
     * counted, and the same entry with agreedAt 5 is counted. Every value is cast to HashMap, so a
     * progress value of another type throws ClassCastException.
     */
    private int countCompletedCourses(MyCourses myCourses) {
        int subCourseCount = 0;
        for (String progressKey : myCourses.getProgress().keySet()) {
            if (myCourses.getProgress() != null) {
                if (myCourses.getProgress().get(progressKey) != null) {
                    // shouldAgree is unboxed as a Boolean and agreedAt as a Long only once they
                    // are known to be non-null, because the || and && operators stop early.
                    if (((HashMap<String, Object>) myCourses.getProgress().get(progressKey)).get("status") != null &&
                            ((HashMap<String, Object>) myCourses.getProgress().get(progressKey)).get("status").equals("completed")
                            && (((HashMap<String, Object>) myCourses.getProgress().get(progressKey)).get("shouldAgree") == null ||
                            !(Boolean) ((HashMap<String, Object>) myCourses.getProgress().get(progressKey)).get("shouldAgree")
                            || (((HashMap<String, Object>) myCourses.getProgress().get(progressKey)).get("agreedAt") != null &&
                            (Long) ((HashMap<String, Object>) myCourses.getProgress().get(progressKey)).get("agreedAt") > 0))
                    ) {
                        subCourseCount++;
                    }
                }
            }
        }
        return subCourseCount;
    }

    // Shows the "could not reach server" state if the first page has not loaded within 10 seconds.
    private void showLoadTimeout() {
        loadTimeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The timer clears its own handler first, and the message is set after
                // showEmptyState, which would otherwise replace it with the no-notifications text.
                cancelLoadTimeout();
                hideProgress();
                showEmptyState();
                emptyText.setText(StringResources.couldnot_reach_server_msg);
            }
        }, 10000);
    }

    /**
     * The listener check runs before anything is inflated, so a wrong host fails before any view
     * or network work starts.
     */
    private void init(Context context, AttributeSet attrs) {

        if (context instanceof OnFeedInteractionListener) {
            this.listener = (OnFeedInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFeedInteractionListener");
        }

        // The layout is attached to this view, and bindViews must follow it because the three
        // views are looked up inside the inflated layout.
        LayoutInflater.from(getContext()).inflate(LayoutIds.view_list, this, true);
        bindViews();
        setupRecyclerView();
        // The service is initialised before the first request in loadNotifications.
        NotificationService.init(getContext());
        // The timer is posted before the request. If the first page has not succeeded within 10
        // seconds, the server message appears; the success continuation of loadNotifications
        // cancels the timer.
        showLoadTimeout();
        showProgress();
        loadNotifications(null);
    }

    /**
     * Fetches the full Course for the given MyCourses entry, builds a CourseDetail from it and
     * starts CourseDetailActivity, passing courseType as the feed type chosen in
     * openCourseFromFeed ("myCourses" or "completed").
     */
    private void openCourseDetail(final MyCourses myCourses, final String courseType) {
        // Removing pending callbacks before posting keeps a single 10-second timer, even though
        // openCourseFromFeed started one for its own fetch.
        if (detailTimeoutHandler != null) {
            detailTimeoutHandler.removeCallbacksAndMessages(null);
            startDetailTimeout();
        }
        showProgress();
        Helper.getCoursesFromNugget(getContext(), myCourses, cancellationTokenSource.getToken()).continueWith(new Continuation<Course, Object>() {
            @Override
            public Object then(@NonNull Task<Course> task) {
                // The detail timer is cleared before any outcome is handled, so a late reply never
                // sees a timer firing behind it.
                cancelDetailTimeout();
                if (task.isCancelled()) {
                    hideProgress();
                    return null;
                } else {
                    if (task.isFaulted()) {
                        hideProgress();
                        showToast(getContext().getString(StringResources.error_retrieving_data));
                        return null;
                    }
                    if (task.getResult() != null) {
                        CourseDetail courseDetail = new CourseDetail();
                        // The mini thumbnail takes priority. The regular thumbnail is used only
                        // when the mini one is null or empty, and when both are empty neither
                        // field is set.
                        if (task.getResult().getMiniThumbnail() != null && !task.getResult().getMiniThumbnail().isEmpty()) {
                            courseDetail.setMiniThumbnail(task.getResult().getMiniThumbnail());
                        } else if (task.getResult().getThumbnail() != null && !task.getResult().getThumbnail().isEmpty()) {
                            courseDetail.setThumbnail(task.getResult().getThumbnail());
                        }
                        courseDetail.setTitle(task.getResult().getName());
                        courseDetail.setDescription(task.getResult().getDescription());
                        // The total comes from the course's nugget map and the completed count
                        // from its MyCourses progress map, so the detail screen can show a
                        // completed/total pair such as 3 of 5.
                        courseDetail.setTotalSubCourse(countNuggets(task.getResult()));
                        courseDetail.setCompletedSubCourse(countCompletedCourses(task.getResult().getMyCourses()));
                        courseDetail.setProgressList(buildProgressList(task.getResult().getMyCourses()));
                        courseDetail.setNuggets(buildNuggetList(task.getResult()));
                        courseDetail.setCourseId(task.getResult().getKey());
                        courseDetail.setCreatedAt(task.getResult().getMyCourses().getCreatedAt());
                        courseDetail.setShouldConsumeInSequence(task.getResult().getShouldConsumeInSequence());
                        Intent intent = new Intent(getContext(), CourseDetailActivity.class);
                        intent.putExtra("courseDetail", courseDetail);
                        intent.putExtra("courseType", courseType);
                        intent.putExtra("isFromNotification", true);
                        intent.putExtra("classificationType", "training");
                        // The spinner is hidden before the activity starts, so it is not still
                        // showing when the user comes back.
                        hideProgress();
                        getContext().startActivity(intent);
                        return null;
                    } else {
                        hideProgress();
                        showToast(getContext().getString(StringResources.content_not_available));
                        return null;
                    }
                }
            }
        });
    }

    /**
     * Requests up to 10 notifications after the cursor, with null meaning the newest page.
     * onSuccess runs its continuation only when the fetch succeeded; a faulted or cancelled fetch
     * skips it, and for the first page the timer from init then reports the failure.
     */
    private void loadNotifications(final String cursor) {
        NotificationService.getNotifications(getContext(), cursor, 10)
                .onSuccess(new Continuation<List<Notification>, Object>() {
                    @Override
                    public Object then(Task<List<Notification>> task) throws Exception {
                        cancelLoadTimeout();
                        if (!task.isCompleted()) {
                            throw task.getError();
                        }
                        // The result is cast to ArrayList, so the service has to return that list
                        // type.
                        final ArrayList<Notification> list = (ArrayList<Notification>) task.getResult();
                        populateNotifications(list);
                        return null;
                    }
                });
    }

    /**
     * Checks that the nugget is still available, then fetches it in full. Incident types go to
     * NuggetRouter with the given bundle; every other type goes to the listener with
     * isTaskViewOnly set, so the screen opens for viewing only.
     */
    private void openNuggetFromNotification(final NotificationListItem notificationListItem,
                                            final Nugget nugget, final Bundle bundle) {

        NotificationService.isNuggetAvailable(getContext(), nugget.getKey()).continueWith(new Continuation<Boolean, Object>() {
            @Override
            public Object then(@NonNull Task<Boolean> task) {

                if (task.getResult()) {
                    Helper.getNugget(getContext(), nugget.getKey(), nugget.getClassificationType()).continueWith(new Continuation<Nugget, Object>() {
                        @Override
                        public Object then(@NonNull Task<Nugget> task) {
                            // The spinner and the detail timer are stopped before the result is
                            // checked, so they end whether or not the nugget was found.
                            hideProgress();
                            cancelDetailTimeout();
                            Nugget nugget = task.getResult();
                            if (nugget == null) {
                                showToast(getContext().getString(StringResources.content_not_available));
                            } else {
                                if (Config.isIncidentType(nugget.getType())) {
                                    NuggetRouter.startNuggetActivity(getContext(), nugget.getType(), bundle);
                                } else {
                                    if (listener != null) {
                                        bundle.putBoolean("isTaskViewOnly", true);
                                        listener.onFeedQuizTaskNuggetSelected(bundle);
                                    }
                                }
                            }
                            return null;
                        }
                    });
                } else {
                    showToast(getContext().getString(StringResources.content_not_available));
                }
                return null;
            }
        });
    }

    /**
     * Opens the leave request in LeaveRequestWebViewActivity. The bundle carries the request id
     * twice, once as form_id and once as leaveRequestId, together with the status that
     * onNotificationItemClicked fetched beforehand.
     */
    private void openLeaveRequest(final NotificationListItem notificationItem, boolean isManagerReceivedNotification) {
        Intent intent = new Intent(getContext(), LeaveRequestWebViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_edit", true);
        bundle.putString("form_id", notificationItem.getNotification().getRequestId());
        bundle.putBoolean("isFromNotification", true);
        // Each branch below puts requestedUserId again, and a Bundle keeps only the last value
        // stored under a key, so the branch's value is what the activity receives.
        bundle.putString("requestedUserId", notificationItem.getNotification().getRequestedBy());
        bundle.putString("leaveRequestId", notificationItem.getNotification().getRequestId());
        bundle.putString("leaveStatus", notificationItem.getNotification().getNewStatus());

        // The manager view is chosen when the notification is still pending. In the manager view
        // the requester is the sender; otherwise the requester is the signed-in user and the
        // sender is the person the request was submitted to.
        if (notificationItem.getNotification().getStatus().equalsIgnoreCase("pending") || isManagerReceivedNotification) {
            bundle.putBoolean("isMangerReceivedApplication", true);
            bundle.putString("requestedUserId", notificationItem.getNotification().getFrom());
            bundle.putString("submitterName", notificationItem.getNotification().getSenderName());
        } else {
            bundle.putString("requestedUserId", Helper.getUser(getContext()).getUid());
            bundle.putString("submittedTo", notificationItem.getNotification().getSenderName());
        }
        intent.putExtras(bundle);
        getContext().startActivity(intent);

    }

    /**
     * Looks up whether the nugget is in the user's feed and routes it. In the feed, quiz and task
     * list types go to the listener with a new bundle, courses open through openCourseFromFeed as
     * "myCourses", and other types start through NuggetRouter. Outside the feed, courses open as
     * "completed", task list classifications go to openNuggetFromNotification, and anything else
     * shows a toast.
     */
    final void openFeedNugget(final Nugget nugget, final User user, final Bundle bundle, final int position, final NotificationListItem notificationListItem) {
        Helper.isNuggetPresentInFeed(getContext(), nugget).continueWith(new Continuation<FeedItemData, Object>() {
            @Override
            public Object then(@NonNull Task<FeedItemData> task) {
                if (task.getResult().isAvailableInFeed()) {
                    if (task.getResult() != null) {
                        // The feed record's agree, create and consume times are copied onto the
                        // nugget before any bundle is built, so every route passes them along.
                        nugget.setFeedAgreedAt(task.getResult().getAgreedAt());
                        nugget.setFeedCreatedAt(task.getResult().getCreatedAt());
                        nugget.setFeedConsumedAt(task.getResult().getConsumedAt());
                    }
                    if (nugget.getType().equals("quiz") || nugget.getType().equals("tasklist") || nugget.getType().equals("tasklist_shared")) {
                        // A failure while applying quiz overrides is printed and the nugget still
                        // opens with whatever settings it had.
                        try {
                            if (nugget.getType().equals("quiz")) {
                                HashMap<String, Object> overridden = task.getResult().getOverrides();
                                applyQuizOverrides(overridden, task.getResult().getAttempted(), nugget);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // A new bundle is built here instead of reusing the one passed in, so only
                        // these keys and the nugget and author reach the listener.
                        Bundle b = new Bundle();
                        b.putSerializable("nugget", nugget);
                        b.putSerializable("author", user);
                        b.putBoolean("isFav", false);
                        b.putBoolean("isLiked", false);
                        b.putBoolean("isFromFeed", true);
                        b.putString("classificationType", nugget.getClassificationType());
                        b.putBoolean("shouldShowMicroNot", true);
                        // The nugget counts as consumed when the feed record has a consume time
                        // above zero.
                        b.putBoolean("isConsumed", task.getResult().getConsumedAt() > 0);
                        listener.onFeedQuizTaskNuggetSelected(b);
                    } else {
                        if (nugget.getClassificationType().equalsIgnoreCase("course")) {
                            openCourseFromFeed(nugget.getKey(), "myCourses", position, notificationListItem);
                        } else {
                            // The caller's bundle already holds the nugget and author; these keys
                            // are added to it before NuggetRouter starts the screen for this
                            // nugget type.
                            bundle.putBoolean("isFromFeed", true);
                            bundle.putString("classificationType", nugget.getClassificationType());
                            bundle.putBoolean("shouldShowMicroNot", true);
                            bundle.putBoolean("isConsumed", task.getResult().getConsumedAt() > 0);
                            NuggetRouter.startNuggetActivity(getContext(), nugget.getType(), bundle);
                        }
                    }
                } else {
                    if (nugget.getClassificationType().equalsIgnoreCase("course")) {
                        openCourseFromFeed(nugget.getKey(), "completed", position, notificationListItem);
                    } else if (nugget.getClassificationType().equalsIgnoreCase("tasklist") || nugget.getClassificationType().equalsIgnoreCase("tasklist_shared")) {
                        openNuggetFromNotification(notificationListItem, nugget, bundle);
                    } else {
                        showToast(getContext().getString(StringResources.content_not_available));
                    }
                }

                return null;
            }
        });
    }


    /**
     * Fetches the user's MyCourses entry for the course from the given feed ("myCourses" or
     * "completed") and passes it to openCourseDetail. A null or empty id stops at once with an
     * error toast, before any timer or spinner starts.
     */
    private void openCourseFromFeed(final String nuggetId, String feedType, int position, final NotificationListItem notificationListItem) {
        if (nuggetId == null || nuggetId.isEmpty()) {
            showToast(getContext().getString(StringResources.error_retrieving_data));
            return;
        }

        startDetailTimeout();
        showProgress();
        // The request carries the view's cancellation token, so a detach while it is running ends
        // in the cancelled branch below.
        Helper.getCourseUnderUserFeedWithCancellationToken(getContext(), nuggetId, "course", cancellationTokenSource.getToken(), feedType).continueWith(new Continuation<MyCourses, Object>() {
            @Override
            public Object then(@NonNull Task<MyCourses> task) {
                // The timer is cleared on every outcome before the result is read.
                if (detailTimeoutHandler != null) {
                    detailTimeoutHandler.removeCallbacksAndMessages(null);
                }
                if (task.isCancelled() || task.isFaulted()) {
                    hideProgress();
                    showToast(getContext().getString(StringResources.error_retrieving_data));
                } else if (task.getResult() != null) {
                    hideProgress();
                    // openCourseDetail shows the spinner again and restarts the timer for its own
                    // fetch, so hiding the spinner here lasts only until that call.
                    openCourseDetail(task.getResult(), feedType);
                } else {
                    hideProgress();
                    showToast(getContext().getString(StringResources.content_not_available));
                }
                return null;
            }
        });
    }


    /**
     * Turns the raw notifications into list items through the service and hands them to the
     * adapter. As with loadNotifications, a failed conversion skips the continuation.
     */
    private void populateNotifications(ArrayList<Notification> list) {
        NotificationService.getNotificationListItems(getContext(), list).onSuccess(new Continuation<List<NotificationListItem>, Object>() {
            @Override
            public Object then(@NonNull Task<List<NotificationListItem>> task) throws Exception {
                if (!task.isCompleted()) {
                    throw task.getError();
                }
                List<NotificationListItem> modelClassesList = task.getResult();
                items = modelClassesList;
                setToAdapter(items);
                // A page of exactly 10, the requested page size, is enough to set mayHaveMore, and
                // nothing here ever sets it back to false.
                if (items.size() >= 10) {
                    mayHaveMore = true;
                }
                return null;
            }
        });
    }

    /**
     * Sets the attempted count every time, even when there are no overrides. After that, each
     * override key is applied only when it is present with the expected type and is otherwise
     * ignored. Example: {attempts: 3L, passMark: "70"} sets attempts to 3 and leaves passMark as
     * it was, because that value is a String and not a Long.
     */
    private void applyQuizOverrides(HashMap<String, Object> overridden, long
            attempted, Nugget nugget) {
        nugget.setAttempted(attempted);
        if (overridden == null) {
            return;
        }
        if (overridden.containsKey("attempts") && overridden.get("attempts") instanceof Long) {
            nugget.setAttempts(((Long) overridden.get("attempts")));
        }
        if (overridden.containsKey("isTimer") && overridden.get("isTimer") instanceof Boolean) {
            nugget.setIsTimer(((Boolean) overridden.get("isTimer")));
        }
        if (overridden.containsKey("passMark") && overridden.get("passMark") instanceof Long) {
            nugget.setPassMark(((Long) overridden.get("passMark")));
        }
        if (overridden.containsKey("showAnswer") && overridden.get("showAnswer") instanceof Boolean) {
            nugget.setShowAnswer(((Boolean) overridden.get("showAnswer")));
        }
        if (overridden.containsKey("deadline") && overridden.get("deadline") instanceof Long) {
            nugget.setDeadline(((Long) overridden.get("deadline")));
        }
        if (overridden.containsKey("instruction") && overridden.get("instruction") instanceof String) {
            nugget.setInstruction(((String) overridden.get("instruction")));
        }
    }


    /**
     * Builds one CourseDetailNugget per key in the course's nugget map, in the map's iteration
     * order. Each field is read in its own try, so a missing or mistyped value only leaves that
     * one field as a new CourseDetailNugget has it, and the entry is still added.
     */
    private ArrayList<CourseDetailNugget> buildNuggetList(Course course) {
        ArrayList<CourseDetailNugget> courseDetailNugget = new ArrayList<>();
        for (String nuggetKey : course.getNuggets().keySet()) {
            CourseDetailNugget nugget = new CourseDetailNugget();
            nugget.setKey(nuggetKey);
            try {
                nugget.setClassificationType((String) ((HashMap<String, Object>) course.getNuggets().get(nuggetKey)).get("classificationType"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                nugget.setCreatedAt((Long) ((HashMap<String, Object>) course.getNuggets().get(nuggetKey)).get("createdAt"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                nugget.setMandatory((Boolean) ((HashMap<String, Object>) course.getNuggets().get(nuggetKey)).get("mandatory"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                nugget.setOrder((Long) ((HashMap<String, Object>) course.getNuggets().get(nuggetKey)).get("order"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            courseDetailNugget.add(nugget);
        }
        return courseDetailNugget;
    }

    /**
     * Builds one Progress per key in the progress map, in iteration order. Each of status,
     * startedAt, skipped and agreedAt is read in its own try, so one bad value does not drop the
     * entry or its other fields.
     */
    private ArrayList<Progress> buildProgressList(MyCourses myCourses) {
        ArrayList<Progress> progresses = new ArrayList<>();
        for (String progressKey : myCourses.getProgress().keySet()) {
            Progress progress = new Progress();
            progress.setKey(progressKey);
            try {
                progress.setStatus((String) ((HashMap<String, Object>) myCourses.getProgress().get(progressKey)).get("status"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                progress.setStartedAt((Long) ((HashMap<String, Object>) myCourses.getProgress().get(progressKey)).get("startedAt"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                progress.setSkipped((Boolean) ((HashMap<String, Object>) myCourses.getProgress().get(progressKey)).get("skipped"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                progress.setAgreedAt((Long) ((HashMap<String, Object>) myCourses.getProgress().get(progressKey)).get("agreedAt"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            progresses.add(progress);
        }
        return progresses;
    }

    /**
     * Removes every pending callback and message on the load handler, so the server message will
     * not appear later.
     */
    private void cancelLoadTimeout() {
        if (loadTimeoutHandler != null) {
            loadTimeoutHandler.removeCallbacksAndMessages(null);
        }
    }

    private void showToast(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * The views come from the layout inflated in init, so this must run after that inflate and
     * before setupRecyclerView uses recyclerView.
     */
    private void bindViews() {
        recyclerView = (RecyclerView) findViewById(ViewIds.rvList);
        progressBar = (ProgressBar) findViewById(ViewIds.progressBar);
        emptyText = (TextView) findViewById(ViewIds.tvEmptyList);
    }

    private void setupRecyclerView() {
        adapter = new NotificationAdapter();
        // This view receives both item taps and retry requests from the adapter.
        adapter.setListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Loads the next page, starting after the adapter's last item, when the list is scrolled to its end.
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public boolean isLastPage() {
                return lastPage;
            }

            @Override
            public boolean isLoading() {
                return loading;
            }

            @Override
            public void onLoadMore() {
                // The flag is raised before the request so that isLoading reports true while it
                // runs; setToAdapter lowers it when a later page arrives.
                loading = true;
                // The adapter's last key becomes the cursor, which both picks the next page and
                // makes setToAdapter treat the reply as an appended page.
                nextCursor = adapter.getLastKey();
                loadNotifications(nextCursor);
            }
        });
    }

    private void showList() {
        recyclerView.setVisibility(VISIBLE);
        emptyText.setVisibility(GONE);
    }

    private void showEmptyState() {
        recyclerView.setVisibility(GONE);
        // The text is always reset to the no-notifications message, so a caller wanting a
        // different message has to set it afterwards, as the load timeout does.
        emptyText.setText(StringResources.no_notifications);
        emptyText.setVisibility(VISIBLE);
    }

    // Gives up on opening a notification's content after 10 seconds.
    private void startDetailTimeout() {
        // When it fires, the runnable also clears the handler. Callers cancel the timer before
        // starting it, so only one is pending at a time.
        detailTimeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideProgress();
                cancelDetailTimeout();
                showToast(getContext().getString(StringResources.couldnot_reach_server_msg));
            }
        }, 10000);
    }

    /**
     * Removes every pending callback and message on the detail handler, which drops whichever
     * detail timer is pending.
     */
    final void cancelDetailTimeout() {
        if (detailTimeoutHandler != null) {
            detailTimeoutHandler.removeCallbacksAndMessages(null);
        }
    }

    private void showProgress() {
        progressBar.setVisibility(VISIBLE);
    }

    final void hideProgress() {
        progressBar.setVisibility(GONE);
    }

    /**
     * With no cursor, the reply is the first page: an empty page shows the empty state, and a
     * non-empty one replaces the adapter's items and adds the adapter's placeholder row at the
     * end. With a cursor, the old placeholder is removed and loading cleared; non-empty items are
     * appended with a new placeholder, and an empty page sets lastPage and adds no placeholder.
     */
    private void setToAdapter(List<NotificationListItem> items) {
        hideProgress();
        if (nextCursor == null) {
            if (items.isEmpty()) {
                showEmptyState();
            } else {
                showList();
                adapter.setItems(items);
                adapter.addPlaceholder();
                adapter.notifyDataSetChanged();
            }
        } else {
            adapter.removePlaceholder();
            loading = false;
            if (!items.isEmpty()) {
                adapter.appendItems(items);
                adapter.addPlaceholder();
            } else {
                lastPage = true;
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes the pending timeouts and cancels the course requests, so that nothing updates
        // views after the view leaves the window.
        super.onDetachedFromWindow();
        cancelLoadTimeout();
        cancelDetailTimeout();
        cancellationTokenSource.cancel();
        // A cancelled source stays cancelled, so a new one is made to keep later course requests
        // from starting out already cancelled.
        cancellationTokenSource = new CancellationTokenSource();
    }

    @Override
    public void onNotificationItemClicked(final NotificationListItem item, final int position) {
        if (item.getNotification().getType().contentEquals("new_nugget_shared") ||
                item.getNotification().getType().contentEquals("new_issue_shared") ||
                item.getNotification().getType().contentEquals("new_course_shared")
        ) {
            // Cancelling before starting keeps a single detail timer when items are tapped quickly
            // one after another.
            cancelDetailTimeout();
            startDetailTimeout();
            showProgress();
            // Loads the shared nugget from the payload's node path. The spinner and the timer stop
            // when it returns, before the author lookup starts.
            NotificationService.getNuggetFromNodePath(getContext(), item.getNotification().getNuggetPayload().getNodePath()).continueWith(new Continuation<Nugget, Object>() {
                @Override
                public Object then(@NonNull Task<Nugget> task) {
                    hideProgress();
                    cancelDetailTimeout();
                    final Nugget nugget = task.getResult();
                    if (nugget == null) {
                        showToast(getContext().getString(StringResources.content_not_available));
                    } else {
                        // The author is fetched next, and openFeedNugget receives a bundle that
                        // already holds the nugget and the author, which its NuggetRouter route
                        // reuses.
                        Helper.getUser(getContext(), item.getNotification().getNuggetPayload().getAuthorId()).continueWith(new Continuation<User, Object>() {
                            @Override
                            public Object then(@NonNull Task<User> task) {
                                User user = task.getResult();
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("nugget", nugget);
                                bundle.putSerializable("author", user);
                                openFeedNugget(nugget, user, bundle, position, item);
                                return null;
                            }
                        });
                    }

                    return null;
                }
            });
        } else {
            if (item.getNotification().getType().contentEquals("new_form_shared")) {
                cancelDetailTimeout();
                startDetailTimeout();
                showProgress();

                // A response id of 0 means no response exists yet, so the form opens for a new
                // entry; any other id opens that existing response.
                if (item.getNotification().getNuggetPayload().getResponseId() == 0) {

                    NotificationService.getUserFormFromNodePath(getContext(), item.getNotification().getNuggetPayload().getNodePath()).continueWith(new Continuation<UserForm, Object>() {
                        @Override
                        public Object then(@NonNull Task<UserForm> task) {
                            hideProgress();
                            cancelDetailTimeout();
                            final UserForm userForm = task.getResult();
                            if (userForm == null) {
                                showToast(getContext().getString(StringResources.content_not_available));
                            } else {
                                // Even after the form loads, it opens only if the service still
                                // reports it as available; otherwise the user gets the
                                // not-available toast.
                                NotificationService.isFormAvailable(getContext(), userForm.getKey()).continueWith(new Continuation<Boolean, Object>() {
                                    @Override
                                    public Object then(@NonNull Task<Boolean> task) {
                                        if (task.getResult()) {
                                            if (listener != null) {
                                                Bundle bundle = new Bundle();
                                                bundle.putSerializable("user_form", userForm);
                                                bundle.putBoolean("is_new", true);
                                                bundle.putBoolean("is_from_notification", true);
                                                listener.openFormPage(bundle);
                                            }
                                        } else {
                                            showToast(getContext().getString(StringResources.content_not_available));
                                        }
                                        return null;
                                    }
                                });
                            }
                            return null;
                        }
                    });
                } else {
                    NotificationService.getUserForm(getContext(), item.getNotification().getNuggetPayload().getNuggetId())
                            .continueWith(new Continuation<UserForm, Object>() {
                                @Override
                                public Object then(@NonNull Task<UserForm> task) {
                                    hideProgress();
                                    cancelDetailTimeout();
                                    UserForm userForm = task.getResult();
                                    if (userForm == null) {
                                        showToast(getContext().getString(StringResources.content_not_available));
                                    } else {
                                        if (listener != null) {
                                            Bundle bundle = new Bundle();
                                            bundle.putBoolean("is_edit", true);
                                            bundle.putBoolean("is_my_responses", true);
                                            bundle.putBoolean("isReceivedForm", true);
                                            bundle.putString("form_id", userForm.getKey());
                                            // The response id is sent twice as a decimal string,
                                            // as form_timestamp and as form_response_id, with the
                                            // author as userId.
                                            bundle.putString("form_timestamp", Long.toString(item.getNotification().getNuggetPayload().getResponseId()));
                                            bundle.putString("form_name", userForm.getName());
                                            bundle.putString("form_response_id", Long.toString(item.getNotification().getNuggetPayload().getResponseId()));
                                            bundle.putString("userId", item.getNotification().getNuggetPayload().getAuthorId());
                                            listener.openFormPage(bundle);
                                        }
                                    }
                                    return null;
                                }
                            });
                }
            } else if (item.getNotification().getType().equalsIgnoreCase("new_shift")) {
                // The shift path starts the timer and spinner here, and openShiftDay stops them on
                // each outcome except a cancelled read, which the timer ends after 10 seconds.
                cancelDetailTimeout();
                startDetailTimeout();
                showProgress();
                // If building the request throws, the spinner and the detail timer are stopped.
                try {
                    openShiftDay(item.getNotification().getNuggetPayload().getShiftDay(), item.getNotification().getNuggetPayload().getShiftId());
                } catch (Exception e) {
                    e.printStackTrace();
                    hideProgress();
                    cancelDetailTimeout();
                }

            } else if (item.getNotification().getType().equalsIgnoreCase("leave_update")) {
                // A pending status marks this as a request the manager received. That decides
                // which lookup gives the current status and how openLeaveRequest fills the bundle.
                final boolean isManagerReceivedNotification = item.getNotification().getStatus().equalsIgnoreCase("pending");
                showProgress();
                // The leave path starts no detail timer, so only the spinner has to be hidden when
                // the status returns.
                Task<String> task;
                if (isManagerReceivedNotification) {
                    task = LeaveRequestDetailDBHelper.getStatusFromLookUps(getContext(),
                            item.getNotification().getRequestId(),
                            item.getNotification().getFrom(),
                            Helper.getUser(getContext()).getUid());
                } else {
                    task = LeaveRequestDetailDBHelper.getStatusFromResponse(getContext(),
                            item.getNotification().getRequestId(),
                            Helper.getUser(getContext()).getUid());
                }

                task.continueWith(new Continuation<String, Object>() {
                    @Override
                    public Object then(@NonNull Task<String> task) {
                        hideProgress();
                        // A null status only hides the spinner, while an empty one also shows the
                        // not-available toast; a non-empty status is stored on the notification
                        // before the request opens.
                        if (task.getResult() != null) {
                            if (!task.getResult().isEmpty()) {
                                item.getNotification().setNewStatus(task.getResult());
                                item.getNotification().setLaunched(true);
                                item.getNotification().setManager(isManagerReceivedNotification);
                                openLeaveRequest(item, isManagerReceivedNotification);
                            } else {
                                hideProgress();
                                cancelDetailTimeout();
                                showToast(getContext().getString(StringResources.content_not_available));
                            }
                        }
                        return null;
                    }
                });

            }
        }
    }

    /**
     * Reads the shift once at clientOrganizations/<primary org>/shifts/days/<shiftDay>/<shiftId>,
     * using the SDK's Firebase app, builds a ShiftListItem from the stored map and hands it to the
     * listener in a bundle.
     */
    private void openShiftDay(String shiftDay, String shiftId) {
        String orgIdNew = UserUtils.getPrimaryOrgId(getContext());
        FirebaseDatabase
                .getInstance(KnowNuggetsSDK.getInstance().getAppInstance(getContext()))
                .getReference()
                .child("clientOrganizations")
                .child(orgIdNew)
                .child("shifts")
                .child("days")
                .child(shiftDay)
                .child(shiftId)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // A missing node gets the not-available toast; any other value is read
                        // inside the try below.
                        if (dataSnapshot.getValue() != null) {
                            try {
                                // The shift value must be a map. Any cast or read failure inside
                                // this block is logged, and the spinner and the timer are stopped.
                                HashMap<String, Object> shiftDayData = (HashMap<String, Object>) dataSnapshot.getValue();
                                Log.d("shiftDayData", (String) shiftDayData.get("userId") + " Date" + shiftDayData.get("shiftDay"));
                                ShiftListItem shiftListItem = new ShiftListItem();
                                shiftListItem.setKey(dataSnapshot.getKey());

                                shiftListItem.setAuthorId((String) shiftDayData.get("authorId"));
                                shiftListItem.setAuthorName((String) shiftDayData.get("authorName"));
                                // Numeric fields default to 0L and text fields to "" when a key is
                                // absent. A present value of another type fails its cast and sends
                                // control to the outer catch.
                                shiftListItem.setCreatedAt(shiftDayData.get("createdAt") != null ? (Long) shiftDayData.get("createdAt") : 0L);
                                shiftListItem.setDate(shiftDayData.get("date") != null ? (Long) shiftDayData.get("date") : 0L);
                                shiftListItem.setDurationMin(shiftDayData.get("durationMin") != null ? (Long) shiftDayData.get("durationMin") : 0L);
                                shiftListItem.setEndTime(shiftDayData.get("endTime") != null ? (Long) shiftDayData.get("endTime") : 0L);
                                shiftListItem.setLocation(shiftDayData.get("location") != null ? (String) shiftDayData.get("location") : "");
                                shiftListItem.setLocationId(shiftDayData.get("locationId") != null ? (String) shiftDayData.get("locationId") : "");
                                shiftListItem.setNotes(shiftDayData.get("notes") != null ? (String) shiftDayData.get("notes") : "");
                                shiftListItem.setRole(shiftDayData.get("role") != null ? (String) shiftDayData.get("role") : "");
                                shiftListItem.setStartTime(shiftDayData.get("startTime") != null ? (Long) shiftDayData.get("startTime") : 0L);
                                shiftListItem.setUserId(shiftDayData.get("userId") != null ? (String) shiftDayData.get("userId") : "");
                                shiftListItem.setAvailableSlots(shiftDayData.get("availableSlots") != null ? (Long) shiftDayData.get("availableSlots") : 0L);

                                // The events map, the second availableSlots assignment and the
                                // full shift map each have their own try, so a failure there is
                                // printed and the item keeps the values already set.
                                try {
                                    shiftListItem.setEvents((HashMap) shiftDayData.get("events"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    shiftListItem.setAvailableSlots((Long) shiftDayData.get("availableSlots"));
                                } catch (Exception e) {

                                    e.printStackTrace();
                                }

                                try {
                                    shiftListItem.setShiftMap(shiftDayData);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // shiftDay can be stored as either a String or a Long, and each
                                // form goes to its own field; any other type leaves both unset.
                                if (shiftDayData.get("shiftDay") instanceof String) {
                                    shiftListItem.setShiftDay((String) shiftDayData.get("shiftDay"));
                                }

                                if (shiftDayData.get("shiftDay") instanceof Long) {
                                    shiftListItem.setShiftDayLong((Long) shiftDayData.get("shiftDay"));
                                }

                                // A missing or non-boolean isCheckedIn marks the shift as the
                                // first clock-in.
                                if (shiftDayData.get("isCheckedIn") instanceof Boolean) {
                                    shiftListItem.setCheckedIn((Boolean) shiftDayData.get("isCheckedIn"));
                                } else {
                                    shiftListItem.setFirstClockin(true);
                                }
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("shiftListItem", shiftListItem);

                                // The timer and spinner stop before the bundle goes to the
                                // listener, so the timer cannot fire over the shift screen.
                                cancelDetailTimeout();
                                hideProgress();
                                if (listener != null) {
                                    listener.openShiftDetail(bundle);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                cancelDetailTimeout();
                                hideProgress();
                            }
                        } else {
                            hideProgress();
                            cancelDetailTimeout();
                            showToast(getContext().getString(StringResources.content_not_available));
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
    }

    @Override
    public void retryPageLoad() {
        if (adapter != null) {
            nextCursor = adapter.getLastKey();
            if (nextCursor != null) {
                loadNotifications(nextCursor);
            }
        }
    }

    /**
     * The callbacks through which the view hands selected content to its host, which init requires
     * the context to implement; each one receives a Bundle built by the tap paths above.
     */
    public interface OnFeedInteractionListener {

        void nuggetLoaded();

        void onFeedQuizTaskNuggetSelected(Bundle bundle);

        void openFormPage(Bundle bundle);

        void openShiftDetail(Bundle bundle);
    }
}
