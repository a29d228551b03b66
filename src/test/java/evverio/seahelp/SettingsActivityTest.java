/*
 * Robolectric test of the settings screen opened from the main toolbar. It turns GPS off, picks
 * the Baltic Sea from the area list dialog, and then checks the shown label, the two default
 * shared preferences, and the area that LocationManager reports.
 */
package evverio.seahelp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import evverio.seahelp.data.LocationManager;
import evverio.seahelp.enums.LocationName;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void toolbarSettingsTurnsGpsOffAndChoosesTheArea() {
        SeaHelpActivity main = (SeaHelpActivity) AppHost.launch();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        Activity settings = AppHost.follow(main);

        CheckBox gps = settings.findViewById(R.id.settings_gps_enabled);
        gps.performClick();
        settings.findViewById(R.id.settings_area).performClick();
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The item is clicked by the enum ordinal, so the test relies on the dialog listing areas
        // in LocationName order.
        shadowOf(dialog.getListView()).performItemClick(LocationName.BalticSea.ordinal());
        assertEquals("Baltic Sea", ((TextView) settings.findViewById(R.id.settings_area_value)).getText().toString());

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(settings);
        // The read defaults to true, so a false result proves the checkbox click wrote the
        // preference.
        assertFalse(prefs.getBoolean("gps_enabled", true));
        // The preference stores the enum constant name, while the label shows the readable name
        // "Baltic Sea".
        assertEquals("BalticSea", prefs.getString("seahelp_area", null));
        AppHost.backend();
        assertEquals(LocationName.BalticSea, LocationManager.getInstance().getLocation());
    }
}
