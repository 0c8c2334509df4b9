/*
 * Sends links either to an external app or to this activity, which shows the page in a WebView
 * with toolbars tinted from the passed colours. callUrl is the entry point: non-web URIs and web
 * links whose host matches a fixed word go to an ACTION_VIEW intent, with a store page as a
 * fallback for the schemes getPackage knows. All other links start this activity with url_link,
 * url_name, primaryColor and textColor extras. onCreate reads those extras, tints the toolbars and
 * icons, wires the buttons, and loads the link. After each page load it updates the history
 * arrows.
 */
package com.evlemex.festyvent.view.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evlemex.festyvent.R;
import com.evlemex.festyvent.tools.Text;

/**
 * Shows a web page with back, forward, refresh and share buttons.
 */
public class WebViewActivity extends Activity {

	private Context context;
	private WebView webview;
	private ImageView back, web_page_back, web_page_forward, refresh, share;
	private RelativeLayout top, bottom;
	private String url_link, primaryColor, url_name, textColor;
	private Text url_title;

	/**
	 * Maps two known schemes to app package names; any other scheme gives null, which callUrl
	 * treats as having no store fallback.
	 */
	public static String getPackage(String scheme) {

		if (scheme.equals("spotify"))
			return "com.spotify.music";
		else if (scheme.equals("deezer"))
			return "deezer.android.app";
		else
			return null;
	}

