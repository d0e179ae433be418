/*
 * Runs a timed or untimed multiple-choice quiz inside a LinearLayout, plus a web results page for
 * course quizzes already completed. setInPlayList supplies playlist and course context. Then
 * initialize stores the nugget and shows instructions, shows a result view, or calls startQuiz,
 * which fills the header and renders the current question through playQuiz. A tapped option, or
 * the timer reaching zero, calls respond, which records the answer and posts nextQuestionRunnable
 * to advance after responseDelay. Past the last question playQuiz calls score, which leads to
 * recordConsumption and showResultView. The results page talks to this view through the
 * KnowJSInterface bridge and setImage calls.
 */
package com.renrirel.knownuggetssdk.views.quiz;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import bolts.Continuation;
import bolts.Task;

import com.facebook.common.references.CloseableReference;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.gms.common.util.JsonUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.renrirel.knownuggetssdk.ColorResources;
import com.renrirel.knownuggetssdk.DrawableResources;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.StringResources;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.activities.CarouselActivity;
import com.renrirel.knownuggetssdk.activities.PdfRenderActivity;
import com.renrirel.knownuggetssdk.activities.PlaylistActivity;
import com.renrirel.knownuggetssdk.data.quiz.ResponseTracker;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.PdfItem;
import com.renrirel.knownuggetssdk.modelClasses.QuestionItem;
import com.renrirel.knownuggetssdk.modelClasses.TimeAgo;
import com.renrirel.knownuggetssdk.modelClasses.Typefaces;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.modelClasses.quiz.QuizResponse;
import com.renrirel.knownuggetssdk.utils.Config;
import com.renrirel.knownuggetssdk.utils.DialogUtils;
import com.renrirel.knownuggetssdk.utils.FontManager;
import com.renrirel.knownuggetssdk.utils.FrescoImageLoader;
import com.renrirel.knownuggetssdk.utils.GamificationUtils;
import com.renrirel.knownuggetssdk.utils.GsonWrapper;
import com.renrirel.knownuggetssdk.utils.ImageUtils;
import com.renrirel.knownuggetssdk.utils.NetworkUtils;
import com.renrirel.knownuggetssdk.utils.NuggetCountTracker;
import com.renrirel.knownuggetssdk.utils.BookmarkActions.BookmarkManager;

import com.facebook.cache.common.WriterCallback;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.imagepipeline.image.CloseableImage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as click listener for the header controls (bookmark, like, acknowledge, back, thumbnail).
 * Through NuggetCountTracker.CountListener it also receives live like and comment counts. Option
 * views carry their own listeners instead of this one.
 */
public class QuizView extends LinearLayout implements View.OnClickListener, NuggetCountTracker.CountListener {
    private Activity activity;
    /**
     * Zero-based index of the question on screen. It keys answers, answerMap and responses, and it
     * runs one past the last question when playQuiz hands over to score.
     */
    private int questionIndex = 0;
    private Nugget nugget;
    private TextView questionText;
    private User user;
    private Boolean bookmarked = false;
    private boolean liked;
    private SimpleDraweeView thumbnail;
    private TextView authorName;
    private TextView timestamp;
    /**
     * Number of scored questions answered correctly in the latest run. score sets it,
     * recordConsumption and showResultView compare it with the pass mark, and resetQuiz puts it
     * back to 0.
     */
    int correctCount;
    private ImageView bookmarkIcon;
    private ImageView pdfIcon;
    private ImageView likeIcon;
    private TextView likeCount;
    private List<String> options;
    private GridLayout optionsGrid;
    private LinearLayout optionsLayout;
    /**
     * Maps a question index to the 1-based option number tapped, stored as a string. A question
     * that timed out never gets an entry here.
     */
    private HashMap<Integer, String> responses = new HashMap<>();
    private Button acknowledgeButton;
    private Button backButton;
    private LinearLayout bookmarkLayout;
    private LinearLayout likeLayout;
    private CloseableReference<CloseableImage> imageRef;
    /**
     * URL of the current question's image. openImageCarousel does nothing while this holds the
     * empty string.
     */
    private String imageUrl = "";
    /**
     * Package-private so QuizBackClickListener and the finish callbacks can branch on it. It is
     * set by setInPlayList.
     */
    boolean inPlaylist;
    private boolean inCourse;
    /**
     * Milliseconds between a response and the next question. During this gap the chosen option
     * stays highlighted and all options are disabled.
     */
    private int responseDelay = 1000;
    private WebView resultWebView;
    private NuggetCountTracker fetcher;
    private boolean recordEnabled = true;
    /**
     * Elapsed-realtime stamp of the last accepted like tap, used for the 500 ms debounce in
     * toggleLike.
     */
    private long lastClickTime = 0;
    private boolean skipToast = false;
    private boolean isConsumed = false;
    /**
     * True until the first response of a run. recordStart clears it so start events go out once,
     * and resetQuiz sets it again for a retry.
     */
    private boolean notStarted = true;
    /**
     * Position of this quiz in its playlist. Finishing the quiz moves the playlist to
     * playlistIndex + 1.
     */
    int playlistIndex;
    private int playlistLastIndex;
    private boolean shouldRecord;
    private boolean submitRequired;
    private String lastImageJson;
    private CardView progressCard;
    /**
     * Posts the fallback that loads the bundled summary page if the summary URL has not arrived
     * within 10 seconds.
     */
    private Handler summaryHandler = new Handler();
    /**
     * Posts the could-not-reach-server toast if the quiz result fetch takes longer than the
     * timeout given to setInitialTimeOut.
     */
    private Handler timeoutHandler = new Handler();
    /**
     * Pass mark, allowed attempts and attempts used are all copied from the nugget in initialize.
     * When attempts is 0, recordConsumption applies no attempt limit. remainingAttempts is passed
     * to the results page.
     */
    private long passMark = 0;
    private long attempts = 0;
    private long remainingAttempts = 0;
    private long attempted = 0;
    /**
     * Holds one slot per question and is sized in initialize. respond stores each answer at
     * questionIndex, storing null after a timeout, and score compares the slots with the answer
     * key.
     */
    private String[] answers;
    private HashMap<Integer, String> answerMap = new HashMap<>();
    /**
     * Every response of the run in order, each as a map with question and response keys. The whole
     * list is submitted when the last question is answered.
     */
    private ArrayList<HashMap<String, Object>> responseList = new ArrayList<>();
    /**
     * Advances to the next question. respond posts it through handler, and onDetachedFromWindow
     * removes it so it cannot render into a detached view.
     */
    private Runnable nextQuestionRunnable = new Runnable() {
        @Override
        public void run() {
            questionIndex++;
            playQuiz();
        }
    };

    private QuizInstructionView instructionView;
    private QuizResultView resultView;
    private OnRecordConsumptionListener recordListener;
    /**
     * Parent playlist or course nugget, set by setInPlayList. When it is null, a null key is
     * passed to the ResponseTracker and Helper calls that take one.
     */
    private Nugget playlistNugget;
    private TextView timerText;

    /**
     * None of the constructors inflates or binds anything. setInPlayList and then initialize must
     * run before the view is used.
     */
    public QuizView(Context context) {
        super(context);
    }

    public QuizView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuizView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * progressCard exists only after showQuizResult inflates the web result layout, which is why
     * the null check is needed.
     */
    private void hideProgress() {
        if (progressCard != null) {
            progressCard.setVisibility(GONE);
        }
    }

    /**
     * Clears per-run state before a retry. answers keeps its old entries, but respond overwrites
     * each slot as its question is answered or times out again.
     */
    private void resetQuiz() {
        questionIndex = 0;
        notStarted = true;
        if (answerMap != null) {
            answerMap.clear();
        }
        responseList.clear();
        correctCount = 0;
    }

    /**
     * optionIndex is the 1-based option number, so option 3 is child 2 of optionsLayout. A number
     * past the last child returns null, and nothing is changed.
     */
    private void highlightOption(int optionIndex) {
        TextView option = (TextView) optionsLayout.getChildAt(optionIndex - 1);
        if (option != null) {
            option.setBackgroundColor(ContextCompat.getColor(getContext(), ColorResources.knaccentColor));
            option.setTextColor(ContextCompat.getColor(getContext(), ColorResources.colorWhite));
        }
    }

