/*
 * Shows a six-character activation-code entry screen and logs the member in once the code is
 * complete. Typed text goes into one hidden EditText, and every change redraws the six display
 * boxes from that text. When a sixth character lands, the code is read back from the boxes and
 * sent with pk for validation. A successful validation chains three requests: store the returned
 * token, fetch the user, then send a token and region update. The screen then opens the name-entry
 * screen when first_name is empty, or otherwise the main activity, clearing the task.
 */
package evverio.seahelp.info.userwizard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import evverio.seahelp.R;
import evverio.seahelp.SeaHelpActivity;
import evverio.seahelp.analytics.AnalyticsUtils;
import evverio.seahelp.data.LocationManager;
import evverio.seahelp.data.SeaHelpDataManager;
import evverio.seahelp.data.UserManager;
import evverio.seahelp.server.SHServer_Singleton;

import org.json.JSONException;
import org.json.JSONObject;

public class P2_ValidateMemberActivity extends AppCompatActivity {

    private static final String TAG = P2_ValidateMemberActivity.class.getSimpleName();
    /**
     * Display-only boxes, one character each, redrawn from hiddenEditText; sendConfirmationCode
     * reads the code back from them.
     */
    TextView nu1, nu2, nu3, nu4, nu5, nu6;
    /**
     * Holds the actual typed code; the boxes only mirror its text.
     */
    EditText hiddenEditText;
    /**
     * Key from the launching intent, sent with the code to loginValidate.
     */
    String pk;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_validate_member);
        // The launching intent must carry extras or this throws; a missing "pk" key leaves pk null
        // for the validation request.
        pk = getIntent().getExtras().getString("pk");
        hiddenEditText = findViewById(R.id.editText_activation_code);
        // Focus goes to the hidden field so keyboard input reaches it rather than the boxes.
        hiddenEditText.requestFocus();

        nu1 = findViewById(R.id.nu1);
        nu2 = findViewById(R.id.nu2);
        nu3 = findViewById(R.id.nu3);
        nu4 = findViewById(R.id.nu4);
        nu5 = findViewById(R.id.nu5);
        nu6 = findViewById(R.id.nu6);

        nu1.setClickable(true);
        nu2.setClickable(true);
        nu3.setClickable(true);
        nu4.setClickable(true);
        nu5.setClickable(true);
        nu6.setClickable(true);

        // Tapping any box hands focus back to the hidden field, so input keeps flowing into the
        // single field whichever box the user taps.
        View.OnClickListener codeBoxClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hiddenEditText.requestFocus();
            }
        };
        nu1.setOnClickListener(codeBoxClickListener);
        nu2.setOnClickListener(codeBoxClickListener);
        nu3.setOnClickListener(codeBoxClickListener);
        nu4.setOnClickListener(codeBoxClickListener);
        nu5.setOnClickListener(codeBoxClickListener);
        nu6.setOnClickListener(codeBoxClickListener);

        hiddenEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.e(TAG,"beforeTextChanged");
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.e(TAG,"onTextChanged");
            }

            @Override
            public void afterTextChanged(Editable ed) {
                //do something after the text has been changed
                Log.e(TAG,"afterTextChanged");
                //get activationCode and refresh layout
                refreshActivationCodeLayout(ed.toString());
            }
        });

        // The soft keyboard is hidden when the screen opens, even though the hidden field holds
        // focus.
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(nu1.getWindowToken(),0);
    }

    /**
     * Returns to the main activity; NEW_TASK with CLEAR_TASK drops this wizard and everything
     * stacked behind it.
     */
    public void SeaHelp(View view) {
        Intent intent = new Intent(this, SeaHelpActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        this.startActivity(intent);


    }

    public void back(View view) {
      this.finish();
    }

    /**
     * The slide animation is applied on every finish, including the ones after a successful login.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
    }

    /**
     * Called only from refreshActivationCodeLayout after the sixth box is filled, so the joined
     * box texts equal the first six characters of the hidden field.
     */
    public void sendConfirmationCode() {

        String code =
                nu1.getText().toString()+
                        nu2.getText().toString()+
                        nu3.getText().toString()+
                        nu4.getText().toString()+
                        nu5.getText().toString()+
                        nu6.getText().toString();

        // The three requests are nested in each other's success callbacks, so getUser runs only
        // after a token exists and the update runs only after user data is stored.
        final SHServer_Singleton shServer = SHServer_Singleton.getInstance(getBaseContext());
        shServer.loginValidate(pk, code, new SHServer_Singleton.RequestListener<JSONObject>() {
            @Override
            public void responseOk(JSONObject response) {
                try {

                    // A response without "token" throws JSONException, caught below, and no
                    // further request is made.
                    final String token = response.get("token").toString();
                    // The token is stored before getUser so it is in place while the user data is
                    // fetched.
                    UserManager.getInstance().setToken(token);
                    //get user data
                    SHServer_Singleton.getInstance(getBaseContext()).getUser(token, new SHServer_Singleton.RequestListener<JSONObject>() {
                        @Override
                        public void responseOk(JSONObject response) {

                            UserManager.getInstance().setUserdataandtoken(response, token);
                            AnalyticsUtils.sendEvent("sh_login","successful");
                            AnalyticsUtils.setUserProperty("smsVerified","1");

                            // Sends the stored push token and current region code; LocationManager
                            // must already have a location. Navigation below does not wait for
                            // this result.
                            SHServer_Singleton.getInstance(getApplicationContext()).updateFirebaseToken_Region_Language(
                                    SeaHelpDataManager.getToken(getApplicationContext()),
                                    LocationManager.getInstance().getLocation().getRegionCode(), new SHServer_Singleton.RequestListener<JSONObject>() {
                                        @Override
                                        public void responseOk(JSONObject response) {
                                            Log.d("UpdateTokenRegionLang", "SUCCESFULL"+response.toString());
                                        }

                                        @Override
                                        public void responseFail(VolleyError error) {

                                            Log.d("UpdateTokenRegionLang", "FAILED "+error);
                                        }

                                        @Override
                                        public Response parseNetworkResponse(NetworkResponse response) {
                                            return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
                                        }
                                    });

                            //if no first name go to name member activity
                            try {
                                // Example: first_name "" opens the name-entry screen. A missing
                                // first_name throws and falls through to the main activity.
                                if (response.getString("first_name").equals("")) {
                                    Intent i = new Intent(getBaseContext(), evverio.seahelp.info.userwizard.E1_NameMemberActivity.class);
                                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(i);
                                    finish();
                                    // Returning here stops the second navigation to the main
                                    // activity below.
                                    return;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            //else go back to main activity
                            Intent intent = new Intent(getBaseContext(), SeaHelpActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            finish();
                        }

                        @Override
                        public void responseFail(VolleyError error) {
                            // On failure the user stays on this screen with the code still shown.
                            AnalyticsUtils.sendEvent("sh_login","failed");
                            Log.e("API CALL getUser", " Something went wrong!");
                        }

                        @Override
                        public Response parseNetworkResponse(NetworkResponse response) {
                            return null;
                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("Login VALIDATE", String.valueOf(e.getCause()));
                }

            }

            @Override
            public void responseFail(VolleyError error) {
                // Failure is only logged and the boxes keep their text. Any later edit that leaves
                // six or more characters sends again, for example typing a seventh character
                // re-sends the first six.
                Log.e("VALIDATION CODE FAILED", String.valueOf(error.networkResponse));
            }

            @Override
            public Response parseNetworkResponse(NetworkResponse response) {
                return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
            }
        });
    }

    /**
     * Clears every box and then refills one box per character, in order.
     */
    public void refreshActivationCodeLayout(String code) {
        // Clearing first lets a deletion blank the boxes past the new text length.
        nu1.setText("");
        nu2.setText("");
        nu3.setText("");
        nu4.setText("");
        nu5.setText("");
        nu6.setText("");
        if (code != null)
            for (int i = 0; i < code.length(); i++) {

                // The index selects the box. Characters past index 5 hit the default branch and
                // are ignored.
                switch (i) {
                    case 0:
                        nu1.setText(""+ code.charAt(i));
                        break;
                    case 1:
                        nu2.setText(""+ code.charAt(i));
                        break;
                    case 2:
                        nu3.setText(""+ code.charAt(i));
                        break;
                    case 3:
                        nu4.setText(""+ code.charAt(i));
                        break;
                    case 4:
                        nu5.setText(""+ code.charAt(i));
                        break;
                    case 5:
                        nu6.setText(""+ code.charAt(i));
                        // Sending happens after nu6 is set, so all six boxes hold text when
                        // sendConfirmationCode joins them.
                        sendConfirmationCode();
                        break;
                    default:
                        break;
                }
            }
    }
}
