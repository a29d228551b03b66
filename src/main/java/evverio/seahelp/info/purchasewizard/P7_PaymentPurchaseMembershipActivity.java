package evverio.seahelp.info.purchasewizard;

import androidx.appcompat.app.AppCompatActivity;

// SKELETON: to be written
public class P7_PaymentPurchaseMembershipActivity extends AppCompatActivity {
}
