package galmelio.mylib;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.WindowManager;

/**
 * isPortrait, isKeepScreenOn and both layout ids must be set before super.onCreate runs, because
 * onCreate reads them straight away.
 */
public abstract class DisplayActivity extends Activity {
	protected boolean isPortrait;
	protected boolean isKeepScreenOn;
	
	protected boolean layoutWasCreated;//per activity: a new one (after a finish or an orientation change) inflates its own layout
	protected static boolean orientationDidChange;//needs to be static to persist on orientation change!
	
	protected boolean defaultRotationIsPortrait = true;
	
	protected int layoutIdPortrait;
	protected int layoutIdLandscape;
	
	//create---------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (isPortrait)
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		
		// On a mismatch this only requests rotation; the activity recreated after the rotation
		// inflates the layout.
		manageScreenOrientation(isPortrait);
		manageKeepScreenOn(isKeepScreenOn);
	}
	
	public void manageKeepScreenOn(boolean isKeepScreenOn) {
		if (isKeepScreenOn)
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		else
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	/**
	 * manages the screen setup: either portrait or landscape mode!
	 * 
	 * @param isPortrait true if activity is called in portrait mode
	 */
	public void manageScreenOrientation(boolean isPortrait) {
		// check if the current orientation == asked orientation!
		orientationDidChange = false;
		// A mismatch resets layoutWasCreated, so the layout is inflated once the display matches.
		if (checkIfPortrait() != isPortrait) {
			orientationDidChange = true;
			layoutWasCreated = false;
		}
		
        if (isPortrait) {
        	if (orientationDidChange) {
        		//force rotation
    			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        	} else {
	    		// layoutWasCreated stops a repeated call from inflating again and rerunning
	    		// doCreateLayout.
	    		if (!layoutWasCreated) {
		        	setContentView(layoutIdPortrait);//inflate correct layout
		        	createLayout();//now we can be sure that the layout is already inflated and can be used
	        	}
        	}
        } else {
        	if (orientationDidChange) {
        		//force rotation
    			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        	} else {
	    		if (!layoutWasCreated) {
	        	setContentView(layoutIdLandscape);//inflate correct layout
	        	createLayout();//now we can be sure that the layout is already inflated and can be used
        	}
        	}
        }
	}
	
	
	
	/**
	 * A square screen counts as portrait.
	 */
	public boolean checkIfPortrait() {
		boolean screenIsPortrait = true; 
		
		int width = getResources().getDisplayMetrics().widthPixels; 
		int height = getResources().getDisplayMetrics().heightPixels;           

		if (width > height)
			screenIsPortrait = false;
		 
		return screenIsPortrait;
	}
	
	public void createLayout() {
        doCreateLayout();
        // Set only after doCreateLayout returns; if it throws, the next call tries again.
        layoutWasCreated = true;
	}
	public abstract void doCreateLayout();
	
	public int getPortraitLayoutId() {
		return layoutIdPortrait;
	}
	public int getLandscapeLayoutId() {
		return layoutIdLandscape;
	}
}
