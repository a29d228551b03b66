/*
 * Shows a compass heading that turns an image, plus air pressure and derived altitude when the
 * device has a barometer. onCreateView gets the SensorManager, registers the pressure sensor and
 * hides the pressure and altitude texts if no pressure sensor is listed. onResume registers
 * orientation and pressure, and onPause unregisters everything, so the manager must already exist
 * from onCreateView. onSensorChanged branches on the sensor type. onAttach reports the section
 * number to the hosting activity.
 */
package evverio.seahelp;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.List;

import evverio.seahelp.analytics.AnalyticsUtils;
import evverio.seahelp.data.LocationManager;

public class CompassFragment extends FragmentWrapper implements SensorEventListener {
	/**
	 * The fragment argument representing the section number for this
	 * fragment.
	 */
	private static final String ARG_SECTION_NUMBER = "section_number";

	private FragmentActivity activity;
	private View rootView;
	private ImageView image;
	private boolean attached;
	/**
	 * currentDegree holds the end angle of the last rotation so the next animation starts from it.
	 */
	private float currentDegree = 0f, presure = 0f;
	private SensorManager mSensorManager;
	private GPSFragment.SPEED speed;
	private List<Sensor> sensors;
	TextView tvHeading,tvPressure,tvAltitude;

	public void setActivity(FragmentActivity activity){
		this.activity = activity;
	}

	/**
	 * Returns a new instance of this fragment for the given section
	 * number.
	 */
	public static CompassFragment newInstance(int sectionNumber,FragmentActivity activity) {
		CompassFragment fragment = new CompassFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		fragment.setActivity(activity);
		return fragment;
	}

	@Override
	public void updateNetworkState(boolean isConnected) {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.activity_compass, container,
				false);
		getActivity().setTitle(getResources().getString(R.string.Compass));

		// Posting defers the read of the last stored location until the queued view work has run,
		// then hands it to updateGPSData.
		rootView.post(new Runnable() {
			@Override
			public void run() {
				Location data = LocationManager.getInstance().getLastLocation();
				if (data != null) {
					updateGPSData(data);
				}

			}
		});
		if (getActivity() != null) {
			AnalyticsUtils.sendScreen(getActivity(), "viewCompass");
		}
		
		image = rootView.findViewById(R.id.imageViewCompass);
		tvHeading = rootView.findViewById(R.id.tvHeading);
		tvPressure =rootView.findViewById(R.id.tvpressure);
		tvAltitude=rootView.findViewById(R.id.tvaltitude);

		boolean hasPressureSensor = false;
		if(getActivity()!=null){
			// mSensorManager is only assigned when an activity is present, yet onResume and
			// onPause use it without a check.
			mSensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
			sensors=mSensorManager.getSensorList(Sensor.TYPE_PRESSURE);
			if(sensors.size() >0){
				Sensor presurSensor=sensors.get(0);
				mSensorManager.registerListener(this, presurSensor, SensorManager.SENSOR_DELAY_NORMAL);
			}
			//check for built in pressure sensor
			List<Sensor> deviceSensors= mSensorManager.getSensorList(Sensor.TYPE_ALL);

			// Any pressure sensor in the full list sets hasPressureSensor; without one, the pressure
			// and altitude views are hidden.
			for (int i=0;i<deviceSensors.size();i++) {
				if (deviceSensors.get(i).getType() == Sensor.TYPE_PRESSURE) {
					hasPressureSensor = true;
					break;
				}
			}
		}
		if(!hasPressureSensor){
			tvPressure.setVisibility(View.INVISIBLE);
			tvAltitude.setVisibility(View.INVISIBLE);
		}

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The listener is registered again here because onPause removed it from every sensor.
		mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
				SensorManager.SENSOR_DELAY_GAME);
		mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE),
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
	public void onPause() {
		super.onPause();
		mSensorManager.unregisterListener(this);
	}


	@Override
	public void onDetach() {
		super.onDetach();
		attached = false;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		((SeaHelpActivity) activity).onSectionAttached(getArguments().getInt(ARG_SECTION_NUMBER));
		attached = true;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int i) {
	}

	@Override
	public void locationSettingUpdated() {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		Sensor sensor = event.sensor;
		if(sensor.getType() == Sensor.TYPE_PRESSURE) {
			float pressure = event.values[0];
			// values[0] is in hPa; against the standard sea-level pressure, a reading of exactly
			// that value gives an altitude of 0.
			float altitude = SensorManager.getAltitude(SensorManager.PRESSURE_STANDARD_ATMOSPHERE, pressure);
			tvPressure.setText(SeaHelpApplication.getContext().getResources().getString(R.string.pressure)+String.format(SeaHelpApplication.getContext().getResources().getString(R.string.pressures),""+Math.round(pressure)));
			tvAltitude.setText(SeaHelpApplication.getContext().getResources().getString(R.string.altitude)+String.format(SeaHelpApplication.getContext().getResources().getString(R.string.altitutes),""+Math.round(altitude)));
		}
		if (sensor.getType() == Sensor.TYPE_ORIENTATION) {
			// Shown in whole degrees, e.g. 270 gives "270°" and 45 gives "45°".
			float degree = Math.round(event.values[0]);
			tvHeading.setText((int) degree + "°");
			// create a rotation animation (reverse turn degree degrees)
			RotateAnimation ra = new RotateAnimation(currentDegree, -degree,
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
					0.5f);

			// how long the animation will take place
			ra.setDuration(210);

			// keep the end state after the animation finishes
			ra.setFillAfter(true);

			// Start the animation
			image.startAnimation(ra);
			currentDegree = -degree;
		}
	}

	@Override
	public boolean onBackPressed() {
		// nothing to do here...
		return false;
	}

	@Override
	public void updateGPSData(Location data) {
	}
}
