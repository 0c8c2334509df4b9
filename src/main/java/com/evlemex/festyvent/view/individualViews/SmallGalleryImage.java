/*
 * A compound view that inflates a small image layout and shows one picture in it through
 * CustomImageWrapper. Pictures come either from an Images model or from a bare URI string. Both
 * paths use the same options, which show a loading drawable while fetching and a broken drawable
 * when the URI is empty or loading fails. Only the URI string is kept, for getUri.
 */
package com.evlemex.festyvent.view.individualViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evlemex.festyvent.R;
import com.evlemex.festyvent.model.event.Images;
import com.evlemex.festyvent.tools.AnimateFirstDisplayListener;
import com.evlemex.festyvent.tools.net.CustomImageWrapper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class SmallGalleryImage extends RelativeLayout {
	private ImageView image;
	private RelativeLayout imageContainer;

	/**
	 * Shared display options; considerExifParams lets the loader apply the picture's EXIF
	 * orientation.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.loading).showImageForEmptyUri(R.drawable.broken)
			.showImageOnFail(R.drawable.broken).considerExifParams(true).build();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	private Images imageModel;
	private String uri;
	private int containerWidth;
	private int containerHeight;

	public SmallGalleryImage(Context context) {
		super(context);
		init();
	}

	public SmallGalleryImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SmallGalleryImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public SmallGalleryImage(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	private void init() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.simple_image_view, this);
		imageContainer = (RelativeLayout) findViewById(R.id.simple_image_view_container);
		image = (ImageView) findViewById(R.id.simple_image_view);

	}

	/**
	 * Displays the model's URI through the three-argument overload, without the full-image flag
	 * that setUris passes; getUri is not updated by this call.
	 */
	public void setModel(Images model) {
		imageModel = model;
		CustomImageWrapper.displayImage(imageModel.getUri(), image, options);
	}

	/**
	 * The URI is stored even when null. An https address also starts with "http", so it counts as
	 * a server picture, while a null string gets the flag false and the empty-URI drawable from
	 * options.
	 */
	public void setUris(String uris) {
		uri = uris;
		// A picture of the phone's own (not a server's http address) has no thumbnail, so its full image is asked for.
		CustomImageWrapper.displayImage(uris, image, uris != null && !uris.startsWith("http"), null, options, null);
	}

	public String getUri() {
		return uri;
	}

}
