package galmelio.cameracompass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

import galmelio.cameracompasslib.MyView;
import priritix.MyButton;
import priritix.MyCompass;
import priritix.MyGeo;
import priritix.MyLevel;
import priritix.MyMF;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityFreeTest {

	static MainActivityFree start() {
		MainActivityFree activity = Robolectric.buildActivity(MainActivityFree.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** Draws MyView as its surface would, until its objects exist. */
	static Bitmap draw(MainActivityFree activity) {
		MyView view = activity.myView;
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
		for (int i = 0; i < 4; i++) {
			view.onDraw(new Canvas(bitmap));
			shadowOf(Looper.getMainLooper()).idle();
		}
		return bitmap;
	}

	@Test
	public void startShowsPortraitLayoutAndFirstDrawCreatesCompassScreen() {
		MainActivityFree activity = start();
		RelativeLayout rellayMyView = activity.findViewById(R.id.rellay_myViewLay);
		assertNotNull(activity.findViewById(R.id.linearLayout_ad));
		assertEquals(activity.myView, rellayMyView.getChildAt(0));
		assertTrue(activity.myView.getSurfaceViewThread().isRunning());

		draw(activity);
		int compasses = 0, levels = 0, fields = 0, geos = 0, buttons = 0;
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
	}
}
