/*
 * Shows one web page inside an ObservableWebView, with its own top bar and a bottom navigation
 * bar, using the url_name, url_link, primaryColor and textColor fragment arguments. onCreateView
 * reads those arguments, colours the bars and tints the icons, sets up the WebView and loads the
 * link. After each page load, the WebViewClient shows or hides the back and forward buttons based
 * on the WebView history. Scrolling and short taps show or hide the bottom bar. While the fragment
 * is the visible page, setUserVisibleHint hides the activity toolbar, and onStart/onStop open and
 * close a Flurry analytics session.
 */
package com.evlemex.festyvent.view.event;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evlemex.festyvent.FestyventApplication;
import com.evlemex.festyvent.R;
import com.evlemex.festyvent.tools.Text;
import com.evlemex.festyvent.view.webview.ObservableWebView;
import com.flurry.android.FlurryAgent;

public class EventWebViewFragment extends Fragment {
	private ImageView refresh;
	private ImageView share;
	private ImageView web_page_back;
	private ImageView web_page_forward;
	private ImageView back;
	private Context context;
	private ObservableWebView webview;
	private Text url_title;
	private String url_name;
	private String url_link;
	private String primaryColor;
	private String textColor;
	private Toolbar toolbar;
	/**
	 * Boxed so it stays null until setUserVisibleHint runs, which can happen before onCreateView;
	 * Boolean.TRUE.equals below treats null as not visible.
	 */
	private Boolean isVisibleToUser;
	private RelativeLayout bottom, top;
	
