/*
 * Shows one event as a tabbed pager. The event id and logo come from the launching intent, and a
 * cancelable progress dialog stays up while the event loads. In onStart the activity registers
 * sticky on the EventBus and posts an EventRequest. A SingleEvent whose uid matches dismisses the
 * dialog, binds the tab indicator, themes the toolbar and background, and picks the starting tab.
 * A failure reply leads to login, the unlock screen or a toast. In the silver build a side drawer
 * is wired and GCM registration runs; otherwise the drawer is locked closed. The bus handlers
 * share event, serverUser and currentFragment, and they only receive events between onStart and
 * onStop.
 */
package com.evlemex.festyvent.view.event;

import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.evlemex.festyvent.FestyventApplication;
import com.evlemex.festyvent.R;
import com.evlemex.festyvent.model.custom_serializable_models.YouTubeModel;
import com.evlemex.festyvent.model.event.Lineup;
import com.evlemex.festyvent.model.event.SingleEvent;
import com.evlemex.festyvent.model.event.Theme;
import com.evlemex.festyvent.model.programme.Programme;
import com.evlemex.festyvent.model.spotify.CurrentPlaying;
import com.evlemex.festyvent.model.user.ServerUser;
import com.evlemex.festyvent.tools.AnimateFirstDisplayListener;
import com.evlemex.festyvent.tools.DeviceSpecificProperties;
import com.evlemex.festyvent.tools.GCMRegistrationService;
import com.evlemex.festyvent.tools.IapManager;
import com.evlemex.festyvent.tools.TabPageIndicator;
import com.evlemex.festyvent.tools.Text;
import com.evlemex.festyvent.tools.bus.AddEventToCalender;
import com.evlemex.festyvent.tools.bus.ApplicationLevel;
import com.evlemex.festyvent.tools.bus.ChangeEventTab;
import com.evlemex.festyvent.tools.bus.EventGoing;
import com.evlemex.festyvent.tools.bus.EventRequest;
import com.evlemex.festyvent.tools.bus.EventRequestFailed;
import com.evlemex.festyvent.tools.bus.LineupGoing;
import com.evlemex.festyvent.tools.bus.OpenCamera;
import com.evlemex.festyvent.tools.bus.OpenMixer;
import com.evlemex.festyvent.tools.bus.ShowInterstitial;
import com.evlemex.festyvent.tools.bus.UserLogout;
import com.evlemex.festyvent.tools.net.CustomImageWrapper;
import com.evlemex.festyvent.view.camera.CameraActivity;
import com.evlemex.festyvent.view.individualViews.AboutDialog;
import com.evlemex.festyvent.view.root.LockedEventActivity;
import com.evlemex.festyvent.view.user.EditUserActivity;
import com.evlemex.festyvent.view.user.LoginUserActivity;
import com.evlemex.festyvent.view.user.WelcomeScreen;
import com.evlemex.festyvent.view.webview.MixerActivity;
import com.evlemex.festyvent.view.webview.WebViewActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.greenrobot.event.EventBus;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ExecutionException;

