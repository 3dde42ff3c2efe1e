package galmelio.cameracompass;

import org.junit.After;
import org.robolectric.android.controller.ActivityController;

/** The app started on the phone for one test, and closed after it. */
public abstract class RunningApp {

	protected ActivityController<MainActivityFree> controller;

	/** Starts the app and draws its first screen. */
	protected MainActivityFree start() {
		controller = Phone.start();
		MainActivityFree activity = controller.get();
		Phone.draw(activity);
		return activity;
	}

	@After
	public void destroy() {
		controller.pause().stop().destroy();
	}
}
