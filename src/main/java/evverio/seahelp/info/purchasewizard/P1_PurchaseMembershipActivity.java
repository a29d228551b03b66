package evverio.seahelp.info.purchasewizard;

import androidx.appcompat.app.AppCompatActivity;

// SKELETON: to be written
public class P1_PurchaseMembershipActivity extends AppCompatActivity {
}
