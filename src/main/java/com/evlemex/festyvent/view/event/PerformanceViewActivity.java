/*
 * Shows a sponsor, performer or performance profile built from a SingleEvent that was posted as a
 * sticky EventBus event; in the gold app it may also read a sticky Programme. onCreate reads the
 * ids and the mode from the intent extras, then setEventData picks the item to show, resolves a
 * background through a chain of fallbacks, and hands the item to setData. setData installs
 * ArtistListAdapter, whose rows come from the ArtistListInterface and split each row's URLs into
 * SoundCloud players, videos and plain links. setColor must run before any row is built, because
 * rows read the primaryColor and textColor fields it sets.
 */
package com.evlemex.festyvent.view.event;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evlemex.festyvent.FestyventApplication;
import com.evlemex.festyvent.ImageFrameFragment;
import com.evlemex.festyvent.R;
import com.evlemex.festyvent.model.event.Artist;
import com.evlemex.festyvent.model.event.Artists;
import com.evlemex.festyvent.model.event.Images;
import com.evlemex.festyvent.model.event.Performances;
import com.evlemex.festyvent.model.event.SingleEvent;
import com.evlemex.festyvent.model.event.Sponsors;
import com.evlemex.festyvent.model.event.URL;
import com.evlemex.festyvent.model.programme.Programme;
import com.evlemex.festyvent.tools.AnimateFirstDisplayListener;
import com.evlemex.festyvent.tools.ArtistLinksListAdapter;
import com.evlemex.festyvent.tools.ArtistListInterface;
import com.evlemex.festyvent.tools.Text;
import com.evlemex.festyvent.tools.net.CustomImageWrapper;
import com.evlemex.festyvent.view.individualViews.MyFestivalSoundCloud;
import com.evlemex.festyvent.view.individualViews.VideoWrapper;
import com.flurry.android.FlurryAgent;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.greenrobot.event.EventBus;

import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;

