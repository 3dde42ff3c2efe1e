/*
 * Shows the device position in a GeoDrawable placed on MyView and keeps latitude and longitude up
 * to date from the GPS and network providers. The first draw with location shown and permission
 * granted calls getLocation. That call decides from the system settings which providers are on,
 * registers a listener for each on the UI thread and starts a one-second timer. If no live fix
 * arrives by then, GetLastLocation fills the coordinates from the providers' last known fixes. The
 * listeners and the timer task write the shared fields while holding the lock on this object, and
 * stopLocation tears everything down so the next draw registers again.
 */
package priritix;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import galmelio.cameracompasslib.MainActivity;
import galmelio.cameracompasslib.MyView;
import galmelio.cameracompasslib.SharedPref;
import galmelio.handy.stuff.Stuff;

import java.util.Timer;
import java.util.TimerTask;

import daltatix.GeoDrawable;

/**
 * The location display
 * 
 *
 */
public class MyGeo extends MyBaseObject {
	
	private GeoDrawable drawable;
	
	/**
	 * Layout values computed in setBounds: the free height below the compass, that height clamped
	 * to a fixed range, and the vertical middle of the free band.
	 */
	private float height;
	private float optHeight;
	private float center;
	
	
	/**
	 * Rounded coordinates, written by the listeners and by GetLastLocation under the lock on this
	 * object.
	 */
	public double latitude;
	public double longitude;
	
	/**
	 * The last live fix from each listener; GetLastLocation compares them by identity to detect a
	 * live fix that arrived after it was scheduled.
	 */
	public volatile Location locationGps;
	public volatile Location locationNet;
	
	private boolean locationModeFailed;
	public boolean isGpsEnabled;
	public boolean isNetworkEnabled;
	
	public boolean didReceiveAnyData;
	public boolean currentValuesAreFromGps;
	/**
	 * True while the coordinates come from a last known fix rather than a live listener update.
	 */
	public boolean isLastLocation;
	/**
	 * Set after the first registration so that draw calls getLocation only once; stopLocation
	 * clears it.
	 */
	public boolean didGetLocation;
	
	public Timer lastLocationTimer;
	
	public LocationManager locationManager;
    
	/**
	 * Two minutes in milliseconds, 120000, in the same units as the Location.getTime values that
	 * isBetterLocation subtracts.
	 */
	private static final int TWO_MINUTES = 1000 * 60 * 2;
	
	
	public MyGeo(MyView myViewTmp) {
		super(myViewTmp);
		drawable = new GeoDrawable(this);
		locationManager = (LocationManager) MainActivity.INSTANCE.getSystemService(Context.LOCATION_SERVICE);		
	}
	

	@Override
	@SuppressWarnings("deprecation")
	public void setBounds() {
        if (SharedPref.SHOW_LOCATION == true) {
    		if (SharedPref.IS_PORTRAIT) {
    			// Free height between the bottom of the compass plus one spacing and the level bar
    			// along the bottom edge.
    			height = myView.height - myView.spaceLevel * 2 - myView.widthLevel - (myView.centerCompassY + myView.widthCompass / 2.0f + myView.spaceLevel * 1);
    			optHeight = Math.min(height, 25 * 3 * MainActivity.INSTANCE.getResources().getDisplayMetrics().density);
    			// Clamps the box to between 45 and 75 dp. With density 2, a free height of 200
    			// gives 150 and a free height of 60 gives 90, so the box can be taller than the
    			// band when space is short.
    			optHeight = Math.max(optHeight, 15 * 3 * MainActivity.INSTANCE.getResources().getDisplayMetrics().density);
    			// The box is centred on the middle of the free band, so it stays centred after
    			// clamping.
    			center = myView.centerCompassY + myView.widthCompass / 2.0f + myView.spaceLevel * 1 + height / 2;
    			bounds.set(myView.spaceLevel * 2 + myView.widthLevel, center - optHeight / 2, myView.width - myView.widthButton - myView.spaceButton * 2, center + optHeight / 2);
    		} else {
    			// In landscape the box starts at the compass's right edge and top, and ends above
    			// the stack of four buttons.
    			bounds.set(myView.centerCompassX + myView.widthCompass / 2.0f, myView.centerCompassY - myView.widthCompass / 2.0f, myView.width - myView.spaceLevel * 2, myView.height - myView.spaceButton * 5 - myView.widthButton * 4);
    		}
    		// The float bounds are truncated to ints for the drawable.
    		drawable.setBounds((int)bounds.left, (int)bounds.top, (int)bounds.right, (int)bounds.bottom);
        }
	}
	
	
	@Override
	public void draw(Canvas canvas) {
        if (SharedPref.SHOW_LOCATION == true) {
        	if (MainActivity.INSTANCE.gotPermissionLocation == true) { // for api level < 23 always permission while app installed
				// Registration happens lazily on the first draw. The flag is set even when
				// getLocation returns false, so with no provider enabled it is not retried until
				// stopLocation resets it.
				if (didGetLocation == false) {
					getLocation();
					didGetLocation = true;
				}		
				drawable.draw(canvas);
        	}
        }
	}
	
	
	public double roundGeoValue(double coordinate) {
		return Stuff.round(coordinate, 8);
	}
	
	
	@Override
	public void updateColors() {
		if (SharedPref.SHOW_LOCATION == true) {
			if (drawable != null) {	
				drawable.updateColors();
			}
		}
	}
	
	
	public void stopLocation() {
		if (myView.myGeo.lastLocationTimer != null) {
			myView.myGeo.lastLocationTimer.cancel();
		}
    	// Removing both listeners and dropping the manager makes the posted registration runnables
    	// and GetLastLocation skip their work if they run later.
    	if (locationManager != null) {                			
    		locationManager.removeUpdates(locationListenerGps);
    		locationManager.removeUpdates(locationListenerNetwork);
    		locationManager = null;
		}
		// Clearing the flag lets the next draw call getLocation and register again.
		didGetLocation = false;
	}
	
	
	public void startLastLocTimer() {
		lastLocationTimer = new Timer();
		// The fallback runs once, one second later, on the timer's own thread.
		lastLocationTimer.schedule(new GetLastLocation(), 1000);
	}
	
	
	class GetLastLocation extends TimerTask {
		/**
		 * Captured when the task is constructed, which is when startLastLocTimer schedules it.
		 */
		private final Location liveGps = locationGps, liveNet = locationNet;	// the live fixes when it was scheduled

