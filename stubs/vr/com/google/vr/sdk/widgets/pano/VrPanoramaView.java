/*
 * Stand-in for Google VR's panorama widget (com.google.vr.sdk.widgets.pano.VrPanoramaView), which no
 * package registry serves. It is not a 360° renderer: it shows the loaded panorama image flat in an
 * ImageView, and has no tracking or buttons of its own. Only the
 * members that the app calls.
 */
package com.google.vr.sdk.widgets.pano;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class VrPanoramaView extends FrameLayout {

    public static class Options {
        public static final int TYPE_MONO = 1;
        public int inputType = TYPE_MONO;
    }

    private final ImageView imageView;

    public VrPanoramaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void loadImageFromBitmap(Bitmap bitmap, Options options) {
        imageView.setImageBitmap(bitmap);
    }

    // The flat view has no render thread, so there is nothing to pause or resume.
    public void pauseRendering() {
    }

    public void resumeRendering() {
    }

    public void shutdown() {
        imageView.setImageDrawable(null);
    }

    // The flat view follows neither touch nor motion, so the tracking mode changes nothing.
    public void setPureTouchTracking(boolean pureTouchTracking) {
    }

    // The flat view draws none of the widget's own buttons, so there is nothing to enable.
    public void setInfoButtonEnabled(boolean enabled) {
    }

    public void setFullscreenButtonEnabled(boolean enabled) {
    }

    public void setStereoModeButtonEnabled(boolean enabled) {
    }
}
