package com.evlemex.festyvent.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * WebView set up for HTML5 video players: JavaScript, DOM storage, a chrome client.
 */
public class HTML5WebView extends WebView {

    public HTML5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        setWebChromeClient(new WebChromeClient());
    }
}
