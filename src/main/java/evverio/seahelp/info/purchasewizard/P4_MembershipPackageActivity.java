/*
 * Lets the user pick one of three stacked membership tiers for the region and boat length passed
 * in the intent, shows the matching package price, and forwards the choice to checkout. onCreate
 * reads the extras, loads the package list from the shared data manager, binds the views, and then
 * calls updateLayout and setupTexts. Each tier click changes mSelectedPackageType and reruns
 * updateLayout. updateLayout looks up mSelectedPackage and restyles the smart and premium blocks.
 * naprej later sends that package's id onward. Premium implies smart, so the standard block is
 * never restyled.
 */
package evverio.seahelp.info.purchasewizard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import evverio.seahelp.R;
import evverio.seahelp.SeaHelpActivity;
import evverio.seahelp.data.SeaHelpDataManager;
import evverio.seahelp.server.MembershipPackageUtils;
import evverio.seahelp.utils.StringUtils;

public class P4_MembershipPackageActivity extends AppCompatActivity {

    /**
     * Boat length from the intent; updateLayout uses it to pick the package, and naprej passes it
     * on to checkout.
     */
    private float mBoatLength;

    private LinearLayout mLayoutStandard;
    private RelativeLayout mLayoutHeaderStandard;
    private TextView mTextViewTitleStandard;
    private TextView mTextViewDescStandard;
    private ImageView mImageViewCheckStandard;

    private LinearLayout mLayoutSmart;
    private RelativeLayout mLayoutHeaderSmart;
    private TextView mTextViewTitleSmart;
    private TextView mTextViewDescSmart;
    private ImageView mImageViewCheckSmart;

    private LinearLayout mLayoutPremium;
    private RelativeLayout mLayoutHeaderPremium;
    private TextView mTextViewTitlePremium;
    private TextView mTextViewDescPremium;
    private ImageView mImageViewCheckPremium;

    private TextView mTextViewPrice;

    /**
     * Stays ADRIATIC when no region matches the id from the intent.
     */
    private RegionEnum mSelectedRegion = RegionEnum.ADRIATIC;
    /**
     * Default tier, so the screen opens with the smart block highlighted and the smart package's
     * price shown.
     */
    private PackageTypeEnum mSelectedPackageType = PackageTypeEnum.SMART;
    /**
     * Package for the current tier, region and length. It is null when a lookup finds nothing,
     * which blanks the price text.
     */
    private MembershipPackageUtils.MembershipPackage mSelectedPackage;

