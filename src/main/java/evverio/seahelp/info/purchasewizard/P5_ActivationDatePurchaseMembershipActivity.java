/*
 * Lets the user choose a membership activation date with day, month and year pickers, and refuses
 * any day before the first available date. onCreate takes the activation delay in hours from the
 * package whose id is in the intent, or from the region's charter package when no id is given. It
 * then starts the pickers on now plus that delay, truncated to midnight. A shared listener on the
 * month and year pickers keeps the day range in step with the chosen month. naprej checks the date
 * with isActivationDateValid; it then either starts checkout with the date and package id, or
 * shows a warning and resets the pickers.
 */
package evverio.seahelp.info.purchasewizard;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.GregorianCalendar;

import evverio.seahelp.R;
import evverio.seahelp.SeaHelpActivity;
import evverio.seahelp.data.SeaHelpDataManager;
import evverio.seahelp.server.MembershipPackageUtils;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class P5_ActivationDatePurchaseMembershipActivity extends AppCompatActivity {

    private static final String TAG = "P5_ActivationDatePurchaseMembershipActivity";

    /**
     * Key under which naprej passes the chosen date to checkout, written as year-month-day without
     * zero padding.
     */
    static final String EXTRA_DATE_MEMB = "EXTRA_DATE_MEMB";

    NumberPicker daypicker;
    NumberPicker monthpicker;
    NumberPicker yearpicker;
    String[] monthslist;

    RegionEnum mSelectedRegion = RegionEnum.ADRIATIC;

    /**
     * Hours that must pass before activation. It stays zero until onCreate reads it from a
     * package, and it is also shown in the warning text.
     */
    int mActivationDelayHours = 0;
    private ArrayList<MembershipPackageUtils.MembershipPackage> mMembershipPackages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_date_membership);

        mMembershipPackages = SeaHelpDataManager.getInstance().getMembershippackages();

        daypicker = findViewById(R.id.daypicker);
        monthpicker = findViewById(R.id.monthpicker);
        yearpicker = findViewById(R.id.yearpicker);

        // Blocks focus on the pickers' inner edit fields, so values change by scrolling rather
        // than typing.
        daypicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        monthpicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        yearpicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        int regionId = getIntent().getExtras().getInt("EXTRA_MEMBERSHIP_REGION");

        for (RegionEnum re : RegionEnum.values()) {
            if (re.id == regionId)
                mSelectedRegion = re;
        }

        // configure activation delay
        if (getIntent().getExtras().containsKey("EXTRA_MEMBERSHIP_PACKAGE_ID")) {
            int packageId = getIntent().getExtras().getInt("EXTRA_MEMBERSHIP_PACKAGE_ID");
            mActivationDelayHours = MembershipPackageUtils.getPackageWithId(mMembershipPackages, packageId).activation_delay;
        } else {
            MembershipPackageUtils.MembershipPackage charterPackage = MembershipPackageUtils.getCharterPackageForRegion(mMembershipPackages, mSelectedRegion);
            mActivationDelayHours = charterPackage.activation_delay;
        }

        // configure pickers by the delay for the first available date
        DateTime firstAvailableDate = DateTime.now().plusHours(mActivationDelayHours).withTime(0, 0, 0, 0);

        // Starts at the first available month's length; the month and year listener below narrows
        // or widens it.
        daypicker.setMinValue(1);
        daypicker.setMaxValue(firstAvailableDate.dayOfMonth().getMaximumValue());
        daypicker.setValue(firstAvailableDate.getDayOfMonth());

        monthpicker.setMinValue(0);
        monthpicker.setMaxValue(11);
        // The month picker is zero-based with January as 0, matching GregorianCalendar months; one
        // is added wherever a date string is built.
        monthpicker.setValue(firstAvailableDate.getMonthOfYear() - 1);

        // Years start at the first available year. Wrapping is off, so scrolling past either end
        // does not jump between that year and 9999.
        yearpicker.setMinValue(firstAvailableDate.getYear());
        yearpicker.setMaxValue(9999);
        yearpicker.setWrapSelectorWheel(false);

        // Shows month names from the default locale's DateFormatSymbols in place of the numbers 0
        // to 11.
        prepareMonths();

        // Example: day 31 is chosen, then the month is switched to one with 30 days. The day
        // becomes 1, not 30, and the maximum becomes 30. The listener is not set on the day
        // picker, since a day change never alters the month's length.
        NumberPicker.OnValueChangeListener dayRange = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                int year = yearpicker.getValue();
                int month = monthpicker.getValue();
                int day_of_month = daypicker.getValue();

                // first day of the month, so a lenient calendar does not roll into the next month
                GregorianCalendar cal = new GregorianCalendar(year, month, 1);
                int num_days = cal.getActualMaximum(GregorianCalendar.DAY_OF_MONTH);

                if (day_of_month > num_days) {
                    daypicker.setValue(1);
                }
                
                // update dp upper bound
                daypicker.setMaxValue(num_days);
            }
        };
        monthpicker.setOnValueChangedListener(dayRange);
        // A year change can take February 29 away, so it is checked the same way.
        yearpicker.setOnValueChangedListener(dayRange);
    }

    /**
     * Function for setting up monthpicker
     */
    public void prepareMonths() {
        DateFormatSymbols symbols = new DateFormatSymbols();
        monthslist = symbols.getMonths();
        monthpicker.setDisplayedValues(monthslist);
    }

    public void naprej(View view) {
        if (isActivationDateValid()) {
            // next activity - Checkout
            Intent intent = new Intent(this, P6_CheckoutPurchaseMembershipActivity.class);
            intent.putExtra(EXTRA_DATE_MEMB,
                    (yearpicker.getValue() + "-" + (monthpicker.getValue() + 1) + "-" + daypicker.getValue()));

            if (getIntent().getExtras().containsKey("EXTRA_MEMBERSHIP_PACKAGE_ID")) {
                intent.putExtra("EXTRA_MEMBERSHIP_PACKAGE_ID", getIntent().getExtras().getInt("EXTRA_MEMBERSHIP_PACKAGE_ID"));
            } else {
                MembershipPackageUtils.MembershipPackage charterPackage = MembershipPackageUtils.getCharterPackageForRegion(mMembershipPackages, mSelectedRegion);
                intent.putExtra("EXTRA_MEMBERSHIP_PACKAGE_ID", charterPackage.id);
            }

            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } else {
            // show warning
            AlertDialog dialog = new AlertDialog.Builder(this).create();
            // The delay hours are inserted as text into the warning resource's format.
            String dialogMessage = String.format(getString(R.string.Activation_date_warning), "" + mActivationDelayHours);
            dialog.setMessage(dialogMessage);
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.OK), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialog.show();

            // reset picker values
            DateTime firstAvailableDate = DateTime.now().plusHours(mActivationDelayHours).withTime(0, 0, 0, 0);
            yearpicker.setValue(firstAvailableDate.getYear());
            monthpicker.setValue(firstAvailableDate.getMonthOfYear() - 1);
            daypicker.setMaxValue(firstAvailableDate.dayOfMonth().getMaximumValue());
            daypicker.setValue(firstAvailableDate.getDayOfMonth());
        }
    }

    /**
     * Function for checking if date is valid (may not be before the first available activation date)
     */
    public boolean isActivationDateValid() {
        boolean valid = false;

        DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd");

        // The built string has no zero padding, so month 3 and day 5 appear as single digits,
        // which the MM and dd fields still parse.
        DateTime selected = formatter.parseDateTime(yearpicker.getValue() + "-" + (monthpicker.getValue() + 1) + "-" + daypicker.getValue());

        DateTime now = DateTime.now();

        // Recomputed from the current time on each call, so a day that was valid when the screen
        // opened can fail later.
        DateTime activationDate = now.plusHours(mActivationDelayHours).withTime(0, 0, 0, 0);

        // Both times are midnight and isAfter is strict, so one hour is subtracted. This lets the
        // first available day itself pass, while the midnight of the day before it falls short of
        // the threshold.
        if (selected.isAfter(activationDate.minusHours(1))) {
            valid = true;
        }

        return valid;
    }

    public void back(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Leaves the wizard by clearing the task and opening SeaHelpActivity with EXTRA_OPEN_MEMBERS
     * set to true.
     */
    public void SeaHelp(View view) {
        Intent intent = new Intent(this, SeaHelpActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra(SeaHelpActivity.EXTRA_OPEN_MEMBERS, true);
        startActivity(intent);
    }
}