		@Override
		public void run() {
			LocationManager locationManager = MyGeo.this.locationManager;	// stopLocation may set it to null meanwhile
			if (locationManager != null) {
				Location locationNet = null;
				Location locationGps = null;
				if (isGpsEnabled) {
					locationGps = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);            					
				}
				if (isNetworkEnabled) {
					locationNet = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);            					
				}
				synchronized (MyGeo.this) {
					// Cancelling the timer does not stop a task that is already running. This
					// identity check under the lock therefore keeps a live fix from being
					// overwritten by an older last known one.
					if (MyGeo.this.locationGps != liveGps || MyGeo.this.locationNet != liveNet) return;	// a live fix came meanwhile
					isLastLocation = true;
					if (locationGps != null && locationNet != null) {
						// With both fixes present, the one with the later timestamp wins and equal
						// times go to the network fix; for example, GPS at 1000 and network at
						// 1500 selects network.
						if (locationGps.getTime() > locationNet.getTime()) {
							currentValuesAreFromGps = true;
							latitude = roundGeoValue(locationGps.getLatitude());
							longitude = roundGeoValue(locationGps.getLongitude());                            	
							didReceiveAnyData = true;
						} else {
							currentValuesAreFromGps = false;
							latitude = roundGeoValue(locationNet.getLatitude());
							longitude = roundGeoValue(locationNet.getLongitude());                            	
							didReceiveAnyData = true;
						}
					} else if (locationGps != null) {
						currentValuesAreFromGps = true;
						latitude = roundGeoValue(locationGps.getLatitude());
						longitude = roundGeoValue(locationGps.getLongitude());                             	
						didReceiveAnyData = true;
					} else if (locationNet != null) {
						currentValuesAreFromGps = false;
						latitude = roundGeoValue(locationNet.getLatitude());
						longitude = roundGeoValue(locationNet.getLongitude());                            	
						didReceiveAnyData = true;
					}
				}
			}
		}
	}
	
	
	/**
	 * Receives gps location updates.
	 */
    public LocationListener locationListenerGps = new LocationListener() {
    	

		public void onStatusChanged(String provider, int status, Bundle extras) {}

        public void onProviderEnabled(String provider) {}

        public void onProviderDisabled(String provider) {}
        

        public void onLocationChanged(Location location) {
        	synchronized (MyGeo.this) {
	        	// Cancelling the timer stops the last known fallback if it has not started yet.
	        	if (lastLocationTimer != null) {
	        		lastLocationTimer.cancel();
	        	}
	        	isLastLocation = false;
	        	currentValuesAreFromGps = true;
	        	locationGps = location;
		    	latitude = roundGeoValue(location.getLatitude());
		    	longitude = roundGeoValue(location.getLongitude());
		    	didReceiveAnyData = true;
        	}
        }
    };
	
	
	/**
	 * Receives network location updates.
	 */
    public LocationListener locationListenerNetwork = new LocationListener() {
    	

		public void onStatusChanged(String provider, int status, Bundle extras) {}

        public void onProviderEnabled(String provider) {}

        public void onProviderDisabled(String provider) {}
        

        public void onLocationChanged(Location location) {
        	synchronized (MyGeo.this) {
	        	// Network fixes are accepted unless the current values come from a live GPS fix,
	        	// so once GPS reports live, network updates are ignored.
	        	if (currentValuesAreFromGps != true || isLastLocation == true) {	// a live network fix replaces a last known gps fix
	        		if (lastLocationTimer != null) {
	        			lastLocationTimer.cancel();
	        		}
		        	isLastLocation = false;
		        	currentValuesAreFromGps = false;
	        		locationNet = location;
			    	latitude = roundGeoValue(location.getLatitude());
			    	longitude = roundGeoValue(location.getLongitude());
			    	didReceiveAnyData = true;
	        	}
        	}
        }
    };
	
	
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public int getLocationMode() {
		// Returns 0 when the setting is missing and sets locationModeFailed, so getLocation falls
		// back to asking the providers directly.
		int result = 0;
		try {
			result = Settings.Secure.getInt(MainActivity.INSTANCE.getContentResolver(), Settings.Secure.LOCATION_MODE);
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
			locationModeFailed = true;
		}
		return result;
	}
    

	/**
	 * Registers the location listeners.
	 * 
	 * @return boolean If false, location is not available
	 */
    @SuppressWarnings("deprecation")
	public boolean getLocation() {
        boolean result = false;        
        if (locationManager == null) locationManager = (LocationManager) MainActivity.INSTANCE.getSystemService(Context.LOCATION_SERVICE);
        // The fallback timer starts before the provider checks, so it also starts when no provider
        // is enabled, in which case it reads no last known fix.
        startLastLocTimer();
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        	locationModeFailed = false;        
			int locationMode = getLocationMode();        	
        	if (locationModeFailed == false) {
            	// High accuracy enables both providers, battery saving only network, and sensors
            	// only only GPS; any other mode falls through to the per-provider checks below.
            	if (locationMode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY) {
            		isGpsEnabled = true;
            		isNetworkEnabled = true;
            	} else if (locationMode == Settings.Secure.LOCATION_MODE_BATTERY_SAVING) {
            		isGpsEnabled = false;
            		isNetworkEnabled = true;
            	} else if (locationMode == Settings.Secure.LOCATION_MODE_SENSORS_ONLY) {
            		isGpsEnabled = true;
            		isNetworkEnabled = false;
            	} else {
            		locationModeFailed = true;
            	}
        	}
        }        
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || locationModeFailed == true) {        
        	try {
        		isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        	} catch (Exception e) {}
        	try {
        		isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);        		
        	} catch (Exception e) {}
        }
        if (isGpsEnabled == false && isNetworkEnabled == false) {
        	// no location provider is enabled        	
        } else {
        	if (isGpsEnabled == true) {
            	MainActivity.INSTANCE.runOnUiThread(new Runnable() {
            		public void run() {
                    	// Updates are requested at most every 5000 ms or every 3 m of movement;
                    	// the null check covers stopLocation running before this runnable.
                    	if (locationManager != null && locationListenerGps != null) { locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 3, locationListenerGps); }
            		}
            	});
            }
	        if (isNetworkEnabled == true) {
            	MainActivity.INSTANCE.runOnUiThread(new Runnable() {
            		public void run() {
                    	if (locationManager != null && locationListenerNetwork != null) { locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, 3, locationListenerNetwork); }
                    }
            	});
	        }
	        // True means at least one provider was registered for, not that a fix has arrived.
	        result = true;
        }
        return result;
    }
    

    /**
     * Judges a new fix against the current best, first by age and then by accuracy and provider.
     */
    protected boolean isBetterLocation(Location location, Location currentBestLocation) {
        boolean result;
    	if (currentBestLocation == null) {
            // A new location is always better than no location
            result = true;
        } else {
            // Check whether the new location fix is newer or older
            long timeDelta = location.getTime() - currentBestLocation.getTime();
            // Beyond 120000 ms either way, age alone decides: a fix newer by over two minutes is
            // better, and one older by over two minutes is worse.
            boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
            boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
            boolean isNewer = timeDelta > 0;
            if (isSignificantlyNewer) {
                // If it's been more than two minutes since current location, use the new location
                result = true;
            } else if (isSignificantlyOlder) {
                // If the new location is more than two minutes older, it must be worse
                result = false;
            } else {
                // Check whether the new location fix is more or less accurate
                int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
                // The accuracy difference is truncated to int, so a gap under one metre, such as
                // 0.6, counts as equal accuracy.
                boolean isLessAccurate = accuracyDelta > 0;
                boolean isMoreAccurate = accuracyDelta < 0;
                boolean isSignificantlyLessAccurate = accuracyDelta > 200;
                // Check if the old and new location are from the same provider
                boolean isFromSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());
                // Determine location quality using a combination of timeliness and accuracy
                if (isMoreAccurate) {
                    result = true;
                } else if (isNewer && !isLessAccurate) {
                    result = true;
                } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
                    // For example, a fix 90 s newer and 20 m less accurate passes here only when
                    // both fixes come from the same provider, while one 250 m less accurate fails
                    // because 250 exceeds 200.
                    result = true;
                } else {
                	result = false;
                }
            }
        }
		return result;
    }
    
    
    /** Checks whether two providers are the same */
    private boolean isSameProvider(String provider1, String provider2) {
        // Two null providers count as the same, but a null against a non-null does not.
        if (provider1 == null) {
          return provider2 == null;
        }
        return provider1.equals(provider2);
    }
}
