/*
 * Builds a postcard panel of horizontal lists: photos, artist name tiles, an optional event-photo
 * gallery, and a pager of SoundCloud players. setViewModels creates the adapters from
 * PostcardSquare lists and wires item taps. Each tap builds a new PostcardSquare for the
 * OnImageClick listener: photo and gallery taps carry only an image URI, and name taps carry text
 * plus a hex colour. The close and camera-roll buttons pass ActionCancelOk codes to a
 * DistancesPanel.OnButtonClick listener. setPanelSquaresColor must be called before setViewModels
 * for the colour to reach the name tiles.
 */
package com.evlemex.festyvent.view.individualViews;

import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlemex.festyvent.R;
import com.evlemex.festyvent.model.postcard.PostcardSquare;
import com.evlemex.festyvent.tools.ActionCancelOk;
import com.evlemex.festyvent.tools.SoundcloudAdapter;
import com.evlemex.festyvent.view.myEvents.GalleryUrisAdapter;
import com.evlemex.festyvent.view.myEvents.TextImageAdapter;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.List;

public class PostcardArtistsPanel extends LinearLayout implements View.OnClickListener{

	private ImageView close;
	private HListView lvName, lvPhoto, lvGallery;
	private Button btnCameraRoll;
	private TextImageAdapter nameAdapter;
	private GalleryUrisAdapter photoAdapter, eventPhotoAdapter;
	private DistancesPanel.OnButtonClick mListener;
	private OnImageClick imageListener;
	private OnCameraRoll mCameraRollListener;
	private List<String> lsGalleryImages;
	private String color;
	private TextView tvGallery, soundcloudMenu;
	private ViewPager soundcloudPager;
	private ArrayList<String> soundcloudUrls;
	
	public PostcardArtistsPanel(Context context) {
		super(context);
		init();
	}
	
	public PostcardArtistsPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public PostcardArtistsPanel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	public PostcardArtistsPanel(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		init();
	}
	
	private void init(){
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.postcard_artists_images_panel, this);
		
		lvName = (HListView) findViewById(R.id.postcard_artists_panel_lv_name);
		lvPhoto = (HListView) findViewById(R.id.postcard_artists_panel_lv_photo);
		close = (ImageView) findViewById(R.id.postcard_artists_panel_close);
		btnCameraRoll = (Button) findViewById(R.id.postcard_artists_panel_btn_camera_roll);
		lvGallery = (HListView) findViewById(R.id.postcard_artists_panel_lv_gallery);
		tvGallery = (TextView) findViewById(R.id.postcard_artists_panel_gallery_tv);
		
		//Soundcloud
		soundcloudPager = (ViewPager) findViewById(R.id.postcard_soundcloud_panel_lv_name);
		soundcloudMenu = (TextView) findViewById(R.id.postcard_soundcloud_panel_name_tv);
		
