package galmelio.cameracompass;

import static galmelio.cameracompass.Phone.draw;
import static galmelio.cameracompass.Phone.feed;
import static galmelio.cameracompass.Phone.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import daltatix.LevelDrawable;
import galmelio.cameracompasslib.MainActivity;
import galmelio.cameracompasslib.MyCameraCompassView;
import galmelio.cameracompasslib.MyCameraPreView;
import galmelio.cameracompasslib.SharedPref;
import galmelio.mylib.SFX;
import priritix.MyButton;
import priritix.MyCompass;
import priritix.MyGeo;
import priritix.MyLevel;
import priritix.MyMF;

/** The compass screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityFreeTest extends RunningApp {

	/**
	 * Accelerometer values in m/s²; lying flat, gravity is all along z.
	 */
	private static final float[] FLAT = {0, 0, 9.81f};
	/**
	 * atan(1.70 / 9.66) is about 10.0 degrees of tilt about one axis, with the total still about
	 * 9.81.
	 */
	private static final float[] TILTED_X_10 = {1.70f, 0, 9.66f};
	/**
	 * Field values in µT: the horizontal part lies along +x, so north is to the right of the
	 * screen and the heading is 270.
	 */
	private static final float[] FIELD_NORTH_RIGHT = {30, 0, -30};
	/**
	 * Equal x and y parts put north 45 degrees between right and up; the horizontal strength is
	 * about 29.7, close to FIELD_NORTH_RIGHT's 30.
	 */
	private static final float[] FIELD_NORTH_UPPER_RIGHT = {21, 21, -30};

	@Test
	public void startShowsPortraitLayoutAndFirstDrawCreatesCompassScreen() {
		controller = Phone.start();
		MainActivityFree activity = controller.get();
		RelativeLayout rellayMyView = activity.findViewById(R.id.rellay_myViewLay);
		assertNotNull(activity.findViewById(R.id.linearLayout_ad));
		assertEquals(activity.myView, rellayMyView.getChildAt(0));
		assertTrue(activity.myView.getSurfaceViewThread().isRunning());
		assertFalse(activity.zCompass.isLandscapeMode());

		draw(activity);
		int compasses = 0, levels = 0, fields = 0, geos = 0, buttons = 0;
		// The first draw creates the drawables; each kind is counted here.
		for (Object o : activity.myView.ether.allPririTix) {
			if (o instanceof MyCompass) compasses++;
			if (o instanceof MyLevel) levels++;
			if (o instanceof MyMF) fields++;
			if (o instanceof MyGeo) geos++;
			if (o instanceof MyButton) buttons++;
		}
		assertEquals(1, compasses);
		assertEquals(2, levels);
		assertEquals(1, fields);
		assertEquals(1, geos);
		assertEquals(5, buttons);

		// A second start while the first is only paused. Destroying the first afterwards must not
		// take the second's sensors or layout away, as the assertion below checks.
		ActivityController<MainActivityFree> closed = controller.pause();
		controller = Phone.start();	// started again before the closed one has ended
		closed.stop().destroy();
		controller.pause().resume();
		feed(FLAT, FIELD_NORTH_RIGHT);
		assertEquals(270, controller.get().zCompass.degZ, 1);	// it has its own layout and sensors
	}

	@Test
	public void compassShowsHeadingWithDirectionLetter() {
		MainActivityFree activity = start();
		feed(FLAT, FIELD_NORTH_RIGHT);	// north to the right: the top of the phone points west
		draw(activity);
		assertEquals(270, activity.zCompass.degZ, 1);
		assertTrue(activity.zCompass.deviceOrientationFlat);
		assertEquals("W", ReflectionHelpers.getField(activity.myView.myCompass.drawable, "text"));

		feed(FLAT, new float[]{0, -30, -30});	// north to the bottom
		draw(activity);
		assertEquals(180, activity.zCompass.degZ, 1);
		assertEquals("S", ReflectionHelpers.getField(activity.myView.myCompass.drawable, "text"));
	}
	@Test
	public void levelShowsTiltOfBothAxesSwappedAndWithDecimalsWhenSet() {
		MainActivityFree activity = start();
		// atan(1.77 / 9.65) gives 10.4 degrees.
		feed(new float[]{1.77f, 0, 9.65f}, FIELD_NORTH_RIGHT);	// 10.4 degrees about one axis
		assertEquals(10.4, activity.xDegree, 0.1);
		assertEquals(0, activity.yDegree, 0.1);
		// Without decimals, 10.4 shows as 10.0.
		assertEquals(10.0, LevelDrawable.calcXandYofBallsForText()[0], 0.001);
		assertFalse(LevelDrawable.checkIfXisLevelled());
		assertTrue(LevelDrawable.checkIfYisLevelled());

		SharedPref.IS_WITH_DECIMAL = true;
		assertEquals(10.4, LevelDrawable.calcXandYofBallsForText()[0], 0.001);

		// Swapping puts the same tilt on the other axis and moves the levelled check with it.
		SharedPref.IS_SWAP_XY = true;
		feed(new float[]{1.77f, 0, 9.65f}, FIELD_NORTH_RIGHT);
		assertEquals(0, activity.xDegree, 0.1);
		assertEquals(10.4, activity.yDegree, 0.1);
		assertTrue(LevelDrawable.checkIfXisLevelled());
		assertFalse(LevelDrawable.checkIfYisLevelled());
	}

	@Test
	public void fieldStrengthFarFromExpectedShowsCalibrationToastAtMostEvery30Seconds() {
		MainActivityFree activity = start();
		// The warning waits 30 s after the last one. Setting the last time 31 s back lets the
		// first warning show now.
		ReflectionHelpers.setField(activity, "timeLastToastCalibrationWarning", System.currentTimeMillis() - 31000);	// 31 s after the start
		// sqrt(80² + 30²) = sqrt(7300), about 85.4, which is far from the expected strength.
		feed(FLAT, new float[]{0, 80, -30});
		assertEquals(85.4, activity.totalStrength, 0.1);
		assertEquals(activity.getString(R.string.mf_calibNote), ShadowToast.getTextOfLatestToast());
		int toasts = ShadowToast.shownToastCount();

		// A normal field and then a strong one again, within 30 s, must not give a second toast.
		feed(FLAT, FIELD_NORTH_RIGHT);
		feed(FLAT, new float[]{0, 80, -30});
		assertEquals(toasts, ShadowToast.shownToastCount());
	}

	@Test
	public void locationShowsFixInDegreesMinutesSecondsOrDecimalAlsoAfterPause() {
		Phone.grantLocation();
		MainActivityFree activity = start();
		Object geo = ReflectionHelpers.getField(activity.myView.myGeo, "drawable");
		// Before any fix the source text is the waiting note.
		assertEquals(activity.getString(R.string.geo_waitNote), ReflectionHelpers.getField(geo, "textSource"));

		Phone.fix(48.5, 16.25);
		draw(activity);
		assertEquals("GPS", ReflectionHelpers.getField(geo, "textSource"));
		// 48.5 degrees gives 48° 30' 0''; 16.25 below gives 16° 15' 0''.
		assertEquals("48° 30' 0'' N", ReflectionHelpers.getField(geo, "textGeoLat"));
		assertEquals("16° 15' 0'' O", ReflectionHelpers.getField(geo, "textGeoLong"));
		SharedPref.IS_LOCATION_WITH_DECIMAL = true;
		draw(activity);
		assertEquals("48.5° N", ReflectionHelpers.getField(geo, "textGeoLat"));

		// After pause and resume, new fixes must still reach the screen.
		controller.pause().resume().windowFocusChanged(true);	// a call comes in and goes
		draw(activity);
		Phone.fix(-33.75, 18.5);
		draw(activity);
		// A negative latitude is shown without its sign, with S.
		assertEquals("33.75° S", ReflectionHelpers.getField(geo, "textGeoLat"));

		// Each pass clicks the box once, so the first pass turns it off and the second turns it on
		// again.
		for (boolean show : new boolean[]{false, true}) {	// turned off and on again in the settings
			activity.openSettings(false);
			activity.findViewById(R.id.checkBox_settings_showLocation).performClick();
			activity.findViewById(R.id.set_btn_done).performClick();
			Phone.settle();
			assertEquals(show, SharedPref.SHOW_LOCATION);
		}
		draw(activity);
		Phone.fix(10.5, 20.25);
		draw(activity);
		assertEquals("10.5° N", ReflectionHelpers.getField(geo, "textGeoLat"));

		controller.pause().resume().windowFocusChanged(true);	// indoors after a pause: the last known gps fix, then the network's
		draw(activity);
		// After 1.5 s without a new fix, the carried-over fix is shown in parentheses.
		Phone.sleep(1500);
		draw(activity);
		assertEquals("(10.5° N)", ReflectionHelpers.getField(geo, "textGeoLat"));
		Phone.fix(LocationManager.NETWORK_PROVIDER, 12.5, 20.25);
		draw(activity);
		assertEquals("12.5° N", ReflectionHelpers.getField(geo, "textGeoLat"));
		assertEquals(activity.getString(R.string.geo_network), ReflectionHelpers.getField(geo, "textSource"));
	}

	@Test
	public void locationPermissionIsAskedAtStartAndRefusalGivesToast() {
		MainActivityFree activity = start();
		assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
		// The denied answer is given directly, as the permission dialog would.
		activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
				new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
		assertEquals(activity.getString(R.string.sensors_noPerm_location), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.gotPermissionLocation);
	}

	@Test
	public void calibrateTakesPresentTiltAsZeroAndSecondTapUndoesIt() {
		MainActivityFree activity = start();
		// The tilt is fed before the tap so the tap takes the present reading as zero.
		feed(TILTED_X_10, FIELD_NORTH_RIGHT);
		tap(activity, activity.myView.myBtnCalibration);
		feed(TILTED_X_10, FIELD_NORTH_RIGHT);
		assertTrue(SharedPref.IS_CALIBRATED);
		assertEquals(0, activity.xDegree, 0.01);
		// The heading at calibration, 270, is kept as the portrait offset.
		assertEquals(270, SharedPref.COMPASS_CAL_PORTRAIT, 1);

		tap(activity, activity.myView.myBtnCalibration);
		feed(TILTED_X_10, FIELD_NORTH_RIGHT);
		assertFalse(SharedPref.IS_CALIBRATED);
		assertEquals(10, activity.xDegree, 0.1);

		SharedPref.IS_PORTRAIT = false;	// saved as the app closes
		destroy();
		// Adds the landscape qualifier for the next start.
		RuntimeEnvironment.setQualifiers("+land");
		activity = start();
		feed(FLAT, FIELD_NORTH_UPPER_RIGHT);	// landscape: facing 45 degrees
		tap(activity, activity.myView.myBtnCalibration);
		feed(FLAT, FIELD_NORTH_UPPER_RIGHT);
		// Worked example: 45 - 90 = -45, and adding 360 gives 315.
		assertEquals(45, activity.zCompass.degZ, 1);
		assertEquals(315, SharedPref.COMPASS_CAL_PORTRAIT, 1);	// degZ - 90, kept within 0 to 360 so that its mark is drawn
	}

	@Test
	public void cameraButtonAsksPermissionThenSwitchesToPreviewAndBack() {
		// Robolectric reports no camera unless the feature is set, and without it the button only
		// shows a toast.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		MainActivityFree activity = start();
		tap(activity, activity.myView.myBtnCamera);
		assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

		controller.pause();	// the permission dialog covers the app
		// The permission is granted before the result is delivered, so a check by the app itself
		// also finds it.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
				new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
		controller.resume();
		Phone.idle();
		assertTrue(activity.mainView instanceof MyCameraCompassView);
		assertTrue(activity.rellayMyCameraView.getChildAt(0) instanceof MyCameraPreView);

		tap(activity, activity.myView.myBtnCamera);
		assertEquals(activity.myView, activity.mainView);
		assertFalse(SharedPref.IS_CAMERA_VIEW);
	}

	@Test
	public void cameraButtonWithoutCameraShowsToast() {
		MainActivityFree activity = start();
		tap(activity, activity.myView.myBtnCamera);
		assertEquals(activity.getString(R.string.cam_noCam), ShadowToast.getTextOfLatestToast());
		assertEquals(activity.myView, activity.mainView);
	}

	@Test
	public void soundButtonLoopsTheBeepOfWhatIsLevel() {
		MainActivityFree activity = start();
		tap(activity, activity.myView.myBtnSound);
		assertTrue(SharedPref.IS_INDICATION_ACOUSTICALLY);
		// With only y level one beep loops. With both level, a second one plays.
		feed(TILTED_X_10, FIELD_NORTH_RIGHT);	// only y is level
		draw(activity);
		assertTrue(shadowOf(soundPool(activity)).wasResourcePlayed(R.raw.b22));
		assertFalse(shadowOf(soundPool(activity)).wasResourcePlayed(R.raw.b32));
		feed(FLAT, FIELD_NORTH_RIGHT);
		draw(activity);
		assertTrue(shadowOf(soundPool(activity)).wasResourcePlayed(R.raw.b32));

		SFX sfx = ReflectionHelpers.getField(activity, "sfx");
		sfx.play(MainActivity.SOUND_2);
		// Played at rate 1, not sped up.
		assertEquals(1f, shadowOf(soundPool(activity)).getResourcePlaybacks(R.raw.b12).get(0).rate, 0);	// at its normal rate

		tap(activity, activity.myView.myBtnSound);
		assertFalse(SharedPref.IS_INDICATION_ACOUSTICALLY);
	}

	/**
	 * The SoundPool is reached through two private fields.
	 */
	private static android.media.SoundPool soundPool(MainActivityFree activity) {
		Object sfx = ReflectionHelpers.getField(activity, "sfx");
		return ReflectionHelpers.getField(sfx, "soundPool");
	}

	@Test
	public void colourButtonPicksColourAndSwipeChangesItsHueAndBrightness() {
		MainActivityFree activity = start();
		int color1 = activity.color1;
		int hue2 = SharedPref.COLOR_TWO, bright2 = SharedPref.BRIGHT_TWO;
		tap(activity, activity.myView.myBtnColor);
		assertEquals(activity.getString(R.string.main_swipeToChangeColor) + " 2", ShadowToast.getTextOfLatestToast());

		// A swipe from the compass centre of 90 px to the right and 30 px down is expected to give
		// hue +30 and brightness +10.
		float x = activity.myView.centerCompassX, y = activity.myView.centerCompassY;
		Phone.touch(activity, android.view.MotionEvent.ACTION_DOWN, x, y);
		Phone.touch(activity, android.view.MotionEvent.ACTION_MOVE, x + 90, y + 30);
		Phone.touch(activity, android.view.MotionEvent.ACTION_UP, x + 90, y + 30);
		assertEquals(hue2 + 30, SharedPref.COLOR_TWO);
		assertEquals(bright2 + 10, SharedPref.BRIGHT_TWO);
		assertEquals(activity.calcColorMain(false), activity.color2);
		assertEquals(activity.color2, (int) ReflectionHelpers.getField(activity.myView.myCompass.drawable, "color2"));
		// Only the colour chosen by the button changes.
		assertEquals(color1, activity.color1);

		tap(activity, activity.myView.myBtnColor);
		assertEquals(activity.getString(R.string.main_swipeToChangeColor) + " 1", ShadowToast.getTextOfLatestToast());
	}
}
