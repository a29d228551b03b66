/*
 * Collects a phone number and starts the SMS sign-in: naprej sends it through loginGenerate, and a
 * successful reply opens P2_ValidateMemberActivity with the reply's "pk" as an extra. A failed
 * reply records an analytics event and a log line and leaves the screen as it is. SeaHelp abandons
 * the wizard for the main screen, while the back button and the system back both finish with the
 * reverse slide.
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
import evverio.seahelp.server.SHServer_Singleton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * First step of the sign-in: the phone number is sent to the server, which sends the one-time code
 * by SMS and answers with the "pk" that the code step validates the code against.
 */
public class P1_BecomeMemberActivity extends AppCompatActivity {

    private static final String TAG = P1_BecomeMemberActivity.class.getSimpleName();
    EditText phoneNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_become_member);
        phoneNumber = findViewById(R.id.phone_number);
        phoneNumber.requestFocus();
        AnalyticsUtils.sendScreen(this, AnalyticsUtils.SC_USER_WIZZ);
    }

    public void naprej(View view) {
        // Only surrounding spaces are removed before sending.
        String phone = phoneNumber.getText().toString().trim();

        SHServer_Singleton.getInstance(getApplicationContext()).loginGenerate(phone, new SHServer_Singleton.RequestListener<JSONObject>() {
            @Override
            public void responseOk(JSONObject response) {
                try {
                    Intent intent = new Intent(getBaseContext(), P2_ValidateMemberActivity.class);
                    // toString turns a numeric or a string pk into text; a reply without pk throws
                    // JSONException, which is only printed, so the screen does not advance.
                    intent.putExtra("pk", response.get("pk").toString());
                    startActivity(intent);
                    // Forward steps slide in from the right; the finish override reverses this.
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void responseFail(VolleyError error) {
                // Like the code step, a failure is only logged; the number stays for another try.
                AnalyticsUtils.sendEvent(AnalyticsUtils.SC_LOGIN, "generate_failed");
                Log.e(TAG, "LOGIN GENERATE FAILED " + error.networkResponse);
            }

            @Override
            public Response parseNetworkResponse(NetworkResponse response) {
                return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
            }
        });
    }

    public void SeaHelp(View view) {
        AnalyticsUtils.sendEvent(AnalyticsUtils.CAT_SHUSERWIZZARD, "cancel");
        Intent intent = new Intent(this, SeaHelpActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Unlike the cancel in E1_NameMemberActivity, no EXTRA_OPEN_MEMBERS is added, so the main
        // screen opens without the memberships flag.
        startActivity(intent);
    }

    public void back(View view) {
        // Returns to the previous screen through the finish override, which plays the slide to the
        // right.
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
