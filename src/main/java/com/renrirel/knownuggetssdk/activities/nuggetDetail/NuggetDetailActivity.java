/*
 * Base activity for nugget detail screens: it manages the footer pagination, the acknowledge
 * button, PDF attachment opening and the recording of consumption, while subclasses supply the
 * nugget, the playlist nugget and a context. Setup runs through bindViews or initFromIntent, which
 * read flags from a Bundle, wire the click listeners and register with EventBus. Subclasses then
 * call updatePagination, setPdfAttachment and completeNugget or completeWithoutPdf. Completion is
 * stored on the nugget itself, as an in-course flag for course nuggets or a feed-consumed
 * timestamp for the others, and updateAcknowledgeState reads it back. Navigation and completion
 * are reported to the static PlaylistActivity.instance.
 */
package com.renrirel.knownuggetssdk.activities.nuggetDetail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bolts.Continuation;
import bolts.Task;

import com.renrirel.knownuggetssdk.DrawableResources;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.StringResources;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.activities.PdfRenderActivity;
import com.renrirel.knownuggetssdk.activities.PlaylistActivity;
import com.renrirel.knownuggetssdk.activities.ThemedToolbarActivity;
import com.renrirel.knownuggetssdk.bus.events.CourseDoneEvent;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.PdfItem;
import com.renrirel.knownuggetssdk.utils.DialogUtils;
import com.renrirel.knownuggetssdk.utils.GamificationUtils;
import com.renrirel.knownuggetssdk.utils.NetworkUtils;
import com.renrirel.knownuggetssdk.utils.PdfHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/*
BAse class for NuggetDetailActivities to manage common decision making
 */

public abstract class NuggetDetailActivity extends ThemedToolbarActivity {
    private ImageView pdfIcon;
    private RelativeLayout pdfLayout;
    private Button acknowledgeButton;
    private LinearLayout footer;
    private TextView previousButton;
    private TextView nextButton;
    /**
     * Set only when the extras hold "Count"; onBackPressed then also finishes the playlist screen.
     */
    private boolean hasCount;
    private int count;
    /**
     * Zero-based index of this nugget, read from "Pos"; count holds the total, so the last item is
     * count - 1.
     */
    private int position;
    private Bundle extras;
    /**
     * isSequence gates whether the next button is dimmed until completion; isLastItem is set by
     * updatePagination and feeds the consumed toast.
     */
    private boolean isFromCourse, isSequence, isLastItem;
    private String courseType = "";
    private boolean isCourseCompleted = false;
    private boolean shouldShowMicroNotification = false;
    private boolean isConsumed = false;
    private boolean isFromFeed = false;
    private boolean isFromPlaylist = false;
    /**
     * elapsedRealtime of the last accepted acknowledge tap, used for the one-second debounce in
     * acknowledge.
     */
    private long lastClickTime = 0;
    /**
     * True while the acknowledge button is enabled but not yet tapped; onBackPressed then asks
     * before leaving.
     */
    private boolean isExitConfirmRequired = false;

    /**
     * The OK callback does nothing, so the user stays on the screen. The cancel callback clears
     * the flag before calling onBackPressed again, so the second pass takes the normal back path
     * instead of reopening this dialog.
     */
    private void showExitConfirmDialog(final Context context) {
        DialogUtils.showTextOkDialog(context, StringResources.retun_to_message, StringResources.exit_anyway,
                "Do you want to exit?", "This message requires you to click CONFIRM.", true, new DialogUtils.ConfirmDialogListener() {
                    @Override
                    public void onOkClicked() {
                    }

                    @Override
                    public void onCancelClicked() {
                        isExitConfirmRequired = false;
                        onBackPressed();
                    }
                });
    }

    private void handlePdfAttachments(final List<PdfItem> pdfItems) {
        // A single attachment with a non-empty URL opens at once. Several attachments, a single
        // one without a usable URL, or an empty list all go to the selection dialog instead.
        if (pdfItems.size() == 1 && pdfItems.get(0) != null && pdfItems.get(0).getUrl() != null && !pdfItems.get(0).getUrl().isEmpty()) {
            openPdf(pdfItems.get(0));
        } else {
            DialogUtils.showPdfListDialog(getActivityContext(), pdfItems, new DialogUtils.PdfSelectListener() {
                @Override
                public void onItemSelected(PdfItem pdfItem) {
                    // Dialog rows without a URL are ignored, so tapping them does nothing.
                    if (pdfItem != null && pdfItem.getUrl() != null && !pdfItem.getUrl().isEmpty()) {
                        openPdf(pdfItem);
                    }
                }
            });
        }
    }

