package com.renrirel.knownuggetssdk.views.quiz;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import bolts.Continuation;

import bolts.Task;

import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.gms.common.util.JsonUtils;
import com.google.gson.GsonBuilder;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.quiz.QuizResponse;
import com.renrirel.knownuggetssdk.StringResources;
import com.renrirel.knownuggetssdk.utils.GsonWrapper;
import com.renrirel.knownuggetssdk.utils.DialogUtils;
import com.renrirel.knownuggetssdk.utils.ImageUtils;
import com.renrirel.knownuggetssdk.data.quiz.ResponseTracker;

import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.cache.common.WriterCallback;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;

public class QuizResultView extends LinearLayout implements View.OnClickListener
{
    private WebView webView;
    private CardView progressCard;
    private CloseableReference<CloseableImage> imageReference;
    private Handler timeoutHandler = new Handler();
    private Handler delayHandler = new Handler();
    private long timeSpent = 0;
    private LinearLayout footer;
    private OnQuizResultListener listener;
    private TextView retryButton;
    private TextView okButton;

    public QuizResultView(Context context)
    {
        super(context);
        initViews();
    }

    public QuizResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public QuizResultView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private String encodeBase64(String str) {
        String base64 = Base64.encodeToString(str.getBytes(), Base64.DEFAULT);
        return base64;
    }


    private class QuizResultJavaScriptInterface {

        private Context context;


        public QuizResultJavaScriptInterface(Context context) {
            super();
            this.context = context;

        }


        private void fetchImage(final String url, final String json){
            ImageRequestBuilder imageRequestBuilder = ImageRequestBuilder
                    .newBuilderWithSource(Uri.parse(url));
            imageRequestBuilder.setProgressiveRenderingEnabled(false);
            ImageRequest imageRequest = imageRequestBuilder.build();
            com.facebook.datasource.DataSource<CloseableReference<CloseableImage>> dataSource;
            dataSource = com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().fetchDecodedImage(imageRequest, context);
            dataSource.subscribe(new BaseDataSubscriber<CloseableReference<CloseableImage>>() {

                @Override
                public void onNewResultImpl(com.facebook.datasource.DataSource<CloseableReference<CloseableImage>> dataSource) {
                    CloseableReference<CloseableImage> closeableReference = dataSource.getResult();
                    if (closeableReference != null) {
                        CloseableReference.closeSafely(imageReference);
                        imageReference = closeableReference;
                        CloseableReference<CloseableImage> closeableReferencenew = imageReference.clone();
                        try {
                            Bitmap bitmap = ((com.facebook.imagepipeline.image.CloseableBitmap) closeableReferencenew.get()).getUnderlyingBitmap();
                            setImageInWebView(bitmap, json);
                            cacheImage(bitmap, url);
                        } finally {
                            CloseableReference.closeSafely(closeableReferencenew);
                        }

                    }
                }

                @Override
                public void onFailureImpl(com.facebook.datasource.DataSource dataSource) {
                    Log.d("imageFailure", "" + dataSource);
                }
            }, com.facebook.common.executors.CallerThreadExecutor.getInstance());

        }

        @JavascriptInterface
        public void loadImage(String json) {

            QuizResponse quizResponse  = GsonWrapper.createGson().fromJson(json, QuizResponse.class);

            if (quizResponse!=null) {
                String url = quizResponse.getUrl();

                if (url != null && !url.isEmpty()) {
                    fetchImage(url, json);
                    Log.d("QuizSummary", "Url " + url + " ID: " + quizResponse.getId());
                }
            }
        }
    }

    private void initViews() {

        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(LayoutIds.view_quiz_web_result, this, true);

        webView = view.findViewById(ViewIds.webview_quiz_result);
        progressCard = view.findViewById(ViewIds.cvProgress);
        retryButton = view.findViewById(ViewIds.tvQuizResultRetry);
        okButton = view.findViewById(ViewIds.tvQuizResultOk);
        TextView tvQuizRetryMessage = view.findViewById(ViewIds.tvQuizRetryMessage);
        footer = view.findViewById(ViewIds.quiz_result_footer);

        okButton.setOnClickListener(this);
        retryButton.setOnClickListener(this);

    }

