/*
 * Shows an event's map in a tab, either as a Google map with markers, an outline polygon and
 * user-dropped pins, or as a custom image map where GPS fixes are turned into pixel pins for the
 * user and a friend. The event, the signed-in user, the user's own pins and friend locations
 * arrive as EventBus sticky events. setupMap picks the mode and updateWithEventData wires the
 * markers and buttons. A GoogleApiClient feeds fused location updates into myLocation, which the
 * distance list, pin dropping and friend requests all depend on. Permission results, tab
 * visibility and lifecycle callbacks decide when the map is built, torn down and fed with updates.
 */
package com.evlemex.festyvent.view.event;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.GestureDetector;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evlemex.festyvent.FestyventApplication;
import com.evlemex.festyvent.R;
import com.evlemex.festyvent.model.device.DeviceServer;
import com.evlemex.festyvent.model.event.AreaDescriptionBox;
import com.evlemex.festyvent.model.event.Areas;
import com.evlemex.festyvent.model.event.EventVisibility;
import com.evlemex.festyvent.model.event.LocationDistance;
import com.evlemex.festyvent.model.event.LocationLatLon;
import com.evlemex.festyvent.model.event.MapBounds;
import com.evlemex.festyvent.model.event.MapLocations;
import com.evlemex.festyvent.model.event.SingleEvent;
import com.evlemex.festyvent.model.event.UserDefinedLocations;
import com.evlemex.festyvent.model.location.LocationWrapper;
import com.evlemex.festyvent.model.spotify.ChangeSpotifyUi;
import com.evlemex.festyvent.model.user.ServerUser;
import com.evlemex.festyvent.tools.ActionCancelOk;
import com.evlemex.festyvent.tools.AnimateFirstDisplayListener;
import com.evlemex.festyvent.tools.CustomMapLocation;
import com.evlemex.festyvent.tools.OnDialogButtonClick;
import com.evlemex.festyvent.tools.Utils;
import com.evlemex.festyvent.tools.bus.ChangeEventTab;
import com.evlemex.festyvent.tools.bus.DrawingFestyventSubsamplingView;
import com.evlemex.festyvent.tools.bus.FindMeFriendLocation;
import com.evlemex.festyvent.tools.bus.FindMeResponse;
import com.evlemex.festyvent.tools.bus.LocationToStageAndDay;
import com.evlemex.festyvent.tools.bus.PhoneNumberUpdate;
import com.evlemex.festyvent.tools.bus.PhoneNumberUpdateError;
import com.evlemex.festyvent.tools.bus.PhoneNumberUpdateSuccess;
import com.evlemex.festyvent.tools.bus.UpdateVisibilityError;
import com.evlemex.festyvent.tools.bus.UpdateVisibilitySuccess;
import com.evlemex.festyvent.tools.bus.UserContactLocate;
import com.evlemex.festyvent.tools.bus.WhoCanFindMeChoice;
import com.evlemex.festyvent.view.individualViews.DistancesPanel;
import com.evlemex.festyvent.view.individualViews.NamePinDialog;
import com.evlemex.festyvent.view.individualViews.SingleInputDialog;
import com.evlemex.festyvent.view.user.LoginUserActivity;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements the Play services connection callbacks so location updates start once the client
 * connects, and the marker drag listener, whose methods here only log.
 */
public class EventMapFragment extends Fragment implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, GoogleMap.OnMarkerDragListener {

	/**
	 * Request code for the contact picker started in checkPhoneNumber; onActivityResult handles
	 * only this code.
	 */
	private static final int CONTACT_PICKER_RESULT_CODE = 1001;
	/**
	 * Request code shared by every location permission request; onRequestPermissionsResult matches
	 * it.
	 */
	private static final int MY_PERMISSIONS_REQUEST_LOCATION = 6;

	/**
	 * The three bottom panels are the distance list, the who-can-find-me choice and the add-pin
	 * confirmation; each is shown and hidden only through slidePanelUp and slidePanelDown.
	 */
	private DistancesPanel hiddenPannel, hiddenPannelFindMe, hiddenPannelAddPin;
	private RelativeLayout mainScreen;
	private LinearLayout mapFragmentWrapper;
	private static long mDeBounce = 0;
	/**
	 * Overlay pins placed over the custom image: findMeIcon for the friend and userIcon for the
	 * user's own fix.
	 */
	private ImageView findMeIcon, userIcon;

	/**
	 * Set once by the first global layout pass. Until then it is 0, so a panel slide does not
	 * shift the main screen.
	 */
	private int screenHeight = 0;
	private float preloadedHeight = 0f;

	/**
	 * True while a panel opened with hideMenu is up. onResume reads it to keep the activity's icon
	 * indicator hidden.
	 */
	boolean hiddenPanel = false;
	/**
	 * Converts latitude and longitude to image pixels. It is null when the event has fewer than
	 * four map bounds, and then updateLocationPin hides the pins.
	 */
	private CustomMapLocation customMapLocation;

	private NamePinDialog namePinDialog;
	/**
	 * hiddenPanelVisible lets each location fix refresh the open distance list; both flags are
	 * kept by the slide methods.
	 */
	private boolean hiddenPanelVisible;
	private boolean namePinDialogVisible;

	FrameLayout emptyView;
	ImageButton find_me, add_user, add_pin, map_locationlist;
	/**
	 * Last own fix, kept on custom maps so the pin can be redrawn when the image view redraws.
	 */
	Location loc;
	/**
	 * Last friend fix on custom maps, kept for the same redraw.
	 */
	Location friendLoc;
	/**
	 * Theme colours as colour strings. setCustomColors gives them defaults before applying the
	 * event's theme.
	 */
	private String primaryColour, secondaryColour, textColour;
	private SubsamplingScaleImageView customImageView;
	private float bitMapHeight;
	private float zoomMapping;

	@Override
	public void onStart() {
		super.onStart();
		// registerSticky delivers sticky events posted earlier, such as SingleEvent, to the
		// onEvent methods straight away. onStop unregisters, so none arrive while the fragment is
		// stopped.
		EventBus.getDefault().registerSticky(this);
		FlurryAgent.onStartSession(getActivity(), getActivity().getResources()
				.getString(R.string.flurry_app_id));
	}

