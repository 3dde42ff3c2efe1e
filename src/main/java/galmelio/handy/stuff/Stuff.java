/*
 * Static helpers for rounding to decimal places, absolute values, dialog widths from screen
 * metrics, a tablet check by screen diagonal and immersive fullscreen; they share no state.
 */
package galmelio.handy.stuff;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;

public class Stuff {

	
	/**
	 * Rounds half away from zero: the offset of 0.5 follows the sign and the int cast truncates
	 * toward zero, e.g. 1.25f at 1 place gives 12.5+0.5=13, then 1.3; -1.25f gives -1.3.
	 */
	public static float round(float d, long decimalPlace) {
		float p = 0f;
		if (decimalPlace == 0) {
			if (d > 0f)
				p = (int) (d + 0.5f);
			else
				p = (int) (d - 0.5f);
		} else {
			p = (float) Math.pow(10.0, decimalPlace);
			// The scaled value passes through an int cast, so results beyond the int range are
			// clamped by the cast.
			if (d > 0f)
				p = (int) (d * p + 0.5f);
			else
				p = (int) (d * p - 0.5f);
			p /= (float) Math.pow(10.0, decimalPlace);
		}
		return p;
	}

	/**
	 * Same rounding as the float version, but the scaled value passes through a long cast.
	 */
	public static double round(double d, long decimalPlace) {
		double p = 0d;
		if (decimalPlace == 0) {
			if (d > 0d)
				p = (long) (d + 0.5d);
			else
				p = (long) (d - 0.5d);
		} else {
			p = Math.pow(10.0, decimalPlace);
			if (d > 0d)
				p = (long) (d * p + 0.5d);
			else
				p = (long) (d * p - 0.5d);
			p /= Math.pow(10.0, decimalPlace);
		}
		return p;
	}
	
	
	public static double absolute(double d) {
		return (d >= 0 ? d : (-d));
	}
	
	public static int getDialogWidthSmall(Context context) {
		// Starts at 75% of screen width, clamps to 420–650 dp in pixels, then caps at 90% of
		// width, e.g. 1080 px at density 3: 810 becomes 1260, capped to 972, times 0.85 gives 826.
		float f = context.getResources().getDisplayMetrics().widthPixels * 0.75f;

		float fmin = 420 * context.getResources().getDisplayMetrics().density;
		float fmax = 650 * context.getResources().getDisplayMetrics().density;
		
		if (f > fmax)
			f = fmax;
		else if (f < fmin)
			f = fmin;
		
		if (f > context.getResources().getDisplayMetrics().widthPixels * 0.9f)
			f = context.getResources().getDisplayMetrics().widthPixels * 0.9f;
		

		f *= 0.85f;

		return (int) f;
	}
	
	public static int getDialogWidthMedium(Context context) {
		float f = context.getResources().getDisplayMetrics().widthPixels * 0.75f;

		float fmin = 420 * context.getResources().getDisplayMetrics().density;
		float fmax = 650 * context.getResources().getDisplayMetrics().density;
		
		if (f > fmax)
			f = fmax;
		else if (f < fmin)
			f = fmin;
		
		if (f > context.getResources().getDisplayMetrics().widthPixels * 0.9f)
			f = context.getResources().getDisplayMetrics().widthPixels * 0.9f;
		

		f *= 0.95f;

		return (int) f;
	}
	
	/**
	 * Same width rule as the smaller variants, without a final scale factor.
	 */
	public static int getDialogWidthLarge(Context context) {
		float f = context.getResources().getDisplayMetrics().widthPixels * 0.75f;

		float fmin = 420 * context.getResources().getDisplayMetrics().density;
		float fmax = 650 * context.getResources().getDisplayMetrics().density;
		
		if (f > fmax)
			f = fmax;
		else if (f < fmin)
			f = fmin;
		
		if (f > context.getResources().getDisplayMetrics().widthPixels * 0.9f)
			f = context.getResources().getDisplayMetrics().widthPixels * 0.9f;
		
		return (int) f;
	}
	
	public static boolean isTablet(Context context) {
		// Pixels divided by dpi give inches, e.g. 1080x1920 at 480 dpi gives 2.25 and 4, a
		// diagonal of about 4.59, below 5.5, so false.
		float d1 = (float) context.getResources().getDisplayMetrics().widthPixels / context.getResources().getDisplayMetrics().densityDpi;
		float d2 = (float) context.getResources().getDisplayMetrics().heightPixels / context.getResources().getDisplayMetrics().densityDpi;
		
		return (float) Math.sqrt(d1*d1+d2*d2) >= 5.5f;
	}
	
	
	//API 19 only
    @TargetApi(Build.VERSION_CODES.KITKAT)
	/**
	 * Make the activity full screen in API 19.
	 */
	public static void fullscreenApi19(Activity context) {
		// Hides the status and navigation bars, and the layout flags let content extend under
		// them; sticky immersive brings the bars back only briefly on a swipe.
		int uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION   
	            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN   
	            | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

		context.getWindow().getDecorView().setSystemUiVisibility(uiFlags);
	}
}
