/*
 * Shows a detail page in a WebView and lets file inputs on that page pick files through the system
 * chooser. initView configures the WebView and installs a WebChromeClient. Its chooser hooks store
 * the page's callback in uploadMessage (single-Uri form) or uploadMessageAboveL (Uri-array form),
 * then launch an ACTION_GET_CONTENT chooser. initData loads the URL passed as the "detail" extra.
 * onActivityResult hands the picked Uri or Uris back through the pending callback and then clears
 * that field.
 */
package com.valvotra.jiguang.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.valvotra.jiguang.R;

public class DetailActivity extends BaseActivity {

    /**
     * Pending callback from the openFileChooser hooks; set when the page opens a chooser and
     * cleared once a result or a cancellation is delivered.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Request code for the file chooser; onActivityResult treats any other request code as a
     * cancellation of whatever callback is pending.
     */
    private static final int FILE_CHOOSER_RESULT_CODE = 10000;
    /**
     * Pending callback from onShowFileChooser, answered with a Uri array or null in
     * onActivityResultAboveL.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;

    private WebView webView;

    private static final int REQUEST_CODE_QRCODE_PERMISSIONS = 1;

    private static final int REQUEST_CODE_SCAN = 0x21;

    @Override
    protected WebView getWebView() {
        return webView;
    }

    @Override
    protected void initView() {

        webView = findViewById(R.id.webview_detail);
        setCurrentWebView(webView);

        WebSettings webSettings = webView.getSettings();

        webSettings.setUseWideViewPort(true); // 设定支持viewport
        webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        webSettings.setJavaScriptEnabled(true);    // 是否可以执行js，默认是false


        /**
         * 处理网页中的文件选择
         */
        webView.setWebChromeClient(new WebChromeClient() {

            //旧版WebView的文件选择回调
            public void openFileChooser(ValueCallback<Uri> valueCallback) {
                // Older WebView versions call these openFileChooser overloads by name; each stores
                // the callback and opens the same chooser, ignoring the accept type and capture
                // hints.
                uploadMessage = valueCallback;
                openImageChooserActivity();
            }

            public void openFileChooser(ValueCallback valueCallback, String acceptType) {
                uploadMessage = valueCallback;
                openImageChooserActivity();
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                uploadMessage = valueCallback;
                openImageChooserActivity();
            }

            //新版WebView的文件选择回调
            public boolean onShowFileChooser(
                    WebView webView, ValueCallback<Uri[]> filePathCallback,
                    WebChromeClient.FileChooserParams fileChooserParams) {
                uploadMessageAboveL = filePathCallback;
                openImageChooserActivity();
                // Returning true tells WebView that this client will answer filePathCallback
                // itself.
                return true;
            }

        });

    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        String detailUrl = intent.getStringExtra("detail");

        // An empty "detail" extra leaves the WebView without a page.
        if (!detailUrl.isEmpty()) {
            mWebView.loadUrl(detailUrl);
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_detail;
    }

    private void openImageChooserActivity() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        startActivityForResult(Intent.createChooser(i, "Image Chooser"), FILE_CHOOSER_RESULT_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            // With no pending callback there is nothing to answer, so the result is dropped.
            if (null == uploadMessage && null == uploadMessageAboveL) return;
            // A cancelled pick or missing data becomes null, which tells the page that no file was
            // chosen.
            Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();

            // The array-form callback is checked first; if both fields were set, only it is
            // answered here.
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, data);
            } else if (uploadMessage != null) {
                //通过ValueCallback来回调给网页关于图片选取的结果
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        } else {
            // Any other request code cancels whichever callback is pending with null, so the page
            // is not left waiting for an answer.
            if (uploadMessage != null) {
                uploadMessage.onReceiveValue(null);
                uploadMessage = null;

            } else if (uploadMessageAboveL != null) {
                uploadMessageAboveL.onReceiveValue(null);
                uploadMessageAboveL = null;
            }
        }
    }

    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        // The guard repeats the caller's checks, so this method answers only a chooser result
        // while an array callback is pending.
        if (requestCode != FILE_CHOOSER_RESULT_CODE || uploadMessageAboveL == null)
            return;
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                // Multiple selection arrives as ClipData, and each item's Uri fills the array in
                // order; for example, 3 picked files give a 3-element array.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                // A single data Uri replaces any ClipData result; for example, one picked file
                // reported both ways yields a one-element array.
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }
        // results stays null on cancel or missing data, which tells WebView the pick was
        // cancelled; clearing the field lets the next chooser request start fresh.
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;

    }
}