    /**
     * Turns a WebViewClient error code into a dialog through showDialog, whose OK button finishes
     * the activity. Each listed network code sets a fixed title with an empty message, so the
     * resource strings read first are always replaced before the final call. The two file codes
     * build their own dialog and return. Any other code returns without showing a dialog.
     */
    private void showError(int errorCode, String description) {
        String error = getContext().getString(StringResources.error);

        String message = getContext().getString(StringResources.error_retrieving_data);
        switch (errorCode) {
            case WebViewClient.ERROR_AUTHENTICATION: // Server or proxy hasn't authenticated the user.
                error = "Auth Error";
                message = "";
                break;
            case WebViewClient.ERROR_TIMEOUT: // Connection timed out.
                error = "Connection Timeout";
                message = "";
                break;
            case WebViewClient.ERROR_TOO_MANY_REQUESTS: // Too many requests during this load
                error = "Too Many Requests";
                message = "";
                break;
            case WebViewClient.ERROR_UNKNOWN:
                error = "Unknown Error";
                message = "";
                break;
            case WebViewClient.ERROR_BAD_URL: // Generic malformed URL.
                error = "Malformed URL";
                message = "";
                break;
            case WebViewClient.ERROR_CONNECT: // Failed to connect to the server.
                error = "Connection";
                message = "";
                break;
            case WebViewClient.ERROR_FAILED_SSL_HANDSHAKE: // SSL handshake failed
                error = "SSL Handshake Failed";
                message = "";
                break;
            case WebViewClient.ERROR_PROXY_AUTHENTICATION: // User authentication failed on proxy.
                error = "Proxy Auth Error";
                message = "";
                break;
            case WebViewClient.ERROR_REDIRECT_LOOP: // Too many redirects.
                error = "Redirect Loop Error";
                message = "";
                break;
            case WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME: // Unsupported authentication scheme (not basic or digest).
                error = "Auth Scheme Error";
                message = "";
                break;
            case WebViewClient.ERROR_UNSUPPORTED_SCHEME:
                error = "URI Scheme Error";
                message = "";
                break;
            case WebViewClient.ERROR_IO:
                error = "IO Error";
                message = "";
                break;
            case WebViewClient.ERROR_FILE:
                showDialog("File", "Generic file error");
                return;
            case WebViewClient.ERROR_FILE_NOT_FOUND:
                showDialog("File", "File not found");
                return;
            default:
                return;
        }

        showDialog(error, message);
    }

    /**
     * Replaces any running countdown with a new one for this question and hides the back button
     * while it runs. One extra second is added, so a 30 second question gives a 31000 ms countdown
     * with 1000 ms ticks.
     */
    private void startTimer(long timeInSec) {
        timerText.setVisibility(VISIBLE);
        backButton.setVisibility(View.GONE);
        if (timer != null) {
            timer.cancel();
        }
        timer = new MyCountDownTimer(((timeInSec + 1) * 1000), 1000);
        timer.start();
    }

    /**
     * Per-question countdown that drives timerText. When a tick reads zero whole seconds, it
     * answers the question with null. onFinish does nothing, so a timeout is submitted only from
     * onTick.
     */
    public class MyCountDownTimer extends CountDownTimer {
        final Animation blinkAnimation = new AlphaAnimation(1.0f, 0.0f);

        public MyCountDownTimer(long
                                        millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 5999 ms reads as 5. At 5 or less the text is red and
            // blinking, from 6 to 10 it is red and steady, and above 10 it is black.
            int secConv = (int) (millisUntilFinished / 1000);
            if (secConv <= 5) {
                timerText.setTextColor(getResources().getColor(ColorResources.red));
                startBlink(timerText);
            } else if (secConv <= 10) {
                timerText.setTextColor(getResources().getColor(ColorResources.red));
                stopBlink(timerText);
            } else {
                timerText.setTextColor(getResources().getColor(ColorResources.colorBlack));
                stopBlink(timerText);
            }

            timerText.setText(secConv + " sec remainning");

            // A zero reading submits a null answer. score counts that as wrong for a scored
            // question, and respond skips highlighting for it.
            if (secConv == 0) {
                respond(null);
            }

        }

        /**
         * Re-applies the same animation settings and restarts the blink on every tick in the last
         * five seconds.
         */
        private void startBlink(TextView textView) {
            blinkAnimation.setDuration(500);
            blinkAnimation.setInterpolator(new LinearInterpolator());
            blinkAnimation.setRepeatCount(Animation.INFINITE);
            blinkAnimation.setRepeatMode(Animation.REVERSE);
            textView.startAnimation(blinkAnimation);
        }

        private void stopBlink(TextView textView) {
            textView.clearAnimation();
        }

        @Override
        public void onFinish() {
        }
    }


    private MyCountDownTimer timer;

