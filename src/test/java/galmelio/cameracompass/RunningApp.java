package galmelio.cameracompass;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.robolectric.android.controller.ActivityController;

/** The app started on the phone for one test, and closed after it. */
public abstract class RunningApp {

	/**
	 * Must be set by the time a test ends, since destroy runs after every test and uses it.
	 */
	protected ActivityController<MainActivityFree> controller;

	/** Starts the app and draws its first screen. */
	protected MainActivityFree start() {
		controller = Phone.start();
		MainActivityFree activity = controller.get();
		Phone.draw(activity);
		return activity;
	}

	/** Closes the app once the ad library's loading threads have ended, so that none reaches into the next test. */
	@After
	public void destroy() {
		controller.pause().stop().destroy();
		// The wait ends after two quiet checks in a row, or at the latest after 200 × 50 ms, about
		// 10 s.
		for (int quiet = 0, i = 0; quiet < 2 && i < 200; i++) {
			Phone.sleep(50);
			quiet = adLoading() ? 0 : quiet + 1;
		}
	}

	private static boolean adLoading() {
		// Looks for ad-library frames on the stack of every live thread.
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				if (frame.getClassName().startsWith("rennetec.ads.SpaceAds") || frame.getClassName().startsWith("rennetec.ads.rennetec.AdCom")) return true;
			}
		}
		// Pending work on the main looper also counts as busy.
		return !shadowOf(Looper.getMainLooper()).isIdle();
	}
}
