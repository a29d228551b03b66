/*
 * Displays one panorama image in a VR panorama view. onCreate reads the URL and title extras,
 * picks a maximum image size from the screen size and sets up the toolbar and view. It then
 * downloads the bitmap through SHServer_Singleton and loads it as a mono panorama.
 * mIsTouchTracking chooses between touch and sensor tracking and is toggled by two menu items.
 * refreshLayout applies the current mode to both the view and the menu. Rendering is paused,
 * resumed and shut down with the activity lifecycle.
 */
package evverio.seahelp.panorama;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.vr.sdk.widgets.common.TrackingSensorsHelper;
import com.google.vr.sdk.widgets.pano.VrPanoramaView;

import evverio.seahelp.R;
import evverio.seahelp.server.SHServer_Singleton;

public class PanoramaActivity extends AppCompatActivity {
    public final static String EXTRA_PANORAMA_URL = "extraPanoramaUrl";
    public final static String EXTRA_TITLE = "extraPanoramaTitle";
    private final static String TAG = "PanoramaActivity";

    private String mImageUrl;
    private String mPanoramaTitle;
    private VrPanoramaView mPanoramaView;
    /**
     * False lets the view follow the device's motion; true makes it respond to touch only.
     */
    private boolean mIsTouchTracking = false;
    /**
     * Overwritten in onCreate by the sensor check; when it is false, refreshLayout forces touch
     * tracking whatever mIsTouchTracking says.
     */
    private boolean mHasTrackingSensors = true;

    private MenuItem mMenuItemHand;
    private MenuItem mMenuItemPhone;

    private ProgressBar mProgressBar;

    /**
     * Size limit passed to the image download; onCreate lowers both values to 4096 on small
     * screens.
     */
    private int mMaxWidth = 8192;
    private int mMaxHeight = 8192;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_panorama);

        // getExtras() is null if the activity was started without extras, so callers must supply
        // both EXTRA keys.
        mImageUrl = getIntent().getExtras().getString(EXTRA_PANORAMA_URL);
        mPanoramaTitle = getIntent().getExtras().getString(EXTRA_TITLE);

        // Takes the longer screen side from the system display metrics. A 800x480 screen gives
        // 800, which drops the limit to 4096; a 1920x1080 screen gives 1920 and keeps 8192.
        int maxDimen = Math.max(Resources.getSystem().getDisplayMetrics().heightPixels, Resources.getSystem().getDisplayMetrics().widthPixels);

        if (maxDimen <= 800) {
            mMaxWidth = 4096;
            mMaxHeight = 4096;
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle(mPanoramaTitle);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mProgressBar = findViewById(R.id.progressBarLoadingPanorama);
        mPanoramaView = findViewById(R.id.panorama_view);
        mPanoramaView.setInfoButtonEnabled(false);
        mPanoramaView.setFullscreenButtonEnabled(false);
        mPanoramaView.setStereoModeButtonEnabled(false);

        TrackingSensorsHelper sensorsHelper = new TrackingSensorsHelper(getPackageManager());
        mHasTrackingSensors = sensorsHelper.areTrackingSensorsAvailable();

        // The menu does not exist yet, so refreshLayout only sets the view's tracking here;
        // onCreateOptionsMenu calls it again once the menu items are found.
        refreshLayout();
        refreshImage();
    }

    @Override
    protected void onPause() {
        // Rendering is paused before super.onPause and resumed only after super.onResume, so the
        // view never renders while the activity is paused.
        mPanoramaView.pauseRendering();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPanoramaView.resumeRendering();
    }

    @Override
    protected void onDestroy() {
        // Stops the view's rendering for good and releases its image.
        mPanoramaView.shutdown();
        super.onDestroy();
    }

    private void refreshImage() {
        mProgressBar.setVisibility(View.VISIBLE);
        SHServer_Singleton.getInstance(getApplicationContext()).downloadImage(mImageUrl, mMaxWidth, mMaxHeight, new SHServer_Singleton.RequestListener<Bitmap>() {
            @Override
            public void responseOk(Bitmap returnObject) {
                mProgressBar.setVisibility(View.GONE);
                VrPanoramaView.Options opts = new VrPanoramaView.Options();
                // TYPE_MONO loads the bitmap as one image rather than a stereo pair.
                opts.inputType = VrPanoramaView.Options.TYPE_MONO;
                mPanoramaView.loadImageFromBitmap(returnObject, opts);
            }

            @Override
            public void responseFail(VolleyError error) {
                // On failure only the progress bar is hidden; the view stays empty and nothing
                // retries.
                mProgressBar.setVisibility(View.GONE);
            }

            @Override
            public Response parseNetworkResponse(NetworkResponse response) {
                return null;
            }
        });
    }

    private void refreshLayout() {
        if (mHasTrackingSensors) {
            mPanoramaView.setPureTouchTracking(mIsTouchTracking);

            if (mMenuItemHand != null && mMenuItemPhone != null) {
                // The visible item always switches to the other mode: in touch mode the phone item
                // shows, and in motion mode the hand item shows.
                if (mIsTouchTracking) {
                    mMenuItemHand.setVisible(false);
                    mMenuItemPhone.setVisible(true);
                } else {
                    mMenuItemHand.setVisible(true);
                    mMenuItemPhone.setVisible(false);
                }
            }
        } else {
            // Without tracking sensors, touch tracking is forced and both menu items are hidden,
            // whatever the flag says.
            mPanoramaView.setPureTouchTracking(true);
            if (mMenuItemHand != null && mMenuItemPhone != null) {
                mMenuItemHand.setVisible(false);
                mMenuItemPhone.setVisible(false);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.panorama, menu);
        mMenuItemHand = menu.findItem(R.id.action_panorama_hand);
        mMenuItemPhone = menu.findItem(R.id.action_panorama_phone);
        refreshLayout();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.action_panorama_hand) {
            mIsTouchTracking = true;
            refreshLayout();
        } else if (id == R.id.action_panorama_phone) {
            mIsTouchTracking = false;
            refreshLayout();
        }

        // Every handled item still falls through to the superclass, whose result is returned.
        return super.onOptionsItemSelected(item);
    }
}