public class EventViewActivity extends MainViewsActivity {
	private static final int CONTACT_PICKER_RESULT_CODE = 1001;
	/**
	 * Request codes checked in onRequestPermissionsResult. Codes 3 and 4 act on a calendar grant,
	 * 5 opens login whatever the result, and the literal 6 there handles location.
	 */
	private static final int MY_PERMISSIONS_REQUEST_CALENDAR_LINEUP = 3;
	private static final int MY_PERMISSIONS_REQUEST_CALENDAR_EVENT = 4;
    private static final int MY_PERMISSIONS_REQUEST_CALENDAR_LOGIN = 5;
	private RelativeLayout container;
	private DrawerLayout mDrawerLayout;
    private RelativeLayout mDrawerList;
	LinearLayout moreView;
	View modalView;
	TabPageIndicator iconIndicator;
	ViewPager pager;
	private Context context;
	private ProgressDialog pd;
	private SharedPreferences sharedPref;
	private SharedPreferences.Editor editor;
    /**
     * -1 means no tab is remembered. onPause and a restored instance state set it. When it is
     * still -1 as the event arrives, resolveIntent picks the tab from the intent extras.
     */
    private int currentFragment = -1;
	private String TAGNAME = "EventViewActivity";
	private IapManager iapManager;
	private LinearLayout tabsList;
	InterstitialAd mInterstitialAd;
	private Switch distanceSwitch;
	private String event_id;
    private String ev_logo = null;
	private SingleEvent event;
	private LinearLayout globalPlayerLayout;
	private ServerUser serverUser;
	private Text login;
	private Text editAccount;
	private Text about;
	private Text redeem;
	private Text welcome;
	ImageView background;
	private Toolbar mToolbar;
	private ImageView topBarLogo;
	private ImageView topBarRightAction;
	private TextView topBarTitle;
	private ActionBarDrawerToggle mDrawerToggle;
	Intent welcomeScreen;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    /**
     * In the silver build onStart only requests the event once this is true, and only the
     * EventRequestFailed handler sets it. Other builds request on every start.
     */
    private boolean silverRefreshEvent = false;

    public ViewPager getPager() {
		return pager;
	}

