package com.dorbelia.hawkeye_app;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.htmlunit.BrowserVersion;
import org.htmlunit.Page;
import org.htmlunit.StringWebResponse;
import org.htmlunit.WebClient;
import org.htmlunit.WebConnection;
import org.htmlunit.WebRequest;
import org.htmlunit.WebResponse;
import org.htmlunit.WebResponseData;
import org.htmlunit.WebWindow;
import org.htmlunit.corejs.javascript.Context;
import org.htmlunit.corejs.javascript.LambdaFunction;
import org.htmlunit.corejs.javascript.NativeObject;
import org.htmlunit.corejs.javascript.Scriptable;
import org.htmlunit.corejs.javascript.ScriptableObject;
import org.htmlunit.corejs.javascript.SerializableCallable;
import org.htmlunit.corejs.javascript.Undefined;
import org.htmlunit.html.DomElement;
import org.htmlunit.html.DomNode;
import org.htmlunit.html.DomText;
import org.htmlunit.html.HtmlButton;
import org.htmlunit.html.HtmlElement;
import org.htmlunit.html.HtmlInput;
import org.htmlunit.html.HtmlOption;
import org.htmlunit.html.HtmlPage;
import org.htmlunit.html.HtmlSelect;
import org.htmlunit.html.HtmlTextArea;
import org.htmlunit.javascript.JavaScriptEngine;
import org.htmlunit.util.NameValuePair;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The phone's WebView, a browser engine, for the start and the tests (robolectric.properties applies
 * it): a plain stand-in that hands each page to the headless browser HtmlUnit, which runs the page's
 * script with its DOM. A page loads from its URL (file:///android_asset/ from the app's assets), then
 * the WebViewClient hears onPageStarted and onPageFinished through the main looper, as Android tells
 * it (onReceivedError when the page can't be had). Each object given to addJavascriptInterface is
 * the page's window.NAME, with its @JavascriptInterface methods; evaluateJavascript and
 * loadUrl("javascript:...") run in the page. Robolectric's record of the calls stays.
 * The launcher's tap and type reach the page's buttons and fields (tap, type), and its dumps show
 * what the page shows (dump).
 */
@Implements(WebView.class)
public class HeadlessWebView extends ShadowWebView {

    @RealObject
    private WebView view;

    private final Map<String, Object> interfaces = new LinkedHashMap<>();

    private WebClient browser;

    @Implementation
    @Override
    protected void addJavascriptInterface(Object object, String name) {
        super.addJavascriptInterface(object, name);
        interfaces.put(name, object);
    }

    @Implementation
    @Override
    protected void removeJavascriptInterface(String name) {
        super.removeJavascriptInterface(name);
        interfaces.remove(name);
    }

    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> headers) {
        if (url.startsWith("javascript:")) {
            run(url.substring("javascript:".length()));
            return;
        }
        super.loadUrl(url, headers);
        // the client that the WebView has when the page tells it, as Android asks it
        Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> client().onPageStarted(view, url, null));
        try {
            String asset = "file:///android_asset/";
            if (url.startsWith(asset)) {
                String page;
                try (InputStream in = view.getContext().getAssets().open(url.substring(asset.length()))) {
                    page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
                browser().loadWebResponseInto(new StringWebResponse(page, new URL(url)), browser().getCurrentWindow());
            } else {
                browser().getPage(url);
            }
        } catch (IOException | RuntimeException e) {
            System.out.println("page         can't load " + url + ": " + e);
            main.post(() -> client().onReceivedError(view, WebViewClient.ERROR_CONNECT, String.valueOf(e.getMessage()), url));
        }
        main.post(() -> client().onPageFinished(view, url));
    }

    private WebViewClient client() {
        return getWebViewClient() != null ? getWebViewClient() : new WebViewClient();
    }

    @Implementation
    @Override
    protected void destroy() {
        super.destroy();
        if (browser != null) {
            browser.close();
            browser = null;
        }
    }

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        super.evaluateJavascript(script, callback);
        Object result = run(script);
        if (callback != null) {
            String json = result instanceof String ? org.json.JSONObject.quote((String) result)
                    : result == null || result instanceof Undefined ? "null" : Context.toString(result);
            new Handler(Looper.getMainLooper()).post(() -> callback.onReceiveValue(json));
        }
    }

    /** The browser, made at the first load: its window gets the interfaces as each page starts. */
    private WebClient browser() {
        if (browser == null) {
            browser = new WebClient(BrowserVersion.CHROME);
            browser.getOptions().setThrowExceptionOnScriptError(false);
            browser.getOptions().setThrowExceptionOnFailingStatusCode(false);
            browser.getOptions().setTimeout(10000);
            // the page's requests go out through java.net (HtmlUnit's own HTTP client clashes with
            // the older org.apache.http classes of Robolectric's Android)
            browser.setWebConnection(new WebConnection() {
                @Override
                public WebResponse getResponse(WebRequest request) throws IOException {
                    return fetch(request);
                }

                @Override
                public void close() {
                }
            });
            browser.setJavaScriptEngine(new JavaScriptEngine(browser) {
                @Override
                public void initialize(WebWindow window, Page page) {
                    super.initialize(window, page);
                    expose((Scriptable) window.getScriptableObject());
                }
            });
        }
        return browser;
    }

    private static WebResponse fetch(WebRequest request) throws IOException {
        long start = System.currentTimeMillis();
        HttpURLConnection connection = (HttpURLConnection) request.getUrl().openConnection();
        connection.setConnectTimeout(10000);
        connection.setRequestMethod(request.getHttpMethod().name());
        request.getAdditionalHeaders().forEach(connection::setRequestProperty);
        if (request.getRequestBody() != null) {
            connection.setDoOutput(true);
            connection.getOutputStream().write(request.getRequestBody().getBytes(request.getCharset()));
        }
        int status = connection.getResponseCode();
        InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
        byte[] body = in == null ? new byte[0] : in.readAllBytes();
        List<NameValuePair> headers = new ArrayList<>();
        connection.getHeaderFields().forEach((name, values) -> {
            if (name != null) {
                values.forEach(value -> headers.add(new NameValuePair(name, value)));
            }
        });
        return new WebResponse(new WebResponseData(body, status, connection.getResponseMessage(), headers),
                request, System.currentTimeMillis() - start);
    }

    /** Each interface as window.NAME, whose functions are its @JavascriptInterface methods. */
    private void expose(Scriptable window) {
        for (Map.Entry<String, Object> named : interfaces.entrySet()) {
            Object target = named.getValue();
            NativeObject object = new NativeObject();
            object.setParentScope(window);
            object.setPrototype(ScriptableObject.getObjectPrototype(window));
            for (Method method : target.getClass().getMethods()) {
                if (method.isAnnotationPresent(JavascriptInterface.class)) {
                    object.put(method.getName(), object, new LambdaFunction(window, method.getName(),
                            method.getParameterCount(), (SerializableCallable) (cx, scope, self, args) -> call(target, method, args)));
                }
            }
            window.put(named.getKey(), window, object);
        }
    }

    /** A call of the page: its arguments as Java takes them, the answer as the page takes it. */
    private static Object call(Object target, Method method, Object[] args) {
        Class<?>[] types = method.getParameterTypes();
        Object[] values = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            Object arg = i < args.length ? args[i] : Undefined.instance;
            if (types[i] == boolean.class) {
                values[i] = Context.toBoolean(arg);
            } else if (types[i] == int.class) {
                values[i] = (int) Context.toNumber(arg);
            } else if (types[i] == long.class) {
                values[i] = (long) Context.toNumber(arg);
            } else if (types[i] == double.class) {
                values[i] = Context.toNumber(arg);
            } else {
                values[i] = arg == null || arg instanceof Undefined ? null : Context.toString(arg);
            }
        }
        try {
            Object result = method.invoke(target, values);
            return result == null ? Undefined.instance : result;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new IllegalStateException(e.getCause());
        }
    }

    /** The page shown, or null before one loads. */
    public HtmlPage page() {
        return browser != null && browser.getCurrentWindow().getEnclosedPage() instanceof HtmlPage
                ? (HtmlPage) browser.getCurrentWindow().getEnclosedPage() : null;
    }

    private Object run(String script) {
        HtmlPage page = page();
        return page == null ? null : page.executeJavaScript(script).getJavaScriptResult();
    }

    /** The pages of the shown WebViews under the window, in the order of the view tree. */
    private static List<HtmlPage> pages(View window) {
        List<HtmlPage> found = new ArrayList<>();
        for (View v : HostPart.all(window, v -> v instanceof WebView && ((HeadlessWebView) Shadow.extract(v)).page() != null)) {
            found.add(((HeadlessWebView) Shadow.extract(v)).page());
        }
        return found;
    }

    /**
     * What a page under the window shows with that text, for the user's finger: a button, a choice or
     * what listens for a click first, else any text; null when no page shows it.
     */
    public static HtmlElement find(View window, String text) {
        for (boolean listening : new boolean[]{true, false}) {
            for (HtmlPage page : pages(window)) {
                for (DomElement element : page.getBody().getDomElementDescendants()) {
                    if (element instanceof HtmlElement && ((HtmlElement) element).isDisplayed()
                            && (listening ? element instanceof HtmlButton || element instanceof HtmlOption || ((HtmlElement) element).hasEventHandlers("onclick")
                                    : !element.getChildElements().iterator().hasNext())
                            && text.equals(element.getVisibleText().trim())) {
                        return (HtmlElement) element;
                    }
                }
            }
        }
        return null;
    }

    /** The user's tap on it: a choice is picked, anything else clicked. */
    public static void tap(HtmlElement element) throws IOException {
        if (element instanceof HtmlOption) {
            ((HtmlOption) element).getEnclosingSelect().setSelectedAttribute((HtmlOption) element, true);
        } else {
            element.click();
        }
    }

    /** The field of a page under the window that the keyboard types into: its focused one when empty, else its first empty one. */
    public static HtmlElement field(View window) {
        for (HtmlPage page : pages(window)) {
            if (empty(page.getFocusedElement())) {
                return (HtmlElement) page.getFocusedElement();
            }
            for (DomElement element : page.getBody().getDomElementDescendants()) {
                if (empty(element)) {
                    return (HtmlElement) element;
                }
            }
        }
        return null;
    }

    /** The keyboard types into the field, and the user leaves it: the page hears the change. */
    public static void type(HtmlElement field, String text) throws IOException {
        field.focus();
        field.type(text);
        field.blur();
    }

    private static boolean empty(DomElement element) {
        if (element instanceof HtmlInput && ((HtmlInput) element).isDisplayed() && !((HtmlInput) element).isDisabled()) {
            return ((HtmlInput) element).getValue().isEmpty();
        }
        return element instanceof HtmlTextArea && ((HtmlTextArea) element).isDisplayed()
                && !((HtmlTextArea) element).isDisabled() && ((HtmlTextArea) element).getText().isEmpty();
    }

    /** What the page in this WebView shows, one line a text, field or button, as the launcher prints views. */
    static void dump(View webView, String indent) {
        HtmlPage page = ((HeadlessWebView) Shadow.extract(webView)).page();
        if (page == null) {
            return;
        }
        for (DomElement element : page.getBody().getDomElementDescendants()) {
            if (!(element instanceof HtmlElement) || !((HtmlElement) element).isDisplayed()) {
                continue;
            }
            String tag = element.getTagName();
            if (tag.equals("script") || tag.equals("style")) {
                continue;
            }
            if (element instanceof HtmlInput) {
                System.out.println(indent + tag + " \"" + ((HtmlInput) element).getValue() + "\"" + (((HtmlInput) element).isDisabled() ? " disabled" : ""));
            } else if (element instanceof HtmlTextArea) {
                System.out.println(indent + tag + " \"" + ((HtmlTextArea) element).getText() + "\"");
            } else if (element instanceof HtmlSelect) {
                HtmlSelect select = (HtmlSelect) element;
                System.out.println(indent + tag + " \"" + (select.getSelectedOptions().isEmpty() ? "" : select.getSelectedOptions().get(0).getText()) + "\"");
            } else if (element instanceof HtmlButton) {
                System.out.println(indent + tag + " \"" + element.getVisibleText().trim() + "\"" + (((HtmlButton) element).isDisabled() ? " disabled" : ""));
            } else if (!(element instanceof HtmlOption) && ownText(element).length() > 0) {
                System.out.println(indent + tag + " \"" + ownText(element) + "\"");
            }
        }
    }

    private static String ownText(DomNode element) {
        StringBuilder text = new StringBuilder();
        for (DomNode child : element.getChildren()) {
            if (child instanceof DomText) {
                text.append(child.getTextContent());
            }
        }
        return text.toString().trim();
    }
}