    private void showToast(int resId) {
        Toast.makeText(getContext(), resId, Toast.LENGTH_SHORT).show();
    }

    private void handleError(int errorCode, String description) {

        String custmMessageTitle = getContext().getString(StringResources.error);
        String custmMessage = getContext().getString(StringResources.error_retrieving_data);
        String title;
        String message;

        switch (errorCode) {
            case WebViewClient.ERROR_FILE:
                title = "File";
                message = "Generic file error";
                showDialog(title, message);
                break;
            case WebViewClient.ERROR_FILE_NOT_FOUND:
                title = "File";
                message = "File not found";
                showDialog(title, message);
                break;
            case WebViewClient.ERROR_AUTHENTICATION:
                title = "Auth Error";
                message = "User authentication failed on server";
                showDialog(title, message);
                break;
            case WebViewClient.ERROR_PROXY_AUTHENTICATION:
                title = "Proxy Auth Error";
                message = "User authentication failed on proxy";
                showDialog(title, message);
                break;
            case WebViewClient.ERROR_REDIRECT_LOOP:
                title = "Redirect Loop Error";
                message = "Too many redirects";
                showDialog(title, message);
                break;
            case WebViewClient.ERROR_BAD_URL:
                title = "Malformed URL";
                message = "Check entered URL..";
                showDialog(title, message);
                break;
            case WebViewClient.ERROR_CONNECT:
                title = "Connection";
                message = "Failed to connect to the server";
                showDialog(title, message);
                break;
            case WebViewClient.ERROR_IO:
                title = "IO Error";
                message = "The server failed to communicate. Try again later.";
                showDialog(title, message);
                break;
            case WebViewClient.ERROR_TIMEOUT:
                title = "Connection Timeout";
                message = "The server is taking too much time to communicate. Try again later.";
                showDialog(title, message);
                break;
            case WebViewClient.ERROR_TOO_MANY_REQUESTS:
                title = "Too Many Requests";
                message = "Too many requests during this load";
                showDialog(title, message);
                break;
            case WebViewClient.ERROR_UNKNOWN:
                title = "Unknown Error";
                message = "Generic error";
                showDialog(title, message);
                break;
            case WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME:
                title = "Auth Scheme Error";
                message = "Unsupported authentication scheme (not basic or digest)";
                showDialog(title, message);
                break;
            case WebViewClient.ERROR_UNSUPPORTED_SCHEME:
                title = "URI Scheme Error";
                message = "Unsupported URI scheme";
                showDialog(title, message);
                break;
            case WebViewClient.ERROR_FAILED_SSL_HANDSHAKE:
                title = "SSL Handshake Failed";
                message = "Failed to perform SSL handshake";
                showDialog(title, message);
                break;
            default:
                break;
        }

    }