	public TabPageIndicator getIconIndicator() {
		return iconIndicator;
	}



	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_event);
		context = this;
		
		// Logs the app's signing-key digests on every create.
		showHashKeys();

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // The toolbar shows the logo image rather than a title until the event's image string says
        // otherwise.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
		topBarTitle = (TextView) mToolbar.findViewById(R.id.actionBarTitle);
		topBarLogo = (ImageView) mToolbar.findViewById(R.id.actionBarLogo);
		topBarRightAction = (ImageView) mToolbar.findViewById(R.id.action_button_right);
		topBarTitle.setVisibility(View.GONE);
		topBarLogo.setVisibility(View.VISIBLE);
		topBarRightAction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openCamera();
			}
		});
		this.background = (ImageView) findViewById(R.id.event_image_background);
		// Black placeholder until the event's theme decides the background.
		background.setImageResource(R.color.BLACK);

		// Mode 0 is MODE_PRIVATE. The distance switch and the ServerUser handler read and write
		// this same preferences file.
		sharedPref = this.getSharedPreferences("sharedPrefs", 0);
		editor = sharedPref.edit();

		// The launching intent must carry extras. The "event_id" read here is what incoming
		// SingleEvent objects are matched against.
		android.os.Bundle bundle = getIntent().getExtras();

		if (bundle.getString("event_id") != null) {
			event_id = bundle.getString("event_id");
		}

		if (bundle.getString("event_image") != null) {
			ev_logo = bundle.getString("event_image");
			CustomImageWrapper.displayImage(ev_logo, topBarLogo, animateFirstListener);
		}

		if (bundle.getString("event_name") != null){
			// Nothing done with this
			bundle.getString("event_name");
		}


		container = (RelativeLayout) findViewById(R.id.create_user_layout);
		pager = (ViewPager) findViewById(R.id.pager);

		// Keeps one page on each side of the current one alive.
		pager.setOffscreenPageLimit(1);

		
		// The adapter constructor declares these checked exceptions. If it throws, the pager has
		// no adapter, and the SingleEvent handler creates one later.
		try {
			pager.setAdapter(new MainViewPagerAdapter(getFragmentManager(), context, false));
		} catch (ExecutionException e1) {
			e1.printStackTrace();
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}

		// restore state after rotation
		if (savedInstanceState != null) {
			// Falls back to tab 0 if the key is absent. onResume and the SingleEvent handler apply
			// this value, but onPause overwrites it first.
			currentFragment = savedInstanceState.getInt("SelectedFragment", 0); // default position to go
		}
		
		iconIndicator = (TabPageIndicator) findViewById(R.id.titlePageIndicator);

		moreView = (LinearLayout) findViewById(R.id.morePagesIndicator);

		modalView = (View) findViewById(R.id.modalView);

		tabsList = (LinearLayout) findViewById(R.id.drawer_tabs);

        if (event != null && event.getTheme() != null && event.getTheme().getPrimaryColour() != null && !event.getTheme().getPrimaryColour().equals(""))
        {
            moreView.setBackgroundColor(Color.parseColor(event.getTheme().getPrimaryColour()));
        }



		mDrawerList = (RelativeLayout) findViewById(R.id.left_drawer);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		
		// Stays hidden until a matching event arrives. The more, modal and drawer-tab views are
		// handed over so the indicator can drive them.
		iconIndicator.setVisibility(View.INVISIBLE);
		iconIndicator.setMoreView(moreView);
		iconIndicator.setModalView(modalView);
		iconIndicator.setDrawerTabsView(tabsList);
		iconIndicator.setDrawerLayout(mDrawerLayout);
		iconIndicator.setViewPager(pager);

		// Cancelling, for example with back, finishes the activity. A touch outside does not
		// cancel. The event and failure handlers dismiss the dialog.
		pd = new ProgressDialog(context);
		pd.setMessage(context.getResources().getString(R.string.loading_resources));
		pd.setCancelable(true);
		pd.setCanceledOnTouchOutside(false);
		pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
				return;
			}
		});
		pd.show();

		// Silver build: the drawer is visible and its entries are wired. Each entry reads the
		// shared serverUser and event at click time.
		if (FestyventApplication.isSilverApp()) {
            mDrawerList.setVisibility(View.VISIBLE);
            requestGCMRegistration();

            mDrawerList.setOnClickListener(null);
            this.mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

            redeem = (Text) this.findViewById(R.id.drawer_redeem);
            redeem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the wristband page, themed with the event's colours. The SingleEvent
                    // handler shows this entry only when the event has a wristband URL.
                    WebViewActivity.callUrl(context, event.getWristbandUrl(), "Wristband", event.getTheme().getPrimaryColour(), event.getTheme().getTextColour());
                }
            });
            redeem.setText("Wristband setup");

            editAccount = (Text) this.findViewById(R.id.drawer_edit_account);
            editAccount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent;
                    // A signed-out user is sent to login, a signed-in one to account editing.
                    if (serverUser == null) {
                        intent = new Intent(EventViewActivity.this, LoginUserActivity.class);
                    } else {
                        intent = new Intent(EventViewActivity.this, EditUserActivity.class);
                    }
                    startActivity(intent);
                }
            });

            about = (Text) this.findViewById(R.id.drawer_about);
            about.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mDrawerLayout.closeDrawer(mDrawerList);
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    ft.addToBackStack(null);
                    AboutDialog dialog = AboutDialog.newInstance();
                    dialog.show(ft, "aboutDialog");
                }
            });

            welcome = (Text) this.findViewById(R.id.drawer_welcome);
            String[] welcomeScreens = getResources().getStringArray(R.array.welcomeScreens);
            // Hides the welcome entry when no welcome screens are configured.
            if (welcomeScreens.length < 1) {
                welcome.setVisibility(View.GONE);
            }
            welcome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mDrawerLayout.closeDrawer(mDrawerList);
                    Intent welcome = new Intent(context, WelcomeScreen.class);
                    welcome.putExtra("fromMenu", true);
                    context.startActivity(welcome);
                }
            });

            this.login = (Text) this.findViewById(R.id.drawer_login);
            login.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Acts as a toggle. Signed out, it opens login. Signed in, it posts
                    // UserLogout, whose handler below resets the label and serverUser.
                    if (serverUser == null) {
                        Intent intent = new Intent(context, LoginUserActivity.class);
                        context.startActivity(intent);
                    } else {
                        EventBus.getDefault().post(new UserLogout());
                    }
                }
            });
            this.distanceSwitch = (Switch) this.findViewById(R.id.drawer_distance_switch);

            // Persisted under "distance_switch" with a default of false. commit writes
            // synchronously on each change.
            distanceSwitch.setChecked(sharedPref.getBoolean("distance_switch", false));
            distanceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    editor.putBoolean("distance_switch", isChecked);
                    editor.commit();
                }
            });

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // In silver the navigation icon opens the drawer. Other builds route home through
            // onOptionsItemSelected instead.
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDrawerLayout.openDrawer(Gravity.LEFT);
                }
            });
        } else {
            mDrawerList.setVisibility(View.GONE);
            // Locked closed so the hidden drawer cannot be swiped open.
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

		iapManager = new IapManager(this);

		mInterstitialAd = new InterstitialAd(this);
		String adId = context.getResources().getString(R.string.admob_interstitial);
		// Interstitials are configured only when the unit id resource is non-empty. Otherwise no
		// ad loads, and ShowInterstitial shows nothing.
		if (adId != null && adId.length()>0)
		{
			mInterstitialAd.setAdUnitId(adId);
	
			mInterstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdClosed() {
	
					// Loads the next ad as soon as one closes, so a later ShowInterstitial finds
					// it ready.
					requestNewInterstitial();
				}
	
			});
	
			requestNewInterstitial();
		}


		final ImageView globalPlayerPause = (ImageView) findViewById(R.id.global_spotify_player_image_spotify);
		globalPlayerPause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});

		globalPlayerLayout = (LinearLayout) findViewById(R.id.global_spotify_player);
		globalPlayerLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});





	}

	private void requestNewInterstitial() {
		// Builds a request marked with two test devices and starts loading. It runs once at setup
		// and after each close.
		AdRequest adRequest = new AdRequest.Builder().addTestDevice("28F1A5724F8C7447DC30FAE9255B8BBD").addTestDevice("32CE938032832BF996B07204F3A46E97").build();
		mInterstitialAd.loadAd(adRequest);
	}

	private void openCamera()
	{
		Intent intent;
		// Signed-out users go to login. For a signed-in user, event_id is added only when the
		// theme has at least one frame. If event, theme or frames is null, the
		// NullPointerException path adds "0". An empty frames list adds no extra at all.
		if (serverUser == null) {
			intent = new Intent(context, LoginUserActivity.class);
		}
		else {
			intent = new Intent(context, CameraActivity.class);
			try {
				if (getTheme(event).getFrames().size() != 0) {
					intent.putExtra("event_id", event_id);
				}
			} catch (NullPointerException e) {
				intent.putExtra("event_id", "0");
			}
		}
		context.startActivity(intent);
	}

	private void openMixer()
	{
		Intent intent;
		if (serverUser == null) {
			intent = new Intent(context, LoginUserActivity.class);
		}
		else {
			intent = new Intent(this, MixerActivity.class);
            // The mixer receives the theme as a sticky event. When Spotify is playing, the current
            // CurrentPlaying sticky is posted again as well.
            EventBus.getDefault().postSticky(event.getTheme());

            if (FestyventApplication.spotifyMusicService.isPlaying()) {
                EventBus.getDefault().postSticky(EventBus.getDefault().getStickyEvent(CurrentPlaying.class));
            }
		}
		context.startActivity(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home is treated as back, so in silver it may only post ApplicationLevel; see
		// onBackPressed.
		if (item.getItemId() == android.R.id.home){
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onStart() {
		super.onStart();

		// Once an event is loaded, the logo is shown again. Before that, non-gold builds show the
		// default light logo on a pink toolbar.
		if (event != null) {
			CustomImageWrapper.displayImage(ev_logo, topBarLogo, animateFirstListener);
		} else if (!FestyventApplication.isGoldApp()) {
			topBarLogo.setImageResource(R.drawable.topbar_logo_light);
			mToolbar.setBackgroundColor(getResources().getColor(R.color.PINK));
		}

		// registerSticky delivers the latest sticky of each handled type right away, so a
		// SingleEvent or ServerUser posted earlier reaches this activity now.
		EventBus.getDefault().registerSticky(this);

		Log.d("EventViewActivity","Received id is " + event_id);

		// For example, a silver build on first start posts no request. After a failed request sets
		// the flag, every later start posts one.
		if (!FestyventApplication.isSilverApp() || this.silverRefreshEvent) {
			EventBus.getDefault().post(new EventRequest(event_id));
		}
	}

	@Override
	public void onPause() {
		// Remembers the visible tab so onResume and a later event arrival can restore it.
		this.currentFragment = pager.getCurrentItem();
		super.onPause();
	}

	@Override
	public void onStop() {
		// Events posted while stopped are missed. Sticky ones are delivered again by the next
		// registerSticky.
		EventBus.getDefault().unregister(this);

		super.onStop();
	}
	public void onEventMainThread(ShowInterstitial inte) {

		// Shows only an ad that has finished loading. Otherwise the request is dropped.
		if (mInterstitialAd.isLoaded())
		{
			mInterstitialAd.show();
		}
	}
	
	public void onEventMainThread(OpenCamera camera) {
		this.openCamera();
	}
	public void onEventMainThread(OpenMixer mixer) {
		this.openMixer();

	}

	/** The pager's adapter dropped an empty page: once the tabs are bound, they are rebuilt. */
	public void onEventMainThread(YouTubeModel droppedPage) {
		if (event != null) {
			iconIndicator.notifyDataSetChanged();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
        if (event != null && event.getImage() != null) {
        }

        Log.d("EventViewActivity", "Setting currentFragment to: " + currentFragment);

        // -1 leaves the pager wherever it is.
        if (currentFragment > -1) {
            pager.setCurrentItem(currentFragment);
        }
	}

    /**
     * Returns the event's own theme. If that is missing, only the gold build falls back to the
     * theme of the sticky Programme. The result is null for a null event, and callers check for
     * that.
     */
    private Theme getTheme(SingleEvent event) {
        Theme theme = null;
        if (event != null)
        {
            theme = event.getTheme();

            if (theme == null) {
                if (FestyventApplication.isGoldApp()) {
                    Programme programme = EventBus.getDefault().getStickyEvent(Programme.class);
                    theme = programme.getTheme();
                }
            }
        }
        return theme;
    }

	@Override
	protected void onDestroy () {
		
		// Releases the purchase manager created in onCreate.
		iapManager.destroy();
		super.onDestroy();
	}
	/**
	 * Ignores any event whose uid differs from event_id, such as a sticky one left from another
	 * event.
	 */
	public void onEventMainThread(SingleEvent eventt) throws ExecutionException, InterruptedException {

        if (eventt != null && eventt.getUid().equals(event_id)) {

            pd.dismiss();
            event = eventt;
			Log.d("EventViewActivity", "Received id is " + eventt.getUid());

            // The adapter is null only when its construction threw in onCreate.
            if (pager.getAdapter() == null) {
                pager.setAdapter(new MainViewPagerAdapter(getFragmentManager(), context, false));
            }
            iconIndicator.setViewPager(pager);
			iconIndicator.setVisibility(View.VISIBLE);

            setColor(event);

            if (FestyventApplication.isSilverApp()) {
                if (event.getWristbandUrl() != null) {
                    redeem.setVisibility(View.VISIBLE);
                } else {
                    redeem.setVisibility(View.GONE);
                }
            }
            // On first arrival the intent extras pick the tab. On a later arrival, such as after
            // rotation or a resume, the remembered tab is restored.
            if (currentFragment == -1) {
                this.resolveIntent();
            } else {
                pager.setCurrentItem(currentFragment);

            }

            Theme theme = getTheme(eventt);
            if (theme != null) {
                if (theme.getBackgroundType() != null) {
                    background.setVisibility(View.VISIBLE);
                    // An "IMAGE" type loads the source as an image. Any other type parses the
                    // source as a colour; for example, "#FF0000" gives red, and an unparseable
                    // value hides the background. A null type or a null theme also hides it.
                    if (theme.getBackgroundType().equals("IMAGE")) {
                        if (!theme.getBackgroundSrc().isEmpty()) {
                            CustomImageWrapper.displayImage(theme.getBackgroundSrc(), background, true, animateFirstListener, null, null);
                        }
                    } else {
                        try {
							this.background.setImageResource(android.R.color.transparent);
							this.background.setBackgroundColor(Color.parseColor(theme.getBackgroundSrc()));
                        } catch (Exception e) {
                            this.background.setVisibility(View.GONE);
                            Log.e(TAGNAME, "Failed to load colour");
                        }
                    }
                } else {
					this.background.setVisibility(View.GONE);
				}

            } else {
				this.background.setVisibility(View.GONE);
            }


            // An empty string means the event has no logo, so the name is shown as the title
            // instead. A null image string leaves the current logo.
            if (eventt.getImageString() != null) {
                ev_logo = eventt.getImageString();
                if (ev_logo.equals("")) {
                    topBarLogo.setVisibility(View.GONE);
                    topBarTitle.setVisibility(View.VISIBLE);
                } else {
                    CustomImageWrapper.displayImage(ev_logo, topBarLogo, animateFirstListener);
                }
            }
			topBarTitle.setText(eventt.getName());
        }
	
	}


    private void resolveIntent() {

        // A "fragment_number" of 0 or more selects that tab. An intentSrc of "createPostcard" then
        // selects tab 4, overriding it because it runs later.
        int fragment_number = getIntent().getExtras().getInt("fragment_number", -1);
        if (fragment_number > -1) {
            pager.setCurrentItem(fragment_number);
            iconIndicator.setCurrentItem(fragment_number);
        }


        String intentSource = getIntent().getExtras().getString("intentSrc");
        if (intentSource != null && intentSource.equals("createPostcard")) {
            pager.setCurrentItem(4);
            iconIndicator.setCurrentItem(4);

        }

        String messageToLoadMap = getIntent().getExtras().getString("start3");
        if (messageToLoadMap != null && messageToLoadMap.equals("startMap")) {
        }
    }



    private void setColor(SingleEvent event) {
        // Pink and white are the defaults. Each colour is parsed on its own, and a failed parse
        // keeps only that default. For example, a primary of "#112233" with an unparseable text
        // colour gives a "#112233" bar with white text.
        int primaryColor = getResources().getColor(R.color.PINK);
        int textColour = getResources().getColor(R.color.WHITE);
        Theme theme = getTheme(event);
        if (theme != null) {
            try {
                if (theme.getPrimaryColour() != null) {
					primaryColor = Color.parseColor(theme.getPrimaryColour());
                }
            } catch (Exception e) {
            }

            try {
                if (theme.getTextColour() != null) {
					textColour = Color.parseColor(theme.getTextColour());
                }
            } catch (Exception e) {
            }
        }

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(primaryColor));

        topBarTitle.setTextColor(textColour);
		// Silver shows a menu icon, for the drawer, and other builds show a back arrow. SRC_ATOP
		// repaints the icon in the text colour and keeps its alpha.
		if (FestyventApplication.isSilverApp()) {
			Drawable upArrow = getResources().getDrawable(R.drawable.ic_action_menu);
			upArrow.setColorFilter(textColour, PorterDuff.Mode.SRC_ATOP);
			getSupportActionBar().setHomeAsUpIndicator(upArrow);
		} else {
			Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
			upArrow.setColorFilter(textColour, PorterDuff.Mode.SRC_ATOP);
			getSupportActionBar().setHomeAsUpIndicator(upArrow);
		}

		Drawable imageRightDrawable = context.getResources().getDrawable(R.drawable.topbar_camera);
		// MULTIPLY tints the camera icon by multiplying it with the text colour.
		imageRightDrawable.setColorFilter(textColour, PorterDuff.Mode.MULTIPLY);
		topBarRightAction.setImageDrawable(imageRightDrawable);
    }


	/**
	 * For each signing certificate, takes the "SHA" (SHA-1) digest and logs it Base64-encoded at
	 * info level. Lookup or algorithm failures are swallowed.
	 */
	private void showHashKeys ()
	{
		try {
			PackageInfo info = getPackageManager().getPackageInfo(
					getApplicationContext().getPackageName(),
					PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.i("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (PackageManager.NameNotFoundException e) {

		} catch (NoSuchAlgorithmException ex) {

		}
	}


	/**
	 * Copies the display density and pixel size into the DeviceSpecificProperties singleton.
	 */
	public void getScreenSize () {

		DisplayMetrics metrics = this.getResources().getDisplayMetrics();

		DeviceSpecificProperties spec = DeviceSpecificProperties.getInstance();
		spec.setDensityDpi(metrics.densityDpi);
		spec.setDisplayWidthPx(metrics.widthPixels);
		spec.setDisplayHeightPx(metrics.heightPixels);

	}
	

	public void onEventMainThread(ServerUser serverUser) {

        Log.d("EventViewActivity", "Received ServerUser on main thread");
		String oldID = sharedPref.getString(context.getResources().getString(R.string.snappydb_eventId), null);
		SingleEvent event = EventBus.getDefault().getStickyEvent(SingleEvent.class);
		// In silver with a stored event id, a sticky event whose uid differs counts as a switch.
		// The new id is stored, a terms logout is posted and the welcome screen opens. A matching
		// id keeps the user and shows the logout label. With no stored id, or outside silver, the
		// user is simply stored and no id is written.
		if (oldID != null && FestyventApplication.isSilverApp()) {
			if (!oldID.equals(event.getUid())) {
                sharedPref.edit().putString(context.getString(R.string.snappydb_eventId), event.getUid()).apply();
                EventBus.getDefault().post(new UserLogout(true));

                Intent welcome = new Intent(context, WelcomeScreen.class);
                welcome.putExtra("fromMenu", false);
                context.startActivity(welcome);
            } else {
                if (serverUser != null && login != null) {
                    this.login.setText(R.string.logout_label);
                }
                this.serverUser = serverUser;
            }
		} else {
			this.serverUser = serverUser;
		}
	}

	/**
	 * Selects the page whose index matches the position of tab.newFrame in the tabconfig array.
	 * This assumes the pages follow that order.
	 */
	public void onEventMainThread(ChangeEventTab tab) {

        boolean foundTab = false;
        if (pager.getAdapter() != null) {
            String[] tabStrings = context.getResources().getStringArray(R.array.tabconfig);
            for (int i = 0; i < tabStrings.length; i++) {
                if (tabStrings[i].equals(tab.newFrame)) {
                    pager.setCurrentItem(i);
                    foundTab = true;
                    break;
                }
            }
        }

        // "TIMES" with no matching tab, or with no adapter yet, opens LocationsActivity instead.
        if (!foundTab && tab.newFrame.equals("TIMES")) {
            Intent intent = new Intent(context, LocationsActivity.class);
            context.startActivity(intent);
        }
	}

	public void onEventMainThread(UserLogout logout) {
        // A logout that came from a terms or event change shows a different message. An open
        // drawer is closed so the new login label is seen.
        // The drawer's login label exists only in silver.
        if (login != null) {
            this.login.setText(R.string.login_label);
        }
        // Clearing the user makes the drawer, camera and mixer treat the user as signed out.
        this.serverUser = null;
        if (logout.getTerms()) {
            Toast.makeText(EventViewActivity.this, R.string.logout_message_terms, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(EventViewActivity.this, R.string.logout_message, Toast.LENGTH_LONG).show();
        }
        if (this.mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
            this.mDrawerLayout.closeDrawers();
        }

	}

    /**
     * Silver: the flag makes the next onStart ask again, and the failure sticky is removed so a
     * later registration does not replay it. The activity stays open, and the user goes to login
     * or the locked-event screen without an event id.
     */
    public void onEventMainThread(EventRequestFailed eventError) {
		pd.dismiss();
        if (FestyventApplication.isSilverApp()) {
            this.silverRefreshEvent = true;
            Intent intent;
            if (serverUser == null) {
                intent = new Intent(context, LoginUserActivity.class);
            } else {
                intent = new Intent(context, LockedEventActivity.class);
            }
			EventBus.getDefault().removeStickyEvent(EventRequestFailed.class);
            context.startActivity(intent);
        } else {

            Log.d("EventViewActivity", "Failed to receive event: " + eventError.eventId);

            // A password-protected event goes to login or to the unlock screen, which opens the
            // event anew. Any other failure shows the server message. Either way this screen closes.
            if (eventError.eventPasswordProtected) {

				EventBus.getDefault().removeStickyEvent(EventRequestFailed.class);
                Intent intent;
                if (serverUser == null) {
                    intent = new Intent(context, LoginUserActivity.class);
                } else {
                    intent = new Intent(context, LockedEventActivity.class);
                    intent.putExtra("event_id", event_id);
                }
                context.startActivity(intent);
                finish();
            } else {
                // This path leaves the failure sticky in place before closing.
                Toast.makeText(this, eventError.errorMessage, Toast.LENGTH_LONG).show();
                finish();

            }
        }
        return;
    }

    private void requestGCMRegistration() {
        // Starts GCM registration on each silver create.
        GCMRegistrationService GCMService = new GCMRegistrationService(this);
        GCMService.registrationProcedure();
    }
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Save the current tab selection
        savedInstanceState.putInt("SelectedFragment", pager.getCurrentItem());
    }

    @Override
    public void onBackPressed() {
        ApplicationLevel isTopLevel;
        isTopLevel = EventBus.getDefault().getStickyEvent(ApplicationLevel.class);
        // In silver with an ApplicationLevel sticky present, back only posts a top-level
        // ApplicationLevel when not already at top level. If already at top level it does nothing,
        // so back never leaves this screen in that case.
        if (isTopLevel != null && FestyventApplication.isSilverApp()) {
            if (!isTopLevel.isTopLevel()) {
                EventBus.getDefault().postSticky(new ApplicationLevel(true));
            }
        } else if (this.mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
            // Otherwise an open drawer is closed first, and only then does back leave the screen.
            this.mDrawerLayout.closeDrawers();
        } else {
            super.onBackPressed();
        }
    }

	@Override
	protected void onPostCreate(android.os.Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		if (FestyventApplication.isSilverApp()) {
		}
	}
	
	/**
	 * Returns the manager created in onCreate, which is destroyed in onDestroy.
	 */
	public IapManager getIapManager () {
		
		return iapManager;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults) {
		// These cases expect serverUser to be signed in and event to be loaded when they read
		// them.
		switch (requestCode) {
			case MY_PERMISSIONS_REQUEST_CALENDAR_LINEUP: {
				// If request is cancelled, the result arrays are empty.
				Lineup lineup = EventBus.getDefault().getStickyEvent(Lineup.class);
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					// Granted: the event is added to the calendar if the user attends it, then
					// every attended lineup is added, then LineupGoing is posted for the sticky
					// Lineup. Denied: only LineupGoing is posted.
					if (serverUser.isAttending(event)) {
						EventBus.getDefault().post(new AddEventToCalender(event, event));
					}
					for (Lineup eventLineup : serverUser.getAttendingLineups(event, true)) {
						EventBus.getDefault().post(new AddEventToCalender(eventLineup, event));
					}
					EventBus.getDefault().post(new LineupGoing(lineup, event));

				} else {
					EventBus.getDefault().post(new LineupGoing(lineup, event));
				}
				break;
			}
			case MY_PERMISSIONS_REQUEST_CALENDAR_EVENT: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					// EventGoing is posted whether or not the permission was granted. Only a grant
					// also adds the attended lineups to the calendar.
					EventBus.getDefault().post(new EventGoing(event));
					for (Lineup eventLineup : serverUser.getAttendingLineups(event, true)) {
						EventBus.getDefault().post(new AddEventToCalender(eventLineup, event));
					}
				} else {
					EventBus.getDefault().post(new EventGoing(event));
				}
				break;
			}
            case MY_PERMISSIONS_REQUEST_CALENDAR_LOGIN: {
                Intent intent = new Intent(this, LoginUserActivity.class);
                startActivity(intent);
                break;
            }
			// Location for Spotify: a grant fetches the location, and a denial shows the location
			// dialog, both through MainViewsActivity.
			case 6: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					super.getLocationForSpotify();
				} else {
					showLocationDialog();
				}
				break;
			}
			default:
				break;
		}
	}
}
