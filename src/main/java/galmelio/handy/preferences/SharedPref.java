package galmelio.handy.preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreference classes.
 * 
 */
public class SharedPref {	
	
	/* ****************** RateApp ***********************/
		public static boolean RA_IS_NEVER_ASK_AGAIN;
		/**
		 * These statics are the in-memory copy. They hold stored values only after loadSharedPref
		 * and are persisted only by saveSharedPref.
		 */
		public static int RA_TIMES_CALLED_ON_CREATE;
		
	/**
	 * Loads the shared preferences.<br>
	 * Put it in onCreate at the beginning.
	 * 
	 * @param context Context. Put there e.g. "this".
	 */
	public static void loadSharedPref(Context context) {
		// Load and save must use the same file name and keys. On first launch the defaults are
		// false and 0.
		SharedPreferences settings = context.getSharedPreferences("HPreferences", Context.MODE_PRIVATE);
		RA_IS_NEVER_ASK_AGAIN = settings.getBoolean("RAneverAskAgain", false);
		RA_TIMES_CALLED_ON_CREATE = settings.getInt("RAtimesCalledOnCreate", 0);
	}

	/**
	 * Saves the shared preferences.<br>
	 * Put it in onStop at the end.
	 * 
	 * @param context Context. Put there e.g. "this".
	 */
	public static void saveSharedPref(Context context) {
		SharedPreferences settings = context.getSharedPreferences("HPreferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("RAneverAskAgain", RA_IS_NEVER_ASK_AGAIN);
		editor.putInt("RAtimesCalledOnCreate", RA_TIMES_CALLED_ON_CREATE);
		// commit writes synchronously on the calling thread.
		editor.commit();
	}
}
