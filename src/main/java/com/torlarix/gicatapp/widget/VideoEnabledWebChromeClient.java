/*
 * Swaps the regular content for a page's full-screen video and back again. onShowCustomView stores
 * the callback, hides the regular content and fills the video container with the supplied view.
 * onHideCustomView undoes these steps only while that callback is held, so show and hide work in
 * pairs. The web view passed to the constructor is not stored.
 */
package com.torlarix.gicatapp.widget;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

/**
 * Shows a page's full-screen video in the video container in place of the content, and gives the
 * content back when the video leaves full screen.
 */
public class VideoEnabledWebChromeClient extends WebChromeClient {

    private View nonVideoView;
    private ViewGroup videoView;
    private View loadingView;

    /**
     * Set exactly while a video is shown; onHideCustomView uses it as the sign that there is
     * something to undo.
     */
    private CustomViewCallback videoViewCallback;

    /**
     * loadingView may be null. The web view is the one whose videos this client shows.
     */
    public VideoEnabledWebChromeClient(View nonVideoView, ViewGroup videoView, View loadingView, VideoEnabledWebView webView) {
        this.nonVideoView = nonVideoView;
        this.videoView = videoView;
        this.loadingView = loadingView;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        videoViewCallback = callback;
        // INVISIBLE rather than GONE keeps the content's place in the layout while the video
        // covers it.
        nonVideoView.setVisibility(View.INVISIBLE);
        videoView.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        videoView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onHideCustomView() {
        // Called by the page when the video leaves full screen, even if none was shown.
        if (videoViewCallback == null) {
            return;
        }
        videoView.setVisibility(View.GONE);
        videoView.removeAllViews();
        nonVideoView.setVisibility(View.VISIBLE);
        // The web view is told the custom view is gone only after the content is back; clearing
        // the field next makes a repeated hide call return early.
        videoViewCallback.onCustomViewHidden();
        videoViewCallback = null;
    }

    @Override
    public View getVideoLoadingProgressView() {
        return loadingView;
    }
}
