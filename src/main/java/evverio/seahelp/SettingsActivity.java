/*
 * Settings screen with two controls backed by the default shared preferences: a GPS checkbox and a
 * region picker. onCreate loads the current values into the views, and every change is written at
 * once with commit. A region choice is also pushed into the LocationManager singleton, so the
 * running app sees it immediately, and the label on screen is refreshed.
 */
package evverio.seahelp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import evverio.seahelp.data.LocationManager;
import evverio.seahelp.enums.LocationName;

/**
 * Edits the default preferences SeaHelpActivity reads at start: "gps_enabled" and "seahelp_area"
 * (a LocationName constant name). The area is also handed to LocationManager, which is where the
 * app reads the region from.
 */
public class SettingsActivity extends AppCompatActivity {

    private SharedPreferences sharedPreferences;
    private TextView areaValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        CheckBox gpsEnabled = findViewById(R.id.settings_gps_enabled);
        // GPS counts as on when the key has never been written.
        gpsEnabled.setChecked(sharedPreferences.getBoolean("gps_enabled", true));
        // Takes effect the next time SeaHelpActivity starts.
        gpsEnabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sharedPreferences.edit().putBoolean("gps_enabled", isChecked).commit();
            }
        });

        areaValue = findViewById(R.id.settings_area_value);
        // The label shown is read from LocationManager's current selection, not from the stored
        // preference.
        areaValue.setText(LocationManager.getInstance().getSelectedLocation().getLabel());
        findViewById(R.id.settings_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseArea();
            }
        });
    }

    private void chooseArea() {
        // The dialog lists the LocationName constants in declaration order, so the index which
        // maps straight back to areas[which]; for example, item 1 is AdriaticSea.
        final LocationName[] areas = LocationName.values();
        CharSequence[] labels = new CharSequence[areas.length];
        for (int i = 0; i < areas.length; i++) {
            labels[i] = areas[i].getLabel();
        }
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.Enter_your_region))
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // getKey returns the constant's name, for example "BalticSea", which
                        // LocationName.valueOf can turn back into the constant.
                        sharedPreferences.edit().putString("seahelp_area", areas[which].getKey()).commit();
                        LocationManager.getInstance().setSelectedLocation(areas[which]);
                        areaValue.setText(areas[which].getLabel());
                    }
                })
                .show();
    }
}