    private void setImageInWebView(final Bitmap bitmap, final String json){
        // Find QuizResponse with image
        if (json.isEmpty()){
            showToast(StringResources.failed_to_save_image);
            return;
        }

        QuizResponse quizResponse = GsonWrapper.createGson().fromJson(json, QuizResponse.class);

        if (quizResponse == null || quizResponse.getId()==null || quizResponse.getId().isEmpty()){
            showToast(StringResources.failed_to_save_image);
            return;
        }
        quizResponse.setResponse("data:image/jpeg;base64,"+ ImageUtils.bitmapToBase64(bitmap, 35));

        try {
            webView.post(new Runnable() {
                @Override
                public void run() {

                    QuizResponse quizResponse = GsonWrapper.createGson().fromJson(json, QuizResponse.class);
                    String newImgCode = ImageUtils.bitmapToBase64(bitmap, 35);

                    quizResponse.setResponse("data:image/jpeg;base64,"+ newImgCode);

                    GsonBuilder gsonBuilder = new GsonBuilder(); //configuration
                    gsonBuilder.disableHtmlEscaping(); //configure html escaping
                    String googleSafeJson = gsonBuilder.create().toJson(quizResponse).replace("'", "\\u0027");

                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        webView.evaluateJavascript("javascript:setImage('" + googleSafeJson + "')", null);
                        Log.d("QuizSummaryResult", quizResponse.getId() + newImgCode);
                    } else {
                        webView.loadUrl("javascript:setImage('" + googleSafeJson + "')");
                    }

                }
            });
        }catch (Exception e){e.printStackTrace();}

    }

    /**
     * Fires up webview and renders the quiz result
     * @param nuggetJson Json object representing nugget
     * @param resultJson Json object representing quiz response
     */

    @SuppressLint("SetJavaScriptEnabled")
    private void showResult(final String nuggetJson, final String resultJson) {
        loadResults(nuggetJson,resultJson);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void showResultWithImage(final String nuggetJson, final String resultJson, String key) {

        loadWebPage(nuggetJson, resultJson, key);

    }

    private void showProgress() {
        if (progressCard != null) {
            progressCard.setVisibility(View.VISIBLE);
        }
    }

    private void cacheImage(final Bitmap bitmap, String url){
        try {
            SimpleCacheKey cacheKey = new SimpleCacheKey(url);

            final ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 35, stream);
            final byte[] bytes = stream.toByteArray();

            com.facebook.drawee.backends.pipeline.Fresco
                    .getImagePipelineFactory()
                    .getMainFileCache()
                    .insert(cacheKey, new WriterCallback() {
                        @Override
                        public void write(OutputStream os) throws IOException {
                            os.write(bytes);
                        }
                    });
        } catch (IOException e) {

        }
    }

    private void showToastMessage(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    private void loadResults(final String nuggetJson, final String resultJson) {
        scheduleFallback(nuggetJson, resultJson);
        ResponseTracker.getSummaryPageUrl(getContext()).continueWith(new Continuation<String, Object>()
        {
            @Override
            public Object then(Task<String> task) {
                cancelDelay();
                if(task.isCancelled() || task.isFaulted())
                {
                    showToastMessage(getContext().getString(StringResources.error_retrieving_data));
                    hideProgress();
                    showResultWithImage(nuggetJson, resultJson, "file:///android_asset/know_quiz_summary.html");
                }
                else
                {
                    String url = task.getResult();
                    // Local page when no url is returned
                    if(url == null)
                        url = "file:///android_asset/know_form.html";
                    showResultWithImage(nuggetJson,resultJson,url);
                }
                return null;
            }
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebPage(final String nuggetJson, final String resultJson, String key) {

        webView.getSettings().setJavaScriptEnabled(true); // enable javascript

        QuizResultJavaScriptInterface javaScriptInterface = new QuizResultJavaScriptInterface(getContext());
        webView.addJavascriptInterface(javaScriptInterface, "KnowJSInterface");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                hideProgress();
                if (nuggetJson == null || nuggetJson.isEmpty()) {
                    showToastMessage(getContext().getString(StringResources.error_retrieving_data));
                }else{
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        webView.evaluateJavascript("javascript:renderResultsOverview('"+ JsonUtils.escapeString(encodeBase64(nuggetJson))+"', '"+ JsonUtils.escapeString(encodeBase64(resultJson))+"',"+timeSpent+")", null);

                    } else {
                        webView.loadUrl("javascript:renderResultsOverview('"+ JsonUtils.escapeString(encodeBase64(nuggetJson))+"', '"+ JsonUtils.escapeString(encodeBase64(resultJson))+"',"+timeSpent+")");
                    }
                }

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                handleError(errorCode, description);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Hands a main-frame error to the callback above, and nothing else.
                super.onReceivedError(view, request, error);
            }
        });
        webView.loadUrl(key);
    }

    private void hideProgress() {
        if (progressCard != null) {
            progressCard.setVisibility(View.GONE);
        }
    }

    private void showDialog(String error_reason, String message) {


        try {
            if (!((Activity) getContext()).isFinishing()) {

                DialogUtils.showMessageDialog(getContext(), error_reason, message, false, false, new DialogUtils.ConfirmDialogListener() {
                    @Override
                    public void onOkClicked() {
                        ((Activity)getContext()).finish();
                    }

                    @Override
                    public void onCancelClicked() {

                    }
                });
            }
        } catch (Exception e) {}

    }

    private void cancelTimeout() {
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacksAndMessages(null);
        }
    }

    private void scheduleFallback(final String nuggetJson, final String resultJson)
    {
        delayHandler.postDelayed(new Runnable()
        {
            @Override
            public void run() {
                cancelDelay();
                hideProgress();
                showResultWithImage(nuggetJson, resultJson, "file:///android_asset/know_quiz_summary.html");
            }
        }, 10000);
    }

    private void cancelDelay()
    {
        if (delayHandler != null)
            delayHandler.removeCallbacksAndMessages(null);
    }

    private void setInitialTimeOut(int ms)
    {
        timeoutHandler.postDelayed(new Runnable()
        {
            @Override
            public void run() {
                cancelTimeout();
                hideProgress();
                showToastMessage(getContext().getString(StringResources.couldnot_reach_server_msg));
            }
        }, ms);
    }

    @Override
    public void onClick(View view)
    {
        if(view.getId() == ViewIds.tvQuizResultOk)
        {
            if(listener != null)
                listener.onOkClicked();
        }
        else if(view.getId() == ViewIds.tvQuizResultRetry)
        {
            if(listener != null)
                listener.onRetryClicked();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelTimeout();
        cancelDelay();
        if (imageReference != null){
            CloseableReference.closeSafely(imageReference);
            imageReference = null;
        }
    }

    /**
     *
     * @param nugget Nugget quiz attached to
     * @param respNugget Response that we are showing on result
     * @param timeSpent Time passed to the result page; zero hides the retry button
     * @param isReview Flag to show the footer without the retry button
     */
    public void renderQuizResultWebView(final Nugget nugget, final Nugget respNugget, boolean isBackNavigation, long timeSpent, final boolean isReview, OnQuizResultListener listener) {
        this.listener = listener;

        if(!respNugget.isConsumedInFeed())
            this.timeSpent = timeSpent;

        showProgress();
        setInitialTimeOut(10000);
        ResponseTracker.getQuizResult(getContext(), nugget == null ? null : nugget.getKey(), respNugget.getKey()).continueWith(new Continuation<HashMap<String, Object>, Object>() {

            @Override
            public Object then(Task<HashMap<String, Object>> task) {
                cancelTimeout();
                if (task.isCancelled() || task.isFaulted())
                {
                    showToastMessage(getContext().getString(StringResources.error_retrieving_data));
                }
                else
                {
                    //Get result response map
                    final HashMap<String, Object> response = task.getResult();

                    //Convert it to JSON
                    String responseJson = GsonWrapper.createGson().toJson(response);

                    //Convert nugget to JSON
                    String nuggetData = GsonWrapper.createGson().toJson(respNugget);
                    Log.d("quizresult", "n: " + responseJson + " r: " + nuggetData);
                    showResult(nuggetData, responseJson);
                    if(timeSpent > 0 && !isReview && !respNugget.isConsumedInFeed() && !respNugget.isNuggetInCourseCompleted())
                    {
                        footer.setVisibility(VISIBLE);
                        retryButton.setVisibility(VISIBLE);
                    }
                    else if(timeSpent == 0 || isReview)
                    {
                        footer.setVisibility(VISIBLE);
                        retryButton.setVisibility(GONE);
                    }
                    else
                        return null;
                    okButton.setVisibility(VISIBLE);
                }

                return null;
            }
        });
    }


    public interface OnQuizResultListener
    {
        void onOkClicked();
        void onRetryClicked();
    }

}
