/*
 * Collects boat and contact details for an insurance request and sends them as an e-mail through
 * whichever app the user picks. onCreateView binds the form fields and their labels, fills the
 * labels from capitalized string resources, and prefills name, phone and the last boat's details
 * from UserManager, while insured sum and remarks start empty. Pressing the send button runs
 * SendEmail, which reads the current field text into a subject and a labelled plain-text body. The
 * location, network and back-press hooks do nothing here.
 */
package evverio.seahelp;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import evverio.seahelp.data.UserManager;
import evverio.seahelp.utils.StringUtils;
import evverio.seahelp.views.SlidingTabLayout;

public class InsuranceFragment extends FragmentWrapper {


    /**
     * Recipient address, passed both as a mailto URI extra and in the EXTRA_EMAIL array so a mail
     * app can fill in the recipient.
     */
    private final String EMAILINSURANCE = "contact@marine-cover.example";
    private FragmentActivity activity;
    private static final String TAG = "InsuranceFragment";
    /**
     * Stores the activity passed to newInstance.
     */
    public void setActivity(FragmentActivity activity) {this.activity=activity;}

    //Define Input and Result Controls
    private  EditText mBoatModel, mName, mPhone,mBoatYear,mBoatFlag,mMarina, mEnginePower, mInsuredsum,
    mRemarks;
    private TextView mBoatModelLabel, mBoatYearLabel, mBoatFlagLabel, mMarinaLabel, mEnginePowerLabel,
            mInsuredsumLabel, mRemarksLabel;
    private Button mSend;
    SlidingTabLayout mSlidingTabLayout;
    ViewPager mViewPager;

    /**
     * Key under which newInstance stores the section number and onAttach reads it back.
     */
    public static final String ARG_SECTION_NUMBER = "insurance_fragment_section_number";

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static InsuranceFragment newInstance(int sectionNumber, FragmentActivity activity) {
        InsuranceFragment fragment = new InsuranceFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        fragment.setActivity(activity);
        return fragment;
    }

    public InsuranceFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        getActivity().setTitle(getResources().getString(R.string.Get_insurance));
        View rootView = inflater.inflate(
                R.layout.fragment_insurance, container, false);

        // Every field and label must be looked up before setTextLabels and the prefill below,
        // which write to them directly.
        mName = rootView.findViewById(R.id.nameEdit);
        mPhone = rootView.findViewById(R.id.phoneEdit);
        mBoatModel = rootView.findViewById(R.id.boatEdit);
        mBoatYear = rootView.findViewById(R.id.boatyearEdit);
        mBoatFlag = rootView.findViewById(R.id.boatflagEdit);
        mEnginePower = rootView.findViewById(R.id.engineEdit);
        mMarina        = rootView.findViewById(R.id.marinaEdit);
        mInsuredsum = rootView.findViewById(R.id.insuredEdit);
        mRemarks = rootView.findViewById(R.id.remarksEdit);

        mSend = rootView.findViewById(R.id.getInsurance);
        mBoatModelLabel = rootView.findViewById(R.id.boatText);
        mBoatYearLabel = rootView.findViewById(R.id.boatyearText);
        mBoatFlagLabel =rootView.findViewById(R.id.boatflagText);
        mEnginePowerLabel =rootView.findViewById(R.id.engineText);
        mMarinaLabel=rootView.findViewById(R.id.marinaText);
        mInsuredsumLabel=rootView.findViewById(R.id.insuredText);
        mRemarksLabel=rootView.findViewById(R.id.remarksText);
        setTextLabels();
        UserManager userManager = UserManager.getInstance();
        // First and last name are joined with one space into a single field.
        mName.setText(userManager.getFirstName() + " " + userManager.getLastName());
        mPhone.setText(userManager.getPhone());
        mBoatModel.setText(userManager.getLastBoatModel());
        mBoatYear.setText(userManager.getLastBoatYear());
        mBoatFlag.setText(userManager.getLastBoatFlag());
        mEnginePower.setText(userManager.getLastBoatEngine());
        mMarina.setText(userManager.getLastBoatMarina());
        // SendEmail reads the fields at click time, so whatever the user has edited after the
        // prefill is what gets sent.
        mSend.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SendEmail();
            }
        });
        return rootView;
    }

    public void SendEmail()
    {
        // A send intent typed text/plain makes the chooser offer apps that accept shared text; the
        // recipient rides along as extras.
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(android.content.Intent.ACTION_SENDTO,
                Uri.fromParts("mailto",EMAILINSURANCE, null));
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{ EMAILINSURANCE });

        // The subject takes the form "Insurance: <name> ( <phone> )" from the current field text.
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Insurance: " +  mName.getText() + " ( " + mPhone.getText() + " )" );
        // Each entry is a label line, the field's text and a blank line; engine power gets a " kW"
        // suffix and the insured sum a euro sign, so 150 in the engine field becomes "150 kW".
        // Empty fields still produce their label followed by an empty line.
        String msg = "";
        msg = msg + "Name: \n" + mName.getText() + "\n\n";
        msg = msg + "Phone \n" + mPhone.getText() + "\n\n";
        msg = msg + "Boat Model: \n" + mBoatModel.getText() + "\n\n";
        msg = msg +"Boat Year: \n" + mBoatYear.getText() + "\n\n";
        msg = msg +"Boat Flag: \n" + mBoatFlag.getText() + "\n\n";
        msg = msg + "Engine Power: \n" + mEnginePower.getText() + " kW \n\n";
        msg = msg + "Marina: \n" + mMarina.getText() + "\n\n";
        msg = msg + "Insured sum : \n" + mInsuredsum.getText() + "\u20AC \n\n";
        msg = msg + "Remarks: \n" + mRemarks.getText() + "\n\n";
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, msg);
        startActivity(Intent.createChooser(emailIntent, "Send Email"));
    }


    @Override
    public void onAttach(Activity activity) {
        // The host must be a SeaHelpActivity and the arguments must come from newInstance, or the
        // cast or the lookup fails; the section number is reported to the activity.
        super.onAttach(activity);
        ((SeaHelpActivity) activity).onSectionAttached(
                getArguments().getInt(ARG_SECTION_NUMBER));

    }

    @Override
    public void updateGPSData(Location loc) {

    }

    private void setTextLabels() {
        // Each label is the capitalized resource text followed by a colon.
        mBoatModelLabel.setText(StringUtils.capitalize(getResources().getString(R.string.boat_model))+":");
        mBoatFlagLabel.setText(StringUtils.capitalize(getResources().getString(R.string.boat_flag))+":");
        mBoatYearLabel.setText(StringUtils.capitalize(getResources().getString(R.string.boat_build_year))+":");
        mEnginePowerLabel.setText(StringUtils.capitalize(getResources().getString(R.string.Engine_power__kW_))+":");
        mMarinaLabel.setText(StringUtils.capitalize(getResources().getString(R.string.Marina))+":");
        // Here the " (EUR) :" suffix is joined before capitalizing, so it passes through
        // StringUtils.capitalize together with the resource text.
        mInsuredsumLabel.setText(StringUtils.capitalize(getResources().getString(R.string.insured_sum) + " (EUR) :"));
        mRemarksLabel.setText(StringUtils.capitalize(getResources().getString(R.string.remarks))+":");
    }

    @Override
    public void locationSettingUpdated() {

    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void updateNetworkState(boolean isOnline) {

    }
}
