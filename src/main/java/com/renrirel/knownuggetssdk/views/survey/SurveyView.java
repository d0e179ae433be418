/*
 * Shows one survey or poll item as a scrollable list of questions, with an author header, a
 * thumbnail, like and comment counts, a bookmark toggle, PDF attachments and an optional
 * acknowledge button. Callers set playlist or session context with setInPlayList and then call
 * initialize, which inflates the layout, binds views and loads either a flat question list or the
 * first of several linked sections. Answer callbacks from QuestionAdapter choose which section
 * comes next, and a submit click runs collectAnswers, which validates and records every answer and
 * then calls finishSection. finishSection either loads the next section or sends all collected
 * responses, records consumption for the current mode and ends with finishConsumption, which moves
 * on in the playlist or goes back. The like and comment counts arrive through NuggetCountTracker
 * callbacks, which stay registered until the view is detached.
 */
package com.renrirel.knownuggetssdk.views.survey;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bolts.Continuation;
import bolts.Task;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.appbar.AppBarLayout;
import com.renrirel.knownuggetssdk.ColorResources;
import com.renrirel.knownuggetssdk.DrawableResources;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.StringResources;
import com.renrirel.knownuggetssdk.MapUtils;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.activities.PdfRenderActivity;
import com.renrirel.knownuggetssdk.activities.PlaylistActivity;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.PdfItem;
import com.renrirel.knownuggetssdk.modelClasses.QuestionItem;
import com.renrirel.knownuggetssdk.modelClasses.TimeAgo;
import com.renrirel.knownuggetssdk.modelClasses.Typefaces;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.survey.adapter.QuestionAdapter;
import com.renrirel.knownuggetssdk.data.quiz.ResponseTracker;
import com.renrirel.knownuggetssdk.utils.BookmarkActions;
import com.renrirel.knownuggetssdk.utils.Config;
import com.renrirel.knownuggetssdk.utils.DialogUtils;
import com.renrirel.knownuggetssdk.utils.FrescoImageLoader;
import com.renrirel.knownuggetssdk.utils.GamificationUtils;
import com.renrirel.knownuggetssdk.utils.NetworkUtils;
import com.renrirel.knownuggetssdk.utils.NuggetCountTracker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Serves as the like layout's click listener, the adapter's answer and submit listener, and the
 * count tracker's listener, so all of those callbacks land on this one instance.
 */
public class SurveyView extends FrameLayout implements View.OnClickListener, QuestionAdapter.AnswerListener, QuestionAdapter.SubmitListener, NuggetCountTracker.CountListener {
    /**
     * nugget is the item being answered. playlistNugget, when set, supplies the playlist key sent
     * with responses and is the item that gets acknowledged and time-stamped in playlist mode.
     */
    private Nugget nugget, playlistNugget;
    private Activity activity;
    private ImageView likeIcon, commentIcon, bookmarkIcon, pdfIcon;
    private TextView likeCount, commentCount, authorText, timeStamp;
    private RelativeLayout likeLayout, notesLayout, commentsLayout, bookmarkLayout, pdfLayout;
    private SimpleDraweeView thumbnailView;
    /**
     * Read by the bookmark click handler to choose between adding and removing; set by both
     * bookmark methods and by the asynchronous bookmark check.
     */
    private Boolean bookmarked = false;
    private RecyclerView surveyList;
    private QuestionAdapter adapter;
    private int fontStyle = Config.FONT_LIGHT;
    /**
     * Used to detect the last playlist item (index equal to size minus one) and to navigate to
     * index plus one when the survey ends.
     */
    private int playlistIndex, playlistSize;
    /**
     * inPlaylist and inSession come from setInPlayList, standalone from initialize; liked mirrors
     * the user's like state and is read by toggleLike and onLikeCountChanged.
     */
    private boolean inPlaylist, standalone, inSession, liked;
    /**
     * Checked only in session mode; it defaults to true, so session consumption is recorded unless
     * setInPlayList turns it off.
     */
    private boolean recordConsumption = true;
    /**
     * Elapsed-realtime stamp of the last accepted like tap, used for the 500 ms debounce in
     * toggleLike.
     */
    private long lastClickTime = 0;
    private OnRecordConsumptionListener consumptionListener;
    private Button acknowledgeButton;
    private User user;
    private NuggetCountTracker engagementTask;
    private boolean isPoll = false;
    private boolean skipToast = false;
    private boolean showConsumedToast;
    /**
     * Entries build up across sections, each holding the question index, the response and the
     * section id. The whole batch is sent once finishSection reaches submit.
     */
    ArrayList<HashMap<String, Object>> responses = new ArrayList<>();
    /**
     * Maps section id to section data; built in initialize only when the item has sections and an
     * initial section, and left null on the flat question path.
     */
    HashMap<String, HashMap<String, Object>> sectionsMap;
    private ArrayList<QuestionItem> questions;
    private HashMap<String, Object> currentSection;
    /**
     * nextSection is the section's raw "nextSection" value ("submit", "next" or a section id).
     * targetSection is the resolved default destination. nextSectionId is what finishSection
     * follows, and answer callbacks may overwrite it for branching.
     */
    private String sectionId,
            nextSection,
            nextSectionId,
            targetSection;
    /**
     * Reset on each section load. Once a branching answer has set nextSectionId, a later callback
     * without a branch map leaves that choice in place.
     */
    private boolean answerSelected = false;
    private SurveyHelper surveyHelper;

