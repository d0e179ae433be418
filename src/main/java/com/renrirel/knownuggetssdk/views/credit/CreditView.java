/*
 * Shows a credits page in a WebView, with a progress bar visible until the first page finishes
 * loading. Every constructor inflates the layout, binds the WebView and bar, and calls
 * setmWebView. setmWebView starts the load of creditsUrl and installs a client whose only job is
 * hiding the bar. The back key steps back through the WebView history while there is any. A
 * private client subclass also holds handlers that hide progress and show a "failed to load" toast
 * on load, HTTP and SSL errors through its creditView reference.
 */
package com.renrirel.knownuggetssdk.views.credit;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.StringResources;
import com.renrirel.knownuggetssdk.ViewIds;

public class CreditView extends LinearLayout {
    WebView webView;
    ProgressBar progressBar;
    
    public CreditView(Context context) {
        super(context);
        setupView();
    }

    public CreditView(Context context,AttributeSet attrs) {
        super(context,attrs);
        setupView();
    }

    public CreditView(Context context,AttributeSet attrs,int defStyleAttr) {
        super(context,attrs,defStyleAttr);
        setupView();
    }
    
    @SuppressLint("SetjavaScriptEnabled")
    private void setupView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(LayoutIds.view_credit,this,true);
        webView = (WebView) findViewById(ViewIds.pdfWebView);
        progressBar = (ProgressBar) findViewById(ViewIds.pdfProgressBar);
        setmWebView();
        
    }
    private void showToast(String msg) {
        Toast.makeText(getContext(),msg,Toast.LENGTH_SHORT).show();
    }
    /**
     * Null-guarded so calls made before binding, or without the bar in the layout, do nothing.
     */
    private void showProgress(){
        if(progressBar != null){
            progressBar.setVisibility(VISIBLE);
        }
    }
    private void hideProgress(){
        if(progressBar != null){
            progressBar.setVisibility(GONE);
        }
    }
    @Override
    public boolean onKeyDown(int keyCode,KeyEvent event) {
        // While the WebView has history the back key is consumed; otherwise the default key
        // handling runs.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode,event);
    }
    
    /**
     * Each callback works through the creditView field rather than the outer instance; returning
     * true from the URL overrides means the client, not the WebView, decides how the link loads.
     */
    private class CustomClient extends WebViewClient{
        CreditView creditView;
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view,WebResourceRequest request) {
            creditView.hideProgress();
            view.loadUrl(request.getUrl().getHost());
            return true;
        }
        
        @Override
        public boolean shouldOverrideUrlLoading(WebView view,String url) {
            creditView.hideProgress();
            view.loadUrl(url);
            return true;
        }
        
        @Override
        public void onPageFinished(WebView view,String url) {
            creditView.hideProgress();
            creditView.webView.loadUrl(creditsUrl());
        }
        
        @Override
        public void onReceivedError(WebView view,WebResourceRequest request,WebResourceError error) {
            // All three error callbacks hide progress and show the same toast, so the user cannot
            // tell load, HTTP and SSL failures apart.
            super.onReceivedError(view,request,error);
            creditView.hideProgress();
            creditView.showToast(creditView.getContext().getString(StringResources.failed_to_load_page));
        }
        
        @Override
        public void onReceivedHttpError(WebView view,WebResourceRequest request,WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view,request,errorResponse);
            creditView.hideProgress();
            creditView.showToast(creditView.getContext().getString(StringResources.failed_to_load_page));
        }
        
        @Override
        public void onReceivedSslError(WebView view,SslErrorHandler handler,SslError error) {
            // The default WebViewClient handling of an SSL error cancels the load, so the toast
            // follows a page that did not load.
            super.onReceivedSslError(view,handler,error);
            creditView.hideProgress();
            creditView.showToast(creditView.getContext().getString(StringResources.failed_to_load_page));
        }
    }
    /**
     * The credits page: the setting kn.credits.url (a system property) when it is set, else
     * the server's page.
     */
    static String creditsUrl() {
        String url = System.getProperty("kn.credits.url");
        // An empty property value is treated the same as an unset one and falls back to the
        // built-in page.
        return url == null || url.isEmpty() ? "https://app.example/assets/credits.html" : url;
    }

    public  void setmWebView() {
        if(webView != null) {
            // Progress is shown before the load starts and is hidden only by the client's
            // page-finished callback.
            showProgress();
            String urlEnc = Uri.encode("UTF-8");
            webView.loadUrl(creditsUrl());
            // The anonymous client overrides only page finish, so link navigation keeps the
            // WebViewClient default of loading inside this WebView.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view,String url) {
                    progressBar.setVisibility(GONE);
                }
            });
        }
    }
}
