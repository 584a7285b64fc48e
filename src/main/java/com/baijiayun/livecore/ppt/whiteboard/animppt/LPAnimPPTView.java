/*
 * Builds two presenters from the room and connects them: the receive presenter is given this view
 * and is handed to LPAnimPPTPresenter, which receives the page's messages. Those messages arrive
 * off the main thread and are posted to it before reaching the presenter; replies go back through
 * callJS. The view fits its height to the page's aspect ratio and consumes touches while a page
 * change is in progress.
 */
package com.baijiayun.livecore.ppt.whiteboard.animppt;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.models.LPDocumentModel;

/**
 * Shows an animated document's web page (its pptUrl). The page posts its messages through the
 * "bridge" interface (bridge.postMessage(json)); the app answers through window.onMessage(json).
 */
@SuppressLint({"SetJavaScriptEnabled", "ViewConstructor"})
public class LPAnimPPTView extends WebView implements LPAnimPPTContract.View {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private LPAnimPPTPresenter presenter;
    private LPAnimPPTReceivePresenter receivePresenter;
    private boolean pageChanging;
    private int pageWidth, pageHeight;

    public LPAnimPPTView(Context context, LiveRoom room, LPDocumentModel doc) {
        super(context);
        presenter = new LPAnimPPTPresenter(this, room);
        receivePresenter = new LPAnimPPTReceivePresenter(room);
        receivePresenter.setView(this);
        presenter.setPPTPresenter(receivePresenter);
        // For every template except SECOND, the document id is set at page 0. Both presenters
        // start before the page loads.
        if (room.getSmallClassTemplateType() != LPConstants.SmallClassTemplateType.SECOND) {
            receivePresenter.setDocId(doc.id, 0);
        }
        presenter.start();
        receivePresenter.start();
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient());
        addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void postMessage(final String message) {
                // postMessage runs on a thread owned by the WebView, not the main thread, so the
                // message is handed to the main looper. The null check covers a message that
                // arrives after destroy.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (presenter != null) {
                            presenter.onJSCallBack(message);
                        }
                    }
                });
            }
        }, "bridge");
        loadUrl(doc.pptUrl);
    }

    @Override
    public void callJS(String json) {
        // json is inserted as a script expression, so it must be valid JSON text. Nothing happens
        // when the page has not defined window.onMessage.
        evaluateJavascript("window.onMessage && window.onMessage(" + json + ")", null);
    }

    @Override
    public void onPageChangeFinish(int page, int width, int height, boolean hasPrevPage, boolean hasNextPage,
                                   boolean hasPrevStep, boolean hasNextStep, boolean isStepChange) {
        // Ending the change lets touches reach the page again.
        pageChanging = false;
        onPageSize(width, height);
    }

    @Override
    public void onPageChangeStart(boolean isStepChange) {
        pageChanging = true;
    }

    @Override
    public void onPageSize(int width, int height) {
        pageWidth = width;
        pageHeight = height;
        fitHeight();
    }

    // Height = own width * page height / page width, once both widths are known.
    private void fitHeight() {
        ViewGroup.LayoutParams lp = getLayoutParams();
        // Waits until the page size is known and the view has a width. pageWidth > 0 also prevents
        // dividing by zero.
        if (lp == null || pageWidth <= 0 || getWidth() <= 0) {
            return;
        }
        // A 1080-pixel-wide view showing a 1024x768 page gets a height of 1080 * 768 / 1024 = 810.
        // Integer division rounds down.
        int height = getWidth() * pageHeight / pageWidth;
        // setLayoutParams is skipped when the height already matches, avoiding a needless layout
        // pass.
        if (lp.height != height) {
            lp.height = height;
            setLayoutParams(lp);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only a width change triggers a refit, so the height change made by fitHeight itself does
        // not start another fit. The fit is posted rather than run during the size change.
        if (w != oldw) {
            post(this::fitHeight);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While a page change is in progress, touches are consumed and never reach the page until
        // onPageChangeFinish.
        return pageChanging || super.onTouchEvent(event);
    }

    @Override
    public void destroy() {
        // The null check makes a second destroy skip the presenter teardown. Pending posted
        // messages are removed before the WebView is torn down.
        if (presenter != null) {
            presenter.destroy();
            receivePresenter.onDestroy();
            presenter = null;
            receivePresenter = null;
        }
        mainHandler.removeCallbacksAndMessages(null);
        super.destroy();
    }
}