    /**
     * Opening a PDF counts as completing the nugget. The flag is set first because
     * updateAcknowledgeState reads it through isNuggetCompleted to decide whether to enable the
     * acknowledge button.
     */
    private void openPdf(PdfItem pdfItem) {
        if (!getNugget().getCourseId().isEmpty()) {
            getNugget().setNuggetInCourseCompleted(true);
        } else {
            getNugget().setFeedConsumedAt((new Date()).getTime());
        }

        updateAcknowledgeState();
        recordConsumption();

        Intent intent = new Intent(getActivityContext(), PdfRenderActivity.class);
        intent.putExtra("url", pdfItem.getUrl());
        intent.putExtra("allPDFdownload", getNugget() != null && getNugget().isAllowDownloadPDF());
        getActivityContext().startActivity(intent);
    }

    /**
     * Debounce example: a tap at 5000 ms is accepted, and a second tap at 5600 ms gives 600 < 1000
     * and is dropped. The agreed timestamp is set before recording, so later checks in
     * updateAcknowledgeState and updatePagination see feedAgreedAt > 0 and treat the nugget as
     * agreed.
     */
    private void acknowledge(final Context context) {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        getNugget().setFeedAgreedAt((new Date()).getTime());

        // Inside a playlist, a course nugget marks the agreement on the playlist and records it
        // with its course id, while other nuggets record against the playlist nugget. Only this
        // branch unlocks the next button.
        if (getPlaylistNugget() != null) {
            if (!getNugget().getCourseId().isEmpty()) {
                PlaylistActivity.instance.markFeedAgreedAt();
                Helper.recordAcknowledge(context, getNugget(), getNugget().getCourseId());
            } else {
                Helper.recordAcknowledge(context, getPlaylistNugget());
            }
            disableAcknowledge();
            enableNext();
            try {
                // The dialog is skipped when the activity is finishing, and any exception from
                // showing it is only printed, so the acknowledgment stays recorded.
                if (!isFinishing()) {
                    DialogUtils.showResConfirmDialog(context, StringResources.acknowledged, StringResources.acknowledged_msg, false, false, new DialogUtils.ConfirmDialogListener() {
                        @Override
                        public void onOkClicked() {
                        }

                        @Override
                        public void onCancelClicked() {
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (getNugget() == null) {
                return;
            } else {
                Helper.recordAcknowledge(context, getNugget());
            }
            disableAcknowledge();
            try {
                if (!isFinishing()) {
                    DialogUtils.showResConfirmDialog(context, StringResources.acknowledged, StringResources.acknowledged_msg, false, false, new DialogUtils.ConfirmDialogListener() {
                        @Override
                        public void onOkClicked() {
                        }

                        @Override
                        public void onCancelClicked() {
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each listener is attached only if its view was found, so layouts without a PDF row,
     * acknowledge button or footer still bind.
     */
    private void initToolbar() {
        if (acknowledgeButton != null) {
            acknowledgeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    acknowledge(getActivityContext());
                }
            });
        }
        if (pdfIcon != null) {
            pdfIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPdfAttachment();
                }
            });
        }
        if (pdfLayout != null) {
            pdfLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPdfAttachment();
                }
            });
        }
        if (nextButton != null) {
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goToNext();
                }
            });
        }
        if (previousButton != null) {
            previousButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goToPrevious();
                }
            });
        }
    }

    /*
    Enable Next button
   */
    private void enableNext() {
        // Outside sequence mode this does nothing. In sequence mode it marks the nugget completed
        // on the playlist and undoes the 0.4 dimming applied by updatePagination.
        if (isSequence) {
            if (getNugget() != null) {
                PlaylistActivity.instance.markNuggetCompleted();
                if (nextButton != null) {
                    nextButton.setEnabled(true);
                    nextButton.setAlpha(1.0f);
                }
            } else {
                return;
            }
        }
    }

    /*
    Record consumption of the nugget in the feed or in its course
     */

    private void recordConsumption() {
        // A nugget without a course is recorded only when it was opened from the feed. A course
        // nugget is recorded unless the course is already completed, either through a "completed"
        // courseType or a CourseDoneEvent. A nugget without a course that was not opened from the
        // feed records nothing.
        if (getNugget() != null) {
            if (getNugget().getCourseId().isEmpty() && isFromFeed) {
                showConsumedToast();
                Helper.recordConsumptionEvent(getActivityContext(), getNugget());
            } else if (!getNugget().getCourseId().isEmpty()) {
                if (isCourseCompleted) return;
                showConsumedToast();
                Helper.recordConsumptionEvent(getActivityContext(), getNugget(), getNugget().getCourseId());
                PlaylistActivity.instance.markNuggetCompleted();
            }
        }
    }

    /**
     * Course nuggets use the in-course flag, and all other nuggets need a positive feed-consumed
     * timestamp. A null nugget counts as not completed.
     */
    private boolean isNuggetCompleted() {
        if (getNugget() != null && !getNugget().getCourseId().isEmpty()) {
            return getNugget().isNuggetInCourseCompleted();
        } else {
            return getNugget() != null && getNugget().getFeedConsumedAt() > 0L;
        }
    }


    /*
    Enable PDF or not
     */
    private void updatePdfIcon() {
        // Without attachments, the whole PDF row is hidden, not only its icon swapped.
        if (getNugget().getPdfAttachment() != null && getNugget().getPdfAttachment().size() > 0) {
            pdfIcon.setImageResource(DrawableResources.ic_pdf_active);
        } else {
            pdfIcon.setImageResource(DrawableResources.ic_pdf_inactive);
            pdfLayout.setVisibility(View.GONE);
        }
    }

    private void openPdfAttachment() {
        if (NetworkUtils.isNetworkAvailable(getActivityContext())) {
            // For a course nugget that needs no agreement, tapping the PDF unlocks the next button
            // even before a file is chosen. When offline, only a toast is shown and no state
            // changes.
            if (!getNugget().getCourseId().isEmpty() && !getNugget().isShouldAgree()) {
                enableNext();
            }
            handlePdfAttachments(getNugget().getPdfAttachment());
        } else {
            Toast.makeText(getActivityContext(), StringResources.no_internet_connection_available, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Enabling sets the exit-confirm flag and disabling clears it. hideAcknowledge leaves the flag
     * as it is.
     */
    private void enableAcknowledge() {
        if (acknowledgeButton != null) {
            acknowledgeButton.setVisibility(View.VISIBLE);
            acknowledgeButton.setAlpha(1.0f);
            acknowledgeButton.setEnabled(true);
            acknowledgeButton.setClickable(true);
            isExitConfirmRequired = true;
        }
    }

    private void disableAcknowledge() {
        if (acknowledgeButton != null) {
            acknowledgeButton.setVisibility(View.VISIBLE);
            acknowledgeButton.setAlpha(0.3f);
            acknowledgeButton.setEnabled(false);
            acknowledgeButton.setClickable(false);
            isExitConfirmRequired = false;
        }
    }

    private void hideAcknowledge() {
        if (acknowledgeButton != null) {
            acknowledgeButton.setVisibility(View.GONE);
        }
    }

    /**
     * Assumes getPdfAttachment is non-null, unlike the null check in updatePdfIcon.
     */
    private boolean hasPdfAttachment() {
        return getNugget().getPdfAttachment().size() > 0;
    }

    //Micro nugget notification
    private void showConsumedToast() {
        // Shown when the micro-notification extra is set, or on the last playlist item, and only
        // if the extras did not mark the nugget as already consumed. A nugget with an empty
        // classification type gets no feedback.
        if ((shouldShowMicroNotification || (isFromPlaylist && isLastItem)) && !isConsumed) {
            try {
                if (!isFinishing()) {
                    if (getNugget().getClassificationType() != null && !getNugget().getClassificationType().isEmpty()) {
                        GamificationUtils.showGamificationFeedback(getActivityContext(), getNugget(), "toast", getString(StringResources.gam_nugget_consumed), "consumed", new GamificationUtils.OkCallback() {
                            @Override
                            public void onOkClicked() {

                            }
                        });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Use this variant when the content comes from a supplied root view and bundle. initFromIntent
     * does the same lookups on the activity's own content and intent extras. Both register this
     * object with EventBus, so only one of them should run per instance.
     */
    protected void bindViews(View view, Bundle extras) {
        pdfIcon = view.findViewById(ViewIds.ivPdfAttachment);
        pdfLayout = view.findViewById(ViewIds.rlPdfAttachmentLayout);
        acknowledgeButton = view.findViewById(ViewIds.bAcknowledge);
        footer = view.findViewById(ViewIds.footer);
        previousButton = view.findViewById(ViewIds.ivPrevious);
        nextButton = view.findViewById(ViewIds.ivNext);
        this.extras = extras;
        isFromCourse = extras.getBoolean("is_from_course", false);
        isSequence = this.extras.getBoolean("sequence", false);
        courseType = this.extras.getString("courseType", "");
        isFromFeed = extras.getBoolean("isFromFeed", false);
        shouldShowMicroNotification = extras.getBoolean("shouldShowMicroNot", false);
        isFromPlaylist = extras.getBoolean("is_from_playlist", false);
        isConsumed = extras.getBoolean("isConsumed", false);
        // A courseType of "completed" in any letter case makes recordConsumption skip course
        // nuggets.
        if (courseType.equalsIgnoreCase("completed"))
            isCourseCompleted = true;
        initToolbar();
        EventBus.getDefault().register(this);
    }

    protected void initFromIntent() {
        pdfIcon = findViewById(ViewIds.ivPdfAttachment);
        pdfLayout = findViewById(ViewIds.rlPdfAttachmentLayout);
        acknowledgeButton = findViewById(ViewIds.bAcknowledge);
        footer = findViewById(ViewIds.footer);
        previousButton = findViewById(ViewIds.ivPrevious);
        nextButton = findViewById(ViewIds.ivNext);
        extras = getIntent().getExtras();
        isFromCourse = extras.getBoolean("is_from_course", false);
        isSequence = extras.getBoolean("sequence", false);
        courseType = extras.getString("courseType", "");
        isFromFeed = extras.getBoolean("isFromFeed", false);
        shouldShowMicroNotification = extras.getBoolean("shouldShowMicroNot", false);
        isConsumed = extras.getBoolean("isConsumed", false);
        isFromPlaylist = extras.getBoolean("is_from_playlist", false);
        if (courseType.equalsIgnoreCase("completed"))
            isCourseCompleted = true;
        initToolbar();
        EventBus.getDefault().register(this);
    }

    /*
   Adjust footer
    */
    protected void updatePagination() {
        // Examples: count 1 shows only the next button labelled done or finish. With count 5, pos
        // 0 shows next and back, pos 4 shows previous and done or finish, and pos 2 shows next and
        // previous. The count == 1 test comes first, so a single item never gets a back button.
        // The last two footer layouts also set isLastItem.
        if (extras != null && extras.containsKey("Count")) {
            hasCount = true;
            count = extras.getInt("Count");
            position = extras.getInt("Pos", 0);
            if (count == 1) {
                footer.setVisibility(View.VISIBLE);
                previousButton.setVisibility(View.GONE);
                nextButton.setVisibility(View.VISIBLE);
                nextButton.setText(isFromCourse ? StringResources.done : StringResources.finish);
                isLastItem = true;
            } else if (position == 0 && count > 1) {
                footer.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
                nextButton.setText(StringResources.next);
                previousButton.setVisibility(View.VISIBLE);
                previousButton.setText(StringResources.back);
            } else if (position == count - 1) {
                footer.setVisibility(View.VISIBLE);
                previousButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
                nextButton.setText(isFromCourse ? StringResources.done : StringResources.finish);
                previousButton.setText(StringResources.previous);
                isLastItem = true;
            } else {
                footer.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
                previousButton.setVisibility(View.VISIBLE);
                nextButton.setText(StringResources.next);
                previousButton.setText(StringResources.previous);
            }
            // In sequence mode, next is enabled only when the nugget is completed in its course
            // and either needs no agreement or has already been agreed. Otherwise next is dimmed
            // to 0.4 until enableNext runs.
            if (isSequence) {
                if ((getNugget().isNuggetInCourseCompleted() && getNugget().isShouldAgree() && getNugget().getFeedAgreedAt() > 0L) ||
                        (getNugget().isNuggetInCourseCompleted() && !getNugget().isShouldAgree())) {
                    nextButton.setEnabled(true);
                    nextButton.setAlpha(1.0f);
                } else {
                    nextButton.setEnabled(false);
                    nextButton.setAlpha(0.4f);
                }
            }
        } else {
            if (footer != null) {
                footer.setVisibility(View.GONE);
            }
        }
    }

    protected void goToPrevious() {
        // Both buttons are disabled first so a double tap cannot trigger two navigations before
        // finish takes effect.
        previousButton.setEnabled(false);
        nextButton.setEnabled(false);
        // At the first item, the screen returns RESULT_OK and just closes. Otherwise the playlist
        // is asked to open position - 1 before this screen finishes.
        if (position == 0) {
            setResult(RESULT_OK);
        } else if (position > count) {
            return;
        } else if (PlaylistActivity.instance != null) {
            PlaylistActivity.instance.navigateToPosition(position - 1, false, true);
        }
        finish();
    }


    protected void goToNext() {
        previousButton.setEnabled(false);
        nextButton.setEnabled(false);
        // On the last item, position + 1 equals count, for example 3 with count 3. What happens
        // then is up to navigateToPosition.
        if (position > count) {
            return;
        } else if (PlaylistActivity.instance != null) {
            PlaylistActivity.instance.navigateToPosition(position + 1, true, false);
        }
        finish();
    }

    /*
    Marks a nugget without PDF attachment as completed
     */
    protected void completeNugget() {
        if (getNugget() != null) {
            if (!hasPdfAttachment()) {
                recordConsumption();
                if (!getNugget().isShouldAgree()) {
                    enableNext();
                }
                if (!getNugget().getCourseId().isEmpty()) {
                    getNugget().setNuggetInCourseCompleted(true);
                } else {
                    getNugget().setFeedConsumedAt((new Date()).getTime());
                }
                updateAcknowledgeState();
            }
        } else {
            return;
        }
    }

    /**
     * Decision table: a nugget needing no agreement hides the button. A nugget needing agreement
     * enables it only when it is completed and has no agreed timestamp yet; otherwise it stays
     * visible but disabled, either because it is not completed yet or was already agreed.
     */
    protected void updateAcknowledgeState() {
        if (acknowledgeButton != null) {
            if (getNugget() != null && getNugget().isShouldAgree()) {
                if (isNuggetCompleted() && getNugget().getFeedAgreedAt() == 0L) {
                    enableAcknowledge();
                } else {
                    disableAcknowledge();
                }
            } else {
                hideAcknowledge();
            }
        }
    }

    /**
     * Unlike completeNugget, this sets the completion flag before choosing the follow-up, and
     * records consumption last. Nuggets that need agreement refresh the acknowledge button, while
     * the others unlock next.
     */
    protected void completeWithoutPdf() {
        if (!hasPdfAttachment()) {
            if (!getNugget().getCourseId().isEmpty()) {
                getNugget().setNuggetInCourseCompleted(true);
            } else {
                getNugget().setFeedConsumedAt((new Date()).getTime());
            }
            if (getNugget().isShouldAgree()) {
                updateAcknowledgeState();
            } else {
                enableNext();
            }
            recordConsumption();
        }
    }

    protected abstract Nugget getNugget();

    @Override
    public void onBackPressed() {
        // A pending acknowledgment shows the confirm dialog instead of leaving. Otherwise back
        // runs normally, and for paginated screens the playlist screen is finished too.
        if (isExitConfirmRequired) {
            showExitConfirmDialog(this);
        } else {
            super.onBackPressed();
            if (hasCount) PlaylistActivity.instance.finish();
        }
    }

    /**
     * Delivered on the main thread, and marks the course as done so later recordConsumption calls
     * skip the course branch.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCourseDoneEventTriggered(CourseDoneEvent courseDoneEvent) {
        isCourseCompleted = true;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Balances the registration done in bindViews or initFromIntent.
        EventBus.getDefault().unregister(this);
    }


    protected abstract Nugget getPlaylistNugget();

    protected abstract Context getActivityContext();


    @Override
    public void setContentView(View view) {
        super.setContentView(view);
    }

    protected void setPdfAttachment() {
        // When user overrides are allowed, the attachment list is fetched asynchronously and a
        // non-empty result replaces the nugget's list. An empty or null result, with no existing
        // attachments, records consumption at once because there is no PDF left to open. The icon
        // is refreshed in every case.
        if (getNugget().isAllowUserOverrides()) {
            PdfHelper.fetchPdfItems(getNugget().getKey(), NuggetDetailActivity.this, getNugget().getClassificationType())
                    .continueWith(new Continuation<ArrayList<PdfItem>, Object>() {
                        @Override
                        public Object then(Task<ArrayList<PdfItem>> task) throws Exception {
                            ArrayList<PdfItem> pdfItems = task.getResult();
                            if (pdfItems != null && pdfItems.size() > 0) {
                                if (getNugget() != null) {
                                    getNugget().setPdfAttachment(pdfItems);
                                }
                            } else {
                                if (getNugget().getPdfAttachment() == null || getNugget().getPdfAttachment().size() == 0) {
                                    recordConsumption();
                                }
                            }
                            updatePdfIcon();
                            return null;
                        }
                    });
        } else {
            updatePdfIcon();
        }
    }

}
