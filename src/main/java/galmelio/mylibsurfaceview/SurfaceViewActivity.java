/*
 * Starts a surface view's thread on resume and stops it on pause, following the activity
 * lifecycle.
 */
package galmelio.mylibsurfaceview;

import android.view.View;

import galmelio.mylib.DisplayActivity;

public abstract class SurfaceViewActivity extends DisplayActivity {
	/**
	 * Only a MySurfaceView here triggers the thread calls; null or other views are skipped.
	 */
	public View mainView;
	
	@Override
	public void onResume() {
		super.onResume();
		if (mainView != null && mainView instanceof MySurfaceView)
			((MySurfaceView) mainView).startSurfaceViewThread();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mainView != null && mainView instanceof MySurfaceView)
			((MySurfaceView) mainView).stopSurfaceViewThread();
	}
		
}