public class PerformanceViewActivity extends ActionBarActivity {
	private ListView listviewLayout;
	private LayoutInflater inflater;
	/**
	 * Defaults to 0 when the extra is missing; it holds a sponsor id in sponsor mode and a
	 * performance id otherwise.
	 */
	private Long performance_id;
	private SingleEvent singleEvent;
	private ImageView background;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * Only the value "sponsor" changes behaviour; a missing extra or any other value selects the
	 * performer or performance view.
	 */
	private String type = "";
	private TextView topBarTitle;
	private ImageView topBarLeftAction;
	private ImageView topBarLogo;
	private ImageView topBarRightAction;
	private Toolbar mToolbar;
	private String title;
	/**
	 * Set true only when the sponsor id is found in the Programme's sponsor list; it then makes
	 * setColor use the programme theme instead of the event theme.
	 */
	private boolean isStartedFromSeries = false;
	/**
	 * Defaults to -1; only a positive value selects the performer view in setEventData.
	 */
	private long performer_id = -1;
	/**
	 * The two colour strings are written by setColor and read by every adapter row; the three
	 * social fields are overwritten by each getView call, so they hold the values of the last row
	 * built.
	 */
	private String primaryColor, textColor, fbUrl, twUrl, instaUrl;
	/**
	 * onResume, onPause and onDestroy forward the matching lifecycle call to each WebView held
	 * here.
	 */
	private ArrayList<WebView> webViews = new ArrayList<WebView>();

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_performance);
		background = (ImageView) findViewById(R.id.artist_view_background);

		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        FlurryAgent.logEvent("");

		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		topBarTitle = (TextView) mToolbar.findViewById(R.id.actionBarTitle);

		// The starting intent must carry extras, since getExtras is dereferenced directly.
		Bundle extras = getIntent().getExtras();
		performance_id = extras.getLong("performance_id",0);
		performer_id = extras.getLong("performer_id",-1);
		if (extras.getString("type") != null) {
			type = extras.getString("type");
		}

				
		// getStickyEvent reads the last posted SingleEvent without removing it, so it must be
		// posted before this activity starts.
		singleEvent = EventBus.getDefault().getStickyEvent(SingleEvent.class);
		setEventData(singleEvent);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// The analytics session opened here is closed in onStop, which keeps the two calls paired
		// for each visible period.
		FlurryAgent.onStartSession(this, getResources().getString(R.string.flurry_app_id));
	}
	
	/**
	 * Loads the theme image when the theme type is "IMAGE" and its source is non-empty; otherwise
	 * the source is parsed as a colour string. A null theme also reaches the else branch, where
	 * the exception is swallowed after the image has already been cleared, leaving no image and no
	 * colour.
	 */
	private void setEventBackgroundImage(SingleEvent singleEvent) {
		if (singleEvent.getTheme() != null && singleEvent.getTheme().getBackgroundType().equals("IMAGE") && !singleEvent.getTheme().getBackgroundSrc().isEmpty()) {
		    CustomImageWrapper.displayImage(singleEvent.getTheme().getBackgroundSrc(), background, true, animateFirstListener, null, null);
		} else {
			try {
				background.setImageDrawable(null);
				background.setBackgroundColor(Color.parseColor(singleEvent.getTheme().getBackgroundSrc()));
			} catch (Exception e) {}
		}
	}
	
	/**
	 * Chooses what to display from type and performer_id, sets the toolbar title, resolves the
	 * background and finally passes the chosen model to setData.
	 */
	public void setEventData(SingleEvent singleEvent) {
		
		String bgn;

		if (type.equals("sponsor")) {
			Sponsors sponsor = null;
			
			// The programme's sponsor list is searched first; the loop does not break, so when ids
			// repeat the last match wins. The event's own sponsor list is only consulted when
			// nothing matched.
			if (FestyventApplication.isGoldApp()) {
				Programme p = EventBus.getDefault().getStickyEvent(Programme.class);
				Iterator<Sponsors> itr = p.getSponsors().iterator();
				Sponsors sp;
				while (itr.hasNext())
				{					
					sp = itr.next();
					if (performance_id.longValue() == sp.getId()) {
						sponsor = sp;
						isStartedFromSeries = true;
					}
				}
				if (sponsor == null)
				{
					sponsor = singleEvent.getSponsor(performance_id);
				}
				
			} else {
				sponsor = singleEvent.getSponsor(performance_id);
			}
			
			// setColor is called after the lookup because it reads isStartedFromSeries, which the
			// lookup above may have set.
			setColor(singleEvent);
            FlurryAgent.logEvent("Viewing a sponsor profile page");

			if (sponsor != null) {
				title = sponsor.getName();
				topBarTitle.setText(title+"");
			}

			bgn = null;
			// The sponsor background chain is: the sponsor's "SPONSOR_BACKGROUND" image, then (in
			// the gold app) the programme theme, then the event theme.
			if (sponsor != null && sponsor.getImage("SPONSOR_BACKGROUND") != null) {
				bgn = sponsor.getImage("SPONSOR_BACKGROUND").getUri();
			}
			
			if (bgn != null) {
				CustomImageWrapper.displayImage(bgn, background, true, animateFirstListener, null, null);
			} else if (FestyventApplication.isGoldApp()) {
				Programme p = EventBus.getDefault().getStickyEvent(Programme.class);
				// Uses the same image-or-colour rule as setEventBackgroundImage, but applies it to
				// the programme theme; a colour parse failure is ignored.
				if (p.getTheme().getBackgroundType().equals("IMAGE") && !p.getTheme().getBackgroundSrc().isEmpty()) {
				    CustomImageWrapper.displayImage(p.getTheme().getBackgroundSrc(), background, true, animateFirstListener, null, null);
				} else {
					try {
						background.setImageDrawable(null);
						background.setBackgroundColor(Color.parseColor(p.getTheme().getBackgroundSrc()));
					} catch (Exception e) {}
				}
			} else {
				setEventBackgroundImage(singleEvent);
			}
			
			setData(sponsor);
			
		} else {
			setColor(singleEvent);
			
			// A performer_id of 0 or -1 falls through to the performance view.
			if (performer_id > 0) {
                FlurryAgent.logEvent("Viewing a Performer page");
				// getArtist returns a wrapper whose inner Artist supplies the name, the background
				// and the row data.
				Artists artist = singleEvent.getArtist(performer_id);
				Artist a = artist.getArtist();
				String artistName = a.getName();
				topBarTitle.setText(artistName);
				Images artistBackground = a.getImage("BACKGROUND_IMAGE");
				if (artistBackground != null) {
					CustomImageWrapper.displayImage(artistBackground.getUri(), background, true, animateFirstListener, null, null);
				} else {
					setEventBackgroundImage(singleEvent);
				}
				setData(a);
			} else {
				Performances performance = singleEvent.getPerformances(performance_id);
				
				topBarTitle.setText(performance.getName());
	
				// The background chain is: the performance's "BACKGROUND_IMAGE", then the primary
				// artist's "BACKGROUND_IMAGE", then the first listed artist with a non-null
				// getBackground(), and finally the event theme.
				bgn = null;
				if (performance.getImage("BACKGROUND_IMAGE") != null) {
				    bgn = performance.getImage("BACKGROUND_IMAGE").getUri();
				}
				
				if (bgn == null && performance.getPrimaryArtist() != null && performance.getPrimaryArtist().getImage("BACKGROUND_IMAGE") != null) {
					bgn = performance.getPrimaryArtist().getImage("BACKGROUND_IMAGE").getUri();
				}
				
				if (bgn == null) {		
					ArrayList<Artists> artists = performance.getArtists();
					if (artists != null) {
						for (Artists artist : artists) {
							if (artist.getArtist().getBackground() != null) {
								bgn = artist.getArtist().getBackground();
								break;
							}
						}
					}				
				}
				
				if (bgn != null) {
					CustomImageWrapper.displayImage(bgn, background, true, animateFirstListener, null, null);
				} else {
					setEventBackgroundImage(singleEvent);
				}
				
				setData(performance);
			}
		}

	}

    /**
     * The item's getSize() sets the number of list rows, and each row reads its data from the item
     * by position.
     */
    private void setData(final ArtistListInterface basicItem) {

        this.listviewLayout = (ListView) findViewById(R.id.performance_listview_layout);
        this.listviewLayout.setAdapter(new ArtistListAdapter(PerformanceViewActivity.this,basicItem));
    }
	
	public static Intent getOpenFacebookIntent(Context context, String fbID) {
	    Intent intent;
	    try {
	        PackageInfo info = context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
	        boolean enabled=info.applicationInfo.enabled;
	        if(enabled){
	        	intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/"+fbID));
	        }else{
	        	intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/"+fbID));
	        }	       
	    } catch (Exception e) {
	        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/"+fbID));
	    }

	    return intent;
	}
	
	public static Intent getOpenInstagramIntent(Context context, String instaID) {
	    Intent intent;
	    try {
	        PackageInfo info = context.getPackageManager().getPackageInfo("com.instagram.android", 0);
	        boolean enabled=info.applicationInfo.enabled;
	        if(enabled){
	        	intent = new Intent(Intent.ACTION_VIEW, Uri.parse("instagram://user?username="+instaID));
	        }else{
	        	intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/"+instaID));
	        }	       
	    } catch (Exception e) {
	        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/"+instaID));
	    }

	    return intent;
	}

    @Override
    public void onStop() {
        // The analytics session is ended before super.onStop, which mirrors the start order in
        // onStart.
        FlurryAgent.onEndSession( this );
        super.onStop();
    }
	
	@Override
	public void onResume() {
		super.onResume();
		
		// WebViews are resumed after super.onResume, and paused below before super.onPause, so
		// they only run while the activity is active.
		for (WebView w : webViews) {
			w.onResume();
		}
	}
	
	@Override
	public void onPause() {
		
		for (WebView w : webViews) {
			w.onPause();
		}

		super.onPause();
	}
	
	@Override 
	protected void onDestroy() { 
		// Each WebView is destroyed, and the list is then replaced so that later lifecycle calls
		// find nothing to forward.
		for (WebView w : webViews) {
			w.destroy();
		}
		
		webViews = new ArrayList<WebView>();

		super.onDestroy();
	}
	
	/**
	 * An inner class, so it uses the activity's inflater, colour fields, URL filters and intent
	 * helpers. getItem always returns null and item ids are simply the positions.
	 */
	class ArtistListAdapter extends BaseAdapter{

		ArtistListInterface basicItem;
		Context context;

		ArtistListAdapter(Context context)
		{
			this.context = context;
			basicItem = null;
		}
		ArtistListAdapter(Context context,ArtistListInterface _basicItem)
		{
            basicItem = _basicItem;
			this.context = context;
		}

		@Override
		public int getCount() {
            return basicItem.getSize();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Inflates a new row on every call instead of reusing convertView, so each row rebuilds
		 * its gallery, players and links from scratch.
		 */
		@Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
	            LinearLayout result = (LinearLayout) inflater.inflate(R.layout.activity_artist_item, null);
	            Text titleSummary = (Text)result.findViewById(R.id.summary_title);
	            Text textSummary = (Text)result.findViewById(R.id.summary_text);
	            Text mediaTitle = (Text)result.findViewById(R.id.media_title);
	            LinearLayout media_links = (LinearLayout)result.findViewById(R.id.artist_mediaLinks);
	            	            	           
	            String title = basicItem.getName(position);
	            String bio = basicItem.getBio(position);
	            	            
	            if (title != null) {
	            	titleSummary.setVisibility(View.VISIBLE);
	            	titleSummary.setText(title+"");
	            } else {
	            	titleSummary.setVisibility(View.GONE);
	            }
	            
	            // A null title hides the heading, and the bio is hidden when it is either null or
	            // empty.
	            if (bio != null && !bio.equals("")) {
	            	textSummary.setVisibility(View.VISIBLE);	            	
	            	textSummary.setText(bio+"");
	            } else {
	            	textSummary.setVisibility(View.GONE);
	            }
	            
	            ArrayList<Images> media_images = basicItem.getMediaImages(position);

	            ViewPager gal = (ViewPager)result.findViewById(R.id.event_gallery);
	            final ImageView photoscroll_left = (ImageView) result.findViewById(R.id.photoscroll_left);
	            final ImageView photoscroll_right = (ImageView) result.findViewById(R.id.photoscroll_right);
	            // The gallery and the media title are shown only when the position has at least
	            // one image; otherwise only the gallery is hidden.
	            if (media_images != null && !media_images.isEmpty()) {
	            	mediaTitle.setVisibility(View.VISIBLE);
	            	gal.setVisibility(View.VISIBLE);
	            	ImageFrameFragment mainFrameFragment = new ImageFrameFragment(this.context, media_images, 0.33f);
	            	gal.setAdapter(mainFrameFragment);
	            	
	            	// The arrows are tinted with textColor using MULTIPLY; if parsing fails, the
	            	// untinted drawables are still set.
	            	if (textColor != null && textColor.length() > 0) {	            	
            			Drawable LeftImageDrawable = PerformanceViewActivity.this.getResources().getDrawable(R.drawable.photoscroll_left_arrow);
    	                Drawable RightImageDrawable = PerformanceViewActivity.this.getResources().getDrawable(R.drawable.photoscroll_right_arrow);
            		
	            		try {
	            			LeftImageDrawable.setColorFilter(Color.parseColor(textColor), PorterDuff.Mode.MULTIPLY);   
	    	                RightImageDrawable.setColorFilter(Color.parseColor(textColor), PorterDuff.Mode.MULTIPLY);
	            		} catch (Exception e) {}
	            		
		                photoscroll_left.setImageDrawable(LeftImageDrawable);
		                photoscroll_right.setImageDrawable(RightImageDrawable);
	            	}
	            	
	            	if (primaryColor != null && primaryColor.length() > 0) {
	            		// fades from the primary colour into transparent
	            		int[] colors = new int[2];
	            		
	            		try {
	            			colors[0] = Color.parseColor(primaryColor);
	            		} catch (Exception e) {
	            			colors[0] = PerformanceViewActivity.this.getResources().getColor(R.color.transparent_grey);
	            		}
		            	GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
		            	GradientDrawable gd2 = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors);
		            	// View.setBackground exists from API 16 on, so older devices keep the
		            	// arrows without a gradient.
		            	if (Build.VERSION.SDK_INT >= 16) {
			            	photoscroll_left.setBackground(gd);
			            	photoscroll_right.setBackground(gd2);
		            	}
	            	}

                    // The arrows are only made visible for more than three images, e.g. four
                    // images show them; with three they keep the layout's default visibility.
                    if (media_images.size() > 3) {
	            		photoscroll_left.setVisibility(View.VISIBLE);
	            		photoscroll_right.setVisibility(View.VISIBLE);
	            	}
	            } else {
	            	gal.setVisibility(View.GONE);
	            }
	            
	            
	            // The first SoundCloud link found by searchForSoundCloud fills the fixed player in
	            // the layout; the loop below adds a player for each SoundCloud URL in getUrls.
	            if (basicItem.searchForSoundCloud(position) !=null) {            		
	            		MyFestivalSoundCloud mfsc = (MyFestivalSoundCloud) result.findViewById(R.id.my_festival_sound_cloud_view);
	                	mfsc.setUrlFixedHeight(basicItem.searchForSoundCloud(position));
	                	mfsc.setVisibility(View.VISIBLE);
	            	} //add every other soundcloud
	            	
            	// The URLs are split by the three filters below, and they keep their original
            	// order in each group.
            	media_links.removeAllViews();
            	for (URL u : getSoundcloudUrls(basicItem.getUrls(position))) {
                     MyFestivalSoundCloud mfsc = new MyFestivalSoundCloud(context);
        			 mfsc.setUrlFixedHeight(u.getLink());
        			 media_links.addView(mfsc);
        			 Log.d("PerformanceViewActivity", "Adding new soundcloud");
            	}
            	for (URL u : getVideoUrls(basicItem.getUrls(position))) {

                    VideoWrapper vw = new VideoWrapper(context);
                    // The application-wide autoplay flag is cleared before each video is attached,
                    // so embedded videos do not start playing on their own.
                    FestyventApplication.youtubeAutoPlay = false;
                    media_links.addView(vw);
                    vw.setUrl(u.getLink(), PerformanceViewActivity.this.getFragmentManager(), null, null);
                    Log.d("PerformanceViewActivity", "Adding new video");
            	}
            	
            	ArrayList<URL> urls = getOtherUrls(basicItem.getUrls(position));

            	ListView links = (ListView)result.findViewById(R.id.artist_list_item_links);
            	Text links_title = (Text)result.findViewById(R.id.links_title);
            	// The links list sits inside a list row, so updateListViewHeight sizes it to show
            	// all of its items instead of scrolling.
            	if (!urls.isEmpty()) {
            		links_title.setVisibility(View.VISIBLE);
            		links.setVisibility(View.VISIBLE);
            		links.setAdapter(new ArtistLinksListAdapter(context, urls, primaryColor, textColor));
	            	updateListViewHeight(links);
            	}
            	
            	LinearLayout soc_media = (LinearLayout)result.findViewById(R.id.artist_list_item_social_media);
	            ImageView fb = (ImageView)result.findViewById(R.id.artist_list_item_fb);
	            ImageView tw = (ImageView)result.findViewById(R.id.artist_list_item_tw);
	            ImageView insta = (ImageView)result.findViewById(R.id.artist_list_item_insta);
	            
	            fbUrl = basicItem.getFbUrl(position);
	            twUrl = basicItem.getTwitterUrl(position);
	            instaUrl = basicItem.getInstagramHandle(position);
	            // The click listeners capture these per-row copies, because the fields above are
	            // overwritten by whichever row is built next.
	            final String rowFbUrl = fbUrl;
	            final String rowTwUrl = twUrl;
	            final String rowInstaUrl = instaUrl;
	            // The container is shown when any value is non-null, but each icon also needs a
	            // non-empty string before it appears.
	            if (fbUrl != null || twUrl != null || instaUrl != null) {
	            	soc_media.setVisibility(View.VISIBLE);
	            	if (fbUrl != null && fbUrl.length() != 0) {
	            		
	            		fb.setVisibility(View.VISIBLE);
			            fb.setOnClickListener(new View.OnClickListener() {
			                public void onClick(View v) {
			                    try{
	                	        URI uri = new URI(rowFbUrl);
	                	        String path =uri.getPath();
	                	        String[] segments = path.split("/");
	                	        String idStr = segments[segments.length -1];

	                	        Intent i = getOpenFacebookIntent(context, idStr);
		                    	context.startActivity(i);
			                    }catch(Exception e){
			                    	
			                    }
			                    }
			            });
	            	}
	            	if (twUrl != null && twUrl.length() != 0) {
	            		
	            		tw.setVisibility(View.VISIBLE);
			            tw.setOnClickListener(new View.OnClickListener() {
			                public void onClick(View v) {
			                	// drop the scheme and open the link over https
			                	String link = rowTwUrl;
			                	int slash = link.indexOf('/');
			                	if (slash >= 0) {
			                		link = "https:" + link.substring(slash);
			                	} else {
			                		link = "https://twitter.com/" + link;
			                	}
	                	        Uri uri = Uri.parse(link);
				        	    Intent i = new Intent(Intent.ACTION_VIEW, uri);
		                    	context.startActivity(i);
			                }
			            });
	            	}
	            	if (instaUrl != null && instaUrl.length() != 0) {
	            		
	            		insta.setVisibility(View.VISIBLE);
			            insta.setOnClickListener(new View.OnClickListener() {
			                public void onClick(View v) {
			                	try{
	                	        // Extracts the handle the same way as the Facebook button, as the
	                	        // last segment of the URL path, and swallows any failure.
	                	        URI uri = new URI(rowInstaUrl);
	                	        String path =uri.getPath();
	                	        String[] segments = path.split("/");
	                	        String idStr = segments[segments.length -1];

	                	        Intent i = getOpenInstagramIntent(context, idStr);
		                    	context.startActivity(i);
			                    }catch(Exception e){
			                    	
			                    }
			                }
			            });
	            	}
	            }
	            
	            
	        return result;
        }
    }


    /**
     * && binds tighter than ||, so YouTube and youtu.be links count only when they do not contain
     * "channel", while any vimeo.com/ link counts, e.g. "vimeo.com/channels/x" is a video and
     * "youtube.com/channel/x" is not.
     */
    private boolean isVideoUrl(URL u) {
    	return (u.getLink().contains("youtube.com/") || u.getLink().contains("youtu.be/")) && !u.getLink().contains("channel") || u.getLink().contains("vimeo.com/");
    }

	/**
	 * Keeps the input order and returns an empty list when nothing matches; the input list must
	 * not be null.
	 */
	private ArrayList<URL> getVideoUrls(ArrayList<URL> urls) {
    	ArrayList<URL> tempURLs = new ArrayList<URL>();
    	
    	Iterator<URL> itr = urls.iterator();
		URL tempURL;
		while (itr.hasNext())
		{					
		    tempURL = itr.next();
		    if (isVideoUrl(tempURL)) {
		    	tempURLs.add(tempURL);
		    }
		}
		
    	return tempURLs;
    }
    
    private boolean isSoundcloudUrl(URL u) {
    	return u.getLink().contains("soundcloud.com/");
    }
    
    /**
     * A substring match on "soundcloud.com/"; a link that also passes isVideoUrl is returned by
     * both this method and getVideoUrls.
     */
    private ArrayList<URL> getSoundcloudUrls(ArrayList<URL> urls) {
    	ArrayList<URL> tempURLs = new ArrayList<URL>();
    	
    	Iterator<URL> itr = urls.iterator();
		URL tempURL;
		while (itr.hasNext())
		{					
		    tempURL = itr.next();
		    if (isSoundcloudUrl(tempURL)) {
		    	tempURLs.add(tempURL);
		    }
		}
		
    	return tempURLs;
    }
    
    /**
     * Returns the complement of the two filters above, so each URL lands either here or in at
     * least one media list.
     */
    private ArrayList<URL> getOtherUrls(ArrayList<URL> urls) {
    	ArrayList<URL> tempURLs = new ArrayList<URL>();
    	
    	Iterator<URL> itr = urls.iterator();
		URL tempURL;
		while (itr.hasNext())
		{					
		    tempURL = itr.next();
		    if (!isSoundcloudUrl(tempURL) && !isVideoUrl(tempURL)) {
		    	tempURLs.add(tempURL);
		    }
		}
		
    	return tempURLs;
    }
	
    /**
     * The programme theme is used only in the gold app when the sponsor came from the programme.
     * Otherwise the event theme is used, with a fixed fallback for each colour that is null or
     * missing.
     */
    private void setColor(SingleEvent singleEvent) {
    	
    	if (FestyventApplication.isGoldApp() && isStartedFromSeries) {
    		Programme p = EventBus.getDefault().getStickyEvent(Programme.class);	    
            primaryColor = p.getTheme().getPrimaryColour();
            textColor = p.getTheme().getTextColour();
    	} else {
	    	if (singleEvent == null || singleEvent.getTheme() == null) {
	    		primaryColor = "#bb1843";
	    		textColor = "#000";
	        } else {
	        	if (singleEvent.getTheme().getPrimaryColour()!=null){        		
	        		primaryColor = singleEvent.getTheme().getPrimaryColour();
	            } else {
	            	primaryColor = "#bb1843";
	            }
	            
	            if (singleEvent.getTheme().getTextColour()!=null){
	            	textColor = singleEvent.getTheme().getTextColour();
	            } else {
	            	textColor = "#000";
	            }
	        }
    	}

        Log.v("PRIMARY COLOR",primaryColor+"");

        // A colour that cannot be parsed is only logged, and the toolbar keeps its layout colour;
        // the text colour below is handled on its own in the same way.
        try {
            int c = Color.parseColor(primaryColor);

            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(c));
            mToolbar.setBackgroundColor(c);
        } catch (Exception e) {
        	Log.d("PerformanceViewActivity", e + "; color: " + primaryColor);
        }
        
        try {
            int c = Color.parseColor(textColor);
            
            topBarTitle.setTextColor(c);

            // The up arrow is tinted with SRC_ATOP so that it takes the text colour while keeping
            // its shape.
            final Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
            upArrow.setColorFilter(c, PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
        	
            
        } catch (Exception e) {
        	Log.d("PerformanceViewActivity", e + "; color: " + textColor);
        }

    }
	
    /**
     * Sizes a list to the full height of its items so that it never scrolls inside its parent; it
     * does nothing when the list has no adapter.
     */
    public void updateListViewHeight(ListView myListView) {
	    ListAdapter myListAdapter = myListView.getAdapter();
	    if (myListAdapter == null) {
	         return;
	    }
	    // measure every item to get the full height
	    int totalHeight = 0;
	    int size = myListAdapter.getCount();
	    for (int i = 0; i < size; i++) {
	        View listItem = myListAdapter.getView(i, null, myListView);
	        // measure(0, 0) passes UNSPECIFIED specs, so each item reports its natural height.
	        listItem.measure(0, 0);
	        totalHeight += listItem.getMeasuredHeight();
	    }
	    ViewGroup.LayoutParams params = myListView.getLayoutParams();
	    // For example, three items of 50 px with a 2 px divider give 150 + 2 * 2 + 40 = 194 px.
	    params.height = totalHeight + (myListView.getDividerHeight() * (size - 1)) + 40;
	    myListView.setLayoutParams(params);
	}
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {       
        // Home is handled as back, and the event is still passed on to the superclass afterwards.
        if (item.getItemId() == android.R.id.home){
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
