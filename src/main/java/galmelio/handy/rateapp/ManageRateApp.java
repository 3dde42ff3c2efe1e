package galmelio.handy.rateapp;

import android.content.Context;

import galmelio.handy.preferences.SharedPref;

/**
 * Launch counting works as follows: countOnCreateForRateDialog increments and stores the counter,
 * and manageRateDialog shows the dialog once the counter reaches frequency.
 */
public class ManageRateApp {
		
		/**
		 * When {@code RA_TIMES_CALLED_ON_CREATE >= frequency} <br>
		 * then return a new DialogRateApp, which is already shown, and set your preferred design.
		 * <P>
		 * final boolean RA_standardDiaHeader = true;<br>
		 * DialogRateApp diaRateApp = ManageRateApp.manageRateDialog(this, "com.example.app", 4, RA_standardDiaHeader, false);<br>
		 * if (diaRateApp != null) {<br>
		 * 	&nbsp;diaRateApp.setDialogWidth(600);<br> 
		 * 	&nbsp;diaRateApp.setBackgroundColor(HColors.WHITE);<br>
		 * }<br>
		 * 
		 * @param context Context where it was called
		 * @param packageName Your package name, like com.example.app
		 * @param frequency How ofter the dialog should appear/ after how many launches.
		 * @param useStandardDialogHeader should use the standard dialog head with the standard theme?
		*  @param doFullscreenApi19 Does this dialog remove all the system bars (top and bottom devoted to the android system itself) => calls: {@code Stuff.fullscreenApi19((Activity) context);} when closed and API >= 19
		 * 
		 * @return A DialogRateApp only, when {@code RA_TIMES_CALLED_ON_CREATE >= frequency}, otherwise null.
		 */
		public static DialogRateApp manageRateDialog(Context context, String packageName, int frequency, boolean useStandardDialogHeader, boolean doFullscreenApi19) {
			DialogRateApp diaRateApp = null;
			
			// This reads the static without loading it, so the preferences must already be loaded.
			// With frequency 4, the dialog appears on the fourth counted launch.
			if (SharedPref.RA_TIMES_CALLED_ON_CREATE >= frequency) {
				// When "never ask again" is set, the constructor returns without showing anything.
				// The result is still non-null, and the counter is still reset.
				diaRateApp = new DialogRateApp(context, packageName, useStandardDialogHeader, doFullscreenApi19);
				SharedPref.RA_TIMES_CALLED_ON_CREATE = 0;
			}			

			// This saves unconditionally so that a reset counter is persisted.
			SharedPref.saveSharedPref(context);	
			
			return diaRateApp;
		}		
		
		/**
		 * Helper function, that save how many times the user called it.
		 * This increases the {@code RA_TIMES_CALLED_ON_CREATE} Shared Preference value. <br>
		 * Put it at the end in onCreate.
		 * 
		 * @param context The app where the function is called
		 */
		public static void countOnCreateForRateDialog(Context context) {
			// The stored value is reloaded first so the increment does not build on a stale
			// static.
			SharedPref.loadSharedPref(context);
			SharedPref.RA_TIMES_CALLED_ON_CREATE += 1;
			SharedPref.saveSharedPref(context);
		}
}
