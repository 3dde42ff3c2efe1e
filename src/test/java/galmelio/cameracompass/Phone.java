/*
 * Test helpers that play the phone around MainActivityFree under Robolectric: sensors registers an
 * accelerometer and a magnetometer once, start builds the activity, feed pushes repeated readings,
 * fix simulates a location, and draw composes MyView's own drawing with the ad and settings views
 * into one bitmap. Most helpers end by idling the main looper, so posted work has run before the
 * caller asserts. startTheApp chains them from system properties and writes the last frame to
 * target/phone.png.
 */
package galmelio.cameracompass;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import priritix.MyButton;

/**
 * The phone for the app: sensors, a location fix, and a screen that MyView is drawn on as its surface would.
 * Run as the start command: mvn -q test -Dtest=Phone -Dacc=x,y,z -Dmag=x,y,z [-Dlat=.. -Dlon=..]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Phone {

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	static SensorManager sensors() {
		SensorManager sensors = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
		// Both sensors are added only when the accelerometer is missing, so repeated calls in one
		// test register no duplicates.
		if (sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null) {
			shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
			shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
		}
		return sensors;
	}

	static void grantLocation() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
	}

	static ActivityController<MainActivityFree> start() {
		// The sensors are added before setup, so they already exist when the activity starts.
		sensors();
		ActivityController<MainActivityFree> controller = Robolectric.buildActivity(MainActivityFree.class).setup();
		// Runs the tasks posted during create and resume.
		idle();
		return controller;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the app's own short-lived threads finish. */
	static void settle() {
		// Waits 600 ms of real time, because idling the looper does not wait for other threads;
		// sleep idles afterwards.
		sleep(600);
	}

	static void sleep(int millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		idle();
	}

	/** Feeds one reading per sensor, as often as the smoothing needs to settle on it. */
	static void feed(float[] acc, float[] mag) {
		SensorManager sensors = sensors();
		// Forty rounds, each sending the accelerometer reading and then the magnetometer reading.
		for (int i = 0; i < 40; i++) {
			send(sensors, Sensor.TYPE_ACCELEROMETER, acc);
			send(sensors, Sensor.TYPE_MAGNETIC_FIELD, mag);
		}
	}

	private static void send(SensorManager sensors, int type, float[] values) {
		Sensor sensor = sensors.getDefaultSensor(type);
		// Timestamps with the elapsed-realtime clock in nanoseconds, the unit and base that
		// SensorEvent timestamps use.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).setTimestamp(SystemClock.elapsedRealtimeNanos()).build(), sensor);
	}

	static void fix(double lat, double lon) {
		fix(LocationManager.GPS_PROVIDER, lat, lon);
	}

	static void fix(String provider, double lat, double lon) {
		Location location = new Location(provider);
		location.setLatitude(lat);
		location.setLongitude(lon);
		// Sets both the wall-clock time and the elapsed time so the fix looks current to any code
		// that checks its age.
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		idle();
	}

	/** Draws MyView as its surface would, then the window's own views over it. */
	static Bitmap draw(MainActivityFree activity) {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		// Four passes over the same bitmap, with the looper run between them, so work posted by
		// one pass shows in the next.
		for (int i = 0; i < 4; i++) {
			Canvas canvas = new Canvas(bitmap);
			// MyView is drawn by calling its onDraw directly, as its surface would; the other two
			// go through View.draw, which also paints backgrounds and children.
			drawAt(canvas, activity.myView, false);
			drawAt(canvas, activity.linlayAd, true);
			drawAt(canvas, activity.findViewById(galmelio.camcompasslib.R.id.rellay_settings), true);
			idle();
		}
		return bitmap;
	}

	private static void drawAt(Canvas canvas, View view, boolean asView) {
		int[] xy = new int[2];
		view.getLocationInWindow(xy);
		canvas.save();
		// Moves the origin to the view's window position, so drawing that starts at 0,0 lands
		// where the view sits on screen.
		canvas.translate(xy[0], xy[1]);
		if (asView) view.draw(canvas);
		else ((galmelio.cameracompasslib.MyView) view).onDraw(canvas);
		canvas.restore();
	}

	/** A finger's tap on one of MyView's round buttons. */
	static void tap(MainActivityFree activity, MyButton button) {
		// Sends down and then up at the button's centre, both straight to MyView.onTouchEvent
		// without any hit testing.
		touch(activity, MotionEvent.ACTION_DOWN, button.bounds.centerX(), button.bounds.centerY());
		touch(activity, MotionEvent.ACTION_UP, button.bounds.centerX(), button.bounds.centerY());
	}

	static void touch(MainActivityFree activity, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
		activity.myView.onTouchEvent(event);
		event.recycle();
		idle();
	}

	static float[] floats(String csv) {
		String[] parts = csv.split(",");
		float[] values = new float[parts.length];
		// Each part is trimmed, so "0, 0, 9.81" parses too; a part that is not a number throws
		// NumberFormatException.
		for (int i = 0; i < parts.length; i++) values[i] = Float.parseFloat(parts[i].trim());
		return values;
	}

	@Test
	public void startTheApp() throws Exception {
		String lat = System.getProperty("lat"), lon = System.getProperty("lon");
		// Location permission is granted before the start, and only when both coordinates are
		// given.
		if (lat != null && lon != null) grantLocation();
		MainActivityFree activity = start().get();
		// Without properties the accelerometer reads 0,0,9.81, which is gravity along z.
		feed(floats(System.getProperty("acc", "0,0,9.81")), floats(System.getProperty("mag", "0,30,-30")));
		draw(activity);
		if (lat != null && lon != null) fix(Double.parseDouble(lat), Double.parseDouble(lon));
		// Gives the app's threads 1.5 s of real time, then runs what they posted.
		Thread.sleep(1500);
		idle();
		// Printed as an absolute path so the caller can find the image.
		File png = new File("target/phone.png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(png)) {
			draw(activity).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("PNG: " + png);
	}
}
