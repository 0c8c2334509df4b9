/*
 * Wraps a SoundCloudWebView in an inflated layout and controls when it is shown and where its
 * links go. The WebViewClient installed in init hides the web view when a page starts, when the
 * player's error layout loads, and when a load error occurs. The view is shown again only when the
 * page's script calls ready() on the "clarifisc" JavaScript bridge that setUrl registers. Links
 * that are not http or https open the SoundCloud app, or its store listing if the app is missing.
 * Once the view is detached, the web view is blanked and the field is nulled, so stopMusic does
 * nothing and getWebView returns null.
 */
package com.evlemex.festyvent.view.individualViews;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.evlemex.festyvent.R;
import com.flurry.android.FlurryAgent;

import java.util.List;

public class MyFestivalSoundCloud extends LinearLayout{

	View myLayout;
	SoundCloudWebView webView;
	
	public MyFestivalSoundCloud(Context context) {
		super(context);
		init();
	}
	
	public MyFestivalSoundCloud(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public MyFestivalSoundCloud(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	public MyFestivalSoundCloud(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		init();
	}
	
	private void init(){		
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as the root attaches the layout to this LinearLayout, so the
		// returned view is this object and the lookup below searches its children.
		myLayout = inflater.inflate(R.layout.my_festival_soundcloud, this);
		webView = (SoundCloudWebView) myLayout.findViewById(R.id.mf_soundcloud_web_view);
		
		Log.d("SoundcloudWebView", "Initiating soundcloud; ");
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// setUrl makes the view visible before loading, but this hides it again on every
				// page start, so a page whose script never calls ready() stays invisible.
				view.setVisibility(View.INVISIBLE);
				Log.d("SoundcloudWebView", "Loaded page; " + url);
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				Log.d("SoundcloudWebView", "Finished page; "+url);
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets the web view load http and https links itself; every other
				// scheme falls through and is redirected.
				if (URLUtil.isNetworkUrl(url)) {
                    return false;
                }
				
				PackageManager packageManager = getContext().getPackageManager();
				Intent browserIntent;
				Uri parsed_url = Uri.parse(url);  
				boolean override=false;
				
				// Uri.getPort() returns -1 when the link has no port, so the port is only added
				// to the soundcloud URI when one is present.
				browserIntent = new Intent(Intent.ACTION_VIEW,
				            Uri.parse("soundcloud://"+parsed_url.getHost()+(parsed_url.getPort()!=-1 ? ":"+parsed_url.getPort() : "")));
				
				List<ResolveInfo> list = packageManager.queryIntentActivities(browserIntent,
				            0);
				Log.d("SoundcloudWebView", "Trying to override url; "+parsed_url.getHost()+":"+parsed_url.getPort()+" from "+url);
				
		        if (list != null && list.size() > 0) {
		        	getContext().startActivity(browserIntent);
		        } else {
		        	try{
		        		getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.soundcloud.android")));
				    } catch(ActivityNotFoundException anfe){
				    	getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.soundcloud.android")));
				    }
		        }
		        // True is returned for every non-network link, so the web view never tries to load
		        // those schemes itself.
		        override=true;
		        
		        return override;
			}
			
			@Override
			public void onLoadResource(WebView view, String url) {
			    super.onLoadResource(view, url);
			    
			    if( url.toString().contains("v1/events") )
			    {
			    }
			    // indexOf equal to 0 means the URL begins with the player's error-layout prefix,
			    // which hides the view as soon as that page pulls in its assets.
			    if(url.indexOf("https://w.soundcloud.com/player/assets/layouts/error")==0){
			    	view.setVisibility(View.INVISIBLE);
			    }
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				Log.d("SoundcloudWebView","Soundlcoud received error:"+description);
				view.setVisibility(View.INVISIBLE);
			}
		});
	}
	
	/**
	 * Walks down the ContextWrapper chain until it reaches an Activity, and returns null if none
	 * is found, for example when the context is the application.
	 */
	private Activity getActivity() {
	    Context context = getContext();
	    while (context instanceof ContextWrapper) {
	        if (context instanceof Activity) {
	            return (Activity)context;
	        }
	        context = ((ContextWrapper)context).getBaseContext();
	    }
	    return null;
	}
	
	public void setModel(){}
	
	
	private boolean isNetworkAvailable() {
        //check if network is available
        ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Counts as available only when there is an active network and it is connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
	
	public void setUrl(String url){
		webView.setVisibility(View.VISIBLE);
		
		webView.clearCache(true);
		// The old bridge is removed before a fresh one is added, so repeated calls leave one
		// object under that name.
		webView.removeJavascriptInterface("clarifisc");
		webView.addJavascriptInterface(new JavaScriptExtensions(), "clarifisc");
		
		webView.setUrl(url);
	}
	
	public void setUrlFixedHeight(String urk){
		//Set lisnearLayout height
		final LinearLayout linearLayout = (LinearLayout) myLayout.findViewById(R.id.mf_soundcloud_linear);
	    ViewGroup.LayoutParams params = linearLayout.getLayoutParams();
	    // Converts 150 dp to pixels with the screen density; at a density of 2.0 the height
	    // becomes 300 px.
	    params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150, getResources().getDisplayMetrics());
	    linearLayout.setLayoutParams(params);
		
		setUrl(urk);
	}
	
	/**
	 * Reloading stops playback, and onPageStarted hides the view until the page calls ready()
	 * again.
	 */
	public void stopMusic(){
		if(webView!=null){
			webView.reload();
		}
	}
	
	public SoundCloudWebView getWebView(){
		return webView;
	}
	
    @Override
    protected void onDetachedFromWindow() {
    	Log.d("SoundcloudWebView", "Detached from window. ");
    	if (webView != null) {
              webView.clearHistory();
              webView.clearCache(true);
              // Loading about:blank stops the current page. Nulling the field afterwards makes
              // stopMusic and ready() skip their work.
              webView.loadUrl("about:blank");
              webView.removeJavascriptInterface("clarifisc");
              webView = null;
        }
        super.onDetachedFromWindow();
    }
	
	class JavaScriptExtensions
    {
        @JavascriptInterface
        public void ready() 
        {
        	// JavascriptInterface methods run on a background thread, so the visibility change is
        	// posted to the UI thread through the hosting Activity. The field is read once into
        	// current, and checked again inside the Runnable because a detach can null it between
        	// the two reads.
        	if(isNetworkAvailable()){
        		SoundCloudWebView current = webView;
        		if(current!=null && current.getVisibility()!=View.VISIBLE){
        			final Activity myActivity = getActivity();
        			if(myActivity!=null){
        				myActivity.runOnUiThread(new Runnable() {
        				     @Override
        				     public void run() {
        				    	 if(webView!=null){
		        				    	webView.setVisibility(View.VISIBLE);
		        				    	 //Apply animation
					                     Animation slide_down = AnimationUtils.loadAnimation(getContext(),
					                             R.anim.slide_down);
		
					                     webView.startAnimation(slide_down);
        				    	 }
        				     }
        				});
	        			
        			}
                 }
        	}
        	Log.d("SoundCloudWebView", "Soundcloud is ready");
        }
        @JavascriptInterface
        public void play()
        {
        	// Each play event the page reports is logged to Flurry.
        	Log.d("SoundCloudWebView", "Soundcloud is playing");
        	FlurryAgent.logEvent("Listening to Soundcloud");
        }
    }
}
