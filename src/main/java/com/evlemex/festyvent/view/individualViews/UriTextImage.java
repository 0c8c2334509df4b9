package com.evlemex.festyvent.view.individualViews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlemex.festyvent.R;
import com.evlemex.festyvent.model.postcard.PostcardSquare;
import com.evlemex.festyvent.tools.net.CustomImageWrapper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.IOException;

public class UriTextImage extends FrameLayout {
	private TextView tv;
	private ImageView image;
	/**
	 * Colour chosen through setImage(int); 0 means none was set, and getImageColor then
	 * substitutes a default.
	 */
	private int color;

	/**
	 * EXACTLY scaling and RGB_565 (2 bytes per pixel instead of 4) keep decoded bitmaps small; the
	 * broken drawable is shown for an empty URI or a failed load.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.loading).showImageForEmptyUri(R.drawable.broken)
			.showImageOnFail(R.drawable.broken).considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
	private FrameLayout container;
	/**
	 * Caption last set as visible; hiding the caption does not clear it, so getText still returns
	 * it.
	 */
	private String text;
	private String imgUri;

	public UriTextImage(Context context) {
		super(context);
		init();
	}

	public UriTextImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public UriTextImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public UriTextImage(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	/**
	 * Only completion is handled; failures and cancels leave the placeholder from options in
	 * place.
	 */
	ImageLoadingListener listener = new ImageLoadingListener() {

		@Override
		public void onLoadingStarted(String imageUri, View view) {

		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

		}

		@Override
		public void onLoadingComplete(String uri, View view, Bitmap loadedImage) {
			
			Log.d("ImageWrapper", "Loading complete: " + uri );
			
			// Local content images may carry an EXIF rotation that has to be applied manually
			if(uri.indexOf("content://") == 0){
				Log.d("ImageWrapper", "Trying to rotate image" );
				
				try {
					// If reading EXIF fails, the exception is swallowed and the unrotated bitmap
					// the loader already set stays on screen.
					image.setImageBitmap(UriTextImage.rotateImageIfRequired(loadedImage, Uri.parse(uri)));
				} catch (IOException e) {
					
				}
			}
			
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {

		}
	};
	
	/**
	 * Maps the EXIF orientation tag to a clockwise angle; a missing tag counts as normal, and
	 * mirrored or transposed orientations also fall to the default, which returns the bitmap
	 * unchanged.
	 */
	private static Bitmap rotateImageIfRequired(Bitmap img, Uri selectedImage) throws IOException {

		ExifInterface ei = new ExifInterface(selectedImage.getPath());
		int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

		switch (orientation) {
		case ExifInterface.ORIENTATION_ROTATE_90:
			return rotateImage(img, 90);
		case ExifInterface.ORIENTATION_ROTATE_180:
			return rotateImage(img, 180);
		case ExifInterface.ORIENTATION_ROTATE_270:
			return rotateImage(img, 270);
		default:
			return img;
		}
	}

	/**
	 * Builds a filtered, rotated copy and recycles the source, so the caller must not touch img
	 * afterwards; a 400x300 bitmap turned 90 degrees comes back as 300x400.
	 */
	private static Bitmap rotateImage(Bitmap img, int degree) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		Bitmap rotatedImg = Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), matrix, true);
		img.recycle();
		return rotatedImg;
	}

	private void init() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.text_image, this);
		tv = (TextView) findViewById(R.id.text_image_tv);
		image = (ImageView) findViewById(R.id.text_image_iv);
		container = (FrameLayout) findViewById(R.id.text_image_parent);
	}

	/**
	 * Stores and shows the text when isVisible is true; when false it only hides the view and
	 * keeps the previous text.
	 */
	public void setText(String text, boolean isVisible) {
		if (isVisible) {
			this.text = text;
			tv.setVisibility(View.VISIBLE);
			tv.setText(text);
		} else {
			tv.setVisibility(View.GONE);
		}
	}

	public void setText(boolean isVisible) {
		setText(null, isVisible);
	}

	/**
	 * Drops any earlier picture and background first, so a reused view does not keep the old
	 * image; a null uri stores null and leaves the image empty.
	 */
	public void setImage(String uri) {
		image.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		imgUri = uri;
		image.setImageDrawable(null);
		Log.d("URITEXTIMAGE", "Displaying picture: " + uri);
		if (uri != null) {
			// A picture of the phone's own (file://, or content:// from the camera roll) has no thumbnail,
			// so its full image is asked for.
			CustomImageWrapper.displayImage(uri, image, !uri.startsWith("http"), listener, options, null);
		}
	}

	/**
	 * Goes through setImage(null) to drop the picture and the URI, then paints the colour on both
	 * the image and the container.
	 */
	public void setImage(int color) {
		setImage(null);
		this.color = color;
		image.setBackgroundColor(color);
		container.setBackgroundColor(color);
	}

	public int getImageColor() {
		// A stored 0 cannot be told apart from no colour, so it also yields the fixed default.
		return this.color != 0 ? color : Color.parseColor("#f71c54");
	}

	/**
	 * Cancels any load still running for this image, so a late result cannot land after the reset,
	 * then hides the caption and clears the picture and background; the colour field is kept.
	 */
	public void resetView() {
		ImageLoader.getInstance().cancelDisplayTask(image);
		setText(null, false);
		image.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		setImage(null);

	}

	public PostcardSquare getPostcardSquareModel() {
		// Masks off the alpha byte and prints six hex digits, so a colour of 0xFF336699 becomes
		// "#336699".
		String strColor = String.format("#%06X", 0xFFFFFF & getImageColor());
		return new PostcardSquare(imgUri, getText(), strColor);
	}

	public String getText() {
		return text;
	}

	// Keeps the view square by measuring the height with the width spec
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}
}
