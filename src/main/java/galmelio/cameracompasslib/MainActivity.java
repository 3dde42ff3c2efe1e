/*
 * Base activity for a compass screen that can draw either on a plain surface view or over a live
 * camera preview. onCreate loads the saved settings, builds a ZCompass and two sensor listeners.
 * onResume registers those listeners, rebuilds the views and restores the settings panel; onPause
 * undoes this, releases the camera and saves the settings. Each magnetometer or accelerometer
 * event goes into ZCompass, and myCalc turns it into calibrated and optionally swapped tilt angles
 * that myView redraws. A sliding settings panel, the ad strip height, the colours and looping beep
 * sounds are all driven by the static SharedPref values.
 */
package galmelio.cameracompasslib;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import galmelio.camcompasslib.R;
import galmelio.handy.playstore.PlayStore;
import galmelio.handy.rateapp.ManageRateApp;
import galmelio.handy.stuff.Stuff;
import galmelio.mylib.SFX;
import galmelio.mylibsurfaceview.MySurfaceView;
import galmelio.mylibsurfaceview.SurfaceViewActivity;

import priritix.MyBaseObject;
import priritix.MyCompass;

/**
 * Subclasses only have to supply showConsentStuff; everything else, including the lifecycle
 * handling, lives here.
 */
public abstract class MainActivity extends SurfaceViewActivity {
    /**
     * Set to the newest activity in onCreate. The calibration-toast listener and closeSettings
     * reach the activity through it rather than through this.
     */
    public static MainActivity INSTANCE;

    private Sensor sensorOrient;
    private SensorManager sensorManager;
    private SensorEventListener sensorEventListenerOrient;
    private Sensor sensorAcc;
    private SensorEventListener sensorEventListenerAcc;

    private TranslateAnimation taOpen;
    private TranslateAnimation taClose;

    public MyView myView;
    public MyCameraPreView myCameraPreview;

    private SFX sfx;
    private Settings settings;
    public ZCompass zCompass;

    //basics
    public static String PACKAGENAME;
    /**
     * Set by startCalibration and consumed by the next myCalc call, which stores the current tilt
     * and heading as the new zero and then clears it.
     */
    public boolean doCalibrate;

    /**
     * Tilt in degrees, relative to the calibration offsets when IS_CALIBRATED is set, and with the
     * axes rotated when IS_SWAP_XY is set. Both sensor listeners write it.
     */
    public float xDegree;
    public float yDegree;
    /**
     * Copied from ZCompass on every magnetometer event.
     */
    public float totalStrength;

    private int color;
    /**
     * Static, and kept true across onPause on purpose so that onResume can reopen the panel
     * without animation.
     */
    protected static boolean SETTINGS_ARE_OPEN = false;
    private View viewSettings;
    /**
     * Below Android M both flags are set true in onCreate, because runtime permissions do not
     * exist there.
     */
    public boolean gotPermissionCamera;
    public boolean gotPermissionLocation;
    public boolean isPayVersion;

    private RelativeLayout rellaySettings;
    public RelativeLayout rellayMyView;
    public RelativeLayout rellayMyCameraView;
    public LinearLayout linlayAd;
    /**
     * Pixel height reserved for the ad strip. updateLayout applies it as the bottom margin of
     * rellayMyView; it is 0 in the pay version.
     */
    public int heightAd;

    /**
     * color1Full is the pure hue of SharedPref.COLOR. color1 and color2 come from calcColorMain
     * for the first and second colour settings.
     */
    public int color1Full;
    public int color1;
    public int color2;

    //sounds
    public static final int SOUND_1 = 1;
    public static final int SOUND_2 = 2;
    public static final int SOUND_3 = 3;

    /**
     * Stream ids returned by sfx.play. A value of 0 means that beep is not playing now.
     */
    private int streamBeep1;
    private int streamBeep2;
    private int streamBeep3;

    //Private main
    private float value;
    private int bright;
    private float saturation;

    /**
     * Scratch holder for the axis swap in myCalc.
     */
    private float oldXDegree;

