/*
 * Shows and hides one shared, non-cancelable progress dialog, and sets up WebViews for zoomable
 * pages and for showing a single image. showProgress and hideProgress share static state (the
 * activity, the dialog and a flag): the flag changes at once under the class lock, but the dialog
 * is built and dismissed later on the activity's UI thread. While the flag is set, further
 * showProgress calls are ignored, and hideProgress does nothing unless a show is pending or
 * visible.
 */
package com.dradato.uiutils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.webkit.WebView;

public class UIUtils {
    public static Activity activity;
    static ProgressDialog progressDialog = null;
    static boolean dialogShowed = false;

    public synchronized static void showProgress(Activity activity, final String message) {
        // The flag is set before the runnable is posted, so a second caller returns here even
        // though the dialog may not be on screen yet.
        if (!dialogShowed) {
            dialogShowed = true;
            UIUtils.activity = activity;

            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    progressDialog = new ProgressDialog(activity);
                    progressDialog.setMessage(message);
                    progressDialog.setCancelable(false);

                    try {
                        progressDialog.show();
                    } catch (Throwable t) {
                        t.printStackTrace();
                        progressDialog.cancel();
                        progressDialog = null;
                        dialogShowed = false;
                    }
                }
            });

        }
    }

    public synchronized static void hideProgress() {
        // Posts behind the runnable that builds the dialog, even if it has not run yet; the flag is
        // cleared on the UI thread.
        if (dialogShowed) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    // The dialog is null here when show failed or an earlier queued hide already
                    // ran, so there is nothing to cancel.
                    if (progressDialog != null) {
                        try {
                            progressDialog.cancel();
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                        progressDialog = null;
                        dialogShowed = false;

                    }
                }
            });

        }
    }


    public static void configureWebView(WebView webView) {
        configureWebView(webView, "#000000");
    }

    /**
     * bkColor must be a string that Color.parseColor accepts, such as "#000000"; otherwise it
     * throws before any setting is applied.
     */
    public static void configureWebView(WebView webView, String bkColor) {
        webView.setBackgroundColor(Color.parseColor(bkColor));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setAllowFileAccess(true);

        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setUseWideViewPort(true);

        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
    }

    /**
     * The annotation only silences the lint check, so callers must guard this call on older API
     * levels themselves.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void webViewTweak(WebView webView) {
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    public static void showImage(Activity activity, WebView webView, String url) {
        Display display = activity.getWindowManager()
                .getDefaultDisplay();
        // The display width in pixels sets both the viewport and the image width; for example,
        // 1080 gives width=1080 in both places.
        int width = display.getWidth();
        String data = "<html><head><style type='text/css'>\n" +
                "   img {max-width: 100%;height:initial;} div,p,span,a {max-width: 100%;}\n" +
                "   </style><title></title><meta name=\"viewport\" " +
                "content=\"width=" + width + ", initial-scale=0.95 \" /></head>";
        data += "<body><center><img width=\"" + width + "\" src=\"" + TextUtils.htmlEncode(url) + "\" /><br/><br/><br/><font color=\"white\"></font></center></body></html>";
        // url is the base URL so that relative references resolve against it; inside the markup it
        // is HTML-encoded so that quotes cannot break the src attribute.
        webView.loadDataWithBaseURL(url, data, "text/html", "UTF-8", "");
    }

}
