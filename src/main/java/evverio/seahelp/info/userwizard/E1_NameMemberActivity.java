/*
 * Edits the member profile: onCreate fills seven text fields from the UserManager profile, and
 * naprej sends the trimmed fields to the server as an SHUser. A successful reply is stored in both
 * SeaHelpDataManager and UserManager before the main screen reopens on the memberships as a new
 * task. A failed reply changes nothing. SeaHelp leaves for the same screen without sending
 * anything, and every finish slides the screen out to the right.
 */
package evverio.seahelp.info.userwizard;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import evverio.seahelp.R;
import evverio.seahelp.SeaHelpActivity;
import evverio.seahelp.analytics.AnalyticsUtils;
import evverio.seahelp.data.SeaHelpDataManager;
import evverio.seahelp.data.UserManager;
import evverio.seahelp.server.SHServer_Singleton;
import evverio.seahelp.server.SHUser;

import org.json.JSONObject;

/**
 * Enters or edits the member's name, e-mail and address. Opened after sign-in and at start-up
 * when the profile has no first name, and from the profile's edit action. The first name is
 * required; the other fields are sent as they stand.
 */
public class E1_NameMemberActivity extends AppCompatActivity {

    private static final String TAG = E1_NameMemberActivity.class.getSimpleName();
    /**
     * Seven inputs, passed to the SHUser constructor in this same order.
     */
    EditText firstName, lastName, email, streetAddress, zipCode, city, country;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_name_member);
        firstName = findViewById(R.id.first_name);
        lastName = findViewById(R.id.last_name);
        email = findViewById(R.id.email);
        streetAddress = findViewById(R.id.street_address);
        zipCode = findViewById(R.id.zip_code);
        city = findViewById(R.id.city);
        country = findViewById(R.id.country);

        // Prefilled from the stored profile; every getter gives "" when the value is missing.
        UserManager user = UserManager.getInstance();
        firstName.setText(user.getFirstName());
        lastName.setText(user.getLastName());
        email.setText(user.getEmail());
        streetAddress.setText(user.getStreetAddress());
        zipCode.setText(user.getZipcode());
        city.setText(user.getCity());
        country.setText(user.getCountry());

        AnalyticsUtils.sendScreen(this, AnalyticsUtils.SC_USER_WIZZ);
    }

    public void naprej(View view) {
        // Trimmed before the test, so a name of only spaces counts as empty; the error shows on
        // the field and nothing is sent.
        if (firstName.getText().toString().trim().equals("")) {
            firstName.setError(getString(R.string.Enter_your_first_name_));
            firstName.requestFocus();
            return;
        }

        // No card number is asked for here, so card_prefix and card_number stay null.
        SHUser user = new SHUser(
                firstName.getText().toString().trim(),
                lastName.getText().toString().trim(),
                email.getText().toString().trim(),
                streetAddress.getText().toString().trim(),
                zipCode.getText().toString().trim(),
                city.getText().toString().trim(),
                country.getText().toString().trim(),
                null,
                null);

        SHServer_Singleton.getInstance(getApplicationContext()).updateUser(user, new SHServer_Singleton.RequestListener<JSONObject>() {
            @Override
            public void responseOk(JSONObject response) {
                // The same reply updates both stores, so the data manager and the user manager
                // hold the same profile.
                SeaHelpDataManager.getInstance().setUserInfo(response);
                UserManager.getInstance().setUserdata(response);
                AnalyticsUtils.sendEvent(AnalyticsUtils.CAT_SHUSERWIZZARD, "name_saved");

                // NEW_TASK with CLEAR_TASK leaves the main screen as the only one in the task, so
                // back cannot return into the wizard; finish then also plays the slide transition
                // of the override below.
                Intent intent = new Intent(getApplicationContext(), SeaHelpActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra(SeaHelpActivity.EXTRA_OPEN_MEMBERS, true);
                startActivity(intent);
                finish();
            }

            @Override
            public void responseFail(VolleyError error) {
                // The entered data stays on screen; only the log records the failure.
                Log.e(TAG, "UPDATE USER FAILED " + error.networkResponse);
            }

            @Override
            public Response parseNetworkResponse(NetworkResponse response) {
                // Returns the raw NetworkResponse with a cache entry built from its headers; no
                // JSON is parsed here.
                return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
            }
        });
    }

    /**
     * Cancel: logs the event and opens the memberships without saving anything typed; CLEAR_TASK
     * removes this screen, so it does not call finish.
     */
    public void SeaHelp(View view) {
        AnalyticsUtils.sendEvent(AnalyticsUtils.CAT_SHUSERWIZZARD, "cancel");
        Intent intent = new Intent(this, SeaHelpActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra(SeaHelpActivity.EXTRA_OPEN_MEMBERS, true);
        startActivity(intent);
    }

    @Override
    public void finish() {
        // Runs for every finish, including after a save, so leaving always slides the next screen
        // in from the left.
        super.finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