    /**
     * Called from the image download with the JSON the page passed to loadImage. The JSON must
     * parse to a response with a non-empty id; otherwise a toast shows and nothing is sent. The
     * bitmap is re-encoded as a base64 JPEG data URL at quality 35, placed in the response, and
     * handed to the page's setImage. The work is posted to resultWebView because the download
     * callback can arrive off the WebView's thread.
     */
    private void sendResponseImage(Bitmap bitmap, String json) {

        if (json.isEmpty()) {
            showToast(StringResources.failed_to_save_image);
            return;
        }
        QuizResponse quizResponse = GsonWrapper.getInstance().fromJson(json, QuizResponse.class);


        if (quizResponse == null || quizResponse.getId() == null || quizResponse.getId().isEmpty()) {
            showToast(StringResources.failed_to_save_image);
            return;
        }
        String base64 = "data:image/jpeg;base64," + ImageUtils.bitmapToBase64(bitmap, 35);
        quizResponse.setResponse(base64);

        try {
            resultWebView.post(new Runnable() {
                @Override
                public void run() {
                    QuizResponse quizResponse = GsonWrapper.getInstance().fromJson(json, QuizResponse.class);
                    String base64 = ImageUtils.bitmapToBase64(bitmap, 35);
                    quizResponse.setResponse("data:image/jpeg;base64," + base64);
                    // HTML escaping is disabled so characters such as = and < in the data URL stay
                    // literal in the JSON.
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    gsonBuilder.disableHtmlEscaping();
                    String summarypost = gsonBuilder.create().toJson(quizResponse);
                    // Serialising the JSON text again as a Java string gives a quoted, escaped
                    // JavaScript string literal, for example {"id":"a"} becomes "{\"id\":\"a\"}".
                    // That literal can be placed straight into the setImage call.
                    String summaryLiteral = new Gson().toJson(summarypost);


                    // evaluateJavascript exists from API 19; older versions run the same call
                    // through a javascript: URL.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        resultWebView.evaluateJavascript("javascript:setImage(" + summaryLiteral + ")", null);
                        Log.d("QuizSummaryResult", quizResponse.getId() + base64);
                    } else {
                        resultWebView.loadUrl("javascript:setImage(" + summaryLiteral + ")");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the header, question and option views in the inflated layout. Only acknowledge,
     * back and thumbnail are wired here; setBookmark and setLike attach listeners to the bookmark
     * and like layouts later.
     */
    private void bindViews(View view) {
        bookmarkLayout = (LinearLayout) view.findViewById(ViewIds.llBookmark);
        likeLayout = (LinearLayout) view.findViewById(ViewIds.llLike);
        optionsLayout = (LinearLayout) view.findViewById(ViewIds.llOptions);
        optionsGrid = (GridLayout) view.findViewById(ViewIds.glOptions);
        authorName = (TextView) view.findViewById(ViewIds.tvAuthorName);
        timestamp = (TextView) view.findViewById(ViewIds.tvTimestamp);
        questionText = (TextView) view.findViewById(ViewIds.tvQuestion);
        timerText = (TextView) view.findViewById(ViewIds.tvTimer);
        TextView bookmarkCount = (TextView) view.findViewById(ViewIds.tvBookmarkCount);
        likeCount = (TextView) view.findViewById(ViewIds.tvLikeCount);
        thumbnail = (SimpleDraweeView) view.findViewById(ViewIds.ivThumbnail);
        pdfIcon = (ImageView) view.findViewById(ViewIds.ivPdfAttachment);
        bookmarkIcon = (ImageView) view.findViewById(ViewIds.ivBookmark);
        likeIcon = (ImageView) view.findViewById(ViewIds.ivLike);
        acknowledgeButton = (Button) view.findViewById(ViewIds.bAcknowledge);
        backButton = (Button) view.findViewById(ViewIds.bBack);
        instructionView = (QuizInstructionView) view.findViewById(ViewIds.quiz_instruction_view);
        resultView = (QuizResultView) view.findViewById(ViewIds.quiz_result_view);

        acknowledgeButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        thumbnail.setOnClickListener(this);
    }

    /**
     * Highlights only scored questions, choosing the text list or the image grid by question type.
     * answer is the 1-based option number passed in from respond.
     */
    private void highlightAnswer(Integer answer) {
        QuestionItem currentQuestion = nugget.getPayload().getQuestions().get(questionIndex);
        if (currentQuestion.isScored()) {
            if (currentQuestion.getType().equals("")) {
                highlightOption(answer);
            } else if (currentQuestion.getType().equals("mcq-image")) {
                highlightImageOption(answer);
            }
        }
    }

    /**
     * Uses the same 1-based lookup as highlightOption, but on optionsGrid, and changes only the
     * background.
     */
    private void highlightImageOption(int optionIndex) {
        SimpleDraweeView option = (SimpleDraweeView) optionsGrid.getChildAt(optionIndex - 1);
        if (option != null) {
            option.setBackgroundColor(ContextCompat.getColor(getContext(), ColorResources.knaccentColor));
        }
    }

    /**
     * Uses the activity field, so it works only after initialize has stored it.
     */
    private void showToast(String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void showResult(final String quiz, final String result) {
        loadSummary(quiz, result);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void showResultWebView(String quiz, String result, final String url) {
        loadWebPage(quiz, result, url);
    }

    /**
     * Sends the whole run's responses with type training, plus the playlist key if there is one.
     * On success it returns with no further action. A cancelled task shows a connection toast and
     * a faulted one shows its error text; in both cases the quiz is then left through
     * onBackPressed.
     */
    private void submitResponses(ArrayList<HashMap<String, Object>> responses) {
        Helper.respondToQuestion(getContext(), nugget.getKey(), responses, "training", null, playlistNugget == null ? null : playlistNugget.getKey())
                .continueWith(new Continuation<String, Object>() {
                    @Override
                    public Object then(Task<String> task) {
                        if (task.isCancelled()) {
                            showToast(StringResources.could_not_connect_server);
                        } else if (task.isFaulted()) {
                            showToast(task.getError().getLocalizedMessage());
                        } else {
                            return null;
                        }

                        onBackPressed();
                        return null;
                    }
                });
    }

    /**
     * Lists only attachments that have a URL. names is sized for all items and then trimmed to
     * cnt, so its positions match listed and which picks the right file. An unnamed file is
     * labelled by its listed position, because cnt + 1 is added before the concatenation; the
     * second listed file becomes 2.pdf.
     */
    private void showPdfChooser(List<PdfItem> items) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(StringResources.choose_a_file);
        String[] names = new String[items.size()];
        final List<PdfItem> listed = new ArrayList<>();
        int cnt = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getUrl() != null) {
                names[cnt] = items.get(i).getName() != null ? items.get(i).getName() : cnt + 1 + ".pdf";
                listed.add(items.get(i));
                cnt++;
            }
        }
        builder.setItems(Arrays.copyOf(names, cnt), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent i = new Intent(activity, PdfRenderActivity.class);
                i.putExtra("url", listed.get(which).getUrl());
                activity.startActivity(i);
            }
        });
        builder.create().show();
    }

    /**
     * Encodes with the platform default charset. Base64.DEFAULT inserts line breaks in long
     * output, and the call site escapes these before placing the text inside a single-quoted
     * JavaScript argument.
     */
    private String encodeBase64(String input) {
        return android.util.Base64.encodeToString(input.getBytes(), android.util.Base64.DEFAULT);
    }

    /**
     * Replaces the quiz with the web results page; initialize uses this for a course quiz already
     * completed. It runs before bindViews, so the question and header views stay unbound and
     * playQuiz must not run on this path.
     */
    private void showQuizResult() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(LayoutIds.view_quiz_web_result, this, true);
        resultWebView = (WebView) view.findViewById(ViewIds.webview_quiz_result);
        progressCard = (CardView) view.findViewById(ViewIds.cvProgress);
        renderQuizResultWebView();
    }

    /**
     * Shows the spinner and arms a 10 second timeout toast, then fetches the stored quiz result.
     * The timeout is cancelled as soon as the task completes, whether it succeeded or not. A
     * successful result goes on to loadSummary, which arms its own 10 second fallback.
     */
    public void renderQuizResultWebView() {
        showProgress();
        setInitialTimeOut(10000);
        ResponseTracker.getQuizResult(getContext(), playlistNugget == null ? null : playlistNugget.getKey(), nugget.getKey()).continueWith(new Continuation<HashMap<String, Object>, Object>() {
            @Override
            public Object then(Task<HashMap<String, Object>> task) {
                cancelTimeout();
                if (!task.isCancelled() && !task.isFaulted()) {
                    final HashMap<String, Object> quizData = task.getResult();
                    final String quiz = GsonWrapper.getInstance().toJson(quizData);
                    final String result = GsonWrapper.getInstance().toJson(nugget);
                    Log.d("quizresult", quiz + "" + result);
                    // The nugget JSON goes in as the quiz argument and the result map as the
                    // result argument. loadWebPage forwards them to renderResultsOverview in that
                    // order.
                    showResult(result, quiz);
                } else {
                    showToast(getContext().getString(StringResources.error_retrieving_data));
                }
                return null;
            }
        });
    }

    /**
     * Re-encodes the downloaded bitmap as a JPEG at quality 35 and stores it in Fresco's main disk
     * cache, keyed by the image URL. A later request for that URL can then be served from disk. An
     * IOException just skips caching.
     */
    private void cacheImage(final Bitmap bitmap, final String url) {
        try {
            com.facebook.cache.common.SimpleCacheKey cacheKey = new com.facebook.cache.common.SimpleCacheKey(url);
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 35, b);
            final byte[] a = b.toByteArray();
            com.facebook.drawee.backends.pipeline.Fresco.getImagePipelineFactory().getMainFileCache().insert(cacheKey, new WriterCallback() {
                @Override
                public void write(OutputStream os) throws IOException {
                    os.write(a);
                }
            });
        } catch (IOException ignored) {
        }
    }

    /**
     * Bridge registered as KnowJSInterface in loadWebPage. The results page calls loadImage with a
     * response JSON that carries an image URL. The image is downloaded and returned to the page as
     * base64 through sendResponseImage.
     */
    private class QuizResultJavaScriptInterface {
        private Context context;

        public QuizResultJavaScriptInterface(Context context1) {
            context = context1;
        }

        @JavascriptInterface
        public void loadImage(String jsonResponse) {

            QuizResponse quizResponse = GsonWrapper.getInstance().fromJson(jsonResponse, QuizResponse.class);
            lastImageJson = jsonResponse;
            // A null response, or a missing or empty URL, triggers no download.
            if (quizResponse != null) {
                String url = quizResponse.getUrl();
                if (url != null && !url.isEmpty()) {
                    downloadImage(url, jsonResponse);
                    Log.d("QuizSummary", "Url " + url + "" + quizResponse.getId());
                }
            }

        }

