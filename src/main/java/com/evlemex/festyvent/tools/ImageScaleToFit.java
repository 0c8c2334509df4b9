/*
 * Loads an image URI into an ImageView through Universal Image Loader and stretches the decoded
 * bitmap to the exact measured size of a container view. The constructor stores the views, URI and
 * placeholder drawables. scale waits for the container's next global layout so its measured size
 * is known, then starts the load with a post-processor that resizes the bitmap to that size. After
 * a successful load, the default listener drops the view, container and URI references, so one
 * instance covers a single load.
 */
package com.evlemex.festyvent.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

public class ImageScaleToFit {

    private ViewGroup containerResource;
    private int containerOnMeasureWidth;
    private int containerOnMeasureHeight;
    private ImageView viewResource;
    private String imageUri;
    private int imageFailId;
    private int imageBrokenId;
    private int imageLoadId;

    public ImageScaleToFit(ViewGroup container, ImageView view, String uri, int imageFail,
                           int imageBroken, int imageLoad) {
        this.containerResource = container;
        this.viewResource = view;
        this.imageUri = uri;
        this.imageFailId = imageFail;
        this.imageBrokenId = imageBroken;
        this.imageLoadId = imageLoad;

        // A resource id of 0 means no placeholder was given. Each of the three is then replaced
        // with the platform's light screen background drawable.
        if (this.imageBrokenId == 0) {
            this.imageBrokenId = android.R.drawable.screen_background_light;
        }
        if (this.imageFailId == 0) {
            this.imageFailId = android.R.drawable.screen_background_light;
        }
        if (this.imageLoadId == 0) {
            this.imageLoadId = android.R.drawable.screen_background_light;
        }
    }

    /**
     * On success this clears the view, container and URI so the instance stops referencing them;
     * on failure it keeps them. setOnLoadListener replaces this whole listener, and then nothing
     * is cleared.
     */
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener() {
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            ImageScaleToFit.this.viewResource = null;
            ImageScaleToFit.this.containerResource = null;
            ImageScaleToFit.this.imageUri = null;
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        }
    };

    public void scale() {

        final DeviceSpecificProperties p = DeviceSpecificProperties.getInstance();
        final Bitmap.Config config;

        // Above 240 dpi, RGB_565 stores 2 bytes per pixel instead of ARGB_8888's 4. That halves
        // bitmap memory but drops alpha and colour depth.
        if (p.getDensityDpi() > 240) {
            config = Bitmap.Config.RGB_565;
        } else {
            config = Bitmap.Config.ARGB_8888;
        }

        containerResource.getViewTreeObserver().
                addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {

                        // Removed on the first callback, so the load runs once and not on every
                        // later layout pass.
                        containerResource.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        // Measured sizes are reliable only after layout, which is why they are
                        // read here and not in scale.
                        containerOnMeasureWidth = containerResource.getMeasuredWidth();
                        containerOnMeasureHeight = containerResource.getMeasuredHeight();

                        BitmapFactory.Options resizeOptions = new BitmapFactory.Options();
                        resizeOptions.outWidth = viewResource.getMaxWidth();
                        resizeOptions.outHeight = viewResource.getMaxHeight();
                        DisplayImageOptions options = new DisplayImageOptions.Builder()
                                .decodingOptions(resizeOptions)
                                .showImageOnLoading(ImageScaleToFit.this.imageLoadId)
                                .showImageForEmptyUri(ImageScaleToFit.this.imageBrokenId)
                                .showImageOnFail(ImageScaleToFit.this.imageFailId)
                                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                                .cacheOnDisk(true)
                                .bitmapConfig(config)
                                .postProcessor(new BitmapProcessor() {
                                    @Override
                                    public Bitmap process(Bitmap bitmap) {
                                        // The bitmap is stretched to the container with filtering
                                        // off and the aspect ratio ignored. For example, a 400x300
                                        // decode in a 1080x600 container becomes 1080x600.
                                        Bitmap bmp = Bitmap.createScaledBitmap(bitmap,
                                                containerOnMeasureWidth,
                                                containerOnMeasureHeight, false);
                                        // createScaledBitmap returns the source itself when the
                                        // size already matches, so the source is recycled only
                                        // when a new bitmap was made.
                                        if (bmp != bitmap) {
                                            bitmap.recycle();
                                        }
                                        return bmp;
                                    }
                                })
                                .build();
                        ImageLoader.getInstance().displayImage(ImageScaleToFit.this.imageUri,
                                ImageScaleToFit.this.viewResource, options,
                                ImageScaleToFit.this.animateFirstListener);
                    }

                });
    }

    /**
     * The field is read inside onGlobalLayout, so a listener set after scale still applies if
     * layout has not happened yet.
     */
    public void setOnLoadListener(ImageLoadingListener l) {
        this.animateFirstListener = l;
    }
}
