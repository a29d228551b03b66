package evverio.seahelp.stripe;

import android.content.Context;

import com.stripe.android.PaymentConfiguration;
import com.stripe.android.Stripe;

import evverio.seahelp.R;

public class StripeUtils {

    /**
     * Sets up the Stripe SDK with the publishable key of the string setting stripe_publishable_key.
     */
    public static Stripe initSession(Context context) {
        String publishableKey = context.getString(R.string.stripe_publishable_key);
        PaymentConfiguration.init(context, publishableKey);
        return new Stripe(context, publishableKey);
    }
}
