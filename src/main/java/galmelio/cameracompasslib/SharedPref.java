/*
 * Keeps the app's settings as static fields, loaded from and saved to one private
 * SharedPreferences file. STANDARD_ fields are the defaults used when a key is missing, and the
 * plain fields are the current values that other classes, such as the view, read and write
 * directly. loadSharedPref must run before those fields are read, or they hold Java defaults
 * (false or 0). saveSharedPref writes every current value back under the same keys that
 * loadSharedPref reads.
 */
package galmelio.cameracompasslib;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPref {

	/**
	 * Only the STANDARD_ booleans start with set values; all the others are false until
	 * loadSharedPref runs.
	 */
	public static boolean 
			STANDARD_IS_NEVER_ASK_AGAIN = false, STANDARD_IS_PORTRAIT = true, STANDARD_IS_KEEP_SCREEN_ON = false, 
			STANDARD_IS_SHOW_STATUS_BAR = false, STANDARD_IS_WITH_MAGFIELD = true, 
			STANDARD_IS_SHOW_COLOR_NOTE = true, STANDARD_IS_SHOW_MFCAL_NOTE = true,
			STANDARD_IS_WITH_DECIMAL = false,
	STANDARD_IS_SWAP_XY = false, STANDARD_IS_INDICATION_VISUALLY = true, STANDARD_IS_INDICATION_ACOUSTICALLY = false,
			STANDARD_IS_CUSTOM_RANGE_FB = false, STANDARD_IS_FEET = false,
			SHOW_MAGNETIC_FIELD, SHOW_LOCATION, IS_LEVEL_VIEW, IS_CAMERA_VIEW, IS_CALIBRATED, IS_PORTRAIT, IS_KEEP_SCREEN_ON, 
			IS_SHOW_STATUS_BAR, IS_SHOW_COLOR_NOTE, IS_SHOW_MFCAL_NOTE,
			IS_WITH_DECIMAL, IS_INDICATION_VISUALLY, IS_INDICATION_ACOUSTICALLY, IS_CUSTOM_RANGE_FB,
			IS_SWAP_XY, IS_FEET, IS_LOCATION_WITH_DECIMAL;
	
	/**
	 * STANDARD_ ints are the fallbacks passed to getInt; COLOR, BRIGHT and the rest are 0 until
	 * loaded.
	 */
	public static int STANDARD_COLOR = 67, STANDARD_COLOR_TWO = 177, 
			STANDARD_BRIGHT = 69, STANDARD_BRIGHT_TWO = 81,
			STANDARD_PRECISION = 15, 
			COLOR, BRIGHT, COLOR_TWO, BRIGHT_TWO, PRECISION, 
			AD_HEIGHT_PORTRAIT_STANDARD, AD_HEIGHT_LANDSCAPE_STANDARD;
	public static float 
			STANDARD_RANGE_FB = 1, X_DEGREE_CAL, Y_DEGREE_CAL, COMPASS_CAL_PORTRAIT, 
			RANGE_FB;
	
	public static void loadSharedPref(MainActivity main){
		// Both load and save use this file name and mode; changing the name in one place would
		// separate saved settings from loaded ones.
		SharedPreferences settings = main.getSharedPreferences("MyPrefsss", Context.MODE_PRIVATE);
    	
    	// Some keys use literal defaults rather than STANDARD_ fields, so changing a STANDARD_
    	// value does not affect them.
    	SHOW_MAGNETIC_FIELD = settings.getBoolean("magField", true);
    	SHOW_LOCATION = settings.getBoolean("location", true);
    	IS_LEVEL_VIEW = settings.getBoolean("isLevelView", false);
    	IS_CAMERA_VIEW = settings.getBoolean("isCamView", false);
    	IS_CALIBRATED = settings.getBoolean("isCalibrated", false);
    	X_DEGREE_CAL = settings.getFloat("xDegCal", 0);
    	Y_DEGREE_CAL = settings.getFloat("yDegCal", 0);
    	// A missing key gives -1 here, not 0 like the other calibration values.
    	COMPASS_CAL_PORTRAIT = settings.getFloat("compCal", -1);
    	PRECISION = settings.getInt("prec", STANDARD_PRECISION);
    	COLOR = settings.getInt("color1", STANDARD_COLOR);
    	BRIGHT = settings.getInt("color1Bright", STANDARD_BRIGHT);
    	COLOR_TWO = settings.getInt("color2", STANDARD_COLOR_TWO);
    	BRIGHT_TWO = settings.getInt("color2Bright", STANDARD_BRIGHT_TWO);
    	
    	// Both ad heights fall back to 50 when no value is stored.
    	AD_HEIGHT_PORTRAIT_STANDARD = settings.getInt("aHeightPort", 50);
    	AD_HEIGHT_LANDSCAPE_STANDARD = settings.getInt("aHeightLand", 50);
    	
		// STANDARD_IS_PORTRAIT is overwritten here: with no stored key it is false on tablets and
		// true elsewhere. With a stored key, it and IS_PORTRAIT both take the stored value.
		STANDARD_IS_PORTRAIT = main.isTablet() ? settings.getBoolean("portrait", false) : settings.getBoolean("portrait", true);
    	IS_PORTRAIT = settings.getBoolean("portrait", STANDARD_IS_PORTRAIT);
    	IS_KEEP_SCREEN_ON = settings.getBoolean("screenOn", STANDARD_IS_KEEP_SCREEN_ON);
    	IS_SHOW_STATUS_BAR = settings.getBoolean("showStatusBar", STANDARD_IS_SHOW_STATUS_BAR);
    	IS_SHOW_COLOR_NOTE = settings.getBoolean("showColorNote", STANDARD_IS_SHOW_COLOR_NOTE);
    	IS_SHOW_MFCAL_NOTE = settings.getBoolean("showMFCalNote", STANDARD_IS_SHOW_MFCAL_NOTE);
    	IS_WITH_DECIMAL = settings.getBoolean("withDecimal", STANDARD_IS_WITH_DECIMAL);
    	IS_INDICATION_VISUALLY = settings.getBoolean("indicateVisually", STANDARD_IS_INDICATION_VISUALLY);
    	IS_INDICATION_ACOUSTICALLY = settings.getBoolean("indicateAcoustically", STANDARD_IS_INDICATION_ACOUSTICALLY);
    	IS_CUSTOM_RANGE_FB = settings.getBoolean("isCustomRange", STANDARD_IS_CUSTOM_RANGE_FB);
    	IS_SWAP_XY = settings.getBoolean("switchXY", STANDARD_IS_SWAP_XY);
    	RANGE_FB = settings.getFloat("rangeFb", STANDARD_RANGE_FB);
    	IS_FEET = settings.getBoolean("feet", STANDARD_IS_FEET);
    	IS_LOCATION_WITH_DECIMAL = settings.getBoolean("locWithDec", false);
		
		// In the free version RANGE_FB is always 0 after loading, whatever was stored. Unless it
		// changes later, saveSharedPref writes that 0 back.
		if(!main.isPayVersion) RANGE_FB = 0;

	}//end
	
	
	public static void saveSharedPref(MainActivity main){
		//save sharedPref
    	SharedPreferences settings = main.getSharedPreferences("MyPrefsss", Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = settings.edit();
    	
    	// Without camera permission, camera view is turned off both in memory and in the saved
    	// file.
    	if(!main.gotPermissionCamera) IS_CAMERA_VIEW = false;

    	editor.putBoolean("magField", SHOW_MAGNETIC_FIELD);
    	editor.putBoolean("location", SHOW_LOCATION);
    	editor.putBoolean("isLevelView", IS_LEVEL_VIEW);
    	editor.putBoolean("isCamView", IS_CAMERA_VIEW);
    	editor.putBoolean("isCalibrated", IS_CALIBRATED);
    	editor.putFloat("xDegCal", X_DEGREE_CAL);
    	editor.putFloat("yDegCal", Y_DEGREE_CAL);
    	editor.putFloat("compCal", COMPASS_CAL_PORTRAIT);
    	editor.putInt("prec", PRECISION);
    	editor.putInt("color1", COLOR);
    	editor.putInt("color1Bright", BRIGHT);
    	editor.putInt("color2", COLOR_TWO);
    	editor.putInt("color2Bright", BRIGHT_TWO);
    	
    	editor.putInt("aHeightPort", AD_HEIGHT_PORTRAIT_STANDARD);
    	editor.putInt("aHeightLand", AD_HEIGHT_LANDSCAPE_STANDARD);

    	editor.putBoolean("portrait", IS_PORTRAIT);
    	editor.putBoolean("screenOn", IS_KEEP_SCREEN_ON);
    	editor.putBoolean("showStatusBar", IS_SHOW_STATUS_BAR);
    	editor.putBoolean("showColorNote", IS_SHOW_COLOR_NOTE);
    	editor.putBoolean("showMFCalNote", IS_SHOW_MFCAL_NOTE);
    	editor.putBoolean("withDecimal", IS_WITH_DECIMAL);
    	editor.putBoolean("indicateAcoustically", IS_INDICATION_ACOUSTICALLY);
    	editor.putBoolean("indicateVisually", IS_INDICATION_VISUALLY);
    	editor.putBoolean("isCustomRange", IS_CUSTOM_RANGE_FB);
    	editor.putBoolean("switchXY", IS_SWAP_XY);
    	editor.putFloat("rangeFb", RANGE_FB);
    	editor.putBoolean("feet", IS_FEET);
    	editor.putBoolean("locWithDec", IS_LOCATION_WITH_DECIMAL);
    	// commit writes synchronously on the calling thread before returning.
    	editor.commit();
	}//end

}//endclass
