package evverio.seahelp.info.purchasewizard;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import evverio.seahelp.R;
import evverio.seahelp.SeaHelpActivity;
import evverio.seahelp.analytics.AnalyticsUtils;

/**
 * First screen of the purchase wizard (it also covers the P2/P3 steps of the numbering): region,
 * owner or charter membership and, for an owner, the boat length. An owner goes on to the
 * package choice, a charter membership straight to the activation date.
 */
public class P1_PurchaseMembershipActivity extends AppCompatActivity {

    RadioGroup regionGroup;
    RadioGroup typeGroup;
    View lengthLayout;
    EditText length;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_membership);
        AnalyticsUtils.sendScreen(this, AnalyticsUtils.SC_USER_PURCHASE);

        regionGroup = findViewById(R.id.region);
        typeGroup = findViewById(R.id.membership_type);
        lengthLayout = findViewById(R.id.layout_length);
        length = findViewById(R.id.length);

        // One button per region. NONE has no name to show. The first region (ADRIATIC, the
        // default of the later steps too) starts checked.
        for (RegionEnum re : RegionEnum.values()) {
            if (re == RegionEnum.NONE)
                continue;
            RadioButton button = new RadioButton(this);
            button.setId(View.generateViewId());
            button.setTag(re);
            button.setText(re.longNameStrId);
            regionGroup.addView(button);
            if (regionGroup.getCheckedRadioButtonId() == View.NO_ID)
                regionGroup.check(button.getId());
        }

        // The boat length matters only for owner packages.
        typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                lengthLayout.setVisibility(checkedId == R.id.type_owner ? View.VISIBLE : View.GONE);
            }
        });
    }

    public void naprej(View view) {
        RegionEnum region = (RegionEnum) findViewById(regionGroup.getCheckedRadioButtonId()).getTag();
        Intent intent;

        if (typeGroup.getCheckedRadioButtonId() == R.id.type_owner) {
            // P4 parses the length with Float.parseFloat, so only a number may go on.
            String lengthText = length.getText().toString().trim();
            try {
                Float.parseFloat(lengthText);
            } catch (NumberFormatException e) {
                new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert)
                        .setMessage(R.string.Enter_boat_length)
                        .setNeutralButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setIcon(R.drawable.ic_launcher)
                        .show();
                return;
            }
            intent = new Intent(this, P4_MembershipPackageActivity.class);
            intent.putExtra("EXTRA_MEMBERSHIP_LENGHT", lengthText);
        } else {
            // Without a package id P5 takes the charter package of the region.
            intent = new Intent(this, P5_ActivationDatePurchaseMembershipActivity.class);
        }
        intent.putExtra("EXTRA_MEMBERSHIP_REGION", region.id);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public void back(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    public void SeaHelp(View view) {
        Intent intent = new Intent(this, SeaHelpActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra(SeaHelpActivity.EXTRA_OPEN_MEMBERS, true);
        startActivity(intent);
    }
}
