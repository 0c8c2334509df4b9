package com.evlemex.festyvent.tools;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.util.Base64;
import android.view.View;

import com.evlemex.festyvent.R;
import com.evlemex.festyvent.model.event.Areas;
import com.evlemex.festyvent.tools.bus.UserHasPaidLineupTimes;
import com.google.android.gms.maps.model.LatLng;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;

public class Utils {

    /**
     * A payment area stays blocked until the billing check has posted the sticky
     * UserHasPaidLineupTimes (the purchase is owned).
     */
    public static boolean isPaymentBlocked(Areas area) {
        return area.isPayment() && EventBus.getDefault().getStickyEvent(UserHasPaidLineupTimes.class) == null;
    }

    /**
     * Moves a time back by R.integer.hours, so acts after midnight but before that hour count to
     * the previous festival day.
     */
    public static Date convertToOffsetHour(Context context, Date date) {
        return new Date(date.getTime() - context.getResources().getInteger(R.integer.hours) * 3600000L);
    }

    /**
     * Tab background: the first colour when selected, the second otherwise.
     */
    public static Drawable convertColorIntoBitmap(String selectedColor, String color) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(Color.parseColor(selectedColor)));
        drawable.addState(new int[]{}, new ColorDrawable(Color.parseColor(color)));
        return drawable;
    }

    /**
     * Great-circle distance on a sphere of radius 6371 km.
     */
    public static double calculateDistanceInKM(LatLng from, LatLng to) {
        double dLat = Math.toRadians(to.latitude - from.latitude);
        double dLon = Math.toRadians(to.longitude - from.longitude);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(from.latitude)) * Math.cos(Math.toRadians(to.latitude))
                * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /**
     * The site's /favicon.ico for a link.
     */
    public static String getFavIcon(String url) {
        Uri uri = Uri.parse(url);
        return uri.getScheme() + "://" + uri.getAuthority() + "/favicon.ico";
    }

    /**
     * The date closest to the given one, before or after; null for an empty list.
     */
    public static Date getNearestDate(List<Date> dates, Date date) {
        Date nearest = null;
        for (Date d : dates) {
            if (nearest == null || Math.abs(d.getTime() - date.getTime()) < Math.abs(nearest.getTime() - date.getTime())) {
                nearest = d;
            }
        }
        return nearest;
    }

    /**
     * URL-safe Base64 of the UTF-8 bytes, on one line.
     */
    public static String base64Encode(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP);
    }

    public static Bitmap getBitmapFromView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * The view drawn as a JPEG.
     */
    public static byte[] getBytestreamFromView(View view) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        getBitmapFromView(view).compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        return bytes.toByteArray();
    }

    public static boolean appInstalledOrNot(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
