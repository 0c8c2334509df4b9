// Stand-in for the Facebook SDK's ProfilePictureView: an empty view; no picture is fetched.
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ProfilePictureView extends FrameLayout {

    public static final int CUSTOM = -1;

    public ProfilePictureView(Context context) {
        super(context);
    }

    public ProfilePictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPresetSize(int sizeType) {
    }

    public void setProfileId(String profileId) {
    }
}