	/**
	 * Both coarse and fine location must be granted. Each path that connects the location client
	 * or enables the my-location layer checks this first.
	 */
	public Boolean checkPermissions() {
		return (ContextCompat.checkSelfPermission(getActivity(),
				Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat
				.checkSelfPermission(getActivity(),
						Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		// setupMap runs whatever the user chose, so the map still appears after a denial. The
		// client connects only when the first result, coarse location in the request order, was
		// granted.
		switch (requestCode) {
		case MY_PERMISSIONS_REQUEST_LOCATION: {
			setupMap();
			if (mLocationClient != null) {
				if (!mLocationClient.isConnected()) {
					if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
						mLocationClient.connect();
					}
				}
			}
		}

		}
	}

	@Override
	public void onStop() {
		EventBus.getDefault().unregister(this);
		FlurryAgent.onEndSession(getActivity());
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		// The MapView's lifecycle is forwarded by hand. The check on mapIsVisible skips a view
		// that setUserVisibleHint already paused and destroyed when the tab was left.
		if (mapFragment != null && mapIsVisible) {
			mapFragment.onPause();
			mapFragment.onDestroy();
			mapFragment = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept so that MapView.onCreate, called later in setupMap, receives the saved state.
		mBundle = savedInstanceState;
	}

	/**
	 * Current event, refreshed from the sticky SingleEvent in setupMap, updateWithEventData,
	 * onResume and the SingleEvent handler.
	 */
	SingleEvent event;

	/**
	 * A non-empty map image URL selects the custom image map; otherwise the Google map is used.
	 * Almost every branch in this class turns on this test.
	 */
	private boolean isCustomMap() {
		return event != null
				&& event.getMapImage() != null
				&& event.getMapImage().length() > 0;
	}

	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	/**
	 * Set when the tab becomes visible and cleared when a Google map is torn down on leaving it.
	 */
	private boolean mapIsVisible = false;

	/**
	 * Caching on disk is required: onLoadingComplete reads the downloaded file back from the disk
	 * cache and gives its path to the subsampling view.
	 */
	DisplayImageOptions mapDisplayOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.imageScaleType(ImageScaleType.NONE_SAFE)
			.considerExifParams(false).resetViewBeforeLoading(false).build();

	/**
	 * The one friend marker on the Google map. A new friend location replaces it, and
	 * calculateDistances adds it to the list.
	 */
	private MapLocations friendMarker;
	/**
	 * Who-can-find-me setting shown in the find-me panel. updateWithEventData resets it locally to
	 * "VISIBLE"; the panel's OK button and the async handler replace it.
	 */
	private EventVisibility eventVisibility;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = null;
		try {
			// Binds the views, sets up tap handling on the custom image, measures the screen, and
			// builds the location client and listener. The map is built here only if the tab is
			// already visible.
			rootView = inflater.inflate(R.layout.fragment_event_map, container,
					false);
			emptyView = (FrameLayout) rootView.findViewById(R.id.map_empty_view);
			add_user = (ImageButton) rootView.findViewById(R.id.map_add_user);
			findMeIcon = (ImageView) rootView.findViewById(R.id.findmeicon);
			userIcon = (ImageView) rootView.findViewById(R.id.mylocationicon);
			add_pin = (ImageButton) rootView.findViewById(R.id.map_addpin);
			map_locationlist = (ImageButton) rootView
					.findViewById(R.id.map_locationlist);
			hiddenPannel = (DistancesPanel) rootView
					.findViewById(R.id.map_hidden_distances_panel);
			hiddenPannelFindMe = (DistancesPanel) rootView
					.findViewById(R.id.map_hidden_findme_panel);
			hiddenPannelAddPin = (DistancesPanel) rootView
					.findViewById(R.id.map_hidden_add_pin_panel);
			mainScreen = (RelativeLayout) rootView.findViewById(R.id.map_root);
			namePinDialog = (NamePinDialog) rootView
					.findViewById(R.id.map_name_pin_dialog);
			// Initialises the maps library before any map or BitmapDescriptorFactory use later in
			// the fragment.
			MapsInitializer.initialize(getActivity());
			mapFragmentWrapper = (LinearLayout) rootView
					.findViewById(R.id.mapfragment);

			customImageView = (SubsamplingScaleImageView) rootView
					.findViewById(R.id.customImageView);
			// Centre-crop as the minimum scale keeps the image filling the view when zoomed out.
			customImageView
					.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
			customImageView.setMinimumTileDpi(160);
			// Single taps are confirmed only after the double-tap timeout, so a double tap does
			// not also trigger an area jump.
			final GestureDetector gestureDetector = new GestureDetector(
					getActivity(),
					new GestureDetector.SimpleOnGestureListener() {
						@Override
						public boolean onSingleTapConfirmed(MotionEvent e) {
							// Converts the touch from view to image pixels, the space the area
							// boxes use. The result can be null before the image is ready, which
							// the box test checks. A hit posts the area id as a sticky event and
							// switches to the TIMES tab.
							PointF px = customImageView.viewToSourceCoord(e.getX(),
									e.getY());
							// Stop at the first area whose box contains the tapped point
							areaLoop:
							for (Areas area : event.getAreas()) {
								for (AreaDescriptionBox box : area.getMapAreas()) {
									if (px != null && box.inBox((int) px.x, (int) px.y)) {
										EventBus.getDefault().postSticky(new LocationToStageAndDay(area.getId()));
										EventBus.getDefault().post(new ChangeEventTab("TIMES"));
										break areaLoop;
									}
								}
							}
							return true;
						}

						@Override
						public void onLongPress(MotionEvent e) {
							super.onLongPress(e);
						}

						@Override
						public boolean onDoubleTap(MotionEvent e) {
							return super.onDoubleTap(e);
						}
					});
			customImageView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return gestureDetector.onTouchEvent(event);
				}
			});

			// The listener removes itself after the first pass, so later layouts, including the
			// shifts from slidePanelUp, never overwrite screenHeight.
			ViewTreeObserver vto = mainScreen.getViewTreeObserver();

			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					screenHeight = mainScreen.getHeight();
					mainScreen.getViewTreeObserver()
							.removeOnGlobalLayoutListener(this);
				}
			});
			hiddenPanelVisible = false;
			namePinDialogVisible = false;
			// The client is built here but connected later, in onResume, setupMap or
			// onRequestPermissionsResult, and only after checkPermissions passes.
			mLocationClient = new GoogleApiClient.Builder(getActivity())
					.addApi(LocationServices.API)
					.addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this).build();
			// Asks for high-accuracy fixes about once per second.
			mLocationRequest = LocationRequest.create();
			mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
			mLocationRequest.setInterval(1000);
			mLocationRequest.setInterval(1000);
			locationListener = new LocationListener() {

				@Override
				public void onLocationChanged(Location location) {
					Log.d("LocationUpdate",
							"Received location update: " + location.toString());
					// On custom maps a fix moves the pixel pin and myLocation.
					if (isCustomMap()) {
						updateCustomLocation(location);
						myLocation = new LatLng(location.getLatitude(), location.getLongitude());
					} else {
						if (location != null) {
							myLocation = new LatLng(location.getLatitude(),
									location.getLongitude());
						} else {
							myLocation = new LatLng(52.8849566, -1.9770329);
						}
						// Recalculating on each fix keeps the distances and their order current
						// while the list is open.
						if (hiddenPanelVisible) {
							hiddenPannel
									.notifyDataSetChanged(calculateDistances());
						}
					}

				}
			};

			find_me = (ImageButton) rootView.findViewById(R.id.map_findme);

			// If the tab is not yet visible, setUserVisibleHint builds the map later, once
			// getView() is non-null.
			if (mapIsVisible) {
				if (checkPermissions()) {
					setupMap();
				} else {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						if (visibleToUser) {
							requestPermissions(
									new String[] {
											Manifest.permission.ACCESS_COARSE_LOCATION,
											Manifest.permission.ACCESS_FINE_LOCATION },
									MY_PERMISSIONS_REQUEST_LOCATION);
						}
					}
				}
			}

		} catch (InflateException e) {
			// If inflation fails, the trace is printed and null is returned as the view.
			e.printStackTrace();
		}
		return rootView;
	}

	/**
	 * Looks up the indicated resource and falls back to the "icon" resource
	 * if the lookup throws.
	 */
	public int getResourceId(String pVariableName, String pResourcename,
			String pPackageName) {
		try {
			// getIdentifier returns 0 when no resource matches, so the marker code checks resId >
			// 0 before using the value.
			return getResources().getIdentifier(pVariableName, pResourcename,
					pPackageName);
		} catch (Exception e) {
			e.printStackTrace();
			return getResources().getIdentifier("icon", pResourcename,
					pPackageName);

		}
	}

	/**
	 * Null until onMapReady; updateWithEventData's Google-map branch uses it and so runs only
	 * after that callback.
	 */
	private GoogleMap mMap;
	private GoogleApiClient mLocationClient;
	private LocationRequest mLocationRequest;
	LatLng myLocation;
	LatLng eventLocation;
	private Bundle mBundle;
	/**
	 * The MapView built fresh by each Google-map setupMap; the same field is then nulled in
	 * onDestroyView.
	 */
	private MapView mapFragment;
	private LocationListener locationListener;
	/**
	 * The user's own pins, shared with the rest of the app as a sticky event and reposted when a
	 * pin is removed.
	 */
	private UserDefinedLocations userDefLocs;
	/**
	 * The event's predefined locations, used as the base list in calculateDistances.
	 */
	private List<MapLocations> staticMapLocations;

	public void setCustomColors() {
		// Each colour starts at a default and is replaced by the theme's value when present. A
		// string that Color.parseColor rejects falls back to the default for that colour.
		primaryColour = "#0393c4";
		secondaryColour = "#8c0032";
		textColour = "#ffffff";
		if (event.getTheme() != null) {
			if (event.getTheme() != null) {
				if (event.getTheme().getPrimaryColour() != null) {
					primaryColour = event.getTheme().getPrimaryColour();
				}
				if (event.getTheme().getSecondaryColour() != null) {
					secondaryColour = event.getTheme().getSecondaryColour();
				}
				if (event.getTheme().getTextColour() != null) {
					textColour = event.getTheme().getTextColour();
				}
			}
		}

		@SuppressWarnings("unused")
		int primaryColourParsed;
		try {
			primaryColourParsed = Color.parseColor(primaryColour);
		} catch (IllegalArgumentException | StringIndexOutOfBoundsException iae) {
			primaryColourParsed = Color.parseColor("#0393c4");
		}

		int secondaryColourParsed;
		try {
			secondaryColourParsed = Color.parseColor(secondaryColour);
		} catch (IllegalArgumentException iae) {
			secondaryColourParsed = Color.parseColor("#8c0032");
		}

		int textColourParsed;
		try {
			textColourParsed = Color.parseColor(textColour);
		} catch (IllegalArgumentException iae) {

			textColourParsed = Color.parseColor("#ffffff");
		}

		int secondaryColourParsed1 = secondaryColourParsed;
		int textColourParsed1 = textColourParsed;
		// Buttons get the secondary colour as background and have their icons tinted with the text
		// colour by multiplication.
		find_me.setBackgroundColor(secondaryColourParsed1);
		find_me.getDrawable().setColorFilter(textColourParsed1,
				PorterDuff.Mode.MULTIPLY);
		add_user.setBackgroundColor(secondaryColourParsed1);
		add_user.setColorFilter(textColourParsed1, PorterDuff.Mode.MULTIPLY);
		// add_pin and map_locationlist are null after setupMap has moved their roles on a custom
		// map, so they are checked before use.
		if (add_pin != null) {
			add_pin.setBackgroundColor(secondaryColourParsed1);
			add_pin.getDrawable().setColorFilter(textColourParsed1,
					PorterDuff.Mode.MULTIPLY);
		}
		if (map_locationlist != null) {
			map_locationlist.setBackgroundColor(secondaryColourParsed1);
			map_locationlist.getDrawable().setColorFilter(textColourParsed1,
					PorterDuff.Mode.MULTIPLY);
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
		// Only failures with a resolution launch the Play services resolution screen; other
		// failures do nothing here.
		if (result.hasResolution()) {
			try {
				result.startResolutionForResult(getActivity(),
						CONNECTION_FAILURE_RESOLUTION_REQUEST);

			} catch (IntentSender.SendIntentException e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		if (checkPermissions()) {
			// Starts the periodic fixes, then seeds myLocation with the last known fix so pins and
			// distances work before the first update arrives.
			LocationServices.FusedLocationApi.requestLocationUpdates(
					mLocationClient, mLocationRequest, locationListener);
			
			Location loc = LocationServices.FusedLocationApi
					.getLastLocation(mLocationClient);
			
			if (loc != null) {
				LatLng lastLatlng = new LatLng(loc.getLatitude(),
						loc.getLongitude());
				myLocation = lastLatlng;
				loc.getLatitude();
				loc.getLongitude();
				// The constructor takes longitude before latitude. The wrapper is posted sticky
				// with the current time for other subscribers.
				LocationWrapper lw = new LocationWrapper(loc.getLongitude(), loc.getLatitude(),
						new Date());
				EventBus.getDefault().postSticky(lw);
			}
		}
	}

	@Override
	public void onConnectionSuspended(int i) {
		Toast.makeText(getActivity(), R.string.disconnected_please_reconnect,
				Toast.LENGTH_SHORT).show();
	}

	private void resetCustomMapZoom() {
		if (customImageView.getHeight() != preloadedHeight) {
			preloadedHeight = customImageView.getHeight();
		}
		updateImageZoom();
	}

	private void updateImageZoom() {

	}

	private void setupMap() {
		// Reads the sticky event and does nothing while none has been posted.
		event = EventBus.getDefault().getStickyEvent(SingleEvent.class);

		Log.d("EventMapFragment", "Setting up map");
		if (event != null) {
			if (isCustomMap()) {
				// Set up a custom map
				mapFragmentWrapper.setVisibility(View.GONE);
				customImageView.setVisibility(View.VISIBLE);
				// Four corner bounds are needed to map GPS to pixels; with fewer,
				// customMapLocation stays null and pins stay hidden.
				if (event.getMapBounds().size() > 3) {
					Log.d("LocationUpdate",
							"Custom map bounds size is: "
									+ event.getMapBounds().size());
					customMapLocation = new CustomMapLocation(event
							.getMapBounds().get(0), event.getMapBounds().get(1),
							event.getMapBounds().get(2), event.getMapBounds()
									.get(3));
				} else {
					Log.d("LocationUpdate",
							"Custom map (null) bounds size is: "
									+ event.getMapBounds().size());

					customMapLocation = null;
				}
				// On custom maps the add-user action moves onto the add_pin button and find-me
				// onto the location-list button. Each takes the other's icon, the old button is
				// hidden, and the original field is nulled, so a second setupMap skips the swap.
				if (add_pin != null) {
					add_pin.setImageDrawable(add_user.getDrawable());
					add_user.setVisibility(View.GONE);
					add_user = add_pin;
					add_pin = null;
				}
				if (map_locationlist != null) {
					map_locationlist
							.setImageDrawable(find_me.getDrawable());
					find_me.setVisibility(View.GONE);
					find_me = map_locationlist;
					map_locationlist = null;
				}

				// With no bounds there is no GPS-to-pixel mapping, so the friend and own-location
				// actions are hidden.
				if (event.getMapBounds().size() == 0) {
					find_me.setVisibility(View.GONE);
					add_user.setVisibility(View.GONE);
				} else {
					find_me.setVisibility(View.VISIBLE);
					add_user.setVisibility(View.VISIBLE);
				}

				// For a custom map this only applies colours and the find-me and add-user
				// listeners; the Google-map branch inside is skipped.
				updateWithEventData();

				// The image is downloaded into the disk cache. On completion the cached file's
				// path, not the decoded bitmap, goes to the subsampling view, which decodes its
				// own tiles.
				ImageLoader.getInstance().loadImage(event.getMapImage(),
						mapDisplayOptions, new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String s, View view) {
							}

							@Override
							public void onLoadingFailed(String s, View view,
									FailReason failReason) {
							}

							@Override
							public void onLoadingComplete(String imageUri, View view,
									Bitmap bitmap) {
								File cacheDir = ImageLoader.getInstance().getDiskCache()
										.get(imageUri);
								ImageSource customImg = ImageSource
										.uri(cacheDir.getPath());
								customImageView.setOnImageEventListener(new SubsamplingScaleImageView.OnImageEventListener() {
									@Override
									public void onReady() {
									}

									@Override
									public void onImageLoaded() {
										// Once the image's source size is known, customMapLocation
										// receives it, so translateToPixels can scale coordinates
										// to this image.
										if(customMapLocation!=null) {
											customMapLocation.setHeight(customImageView
													.getSHeight());
											customMapLocation.setWidth(customImageView
													.getSWidth());
										}
									}

									@Override
									public void onPreviewLoadError(Exception e) {
									}

									@Override
									public void onImageLoadError(Exception e) {

									}

									@Override
									public void onTileLoadError(Exception e) {

									}

								});
								customImageView.setImage(customImg);
							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {
							}
						});
			} else {
				// Google-map mode shows the map wrapper and its own buttons and hides the image
				// view.
				mapFragmentWrapper.setVisibility(View.VISIBLE);
				add_pin.setVisibility(View.VISIBLE);
				map_locationlist.setVisibility(View.VISIBLE);
				customImageView.setVisibility(View.GONE);

				// A fresh MapView is built on every setup and inserted at index 0 of the wrapper.
				// Its lifecycle is forwarded by hand here and torn down in setUserVisibleHint when
				// the tab is left, or in onDestroyView.
				mapFragment = new MapView(getActivity());
				mapFragmentWrapper.addView(mapFragment, 0);
				mapFragment.onCreate(mBundle);
				mapFragment.onResume();
				// Connects here as well, because leaving the tab disconnected the client.
				if (mLocationClient != null && !mLocationClient.isConnected()
						&& checkPermissions()) {
					mLocationClient.connect();
				}
				mapFragment.getMapAsync(new OnMapReadyCallback() {

					@Override
					public void onMapReady(GoogleMap mapIn) {
						// updateWithEventData runs only after the map is ready because it uses
						// mMap. A friend location that arrived earlier, when the handler returned
						// early on a null map, is replayed from the sticky event.
						mMap = mapIn;
						if (checkPermissions()) {
							mMap.setMyLocationEnabled(true);
						} else {
							mMap.setMyLocationEnabled(false);
						}
						Log.d("EventMapFragment", "Time to update with event data");
						updateWithEventData();
						FindMeFriendLocation friend = EventBus.getDefault().getStickyEvent(FindMeFriendLocation.class);
						if (friend != null)
							onEventMainThread(friend);
					}
				});
			}
		}
	}

	private void updateLocationPin(ImageView img, Location loc) {
		// Converts the fix to image pixels, then to view coordinates with the current pan and
		// zoom. The pin is placed so its bottom centre touches the spot: point (300, 400) with a
		// 40×60 icon gives x 280 and y 340. Any null step hides the pin instead.
		if (customMapLocation != null) {
			PointF point = customMapLocation.translateToPixels(loc);
			Log.d("MapFragment", "Got point: " + point);
			if (point != null) {
				point = customImageView.sourceToViewCoord(point);
				if (point != null) {
					Log.d("MapFragment", "Got point translated: " + point);
					Log.d("MapFragment", "Showing: " + img);
					img.setVisibility(View.VISIBLE);
					img.setX(point.x - img.getWidth() / 2);
					img.setY(point.y - img.getHeight());
					return;
				}
			}
		}
		Log.d("MapFragment", "Hiding iamge: " + img);
		img.setVisibility(View.GONE);
	}

	private void updateCustomLocation() {
		// Redraws from the stored fix; does nothing before the first fix.
		if (loc != null)
			updateLocationPin(userIcon, loc);
	}

	private void updateFriendCustomLocation() {
		if (friendLoc != null)
			updateLocationPin(findMeIcon, friendLoc);
	}

	private void updateCustomLocation(Location loc) {
		// Stores the fix so later redraws can reuse it.
		this.loc = loc;
		updateLocationPin(userIcon, loc);
	}

	/**
	 * Null until the first setUserVisibleHint call; onCreateView reads it before requesting
	 * permissions.
	 */
	Boolean visibleToUser;
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		visibleToUser = isVisibleToUser;
		// Showing the tab turns off the music service's global display and builds the map when the
		// view exists. Without permission it asks on Android M and later.
		if (isVisibleToUser) {
			// This tab has been selected
			FestyventApplication.spotifyMusicService.setShowGlobal(false);
			FlurryAgent.logEvent("Viewing the Map");
			mapIsVisible = true;
			if (getView() != null) {
				if (checkPermissions()) {
					setupMap();
				} else {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						requestPermissions(
								new String[] {
										Manifest.permission.ACCESS_COARSE_LOCATION,
										Manifest.permission.ACCESS_FINE_LOCATION },
								MY_PERMISSIONS_REQUEST_LOCATION);
					}
				}
			}
		} else if (mapFragment != null && mapIsVisible && getView() != null
				&& mapFragmentWrapper.getVisibility() == View.VISIBLE) {
			// This tab has been unselected, but had been visible
			FestyventApplication.spotifyMusicService.setShowGlobal(true);
			// Leaving the tab with a Google map showing pauses the view, stops updates,
			// disconnects and destroys the MapView. It is then removed from the wrapper, so the
			// next setupMap inserts a fresh one.
			mapFragment.onPause();
			if (mLocationClient != null && mLocationClient.isConnected()) {
				LocationServices.FusedLocationApi.removeLocationUpdates(
						mLocationClient, locationListener);
				mLocationClient.disconnect();
			}
			mapFragment.onDestroy();
			mapFragmentWrapper.removeAllViews();
			mapIsVisible = false;
		} else if (customImageView != null
				&& customImageView.isImageLoaded()) {
			// No map was loaded, but a custom map has been loaded
			FestyventApplication.spotifyMusicService.setShowGlobal(true);
			Log.d("CustomMapDebug", "Recycling custom image view");
			// Frees the custom image's tiles; the next time the tab is shown, setupMap loads the
			// image again.
			customImageView.recycle();
		}
		// Posted on every visibility change, whichever branch ran.
		EventBus.getDefault().post(new ChangeSpotifyUi());
	}

	public void updateWithEventData() {
		Log.d("EventMapFragment", "Updating event map");
		// Re-reads the sticky event and user pins. An empty pin set for this event is made when
		// none has been posted.
		event = EventBus.getDefault().getStickyEvent(SingleEvent.class);
		userDefLocs = EventBus.getDefault().getStickyEvent(
				UserDefinedLocations.class);
		if (userDefLocs == null) {
			userDefLocs = new UserDefinedLocations(event.getUid());
		}
		eventVisibility = new EventVisibility(event.getUid());
		// The local visibility starts as "VISIBLE" on each update until a server or panel change
		// replaces it.
		eventVisibility.setVisibility("VISIBLE");
		staticMapLocations = event.getMapLocations();
		setCustomColors();
		if (!isCustomMap()) {
			// The listener clears itself on the first call, so the camera is fitted only once. By
			// the first camera change the map has a size, which newLatLngBounds with padding
			// needs.
			mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

				@Override
				public void onCameraChange(CameraPosition arg0) {
					mMap.setOnCameraChangeListener(null);
					Log.d("EventMapFragment",
							"Camera change listener executed");
					// Two or more bounds fit the camera to them with 80 px padding. Otherwise the
					// event location is used, where a zero latitude or longitude counts as no
					// location. Failing both, the user's fix at zoom 10 is used; a null fix is
					// caught and reported with a toast.
					if (event.getMapBounds() != null
							&& event.getMapBounds().size() >= 2) {
						LatLngBounds.Builder builder = new LatLngBounds.Builder();
						for (MapBounds bound : event.getMapBounds()) {
							LatLng ll = new LatLng(bound.getLat(),
									bound.getLon());
							builder.include(ll);
						}
						LatLngBounds bounds = builder.build();
						Log.d("EventMapFragment",
								"New lat lng bounds are: " + bounds.toString());
						mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(
								bounds, 80));
					} else {
						if (event.getLocation() != null) {
							if (event.getLocation().getLat() == 0
									|| event.getLocation().getLon() == 0) {
								// no location
							} else {

								eventLocation = new LatLng(event.getLocation()
										.getLat(), event.getLocation()
										.getLon());
								mMap.moveCamera(CameraUpdateFactory
										.newLatLngZoom(eventLocation, 80));
							}
						} else {
							try {
								mMap.moveCamera(CameraUpdateFactory
										.newLatLngZoom(myLocation, 10));
							} catch (NullPointerException e) {
								Toast.makeText(getActivity(),
										R.string.your_location_is_unknown,
										Toast.LENGTH_SHORT).show();
							}
						}
					}
					// Nudges the fitted zoom: above 10 it zooms out by one, below 5 it zooms in by
					// one. For example 16.3 becomes 15.3, 3 becomes 4, and 7 stays.
					float zoom = mMap.getCameraPosition().zoom;
					if (zoom > 10) {
						zoom -= 1;
					} else if (mMap.getCameraPosition().zoom < 5) {
						zoom += 1;
					}
					mMap.animateCamera(CameraUpdateFactory
							.newLatLngZoom(
									mMap.getCameraPosition().target,
									zoom));
				}
			});

			ArrayList<MapLocations> mapLocations = event.getMapLocations();
			for (int j = 0; j < mapLocations.size(); j++) {
				// The icon is the drawable named "pin_" plus the lower-cased icon type. Locations
				// without a matching drawable get no marker, and only labelled ones are added.
				int resId = getResourceId(
						"pin_" + mapLocations.get(j).getIconType()
								.toLowerCase(), "drawable",
						getActivity().getPackageName());
				Log.d("EventMap", "Loading resource: " + resId);
				if (resId > 0) {
					BitmapDescriptor b = BitmapDescriptorFactory
							.fromResource(resId);
					Log.d("EventMap", "Loading resource: " + resId);
					LatLng pos = new LatLng(mapLocations.get(j)
							.getLocation().getLocation().getLat(), mapLocations
							.get(j).getLocation().getLocation().getLon());
					if (mapLocations.get(j).getLabel() != null) {
						// The marker reference is kept on the location, so the distance list can
						// open its info window and the removal code can find it.
						mapLocations.get(j).setExternalMarkerReference(
								mMap.addMarker(new MarkerOptions()
										.title(mapLocations.get(j).getLabel())
										.anchor(0.5f, 1).icon(b).position(pos)));
					}

				}
			}
			// User pins all use the pin_user drawable and cannot be dragged.
			for (MapLocations customLoc : userDefLocs.getLocations()) {
				int resId = getResourceId("pin_user", "drawable",
						getActivity().getPackageName());
				LatLng pos = new LatLng(customLoc.getLocation()
						.getLocation().getLat(), customLoc.getLocation()
						.getLocation().getLon());
				BitmapDescriptor b = BitmapDescriptorFactory
						.fromResource(resId);
				customLoc.setExternalMarkerReference(mMap
						.addMarker(new MarkerOptions()
								.title(customLoc.getLabel())
								.snippet(customLoc.getLabel()).icon(b)
								.draggable(false).position(pos)));
			}

			LatLngBounds.Builder builder = new LatLngBounds.Builder();

			List<LatLng> coordinates = new ArrayList<>();
			for (MapBounds bound : event.getMapBounds()) {
				LatLng ll = new LatLng(bound.getLat(), bound.getLon());
				coordinates.add(ll);
			}
			if (coordinates.size() > 0) {

				for (LatLng b : coordinates) {
					// Add locations to bounds
					builder.include(b);
				}
				// Outlines the event bounds with a transparent fill and an 8 px yellow stroke.
				mMap.addPolygon(new PolygonOptions().addAll(coordinates)
						.fillColor(Color.parseColor("#00000000"))
						.strokeColor(Color.parseColor("#FFFF00"))
						.strokeWidth(8));
			}

			map_locationlist.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// With no predefined and no user pins only a toast is shown. Otherwise the
					// list is filled with distances. Tapping an entry zooms to it and closes the
					// panel, and emptyView becomes the touch catcher that closes it.
					if (mapLocations.size() == 0
							&& userDefLocs.getLocations().size() == 0) {
						Toast.makeText(
								getActivity(),
								R.string.map_no_predefined_locations,
								Toast.LENGTH_SHORT).show();
					} else {
						FlurryAgent.logEvent("Viewing points of interest");
						hiddenPannel
								.setDistancePanel(calculateDistances());
						hiddenPannel
								.setOnDistanceClickListener(new DistancesPanel.OnDistanceClickListener() {

									@Override
									public void onDistanceClick(
											AdapterView<?> parent, View view,
											MapLocations locWrap) {
										zoomToLocation(locWrap);
										slidePanelDown(hiddenPannel);

									}
								});
						emptyView.setVisibility(View.VISIBLE);
						slidePanelUp(hiddenPannel, false);
					}
				}
			});

			mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

				@Override
				public View getInfoWindow(Marker arg0) {
					// Returning null keeps the default window frame and fills in only its
					// contents.
					return null;
				}

				@Override
				public View getInfoContents(Marker marker) {
					View popup = getActivity().getLayoutInflater()
							.inflate(R.layout.fragment_map_info_content, null);
					TextView tv = (TextView) popup
							.findViewById(R.id.map_info_text);
					tv.setText(marker.getTitle());
					ImageView iv = (ImageView) popup
							.findViewById(R.id.map_info_x);
					iv.setColorFilter(ContextCompat.getColor(getActivity(), R.color.BLACK), PorterDuff.Mode.MULTIPLY);
					// The X icon is shown only for the user's own pins, whose info window tap
					// removes them.
					iv.setVisibility(View.GONE);
					for (MapLocations cust : userDefLocs.getLocations()) {
						if (cust.getExternalMarkerReference() != null
								&& cust.getExternalMarkerReference().equals(
										marker)) {
							iv.setVisibility(View.VISIBLE);
							break;
						}
					}
					return popup;
				}
			});
			mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
				@Override
				public void onInfoWindowClick(Marker arg0) {
					MapLocations markerRemove = null;
					// Only user pins are removed, from the set, the shared sticky copy and the
					// map. Any other marker's info window just closes.
					for (MapLocations mapLoc : userDefLocs.getLocations()) {
						if (mapLoc.getExternalMarkerReference() != null
								&& mapLoc.getExternalMarkerReference().equals(
										arg0)) {
							markerRemove = mapLoc;
							break;
						}
					}
					arg0.hideInfoWindow();
					if (markerRemove != null) {
						userDefLocs.removeLocation(markerRemove);
						EventBus.getDefault().postSticky(userDefLocs);
						arg0.remove();
					}
				}
			});

			mMap.setOnMarkerDragListener(this);

			add_pin.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Dropping a pin needs a signed-in user, which opens login otherwise, and a
					// current fix.
					ServerUser me = EventBus.getDefault().getStickyEvent(
							ServerUser.class);

					if (me == null) {
						Intent i = new Intent(getActivity(),
								LoginUserActivity.class);
						getActivity().startActivity(i);
					} else {

						if (myLocation == null) {
							Toast.makeText(getActivity(),
									R.string.map_cant_find_location,
									Toast.LENGTH_SHORT).show();
						} else {
							hiddenPannelAddPin.setAddPinPanel(primaryColour,
									textColour);
							slidePanelUp(hiddenPannelAddPin, true);

							// Centres on the fix at zoom 15 and adds a draggable pending marker
							// there. Its final position is read when the name is saved.
							mMap.moveCamera(CameraUpdateFactory
									.newLatLngZoom(myLocation, 15));
							final Marker mark = mMap
									.addMarker(new MarkerOptions()
											.draggable(true)
											.position(myLocation));
							int resId = getResourceId("pin_user", "drawable",
									getActivity().getPackageName());
							mark.setIcon(BitmapDescriptorFactory
									.fromResource(resId));
							mark.setDraggable(true);

							hiddenPannelAddPin
									.setOnButtonClickListener(new DistancesPanel.OnButtonClick() {

										@Override
										public void onClick(
												ActionCancelOk actionType) {
											switch (actionType) {
											case ACTION_OK:
												namePinDialog.setColors(primaryColour);
												// Passes the predefined locations' labels as
												// disallowed names for the new pin.
												namePinDialog
														.setDissalowedValues(getDissallowedValues());
												slidePanelDown(hiddenPannelAddPin);
												// Focuses the name field and opens the keyboard so
												// the user can type at once.
												namePinDialog.textField
														.requestFocus();
												InputMethodManager imm = (InputMethodManager) getActivity()
														.getSystemService(
																Context.INPUT_METHOD_SERVICE);
												imm.showSoftInput(
														namePinDialog.textField,
														InputMethodManager.SHOW_IMPLICIT);
												namePinDialog.textField
														.setOnEditorActionListener(new TextView.OnEditorActionListener() {

															@Override
															public boolean onEditorAction(
																	TextView v,
																	int actionId,
																	KeyEvent event) {
																// "Done" action
																// from the
																// keyboard
																if (actionId == 6) {
																	InputMethodManager imm = (InputMethodManager) getActivity()
																			.getSystemService(
																					Context.INPUT_METHOD_SERVICE);
																	imm.hideSoftInputFromWindow(
																			namePinDialog.textField
																					.getWindowToken(),
																			0);
																	// An invalid name leaves the dialog open with the
																	// marker still pending.
																	if (namePinDialog
																			.isValid()) {
																		slidePanelDown(namePinDialog);
																		slidePanelDown(hiddenPannelAddPin);
																		mark.setTitle(namePinDialog
																				.getText());
																		saveUserDefinedLocation(
																				mark,
																				namePinDialog
																						.getText());
																		namePinDialog.textField
																				.setText("");
																		FlurryAgent
																				.logEvent("Dropping a pin");

																	}
																}
																return false;
															}
														});
												namePinDialog
														.setOnDialogClickListener(new OnDialogButtonClick() {

															@Override
															public void onClick(
																	ActionCancelOk button) {
																switch (button) {
																case ACTION_CLOSE:
																	// Closing the dialog drops the pending marker.
																	slidePanelDown(namePinDialog);
																	mark.remove();
																	break;
																case ACTION_OK:
																	if (namePinDialog
																			.isValid()) {
																		slidePanelDown(namePinDialog);
																		slidePanelDown(hiddenPannelAddPin);
																		mark.setTitle(namePinDialog
																				.getText());
																		saveUserDefinedLocation(
																				mark,
																				namePinDialog
																						.getText());
																		FlurryAgent
																				.logEvent("Dropping a pin");

																	}
																	break;
																default:
																	break;
																}
															}
														});

												slidePanelUp(namePinDialog,
														true);
												break;
											case ACTION_CANCEL:
												// Cancelling the add-pin panel drops the pending
												// marker.
												slidePanelDown(hiddenPannelAddPin);
												mark.remove();
												break;
											default:
												break;
											}
										}
									});

						}
					}
				}
			});
		}
		find_me.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The caller is remembered so that, after a phone number is saved, the success
				// handler can resume the same action.
				tempCaller = CheckPhoneNumberCaller.FIND_ME;
				checkPhoneNumber(CheckPhoneNumberCaller.FIND_ME);
			}
		});
		add_user.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				tempCaller = CheckPhoneNumberCaller.ADD_USER;
				checkPhoneNumber(CheckPhoneNumberCaller.ADD_USER);
			}
		});

		emptyView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// Any touch down closes the distance list. Returning true consumes every touch
				// while emptyView is shown.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					slidePanelDown(hiddenPannel);
				}
				return true;
			}
		});

	}

	/**
	 * Does nothing on custom maps. A location without a marker reference (an unlabelled one, or
	 * one whose icon has no drawable) is centred without an info window.
	 */
	private void zoomToLocation(MapLocations locWrap) {
		if (!isCustomMap()) {
			CameraUpdate center = CameraUpdateFactory.newLatLng(new LatLng(
					locWrap.getLocation().getLocation().getLat(), locWrap
							.getLocation().getLocation().getLon()));
			// The camera jumps to the location at once and then animates to zoom 17.
			CameraUpdate zoom = CameraUpdateFactory.zoomTo(17);
			if (locWrap.getExternalMarkerReference() != null) {
				locWrap.getExternalMarkerReference().showInfoWindow();
			}
			mMap.moveCamera(center);
			mMap.animateCamera(zoom);
		}
	}

	@Override
	public void onMarkerDragStart(Marker marker) {
		// Drag callbacks only log; the user pin's position is read from the marker when it is
		// saved.
		Log.d("THE_MAP", "DRAGGING MARKER STARTED");
	}

	@Override
	public void onMarkerDrag(Marker marker) {

	}

	@Override
	public void onMarkerDragEnd(Marker marker) {

		Log.d("THE_MAP", "DRAGGING MARKER FINISHED");

	}

	public void onEventMainThread(FindMeFriendLocation loc) {
		if (isCustomMap()) {
			// On custom maps the friend's coordinates go into a Location with an empty provider
			// name and are drawn as a pixel pin.
			friendLoc = new Location("");
			friendLoc.setLatitude(loc.getLat());
			friendLoc.setLongitude(loc.getLon());
			updateFriendCustomLocation();
		} else {

			Log.d("ExtractName", "Received custom location with name: "
					+ loc.getName());
			// Before the map is ready, onMapReady adds the sticky location.
			if (mMap == null) {
				return;
			}

			// Only one friend marker is kept; the previous one is removed from the map first.
			if (friendMarker != null) {
				friendMarker.getExternalMarkerReference().remove();
			}

			int resId = getResourceId("pin_findmeeuser", "drawable",
					getActivity().getPackageName());
			LatLng pos = new LatLng(loc.getLat(), loc.getLon());
			BitmapDescriptor b = BitmapDescriptorFactory.fromResource(resId);
			Marker marker = mMap.addMarker(new MarkerOptions()
					.title(loc.getName())
					.icon(b)
					.draggable(false).position(pos));
			friendMarker = createMapLocation(marker, loc.getName(),
					"findmeeuser");
			// Because the location is sticky and replayed in onMapReady, the hasZoomed flag on the
			// object limits zooming to the first time it is shown.
			if (!loc.isHasZoomed()) {
				loc.setHasZoomed(true);
				zoomToLocation(friendMarker);
			}
		}
	}

	private void friendCannotBeFound() {
		// Information dialog with a single button that only closes it.
		new AlertDialog.Builder(getActivity())
				.setTitle("Information")
				.setCancelable(false)
				.setMessage(R.string.map_no_friend_cannot_be_found)
				.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).setIcon(android.R.drawable.ic_dialog_alert).show();
	}

	public void onEventMainThread(FindMeResponse response) {

		// A SUCCESS status reposts the friend's last known position as a sticky
		// FindMeFriendLocation (name, longitude, latitude), which this fragment's own handler then
		// draws. FAILED shows the dialog, PENDING says the user will be notified, and other
		// statuses do nothing.
		if (response.isSuccess()) {
			if (response.getStatus().equals("SUCCESS")) {
				EventBus.getDefault().postSticky(
						new FindMeFriendLocation(response.getName(), response
								.getLastKnown().getLon(), response
								.getLastKnown().getLat()));
			} else if (response.getStatus().equals("FAILED")) {
				friendCannotBeFound();
				Toast.makeText(getActivity(), "", Toast.LENGTH_LONG).show();
			} else if (response.getStatus().equals("PENDING")) {
				Toast.makeText(getActivity(), R.string.you_will_be_notified,
						Toast.LENGTH_LONG).show();
			}

		} else {
			friendCannotBeFound();
		}
	}

	private MapLocations createMapLocation(Marker mark, String markerName,
			String iconName) {

		// Builds a location from the marker's current position, so a dragged pin is saved where it
		// was dropped. The marker is kept for info-window lookup and removal. This LocationWrapper
		// is the event model class, not the location one imported above.
		com.evlemex.festyvent.model.event.LocationWrapper lWrapper = new com.evlemex.festyvent.model.event.LocationWrapper();

		LocationLatLon lLatLon = new LocationLatLon();
		lLatLon.setLat(mark.getPosition().latitude);
		lLatLon.setLon(mark.getPosition().longitude);

		MapLocations newMapLocation = new MapLocations();

		lWrapper.setLocation(lLatLon);
		newMapLocation.setLabel(markerName);
		newMapLocation.setIconType(iconName);
		newMapLocation.setLocation(lWrapper);
		newMapLocation.setExternalMarkerReference(mark);
		return newMapLocation;
	}

	private void saveUserDefinedLocation(Marker mark, String markerName) {
		// Saved with icon type "user"; the whole set is then sent with a plain post.
		userDefLocs.addLocation(createMapLocation(mark, markerName, "user"));
		EventBus.getDefault().post(userDefLocs);
	}

	private List<LocationDistance> calculateDistances() {

		// Lists predefined pins, then user pins, then the friend marker, if one exists.
		List<LocationDistance> lsDistances = new ArrayList<>();
		DecimalFormat df = new DecimalFormat("#,##0.0");
		ArrayList<MapLocations> allPins = new ArrayList<>(
				staticMapLocations);
		allPins.addAll(userDefLocs.getLocations());
		if (friendMarker != null) {
			allPins.add(friendMarker);
		}
		for (MapLocations location : allPins) {
			LatLng current = new LatLng(location.getLocation().getLocation()
					.getLat(), location.getLocation().getLocation().getLon());
			SharedPreferences myPrefs = getActivity().getSharedPreferences("sharedPrefs",
					0);
			// Without a fix each entry gets distance 0 with an empty unit, and the list is left
			// unsorted.
			if (myLocation == null) {
				lsDistances.add(new LocationDistance(location, 0d,
						""));
			} else {
				// The "distance_switch" preference chooses kilometres; otherwise kilometres are
				// converted to miles, so 2.0 km gives about 1.24 mi.
				if (myPrefs.getBoolean("distance_switch", false)) {
					lsDistances.add(new LocationDistance(location,
							Utils.calculateDistanceInKM(myLocation, current),
							"km"));
				} else {
					lsDistances.add(new LocationDistance(location,
							Utils.calculateDistanceInKM(myLocation, current) * 0.621371,
							"mi"));

				}
			}
		}

		if (myLocation != null) {
			// Sorted by LocationDistance's own ordering only when real distances exist.
			Collections.sort(lsDistances);
		}
		return lsDistances;

	}

	/**
	 * Lifts mainScreen by 25% of screenHeight and shows the panel where the layout puts it (the
	 * bottom). Example: screenHeight 2000 lifts by 500. Integer maths is used, and screenHeight
	 * stays 0 until the first layout pass, so before that nothing moves.
	 */
	private void slidePanelUp(final View view, boolean hideMenu) {
		if (hideMenu) {
			// The cast requires the host activity to be EventViewActivity.
			hiddenPanel = true;
			((EventViewActivity) getActivity()).getIconIndicator()
					.setVisibility(View.GONE);
		}

		// Move main view up by 25% of the screen height
		mainScreen.layout(mainScreen.getLeft(), mainScreen.getTop()
				- (screenHeight * 25 / 100), mainScreen.getRight(),
				mainScreen.getBottom() - (screenHeight * 25 / 100));

		// The panel appears at once and animates up while the view buttons are disabled; the flags
		// record which kind of panel is open.
		view.setVisibility(View.VISIBLE);
		Animation bottomUp = AnimationUtils.loadAnimation(getActivity(),
				R.anim.bottom_up);
		view.startAnimation(bottomUp);
		clicksEnabled(false);
		if (view instanceof DistancesPanel) {
			hiddenPanelVisible = true;
		} else if (view instanceof NamePinDialog) {
			namePinDialogVisible = true;
		}
	}

	private void slidePanelDown(final View view) {
		// Always clears hiddenPanel and shows the indicator, even when closing a panel that did
		// not hide it.
		hiddenPanel = false;
		((EventViewActivity) getActivity()).getIconIndicator().setVisibility(
				View.VISIBLE);
		if (view instanceof DistancesPanel) {
			hiddenPanelVisible = false;
		} else if (view instanceof NamePinDialog) {
			namePinDialogVisible = false;
		}

		Animation bottomDown = AnimationUtils.loadAnimation(getActivity(),
				R.anim.bottom_down);
		bottomDown.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				// The main screen moves back only when the animation ends, down by the same
				// quarter: 500 px for screenHeight 2000. The panel is then laid out below it and
				// hidden along with emptyView.
				mainScreen.layout(mainScreen.getLeft(), mainScreen.getTop()
						+ (screenHeight * 25 / 100), mainScreen.getRight(),
						mainScreen.getBottom() + (screenHeight * 25 / 100));
				view.layout(mainScreen.getLeft(), mainScreen.getBottom(),
						mainScreen.getRight(), screenHeight);
				view.setVisibility(View.GONE);
				emptyView.setVisibility(View.GONE);
			}
		});
		view.startAnimation(bottomDown);
		// Buttons are re-enabled immediately, before the animation finishes.
		clicksEnabled(true);
	}

	private CheckPhoneNumberCaller tempCaller;

	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored for every request code.
		if (resultCode != Activity.RESULT_OK) {
			return;
		} 
		switch (reqCode) {
		case (CONTACT_PICKER_RESULT_CODE):
			Log.d("EventMap", "Picked phone number: " + data.toString());
			String id;
			Uri contactData = data.getData();
			Cursor cur = getActivity().managedQuery(contactData, null, null,
					null, null);
			ContentResolver contentResolver = getActivity()
					.getContentResolver();
			// Reads the phone number from the first row of the picked contact data and removes
			// spaces. It is posted with the event id and the user's position. myLocation was
			// checked non-null before the picker was launched.
			if (cur.moveToFirst()) {
				// retrieve the phone number from the NUMBER column
				id = cur.getString(cur
						.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
				Log.d("EventMap", "Picked phone number resolved: " + id);
				LocationLatLon loc = new LocationLatLon();
				loc.setLat(myLocation.latitude);
				loc.setLon(myLocation.longitude);
				id = id.replaceAll(" ", "");
				UserContactLocate userMessage = new UserContactLocate(event.getUid(),
						loc, id, id);
				EventBus.getDefault().post(userMessage);
			}
			break;


		}

	}

	private List<String> getDissallowedValues() {
		// Returns null, not an empty list, when the event has no predefined locations.
		List<String> disallowedValues = null;
		if (event.getMapLocations().size() > 0) {
			disallowedValues = new ArrayList<>();
			for (MapLocations locations : event.getMapLocations()) {
				disallowedValues.add(locations.getLabel());
			}
		}
		return disallowedValues;
	}

	private void clicksEnabled(boolean clickStatus) {
		// add_pin and map_locationlist may have been nulled by the custom-map swap in setupMap.
		if (add_pin != null)
			add_pin.setEnabled(clickStatus);
		if (map_locationlist != null)
			map_locationlist.setEnabled(clickStatus);
		find_me.setEnabled(clickStatus);
		add_user.setEnabled(clickStatus);
	}

	/**
	 * Delivered on a background thread; it only replaces the field and touches no views.
	 */
	public void onEventAsync(EventVisibility eventVisibility) {
		this.eventVisibility = eventVisibility;
	}

	/**
	 * Which button started a phone-number check, so a later success can resume it.
	 */
	private enum CheckPhoneNumberCaller {
		FIND_ME, ADD_USER
	}

	private SingleInputDialog dialog;
	private ProgressDialog pd;

	private void checkPhoneNumber(CheckPhoneNumberCaller caller) {
		// Without a signed-in user, login opens. With a phone number, find-me needs attendance and
		// a fix, then opens the who-can-find-me panel. Add-user also needs a push registration (a
		// sticky DeviceServer) and opens the contact picker. Without a number, a dialog asks for
		// one first.
		ServerUser me = EventBus.getDefault().getStickyEvent(ServerUser.class);

		if (me == null) {
			Intent i = new Intent(getActivity(), LoginUserActivity.class);
			getActivity().startActivity(i);
		} else {
			if (me.hasPhoneNumber()) {
				switch (caller) {
					case FIND_ME:
						if (!me.isAttending(event)) {
							Toast.makeText(getActivity(),
									R.string.map_need_to_be_going,
									Toast.LENGTH_SHORT).show();
						} else {
							if (myLocation == null) {
								Toast.makeText(getActivity(),
										R.string.map_cant_find_location,
										Toast.LENGTH_SHORT).show();
							} else {

								hiddenPannelFindMe.setWhoCanFindMePanel(
										primaryColour,
										eventVisibility.getVisibility(),
										textColour);
								slidePanelUp(hiddenPannelFindMe, true);
								hiddenPannelFindMe
										.setOnButtonClickListener(new DistancesPanel.OnButtonClick() {

											@Override
											public void onClick(
													ActionCancelOk whatIsClicked) {
												switch (whatIsClicked) {
													case ACTION_OK:
														// OK sends the chosen visibility and updates the
														// local copy at once. The panel is closed by the
														// UpdateVisibility success or error handler, not
														// here.
														WhoCanFindMeChoice request = new WhoCanFindMeChoice(
																event.getUid());
														request.setVisibility(hiddenPannelFindMe
																.getWhoCanFindMeChoice());
														eventVisibility.setVisibility(request
																.getVisibility());
														EventBus.getDefault()
																.post(request);
														break;
													case ACTION_CANCEL:
														slidePanelDown(hiddenPannelFindMe);
														break;
													default:
														break;
												}
											}
										});
							}
						}
						break;
					case ADD_USER:
						// Is not attending
						if (!me.isAttending(event)) {
							Toast.makeText(getActivity(),
									R.string.map_need_to_be_going,
									Toast.LENGTH_SHORT).show();
						}
						// Not setup to receive push notifications
						else if (EventBus.getDefault().getStickyEvent(
								DeviceServer.class) == null) {
							Toast.makeText(getActivity(),
									R.string.push_notifications_required,
									Toast.LENGTH_LONG).show();
						}
						// No location found
						else if (myLocation == null) {
							Toast.makeText(getActivity(),
									R.string.map_cant_find_location,
									Toast.LENGTH_SHORT).show();

						} else {
							FlurryAgent.logEvent("Finding a Friend ");

							// The picker is limited to phone number entries so the result row has
							// a NUMBER column.
							Intent i = new Intent(Intent.ACTION_PICK,ContactsContract.Contacts.CONTENT_URI);
							i.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
							this.startActivityForResult(i,CONTACT_PICKER_RESULT_CODE);


						}
						break;
					default:
						break;
				}
			} else {
				// No phone number saved, displaying:
				dialog = new SingleInputDialog(getActivity());
				dialog.setTitle(R.string.please_enter_phone);
				dialog.setOnClickListener(new DistancesPanel.OnButtonClick() {

					@Override
					public void onClick(ActionCancelOk whatIsClicked) {
						switch (whatIsClicked) {

							case ACTION_OK:
								// The number must be an optional plus followed only by digits, at
								// least 6 characters in all. "+12345" passes, "12345" is too
								// short, and "123 456" fails on the space.
								Pattern pattern = Pattern.compile("\\+?\\d+");
								Matcher matcher = pattern.matcher(dialog
										.getDialogText());
								if (matcher.matches()
										&& dialog.getDialogText().length() >= 6) {
									// The progress dialog cannot be cancelled; only the
									// PhoneNumberUpdate success or error handlers dismiss it.
									pd = new ProgressDialog(getActivity());
									pd.setMessage(getString(R.string.updating));
									pd.setCancelable(false);
									pd.setCanceledOnTouchOutside(false);
									pd.show();
									EventBus.getDefault().post(
											new PhoneNumberUpdate(dialog
													.getDialogText()));
								} else {
									dialog.setInputError(getString(R.string.please_enter_valid_number));
								}
								break;
							case ACTION_CANCEL:
								dialog.dismiss();
								break;
							default:
								break;
						}
					}
				});
				dialog.show();

			}

		}
	}

	public void onEventMainThread(DrawingFestyventSubsamplingView event) {
		// Redraws both pins when the image view reports a draw, so they follow pan and zoom.
		updateCustomLocation();
		updateFriendCustomLocation();
	}

	public void onEventMainThread(PhoneNumberUpdateSuccess event) {
		// Re-runs the check for the button that started it, then closes the progress and input
		// dialogs.
		checkPhoneNumber(tempCaller);
		pd.dismiss();
		dialog.dismiss();
	}

	public void onEventMainThread(PhoneNumberUpdateError event) {
		pd.dismiss();
		// A "conflict" message means the number is already used by another account; every other
		// error gets the generic failure dialog.
		if (event.getErrorMessage().equals("conflict")) {
			new AlertDialog.Builder(getActivity())
					.setTitle("Information")
					.setCancelable(false)
					.setMessage(R.string.map_phone_number_in_use)
					.setPositiveButton(android.R.string.yes,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).setIcon(android.R.drawable.ic_dialog_alert)
					.show();

		} else {
			new AlertDialog.Builder(getActivity())
					.setTitle("Information")
					.setCancelable(false)
					.setMessage(R.string.map_phone_number_failed_update)
					.setPositiveButton(android.R.string.yes,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).setIcon(android.R.drawable.ic_dialog_alert)
					.show();
		}
	}

	public void onEventAsync(UpdateVisibilitySuccess event) {
		// Async delivery runs off the main thread, so the panel is closed via runOnUiThread.
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				slidePanelDown(hiddenPannelFindMe);
			}
		});
	}

	public void onEventAsync(UpdateVisibilityError event) {
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(getActivity(),
						R.string.error_updating_events_visibility,
						Toast.LENGTH_SHORT).show();
				slidePanelDown(hiddenPannelFindMe);
			}
		});
	}

	public void onEventMainThread(SingleEvent event) {
		Log.d("EventTimelineFragment", "Received event: " + event.getUid());
		// Keeps the field current when a new event is posted while registered.
		this.event = event;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reconnects the client that onPause disconnected, provided permission is held.
		if (mLocationClient != null) {
			if (!mLocationClient.isConnected()) {
				if(checkPermissions()) {
					mLocationClient.connect();
				}
			}
		}
		event = EventBus.getDefault().getStickyEvent(SingleEvent.class);
		if (isCustomMap()) {
			updateImageZoom();
		}
		// Keeps the activity's indicator hidden when returning with a hideMenu panel still open.
		if (hiddenPanel) {
			Log.d("EventMapFragment", "Hiding main icon indictor");
			((EventViewActivity) getActivity()).getIconIndicator()
					.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops updates and disconnects so no fixes arrive while paused; onResume reconnects.
		if (mLocationClient != null) {
			if (mLocationClient.isConnected()) {
				LocationServices.FusedLocationApi.removeLocationUpdates(
						mLocationClient, locationListener);
				mLocationClient.disconnect();
			}
		}
	}
}
