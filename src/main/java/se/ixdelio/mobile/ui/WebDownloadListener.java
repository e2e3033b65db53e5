/*
 * Acts as a WebView's DownloadListener and hands each download request, with its URL, user agent,
 * content disposition, MIME type and length, to WebActivity.downloadFile.
 */
package se.ixdelio.mobile.ui;

import android.webkit.DownloadListener;

public final class WebDownloadListener implements DownloadListener {

    private final WebActivity activity;

    public WebDownloadListener(WebActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        activity.downloadFile(url, userAgent, contentDisposition, mimetype, contentLength);
    }
}
