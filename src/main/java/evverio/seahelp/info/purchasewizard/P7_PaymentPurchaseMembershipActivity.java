package evverio.seahelp.info.purchasewizard;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import evverio.seahelp.R;
import evverio.seahelp.SeaHelpActivity;
import evverio.seahelp.data.UserManager;
import evverio.seahelp.server.SHServer_Singleton;

import org.json.JSONObject;

/**
 * Shown by the checkout once Stripe reports the payment as succeeded. It reloads the user, so the
 * new membership is in the list, and then lets the user return to the memberships.
 */
public class P7_PaymentPurchaseMembershipActivity extends AppCompatActivity {

    private static final String TAG = "P7_PaymentPurchaseMembershipActivity";

    Button done;
    ProgressBar loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_payment_membership);
        done = findViewById(R.id.done);
        loading = findViewById(R.id.waiting);

        final String token = UserManager.getInstance().getUserToken();
        SHServer_Singleton.getInstance(this).getUser(token, new SHServer_Singleton.RequestListener<JSONObject>() {
            @Override
            public void responseOk(JSONObject response) {
                UserManager.getInstance().setUserdataandtoken(response, token);
                reloaded();
            }

            @Override
            public void responseFail(VolleyError error) {
                // The payment is made either way; the list then shows the old data until the next
                // reload.
                Log.e(TAG, error.toString());
                reloaded();
            }

            @Override
            public Response parseNetworkResponse(NetworkResponse response) {
                return null;
            }
        });
    }

    private void reloaded() {
        loading.setVisibility(View.GONE);
        done.setEnabled(true);
    }

    /**
     * Opens the main screen on the memberships as the root of a new task, so nothing leads back
     * into the paid wizard.
     */
    public void naprej(View view) {
        Intent intent = new Intent(this, SeaHelpActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra(SeaHelpActivity.EXTRA_OPEN_MEMBERS, true);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Back must not return to the checkout of a membership already paid.
        naprej(null);
    }
}