		setListeners();
	}
	
	private void setListeners(){
		close.setOnClickListener(this);
		btnCameraRoll.setOnClickListener(this);
	}
	
	/**
	 * lsImageSquares and soundcloudUrls are iterated or sized, so they must not be null, and
	 * lsArtistsSquares is handed to the name adapter. lsEventPhotos may be null or empty, which
	 * hides the gallery.
	 */
	public void setViewModels(FragmentManager fragmentManager, List<PostcardSquare> lsImageSquares, List<PostcardSquare> lsArtistsSquares, List<PostcardSquare> lsEventPhotos,
			ArrayList<String> soundcloudUrls){
		
		List<String> lsPhotoUris = new ArrayList<String>();
		
		for(PostcardSquare imageSquare : lsImageSquares){
			lsPhotoUris.add(imageSquare.getImage());
		}
		
		//Event photos
		List<String> lsPhotoEventUris = new ArrayList<String>();
		// A null or empty event list hides both the gallery list and its title.
		if(lsEventPhotos!=null && lsEventPhotos.size()>0){
			lvGallery.setVisibility(VISIBLE);
			tvGallery.setVisibility(VISIBLE);
			
			for(PostcardSquare imageSquare : lsEventPhotos){
				lsPhotoEventUris.add(imageSquare.getImage());
			}
			
			eventPhotoAdapter = new GalleryUrisAdapter(getContext(), R.layout.simple_image_view, lsPhotoEventUris);
			lvGallery.setAdapter(eventPhotoAdapter);
		}else{
			lvGallery.setVisibility(GONE);
			tvGallery.setVisibility(GONE);
		}
		
		
		photoAdapter = new GalleryUrisAdapter(getContext(), R.layout.simple_image_view, lsPhotoUris);
		nameAdapter = new TextImageAdapter (getContext(), R.layout.text_image, lsArtistsSquares);
		
		lvPhoto.setAdapter(photoAdapter);
		// The colour is read only here, so a later setPanelSquaresColor call does not change the
		// adapter that is already set.
		if(color!=null){
			nameAdapter.setSquaresColor(color);
		}
		lvName.setAdapter(nameAdapter);
		
		lvPhoto.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				if(imageListener!=null){
					// The cast relies on the photo adapter producing SmallGalleryImage item views.
					String imgUri = ((SmallGalleryImage)view).getUri();
					PostcardSquare square = new PostcardSquare(imgUri, null, null);
					imageListener.onImageDataRecieved(square);
				}
				
			}
		});
		
		lvName.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				if(imageListener!=null){
					// The mask drops the alpha byte and %06X pads to six digits. For example,
					// 0xFF3366CC becomes "#3366CC", and 0xFF0000FF becomes "#0000FF".
					String strColor = String.format("#%06X", 0xFFFFFF & ((UriTextImage)view).getImageColor());
					PostcardSquare square = new PostcardSquare(null, ((UriTextImage)view).getText(), strColor);
					imageListener.onImageDataRecieved(square);
				}
			}
		});
		
		lvGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				if(imageListener!=null){
					String imgUri = ((SmallGalleryImage)view).getUri();
					PostcardSquare square = new PostcardSquare(imgUri, null, null);
					imageListener.onImageDataRecieved(square);
				}
			}
		});
		
		//Soundcloud urls
		if(soundcloudUrls.size()>0){
			soundcloudPager.setAdapter(new SoundcloudAdapter(fragmentManager, getContext(), soundcloudUrls));
			soundcloudPager.setVisibility(View.VISIBLE);
			soundcloudMenu.setVisibility(View.VISIBLE);
		}else{
			soundcloudPager.setVisibility(View.GONE);
			soundcloudMenu.setVisibility(View.GONE);
		}
		this.soundcloudUrls = soundcloudUrls;
	}
	
	public void setBtnListener(DistancesPanel.OnButtonClick l){
		mListener = l;
	}
	
	public interface OnCameraRoll{
		void onCameraPhotoPick();
	}
	
	public interface OnImageClick{
		void onImageDataRecieved(PostcardSquare imgUri);
	}
	
	@Override
	public void onClick(View v) {
		// Button clicks are ignored while no listener is set.
		if(mListener!=null){
			switch(v.getId()){
				case R.id.postcard_artists_panel_close:
					mListener.onClick(ActionCancelOk.ACTION_CANCEL);
					break;
				case R.id.postcard_artists_panel_btn_camera_roll:
					mListener.onClick(ActionCancelOk.ACTION_CAMERA_ROLL);
					break;
			}
		}
	}
	
	public void setImageListener(OnImageClick l){
		this.imageListener = l;
	}
	
	public void setPanelSquaresColor(String color){
		this.color = color;
	}
	
	public void setCameraRollBackground(String color, String textcolor){
		// Color.parseColor throws on a string it cannot parse, and the exception is swallowed. If
		// the background colour fails, the text colour is never applied. If only the text colour
		// fails, the background has already changed.
		try{
			btnCameraRoll.setBackgroundColor(Color.parseColor(color));
			btnCameraRoll.setTextColor(Color.parseColor(textcolor));
		}catch(Exception e){
			
		}
		
	}
}
