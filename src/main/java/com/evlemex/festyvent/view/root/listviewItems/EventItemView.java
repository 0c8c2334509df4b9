/*
 * Shows one event as a list row: its name, short description, thumbnail, a padlock for locked
 * events and a going-status icon. Callers build the row with inflate and then call setItem, which
 * stores the event, fills the children and calls refreshUserData; refreshUserData can be run again
 * when the signed-in user changes. The row click and the icon click both read the sticky
 * ServerUser from the EventBus when tapped, and a null user means logged out. From the user, the
 * event's lock flag and attendance they choose between opening login, the locked-event screen or
 * the event screen, or posting a going or not-going event.
 */
package com.evlemex.festyvent.view.root.listviewItems;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evlemex.festyvent.R;
import com.evlemex.festyvent.model.search.Events;
import com.evlemex.festyvent.model.user.ServerUser;
import com.evlemex.festyvent.tools.AnimateFirstDisplayListener;
import com.evlemex.festyvent.tools.Text;
import com.evlemex.festyvent.tools.bus.ApplicationLevel;
import com.evlemex.festyvent.tools.bus.EventGoing;
import com.evlemex.festyvent.tools.bus.EventNotGoing;
import com.evlemex.festyvent.tools.net.CustomImageWrapper;
import com.evlemex.festyvent.view.event.EventViewActivity;
import com.evlemex.festyvent.view.root.LockedEventActivity;
import com.evlemex.festyvent.view.user.LoginUserActivity;
import com.flurry.android.FlurryAgent;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.greenrobot.event.EventBus;

import java.util.Date;

public class EventItemView extends RelativeLayout{

	Text mText;
	Text mDescription;
	ImageView mIm;
	ImageView mBackground;
	ImageView mPadlock;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	Drawable imageDrawable;
	Drawable imageDrawableOcean;
	Drawable imageDrawableGrey;
	private Context context;

	/**
	 * Must be set by setItem before the row or its icon can be clicked, because both click
	 * listeners and refreshUserData read it.
	 */
	private Events event;


	/**
	 * This will inflate the layout when it is created programatically (i.e. new EventItemView(context))
	 */

	public EventItemView(Context c) {
		this(c, null);
	}


	/**
	 * This will inflate the layout when it is inflated through xml
	 */
	public EventItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}


	public EventItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Passing attachToRoot as true puts the layout's children under this RelativeLayout, so
		// setupChildren can find them with findViewById straight afterwards.
		LayoutInflater.from(context).inflate(R.layout.adapter_list_event_item, this, true);
		setupChildren(context);
	}


	public static EventItemView inflate(ViewGroup parent) {


		// The root element of the wrapper layout must be an EventItemView, or this cast throws
		// ClassCastException; attachToRoot false leaves adding the row to the parent to the
		// caller.
		EventItemView itemView = (EventItemView)LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_list_event_item_wrapper, parent, false);
		
		return itemView;
	}

	private void setupChildren(Context context) {
		this.context = context;
		
		mText = (Text)findViewById(R.id.list_item_text);
		mText.makeBold();
		mDescription = (Text)findViewById(R.id.list_item_text_description);
		mDescription.makeItalic();
		mPadlock = (ImageView)findViewById(R.id.padlock);
		mBackground = (ImageView)findViewById(R.id.list_item_image);
		mIm = (ImageView)findViewById(R.id.list_item_going_image);
		
		setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The user is read at click time rather than stored, so a login or logout after
				// setItem still counts.
				ServerUser serverUser = EventBus.getDefault().getStickyEvent(ServerUser.class);
				
				Intent i;
				
				/*
				 * Intent setup for opening individual event.
				 */
				
				if(event.isLockedEvent() && (serverUser == null || !serverUser.isAttending(event))){
					if(serverUser == null){
						i = new Intent(EventItemView.this.context, LoginUserActivity.class);
					} else {
						i = new Intent(EventItemView.this.context, LockedEventActivity.class);
						i.putExtra("event_id", event.getUid());
						i.putExtra("event_thumbnail_image", event.getThumbnailImage());
						i.putExtra("event_name", event.getName());	
					}
				} else {
					i = new Intent(EventItemView.this.context, EventViewActivity.class);
					i.putExtra("event_id", event.getUid());
					i.putExtra("event_thumbnail_image", event.getThumbnailImage());
					i.putExtra("event_image", event.getImage());
					i.putExtra("event_name", event.getName());
				}
				// This is posted sticky before the new screen starts, so a subscriber that
				// registers later still receives the flag.
				EventBus.getDefault().postSticky(new ApplicationLevel(false));
				EventItemView.this.context.startActivity(i);

			}
		});

	}

	public void setItem(Events event) {
		this.event = event;

		mText.setText(event.getName());
		mDescription.setText(event.getShortDescription());


		// INVISIBLE rather than GONE keeps the padlock's space, so the row layout stays the same
		// for locked and open events.
		if(!event.isLockedEvent()){
			mPadlock.setVisibility(View.INVISIBLE);
		} else {
			mPadlock.setVisibility(View.VISIBLE);
		}

		CustomImageWrapper.displayImage(event.getThumbnailImage(), mBackground, animateFirstListener);
		refreshUserData();
	}

	public void refreshUserData(){
		ServerUser serverUser = EventBus.getDefault().getStickyEvent(ServerUser.class);
		if(serverUser != null) {

			/*
			 * If the user is actually going to the event
			 */
			if(serverUser.isAttending(event)){
				// An end that is not after now counts as over: an end one hour ago shows the
				// visited icon, while an end tomorrow or a null end shows the going icon.
				if(event.getOfficialEnd() !=null && !event.getOfficialEnd().after(new Date())){
					mIm.setImageDrawable(context.getResources().getDrawable(R.drawable.event_visited));
				} else {
					mIm.setImageDrawable(context.getResources().getDrawable(R.drawable.event_going_odark));
				}
				// Listeners are replaced on every refresh, so a reused row does not keep the click
				// behaviour of its previous event or user state.
				mIm.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						EventBus.getDefault().post(new EventNotGoing(event));
					}
				});
			} else {
				mIm.setImageDrawable(context.getResources().getDrawable(R.drawable.event_going_gray));

				//clicking on going for a logged in user that is not attending the event
				mIm.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// A locked event can't be joined from the list; instead of posting
						// EventGoing, the user is sent to LockedEventActivity.
						if(event.isLockedEvent()){
							Intent i = new Intent(EventItemView.this.context, LockedEventActivity.class);
							i.putExtra("event_id", event.getUid());
							i.putExtra("event_name", event.getName());
							i.putExtra("event_thumbnail_image", event.getThumbnailImage());
							EventItemView.this.context.startActivity(i);
						} else {

							EventBus.getDefault().post(new EventGoing(event));
							FlurryAgent.logEvent("Going to " + event.getName());
						}
					}
				});
			}
		} else {
			// When logged out, the icon is gray and tapping it only opens login.
			mIm.setImageDrawable(context.getResources().getDrawable(R.drawable.event_going_gray));

			//clicking on going for not currently logged in user
			mIm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					Intent i = new Intent(EventItemView.this.context, LoginUserActivity.class);
					EventItemView.this.context.startActivity(i);
				}
			});
		}
	}

}
