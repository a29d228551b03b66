/*
 * Works out an amount from a boat length and an engine power typed into two fields and shows it
 * with two decimals and a " kN" suffix. Both fields start with defaults, and every keystroke in
 * either one runs calculateResult, which reads and clamps the inputs and passes them to
 * calculateTaxForLength. The other host callbacks are left empty.
 */
package evverio.seahelp;

import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.Locale;

import evverio.seahelp.analytics.AnalyticsUtils;

/**
 * Fragment that displays Calculator
 */
public class CalcFragment extends FragmentWrapper {
	private static final String TAG = "CalcFragment";

    /**
     * The fragment argument representing the section number for this
     * fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    TextView calc_result;
    EditText calc_size;
    EditText calc_strength;

	/**
	 * French formatting uses a comma as the decimal separator; with the fraction digits fixed to 2
	 * in onCreateView, 85.0 is shown as "85,00".
	 */
	NumberFormat nf_ge = NumberFormat.getInstance(Locale.FRENCH);


    public static CalcFragment newInstance(int sectionNumber) {
    	CalcFragment fragment = new CalcFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.calc_view, container, false);
    
        calc_size = rootView.findViewById(R.id.calc_length);
        calc_strength = rootView.findViewById(R.id.calc_strength);
        calc_result = rootView.findViewById(R.id.calc_result);
        nf_ge.setMaximumFractionDigits(2);
        nf_ge.setMinimumFractionDigits(2);
        
        ((TextView) rootView.findViewById(R.id.calc_length_text)).setText(getString(R.string.Boat_length__m_).replace("(m)", ""));
        ((TextView) rootView.findViewById(R.id.calc_engine_text)).setText(getString(R.string.Engine_power__kW_).replace("(kW)", ""));
        
        // The defaults are set before the watchers are added, so they trigger no calculation; the
        // explicit call further down fills the result once.
        calc_size.setText("2.5");
        calc_strength.setText("5");

        calc_size.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				calculateResult();
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
        
        calc_strength.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
					calculateResult();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
        
        calculateResult();
        if (getActivity() != null) {
        	 AnalyticsUtils.sendScreen(getActivity(), "viewCalc");
        }
        return rootView;
    }
    
    /**
     * With the defaults, length 2.5 and power 5, the result is 20*2.5 + 2*5 + 2.5*10 = 85, shown
     * as "85,00 kN".
     */
    void calculateResult() {
		double calc_l = 2.5;
		// Empty or non-numeric text leaves the default in place; parseDouble needs a dot, so "2,5"
		// also falls back to 2.5.
		try {
			calc_l = Double.parseDouble(calc_size.getText().toString());
		} catch (NumberFormatException e) {
		}
		// Values below the defaults are raised to them, so 1 becomes 2.5 and a power of 3 becomes
		// 5.
		if (calc_l < 2.5) {
			calc_l = 2.5;
		}
		double strength =  5.0;
		try {
			strength = Double.parseDouble(calc_strength.getText().toString());
		} catch (NumberFormatException e) {
		}
		if (strength < 5) {
			strength = 5.0;
		}
		double price = calculateTaxForLength(calc_l, strength);
		calc_result.setText(nf_ge.format(price) + " kN");
    }
       
	/**
	 * Adds three parts. The length part caps at 7500 above 39.99. The power part becomes a flat
	 * 7500 above 2999. A final part uses 10 per metre below 12 and 25 from 12 up. For length 12
	 * and power 100: 240 + 200 + 300 = 740.
	 */
	private double calculateTaxForLength(double length, double enginePower) {
        double tax = 0.0;

        // Boat Length
        if (length > 39.99f) {
            tax = 7500.0;
        } else {
            tax = 20.0 * length;
        }

        // Engine Power
        if (enginePower > 2999.0) {
            tax += 7500.0;
        } else {
            tax += 2.0 * enginePower;
        }

        // Other provisions
        tax += length * (length < 12.0 ? 10.0 : 25.0);

        return tax;
    }

    @Override
    public void locationSettingUpdated() {
    }

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void updateGPSData(Location location) {
	}

	@Override
	public void updateNetworkState(boolean isOnline) {
	}
}
