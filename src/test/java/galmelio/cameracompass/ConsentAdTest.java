/*
 * Drives the free activity under Robolectric to check the consent dialog in both its modes and the
 * ad banner. restart tears down any running activity, clears the recorded dialogs and starts a
 * fresh one, so each restart sees the answer the previous run saved. consentDialog returns only a
 * consent dialog that is showing, so null means none came up. The German locale qualifier gives
 * the must-agree mode, and the test without qualifiers gets the information mode.
 */
package galmelio.cameracompass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import galmelio.cameracompasslib.SharedPref;
import galmelio.userconsentcbb.MyConsentDialog;
import galmelio.userconsentcbb.R;
import rennetec.ads.SpaceAds;
import rennetec.ads.admob.SpaceAdAdmob;
import rennetec.ads.offline.LoadingFiller;
import rennetec.ads.rennetec.RennetecAdView;
import rennetec.ads.rennetec.RennetecAdViewItem;

/** The consent dialog and the ad banner. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConsentAdTest extends RunningApp {

	@Before
	public void noAdYet() {
		// Clears the shared ad singleton before each test, so a non-null instance later proves
		// that this test's own start created it.
		SpaceAds.instance = null;
	}

	private MainActivityFree restart() {
		// destroy also waits until the ad threads end; without it the previous activity and its
		// loaders would keep running into this start.
		if (controller != null) destroy();
		// Forgets earlier dialogs so getLatestDialog cannot return one left over from the previous
		// start.
		ShadowDialog.reset();
		controller = Phone.start();
		return controller.get();
	}

	private static MyConsentDialog consentDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Gives null both when the latest dialog is of another kind and when it has been
		// dismissed.
		return dialog instanceof MyConsentDialog && dialog.isShowing() ? (MyConsentDialog) dialog : null;
	}

	private static void click(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
		// Runs what the click posted to the main looper before the caller asserts.
		Phone.idle();
	}

	@Test
	@Config(qualifiers = "de-rDE")
	public void euUserMustAgreeBeforeAnyAdAndSeesDialogUntilAgreed() {
		MainActivityFree activity = restart();
		MyConsentDialog dialog = consentDialog();
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.linlay_cd_buttonsMustAccept).getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.linlay_cd_buttonOk).getVisibility());
		// No ad engine has started while the answer is still pending.
		assertNull(SpaceAds.instance);
		click(dialog, R.id.txt_cd_policy_link);
		assertEquals(activity.getString(galmelio.cameracompass.R.string.userContent_policy_link), shadowOf(activity.getApplication()).getNextStartedActivity().getDataString());
		click(dialog, R.id.button_cd_hint_link);
		assertEquals("market://details?id=galmelio.cameracompasspro", shadowOf(activity.getApplication()).getNextStartedActivity().getDataString());
		click(dialog, R.id.button_cd_disagree);
		// Disagreeing closes the dialog without accepting, so the next start asks again and still
		// starts no ads.
		assertFalse(dialog.isShowing());

		restart();
		dialog = consentDialog();
		assertNotNull(dialog);
		assertNull(SpaceAds.instance);
		dialog.onBackPressed();	// no way out without an answer
		assertTrue(dialog.isShowing());
		click(dialog, R.id.button_cd_agree);
		assertNotNull(SpaceAds.instance);

		// Once the user has agreed, later starts show no dialog.
		restart();
		assertNull(consentDialog());
	}

	@Test
	public void otherUserSeesDialogOnceAsInformation() {
		restart();
		MyConsentDialog dialog = consentDialog();
		assertEquals(View.GONE, dialog.findViewById(R.id.linlay_cd_buttonsMustAccept).getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.txt_cd_euText).getVisibility());
		assertNotNull(SpaceAds.instance);
		dialog.onBackPressed();	// closed with back instead of OK
		// Runs the work the dismissal posted, so closing with back also counts as seen.
		Phone.idle();

		restart();
		assertNull(consentDialog());
	}

	@Test
	public void bannerFallsBackThroughEnginesToOfflineAdInMainColourAndKeepsItsHeight() throws Exception {
		MainActivityFree activity = restart();
		View ad = null;
		// Polls up to 100 times, 100 ms apart (about 10 s), until the banner's first child is
		// neither missing nor the loading filler.
		for (int i = 0; i < 100 && (ad == null || ad instanceof LoadingFiller); i++) {
			Thread.sleep(100);
			Phone.idle();
			ad = activity.linlayAd.getChildAt(0);
		}
		assertTrue(ad instanceof RennetecAdView);
		// The private page list is read by reflection; its first page must carry the offline
		// greeting in the activity's main colour.
		List<RennetecAdViewItem> items = ReflectionHelpers.getField(ad, "items");
		assertEquals("Thanks for using!", items.get(0).getText1());
		assertEquals(activity.color1Full, items.get(0).getColorText1());

		int height = activity.linlayAd.getHeight();
		assertTrue(height > 0);

		SpaceAdAdmob admob = new SpaceAdAdmob("test-unit", 320, 50);
		Thread display = new Thread(admob::dispose);	// a display thread disposes it, posting the destroy
		display.start();
		display.join();
		admob.dispose();	// the main thread disposes it again before that runs
		// Runs the destroy that the display thread posted, after the main thread's second dispose;
		// the test passes only if neither step throws.
		Phone.idle();
		controller.pause();
		// After the pause, SharedPref's portrait height must equal the height the banner was laid
		// out with.
		assertEquals(height, SharedPref.AD_HEIGHT_PORTRAIT_STANDARD);
		controller.resume();
	}
}