    /**
     * Limits how many times createViews re-inflates the layout when the containers are missing.
     * doCreateLayout calls back into createViews, so the counter also bounds that recursion to 5
     * rounds.
     */
    private int shitCounter;

    /**
     * Matched in onRequestPermissionsResult to tell the camera and location answers apart.
     */
    private static int REQUEST_CODE_ASK_PERMISSION_CAMERA = 141;
    private static int REQUEST_CODE_ASK_PERMISSION_LOCATION = 232;

    //screen size
    private float widthInch;
    private float heightInch;
    private float diaInch;

    private Toast toastWarningCalibration;
    /**
     * Time of the last calibration toast. Warnings are throttled to one per 30 000 ms.
     */
    private long timeLastToastCalibrationWarning;

    /**
     * Cleared in onPause so that onResume rebuilds the views each time it runs.
     */
    protected boolean viewsAreCreated;

    private RelativeLayout.LayoutParams layoutParams;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Resetting here gives each new activity instance a fresh set of five layout retries.
        shitCounter = 0;

        INSTANCE = this;

        // The settings must be loaded before the orientation and screen flags below are copied,
        // since super.onCreate reads those fields.
        SharedPref.loadSharedPref(this);

        // A camera left open in the static CamStuff holder by an earlier instance is released
        // before anything opens it again.
        if (CamStuff.CAMERA != null) {
            CamStuff.CAMERA.release();
            CamStuff.CAMERA = null;
        }