        /**
         * Fetches the decoded image with progressive rendering turned off. On success the result
         * is kept in imageRef, which onDetachedFromWindow closes. A clone supplies the bitmap,
         * taken to be a CloseableBitmap, for both the page and the disk cache. Failures are only
         * logged. CallerThreadExecutor runs the callback on whichever thread delivers the result.
         */
        private void downloadImage(final String url, final String response) {
            final ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url)).setProgressiveRenderingEnabled(false).build();
            com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().fetchDecodedImage(request, context).subscribe(new com.facebook.datasource.BaseDataSubscriber<CloseableReference<CloseableImage>>() {
                @Override
                public void onNewResultImpl(com.facebook.datasource.DataSource<CloseableReference<CloseableImage>> dataSource) {
                    CloseableReference<CloseableImage> result = dataSource.getResult();
                    if (result != null) {
                        imageRef = result;
                        CloseableReference<CloseableImage> cacheImage = result.clone();
                        Bitmap bitmap = ((com.facebook.imagepipeline.image.CloseableBitmap) cacheImage.get()).getUnderlyingBitmap();
                        sendResponseImage(bitmap, response);
                        cacheImage(bitmap, url);
                    }
                }

                @Override
                public void onFailureImpl(com.facebook.datasource.DataSource dataSource) {
                    Log.d("imageFailure", "" + dataSource);
                }
            }, com.facebook.common.executors.CallerThreadExecutor.getInstance());
        }
    }

    /**
     * Races the summary URL lookup against the 10 second fallback from showSummaryDelayed, which
     * loads the bundled summary page. When the lookup completes, it cancels the fallback if that
     * is still pending. A null URL loads the bundled form page. A failed or cancelled lookup also
     * cancels the fallback and shows only a toast.
     */
    private void loadSummary(final String quiz, final String result) {
        showSummaryDelayed(quiz, result);
        ResponseTracker.getSummaryPageUrl(getContext()).continueWith(new Continuation<String, Object>() {
            @Override
            public Object then(Task<String> task) {
                cancelSummary();
                if (task.isCancelled() || task.isFaulted()) {
                    showToast(getContext().getString(StringResources.error_retrieving_data));
                } else {
                    if (task.getResult() == null) {
                        showResultWebView(quiz, result, "file:///android_asset/know_form.html");
                    } else {
                        showResultWebView(quiz, result, task.getResult());
                    }
                }
                return null;
            }
        });
    }

    /**
     * Enables JavaScript, registers the bridge and loads url. When the page finishes, the spinner
     * is hidden and renderResultsOverview is called with both JSON strings base64-encoded and
     * escaped, plus remainingAttempts as a bare number.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebPage(final String quiz, final String result, final String url) {
        resultWebView.getSettings().setJavaScriptEnabled(true);
        resultWebView.addJavascriptInterface(new QuizResultJavaScriptInterface(getContext()), "KnowJSInterface");
        resultWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                hideProgress();


                // With no quiz JSON the page stays as loaded and only a toast appears.
                if (quiz == null || quiz.isEmpty()) {
                    showToast(getContext().getString(StringResources.error_retrieving_data));
                    return;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    resultWebView.evaluateJavascript("javascript:renderResultsOverview('" + JsonUtils.escapeString(encodeBase64(quiz)) + "', '" + JsonUtils.escapeString(encodeBase64(result)) + "'," + remainingAttempts + ")", null);
                } else {
                    resultWebView.loadUrl("javascript:renderResultsOverview('" + JsonUtils.escapeString(encodeBase64(quiz)) + "', '" + JsonUtils.escapeString(encodeBase64(result)) + "'," + remainingAttempts + ")");
                }
            }

            // Pre-API 23 error callback, which showError maps to a dialog.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                showError(errorCode, description);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Hands a main-frame error to the callback above, and nothing else.
                super.onReceivedError(view, request, error);
            }
        });
        resultWebView.loadUrl(url);
    }

    /**
     * Reports the finished run and decides whether the quiz is complete. attempted is incremented
     * first, so it includes this run. Course quizzes stop early when recording is off or the quiz
     * is already complete. Playlist quizzes record the score and complete only on reaching the
     * pass mark. Standalone quizzes record anything only when shouldRecord is set.
     */
    private void recordConsumption(List<QuestionItem> questionItems) {
        attempted++;
        if (inCourse) {
            if (!recordEnabled || nugget.isNuggetInCourseCompleted()) {
                return;
            }
            // The course score and attempt count are stored only when both keys are non-empty.
            // When attempts is limited, the attempt count is also copied to the nugget and
            // reported to the listener.
            if (playlistNugget != null && playlistNugget.getKey() != null && !playlistNugget.getKey().isEmpty() && (nugget != null && nugget.getKey() != null && !nugget.getKey().isEmpty())) {
                ResponseTracker.recordCourseScore(getContext(), correctCount + "" + questionItems.size(), playlistNugget.getKey(), nugget.getKey());
                if (attempts != 0) {
                    nugget.setAttempted(attempted);
                    if (recordListener != null) {
                        recordListener.onAttempted(attempted);
                    }
                    ResponseTracker.recordCourseAttempts(getContext(), playlistNugget.getKey(), nugget.getKey(), attempted);
                }
            }
            // With no attempt limit, completion needs the pass mark. With a limit, the quiz also
            // completes when the last allowed attempt is used; for example, with 3 allowed
            // attempts the third run completes even with a low score.
            if (attempts == 0) {
                if (correctCount >= (int) passMark) {
                    Helper.recordConsumptionEvent(getContext(), nugget, playlistNugget.getKey());
                    nugget.setNuggetInCourseCompleted(true);
                    if (recordListener != null) {
                        recordListener.onRecordConsumptionRaised();
                    }
                } else {
                    return;
                }
            } else {
                if (correctCount >= (int) passMark || (attempted == attempts)) {
                    Helper.recordConsumptionEvent(getContext(), nugget, playlistNugget.getKey());
                    nugget.setNuggetInCourseCompleted(true);
                    if (recordListener != null) {
                        recordListener.onRecordConsumptionRaised();
                    }
                } else {
                    return;
                }
            }

        } else if (inPlaylist) {
            // Playlist mode needs a parent. The consumption event is raised for the playlist
            // nugget, not for the quiz.
            if (playlistNugget == null) {
                return;
            }
            if (nugget != null && nugget.getKey() != null && !nugget.getKey().isEmpty()) {
                ResponseTracker.recordScore(getContext(), correctCount + "/" + questionItems.size(), playlistNugget != null ? playlistNugget.getKey() : null, nugget.getKey());
            }
            if (correctCount >= (int) passMark) {
                Helper.recordConsumptionEventWithoutSession(getContext(), playlistNugget);
                if (recordListener != null) {
                    recordListener.onRecordConsumptionRaised();
                }
                nugget.setNuggetInCourseCompleted(true);
            }
        } else if (!shouldRecord) {
            return;
        } else {
            // The standalone score is recorded as correctCount over the question count, for
            // example 3/5. Attempts are stored only when limited, and completion follows the same
            // two rules as in a course.
            if (nugget != null && nugget.getKey() != null && !nugget.getKey().isEmpty()) {
                ResponseTracker.recordScore(getContext(), correctCount + "/" + questionItems.size(), playlistNugget != null ? playlistNugget.getKey() : null, nugget.getKey());
                if (attempts != 0) {
                    ResponseTracker.recordAttempts(getContext(), nugget.getKey(), attempted);
                }
            }
            if (attempts == 0) {
                if (correctCount >= (int) passMark) {
                    Helper.recordConsumptionEventWithoutSession(getContext(), nugget);
                    if (recordListener != null) {
                        recordListener.onRecordConsumptionRaised();
                    }
                } else {
                    return;
                }
            } else {
                if (correctCount >= (int) passMark || (attempted == attempts)) {
                    Helper.recordConsumptionEventWithoutSession(getContext(), nugget);
                    if (recordListener != null) {
                        recordListener.onRecordConsumptionRaised();
                    }
                } else {
                    return;
                }
            }

        }
    }

    /**
     * Sets up the header (like tracker, acknowledge button, author, thumbnail, like, bookmark, PDF
     * icon) and then renders questionIndex through playQuiz. It serves both the first start and a
     * retry after resetQuiz.
     */
    private void startQuiz() {
        initFetcher();
        setupAcknowledge();
        setAuthorName();
        setDefaultThumbnail();
        setLike();
        setBookmark();
        setupPdfAttachment();
        playQuiz();
    }

    private void showToast(int resourceId) {
        Toast.makeText(activity, resourceId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows a message dialog only while the host activity is not finishing, and its OK button
     * finishes that activity. Any exception is ignored, including one from a context that is not
     * an Activity.
     */
    private void showDialog(String title, String message) {
        try {
            if (!((Activity) getContext()).isFinishing()) {
                DialogUtils.showMessageDialog(getContext(), title, message, false, false, new DialogUtils.ConfirmDialogListener() {
                    @Override
                    public void onCancelClicked() {

                    }

                    @Override
                    public void onOkClicked() {
                        ((Activity) getContext()).finish();
                    }
                });
            }
        } catch (Exception ignored) {

        }

    }

    /**
     * A non-empty nugget thumbnail is used first. An empty one falls back to the user's avatar if
     * that is non-empty. A null thumbnail, a null nugget, or no usable avatar leads to the fixed
     * default image.
     */
    private void setDefaultThumbnail() {
        String url = null;
        if (nugget != null) {
            url = nugget.getThumbnail();
            if (url != null) {
                if (!url.equals("")) {
                    setThumbnail(url);
                    return;
                } else if (user != null) {
                    url = user.getAvatar();
                    if (url != null && !url.isEmpty()) {
                        setThumbnail(url);
                        return;
                    }
                }
            }
        }
        setThumbnail("https://firebasestorage.googleapis.com/v0/b/sample-app.appspot.com/o/asset%2FQuiz.png?alt=media&token=YOUR_DOWNLOAD_TOKEN");
    }

    /**
     * Fallback for loadSummary. Unless it is cancelled first, it loads the bundled summary page
     * after the delay and hides the spinner.
     */
    private void showSummaryDelayed(final String quiz, final String result) {
        summaryHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                cancelSummary();
                hideProgress();
                showResultWebView(quiz, result, "file:///android_asset/know_quiz_summary.html");
            }
        }, 10000); // 10 secs indicates timeout.
    }

    /**
     * Listens for live counts of this nugget under training. It is skipped when the nugget has no
     * key, which leaves fetcher null.
     */
    private void initFetcher() {
        if (nugget.getKey() == null || nugget.getKey().isEmpty()) {
            return;
        }
        fetcher = new NuggetCountTracker();
        fetcher.setListener(this);
        fetcher.attachListeners(getContext(), "training", nugget.getKey());
    }

    /**
     * Shown only for nuggets that require agreement. An agreed time above 0 means agreement was
     * already given, so the button is dimmed to 30% and disabled.
     */
    private void setupAcknowledge() {
        if (nugget != null && nugget.isShouldAgree()) {
            long agreedTime = nugget.getFeedAgreedAt();
            acknowledgeButton.setVisibility(VISIBLE);
            if (agreedTime > 0) {
                acknowledgeButton.setAlpha(0.3f);
                acknowledgeButton.setEnabled(false);
                acknowledgeButton.setClickable(false);
            }
        } else {
            acknowledgeButton.setVisibility(GONE);
        }
    }

    private void setAuthorName() {
        authorName.setText(String.format(
                "",
                user.getFirstName(),
                user.getLastName()));

        setTimestamp();
    }

    /**
     * Width in pixels of the default display, used to size the half-width image option tiles.
     */
    private int getScreenWidth() {
        Display display = ((Activity) getContext()).getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }

    /**
     * Returns -1 when the quiz has no question list. respond's last-question check (size - 1 ==
     * questionIndex) can then never match.
     */
    private int getTotalQuizQuestionsSize() {
        if (nugget == null || nugget.getPayload() == null || nugget.getPayload().getQuestions() == null) {
            return -1;
        }

        return nugget.getPayload().getQuestions().size();
    }

    /**
     * Standalone quizzes show the feed creation time when it is positive, and otherwise the nugget
     * creation time. In a playlist, only a positive playlist feed time is shown; otherwise the
     * text is left unchanged.
     */
    private void setTimestamp() {
        timestamp.setTypeface(Typefaces.get(getContext(), Integer.valueOf(Config.FONT_LIGHT)));
        timestamp.setTextColor(getResources().getColor(ColorResources.kncolorOtherText));
        if (!inPlaylist) {
            if (nugget.getFeedCreatedAt() <= 0) {
                timestamp.setText(TimeAgo.getTimeAgo(getContext(), nugget.getCreatedAt()));
            } else {
                timestamp.setText(TimeAgo.getTimeAgo(getContext(), nugget.getFeedCreatedAt()));
            }
        } else {
            if (playlistNugget != null && playlistNugget.getFeedCreatedAt() > 0) {
                timestamp.setText(TimeAgo.getTimeAgo(getContext(), playlistNugget.getFeedCreatedAt()));
            }
        }
    }

    /**
     * One attachment opens straight in PdfRenderActivity, several open the chooser, and none hides
     * the icon. Both tap paths check the network first and show a toast when offline.
     */
    private void setupPdfAttachment() {
        if (nugget.getPdfAttachment() != null && nugget.getPdfAttachment().size() == 1) {
            pdfIcon.setImageResource(DrawableResources.ic_pdf_active);
            pdfIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!NetworkUtils.isNetworkAvailable(getContext())) {
                        showToast(StringResources.no_internet_connection_available);
                        return;
                    }
                    Intent i = new Intent(activity, PdfRenderActivity.class);
                    i.putExtra("url", nugget.getPdfAttachment().get(0).getUrl());
                    activity.startActivity(i);
                }
            });
        } else if (nugget.getPdfAttachment() != null && nugget.getPdfAttachment().size() > 0) {
            pdfIcon.setImageResource(DrawableResources.ic_pdf_active);
            pdfIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (NetworkUtils.isNetworkAvailable(getContext())) {
                        showPdfChooser(nugget.getPdfAttachment());
                    } else {
                        showToast(StringResources.no_internet_connection_available);
                    }
                }
            });
        } else {
            pdfIcon.setVisibility(GONE);
        }
    }

    /**
     * Cancels the countdown. timer keeps its reference, and startTimer cancels it again before
     * replacing it.
     */
    private void stopTimer() {
        Log.d("TimerStoped", "");
        if (timer != null) {
            Log.d("TimerStoped", "");
            timer.cancel();
        }
    }

    /**
     * Builds one image tile per option URL in optionsGrid, after clearing both containers so
     * nothing remains from a text question. One shared params object makes every tile square at
     * half the screen width minus 30 px; a 1080 px screen gives 510 px tiles. Each tile's id is
     * its 1-based option number, and a tap disables all options before answering with that number.
     */
    private void showImageOptions() {
        if (options != null) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    (getScreenWidth() / 2) - 30,
                    (getScreenWidth() / 2) - 30);
            params.setMargins(5, 5, 5, 5);

            optionsGrid.setVisibility(VISIBLE);
            if (optionsLayout != null) {
                optionsLayout.removeAllViews(); // Clear the previous list
            }

            if (optionsGrid != null) {
                optionsGrid.removeAllViews();
            }

            for (int i = 0; i < options.size(); i++) {

                ImageRequestBuilder imageRequestBuilder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(options.get(i)));
                imageRequestBuilder.setProgressiveRenderingEnabled(true);
                final ImageRequest imageRequest = imageRequestBuilder.build();
                SimpleDraweeView textView = new SimpleDraweeView(getContext());
                textView.setBackground(getContext().getResources().getDrawable(DrawableResources.grad_bottom_black));
                textView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
                textView.getHierarchy().setPlaceholderImage(DrawableResources.placeholderpattern);
                textView.setPadding(10, 10, 10, 10);
                textView.setImageRequest(imageRequest);
                // c is final, so each listener keeps its own option number.
                final int c = i + 1;
                textView.setId(c);
                textView.setLayoutParams(params);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        disableOptions();
                        responses.put(questionIndex, String.valueOf(c));
                        respond(String.valueOf(c));
                    }
                });
                optionsGrid.addView(textView);
            }
        }
    }

    /**
     * Text version of showImageOptions. Each option becomes a full-width, centred TextView in
     * optionsLayout, whose id and answer value equal its 1-based position.
     */
    private void showTextOptions() {
        if (options != null) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);


            if (optionsLayout != null) {
                optionsLayout.removeAllViews(); // Clear the previous list
            }

            if (optionsGrid != null) {
                optionsGrid.removeAllViews();
            }

            for (int i = 0; i < options.size(); i++) {
                TextView textView = new TextView(getContext());
                textView.setTypeface(FontManager.getInstance().getRegularFont(getContext()));
                textView.setBackgroundColor(getResources().getColor(ColorResources.colorYellow));
                textView.setPadding(30, 30, 30, 30);
                textView.setTextColor(getResources().getColor(ColorResources.kncolorPrimaryText));
                params.setMargins(15, 0, 15, 10);
                textView.setGravity(Gravity.CENTER);
                textView.setText(options.get(i));

                final int c = i + 1;
                textView.setId(c);
                textView.setLayoutParams(params);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        disableOptions();
                        responses.put(questionIndex, String.valueOf(c));
                        respond(String.valueOf(c));
                    }
                });
                optionsLayout.addView(textView);
            }
        }
    }

    /**
     * Makes every option view in both containers unclickable, so no second answer can be given
     * during responseDelay. The next question's views are new and clickable again.
     */
    private void disableOptions() {
        for (int i = 0; i < optionsLayout.getChildCount(); i++) {
            if (optionsLayout.getChildAt(i) instanceof TextView) {
                ((TextView) optionsLayout.getChildAt(i)).setClickable(false);
            }
        }

        for (int i = 0; i < optionsGrid.getChildCount(); i++) {
            if (optionsGrid.getChildAt(i) instanceof SimpleDraweeView) {
                ((SimpleDraweeView) optionsGrid.getChildAt(i)).setClickable(false);
            }
        }
    }

    /**
     * Shows QuizResultView with the remaining attempts, computed as the nugget's limit minus
     * attempted (3 allowed and 1 used gives 2), and a pass flag from correctCount. OK finishes the
     * quiz on a pass and goes back otherwise. Retry resets state and replays from the first
     * question. When reached from initialize for an already consumed quiz, correctCount is still
     * 0.
     */
    private void showResultView() {
        if (resultView != null) {
            resultView.setVisibility(VISIBLE);
            resultView.renderQuizResultWebView(playlistNugget, nugget, nugget.isShowAnswer(), (nugget.getAttempts() - attempted), correctCount >= nugget.getPassMark(), new QuizResultView.OnQuizResultListener() {
                @Override
                public void onOkClicked() {
                    if (correctCount >= nugget.getPassMark()) {
                        finishQuiz();
                    } else {
                        activity.onBackPressed();
                    }
                }

                @Override
                public void onRetryClicked() {
                    resetQuiz();
                    startQuiz();
                    resultView.setVisibility(GONE);
                }
            });
        }
    }

    /**
     * Loads the liked state asynchronously, then sets liked and the icon to match.
     */
    private void setupLikeState() {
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
     * Opens the current question image on its own in CarouselActivity at position 0, with the
     * rotate tool hidden.
     */
    private void openImageCarousel() {
        if (!imageUrl.equals("")) {
            Intent intent = new Intent(getContext(), CarouselActivity.class);
            ArrayList<String> images = new ArrayList<>();
            images.add(imageUrl);
            intent.putStringArrayListExtra("urls", images);
            intent.putExtra("POS", 0);
            intent.putExtra("hideRotateTool", true);
            getContext().startActivity(intent);
        }
    }

    /**
     * Chooses the action from bookmarked, which setBookmark fills from BookmarkManager.
     */
    private void toggleBookmark() {
        if (!bookmarked) {
            addBookmark();
        } else {
            removeBookmark();
        }
    }

    /**
     * Updates the display at once instead of waiting for onLikeCountChanged. Unliking clamps the
     * shown count to at least 1 before decrementing, so 0 stays 0; liking adds 1. The count is
     * parsed from likeCount's text, so that text must be a plain integer.
     */
    private void toggleLike() {
        // mis click check
        if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
            return;
        }
        // elapsedRealtime is monotonic, so wall-clock changes cannot break the 500 ms window.
        lastClickTime = SystemClock.elapsedRealtime();


        if (liked) {
            liked = false;
            NuggetCountTracker.unlikeNugget(getContext(), nugget);
            likeIcon.setImageResource(DrawableResources.like_inactive);
            int count = Integer.parseInt(likeCount.getText().toString());
            count = Math.max(1, count);
            likeCount.setText(Integer.toString(--count));
        } else {
            liked = true;
            NuggetCountTracker.likeNugget(getContext(), nugget);
            likeIcon.setImageResource(DrawableResources.like_active);
            int count = Integer.parseInt(likeCount.getText().toString());
            likeCount.setText(Integer.toString(++count));
        }
    }

    /**
     * Records the acknowledgement for the playlist nugget inside a playlist, and for the quiz
     * nugget otherwise. It then shows a confirmation if the activity is still live. The
     * confirmation's OK finishes the activity and, in a playlist, PlaylistActivity.instance as
     * well. Dialog exceptions are ignored.
     */
    private void acknowledge() {
        if (inPlaylist) {
            if (playlistNugget == null) {
                return;
            }
            Helper.recordAcknowledge(getContext(), playlistNugget);
            try {
                if (activity == null || activity.isFinishing()) {
                    return;
                }

                DialogUtils.showResConfirmDialog(getContext(), StringResources.acknowledged, StringResources.acknowledged_msg, false, false, new DialogUtils.ConfirmDialogListener() {
                    @Override
                    public void onCancelClicked() {
                    }

                    @Override
                    public void onOkClicked() {
                        if (activity != null) {
                            activity.finish();
                        }
                        final Activity playlistActivity = (Activity) PlaylistActivity.instance;
                        if (playlistActivity != null) {
                            playlistActivity.finish();
                        }
                    }
                });
            } catch (final Exception ignored) {
            }

        } else {
            if (nugget == null) {
                return;
            }
            Helper.recordAcknowledge(getContext(), nugget);
            try {
                if (activity == null || activity.isFinishing()) {
                    return;
                }

                DialogUtils.showResConfirmDialog(getContext(), StringResources.acknowledged, StringResources.acknowledged_msg, false, false, new DialogUtils.ConfirmDialogListener() {
                    @Override
                    public void onCancelClicked() {
                    }

                    @Override
                    public void onOkClicked() {
                        activity.finish();
                    }
                });
            } catch (final Exception ignored) {
            }

        }
    }

    /**
     * Posts a toast that fires after timeMs unless cancelTimeout runs first, and cancelTimeout
     * clears everything on timeoutHandler.
     */
    private void setInitialTimeOut(int timeMs) {
        timeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                cancelTimeout();
                hideProgress();
                showToast(getContext().getString(StringResources.couldnot_reach_server_msg));
            }
        }, timeMs);
    }

    /**
     * A non-empty image URL becomes the thumbnail and enables the carousel. Otherwise the default
     * thumbnail returns and imageUrl is cleared, so thumbnail taps do nothing.
     */
    private void setQuestionImage(QuestionItem item) {
        if (!item.getImageURL().equals("")) {
            imageUrl = item.getImageURL();
            setThumbnail(imageUrl);
        } else {
            setDefaultThumbnail();
            imageUrl = "";
        }
    }

    /**
     * Steps back one question, never below 0, and renders it again. A re-answer overwrites answers
     * and answerMap, while responseList gains another entry.
     */
    private void goPrevious() {
        if (questionIndex > 0) {
            questionIndex--;
        }
        playQuiz();
    }

    /**
     * In a playlist, every path moves PlaylistActivity to playlistIndex + 1 and finishes the host
     * activity; a consumed toast shows first when isConsumed is set and skipToast is false.
     * Outside a playlist, a submitted toast may show when submitRequired is set, and the view then
     * goes back through onBackPressed.
     */
    private void finishQuiz() {
        if (inPlaylist) {
            if (isConsumed && !skipToast) {
                GamificationUtils.showGamificationFeedback(getContext(), playlistNugget, "toast",
                        getContext().getString(StringResources.gam_nugget_consumed), "consumed",
                        new GamificationUtils.OkCallback() {
                            @Override
                            public void onOkClicked() {
                            }
                        });

                if (inPlaylist) {
                    PlaylistActivity.instance.navigateToPosition(playlistIndex + 1, true, false);
                    ((Activity) getContext()).finish();
                    return;
                }
            } else if (inPlaylist) {
                PlaylistActivity.instance.navigateToPosition(playlistIndex + 1, true, false);
                ((Activity) getContext()).finish();
                return;
            }
        } else if (submitRequired && !skipToast) {
            GamificationUtils.showGamificationFeedback(getContext(), nugget, "toast",
                    getContext().getString(StringResources.gam_quiz_submit), "submitted",
                    new GamificationUtils.OkCallback() {
                        @Override
                        public void onOkClicked() {
                        }
                    });
            if (inPlaylist) {
                PlaylistActivity.instance.navigateToPosition(playlistIndex + 1, true, false);
                ((Activity) getContext()).finish();
                return;
            }
        } else if (inPlaylist) {
            PlaylistActivity.instance.navigateToPosition(playlistIndex + 1, true, false);
            ((Activity) getContext()).finish();
            return;
        }
        onBackPressed();
    }

    /**
     * Runs its body once per run, on the first response: the analytics start event, the local
     * start record and, in a course, the course start record. notStarted is cleared before the
     * null check, so a null nugget also uses up that one chance.
     */
    private void recordStart() {
        if (notStarted) {
            notStarted = false;
            if (nugget == null) {
                return;
            }
            Helper.recordQuizStartedEvent(getContext(), nugget);
            ResponseTracker.recordQuizStarted(getContext(), playlistNugget == null ? null : playlistNugget.getKey(), nugget.getKey());
            if (inCourse) {
                ResponseTracker.recordCourseQuizStarted(getContext(), playlistNugget != null ? playlistNugget.getKey() : null, nugget.getKey());
            }
        }
    }

    private void releaseFetcher() {
        if (fetcher != null) {
            fetcher.removeListeners();
            fetcher = null;
        }
    }

    /**
     * removeCallbacksAndMessages(null) drops every pending post on that handler, not just the
     * timeout.
     */
    private void cancelTimeout() {
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacksAndMessages(null);
        }
    }

    private void cancelSummary() {
        if (summaryHandler != null) {
            summaryHandler.removeCallbacksAndMessages(null);
        }
    }

    private void showProgress() {
        if (progressCard != null) {
            progressCard.setVisibility(VISIBLE);
        }
    }


    public void addBookmark() {
        bookmarkIcon.setImageResource(DrawableResources.bookmark_active);
        bookmarked = true;
    }

    /**
     * With one reversed repeat, the alpha dims and comes back once, taking about 600 ms in all.
     */
    public Animation getBlinkAnimation() {
        Animation animation = new AlphaAnimation(1, 0.5f); // Change alpha from fully visible to half transparent
        animation.setDuration(300); // duration - 300 ms
        animation.setInterpolator(new LinearInterpolator()); // do not alter
        // animation
        // rate
        animation.setRepeatCount(1); // Repeat animation once
        animation.setRepeatMode(Animation.REVERSE);
        return animation;
    }

    /**
     * Entry point that must follow setInPlayList, whose flags it reads. It copies attempt and pass
     * data from the nugget, locks portrait orientation, and computes remainingAttempts only for a
     * quiz not yet consumed or completed; otherwise that stays 0. A completed course quiz in a
     * playlist goes straight to the web results. Every other path inflates the quiz layout and
     * binds its views first.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    public void initialize(
            final Nugget nugget,
            User user,
            Activity activity, boolean shouldRecord, boolean submitRequired, boolean skipToast) {
        this.nugget = nugget;
        this.user = user;
        this.activity = activity;
        this.shouldRecord = shouldRecord;
        this.submitRequired = submitRequired;
        this.skipToast = skipToast;
        // Attempts already made come from the nugget, so a limit counts earlier runs too.
        this.attempted = nugget.getAttempted();

        this.attempts = nugget.getAttempts();

        this.passMark = nugget.getPassMark();
        boolean inTimer = nugget.isIsTimer();
        this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.setBackgroundColor(Color.parseColor(""));

        // For example, 3 allowed attempts with 1 used gives remainingAttempts 2 for the results
        // page.
        if (!nugget.isConsumedInFeed() && !nugget.isNuggetInCourseCompleted()) {
            remainingAttempts = attempts - attempted;
        }

        //checking if the quiz is already completed!
        if (inPlaylist && inCourse && nugget.isNuggetInCourseCompleted()) {
            showQuizResult();
            return;
        }

        // Needs a non-null question list. The array is sized once here and reused across retries.
        answers = new String[nugget.getPayload().getQuestions().size()];

        View view = LayoutInflater.from(getContext()).inflate(LayoutIds.view_quiz_v1, this, true);
        bindViews(view);

        //Check if instructions are wanted!.
        if (nugget.getAttempts() == 0 || nugget.getPassMark() == 0 || nugget.getPassPercent() == 0) {
            // Any zero among attempts, pass mark or pass percent starts the quiz at once.
            // Otherwise a consumed or completed quiz shows its result, and a fresh one waits for
            // the instruction view's start button.
            startQuiz();
        } else {
            if (nugget.isConsumedInFeed() || nugget.isNuggetInCourseCompleted()) {
                showResultView();
            } else {
                instructionView.setVisibility(VISIBLE);
                instructionView.setup(nugget, new OnStarQuizListener() {
                    @Override
                    public void onStartQuizClicked() {
                        instructionView.setVisibility(GONE);
                        startQuiz();
                    }
                });
            }
        }
    }

    /**
     * In a playlist, it navigates to this quiz's own position when that is within
     * playlistLastIndex, then rebuilds the toolbar; both steps rely on PlaylistActivity.instance
     * being set. Outside a playlist, the host activity handles back.
     */
    public void onBackPressed() {
        if (inPlaylist) {
            if (playlistIndex <= playlistLastIndex) {
                PlaylistActivity.instance.navigateToPosition(playlistIndex, false, true);
            }
            PlaylistActivity.instance.initToolbar();
        } else {
            activity.onBackPressed();
        }
    }

    /**
     * Dispatches header taps by view id. Option views never reach here because they have their own
     * listeners.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == ViewIds.llBookmark) {
            toggleBookmark();
        } else if (v.getId() == ViewIds.llLike) {
            toggleLike();
        } else if (v.getId() == ViewIds.bAcknowledge) {
            acknowledge();
        } else if (v.getId() == ViewIds.bBack) {
            goPrevious();
        } else if (v.getId() == ViewIds.ivThumbnail) {
            openImageCarousel();
        }
    }

    @Override
    public void onCommentCountChanged(Double count) {
    }

    /**
     * Stops everything that could touch this view after it leaves the window: pending question
     * advances, the held image reference, the count listeners and the countdown.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (handler != null) {
            if (nextQuestionRunnable != null) {
                handler.removeCallbacks(nextQuestionRunnable);
            }
            handler.removeCallbacksAndMessages(null);
        }
        // imageRef is the reference kept by downloadImage, and closing it releases the decoded
        // image.
        if (imageRef != null) {
            CloseableReference.closeSafely(imageRef);
            imageRef = null;
        }
        releaseFetcher();
        stopTimer();
    }

    /**
     * The icon is active only when the count is non-zero and this user has liked the nugget.
     */
    @Override
    public void onLikeCountChanged(Double count) {
        if (count == 0) {
            likeIcon.setImageResource(DrawableResources.like_inactive);
        } else if (!liked) {
            likeIcon.setImageResource(DrawableResources.like_inactive);
        } else {
            likeIcon.setImageResource(DrawableResources.like_active);
        }
        try {
            // Math.round on a Double returns a long, so fractional counts are rounded; 2.6 shows
            // as 3.
            long lcount = Math.round(count);
            String lcountStr = String.valueOf(lcount);
            likeCount.setText(lcountStr);
        } catch (Exception exception) {
        }
    }


    public interface OnStarQuizListener {
        void onStartQuizClicked();
    }

    /**
     * Created with the view, so it runs on the looper of the constructing thread, normally the
     * main thread.
     */
    private Handler handler = new Handler();

    /**
     * Renders the question at questionIndex, or hands over to score once the index is past the
     * end, for example index 5 with 5 questions. The back button shows from the second question
     * on, unless a timer hides it. A null item, a null type, or a type other than the two handled
     * ones falls through to the invalid-data toast and goes back.
     */
    public void playQuiz() {

        final ProgressDialog progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(getContext().getString(StringResources.loading_text));
        try {
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (questionIndex > 0) {
            backButton.setVisibility(View.VISIBLE);
        }

        if (questionIndex == 0) {
            backButton.setVisibility(View.GONE);
        }

        if (nugget.getPayload().getQuestions() != null) {
            List<QuestionItem> questions = nugget.getPayload().getQuestions();

            if (questionIndex + 1 > questions.size()) {
                progressDialog.dismiss();
                score();
                return;
            }

            QuestionItem item = questions.get(questionIndex);

            if (item == null || item.getType() == null) {
                progressDialog.dismiss();
            } else {
                progressDialog.dismiss();
                questionText.setText((questionIndex + 1) + ". " + item.getText());

                options = item.getOptions();
                setQuestionImage(item);

                // check if the time is ticking ?
                if (nugget.isIsTimer()) {
                    // Each question uses its own time limit.
                    startTimer(nugget.getPayload().getQuestions().get(questionIndex).getTimeInSec());
                }

                // One type string selects text options and mcq-image selects image options.
                // Returning here skips the invalid-data path below.
                switch (item.getType()) {
                    case "":
                        showTextOptions();
                        return;
                    case "mcq-image":
                        showImageOptions();
                        return;
                    default:
                        break;
                }
            }
        }
        showToast(StringResources.invalid_data);
        onBackPressed();
    }

    public void removeBookmark() {
        BookmarkManager.removeBookmark(getContext(), nugget);
        bookmarkIcon.setImageResource(DrawableResources.bookmark_inactive);
        bookmarked = false;
    }

    /**
     * Handles an answer from a tap, or a null from the timer. It stops the timer, records the
     * start on the first answer, stores the answer locally and in responseList, and highlights it.
     * On the last question it re-records every stored answer and submits the list. In every case
     * it then schedules the next question after responseDelay; with 3 questions, an answer at
     * index 2 submits, and a second later index 3 reaches score.
     */
    public void respond(String reponse) {

        stopTimer();
        recordStart();
        try {
            // An out-of-range questionIndex throws here and skips everything below, including the
            // next-question post.
            answers[questionIndex] = reponse;

            if (answerMap != null) {
                answerMap.put(questionIndex, reponse);
            }

            // -----Question--------- -----Selected option----
            // 0,1,2,3,4,5..e.t.c     1,2,3,4,5..e.t.c


            HashMap<String, Object> actionMap = new HashMap<>();
            actionMap.put("question", questionIndex);
            actionMap.put("response", reponse);

            responseList.add(actionMap);

            if (reponse != null) {
                highlightAnswer(Integer.valueOf(reponse));
            }

            // Record the response in Local Storage
            ResponseTracker.recordResponse(getContext(), questionIndex, reponse, playlistNugget == null ? null : playlistNugget.getKey(), nugget.getKey());
            //called for finishing quiz
            if (getTotalQuizQuestionsSize() - 1 == questionIndex) {
                // submit the currently stored responses
                for (int i = 0; i < answers.length; i++) {
                    ResponseTracker.recordResponse(getContext(), i, answers[i], playlistNugget == null ? null : playlistNugget.getKey(), nugget.getKey());
                }
                submitResponses(responseList);
            }

            // Removing first keeps at most one advance pending at a time.
            handler.removeCallbacks(nextQuestionRunnable);
            handler.postDelayed(nextQuestionRunnable, responseDelay);

        } catch (
                ArrayIndexOutOfBoundsException e)

        {
            e.printStackTrace();
        }

    }

    /**
     * Counts only scored questions, comparing each stored answer string with the answer key, so an
     * unanswered (null) slot never matches a non-null key. For example, 4 scored questions with 3
     * matches gives correctCount 3. With no scored question at all, it thanks the user and goes
     * back without recording consumption or showing a result.
     */
    public void score() {

        final ProgressDialog progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(getContext().getString(StringResources.could_not_connect_server));
        try {
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

        List<QuestionItem> questions = nugget.getPayload().getQuestions();
        int correct = 0, total = 0;

        for (int i = 0; i < questions.size(); i++) {
            QuestionItem item = questions.get(i);
            String answerOption = answers[i];
            if (!item.isScored()) {
                continue;
            }
            total++;
            if (item.getAnswer().equals(answerOption)) {
                correct++;
            }
        }
        correctCount = correct;

        progressDialog.dismiss();
        if (total > 0) {
            recordConsumption(questions);
            showResultView();
        } else {
            showToast(StringResources.thank_you_for_answering);
            onBackPressed();
        }
    }

    /**
     * The bookmark row is hidden in both branches. Outside a course it still gets its click
     * listener and is enabled once the stored state has loaded.
     */
    public void setBookmark() {
        if (inCourse) {
            bookmarkLayout.setVisibility(GONE);
        } else {
            bookmarkLayout.setVisibility(GONE);
            bookmarkLayout.setEnabled(false);
            bookmarkLayout.setOnClickListener(this);
            BookmarkManager.isBookmarked(getContext(), nugget).continueWith(new Continuation<Boolean, Object>() {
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
     * Must be called before initialize, which reads inPlaylist and inCourse to choose the start
     * path.
     */
    public void setInPlayList(Nugget parentPlaylist, boolean isInPlaylist, int playlistIndex, int playlistLastIndex, boolean inCourse, boolean recordEnabled, boolean isConsumed) {
        this.playlistNugget = parentPlaylist;
        this.inPlaylist = isInPlaylist;
        this.inCourse = inCourse;
        this.playlistIndex = playlistIndex;
        this.playlistLastIndex = playlistLastIndex;
        this.recordEnabled = recordEnabled;
        this.isConsumed = isConsumed;
    }

    /**
     * Keeps the like row hidden but still wires its listener and loads the liked state.
     */
    public void setLike() {
        likeLayout.setVisibility(GONE);
        likeLayout.setOnClickListener(this);
        setupLikeState();
    }


    /**
     * onRecordConsumptionRaised fires when a run completes the quiz under recordConsumption's
     * rules. onAttempted reports the new attempt count for course quizzes with an attempt limit.
     */
    public interface OnRecordConsumptionListener {
        void onRecordConsumptionRaised();

        void onAttempted(long attemptCount);
    }

    /**
     * The given context must implement OnRecordConsumptionListener, or the cast throws
     * ClassCastException.
     */
    public void setOnRecordConsumptionEventListener(Context doIt) {
        recordListener = (OnRecordConsumptionListener) doIt;
    }

    /**
     * Loads the URL into the thumbnail. An IllegalArgumentException from the loader is printed and
     * not rethrown.
     */
    public void setThumbnail(String thumbnailUrl) {
        try {
            FrescoImageLoader.loadDefault(thumbnail, thumbnailUrl);
        } catch (IllegalArgumentException iae) {
            iae.printStackTrace();
        }
    }
}
