/*
 * Hosts a full-screen WebView that loads a mixer page bundled in the app assets, passing the
 * current sticky Theme colours as URL query parameters. After each page load, the client calls the
 * page's setLessParams function with the colours and, depending on the "programmemixer" intent
 * extra, the image of the sticky Programme or SingleEvent. Navigation to file URLs stays in the
 * WebView, and any other link opens through an ACTION_VIEW intent. The WebView is built in code
 * and freed in onDestroy.
 */
package com.evlemex.festyvent.view.webview;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup.LayoutParams;
import android.view.accessibility.AccessibilityManager;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evlemex.festyvent.R;
import com.evlemex.festyvent.model.event.SingleEvent;
import com.evlemex.festyvent.model.event.Theme;
import com.evlemex.festyvent.model.programme.Programme;

import de.greenrobot.event.EventBus;

import java.util.List;

public class MixerActivity extends Activity {

	WebView mWebView;
	boolean mProgrammeMixer;

	@Override
	protected void onStop() {
		super.onStop();
	}

	private void destroyViews() {
		if (mWebView != null) {
			// Setting the field to null afterwards makes repeated calls do nothing.
			mWebView.freeMemory();
			mWebView.destroy();
			mWebView = null;
		}
	}

	private static String jsString(String value) {
		StringBuilder sb = new StringBuilder();
		for (char c : String.valueOf(value).toCharArray()) {
			if (Character.isLetterOrDigit(c) && c < 128) {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}

	@Override
	protected void onDestroy() {
		destroyViews();

		super.onDestroy();
	}

	@SuppressLint("SetJavaScriptEnabled")
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AccessibilityManager am = (AccessibilityManager) getSystemService(Context.ACCESSIBILITY_SERVICE);
		// The enabled accessibility services are only logged and do not affect the page setup.
		List<AccessibilityServiceInfo> listOfServices = am.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK);
		for (AccessibilityServiceInfo asi : listOfServices) {
		    Log.i("", "Accessibility Service >>>>>>>>: " + asi.getSettingsActivityName()); 
		    Log.i("", "Accessibility Service >>>>>>>>: " + asi.loadDescription(this.getPackageManager())); 
		}

		setContentView(R.layout.activity_mixer);

		// Built with the application context and added on top of the inflated layout, filling the
		// screen.
		mWebView = new WebView(getApplicationContext());
		addContentView(mWebView, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));

		mWebView.getSettings().setJavaScriptEnabled(true);

		mWebView.getSettings().setPluginState(PluginState.ON);

		mWebView.getSettings().setAllowFileAccess(true);
		mWebView.getSettings().setAllowContentAccess(true);
		mWebView.getSettings().setAllowFileAccessFromFileURLs(true);
		mWebView.getSettings()
				.setAllowUniversalAccessFromFileURLs(true);
	
		
        // Remote WebView debugging is switched on only for debuggable builds on KitKat or later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
            WebView.setWebContentsDebuggingEnabled(true);

		if (getIntent().getBooleanExtra("programmemixer", false))
			mProgrammeMixer = true;
		else
			mProgrammeMixer = false;

		// A Theme must already be posted as sticky, since its colours are read without a null
		// check; Uri.encode keeps characters such as '#' from breaking the query string.
		Theme theme = EventBus.getDefault().getStickyEvent(Theme.class);

		String params = "?";

		params += "p=" + Uri.encode(theme.getPrimaryColour());
		params += "&s=" + Uri.encode(theme.getSecondaryColour());
		params += "&t=" + Uri.encode(theme.getTextColour());
		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, final String url) {

				// The Theme is fetched again on every page load, so a newer sticky Theme is
				// applied after navigation.
				Theme theme = EventBus.getDefault().getStickyEvent(Theme.class);

				String urlString = "";

				if (mProgrammeMixer) {
					Programme programme = EventBus.getDefault().getStickyEvent(
							Programme.class);
					if (programme != null) {
						// The image entry is added as an extra ",l:'...'" pair only when the
						// matching sticky object exists; otherwise the script call carries just
						// the colours and refresh.
						urlString = ",l:'" + jsString(programme.getImage()) + "'";
					}
				} else {
					SingleEvent singleEvent = EventBus.getDefault()
							.getStickyEvent(SingleEvent.class);

					if (singleEvent != null) {
						urlString = ",l:'" + jsString(singleEvent.getImageString()) + "'";
					}
				}
				
				// Pass the theme colours and image to the mixer page script
				mWebView.loadUrl("javascript:setLessParams({p:'"
						+ theme.getPrimaryColour() + "',s:'"
						+ theme.getSecondaryColour() + "',t:'"
						+ theme.getTextColour() + "'" + urlString
						+ ",refresh:true})");
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Both branches return true, so the WebView never navigates by itself: file URLs
				// are loaded explicitly and everything else is handed to another app.
				if(url.contains("file:///")){
					view.loadUrl(url);
				} else {
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(i);	
				}
				return true;
			} 

		}); 
		
		// E.g. params becomes "?p=<primary>&s=<secondary>&t=<text>", each part URI-encoded.
		mWebView.loadUrl("file:///android_asset/mixer/index.html" + params);
	}
	

}
