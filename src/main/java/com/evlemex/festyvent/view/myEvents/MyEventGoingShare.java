/*
 * Shares one lineup performance of an event, taken from the sticky MFSingleItem on the EventBus,
 * through the route chosen by the "smType" intent extra. Type 1 builds a going/went sentence and,
 * after a one-second progress dialog, hands it to twitterShare with or without the picture view.
 * Type 2 shows an editable message that is posted as a Facebook link once publish login succeeds.
 * Type 3 sends the picture through messengerShare, and any other value closes the screen. The
 * item, event, lineup and image fields are set in onCreate and then read by the delayed runnables,
 * the click handler and the Facebook callbacks.
 */
package com.evlemex.festyvent.view.myEvents;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.evlemex.festyvent.R;
import com.evlemex.festyvent.model.event.Images;
import com.evlemex.festyvent.model.event.Lineup;
import com.evlemex.festyvent.model.event.SingleEvent;
import com.evlemex.festyvent.model.myFestival.MFSingleItem;
import com.evlemex.festyvent.tools.MMShareActivity;
import com.evlemex.festyvent.tools.Utils;
import com.evlemex.festyvent.tools.net.CustomImageWrapper;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookGraphResponseException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.flurry.android.FlurryAgent;

import de.greenrobot.event.EventBus;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class MyEventGoingShare extends MMShareActivity implements View.OnClickListener {

	FrameLayout shareDialog;
	ImageView imageView;
	SingleEvent myEvent;
	Button button;
	EditText content;
	ImageView close;
	TextView hintView;
	/**
	 * Holds the sticky item; when it is absent, onCreate finishes at once, so later code never
	 * runs with a null event or lineup.
	 */
	MFSingleItem item = null;
	/**
	 * First media image of the performance, or null when it has none; a null image turns off the
	 * picture branches.
	 */
	Images image = null;
	ScrollView scrollView;
	ProgressDialog pd;
	Lineup lineup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_share);

		// Must be set before attachKeyboardListeners, which casts this view to ViewGroup and adds
		// the layout listener to it.
		activityRootView = findViewById(R.id.share_dialog_scroll);

		Intent intent = getIntent();

		// A missing extra gives 0, which matches no branch below and ends in finish().
		int type = intent.getIntExtra("smType", 0);

		// Get event from sticky bus.
		item = EventBus.getDefault().getStickyEvent(MFSingleItem.class);
		if (item != null) {
			myEvent = item.getEvent();
			lineup = item.getLineup();
		} else {
			// The return stops the rest of onCreate, which would otherwise dereference myEvent and
			// lineup.
			finish();
			return;
		}

		// Only the first image of the lineup's performance is used; an empty list leaves image
		// null.
		List<Images> images = myEvent.getPerformanceForLineup(lineup).getMediaImages();

		if (images.size() > 0) {
			image = images.get(0);
		}

		scrollView = (ScrollView) findViewById(R.id.share_dialog_scroll);
		shareDialog = (FrameLayout) findViewById(R.id.share_dialog);

		imageView = (ImageView) findViewById(R.id.dialog_share_picture);
		// The picture is loaded only when the photosharing flag is on; this same view is later
		// passed to twitterShare and messengerShare.
		if (image != null && getResources().getBoolean(R.bool.enable_photosharing)) {
			CustomImageWrapper.displayImage(image.getUri(), imageView);
		}

		if (type == 1) {
			FlurryAgent.logEvent("Shared a favourite to Twitter");
			pd = new ProgressDialog(this);
			pd.setMessage(getString(R.string.uploading_event_server));
			pd.setCancelable(false);
			pd.show();
			Date today = new Date();
			String s = "";
			// Before the official start the event_going template is used, and from the start
			// onward event_went; both take the performance name and then the event name.
			if (today.before(lineup.getOfficialStart())) {
				s = String.format(getString(R.string.event_going), lineup.getPerformance().getName(), myEvent.getName());
			} else {
				s = String.format(getString(R.string.event_went), lineup.getPerformance().getName(), myEvent.getName());
			}
			// The share dialog is hidden so that only the progress dialog shows while the delayed
			// share waits.
			shareDialog.setVisibility(View.INVISIBLE);
			final String finalStringForTwitter = s;
			// After 1000 ms on the main thread the progress dialog is closed and the share runs.
			// The text-only variant with the fallback URL is used when photosharing is off or
			// there is no image. The activity then finishes whatever the share does.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					pd.dismiss();
					if (!getResources().getBoolean(R.bool.enable_photosharing) || image == null) {
						twitterShare(finalStringForTwitter, getString(R.string.favourites_fallback_url));
					} else {
						twitterShare(findViewById(R.id.dialog_share_picture), finalStringForTwitter, getString(R.string.favourites_fallback_url));
					}
					finish();
				}
			}, 1000);

		} else if (type == 2) {
			// Keyboard tracking is attached only for type 2, which is why onDestroy removes the
			// listener only when the flag is set.
			attachKeyboardListeners();
			if (myEvent != null) {
				button = (Button) findViewById(R.id.dialog_share_button);
				content = (EditText) findViewById(R.id.dialog_share_content);
				close = (ImageView) findViewById(R.id.dialog_share_close);
				hintView = (TextView) findViewById(R.id.hintText);
				close.setOnClickListener(this);
				Date today = new Date();
				if (today.before(lineup.getOfficialStart())) {
					content.setText(String.format(getString(R.string.event_going), lineup.getPerformance().getName(), myEvent.getName()));
				} else {
					content.setText(String.format(getString(R.string.event_went), lineup.getPerformance().getName(), myEvent.getName()));
				}

				// matches("") is true only for empty text, so the hint is shown only over a
				// prefilled message.
				if (content.getText().toString().matches("")) {
					hintView.setVisibility(View.GONE);
				} else {
					hintView.setVisibility(View.VISIBLE);
				}

				button.setOnClickListener(this);
				hintView.setOnClickListener(this);
			}

		} else if (type == 3) {
			FlurryAgent.logEvent("Shared a favourite to Messenger");
			// Messenger sharing needs the picture, so without an image a toast is shown and the
			// screen closes.
			if (image != null) {
				pd = new ProgressDialog(this);
				pd.setMessage(getString(R.string.uploading_event_messenger));
				pd.setCancelable(false);
				pd.show();
				shareDialog.setVisibility(View.INVISIBLE);
				new Handler().postDelayed(new Runnable() {
					public void run() {
						pd.dismiss();
						messengerShare(findViewById(R.id.dialog_share_picture));
						finish();
					}
				}, 1000);
			} else {
				Toast toast = Toast.makeText(this, "No image to share", Toast.LENGTH_SHORT);
				toast.show();
				finish();
			}

		} else {
			finish();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Ends the analytics session that onStart opens, so each visible period forms one session.
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The listener exists only after attachKeyboardListeners ran (type 2), so rootLayout is
		// non-null exactly when this flag is true.
		if (keyboardListenersAttached) {
			rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(keyboardLayoutListener);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, getResources().getString(R.string.flurry_app_id));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the hint puts the cursor at the end of the message, focuses it and asks for the
		// soft keyboard.
		case R.id.hintText: {
			content.setSelection(content.getText().length());
			content.requestFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(content, InputMethodManager.SHOW_IMPLICIT);
			break;
		}
		case R.id.dialog_share_button:
			pd = new ProgressDialog(this);
			pd.setMessage(getString(R.string.uploading_event_fb));
			pd.setCancelable(false);
			pd.show();

			// The callback is registered on the inherited callbackManager before the login below
			// starts, so the login result reaches it. Every outcome (login cancel or error, share
			// success, cancel or error) dismisses the progress dialog.
			LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
				@Override
				public void onSuccess(LoginResult loginResult) {

					TimeZone tz = TimeZone.getTimeZone("UTC");
					DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'");
					df.setTimeZone(tz);
					df.format(new Date());

					Log.d("SharingDialogue", "Sharing: " + getResources().getString(R.string.favourites_url) + myEvent.getUid() + "-" + lineup.getId() + "-og-"
							+ getResources().getString(R.string.fb_app_id) + "-" + Utils.base64Encode(getResources().getString(R.string.favourites_fallback_url)));

					// Link layout is favourites_url + event uid + "-" + lineup id + "-og-" +
					// fb_app_id + "-" + Base64 of the fallback URL; for uid 42 and lineup 7 it
					// begins favourites_url + "42-7-og-".
					ShareLinkContent.Builder builder = new ShareLinkContent.Builder().setContentUrl(Uri.parse(getResources().getString(R.string.favourites_url) + myEvent.getUid() + "-"
							+ lineup.getId() + "-og-" + getResources().getString(R.string.fb_app_id) + "-"
							+ Utils.base64Encode(getResources().getString(R.string.favourites_fallback_url))));

					// A preview image is attached only when photosharing is enabled and the
					// performance has an image.
					if (getResources().getBoolean(R.bool.enable_photosharing) && image != null) {
						builder.setImageUrl(Uri.parse(image.getUri()));
					}
					ShareLinkContent content1 = builder.build();
					ShareApi shareApi = new ShareApi(content1);
					// The posted message is whatever the user left in the editable field, not the
					// original template text.
					shareApi.setMessage(content.getText().toString());
					shareApi.share(new FacebookCallback<Sharer.Result>() {
						@Override
						public void onSuccess(Sharer.Result shareResult) {
							pd.dismiss();
							Toast toast = Toast.makeText(MyEventGoingShare.this, getString(R.string.successful_share), Toast.LENGTH_SHORT);
							toast.show();
							Log.d("ShareDialog", "Successfully shared on facebook:");
							// Only a successful share closes the screen; cancel and error leave it
							// open so the user can try again.
							finish();
						}

						@Override
						public void onCancel() {
							pd.dismiss();
							Toast toast = Toast.makeText(MyEventGoingShare.this, getString(R.string.cancel_share), Toast.LENGTH_SHORT);
							toast.show();
						}

						@Override
						public void onError(FacebookException error) {
							pd.dismiss();
							// A Graph error with code 100 gets the duplicate_share message; every
							// other Graph error and every non-Graph failure gets failed_share.
							if (error instanceof FacebookGraphResponseException) {
								if (((FacebookGraphResponseException) error).getGraphResponse().getError().getErrorCode() == 100) {
									Toast toast = Toast.makeText(MyEventGoingShare.this, getString(R.string.duplicate_share), Toast.LENGTH_SHORT);
									toast.show();
								} else {
									Toast toast = Toast.makeText(MyEventGoingShare.this, getString(R.string.failed_share), Toast.LENGTH_SHORT);
									toast.show();
								}
							} else {
								Toast toast = Toast.makeText(MyEventGoingShare.this, getString(R.string.failed_share), Toast.LENGTH_SHORT);
								toast.show();
							}
							Log.d("ShareDialog", "Failed to share to facebook:" + error.toString());
						}
					});
				}

				@Override
				public void onCancel() {
					pd.dismiss();
					Log.d("MyEventGoingShare", "Cancelled authentication.");
					Toast toast = Toast.makeText(MyEventGoingShare.this, getString(R.string.failure_connect_facebook), Toast.LENGTH_SHORT);
					toast.show();
				}

				@Override
				public void onError(FacebookException e) {
					pd.dismiss();
					Log.d("MyEventGoingShare", "Error authentication: " + e.toString());
					Toast toast = Toast.makeText(MyEventGoingShare.this, getString(R.string.failure_connect_facebook), Toast.LENGTH_SHORT);
					toast.show();
				}
			});

			// Starts login with the publish_actions permission; the result reaches the callback
			// registered above through callbackManager.
			LoginManager.getInstance().logInWithPublishPermissions(this, Arrays.asList("publish_actions"));
			break;
		case R.id.dialog_share_close:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Detects the soft keyboard from layout changes: heightDiff is the root view height minus this
	 * view's height, and it counts as keyboard only beyond the content view's top offset. For
	 * example, 1920 - 1100 = 820 with a top of 75 gives a keyboard of 745. Each change is also
	 * broadcast locally as KeyboardWillShow with KeyboardHeight, or as KeyboardWillHide.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		public void onGlobalLayout() {
			int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
			int contentViewTop = MyEventGoingShare.this.getWindow().findViewById(android.R.id.content).getTop();
			LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(MyEventGoingShare.this);
			if (heightDiff <= contentViewTop) {
				onHideKeyboard();
				Intent intent = new Intent("KeyboardWillHide");
				broadcastManager.sendBroadcast(intent);
			} else {
				int keyboardHeight = heightDiff - contentViewTop;
				onShowKeyboard(keyboardHeight);
				Intent intent = new Intent("KeyboardWillShow");
				intent.putExtra("KeyboardHeight", keyboardHeight);
				broadcastManager.sendBroadcast(intent);
			}
		}
	};

	/**
	 * Guards attachKeyboardListeners against adding the listener twice and tells onDestroy whether
	 * there is one to remove.
	 */
	private boolean keyboardListenersAttached = false;
	private ViewGroup rootLayout;
	View activityRootView;

	protected void onShowKeyboard(int keyboardHeight) {
		if (getResources().getBoolean(R.bool.enable_photosharing)) {
			// With photosharing on, the picture sits above the text, so the scroll view jumps to
			// the bottom to keep the message in view.
			scrollView.fullScroll(ScrollView.FOCUS_DOWN);
		}
		hintView.setVisibility(View.INVISIBLE);
	}

	/**
	 * On hide, focus leaves the message and the hint returns only if the message still has text.
	 */
	protected void onHideKeyboard() {
		if (content != null) {
			content.clearFocus();
		}
		if (content.getText().toString().matches("")) {
			hintView.setVisibility(View.INVISIBLE);
		} else {
			hintView.setVisibility(View.VISIBLE);
		}
	}

	protected void attachKeyboardListeners() {
		// Returning early keeps repeated calls from registering the same layout listener more than
		// once.
		if (keyboardListenersAttached) {
			return;
		}

		rootLayout = (ViewGroup) activityRootView;
		rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);

		keyboardListenersAttached = true;
	}

}
