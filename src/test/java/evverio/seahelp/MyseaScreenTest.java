/*
 * Robolectric test of the mySea drawer entry. It launches the app, checks that the entry is
 * visible, opens it through Screens and clicks its button, then expects the next started intent to
 * view the configured URL in a browser.
 */
package evverio.seahelp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The mySea entry, shown while the app config names its URL: its button opens that URL. */
@RunWith(RobolectricTestRunner.class)
public class MyseaScreenTest {

    @Test
    public void theButtonOpensTheConfiguredUrl() {
        Activity activity = Screens.launch();
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        assertTrue(drawer.getMenu().findItem(R.id.nav_mysea).isVisible());
        Screens.open(activity, R.id.nav_mysea);

        activity.findViewById(R.id.toMySeaWebsiteButton).performClick();

        // Screens.launch has already drained the permission requests, so the intent popped here
        // comes from the button.
        Intent browser = Screens.started();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://mysea.example/", browser.getDataString());
    }
}