    private ArrayList<MembershipPackageUtils.MembershipPackage> mMembershipPackages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_membership_package);

        // The length arrives as a String extra and is parsed to float here; naprej sends it on as
        // a float extra under the same key.
        mBoatLength = Float.parseFloat(getIntent().getExtras().getString("EXTRA_MEMBERSHIP_LENGHT"));

        int regionId = getIntent().getExtras().getInt("EXTRA_MEMBERSHIP_REGION");

        // Linear scan over all regions. If several shared an id the last one would win, and no
        // match leaves the default.
        for (RegionEnum re : RegionEnum.values()) {
            if (re.id == regionId)
                mSelectedRegion = re;
        }

        mMembershipPackages = SeaHelpDataManager.getInstance().getMembershippackages();

        //standard package shower
        mLayoutStandard = findViewById(R.id.layout_packageStandard);
        mLayoutHeaderStandard = findViewById(R.id.layout_headerPackageStandard);
        mTextViewTitleStandard = findViewById(R.id.textView_headerPackageStandard);
        mTextViewDescStandard = findViewById(R.id.textView_descriptionPackagesStandard);
        mImageViewCheckStandard = findViewById(R.id.imageView_checkStandard);

        //smart package shower
        mLayoutSmart = findViewById(R.id.layout_packageSmart);
        mLayoutHeaderSmart = findViewById(R.id.layout_headerPackageSmart);
        mTextViewTitleSmart = findViewById(R.id.textView_headerPackageSmart);
        mTextViewDescSmart = findViewById(R.id.textView_descriptionPackagesSmart);
        mImageViewCheckSmart = findViewById(R.id.imageView_checkSmart);

        //premium package shower
        mLayoutPremium = findViewById(R.id.layout_packagePremium);
        mLayoutHeaderPremium = findViewById(R.id.layout_headerPackagePremium);
        mTextViewTitlePremium = findViewById(R.id.textView_headerPackagePremium);
        mTextViewDescPremium = findViewById(R.id.textView_descriptionPackagesPremium);
        mImageViewCheckPremium = findViewById(R.id.imageView_checkPremium);

        //price shower
        mTextViewPrice = findViewById(R.id.textView_packagePrice);

        // Runs only after every view is bound, since updateLayout writes to the smart, premium and
        // price views.
        updateLayout();
        setupTexts();
    }

    /**
     * Function for updating the layout colors (and background) for the selected package on the fly.
     */
    private void updateLayout() {

        // The flags stack: smartSelected is true for SMART and PREMIUM, premiumSelected only for
        // PREMIUM. With PREMIUM both blocks get the selected styling; with STANDARD neither does.
        boolean smartSelected = mSelectedPackageType == PackageTypeEnum.SMART || mSelectedPackageType == PackageTypeEnum.PREMIUM;
        boolean premiumSelected = mSelectedPackageType == PackageTypeEnum.PREMIUM;

        // The most specific tier is tested first, so PREMIUM looks up the premium package even
        // though smartSelected is also true.
        if (premiumSelected)
            mSelectedPackage = MembershipPackageUtils.getPremiumPackageForRegion(mMembershipPackages, mSelectedRegion, mBoatLength);
        else if (smartSelected)
            mSelectedPackage = MembershipPackageUtils.getSmartPackageForRegion(mMembershipPackages, mSelectedRegion, mBoatLength);
        else
            mSelectedPackage = MembershipPackageUtils.getStandardPackageForRegion(mMembershipPackages, mSelectedRegion, mBoatLength);

        //decides what layout to display
        if (smartSelected) {
            mLayoutSmart.setBackground(ContextCompat.getDrawable(this, R.drawable.selectedlayout_middle));
            mLayoutHeaderSmart.setBackground(ContextCompat.getDrawable(this, R.drawable.selecteditem_middle));
            mImageViewCheckSmart.setImageResource(R.drawable.package_check_on);
        } else {
            mLayoutSmart.setBackground(ContextCompat.getDrawable(this, R.drawable.notselectedlayout_middle));
            mLayoutHeaderSmart.setBackground(ContextCompat.getDrawable(this, R.drawable.notselecteditem_middle));
            mImageViewCheckSmart.setImageResource(R.drawable.package_check_off);
        }

        // The premium block uses the bottom-edge background variants, while the smart block uses
        // the middle ones.
        if (premiumSelected) {
            mLayoutPremium.setBackground(ContextCompat.getDrawable(this, R.drawable.selectedlayout_bottom));
            mLayoutHeaderPremium.setBackground(ContextCompat.getDrawable(this, R.drawable.selecteditem_middle));
            mImageViewCheckPremium.setImageResource(R.drawable.package_check_on);
        } else {
            mLayoutPremium.setBackground(ContextCompat.getDrawable(this, R.drawable.notselectedlayout_bottom));
            mLayoutHeaderPremium.setBackground(ContextCompat.getDrawable(this, R.drawable.notselecteditem_middle));
            mImageViewCheckPremium.setImageResource(R.drawable.package_check_off);
        }

        //set price
        if (mSelectedPackage != null) {
            mTextViewPrice.setText(mSelectedPackageType.name + ": " + StringUtils.floatToString(mSelectedPackage.price_eur) + " EUR");
        } else {
            // Cleared so that a price from an earlier tier is not left showing when no package
            // matches.
            mTextViewPrice.setText("");
        }
    }

    /**
     * Function for setting up all textviews with package titles and descriptions
     */
    private void setupTexts() {

        //setup titles
        mTextViewTitleStandard.setText(PackageTypeEnum.STANDARD.name);
        // Smart and premium titles get a leading plus, matching the way their blocks highlight on
        // top of the tier before them.
        mTextViewTitleSmart.setText("+ " + PackageTypeEnum.SMART.name);
        mTextViewTitlePremium.setText("+ " + PackageTypeEnum.PREMIUM.name);

        //setup descriptions
        setupDescTexts(mTextViewDescStandard, PackageTypeEnum.STANDARD.basicServices);
        // Standard lists its basicServices array, while smart and premium list their moreServices
        // arrays.
        setupDescTexts(mTextViewDescSmart, PackageTypeEnum.SMART.moreServices);
        setupDescTexts(mTextViewDescPremium, PackageTypeEnum.PREMIUM.moreServices);
    }

    /**
     * Function for helping putting together a list text from string resources
     */
    private void setupDescTexts(TextView v, int[] ids) {
        // Each resource id becomes one line of "- " plus its text. For two ids the builder holds
        // two lines and a trailing newline, which deleteCharAt then trims.
        StringBuilder builder = new StringBuilder();

        for (int id : ids) {
            builder.append("- " + getString(id) + "\n");
        }

        // remove last '\n'
        builder.deleteCharAt(builder.length() - 1);

        v.setText(builder.toString());
    }

    /**
     * Choosing standard clears both the smart and the premium highlight.
     */
    public void standardClick(View view) {
        mSelectedPackageType = PackageTypeEnum.STANDARD;
        updateLayout();
    }

    /**
     * Toggles the tier. From SMART or PREMIUM it drops back to STANDARD, so clicking smart while
     * premium is chosen removes both highlights. From STANDARD it selects SMART.
     */
    public void smartClick(View view) {
        if (mSelectedPackageType == PackageTypeEnum.SMART || mSelectedPackageType == PackageTypeEnum.PREMIUM)
            mSelectedPackageType = PackageTypeEnum.STANDARD;
        else
            mSelectedPackageType = PackageTypeEnum.SMART;

        updateLayout();
    }

    /**
     * Toggles between PREMIUM and SMART. From STANDARD it jumps straight to PREMIUM, which also
     * highlights smart.
     */
    public void premiumClick(View view) {
        if (mSelectedPackageType == PackageTypeEnum.PREMIUM)
            mSelectedPackageType = PackageTypeEnum.SMART;
        else
            mSelectedPackageType = PackageTypeEnum.PREMIUM;

        updateLayout();
    }

    /**
     * Moves to checkout with the boat length and mSelectedPackage's id, so it needs updateLayout
     * to have found a package.
     */
    public void naprej(View view) {
        // next activity - Checkout
        Intent intent = new Intent(this, P6_CheckoutPurchaseMembershipActivity.class);
        intent.putExtra("EXTRA_MEMBERSHIP_LENGHT", mBoatLength);
        intent.putExtra("EXTRA_MEMBERSHIP_PACKAGE_ID", mSelectedPackage.id);
        startActivity(intent);
        // Slide-in-from-right here pairs with the reverse slide in onBackPressed.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public void back(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Closes this screen with the slide animations reversed relative to naprej.
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Leaves the wizard. The flags clear the current task and start SeaHelpActivity in a new one,
     * with EXTRA_OPEN_MEMBERS set to true.
     */
    public void SeaHelp(View view) {
        Intent intent = new Intent(this, SeaHelpActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra(SeaHelpActivity.EXTRA_OPEN_MEMBERS, true);
        startActivity(intent);
    }
}
