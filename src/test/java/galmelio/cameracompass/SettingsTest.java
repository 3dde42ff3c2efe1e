/*
 * Checks the settings panel of MainActivityFree end to end under Robolectric. A test opens the
 * panel through MyView's button, openSettings or the options menu, changes controls, closes with
 * Done or back, and then reads the static SharedPref fields and the window, view and compass state
 * those fields drive. Links are checked through the next intent the shadow recorded. The rate test
 * seeds the launch counter in the library's preferences before each start, and the last test
 * resets the static fields before a second start, so only values loaded from storage can pass its
 * asserts.
 */
package galmelio.cameracompass;

import static galmelio.cameracompass.Phone.draw;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import galmelio.camcompasslib.R;
import galmelio.cameracompasslib.DialogInfo;
import galmelio.cameracompasslib.SharedPref;
import galmelio.handy.rateapp.DialogRateApp;
import galmelio.handy.rateapp.ManageRateApp;
import galmelio.userconsentcbb.MyConsentDialog;

/** The settings panel, its buttons, the menu, the rate dialog and the saved state. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest extends RunningApp {

	private static void click(MainActivityFree activity, int id) {
		// performClick does no hit testing, so it reaches a view even when it is scrolled out of
		// sight.
		activity.findViewById(id).performClick();
		Phone.idle();
	}

	/** A finger on the centre of a view of the settings panel, scrolled into sight, sent through the window. */
	private static void touchThroughWindow(MainActivityFree activity, int id) {
		View view = activity.findViewById(id);
		ScrollView scroll = activity.findViewById(R.id.scrollView_settings);
		int[] viewXY = new int[2], scrollXY = new int[2];
		// Scrolling to the top first makes the offset measured next relative to the scroll origin.
		scroll.scrollTo(0, 0);
		view.getLocationInWindow(viewXY);
		scroll.getLocationInWindow(scrollXY);
		// Scrolls by the view's offset inside the scroll view, which brings its top edge to the
		// top of the visible area.
		scroll.scrollTo(0, viewXY[1] - scrollXY[1]);
		// Measured again because the scroll moved the view.
		view.getLocationInWindow(viewXY);
		for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action,
					viewXY[0] + view.getWidth() / 2f, viewXY[1] + view.getHeight() / 2f, 0);
			// Sent to the decor view, the touch is hit-tested like a real finger, so a view drawn
			// over the target would receive it instead.
			activity.getWindow().getDecorView().dispatchTouchEvent(event);
			event.recycle();
		}
		Phone.idle();
	}

	private static String startedUri(MainActivityFree activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// Joins action and data with a space for a single string comparison; if no activity was
		// started, the null intent throws here.
		return intent.getAction() + " " + intent.getData();
	}

	@Test
	public void settingsShowSavedValuesAndOkSavesThemAndTheyTakeEffect() {
		MainActivityFree activity = start();
		Phone.tap(activity, activity.myView.myBtnSettings);
		assertTrue(((CheckBox) activity.findViewById(R.id.checkBox_settings_showMagneticField)).isChecked());
		assertFalse(((CheckBox) activity.findViewById(R.id.checkBox_settings_keepScreenOn)).isChecked());
		assertTrue(((RadioButton) activity.findViewById(R.id.radioButton_settings_portrait)).isChecked());
		// The precision bar shows 14 before anything is changed.
		assertEquals(14, ((SeekBar) activity.findViewById(R.id.seekBar_settings_precision)).getProgress());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.textView_settings_indication_overlayPV).getVisibility());	// paid edition only

		int[] boxes = {R.id.checkBox_settings_keepScreenOn, R.id.checkBox_settings_showStatusBar, R.id.checkBox_settings_showMagneticField,
				R.id.checkBox_settings_showLocation, R.id.checkBox_settings_levelInsteadOfNeedle, R.id.checkBox_settings_levelDecimal,
				R.id.checkBox_settings_levelSwapXY, R.id.checkBox_settings_indicateVisually, R.id.checkBox_settings_indicateAcoustically};
		// One click toggles each box once.
		for (int id : boxes) click(activity, id);
		int[] covered = {R.id.checkBox_settings_showMfCalibNotification, R.id.checkBox_settings_showColorNotification, R.id.checkBox_settings_locationDecimal,
				R.id.radioButton_settings_indication_customDegree, R.id.button_settings_rangeFeedback_plus};	// paid edition only
		for (int id : covered) touchThroughWindow(activity, id);
		// One right-key press moves the bar on from 14; after Done the stored precision must be
		// 16.
		activity.findViewById(R.id.seekBar_settings_precision).onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		click(activity, R.id.set_btn_done);
		Phone.settle();	// the panel slides away

		assertTrue(SharedPref.IS_KEEP_SCREEN_ON && SharedPref.IS_SHOW_STATUS_BAR && !SharedPref.SHOW_MAGNETIC_FIELD);
		assertTrue(SharedPref.IS_SHOW_MFCAL_NOTE && SharedPref.IS_SHOW_COLOR_NOTE && !SharedPref.SHOW_LOCATION && !SharedPref.IS_LOCATION_WITH_DECIMAL);
		assertTrue(!SharedPref.IS_CUSTOM_RANGE_FB && SharedPref.RANGE_FB == 0);
		assertTrue(SharedPref.IS_LEVEL_VIEW && SharedPref.IS_WITH_DECIMAL && SharedPref.IS_SWAP_XY);
		assertTrue(!SharedPref.IS_INDICATION_VISUALLY && SharedPref.IS_INDICATION_ACOUSTICALLY);
		assertEquals(16, SharedPref.PRECISION);
		// The precision also reaches the compass as its number of smoothing steps.
		assertEquals(16, activity.zCompass.getSmoothenSteps());
		int flags = activity.getWindow().getAttributes().flags;
		assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		// With the status bar shown, the FULLSCREEN flag must be cleared.
		assertEquals(0, flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		draw(activity);
		// Once the magnetic field display is off, a draw leaves heightMF at 0.
		assertEquals(0, activity.myView.heightMF, 0);

		Phone.tap(activity, activity.myView.myBtnSettings);
		click(activity, R.id.radioButton_settings_landscape);
		// Back with the panel open saves as well, as the toast confirms.
		activity.onBackPressed();
		assertEquals(activity.getString(R.string.set_hint_settingsWereSaved), ShadowToast.getTextOfLatestToast());
		assertFalse(SharedPref.IS_PORTRAIT);
		// Choosing landscape requests that orientation at once.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
	}

	@Test
	public void settingsButtonsOpenMarketLinksInfoAndPolicy() {
		MainActivityFree activity = start();
		ShadowDialog.getLatestDialog().findViewById(galmelio.userconsentcbb.R.id.button_cd_ok).performClick();	// the first run's consent
		activity.openSettings(false);
		click(activity, R.id.button_settings_playStore);
		assertEquals(Intent.ACTION_VIEW + " market://search?q=pub:Example+Publisher", startedUri(activity));
		click(activity, R.id.button_settings_rateApp);
		assertEquals(Intent.ACTION_VIEW + " market://details?id=galmelio.cameracompass", startedUri(activity));
		click(activity, R.id.button_settings_NPV_getPV);
		assertEquals(Intent.ACTION_VIEW + " market://details?id=galmelio.cameracompasspro", startedUri(activity));

		click(activity, R.id.button_settings_info);
		// The info button creates a DialogInfo, so it is the latest dialog.
		Dialog info = ShadowDialog.getLatestDialog();
		assertTrue(info instanceof DialogInfo && info.isShowing());
		info.findViewById(R.id.button_camLink).performClick();
		assertEquals(Intent.ACTION_VIEW + " market://details?id=galmelio.levelcamera", startedUri(activity));
		info.findViewById(R.id.button_diaInfo_ok).performClick();
		assertFalse(info.isShowing());

		click(activity, R.id.button_settings_policy);
		Dialog policy = ShadowDialog.getLatestDialog();
		assertTrue(policy instanceof MyConsentDialog && policy.isShowing());
		// From settings, the policy dialog comes up in information mode with its OK button.
		assertEquals(View.VISIBLE, policy.findViewById(galmelio.userconsentcbb.R.id.button_cd_ok).getVisibility());
	}

	@Test
	public void optionsMenuOpensSettingsRateAppAndMoreApps() {
		MainActivityFree activity = start();
		// A PopupMenu supplies a real Menu for the activity to inflate into, without any app bar.
		Menu menu = new PopupMenu(activity, activity.myView).getMenu();
		activity.onCreateOptionsMenu(menu);
		// Three items: settings, rate app and more apps.
		assertEquals(3, menu.size());

		activity.onOptionsItemSelected(menu.findItem(R.id.menu_rateApp));
		assertEquals(Intent.ACTION_VIEW + " market://details?id=galmelio.cameracompass", startedUri(activity));
		activity.onOptionsItemSelected(menu.findItem(R.id.menu_moreApps));
		assertEquals(Intent.ACTION_VIEW + " market://search?q=pub:Example+Publisher", startedUri(activity));
		activity.onOptionsItemSelected(menu.findItem(R.id.menu_settings));
		Phone.idle();
		// Choosing settings from the menu makes the panel's Done button visible once the looper
		// has run.
		assertTrue(activity.findViewById(R.id.set_btn_done).isShown());
	}

	@Test
	public void rateDialogShowsAfterTenthStartUntilNeverAskAgain() {
		// Seeds the launch counter at 9; the start that follows is expected to show the rate
		// dialog.
		activityPrefsRateCount(9);
		MainActivityFree activity = start();
		DialogRateApp rate = rateDialog();
		rate.findViewById(galmelio.handycollection.R.id.button_diaRate_goToPlayStore).performClick();
		assertEquals(Intent.ACTION_VIEW + " market://details?id=galmelio.cameracompass", startedUri(activity));
		assertFalse(rate.isShowing());
		// Ends this run so the next start reads the state that was saved.
		destroy();

		activityPrefsRateCount(9);
		start();
		rate = rateDialog();
		// Ticking never-ask-again and then cancelling saves the opt-out.
		rate.findViewById(galmelio.handycollection.R.id.checkBox_diaRate_neverAskAgain).performClick();
		rate.findViewById(galmelio.handycollection.R.id.button_diaRate_cancel).performClick();
		destroy();

		activityPrefsRateCount(9);
		activity = start();
		// Even with the counter back at 9, the saved opt-out keeps the dialog away.
		assertNull(rateDialog());
		galmelio.handy.preferences.SharedPref.RA_TIMES_CALLED_ON_CREATE = 10;
		// Called directly with the counter at 10, the manager still returns a dialog object, but
		// that dialog must not be showing.
		DialogRateApp neverAsked = ManageRateApp.manageRateDialog(activity, "galmelio.cameracompass", 10, true, false);
		neverAsked.setDialogWidth(600);	// a caller sets its design, as the doc shows
		assertFalse(neverAsked.isShowing());
	}

	private static void activityPrefsRateCount(int count) {
		// commit writes synchronously, so the next start reads the seeded count.
		RuntimeEnvironment.getApplication().getSharedPreferences("HPreferences", 0).edit().putInt("RAtimesCalledOnCreate", count).commit();
		// Clears the dialog list so rateDialog sees only dialogs from the coming start.
		ShadowDialog.reset();
	}

	private static DialogRateApp rateDialog() {
		// Searches every shown dialog, because a different dialog may be the latest one.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof DialogRateApp && dialog.isShowing()) return (DialogRateApp) dialog;
		}
		return null;
	}

	@Test
	public void settingsCalibrationAndColoursSurviveRestart() {
		MainActivityFree activity = start();
		activity.openSettings(false);
		click(activity, R.id.checkBox_settings_levelSwapXY);
		click(activity, R.id.radioButton_settings_landscape);
		click(activity, R.id.set_btn_done);
		// The reading 1.70, 0, 9.66 has a magnitude of about 9.81 and tilts by atan(1.70 / 9.66),
		// about 10 degrees, which the calibration must later hold.
		Phone.feed(new float[]{1.70f, 0, 9.66f}, new float[]{30, 0, -30});
		Phone.tap(activity, activity.myView.myBtnCalibration);
		Phone.feed(new float[]{1.70f, 0, 9.66f}, new float[]{30, 0, -30});
		// The colour is set directly to check that destroy saves it.
		SharedPref.COLOR = 200;
		destroy();

		// Zeroes the static fields so only values loaded on the next start can satisfy the asserts
		// below.
		SharedPref.IS_SWAP_XY = false;
		SharedPref.IS_CALIBRATED = false;
		SharedPref.X_DEGREE_CAL = 0;
		SharedPref.COLOR = 0;
		RuntimeEnvironment.setQualifiers("+land");	// the phone turns as the app asked
		activity = start();
		assertTrue(SharedPref.IS_SWAP_XY);
		assertTrue(SharedPref.IS_CALIBRATED);
		// The calibration taken at the tilt fed above: about 10 degrees, within 0.1.
		assertEquals(10, SharedPref.X_DEGREE_CAL, 0.1);
		assertEquals(200, SharedPref.COLOR);
		// The compass follows the saved landscape choice.
		assertTrue(activity.zCompass.isLandscapeMode());
		assertTrue(activity.myView.isShown());
	}
}