    public interface OnRecordConsumptionListener {
        void onRecordConsumptionRaised();
    }

    /**
     * Changes only the icon and the local flag that the bookmark click handler reads.
     */
    public void addBookmark() {
        bookmarkIcon.setImageResource(DrawableResources.bookmark_active);
        bookmarked = true;
    }

    /**
     * Detaches the tracker's listeners so count callbacks stop reaching a detached view. Clearing
     * the field makes a repeated call do nothing.
     */
    private void cancelEngagementTask() {
        if (engagementTask != null) {
            engagementTask.removeListeners();
            engagementTask = null;
        }
    }

    /**
     * Does nothing when responses is null; each call adds one entry, so a question answered in two
     * passes would produce two entries.
     */
    private void addResponse(int question, Object response, String sectionID) {
        if (responses != null) {
            HashMap<String, Object> res = new HashMap<>();
            res.put("question", question);
            res.put("response", response);
            res.put("sectionID", sectionID);
            responses.add(res);
        }
    }

    private void showToast(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }


    /**
     * Only URL-bearing items are listed, and the clicked position indexes that filtered list.
     * Unnamed files are numbered by how many URL-bearing items precede them, plus one.
     * For example, [named "A", unnamed, unnamed] gives "A", "2.pdf", "3.pdf". Entries without a
     * URL are left out.
     */
    private void showPdfChooser(List<PdfItem> attachments) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(StringResources.choose_a_file);
        // Sized for every attachment and trimmed by Arrays.copyOf below, so slots for skipped
        // URL-less entries are not shown as blank rows.
        String[] urls = new String[attachments.size()];
        // Filled in step with the name array, so a dialog position indexes the same attachment
        // here.
        final List<PdfItem> items = new ArrayList<>();
        int cntNonNullItems = 0;
        for (int i = 0; i < attachments.size(); i++) {
            if (attachments.get(i).getUrl() != null) {
                if (attachments.get(i).getName() != null) {
                    urls[cntNonNullItems] = attachments.get(i).getName();
                } else {
                    urls[cntNonNullItems] = cntNonNullItems + 1 + ".pdf";
                }
                items.add(attachments.get(i));
                cntNonNullItems++;
            }
        }
        builder.setItems(Arrays.copyOf(urls, cntNonNullItems), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int position) {
                Intent intent = new Intent(activity, PdfRenderActivity.class);
                intent.putExtra("url", items.get(position).getUrl());
                activity.startActivity(intent);
            }
        });
        builder.create().show();
    }

    private void expandAppBar() {

        // Searches only this view's hierarchy and does nothing if no app bar is found; called on
        // every section load so the header is visible again.
        AppBarLayout appBarLayout = findViewById(ViewIds.appBarLayout);
        if (appBarLayout != null) {
            appBarLayout.setExpanded(true, true);
        }

    }

    /**
     * Requires every question in the list to have an answer, not just the current one. Text
     * answers are trimmed, so "  " counts as empty. Multi-choice counts as answered when at least
     * one option is picked. A question of any other type leaves answer null and fails the check.
     */
    private boolean validateAnswers(List<QuestionItem> questions) {

        for (int i = 0; i < questions.size(); i++) {
            String answer = null;
            if (questions.get(i).getType().equalsIgnoreCase("text")) {
                if (questions.get(i).getUserAnswer() != null) {
                    answer = questions.get(i).getUserAnswer().trim();
                }
            } else if (questions.get(i).getType().equalsIgnoreCase("mcq")) {
                answer = questions.get(i).getUserOptionIndex();
            } else if (questions.get(i).getType().equalsIgnoreCase("mcq-multi")) {
                if (questions.get(i).getUserOptions().size() > 0) {
                    answer = "present";
                }
            } else if (questions.get(i).getType().equalsIgnoreCase("rating") || questions.get(i).getType().equalsIgnoreCase("nps")) {
                answer = questions.get(i).getUserRating();
            }

            if (answer == null || answer.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Sets targetSection, and for most cases nextSectionId, from the section's nextSection value.
     * Example: "next" with nextSectionID "s2" present in sectionsMap sets targetSection to "s2"
     * and returns, leaving nextSectionId as "s2" from setRecyclerView. If "s2" is missing, or the
     * value is "submit", null or an unknown id, both fields fall through to "submit". A value
     * naming an existing section sets both fields to it directly.
     */
    private void resolveNextSection() {

        if (nextSection != null && !nextSection.equalsIgnoreCase("submit")) {

            if (nextSection.equalsIgnoreCase("next")) {
                targetSection = MapUtils.getStringFromMap(currentSection, "nextSectionID");
                if (targetSection != null && !targetSection.isEmpty() && sectionsMap.get(targetSection) != null) {
                    return;
                }
            } else if (sectionsMap.get(nextSection) != null) {
                nextSectionId = targetSection = nextSection;
                return;
            }
        }
        nextSectionId = targetSection = "submit";
    }

    /**
     * Validation covers the whole list and runs before anything is recorded, so a failure on the
     * first pass returns with nothing added; otherwise every question is added in order. Example:
     * three answered questions add three responses and call finishSection on index 2. Multi-choice
     * questions never set answer and always take the "multiple" branch.
     */
    private void collectAnswers(List<QuestionItem> questions) {

        String answer, answerType;
        for (int i = 0; i < questions.size(); i++) {

            answer = null;
            answerType = null;

            if (questions.get(i).getType().equalsIgnoreCase("text")) {
                answer = questions.get(i).getUserAnswer();
                answerType = "single";
            } else if (questions.get(i).getType().equalsIgnoreCase("mcq")) {
                answer = questions.get(i).getUserOptionIndex();
                answerType = "single";
            } else if (questions.get(i).getType().equalsIgnoreCase("mcq-multi")) {
                answerType = "multiple";
            } else if (questions.get(i).getType().equalsIgnoreCase("rating") || questions.get(i).getType().equalsIgnoreCase("nps")) {
                answer = questions.get(i).getUserRating();
                answerType = "single";
            }

            if (answerType != null && answerType.equals("single") && answer != null && !answer.isEmpty()) {

                // Because the first pass already checks all questions, a failure here shows the
                // mandatory-fields toast and stops before any response of this submit is stored.
                if (!validateAnswers(questions)) {
                    showToast(getContext().getString(StringResources.all_fields_are_mandatory));
                    return;
                }

                addResponse(i, answer, sectionId);
                if (nugget != null && questions != null && questions.get(i) != null && nugget.getKey() != null) {
                    // Besides the batched entry, each answer is passed to ResponseTracker with its
                    // index and both keys; the playlist key is null outside a playlist.
                    ResponseTracker.recordResponse(getContext(), i, answer, playlistNugget != null ? playlistNugget.getKey() : null, nugget.getKey());
                }

                // Advancing only after the last question makes one submit trigger a single section
                // change or final submission.
                if (i == questions.size() - 1) finishSection();

            } else if (answerType != null && answerType.equals("multiple") && questions.get(i).getUserOptions() != null && !(questions.get(i).getUserOptions().isEmpty())) {

                if (!validateAnswers(questions)) {
                    showToast(getContext().getString(StringResources.all_fields_are_mandatory));
                    return;
                }

                addResponse(i, questions.get(i).getUserOptions(), sectionId);
                if (nugget != null && questions != null && questions.get(i) != null && nugget.getKey() != null) {
                    ResponseTracker.recordResponse(getContext(), i, questions.get(i).getUserOptions(), playlistNugget != null ? playlistNugget.getKey() : null, nugget.getKey());
                }

                if (i == questions.size() - 1) finishSection();

            } else {

                // Covers unanswered questions and types the branches above do not recognise; both
                // fail validation here because answer is still null.
                if (!validateAnswers(questions)) {
                    showToast(getContext().getString(StringResources.all_fields_are_mandatory));
                    return;
                }

                if (i == questions.size() - 1) finishSection();
            }
        }
    }

    /**
     * Subscribes this view to live like and comment counts under the "general" category; no
     * tracker is created when the key is null or empty. onDetachedFromWindow releases it.
     */
    private void loadEngagement() {
        if (nugget.getKey() != null && !nugget.getKey().isEmpty()) {
            engagementTask = new NuggetCountTracker();
            engagementTask.setListener(this);
            engagementTask.attachListeners(getContext(), "general", nugget.getKey());
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    public void initialize(Nugget nugget, User user, Activity context, boolean standalone, boolean isPoll, boolean skipToast) {
        if (inPlaylist) {
            // The offline dialog is shown only in playlist mode, and its OK button moves on to the
            // next playlist item.
            if (!NetworkUtils.isNetworkAvailable(getContext())) {
                showNoInternetDialog();
            }
        }
        this.nugget = nugget;
        this.user = user;
        this.activity = context;
        this.standalone = standalone;
        this.isPoll = isPoll;
        this.skipToast = skipToast;
        hideActionBar();
        // hideActionBar and the orientation call need activity, so it is assigned before them.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setBackgroundColor(Color.parseColor("#FFFFFF"));
        // Attaches the inflated layout to this FrameLayout, so the findViewById calls in bindViews
        // search it.
        LayoutInflater.from(getContext()).inflate(LayoutIds.view_survey, this, true);
        bindViews();
        setLike();
        loadEngagement();
        showAuthor();
        setThumbnail();
        setNotes();
        setComments();
        setBookmark();
        setupPdfAttachment();
        setupAcknowledgeButton();
        surveyList.setLayoutManager(new LinearLayoutManager(getContext()));

        String initSection = nugget.getInitSection();
        // Sectioned items need both a sections list and a non-empty initial section id; otherwise
        // the flat payload question list is used.
        if (nugget.getSections() != null && initSection != null && !initSection.isEmpty()) {
            sectionsMap = SurveyHelper.getSectionsMap(nugget.getSections());
            setRecyclerView(initSection);
        } else if (nugget.getPayload() != null && nugget.getPayload().getQuestions() != null) {
            setRecyclerView(nugget.getPayload().getQuestions());
        } else {
            goBack();
        }
    }

    private void hideActionBar() {
        // Casts activity to AppCompatActivity, so a host of another activity type gets a
        // ClassCastException here.
        if (((AppCompatActivity) activity).getSupportActionBar() != null) {
            ((AppCompatActivity) activity).getSupportActionBar().hide();
        }
    }

    /**
     * Shown only when the item requires agreement. A positive feedAgreedAt means it was already
     * acknowledged, so the button is dimmed to 0.3 alpha and disabled. Otherwise a click records
     * the acknowledgement on the playlist item or the item itself, then shows a confirmation whose
     * OK closes the activity (and the playlist activity in playlist mode).
     */
    private void setupAcknowledgeButton() {

        if (nugget != null && nugget.isShouldAgree()) {
            final long feedAgreedAt = nugget.getFeedAgreedAt();
            acknowledgeButton.setVisibility(View.VISIBLE);

            if (feedAgreedAt > 0L) {
                acknowledgeButton.setAlpha(0.3f);
                acknowledgeButton.setEnabled(false);
                acknowledgeButton.setClickable(false);
            } else {
                acknowledgeButton.setVisibility(View.VISIBLE);
                acknowledgeButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (inPlaylist) {
                            if (playlistNugget == null) return;

                            Helper.recordAcknowledge(getContext(), playlistNugget);
                            try {
                                // Skips the dialog when the activity is gone or finishing; the
                                // acknowledgement above is still recorded.
                                if (activity == null || activity.isFinishing())
                                    return;
                                DialogUtils.showResConfirmDialog(getContext(), StringResources.acknowledged, StringResources.acknowledged_msg, false, false, new DialogUtils.ConfirmDialogListener() {
                                    @Override
                                    public void onCancelClicked() {

                                    }

                                    @Override
                                    public void onOkClicked() {
                                        if (activity != null)
                                            activity.finish();
                                        if (PlaylistActivity.instance != null)
                                            PlaylistActivity.instance.finish();
                                    }
                                });
                            } catch (Exception e) {
                                //Ignored
                            }

                        } else {
                            if (nugget == null) {
                                return;
                            }
                            Helper.recordAcknowledge(getContext(), nugget);
                            try {
                                if (activity == null || activity.isFinishing())
                                    return;
                                DialogUtils.showResConfirmDialog(getContext(), StringResources.acknowledged, StringResources.acknowledged_msg, false, false, new DialogUtils.ConfirmDialogListener() {
                                    @Override
                                    public void onCancelClicked() {
                                        // Nothing to implement
                                    }

                                    @Override
                                    public void onOkClicked() {
                                        activity.finish();
                                    }
                                });
                            } catch (Exception e) {
                                //Ignored
                            }
                        }
                    }
                });
            }
        } else {
            acknowledgeButton.setVisibility(View.GONE);
        }
    }

    /**
     * Made non-cancelable so the user must press OK, which either moves the playlist forward by
     * one or goes back.
     */
    private void showNoInternetDialog() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getContext());
        builder.setTitle(StringResources.no_internet_connection);
        builder.setMessage(StringResources.please_connect_try_again);
        builder.setNeutralButton(StringResources.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (inPlaylist) {
                    PlaylistActivity.instance.navigateToPosition(playlistIndex + 1, true, false);
                } else {
                    goBack();
                }
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Must run after inflation; before that, every lookup returns null.
     */
    private void bindViews() {
        notesLayout = findViewById(ViewIds.rlNotesLayout);
        commentsLayout = findViewById(ViewIds.rlCommentsLayout);
        bookmarkLayout = findViewById(ViewIds.rlBookmarkLayout);
        bookmarkIcon = findViewById(ViewIds.ivBookmark);

        likeLayout = findViewById(ViewIds.rlLikeLayout);
        likeIcon = findViewById(ViewIds.ivLike);
        likeCount = findViewById(ViewIds.tvLikeCount);
        authorText = findViewById(com.renrirel.knownuggetssdk.ViewIds.authorText);
        timeStamp = findViewById(com.renrirel.knownuggetssdk.ViewIds.timeStamp);
        TextView bookmarkCount = findViewById(ViewIds.tvBookmarkCount);
        thumbnailView = findViewById(ViewIds.ivThumbnail);
        surveyList = findViewById(com.renrirel.knownuggetssdk.ViewIds.surveyList);
        acknowledgeButton = findViewById(ViewIds.bAcknowledge);
        pdfIcon = findViewById(ViewIds.ivPdfAttachment);
        pdfLayout = findViewById(ViewIds.rlPdfAttachmentLayout);
        commentIcon = findViewById(ViewIds.ivComment);
        commentCount = findViewById(ViewIds.tvCommentCount);
    }

    /**
     * The author line shows the user passed to initialize, as first and last name separated by a
     * space.
     */
    private void showAuthor() {
        authorText.setTypeface(Typefaces.get(getContext(), fontStyle));
        timeStamp.setTypeface(Typefaces.get(getContext(), fontStyle));
        authorText.setText(String.format("%s %s", user.getFirstName(), user.getLastName()));
        showTimeStamp();
    }

    /**
     * In playlist mode the playlist item's feed time is used, and the text is left unchanged when
     * it is zero or when no playlist item is set. Otherwise the feed time is used when positive
     * and the creation time when it is not.
     */
    private void showTimeStamp() {
        timeStamp.setTypeface(Typefaces.get(getContext(), Config.FONT_LIGHT));
        timeStamp.setTextColor(getResources().getColor(ColorResources.kncolorOtherText));
        if (inPlaylist) {
            if (playlistNugget == null) {
                return;
            }
            if (playlistNugget.getFeedCreatedAt() > 0) {
                timeStamp.setText(TimeAgo.getTimeAgo(getContext(), playlistNugget.getFeedCreatedAt()));
            }
        } else {
            if (nugget.getFeedCreatedAt() > 0) {
                timeStamp.setText(TimeAgo.getTimeAgo(getContext(), nugget.getFeedCreatedAt()));
            } else {
                timeStamp.setText(TimeAgo.getTimeAgo(getContext(), nugget.getCreatedAt()));
            }
        }
    }

    /**
     * One attachment opens directly in PdfRenderActivity, several open the chooser, and none or a
     * null list hides the attachment area. Connectivity is checked at click time, not at setup.
     */
    private void setupPdfAttachment() {
        if (nugget.getPdfAttachment() != null && nugget.getPdfAttachment().size() == 1) {
            pdfIcon.setImageResource(DrawableResources.ic_pdf_active);
            pdfIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (NetworkUtils.isNetworkAvailable(getContext())) {
                        Intent i = new Intent(activity, PdfRenderActivity.class);
                        i.putExtra("url", nugget.getPdfAttachment().get(0).getUrl());
                        activity.startActivity(i);
                    } else {
                        Toast.makeText(activity, StringResources.no_internet_connection_available, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            if (nugget.getPdfAttachment() != null && nugget.getPdfAttachment().size() > 0) {
                pdfIcon.setImageResource(DrawableResources.ic_pdf_active);
                pdfIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (NetworkUtils.isNetworkAvailable(getContext())) {
                            showPdfChooser(nugget.getPdfAttachment());
                        } else {
                            Toast.makeText(activity, StringResources.no_internet_connection_available, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            } else {
                pdfIcon.setImageResource(DrawableResources.ic_pdf_inactive);
                pdfLayout.setVisibility(View.GONE);
            }
        }
    }

    private void loadLikeState() {
        // The result arrives asynchronously and sets the liked flag and icon; toggleLike and
        // onLikeCountChanged then rely on that flag.
        NuggetCountTracker.isNuggetLiked(getContext(), nugget).continueWith(new Continuation<Boolean, Object>() {
            @Override
            public Object then(Task<Boolean> task) {
                if (task.getResult()) {
                    liked = true;
                    likeIcon.setImageResource(DrawableResources.like_active);
                } else {
                    liked = false;
                    likeIcon.setImageResource(DrawableResources.like_inactive);
                }
                return null;
            }
        });
    }

    /**
     * The adapter's questions carry the user's current answers, so validation and collection read
     * them from there.
     */
    private void submitSurvey() {
        collectAnswers(adapter.getQuestions());
    }

    private void sendResponses() {
        // Sends everything gathered in responses across all visited sections in one call, tagged
        // "general" and with the playlist key when there is one.
        if (nugget != null) {
            Helper.respondToQuiz(getContext(), nugget.getKey(), responses, "general", playlistNugget == null ? null : playlistNugget.getKey());
        }
    }

    /**
     * A nextSectionId other than "submit" loads that section and stops there. Otherwise responses
     * are sent and consumption is recorded by mode: session first (only when recordConsumption is
     * set, using the playlist key), then playlist (only on the last item, e.g. index 4 of size 5),
     * then standalone. A dialog follows, and it tells offline users their data will sync later.
     */
    private void finishSection() {
        if (nextSectionId != null && !nextSectionId.equalsIgnoreCase("submit")) {
            setRecyclerView(nextSectionId);
        } else {
            sendResponses();
            // inSession is tested before inPlaylist, so an item that is both takes only the
            // session path.
            if (inSession) {
                if (recordConsumption) {
                    Helper.recordConsumptionEvent(getContext(), nugget, playlistNugget.getKey());
                    if (consumptionListener != null) {
                        consumptionListener.onRecordConsumptionRaised();
                    }
                }
            } else if (inPlaylist) {
                if (playlistIndex == playlistSize - 1) {
                    if (playlistNugget != null) {
                        Helper.recordConsumptionEventWithoutSession(getContext(), playlistNugget);
                        if (consumptionListener != null) {
                            consumptionListener.onRecordConsumptionRaised();
                        }
                    }
                }
            } else if (standalone) {
                Helper.recordConsumptionEventWithoutSession(getContext(), nugget);
                if (consumptionListener != null) {
                    consumptionListener.onRecordConsumptionRaised();
                }
            }
            if (!NetworkUtils.isNetworkAvailable(getContext())) {
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getContext());
                builder.setTitle(StringResources.survey_submitted_success);
                builder.setMessage(StringResources.data_sync_when_device_comes_online);
                builder.setCancelable(false);
                // Both the OK button and the cancel listener lead to finishConsumption, so however
                // the dialog closes the view still moves on.
                builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finishConsumption();
                    }

                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finishConsumption();
                    }
                });
                builder.show();
            } else {
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getContext());
                builder.setTitle(StringResources.success);
                builder.setMessage(StringResources.survey_completed);
                builder.setCancelable(false);
                builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finishConsumption();
                    }

                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finishConsumption();
                    }
                });
                builder.show();
            }
        }
    }

    /**
     * Playlist mode can show the consumed toast (when showConsumedToast is set and skipToast is
     * not), then navigates to the next index and finishes the hosting activity. Outside a
     * playlist, a poll without skipToast shows the poll-submitted toast before going back. Every
     * other case just goes back or advances.
     */
    private void finishConsumption() {
        if (inPlaylist) {
            if (showConsumedToast && !skipToast) {
                GamificationUtils.showGamificationFeedback(getContext(), playlistNugget, "toast", getContext().getString(StringResources.gam_nugget_consumed), "consumed", new GamificationUtils.OkCallback() {
                    @Override
                    public void onOkClicked() {

                    }
                });
                if (inPlaylist) {
                    PlaylistActivity.instance.navigateToPosition(playlistIndex + 1, true, false);
                    ((Activity) getContext()).finish();
                } else {
                    goBack();
                }
            } else {
                if (inPlaylist) {
                    PlaylistActivity.instance.navigateToPosition(playlistIndex + 1, true, false);
                    ((Activity) getContext()).finish();
                } else {
                    goBack();
                }
            }
        } else if (isPoll && !skipToast) {

            GamificationUtils.showGamificationFeedback(getContext(), nugget, "toast", getContext().getString(StringResources.gam_poll_submit), "submitted", new GamificationUtils.OkCallback() {
                @Override
                public void onOkClicked() {

                }
            });

            if (inPlaylist) {
                PlaylistActivity.instance.navigateToPosition(playlistIndex + 1, true, false);
                ((Activity) getContext()).finish();
            } else {
                goBack();
            }

        } else {
            if (inPlaylist) {
                PlaylistActivity.instance.navigateToPosition(playlistIndex + 1, true, false);
                ((Activity) getContext()).finish();
            } else {
                goBack();
            }
        }
    }

    /**
     * Leaves the screen through the activity's back handling; any exception is printed and the
     * view stays.
     */
    private void goBack() {
        try {
            activity.onBackPressed();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Taps less than 500 ms apart are ignored, e.g. taps at 1000 ms and 1300 ms count once. The
     * count label is updated right away from its own text. Unliking floors at zero through max(1,
     * count) - 1, so 3 becomes 2 and 0 stays 0. onLikeCountChanged later overwrites the label with
     * the tracker's value.
     */
    private void toggleLike() {
        //Prevent rapid clicking on like
        if (SystemClock.elapsedRealtime() - lastClickTime < 500) return;
        lastClickTime = SystemClock.elapsedRealtime();
        if (liked) {
            liked = false;
            NuggetCountTracker.unlikeNugget(getContext(), nugget);
            likeIcon.setImageResource(DrawableResources.like_inactive);
            int count = Integer.parseInt(likeCount.getText().toString());
            likeCount.setText(Integer.toString(Math.max(1, count) - 1));
        } else {
            liked = true;
            NuggetCountTracker.likeNugget(getContext(), nugget);
            likeIcon.setImageResource(DrawableResources.like_active);
            int count = Integer.parseInt(likeCount.getText().toString());
            likeCount.setText(Integer.toString(count + 1));
        }
    }

    /**
     * Hidden entirely in session mode. Otherwise the layout stays disabled until the asynchronous
     * bookmark check returns, so a tap cannot toggle an unknown state, and the result sets the
     * icon and flag.
     */
    public void setBookmark() {

        if (inSession) {
            bookmarkLayout.setVisibility(GONE);
        } else {
            bookmarkLayout.setEnabled(false);
            bookmarkLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!bookmarked) {
                        addBookmark();
                    } else {
                        removeBookmark();
                    }
                }
            });

            BookmarkActions.BookmarkManager.isBookmarked(getContext(), nugget).continueWith(new Continuation<Boolean, Object>() {
                @Override
                public Object then(Task<Boolean> task) {
                    bookmarkLayout.setEnabled(true);
                    if (task.getResult()) {
                        bookmarkIcon.setImageResource(DrawableResources.bookmark_active);
                        bookmarked = true;
                    } else {
                        bookmarkIcon.setImageResource(DrawableResources.bookmark_inactive);
                        bookmarked = false;
                    }
                    return null;
                }
            });
        }

    }


    /**
     * Hides the notes area when the item's notes are the empty string.
     */
    public void setNotes() {
        final String notes = nugget.getNotes();
        if (notes.equals("")) {
            notesLayout.setVisibility(GONE);
        } else {
            notesLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }

    /**
     * The comments area is always hidden here, even though comment counts still update the bound
     * views.
     */
    public void setComments() {
        commentsLayout.setVisibility(View.GONE);
    }


    //Remove Bookmark
    public void removeBookmark() {

        BookmarkActions.BookmarkManager.removeBookmark(getContext(), nugget);
        bookmarkIcon.setImageResource(DrawableResources.bookmark_inactive);
        bookmarked = false;
    }

    //Setup thumbnail
    public void setThumbnail() {
        try {
            String pictureUrl = nugget.getThumbnail();
            if (pictureUrl.equals("")) {
                pictureUrl = user.getAvatar();
            }

            FrescoImageLoader.loadDefault(thumbnailView, pictureUrl);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Casts the given context to the listener interface, so a context that does not implement it
     * throws ClassCastException. Until this is called, consumption is recorded without notifying
     * anyone.
     */
    public void setOnRecordConsumptionEventListener(Context context) {
        consumptionListener = (OnRecordConsumptionListener) context;
    }

    /**
     * Sets the click routing first and then starts the asynchronous like-state lookup.
     */
    public void setLike() {
        likeLayout.setOnClickListener(this);
        loadLikeState();
    }

    /**
     * Only the like layout registers this class as its click listener, so other ids are ignored.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == ViewIds.rlLikeLayout) {
            toggleLike();
        }
    }

    /**
     * Stores playlist and session context; call it before initialize, which reads several of these
     * fields during setup.
     */
    public void setInPlayList(Nugget playlistNugget, boolean inPlaylist, int playlistIndex, int playlistSize, boolean inSession, boolean recordConsumption, boolean showConsumedToast) {
        this.inPlaylist = inPlaylist;
        this.inSession = inSession;
        this.playlistIndex = playlistIndex;
        this.playlistSize = playlistSize;
        this.playlistNugget = playlistNugget;
        this.recordConsumption = recordConsumption;
        this.showConsumedToast = showConsumedToast;
    }

    /**
     * Stops count callbacks once the view leaves the window, so they do not touch views that are
     * no longer shown.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelEngagementTask();
    }

    /**
     * Constructors only create the frame; nothing is inflated or bound until initialize runs.
     */
    public SurveyView(Context context) {
        super(context);
    }

    public SurveyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SurveyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onLikeCountChanged(Double value) {
        try {
            if (value == 0.0) {
                likeIcon.setImageResource(DrawableResources.like_inactive);
            } else {
                if (liked) {
                    likeIcon.setImageResource(DrawableResources.like_active);
                } else {
                    likeIcon.setImageResource(DrawableResources.like_inactive);
                }
            }
            likeCount.setText(String.valueOf(Math.round(value)));
        } catch (Exception e) {
        }
    }

    @Override
    public void onCommentCountChanged(Double value) {
        try {
            if (value > 0) {
                commentIcon.setImageResource(DrawableResources.comment_active);
            } else {
                commentIcon.setImageResource(DrawableResources.comment_inactive);
            }
            commentCount.setText(String.valueOf(Math.round(value)));
        } catch (Exception e) {
            //ignored
        }
    }

    @Override
    public void onRatingSelected(HashMap<String, Object> seciontsMap, String value, boolean end) {

        if (seciontsMap != null) {
            nextSectionId = MapUtils.getStringFromMap(seciontsMap, "-" + value);
            answerSelected = true;
            if (nextSectionId != null && !nextSectionId.isEmpty()) return;
        } else {
            if (answerSelected) return;
        }
        nextSectionId = targetSection;
    }

    @Override
    public void onMcqSelected(HashMap<String, Object> seciontsMap, String value) {

        if (seciontsMap != null) {
            nextSectionId = MapUtils.getStringFromMap(seciontsMap, "-" + value);
            answerSelected = true;
            if (nextSectionId != null && !nextSectionId.isEmpty()) return;
        } else {
            if (answerSelected) return;
        }
        nextSectionId = targetSection;
    }

    @Override
    public void onSubmitClicked() {
        submitSurvey();
    }

    /**
     * Loads one section: it clears the branching flag, hides the keyboard, reads the section's id
     * and next-section fields and resolves the default destination before binding its questions.
     * If the id is not in sectionsMap, currentSection becomes null and questions keeps its earlier
     * value.
     */
    private void setRecyclerView(String sectionId) {

        expandAppBar();
        answerSelected = false;

        try {
            Config.dismissKeyboard((Activity) getContext());
        } catch (Exception e) {
            //ignored
        }

        currentSection = sectionsMap.get(sectionId);
        this.sectionId = MapUtils.getStringFromMap(currentSection, "sectionId");
        nextSectionId = MapUtils.getStringFromMap(currentSection, "nextSectionID");
        MapUtils.getStringFromMap(currentSection, "sectionName");
        nextSection = MapUtils.getStringFromMap(currentSection, "nextSection");
        resolveNextSection();
        if (currentSection != null) {
            questions = (ArrayList<QuestionItem>) currentSection.get("questions");
        }

        // The adapter is created once and reused, so later sections only swap the question list.
        if (adapter == null) {
            adapter = new QuestionAdapter(SurveyView.this);
            adapter.setSubmitListener(this);
            surveyList.setAdapter(adapter);
        }

        setRecyclerView(questions);
    }

    /**
     * Also the entry point for the flat question path, which never goes through the section
     * loader, so it creates the adapter lazily too.
     */
    private void setRecyclerView(List<QuestionItem> questions) {

        if (adapter == null) {
            adapter = new QuestionAdapter(SurveyView.this);
            adapter.setSubmitListener(this);
            surveyList.setAdapter(adapter);
        }

        adapter.setQuestions(questions);

        // Shrinking the cache first evicts views cached for the previous questions, and clearing
        // the pool drops recycled ones, so the new rows are created fresh. The cache is then sized
        // to the question count (six for six questions), so rows that scroll off keep their views
        // instead of being rebound.
        if (surveyList != null && questions != null) {
            surveyList.setItemViewCacheSize(Integer.MIN_VALUE);
            surveyList.getRecycledViewPool().clear();
            surveyList.setItemViewCacheSize(questions.size());
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Created on first request and reused for the life of this view.
     */
    public SurveyHelper getSurveyHelper() {
        if (surveyHelper == null) {
            surveyHelper = new SurveyHelper();
        }
        return surveyHelper;
    }

    /**
     * Maps a numeric rating to a level: 9 and above is "high", 7 to 8 is "medium" and anything
     * lower is "low"; for example "8" gives "medium". A non-numeric value throws
     * NumberFormatException.
     */
    public String getRatingLevel(String value) {
        String level;
        if (Integer.parseInt(value) >= 9) {
            level = "high";
        } else if (Integer.parseInt(value) >= 7) {
            level = "medium";
        } else {
            level = "low";
        }
        return level;
    }
}
