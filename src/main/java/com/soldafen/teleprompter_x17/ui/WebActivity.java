/*
 * Shows one web page inside the app in a WebView, with a back button and a progress bar. The page
 * comes from the "URL" extra of the launching intent. The page-start and page-finish callbacks
 * show and hide the bar, and progress updates move it. JavaScript alerts are confirmed without
 * showing a dialog. The hardware back key walks the page history before leaving the screen, and
 * the WebView is destroyed with the activity.
 */
package com.soldafen.teleprompter_x17.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldafen.teleprompter_x17.R;

public class WebActivity extends BaseActivity {
    private static final String TAG = "WebActivity";

    TextView tvTitle;
    TextView tvRight;
    WebView mWebView;
    ProgressBar progressBar;

    RelativeLayout rlTitle;


    private String url;


    /**
     * Shows the progress bar when a page load starts and hides it again when that load finishes.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

    };


    private WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // WebView reports progress as 0 to 100, which fits the bar's default maximum of 100.
            if (progressBar != null) {
                progressBar.setProgress(newProgress);
            }
        }

        /**
         *处理javascript中的alert
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Returning true tells the WebView the alert has been handled, so no dialog is shown
            // to the user; confirming it lets the page's script go on.
            result.confirm();
            return true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        tvTitle = findViewById(R.id.tv_title);
        tvRight = findViewById(R.id.tv_right);
        mWebView = findViewById(R.id.webview);
        progressBar = findViewById(R.id.progressbar);
        rlTitle = findViewById(R.id.rl_title);

        // The on-screen back arrow closes the screen at once, whatever history the WebView holds,
        // unlike the hardware back key.
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());

        tvTitle.setVisibility(View.GONE);
        tvRight.setVisibility(View.GONE);
        // The launching intent must carry the page address as the "URL" string extra.
        url = getIntent().getExtras().getString("URL");
        // For one fixed address the title bar is hidden.
        if (url.equals("https://vendor.example")) {
            rlTitle.setVisibility(View.GONE);
        }

        mWebView.loadUrl(url);
        mWebView.setWebChromeClient(webChromeClient);
        mWebView.setWebViewClient(webViewClient);
        WebSettings webSettings = mWebView.getSettings();
        //如果访问的页面中要与Javascript交互，则webview必须设置支持Javascript
        webSettings.setJavaScriptEnabled(true);
        //不使用缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        //支持缩放，默认为true。是下面那个的前提。
        webSettings.setSupportZoom(true);
        //设置内置的缩放控件。若为false，则该WebView不可缩放
        webSettings.setBuiltInZoomControls(true);
        //隐藏原生的缩放控件
        webSettings.setDisplayZoomControls(false);

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When the WebView has history, back steps to the previous page and the event is consumed;
        // otherwise the default handling runs.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the WebView's resources; clearing the field keeps a second pass from destroying
        // it again.
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
    }
}