	/**
	 * Maps two URI scheme strings to app package names and returns null for any other scheme;
	 * scheme must be non-null because equals is called on it.
	 */
	public static String getPackage(String scheme) {
	    if(scheme.equals("spotify")) {
	        return "com.spotify.music";
	    } else if(scheme.equals("deezer")) {
	    	return "deezer.android.app";
	    }
	    return null;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		final View rootView = inflater.inflate(
				R.layout.web_screen, container, false);
		
		context = getActivity();
		
		back = (ImageView) rootView.findViewById(R.id.web_drawer);
		web_page_back = (ImageView) rootView.findViewById(R.id.web_page_back);
		web_page_forward = (ImageView) rootView.findViewById(R.id.web_page_forward);
		refresh = (ImageView) rootView.findViewById(R.id.web_refresh);
		share = (ImageView) rootView.findViewById(R.id.web_share);
		url_title = (Text) rootView.findViewById(R.id.web_title);
		webview = (ObservableWebView) rootView.findViewById(R.id.webView);
		top = (RelativeLayout) rootView.findViewById(R.id.topButtons);
		bottom = (RelativeLayout) rootView.findViewById(R.id.bottomButtons);
		bottom.setVisibility(View.INVISIBLE);
		
		// The activity toolbar is looked up only on the first onCreateView and cached, so
		// setUserVisibleHint can reach it later; if the hint already arrived, it is hidden right
		// away.
		if (toolbar == null) {
			toolbar = (Toolbar) getActivity().findViewById(
				R.id.toolbar);
			if (Boolean.TRUE.equals(isVisibleToUser))
				toolbar.setVisibility(View.GONE);
		}
			
		// Unless isSilverApp is true, the drawer button keeps the visibility set in the layout.
		if (FestyventApplication.isSilverApp())
			back.setVisibility(View.VISIBLE);

		webview.setOnScrollChangedCallback(new ObservableWebView.OnScrollChangedCallback(){
			// Scroll position at the previous callback, so each threshold below compares against
			// the last callback, not a running total.
			private int lastScrolledPosition = 0;

			@Override
	        public void onScroll(int dx, int dy){
	            // Hides after a downward jump of more than 15 px or when scrollY equals the view
	            // height; shows after an upward jump of more than 50 px. Example: last 100, now
	            // 120 gives 115 < 120, so it hides; last 100, now 40 gives 50 > 40, so it shows;
	            // now 90 changes nothing.
	            if( (lastScrolledPosition+15 < webview.getScrollY()) || webview.getScrollY()==webview.getHeight()){
	                // Scrolling down
	            	if(bottom.getVisibility() == View.VISIBLE) {
	            		bottom.setVisibility(View.INVISIBLE);
	            	}
	            }else if( (lastScrolledPosition-50 > webview.getScrollY()) ){
	                // Scrolling up
	            	if(bottom.getVisibility() != View.VISIBLE) {
	            		bottom.setVisibility(View.VISIBLE);
	            	}
	            }
	            lastScrolledPosition = webview.getScrollY();
	        }
	    });
		
		webview.setOnTouchListener(new View.OnTouchListener() {
			private long startClickTime;
			// In milliseconds: a press released sooner than this counts as a tap and toggles the
			// bottom bar.
			private static final int MAX_CLICK_DURATION = 200;

		    @Override
		    public boolean onTouch(View arg0, MotionEvent arg1) {
		        switch (arg1.getAction()) {
		            case MotionEvent.ACTION_DOWN: {
		            	startClickTime = System.currentTimeMillis();
		                break;
		            }
		            case MotionEvent.ACTION_UP: {
		            	long clickDuration = System.currentTimeMillis() - startClickTime;
		            	if(clickDuration < MAX_CLICK_DURATION) {
							if(bottom.getVisibility() == View.VISIBLE) {
								bottom.setVisibility(View.INVISIBLE);
			            	}else {
			            		bottom.setVisibility(View.VISIBLE);
			            	}
		            	}
		            }
		        }
		        // Returning false leaves the event unconsumed, so the WebView still scrolls, zooms
		        // and follows links.
		        return false;
		    }
		});
		
		Bundle bundle = this.getArguments();
		
		// If there are no arguments, getArguments returns null and the NullPointerException is
		// caught here, leaving an empty title.
		try{
			if(bundle.getString("url_name")!=null){
				url_name = bundle.getString("url_name");
				url_title.setText(url_name);
			}		
		}catch(NullPointerException e){
			url_title.setText("");
		}
		
		try {
			// With no bundle, url_link stays null and only a toast is shown; loadUrl below still
			// runs.
			if(bundle.getString("url_link")!=null){
				url_link = bundle.getString("url_link");
			}
		}catch(NullPointerException e) {
			Toast.makeText(context, "Link not valid", Toast.LENGTH_SHORT).show();
		}
		
		try{
			// If the colour string fails to parse, the exception is swallowed and both bars keep
			// their layout backgrounds.
			if (bundle.getString("primaryColor")!=null){
				primaryColor = bundle.getString("primaryColor");
				top.setBackgroundColor(Color.parseColor(primaryColor));
				bottom.setBackgroundColor(Color.parseColor(primaryColor));
			}
		}catch (Exception e) {
		}
		
		try {
			// Falls back to white when the key is missing, and again in the catch block when the
			// stored value is not a parseable colour, so textColor is always valid below.
			textColor = bundle.getString("textColor", "#ffffff");
			url_title.setTextColor(Color.parseColor(textColor));
		}catch (Exception e){
			textColor = "#ffffff";
			url_title.setTextColor(Color.parseColor(textColor));
		}
		
		
		Drawable imageBackDrawable = context.getResources().getDrawable(R.drawable.topbar_back_light);
		Drawable imageForwardDrawable = context.getResources().getDrawable(R.drawable.icon_next_light);
		Drawable imageRefreshDrawable = context.getResources().getDrawable(R.drawable.ic_action_refresh);
		Drawable imageShareDrawable = context.getResources().getDrawable(R.drawable.btn_camera_share);
		Drawable drawerDrawable = context.getResources().getDrawable(R.drawable.ic_action_menu);
	  
		// mutate() gives each icon its own drawable state, so the tint does not spread to other
		// users of the same resource drawables.
		try {
			imageBackDrawable.mutate().setColorFilter(Color.parseColor(textColor), PorterDuff.Mode.MULTIPLY);
			imageForwardDrawable.mutate().setColorFilter(Color.parseColor(textColor), PorterDuff.Mode.MULTIPLY);
			imageRefreshDrawable.mutate().setColorFilter(Color.parseColor(textColor), PorterDuff.Mode.MULTIPLY);
			imageShareDrawable.mutate().setColorFilter(Color.parseColor(textColor), PorterDuff.Mode.MULTIPLY);
			// The drawer icon uses SRC_ATOP, which replaces its pixels with the text colour, while
			// the other icons use MULTIPLY, which blends the colour with the icon pixels.
			drawerDrawable.mutate().setColorFilter(Color.parseColor(textColor), PorterDuff.Mode.SRC_ATOP);
		}catch (Exception e) {
		}
		web_page_back.setImageDrawable(imageBackDrawable);
		web_page_forward.setImageDrawable(imageForwardDrawable);
		refresh.setImageDrawable(imageRefreshDrawable);
		share.setImageDrawable(imageShareDrawable);
		back.setImageDrawable(drawerDrawable);

		
		refresh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				webview.reload();	
			}
		});
		
		
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The DrawerLayout is looked up in the host activity on each click, and the click
				// toggles the left drawer.
				DrawerLayout mDrawerLayout = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
				if (mDrawerLayout.isDrawerOpen(Gravity.LEFT))
					mDrawerLayout.closeDrawer(Gravity.LEFT);
				else
					mDrawerLayout.openDrawer(Gravity.LEFT);
			}
		});
		
		// The positions in this array are the choice indexes 0 and 1 handled in the share dialog
		// below.
		final String[] items = new String[] { "Send mail", "Open in Browser" };
		
		web_page_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				webview.goBack();
				
			}
		});
		
		web_page_forward.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				webview.goForward();
				
			}
		});
		
		// Both history buttons start hidden; onPageFinished reveals them once canGoBack or
		// canGoForward is true.
		web_page_back.setVisibility(View.INVISIBLE);
		web_page_forward.setVisibility(View.INVISIBLE);
		
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setLoadWithOverviewMode(true);
		webview.getSettings().setUseWideViewPort(true);
		webview.getSettings().setBuiltInZoomControls(true);
		webview.getSettings().setDisplayZoomControls(false);
		webview.getSettings().setDomStorageEnabled(true);
		webview.getSettings().setDatabaseEnabled(true);
		// Debug webview in Chrome
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
		    // Remote debugging of WebView content is turned on only for debuggable builds on API
		    // 19 and above.
		    if (0 != (getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
		        WebView.setWebContentsDebuggingEnabled(true);
		    }
		}

		
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// onPageFinished can arrive after the fragment is detached, when getActivity is
				// null; the button update is then skipped.
				if (getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {
		
						@Override
						public void run() {
							if (webview.canGoBack()) {
								web_page_back.setVisibility(View.VISIBLE);
							}
							else {
								web_page_back.setVisibility(View.INVISIBLE);				
							}
							
							if (webview.canGoForward()) {
								web_page_forward.setVisibility(View.VISIBLE);	
							}
							else {
								web_page_forward.setVisibility(View.INVISIBLE);				
							}
						} 
					});
				}
			}
		});

		webview.setWebChromeClient(new WebChromeClient());
		// Loading starts only after the clients are set, so the first page finish already updates
		// the history buttons.
		webview.loadUrl(url_link);
		
		share.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder ab=new AlertDialog.Builder(getActivity());
		        ab.setTitle("");
		        ab.setCancelable(true);
		        ab.setItems(items,new DialogInterface.OnClickListener() {
		        	@Override
		        	public void onClick(DialogInterface d, int choice)
		        	{
		        		// Choice 0 composes a mail whose subject holds the page title and whose
		        		// body holds url_name followed by the current URL.
		        		if(choice == 0){
		        			Intent gmail = new Intent(Intent.ACTION_VIEW);

		        	        // The intent targets one compose activity by explicit class name, so
		        	        // startActivity depends on that app being installed.
		        	        gmail.setClassName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");

		        	        gmail.putExtra(Intent.EXTRA_SUBJECT, "Hey check out this "+webview.getTitle());
		        	        gmail.setType("plain/text");
		        	        gmail.putExtra(Intent.EXTRA_TEXT, url_name+": "+webview.getUrl());

		        	        startActivity(gmail);
		        		}else if(choice==1){
		        			// Nothing is opened until the WebView has a page URL.
		        			String pageUrl = webview.getUrl();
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

		
		return rootView;
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
	    super.setUserVisibleHint(isVisibleToUser);
	    this.isVisibleToUser = isVisibleToUser;
		// The fragment shows its own top bar, so the activity toolbar is hidden while this page is
		// visible and shown again when it is not; nothing happens before onCreateView has cached
		// the toolbar.
		if (isVisibleToUser && toolbar != null) {
			toolbar.setVisibility(View.GONE);
		} else if (toolbar != null) {
			toolbar.setVisibility(View.VISIBLE);
		}

		// The page view is logged only once the fragment has a view, so a hint that arrives before
		// onCreateView is not logged.
		if (isVisibleToUser && this.getView() != null)	 //Log viewing of the webpage event
			FlurryAgent.logEvent("Viewing the "+url_name+" web page");
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Opens the analytics session with the app id from resources; onStop closes it before the
		// fragment stops.
		FlurryAgent.onStartSession(getActivity(), getActivity().getResources().getString(R.string.flurry_app_id));
	}
	
	@Override
	public void onStop() {	
		FlurryAgent.onEndSession(getActivity());
		super.onStop();
	}
}
