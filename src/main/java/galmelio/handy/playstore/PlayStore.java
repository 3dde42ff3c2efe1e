package galmelio.handy.playstore;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Usefull stuff for the play store
 *
 */
public class PlayStore {

	
		/**
		 * Opens the play store showing all Apps from the developer.
		 * However, your device must support it.
		 * 
		 * @param context Code, where the call was made
		 */
		public static void goToDeveloperPage(Context context) {
			// The market scheme needs a store app. Without one, startActivity throws and the call
			// silently does nothing.
			Uri uri = Uri.parse("market://search?q=pub:Example+Publisher"); //"search" or "details"
			Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
			// NO_HISTORY keeps the store screen off the back stack after the user leaves it.
			goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			try {
				context.startActivity(goToMarket);
			} catch (ActivityNotFoundException e) {	// no app store on this device
				e.printStackTrace();
			}
		}
	
		/**
		 * Opens your play store app site and you can make review or se other apps.
		 * 
		 * @param context Context where it was called	
		 * @param packageName Your package name, like com.example.app
		 */
		public static void goToRateApp(Context context, String packageName) {		
			// A null packageName is concatenated as the text "null".
			Uri uri = Uri.parse("market://details?id="+packageName); //"search" or "details"
			Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
			goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			try {
				context.startActivity(goToMarket);
			} catch (ActivityNotFoundException e) {	// no app store on this device
				e.printStackTrace();
			}
		}

}
