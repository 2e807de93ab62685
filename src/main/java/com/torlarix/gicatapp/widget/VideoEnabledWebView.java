/*
 * A plain WebView subclass, with only the constructor used for layout inflation, whose type the
 * video client's constructor asks for.
 */
package com.torlarix.gicatapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The web view of the member tabs, whose full-screen videos VideoEnabledWebChromeClient shows.
 */
public class VideoEnabledWebView extends WebView {

    public VideoEnabledWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
