/*
 * Keeps one shared camera handle and its state flags in static fields. initCam opens the default
 * camera once camera permission is granted, records whether auto focus is supported and rotates
 * the preview for portrait mode. releaseCamAndStopPreview undoes this. isCameraReady is true only
 * while a handle exists and opening finished, so callers should call initCam before touching
 * CAMERA and release it when done.
 */
package galmelio.cameracompasslib;

import android.content.pm.PackageManager;
import android.hardware.Camera;

import java.util.List;

/**
 * The camera
 *
 */
public class CamStuff {
	
	public static boolean IS_CAMERA_OPENING_DONE = false;
	
	public static Camera CAMERA;
	public static boolean hasCamera;
	public static boolean hasAutoFocus = false;
	
	public static boolean INIT_CAM_WAS_CALLED = false;
	
	
	//----------------------------------------------------------------------------
	public static boolean checkHasCamera(){
	    return MainActivity.INSTANCE.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
	}
	
		
	public static void initCam(final MainActivity main) {
	// Returning here also leaves INIT_CAM_WAS_CALLED false, so a call made before permission is
	// granted does not count as done.
	if (!main.gotPermissionCamera) return;
		//-------------------------------------------

		INIT_CAM_WAS_CALLED = true;
		
		// check if camera is there
		hasCamera = CamStuff.checkHasCamera();
	  	if (hasCamera) {
	  		// open the default camera
		   	try {
		   		// Any exception, for example when the camera is busy, is caught and leaves CAMERA
		   		// null, so the branch below marks opening as not done.
		   		CAMERA = Camera.open();
		   	}
		   	catch (Exception e) {   		
		   		e.printStackTrace();
		   		CAMERA = null;
			}		   		   	
		    if (CAMERA != null) {
		    	//*********************************************************************
		    	// check if there is a focus possibility
		    	List<String> list = CAMERA.getParameters().getSupportedFocusModes();
		    	if (list != null && list.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {	    				    			
	    			hasAutoFocus = true;    			    		
		    	}
		    	//**********************************************************************
		    	if (SharedPref.IS_PORTRAIT) {
		    		// Turns the preview by 90 degrees so it matches a portrait screen.
		    		CAMERA.setDisplayOrientation(90);
		    	}	        	    	
		    	//-----------------		    				    				    			    	
		    	IS_CAMERA_OPENING_DONE = true;
			}		   
		   	else {
		   		IS_CAMERA_OPENING_DONE = false;				   			
		   	}					
    	}		
		else {
	  		IS_CAMERA_OPENING_DONE = false;				   			
	  	}
	}

	

	
	public static void releaseCamAndStopPreview() {	
		if (CAMERA != null) {
			// Each shutdown step has its own try, so a failure while stopping the preview or
			// cancelling focus still reaches release.
			try {
		  		CAMERA.stopPreview();
			} catch (Exception e) {
		  		e.printStackTrace();
			}
			try {
		  		CAMERA.cancelAutoFocus();
			} catch (Exception e) {
		  		e.printStackTrace();
			}
			CAMERA.release();			
		  	// Clearing the handle makes isCameraReady false and lets a later initCam open the
		  	// camera again.
		  	CAMERA = null;
		}
		IS_CAMERA_OPENING_DONE = false;
	}		 
	

	
	
	public static boolean isCameraReady() {
	    return (CAMERA != null && IS_CAMERA_OPENING_DONE);
	}
	
}
