/*
 * Switches a view to a software layer, skipping the call on devices older than Honeycomb.
 */
package galmelio.handy.stuff;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

public class HardwareAccelerationManager {
	
	public static void manageTurnOffHardwareAcceleration(View view) {
		// This guard keeps pre-Honeycomb devices from reaching setLayerType, which they lack.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			turnOffHardwareAcceleration(view);
		}
	}

	
	
	    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	    private static void turnOffHardwareAcceleration(View view) {
	            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	    }

}
