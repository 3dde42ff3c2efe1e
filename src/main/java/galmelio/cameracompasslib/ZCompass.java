/*
 * Turns smoothed accelerometer and magnetometer samples into azimuth, pitch and roll in degrees,
 * plus tilt angles for compass and level displays. Each receive method stores its sensor's running
 * average and recalculates orientation once the other sensor has also delivered, so the public
 * fields always hold the latest results. Magnetometer samples also feed a check that compares the
 * measured field strength with the expected geomagnetic strength. Listener callbacks fire only
 * when the calibration warning or the flat-orientation flag changes state.
 */
package galmelio.cameracompasslib;

import android.hardware.SensorEvent;
import android.hardware.SensorManager;

public class ZCompass {
	public static final float PI = (float) Math.PI;

	public abstract static class ZCompassListener {
		public abstract void onCalibrationWarningChanged(boolean warningOn);
		public abstract void onDeviceOrientationFlatChanged(boolean orientationFlat);
	}
	
	/**
	 * Both smoothers are replaced by setSmoothenSteps, which discards any averaged history.
	 */
	private Smoothie						smoothieMagnetic, smoothieGravity;
	/**
	 * gravity and magnetic stay null until their first event, and calculateOrientation runs only
	 * when both are set; a non-null calibration is subtracted from degX and degY.
	 */
	private float[]							gravity, magnetic, calibration;
	private float[]							orientation = new float[3]; //azimuth, pitch, roll
	/**
	 * Both matrices have 16 elements, the 4x4 form SensorManager accepts; inR holds the raw
	 * rotation and outR the remapped one.
	 */
	private float[]							inR = new float[16];
	private float[]							outR = new float[16];
	private boolean							landscapeMode;
	private int								smoothenSteps;
	private ZCompassListener				listener;

	public float							azimuth, pitch, roll;
	public float							strengthOfMagneticField;
	public float                        	strengthOfGeomagneticField = 45; //depends on location, 25-65
	public float							calibrationThreshold = 20; //lower, smaller then this: ok, greater: warning
	/**
	 * The count must exceed this value, so with 20 the warning appears on the 21st consecutive
	 * out-of-range reading.
	 */
	public int								minValuesForCalibrationWarning = 20; //times needed, before warning shows
	
	private int								calibrationWarningCount = 0;
	public boolean							calibrationWarning;
	public boolean							enableCalibrationWarning;

	public boolean 							deviceOrientationFlat;
	
	//compass axis data änderungen in neuen membervariablen, bei onEvent berechnen, damit man es im gui thread schneller holen kann.
	public float 							degX,degY,degZ, ax,ay,az, degXY;
    public ZCompass() {
    	setSmoothenSteps(20);
	}
    
    public void receiveAccelerometerEvent(SensorEvent event) {
    	smoothieGravity.receiveValues(event.values);
    	gravity = smoothieGravity.average;
    	// Maps device axes to screen axes so degX, degY and degXY follow the displayed
    	// orientation.
    	if (landscapeMode) {
    		ax = gravity[0]; 
    		ay = - gravity[1];
    		az = gravity[2];
    	}
    	else {
    		ay = gravity[0]; 
    		ax = gravity[1];
    		az = gravity[2];
    	}
    	if (magnetic != null) calculateOrientation();
    }
    
	public void receiveMagneticFieldEvent(SensorEvent event) {
		smoothieMagnetic.receiveValues(event.values);
		magnetic = smoothieMagnetic.average;
		// Example: averaged values (30, 0, 40) give a strength of 50.
		strengthOfMagneticField = (float) Math.sqrt(magnetic[0]*magnetic[0]+magnetic[1]*magnetic[1]+magnetic[2]*magnetic[2]);
		handleCalibrationWarning();
		if (gravity != null) calculateOrientation();
    }
	
