/*
 * Chooses between a full-size image and its "_t" thumbnail variant for an ImageView, then passes
 * the choice to the Universal Image Loader singleton. displayImage decides using the disk cache, a
 * force flag and the sticky NetworkStatus event on the default EventBus. localDisplayImage does
 * the loading and, in one case, tries a fallback URL once on failure. The short overloads all
 * route to the six-argument displayImage, filling the rest with false and nulls.
 */
package com.evlemex.festyvent.tools.net;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.evlemex.festyvent.tools.bus.NetworkStatus;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import de.greenrobot.event.EventBus;

public class CustomImageWrapper {

	/**
	 * This method installs its own listener only when both listener and options are null. Only
	 * then do the fallback URL and the loading-indicator toggling apply; a caller-supplied
	 * listener or options skips both.
	 */
	private static void localDisplayImage(final String uri, final ImageView imageView, ImageLoadingListener listener, DisplayImageOptions options, final String secondaryUrl, final ImageView loadingImage) {
		if (listener == null && options == null) {
			ImageLoader.getInstance().displayImage(uri, imageView, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					if (loadingImage != null)
						loadingImage.setVisibility(View.VISIBLE);
				}
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					// If this image fails to load, try the secondary one.
					if (secondaryUrl != null && !uri.equals(secondaryUrl))
						localDisplayImage(secondaryUrl, imageView, null, null, null, loadingImage);
				}
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					if (loadingImage != null)
						loadingImage.setVisibility(View.GONE);
				}
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			});
		}
		else if (listener == null) {
			ImageLoader.getInstance().displayImage(uri, imageView, options);
		}
		else {
			ImageLoader.getInstance().displayImage(uri, imageView, listener);
		}
	}

	public static void displayImage(final String uri, final ImageView imageView, boolean forceLargeIfPossible, ImageLoadingListener listener, DisplayImageOptions options, final ImageView loadingImage) {
		// A null uri or imageView makes the whole call a no-op.
		if (uri != null && imageView != null) {

			// Reads the last sticky NetworkStatus without subscribing. It stays null until
			// something posts one, and a null value falls through to the final WiFi-or-unknown
			// branch.
			NetworkStatus ns = EventBus.getDefault().getStickyEvent(NetworkStatus.class);
			Log.d("ImageWrapper", "Checking for full size image: "+uri+" network status: "+ns);

			// Because && binds tighter than ||, forceLargeIfPossible wins even without a disk
			// cache. For example, a cached "a.jpg" loads "a.jpg" with "a.jpg_t" as its fallback.
			if (ImageLoader.getInstance().getDiskCache() != null && DiskCacheUtils.findInCache(uri, ImageLoader.getInstance().getDiskCache()) != null
                || forceLargeIfPossible) {
				// We've already downloaded the main image to disk,
				// or the user has forced the full image.
				Log.d("ImageWrapper", "Loading full size image (forced): "+uri);
				localDisplayImage(uri, imageView, listener, options, uri+"_t", loadingImage);
			} else if (DiskCacheUtils.findInCache(uri+"_t", ImageLoader.getInstance().getDiskCache()) != null) {
				localDisplayImage(uri+"_t", imageView, listener, options, null, loadingImage);
			} else if (ns != null && !ns.isWifi()) {
				// Not on WiFi, show the small thumbnail and fall back to the full size image.
				localDisplayImage(uri+"_t", imageView, listener, options, uri, loadingImage);
			} else {
				// On WiFi or unknown network, just load the full-size image.
				localDisplayImage(uri, imageView, listener, options, null, loadingImage);
			}
		}
	}

	public static void displayImage(String uri, ImageView imageView) {
		displayImage(uri, imageView, false, null, null, null);
	}
	public static void displayImage(String uri, ImageView imageView, boolean forceLargeIfPossible) {
		displayImage(uri, imageView, forceLargeIfPossible, null, null, null);
	}
	public static void displayImage(String uri, ImageView imageView, ImageLoadingListener listener) {
		displayImage(uri, imageView, false, listener, null, null);
	}
	public static void displayImage(String uri, ImageView imageView, DisplayImageOptions options) {
		displayImage(uri, imageView, false, null, options, null);
	}
	public static void displayImage(String uri, ImageView imageView, ImageView loadingImage) {
		displayImage(uri, imageView, false, null, null, loadingImage);
	}

}