        // These fields and the two layout ids are used by super.onCreate, so they must be assigned
        // before the call at 141.
        isPortrait = SharedPref.IS_PORTRAIT;
        isKeepScreenOn = SharedPref.IS_KEEP_SCREEN_ON;
        layoutIdPortrait = R.layout.activity_main;
        layoutIdLandscape = R.layout.activity_main_landscape;
        if (SharedPref.IS_SHOW_STATUS_BAR) getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        else getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            gotPermissionCamera = true;
            gotPermissionLocation = true;
        }
        super.onCreate(savedInstanceState);
        // The base class sets layoutWasCreated; when it is false the compass, sensors and rate
        // counter are not set up at all.
        if (layoutWasCreated) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Location is requested right away if missing. The camera permission is only
                // checked here and is requested later through checkForPermissionCamera.
                if (!locationPermIsGranted()) checkForPermissionLocation();
                gotPermissionCamera = cameraPermIsGranted();
            }
            // ZCompass must exist before the sensor listeners are built, because both listeners
            // call it unconditionally.
            zCompass = new ZCompass();
            zCompass.setSmoothenSteps(SharedPref.PRECISION);
            zCompass.setLandscapeMode(!SharedPref.IS_PORTRAIT);
            zCompass.enableCalibrationWarning = true;
            zCompass.setListener(new ZCompass.ZCompassListener() {
                @Override
                public void onDeviceOrientationFlatChanged(boolean deviceIsFlat) {

                }

                @Override
                public void onCalibrationWarningChanged(boolean warning) {
                    // A toast appears only if the user enabled the note, the activity is alive,
                    // the views exist, the settings panel is closed, and at least 30 s have passed
                    // since the last one.
                    if (warning &&
                            SharedPref.IS_SHOW_MFCAL_NOTE &&
                            !MainActivity.INSTANCE.isFinishing() &&
                            rellayMyView != null &&
                            !SETTINGS_ARE_OPEN &&
                            System.currentTimeMillis() - timeLastToastCalibrationWarning >= 30000){
                            timeLastToastCalibrationWarning = System.currentTimeMillis();
                            toastWarningCalibration = Toast.makeText(MainActivity.INSTANCE, getResources().getString(R.string.mf_calibNote), Toast.LENGTH_SHORT);
                            toastWarningCalibration.setGravity(Gravity.CENTER, 0, 0);
                            toastWarningCalibration.show();
                        }
                }
            });

            // If sensor setup throws, a no-sensors toast is shown instead of crashing. The try
            // around registration in onResume absorbs the same failure later.
            try {
                initSensorMagField();
                initSensorAccelerometer();
            } catch (Exception ex) {
                Toast toast =  Toast.makeText(this, getResources().getString(R.string.sensors_noSensors), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }

            ManageRateApp.countOnCreateForRateDialog(this);
        }
    }

    @Override
    public void onResume() { // wird angezeigt
        if (layoutWasCreated) {
            // The location permission is re-read on every resume so that the flag follows the
            // current system state.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) gotPermissionLocation = locationPermIsGranted();
            // Resetting the timestamp means no calibration toast appears during the first 30 s
            // after each resume.
            timeLastToastCalibrationWarning = System.currentTimeMillis();
            try {
                sensorManager.registerListener(sensorEventListenerOrient, sensorOrient,
                        SensorManager.SENSOR_DELAY_GAME);
                sensorManager.registerListener(sensorEventListenerAcc, sensorAcc,
                        SensorManager.SENSOR_DELAY_GAME);
            } catch (Exception ignored) {
            }
            // The settings are reloaded because the static values may have been changed or saved
            // while the activity was paused.
            SharedPref.loadSharedPref(this);
            if (myView != null) {
                // onPause clears viewsAreCreated, so this rebuilds the views on each resume once
                // myView exists.
                if (!viewsAreCreated) createViews();
                myView.setDoAlwaysDraw(false);
                myView.setDoDrawFPS(false);
            }
            // A null mainView means the layout was never built, so the full layout setup runs
            // instead of just restarting the camera view thread.
            if (mainView != null) {
                if (SharedPref.IS_CAMERA_VIEW) ((MyCameraCompassView) mainView).startThread();
            } else {
                doCreateLayout();
            }
        }
        super.onResume();

        if (layoutWasCreated) {
            // onPause closed the panel but left the flag true, so the panel is rebuilt here
            // without animation.
            if (SETTINGS_ARE_OPEN) {
                openSettings(false);
            }
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            manageSoundStuff();
            ManageRateApp.manageRateDialog(this, PACKAGENAME, 10, true, false);
            // INIT_CAM_WAS_CALLED is cleared in every onPause, so in camera mode the camera is
            // initialised again after each pause.
            if (SharedPref.IS_CAMERA_VIEW) {
                if (!CamStuff.INIT_CAM_WAS_CALLED) {
                    CamStuff.initCam(this);
                }
            }
            updateLayout();
        }
    }

    @Override
    public void onPause() { // wird nicht mehr angezeigt
        // Sensor listeners are unregistered even when the layout was never created, since
        // sensorManager may already exist.
        super.onPause();
        try {
            if (sensorManager != null) {
                sensorManager.unregisterListener(sensorEventListenerOrient, sensorOrient);
                sensorManager.unregisterListener(sensorEventListenerAcc, sensorAcc);
            }
        } catch (Exception ignored) {
        }
        if (layoutWasCreated) {
            //do not destroy views or any other graphic related viewsAreCreated code here!!!
            //do never change layout params
            viewsAreCreated = false;
            // closeSettings clears the flag, so it is set back to true to mark the panel for
            // reopening in onResume.
            if (SETTINGS_ARE_OPEN) {
                closeSettings(false);
                SETTINGS_ARE_OPEN = true;
            }
            shutdownSound();
            if (mainView != null && mainView instanceof MyCameraCompassView) ((MyCameraCompassView) mainView).stopThread();
            if (myView != null && myView.myGeo != null && myView.myGeo.locationManager != null) myView.myGeo.stopLocation();
        }
        // The camera is released and the flag reset whatever the layout state, so that the next
        // resume opens it again.
        CamStuff.releaseCamAndStopPreview();
        CamStuff.INIT_CAM_WAS_CALLED = false;
        SharedPref.saveSharedPref(this);
    }

    @Override
    public void onDestroy() { // App wird beendet
        if (layoutWasCreated) {
            SharedPref.saveSharedPref(this);
            if (myView != null) {
                // Every bitmap collected in myView.ether is recycled, and the list is emptied so
                // none is recycled twice.
                for (Bitmap bmp : myView.ether.allMyBitmaps) bmp.recycle();
                myView.ether.allMyBitmaps.clear();
            }
        }
        super.onDestroy();
        shutdownSound();
        layoutWasCreated = false;
        MyCameraCompassView.RUNNING_COMPASS = false;
    }

    public abstract void showConsentStuff(boolean btnPressed);

    @Override
    public void onBackPressed() { //BackPressed
        // Back closes the settings panel first. Only when the panel is already closed does it
        // leave the activity.
        if (SETTINGS_ARE_OPEN) {
            closeSettings(true);
            Toast toast = Toast.makeText(this, getResources().getString(R.string.set_hint_settingsWereSaved), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP, 0, 20);
            toast.show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) { //WindowFocusChanged
        super.onWindowFocusChanged(hasFocus);
        // Each time the window regains focus, the didGetLocation flag on myGeo is cleared.
        if (hasFocus && myView != null && myView.myGeo != null) myView.myGeo.didGetLocation = false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) { //OptionsMenu
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) { //OptionsItemSelected
        // Returns true for the three items handled here; any other item defers to the base class
        // result.
        boolean doContinue = true;
        if (item.getItemId() == R.id.menu_settings) {
            openSettings(true);
        } else if (item.getItemId() == R.id.menu_rateApp) {
            PlayStore.goToRateApp(this, PACKAGENAME);
        } else if (item.getItemId() == R.id.menu_moreApps) {
            PlayStore.goToDeveloperPage(this);
        } else {
            doContinue = super.onOptionsItemSelected(item);
        }
        return doContinue;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[],
                                           int[] grantResults) {
        // An empty result array means the request was cancelled, so nothing changes. Only the
        // first result is inspected below.
        if (permissions.length == 0 || grantResults.length == 0) return;
        if (requestCode == REQUEST_CODE_ASK_PERMISSION_CAMERA) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                this.gotPermissionCamera = true;
                // A camera grant flips IS_CAMERA_VIEW and saves it, so the mode the user asked for
                // is stored for the next time the views are built.
                SharedPref.IS_CAMERA_VIEW = !SharedPref.IS_CAMERA_VIEW;
                SharedPref.saveSharedPref(MainActivity.INSTANCE);
            } else {
                gotPermissionCamera = false;
                Toast.makeText(this, getResources().getString(R.string.sensors_noPerm_camera), Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == REQUEST_CODE_ASK_PERMISSION_LOCATION) {
            if (grantResults[0] ==  PackageManager.PERMISSION_GRANTED) {
                gotPermissionLocation = true;
            } else {
                Toast.makeText(this, getResources().getString(R.string.sensors_noPerm_location), Toast.LENGTH_SHORT).show();
                gotPermissionLocation = false;
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean locationPermIsGranted() {
        return checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void checkForPermissionLocation() {
        if (locationPermIsGranted()) {
            gotPermissionLocation = true;
        } else {
            gotPermissionLocation = false;
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    REQUEST_CODE_ASK_PERMISSION_LOCATION);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean cameraPermIsGranted() {
        return checkSelfPermission(Manifest.permission.CAMERA) ==
                PackageManager.PERMISSION_GRANTED;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void checkForPermissionCamera(boolean requestPermissionIfNotGranted) {
        // When the permission is already held, the views switch at once and the camera button icon
        // is set to match the new mode. Otherwise the request's outcome arrives in
        // onRequestPermissionsResult.
        if (cameraPermIsGranted()) {
            this.gotPermissionCamera = true;
            switchViews();
            if (myView != null && myView.myBtnCamera != null) myView.myBtnCamera.useIcon2 = !SharedPref.IS_CAMERA_VIEW;
        } else {
            gotPermissionCamera = false;
            if (requestPermissionIfNotGranted) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_ASK_PERMISSION_CAMERA);
            }
        }
    }

    @Override
    public void doCreateLayout() {

        // Looks up the three containers: the compass view, the camera preview and the settings
        // overlay. In the pay version the ad strip is hidden before the views are created.
        rellayMyView = findViewById(R.id.rellay_myViewLay);
        rellayMyCameraView = findViewById(R.id.rellay_myCameraViewLay);
        rellaySettings = findViewById(R.id.rellay_settings);

        linlayAd = findViewById(R.id.linearLayout_ad);
        if (isPayVersion) linlayAd.setVisibility(View.GONE);

        createViews();
        updateLayout();
    }

    public void switchViews() {
        // The flag is flipped first, so its new value tells which thread to stop. If it is now
        // true, the surface view was running and its thread stops; if false, the camera compass
        // view's thread stops.
        SharedPref.IS_CAMERA_VIEW = !SharedPref.IS_CAMERA_VIEW;
        if (SharedPref.IS_CAMERA_VIEW) ((MySurfaceView) mainView).stopSurfaceViewThread();
        else ((MyCameraCompassView) mainView).stopThread();
        // createViews replaces mainView, so the casts on the next lines apply to the newly built
        // view.
        createViews();
        if (SharedPref.IS_CAMERA_VIEW) ((MyCameraCompassView) mainView).startThread();
        else ((MySurfaceView) mainView).startSurfaceViewThread();
    }

    public void createViews() {
        // Missing containers mean the content view is not set yet. The layout for the saved
        // orientation is inflated, then doCreateLayout finds the containers and calls back into
        // this method.
        if (rellayMyView == null) {
            if (shitCounter < 5) {
                shitCounter++;
                if (SharedPref.IS_PORTRAIT) {
                    setContentView(layoutIdPortrait);
                } else {
                    setContentView(layoutIdLandscape);
                }
                doCreateLayout();
            }
        }
        // Both containers are emptied and the camera released before a new mainView is attached,
        // so only one compass view and at most one preview exist.
        rellayMyView.removeAllViews();
        rellayMyCameraView.removeAllViews();
        CamStuff.releaseCamAndStopPreview();

        // myView is created once and reused. In camera mode MyCameraCompassView draws it over a
        // separate MyCameraPreView placed in the camera container.
        if (myView == null) myView = new MyView(this);
        if (SharedPref.IS_CAMERA_VIEW) {
            CamStuff.initCam(this);
            mainView = new MyCameraCompassView(this, myView);
            rellayMyCameraView.addView(new MyCameraPreView(this));
        } else {
            mainView = myView;
            if (myView.myBtnCamera != null) myView.myBtnCamera.useIcon2 = true;
        }
        rellayMyView.addView(mainView);
        viewsAreCreated = true;
    }

    public void updateLayout() {
        // Nothing can be sized before doCreateLayout has found the ad strip.
        if (linlayAd == null) return;

        if (isPayVersion) {
            linlayAd.setVisibility(View.GONE);
            heightAd = 0;
        } else {
            if (linlayAd == null) return;
            linlayAd.setVisibility(View.VISIBLE);

            // The measured height is used only when it is positive, differs from the current value
            // and passes isLinlayAdHeightSet. Otherwise a preset height for the orientation is
            // used; for example a strip measuring 0 before layout gets AD_HEIGHT_PORTRAIT_STANDARD
            // in portrait.
            if (linlayAd.getHeight() > 0 && linlayAd.getHeight() != heightAd &&
                    isLinlayAdHeightSet()) {
                heightAd = linlayAd.getHeight();
            } else if (SharedPref.IS_PORTRAIT) {
                heightAd = SharedPref.AD_HEIGHT_PORTRAIT_STANDARD;
            } else {
                heightAd = SharedPref.AD_HEIGHT_LANDSCAPE_STANDARD;
            }
        }
        // The bottom margin keeps the compass container from lying under the ad strip.
        layoutParams = (RelativeLayout.LayoutParams) rellayMyView.getLayoutParams();
        layoutParams.bottomMargin = heightAd;
        rellayMyView.setLayoutParams(layoutParams);
        updateColors();
        if (myView != null) {
            // doUpdateDimensions makes myView recompute its sizes before the forced redraw.
            myView.doUpdateDimensions = true;
            if (myView.myBtnCamera != null) myView.myBtnCamera.useIcon2 = !SharedPref.IS_CAMERA_VIEW;
            myView.drawOnce();
        }
    }

    /**
     * A height equal to the display density, either truncated to an int or passed through
     * Stuff.round with 0 places, is treated as not yet measured. With density 2.625, heights of 2
     * and 3 pixels are both rejected.
     */
    public boolean isLinlayAdHeightSet() {
        return isPayVersion ||
                (linlayAd.getHeight() != (int) getResources().getDisplayMetrics().density
                        && linlayAd.getHeight() != (int) Stuff.round(getResources().getDisplayMetrics().density, 0));
    }

    /**
     * myView must already exist, since every MyBaseObject in its ether is asked to refresh its
     * colours from color1 and color2.
     */
    public void updateColors() {
        color1Full = Color.HSVToColor(new float[]{SharedPref.COLOR, 1f, 1f});
        color1 = calcColorMain(true);
        color2 = calcColorMain(false);
        for (MyBaseObject mbo : myView.ether.allPririTix) mbo.updateColors();
    }

    /**
     * A brightness below 100 raises saturation at full value; from 100 up, saturation stays at 1
     * and value falls. For example, 50 gives s=0.5, v=1, 150 gives s=1, v=0.5, and 200 gives v=0,
     * which is black.
     */
    public int calcColorMain(boolean mainColor) {
        bright = mainColor ? SharedPref.BRIGHT : SharedPref.BRIGHT_TWO;
        color = mainColor ? SharedPref.COLOR : SharedPref.COLOR_TWO;
        saturation = 0;
        value = 0;
        if (bright < 100) {
            saturation = bright / 100f;
            value = 1;
        } else {
            saturation = 1;
            value = 1 - ((float) bright - 100f) / 100f;
        }
        return Color.HSVToColor(new float[]{color, saturation, value});
    }

    public void initSensorMagField() {
        // Both init methods fetch the same SENSOR_SERVICE. Registration happens only in onResume,
        // not here.
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        sensorOrient = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

        sensorEventListenerOrient = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                // ZCompass receives the raw event first, so the strength and angles read next
                // reflect this reading before the view redraws.
                zCompass.receiveMagneticFieldEvent(event);
                totalStrength = zCompass.strengthOfMagneticField;
                myCalc();
                if (myView != null) myView.drawOnce();
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        };
    }

    public void initSensorAccelerometer() {
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        sensorAcc = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        sensorEventListenerAcc = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                // degX and degY are copied here, but myCalc overwrites them right away with the
                // calibrated and swapped values.
                zCompass.receiveAccelerometerEvent(event);
                xDegree = zCompass.degX;
                yDegree = zCompass.degY;
                myCalc();
                if (myView != null) myView.drawOnce();
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        };
    }

    private void myCalc() {
        // A one-shot capture stores the current tilt as the zero point and the heading as an
        // offset. In landscape the heading is shifted by 90 first; for example degZ 30 gives -60,
        // which the wrap below turns into 300.
        if (doCalibrate) {
            SharedPref.X_DEGREE_CAL = zCompass.degX;
            SharedPref.Y_DEGREE_CAL = zCompass.degY;
            if (SharedPref.IS_PORTRAIT) SharedPref.COMPASS_CAL_PORTRAIT = Stuff.round(zCompass.degZ, 0);
            else SharedPref.COMPASS_CAL_PORTRAIT = Stuff.round(zCompass.degZ - 90, 0);
            if (SharedPref.COMPASS_CAL_PORTRAIT < 0) SharedPref.COMPASS_CAL_PORTRAIT += 360;
            doCalibrate = false;
            SharedPref.IS_CALIBRATED = true;
        }
        // With calibration active the stored offsets are subtracted. For example, degX 12 with
        // X_DEGREE_CAL 2 gives xDegree 10.
        if (SharedPref.IS_CALIBRATED) {
            xDegree = zCompass.degX - SharedPref.X_DEGREE_CAL;
            yDegree = zCompass.degY - SharedPref.Y_DEGREE_CAL;
        } else {
            xDegree = zCompass.degX;
            yDegree = zCompass.degY;
        }
        // The swap rotates the axes by 90 degrees: x becomes the negated y and y becomes the old
        // x. For example, (5, -3) becomes (3, 5).
        if (SharedPref.IS_SWAP_XY) {
            oldXDegree = xDegree;
            xDegree = -1 * yDegree;
            yDegree = oldXDegree;
        }
    }

    public void startCalibration() {
        // Only a flag is set; the actual capture happens on the next sensor event, in myCalc.
        doCalibrate = true;
        SharedPref.IS_CALIBRATED = true;
    }

    public void resetCalib() {
        SharedPref.IS_CALIBRATED = false;
        SharedPref.X_DEGREE_CAL = 0;
        SharedPref.Y_DEGREE_CAL = 0;
        SharedPref.COMPASS_CAL_PORTRAIT = -1;
    }

    public void manageSoundStuff() {
        // Only acts once myView has its sound button. Its second icon marks sound as off, and the
        // SFX instance is built or shut down to match.
        if (myView != null && myView.myBtnSound != null) {
            if (SharedPref.IS_INDICATION_ACOUSTICALLY) {
                myView.myBtnSound.useIcon2 = false;
                createSFX();
            } else {
                myView.myBtnSound.useIcon2 = true;
                shutdownSound();
            }
        }
    }

    public void createSFX() {
        // Any looping streams of the previous instance are stopped before it is replaced.
        shutdownSound();
        sfx = new SFX() {
            @Override
            public void load(Context context) {
                // The map is cleared first so each SOUND_ key points only at the newly loaded
                // sound.
                soundIds.clear();
                int id = soundPool.load(context, R.raw.b32, 1);
                soundIds.put(SOUND_1, id);
                id = soundPool.load(context, R.raw.b12, 1);
                soundIds.put(SOUND_2, id);
                id = soundPool.load(context, R.raw.b22, 1);
                soundIds.put(SOUND_3, id);
            }
        };
        sfx.load(this);
    }

    public void playRightSound(boolean horizontal, boolean vertical) {
        // At most one of the three looping beeps plays: both aligned gives SOUND_1, horizontal
        // only SOUND_2, vertical only SOUND_3, and neither gives silence.
        if (!SharedPref.IS_INDICATION_ACOUSTICALLY || sfx == null) return;
        if (horizontal && vertical) {
            // A beep is started only while its stream id is 0, so repeated calls in the same state
            // do not restart the loop.
            if (streamBeep1 == 0) streamBeep1 = sfx.play(MainActivity.SOUND_1, 1, -1, 1);
        } else {
            if (streamBeep1 != 0) {
                sfx.stop(streamBeep1);
                streamBeep1 = 0;
            }
        }
        if (horizontal && !vertical) {
            if (streamBeep2 == 0) streamBeep2 = sfx.play(MainActivity.SOUND_2, 1, -1, 1);
        } else {
            if (streamBeep2 != 0) {
                sfx.stop(streamBeep2);
                streamBeep2 = 0;
            }
        }
        if (!horizontal && vertical) {
            if (streamBeep3 == 0) streamBeep3 = sfx.play(MainActivity.SOUND_3, 1, -1, 1);
        } else {
            if (streamBeep3 != 0) {
                sfx.stop(streamBeep3);
                streamBeep3 = 0;
            }
        }
    }

    public void shutdownSound() {
        // All active streams are stopped and their ids reset to 0 before the pool is shut down, so
        // a later createSFX starts clean.
        if (sfx != null) {
            if (streamBeep1 != 0) {
                sfx.stop(streamBeep1);
                streamBeep1 = 0;
            }
            if (streamBeep2 != 0) {
                sfx.stop(streamBeep2);
                streamBeep2 = 0;
            }
            if (streamBeep3 != 0) {
                sfx.stop(streamBeep3);
                streamBeep3 = 0;
            }
            sfx.shutDown();
        }
    }

    public void openSettings(boolean animation) {
        SETTINGS_ARE_OPEN = true;
        // A new Settings instance and view are built each time the panel opens. Sounds are shut
        // down while it is shown.
        settings = new Settings();
        viewSettings = settings.createView();
        rellaySettings.removeAllViews();
        rellaySettings.addView(viewSettings);
        // Making the overlay clickable keeps touches on the panel from reaching the compass view
        // beneath.
        rellaySettings.setClickable(true);
        if (animation) doTranslateAnimationOpen(viewSettings);
        shutdownSound();
    }

    public void closeSettings(boolean animation) {
        SETTINGS_ARE_OPEN = false;

        if (settings != null) settings.finishSettings();
        rellaySettings.setClickable(false);
        manageSoundStuff();
        // The status-bar choice may have changed in the panel, so the fullscreen flag is applied
        // again.
        if (SharedPref.IS_SHOW_STATUS_BAR) getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        else getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Compass bounds and colours are refreshed only when the current orientation already
        // matches the saved one. Otherwise this block is skipped, and the orientation change is
        // applied at the end.
        if (myView != null && checkIfPortrait() == SharedPref.IS_PORTRAIT) {
            //refresh compass bounds and colors
            for (MyBaseObject mbo : myView.ether.allPririTix) {
                if (!(mbo instanceof MyCompass)) continue;
                mbo.setBounds();
                if (((MyCompass) mbo).drawable.bmpBgDegreeLines != null)
                    ((MyCompass) mbo).drawable.updateColors();
            }
            myView.doUpdateDimensions = true;
            myView.drawOnce();
            if (animation) {
                doTranslateAnimationClose(viewSettings);
                // A background thread waits 400 ms, then removes the panel on the UI thread. The
                // removal is skipped if the panel was reopened during the wait.
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(400);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        MainActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!SETTINGS_ARE_OPEN) rellaySettings.removeAllViews();
                            }
                        });
                    }
                });
                t.start();
            } else {
                rellaySettings.removeAllViews();
            }
        }

        INSTANCE.manageScreenOrientation(SharedPref.IS_PORTRAIT);
        INSTANCE.manageKeepScreenOn(SharedPref.IS_KEEP_SCREEN_ON);
    }

    public void doTranslateAnimationOpen(View v) {
        // The panel slides in from one full screen height above its place.
        taOpen = new TranslateAnimation( 0, 0, (-1 * getResources().getDisplayMetrics().heightPixels), 0);
        taOpen.setDuration(500);  // 1000ms = 1 Sekunde
        try {
            v.startAnimation(taOpen);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void doTranslateAnimationClose(View v) {
        // The panel slides down by one full screen height, off the bottom edge.
        taClose = new TranslateAnimation( 0, 0, 0, getResources().getDisplayMetrics().heightPixels);
        taClose.setDuration(500);  // 1000ms = 1 Sekunde
        try {
            v.startAnimation(taClose);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void goGetPaidVersion() {
        Uri uri = Uri.parse("market://details?id=galmelio.cameracompasspro");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Without an app able to open the store link, the exception is caught and only logged.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) { // no app store on this device
            e.printStackTrace();
        }
    }

    public void goGetLevelCamera() {
        Uri uri = Uri.parse("market://details?id=galmelio.levelcamera");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) { // no app store on this device
            e.printStackTrace();
        }
    }

    public boolean isTablet() {

        // Each side in inches is its pixel count divided by the screen dpi. For example, 1080x1920
        // at 480 dpi gives 2.25 by 4 inches, a diagonal of about 4.59, so it is not a tablet;
        // 1200x1920 at 240 dpi gives about 9.43, so it is.
        widthInch = (float) getResources().getDisplayMetrics().widthPixels / getResources().getDisplayMetrics().densityDpi;
        heightInch = (float) getResources().getDisplayMetrics().heightPixels / getResources().getDisplayMetrics().densityDpi;
        diaInch = (float) Math.sqrt((widthInch * widthInch) + (heightInch * heightInch));

        return diaInch >= 5.5;
    }

}