	private void handleCalibrationWarning() {
		if (! enableCalibrationWarning) return;
		
		// Example: with the defaults a strength of 70 deviates by 25, which is more than 20, so it
		// counts; any in-range reading resets the count and clears the warning.
		if (Math.abs(strengthOfMagneticField - strengthOfGeomagneticField) > calibrationThreshold) {
			calibrationWarningCount++;
			if (!calibrationWarning && calibrationWarningCount > minValuesForCalibrationWarning) {
				calibrationWarning = true;
				if (listener != null) listener.onCalibrationWarningChanged(calibrationWarning);
			}
		}
		else {
			calibrationWarningCount = 0;
			if (calibrationWarning) {
				calibrationWarning = false;
				if (listener != null) listener.onCalibrationWarningChanged(calibrationWarning);
			}
		}
	}
	
    @SuppressWarnings("deprecation")
	private void calculateOrientation() {
			// getRotationMatrix returns false when it cannot build a matrix, and then every output
			// keeps its previous value.
			if (SensorManager.getRotationMatrix(inR, null, gravity, magnetic)) {
				SensorManager.remapCoordinateSystem(inR, SensorManager.AXIS_Z, SensorManager.AXIS_MINUS_X, outR);
				SensorManager.getOrientation(outR, orientation);
				azimuth = (float) Math.toDegrees(orientation[0]); 
				pitch = (float) Math.toDegrees(orientation[1]);
				roll = (float) Math.toDegrees(orientation[2]);
				
				if (Math.abs(pitch) > 77) { //device is on flat position, azimuth is wrong, try another formula
					if (! deviceOrientationFlat) {
						deviceOrientationFlat = true;
						if (listener != null) listener.onDeviceOrientationFlatChanged(deviceOrientationFlat);
					}
					// Recomputes with the unremapped matrix, since the remapped azimuth is
					// unreliable beyond 77 degrees of pitch.
					if (SensorManager.getRotationMatrix(inR, null, gravity, magnetic)) {
						SensorManager.getOrientation(inR, orientation);
						azimuth = (float) Math.toDegrees(orientation[0]);
						pitch = (float) Math.toDegrees(orientation[1]);
						roll = (float) Math.toDegrees(orientation[2]);
						
					
						if (landscapeMode) {
							// Wraps into the -180 to 180 range, for example 120 becomes 210 and
							// then -150.
							azimuth += 90.0f;
							if (azimuth > 180.0f) azimuth -= 360.0f;							
						}
					}
				}
				else {
					if (deviceOrientationFlat) {
						deviceOrientationFlat = false;
						if (listener != null) listener.onDeviceOrientationFlatChanged(deviceOrientationFlat);
					}
				}
				
	    	//compass
				degX = 57.29577951f * (float) Math.atan2(ay,az+ax);
				degY = 57.29577951f * (float) Math.atan2(ax,az+ay);
				degZ = azimuth; 
				if (calibration != null) {
					degX -= calibration[0];					
					degY -= calibration[1];
					// Example: -170 minus an offset of 20 gives -190, which becomes 170.
					if (degX < -180) degX += 360;
					else if (degX > 180) degX -= 360;
					if (degY < -180) degY += 360;
					else if (degY > 180) degY -= 360;						
				}
				// Shifts the heading into 0 to 360, for example -90 becomes 270.
				if (degZ < 0) degZ += 360;
			//level
				float deg = (float) Math.atan2(ay, ax);
				degXY = (180.0f * deg) / PI;
	    	}
    }

//Getter Setter
	public int getSmoothenSteps() {
		return smoothenSteps;
	}

	public void setSmoothenSteps(int smoothenSteps) {
		this.smoothenSteps = smoothenSteps;
		// Each Smoothie averages 3 channels over the given step count; the constructor calls this
		// method, so the smoothers exist before any event arrives.
		smoothieMagnetic = new Smoothie(3,smoothenSteps);
    	smoothieGravity = new Smoothie(3,smoothenSteps);
	}

	public boolean isLandscapeMode() {
		return landscapeMode;
	}

	public void setLandscapeMode(boolean landscapeMode) {
		this.landscapeMode = landscapeMode;
	}

	public ZCompassListener getListener() {
		return listener;
	}

	public void setListener(ZCompassListener listener) {
		this.listener = listener;
	}
}
