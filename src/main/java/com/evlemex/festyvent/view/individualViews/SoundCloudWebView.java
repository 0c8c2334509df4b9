/*
 * A WebView that embeds the SoundCloud widget player for a given track URL. setUrl builds an HTML
 * page from the player iframe plus a script that loads the widget API and binds the READY and PLAY
 * events to calls on a page-side object named clarifisc. It then loads that page from memory.
 * JavaScript is switched on at construction, except in the layout editor's edit mode.
 */
package com.evlemex.festyvent.view.individualViews;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebView;

public class SoundCloudWebView extends WebView {

	public SoundCloudWebView(Context context) {
		super(context);
		init();
	}

	public SoundCloudWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SoundCloudWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public SoundCloudWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	public void setUrl(String url) {

		// Fixed iframe height, in CSS pixels, for the player.
		int heightSND = 140;
		// The track URL is HTML-escaped before it goes into the src attribute, so a quote in it is
		// written as &quot; and does not close the attribute; a null url becomes the literal text
		// null.
		String source = "<iframe "
				+ "src=\"https://w.soundcloud.com/player/?url="
				+ (url == null ? "null" : TextUtils.htmlEncode(url))
				+ "&amp;auto_play=false&amp;auto_advance=true&amp;buying=false&amp;liking=false&amp;download=false&amp;sharing=false&amp;show_artwork=false&amp;show_comments=false&amp;show_playcount=false&amp;show_user=false&amp;hide_related=false&amp;visual=false&amp;start_track=0&amp;callback=true\" "
				+ "class=\"iframe\" id=\"sc-widget\" "
				+ "frameborder=\"no\" "
				+ "width=\"100%%\" "
				+ "height=\""
				+ heightSND + "\" "
				+ "scrolling=\"no\"> </iframe>";

		// The script is appended after the iframe and looks it up by its sc-widget id, so the
		// iframe already exists when the script runs; the PLAY handler is bound only inside the
		// READY handler.
		String javaScript = "<script src=\"https://w.soundcloud.com/player/api.js\" type=\"text/javascript\" ></script>"
				+ "<script type=\"text/javascript\">(function(){"
				+ "var widgetIframe = document.getElementById('sc-widget');"
				+ "window.widget = SC.Widget(widgetIframe);"
				+ "widget.bind(SC.Widget.Events.READY, function(){"
				+ "clarifisc.ready();"
				+ "widget.bind(SC.Widget.Events.PLAY, function(){"
				+ "clarifisc.play();"
				+ "});"
				+ "});"
				+ "}());</script>";

		// With a null base URL the page loads as about:blank, so only the absolute https addresses
		// used above resolve.
		loadDataWithBaseURL(null, source + javaScript, "text/html", "utf-8", null);
	}

	private void init() {

		// isInEditMode is true in the layout preview, where WebView settings are skipped.
		if (!isInEditMode()) {
			getSettings().setJavaScriptEnabled(true);
		}
	}

	@Override
	public void reload() {
		super.reload();
	}

}