	public static void callUrl(Context context, String url, String url_name,
			String primaryColor, String textColor) {

		// Because && binds tighter than ||, the host check runs only for http or https links; e.g.
		// a "mailto:" link always takes the external branch.
		Uri uri = Uri.parse(url);
		// Non-web links and spotify links go to an external app
		if (!uri.getScheme().equals("http") && !uri.getScheme().equals("https")
				|| uri.getHost().contains("spotify")) {

			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			// resolveActivity guards the launch; if no app handles the URI and the scheme is
			// unknown to getPackage, nothing happens.
			if (intent.resolveActivity(context.getPackageManager()) != null) {
				context.startActivity(intent);
			} else if (getPackage(uri.getScheme()) != null) {
				final String appPackageName = getPackage(uri.getScheme());
				try {
					context.startActivity(new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("market://details?id="
									+ appPackageName)));
				} catch (ActivityNotFoundException anfe) {
					context.startActivity(new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("https://play.google.com/store/apps/details?id="
									+ appPackageName)));
				}
			}
		} else {

			// These extra keys are the ones onCreate reads back.
			Intent i = new Intent(context, WebViewActivity.class);
			i.putExtra("url_link", url);
			i.putExtra("url_name", url_name);
			i.putExtra("primaryColor", primaryColor);
			i.putExtra("textColor", textColor);
			context.startActivity(i);
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_screen);
		context = this;

		back = (ImageView) findViewById(R.id.web_drawer);
		web_page_back = (ImageView) findViewById(R.id.web_page_back);
		web_page_forward = (ImageView) findViewById(R.id.web_page_forward);
		refresh = (ImageView) findViewById(R.id.web_refresh);
		share = (ImageView) findViewById(R.id.web_share);

		url_title = (Text) findViewById(R.id.web_title);

		webview = (WebView) findViewById(R.id.webView);

		top = (RelativeLayout) findViewById(R.id.topButtons);
		bottom = (RelativeLayout) findViewById(R.id.bottomButtons);

		// getExtras is null when the activity was started without extras, so each block below
		// catches the resulting NullPointerException.
		Bundle bundle = getIntent().getExtras();

		// Url title management
		try {
			// When url_name is missing, the title keeps its layout text.
			if (bundle.getString("url_name") != null) {
				url_name = bundle.getString("url_name");
				url_title.setText(url_name);
			}
		} catch (NullPointerException e) {
			url_title.setText("");

		}

		// Getting the url link
		try {
			// A missing link leaves url_link null; the toast appears only when the whole bundle is
			// absent.
			if (bundle.getString("url_link") != null)
				url_link = bundle.getString("url_link");

		} catch (NullPointerException e) {

			Toast.makeText(context, "Link not valid", Toast.LENGTH_SHORT)
					.show();
		}

		// Getting the bg color
		try {
			// Color.parseColor throws on an unparseable string, and the empty catch then keeps the
			// layout's toolbar colours.
			if (bundle.getString("primaryColor") != null) {
				primaryColor = bundle.getString("primaryColor");
				top.setBackgroundColor(Color.parseColor(primaryColor));
				bottom.setBackgroundColor(Color.parseColor(primaryColor));
			}

		} catch (Exception e) {

		}

		// Getting the text color
		try {
			// White is used when the key is absent or the value cannot be parsed, so textColor
			// always holds a parseable colour after this block.
			textColor = bundle.getString("textColor", "#ffffff");
			url_title.setTextColor(Color.parseColor(textColor));

		} catch (Exception e) {
			textColor = "#ffffff";
			url_title.setTextColor(Color.parseColor(textColor));

		}

		// Drawables loading
		Drawable imageBackDrawable = context.getResources().getDrawable(
				R.drawable.topbar_back_light);
		Drawable imageForwardDrawable = context.getResources().getDrawable(
				R.drawable.icon_next_light);
		Drawable imageRefreshDrawable = context.getResources().getDrawable(
				R.drawable.ic_action_refresh);
		Drawable imageShareDrawable = context.getResources().getDrawable(
				R.drawable.btn_camera_share);

		try {
			// mutate() gives each drawable its own state, so the MULTIPLY tint by textColor does
			// not change other users of the same resource.
			imageBackDrawable.mutate().setColorFilter(Color.parseColor(textColor),
					PorterDuff.Mode.MULTIPLY);
			imageForwardDrawable.mutate().setColorFilter(Color.parseColor(textColor),
					PorterDuff.Mode.MULTIPLY);
			imageRefreshDrawable.mutate().setColorFilter(Color.parseColor(textColor),
					PorterDuff.Mode.MULTIPLY);
			imageShareDrawable.mutate().setColorFilter(Color.parseColor(textColor),
					PorterDuff.Mode.MULTIPLY);

		} catch (Exception e) {

		}

		web_page_back.setImageDrawable(imageBackDrawable);
		web_page_forward.setImageDrawable(imageForwardDrawable);
		refresh.setImageDrawable(imageRefreshDrawable);
		share.setImageDrawable(imageShareDrawable);

		refresh.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				webview.reload();
			}
		});

		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();

			}
		});

		// The order of these items matters: index 0 is mail and index 1 is browser, matching the
		// choice values handled in the share dialog.
		final String[] items = new String[] { "Send mail", "Open in Browser" };

		web_page_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				webview.goBack();

			}
		});

		web_page_forward.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				webview.goForward();
			}
		});

		// Both arrows start hidden; onPageFinished shows them once the WebView has history in that
		// direction.
		web_page_back.setVisibility(View.INVISIBLE);
		web_page_forward.setVisibility(View.INVISIBLE);

		webview.getSettings().setJavaScriptEnabled(true);
		// Overview mode together with a wide viewport fits wide pages to the screen width.
		webview.getSettings().setLoadWithOverviewMode(true);
		webview.getSettings().setUseWideViewPort(true);

		webview.getSettings().setBuiltInZoomControls(true);
		// Pinch zoom stays enabled while the on-screen zoom buttons are hidden.
		webview.getSettings().setDisplayZoomControls(false);

		webview.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {

				// Close the screen once the admin login page is reached
				String[] splitUrl = url.split("#");

				// Closes the screen when the part before the first '#' equals the fixed address
				// and the next part is exactly "login"; a URL without '#' splits into one element
				// and is skipped.
				if (splitUrl.length > 1 && splitUrl[0].equals("https://admin.events.example/") && splitUrl[1].equals("login"))
					finish();

				runOnUiThread(new Runnable() {

					@Override
					public void run() {

						// Arrow visibility is recomputed after every load, so it tracks history
						// changes made by links as well as by the buttons.
						if (webview.canGoBack())
							web_page_back.setVisibility(View.VISIBLE);
						else
							web_page_back.setVisibility(View.INVISIBLE);

						if (webview.canGoForward())
							web_page_forward.setVisibility(View.VISIBLE);
						else
							web_page_forward.setVisibility(View.INVISIBLE);

					}
				});

			}

		});

		webview.setWebChromeClient(new WebChromeClient());
		webview.loadUrl(url_link);
		share.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				AlertDialog.Builder ab = new AlertDialog.Builder(
						WebViewActivity.this);
				ab.setTitle("");
				ab.setCancelable(true);
				ab.setItems(items, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface d, int choice) {

						// Choice 0 opens a compose screen of a fixed mail app, with the page title
						// in the subject and "url_name: current URL" in the body, then closes this
						// screen.
						if (choice == 0) {

							Intent gmail = new Intent(Intent.ACTION_VIEW);
							gmail.setClassName("com.google.android.gm",
									"com.google.android.gm.ComposeActivityGmail");
							gmail.putExtra(Intent.EXTRA_SUBJECT,
									"Hey check out this "
											+ webview.getTitle());
							gmail.setType("plain/text");
							gmail.putExtra(Intent.EXTRA_TEXT, url_name + ": "
									+ webview.getUrl());
							startActivity(gmail);
							finish();
						} else if (choice == 1) {
							// Nothing is opened until the WebView has a page URL.
							String pageUrl = webview.getUrl();
							// Nothing is opened until the WebView has a page URL.
							if (pageUrl != null) {
								Uri uri = Uri.parse(pageUrl);
								Intent i = new Intent(Intent.ACTION_VIEW, uri);
								startActivity(i);
							}
						}
					}
				});

				ab.show();

			}
		});

	}

}
