/*
 * Shows the checkout step for a chosen membership package and takes the card payment through
 * Stripe. On creation it reads the package id, start date and optional boat length from the
 * intent, looks the package up in the cached package list, fills the summary labels and asks the
 * server for a client secret. The pay button handler first reveals the card field and terms, then
 * on a later tap builds confirmation params from the card and that secret and hands them to
 * Stripe. Stripe reports back through onActivityResult: a succeeded status opens the next wizard
 * screen, and any other outcome logs analytics, shows an error toast and brings the keyboard back.
 * One shared progress dialog covers both the server call and the payment.
 */
package evverio.seahelp.info.purchasewizard;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.stripe.android.ApiResultCallback;
import com.stripe.android.PaymentAuthConfig;
import com.stripe.android.PaymentIntentResult;
import com.stripe.android.Stripe;
import com.stripe.android.model.ConfirmPaymentIntentParams;
import com.stripe.android.model.PaymentMethodCreateParams;
import com.stripe.android.model.Source;
import com.stripe.android.model.StripeIntent;
import com.stripe.android.view.CardInputWidget;

import java.util.ArrayList;
import java.util.UUID;

import evverio.seahelp.R;
import evverio.seahelp.SeaHelpActivity;
import evverio.seahelp.analytics.AnalyticsUtils;
import evverio.seahelp.data.SeaHelpDataManager;
import evverio.seahelp.server.MembershipPackageUtils;
import evverio.seahelp.server.SHServer_Singleton;
import evverio.seahelp.stripe.StripeUtils;
import evverio.seahelp.utils.DialogUtils;
import evverio.seahelp.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class P6_CheckoutPurchaseMembershipActivity extends AppCompatActivity {

    private static final String TAG = "P6_CheckoutPurchaseMembershipActivity";
    /**
     * Intent key for the package id; onCreate reads it with Bundle.getInt, so a missing key yields
     * 0 rather than an error.
     */
    public static final String EXTRA_MEMBERSHIP_PACKAGE_ID = "EXTRA_MEMBERSHIP_PACKAGE_ID";
    static final String EXTRA_RETURNED_PACKAGE = "EXTRA_RETURNED_PACKAGE";
    static final int REQUEST_CODE_SELECT_SOURCE = 55;

    Button but;

    String validfrom;
    int mMembershipPackageID;
    MembershipPackageUtils.MembershipPackage mChosenPackage;
    ArrayList<MembershipPackageUtils.MembershipPackage> mMembershipPackages;

    TextView membership_;
    TextView region_;
    TextView duration_;
    TextView activation_;
    TextView price_;
    TextView payment_;
    ProgressBar loading;
    TextView terms_;

    String cardOrSourceID;

    private CardInputWidget mCardInputWidget;

    //Stripe variables
    private Stripe mStripe;
    final String APIVER = "2018-02-28";
    private Handler mHandler;
    private Dialog mProgressDialog;
    /**
     * Random id created once per activity instance in onCreate and sent with the server request,
     * so reopening this screen produces a new value.
     */
    String mUUID;
    /**
     * Client secret from the server response, used when building the confirmation params; it stays
     * null until responseOk parses it, and also if the response lacks a "client_secret" string.
     */
    private String mSecret;

    /**
     * Stays null unless the caller supplied the length extra, and is passed to the server request
     * as is.
     */
    Double mBoatLength = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard closed on entry; naprej opens it only when the card field is
        // revealed.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        mHandler = new Handler();

        selectedPayment = false;
        validfrom = "";
        mMembershipPackageID = -1;
        clickedonce = false;
        // The two flags are reset here, and a fresh id is generated on each creation, including
        // after recreation by the system.
        mUUID = UUID.randomUUID().toString();

        //dobi iz prejšnjega zaslona Extra
        validfrom = getIntent().getExtras().getString("EXTRA_DATE_MEMB", "");

        //dobi iz prejšnjega zaslona paket
        setContentView(R.layout.activity_purchase_checkout_membership);
        mMembershipPackages = SeaHelpDataManager.getInstance().getMembershippackages();

        membership_ = findViewById(R.id.Membership_);
        region_ = findViewById(R.id.Region_);
        duration_ = findViewById(R.id.Duration_);
        activation_ = findViewById(R.id.Activation_);
        price_ = findViewById(R.id.Price_);
        but = findViewById(R.id.creditCardPay);
        loading = findViewById(R.id.waiting);
        terms_ = findViewById(R.id.Terms_);

        // getExtras() is dereferenced directly here and above, so this screen must be started with
        // a non-empty extras bundle.
        mMembershipPackageID = getIntent().getExtras().getInt(P6_CheckoutPurchaseMembershipActivity.EXTRA_MEMBERSHIP_PACKAGE_ID);
        if (getIntent().getExtras().containsKey("EXTRA_MEMBERSHIP_LENGHT")) {
            // The extra is stored as a float and widened to double; the 0 default is never used
            // because the key's presence is checked first.
            mBoatLength = (double) getIntent().getFloatExtra("EXTRA_MEMBERSHIP_LENGHT", 0);
        }
        // The result is dereferenced right below without a check, so the id must match a package
        // in the cached list.
        mChosenPackage = MembershipPackageUtils.getPackageWithId(mMembershipPackages, mMembershipPackageID);

        membership_.setText(getResources().getString(R.string.Membership) + ": " + mChosenPackage.type.name);
        region_.setText(getString(R.string.Region) + " " + getString(mChosenPackage.region.longNameStrId));
        duration_.setText(getResources().getString(R.string.Duration) + ": " + mChosenPackage.validity_days + " " + getResources().getString(R.string.days));
        // Example: an activation_delay of 48 gives the text "<Activation label>: 48h".
        activation_.setText(getResources().getString(R.string.Activation) + ": " + mChosenPackage.activation_delay + "h");
        price_.setText(getResources().getString(R.string.Price) + ": " + StringUtils.floatToString(mChosenPackage.price_eur) + " EUR");

        mCardInputWidget = findViewById(R.id.cardinput);
        mStripe = StripeUtils.initSession(getApplicationContext());

        // Started at the end of onCreate so the package and Stripe session are ready; the card can
        // be entered while the request is in flight.
        getDataFromServer();
    }


    /**
     * Requests the client secret for the chosen package, sending its id together with mUUID, the
     * start date and the optional boat length.
     */
    private void getDataFromServer() {
        int id = mChosenPackage.id;

        // Shown before the request and closed by either callback, so the user waits for the secret
        // before paying.
        showProgressDialog();
        SHServer_Singleton.getInstance(this).getPaymentIntent(id, mUUID, validfrom, mBoatLength, new SHServer_Singleton.RequestListener<JSONObject>() {
            @Override
            public void responseOk(JSONObject object) {
                try {
                    // A JSONException is only printed, leaving mSecret as it was, and the dialog
                    // is still dismissed below.
                    mSecret = object.getString("client_secret");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                dismissProgressDialog();
            }

            @Override
            public void responseFail(VolleyError e) {
                Log.e(TAG, e.toString());
                dismissProgressDialog();
            }

            @Override
            public Response parseNetworkResponse(NetworkResponse response) {
                return null;
            }
        });
    }


    Source source;


    boolean selectedPayment;
    boolean clickedonce;
    /**
     * Button handler with two phases chosen by the card field's visibility: the first tap reveals
     * the card input and terms and relabels the button, and each later tap tries to pay.
     */
    public void naprej(View view) {
        if (mCardInputWidget.getVisibility() != View.VISIBLE)
        {
            mCardInputWidget.setVisibility(View.VISIBLE);
            mCardInputWidget.setAnimation(AnimationUtils.loadAnimation(this, R.anim.fadein));
            showKeyboard();

            terms_.setVisibility(View.VISIBLE);
            terms_.setAnimation(AnimationUtils.loadAnimation(this, R.anim.fadein));
            but.setText(getResources().getString(R.string.Purchase));
        }
        else
        {
            // Returns null while the card details are incomplete or invalid, which falls through
            // to the toast below.
            PaymentMethodCreateParams params = mCardInputWidget.getPaymentMethodCreateParams();

            if (params != null)
            {
                showProgressDialog();
                hideKeyboard(this);

                // Binds the card details to the server-issued secret; this relies on
                // getDataFromServer having set mSecret beforehand.
                ConfirmPaymentIntentParams confirmParams = ConfirmPaymentIntentParams
                        .createWithPaymentMethodCreateParams(params, mSecret);

                confirmPayment(confirmParams);
            }
            else
            {
                Toast.makeText(this, R.string.Enter_credit_card, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sets the global 3D Secure 2 settings (a timeout of 5 and default UI) before confirming, so
     * any challenge screen Stripe opens uses them.
     */
    private void confirmPayment(@NonNull ConfirmPaymentIntentParams confirmParams) {
        final PaymentAuthConfig.Stripe3ds2Config stripe3ds2Config =
                new PaymentAuthConfig.Stripe3ds2Config.Builder()
                        .setTimeout(5)
                        .setUiCustomization(
                                new PaymentAuthConfig.Stripe3ds2UiCustomization.Builder()
                                        .build()
                        )
                        .build();
        PaymentAuthConfig.init(new PaymentAuthConfig.Builder()
                .set3ds2Config(stripe3ds2Config)
                .build());
        // Confirmation runs asynchronously; the outcome arrives later through onActivityResult.
        mStripe.confirmPayment(this, confirmParams);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Shown for every activity result; the Stripe callbacks below dismiss it.
        showProgressDialog();

        // Stripe matches the request code and data to the pending confirmation and reports the
        // final PaymentIntent, or an exception.
        mStripe.onPaymentResult(requestCode, data, new ApiResultCallback<PaymentIntentResult>() {

            @Override
            public void onSuccess(@NonNull PaymentIntentResult result) {
                dismissProgressDialog();
                StripeIntent.Status status = result.getIntent().getStatus();

                // Only Succeeded advances the wizard; Canceled, RequiresPaymentMethod and every
                // other status leave the user on this screen to retry.
                if (status == StripeIntent.Status.Succeeded)
                {
                    AnalyticsUtils.sendEvent("sh_payment", "succeeded", "");
                    // Payment completed successfully
                    hideKeyboard(P6_CheckoutPurchaseMembershipActivity.this);
                    startActivity(new Intent(getApplicationContext(), P7_PaymentPurchaseMembershipActivity .class));
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                } else if (StripeIntent.Status.Canceled == status) {
                    AnalyticsUtils.sendEvent("sh_payment", "canceled", "");
                    // The 500 ms delay lets the screen settle after Stripe's UI before reopening
                    // the keyboard for a new card entry.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showKeyboard();
                        }
                    }, 500);
                    Toast.makeText(getApplicationContext(), R.string._PAYMENT_ERROR_, Toast.LENGTH_LONG).show();
                } else if (StripeIntent.Status.RequiresPaymentMethod == status) {
                    AnalyticsUtils.sendEvent("sh_payment", "failed", "");
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showKeyboard();
                        }
                    }, 500);
                    Toast.makeText(getApplicationContext(), R.string._PAYMENT_ERROR_, Toast.LENGTH_LONG).show();
                }
                else {
                    AnalyticsUtils.sendEvent("sh_payment", "failed", "");
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showKeyboard();
                        }
                    }, 500);
                    Toast.makeText(getApplicationContext(), R.string._PAYMENT_ERROR_, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(@NonNull Exception e) {
                dismissProgressDialog();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showKeyboard();
                    }
                }, 500);

                // Starts empty so the analytics event and toast still work when the exception
                // carries no message.
                String s = "";
                if (e != null && e.getMessage() != null) {
                    s = e.getMessage();
                }

                AnalyticsUtils.sendEvent("sh_payment", "failed", s);
                // Payment request failed – allow retrying using the same payment method
                Toast.makeText(getApplicationContext(), getString(R.string._PAYMENT_ERROR_) + ". " + s, Toast.LENGTH_LONG).show();
            }
        });
    }

    public void back(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Finishes and plays the reverse of the slide used when moving forward to the next screen.
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    public void SeaHelp(View view) {
        hideKeyboard(this);

        Intent intentRequest = new Intent(this, SeaHelpActivity.class);
        // Clears the existing task so the main screen becomes the new root and opens on its
        // members section.
        intentRequest.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intentRequest.putExtra(SeaHelpActivity.EXTRA_OPEN_MEMBERS, true);
        startActivity(intentRequest);
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    public void showKeyboard() {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard state, so calling this while the keyboard is already
        // up hides it.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

    }

    /**
     * Creates the dialog only when none exists, so repeated calls keep a single dialog; while a
     * dismissal is still pending, a call does nothing and that dismissal closes the dialog.
     */
    private void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = DialogUtils.showProgressDialog(this, "", getResources().getString(R.string.Please_wait___), false);
        }
    }

    /**
     * Closes the dialog after 300 ms and clears the field so the next showProgressDialog creates a
     * new one; the null check covers dismissals queued twice.
     */
    private void dismissProgressDialog() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
            }
        }, 300);
    }

}
