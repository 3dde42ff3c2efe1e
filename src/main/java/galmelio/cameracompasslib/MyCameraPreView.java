package galmelio.cameracompasslib;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

public class MyCameraPreView extends SurfaceView implements SurfaceHolder.Callback {
	public static  boolean isSurfaceCreated = false;
	protected static SurfaceHolder surfaceHolder;
	
	
	public MyCameraPreView(Context context) {
		super(context);
		surfaceHolder = getHolder();		// Install a SurfaceHolder.Callback so we get notified when the underlying surface is created and destroyed.
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}	
	
	
	public MyCameraPreView(Context context, AttributeSet attrs) {
		super(context, attrs);
		surfaceHolder = getHolder();		// Install a SurfaceHolder.Callback so we get notified when the underlying surface is created and destroyed.
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}
	
	
	public MyCameraPreView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		surfaceHolder = getHolder();		// Install a SurfaceHolder.Callback so we get notified when the underlying surface is created and destroyed.
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	
	
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) { 
		if (CamStuff.CAMERA != null && surfaceHolder.getSurface() != null && MainActivity.INSTANCE.viewsAreCreated) {
			//restart cam
			try {		
		  		CamStuff.CAMERA.stopPreview();
			} catch (Exception e) {
		  		e.printStackTrace();
			}
			try {
				CamStuff.CAMERA.cancelAutoFocus();
			} catch (Exception e) {
		  		e.printStackTrace();
			}	
			
			try {
				CamStuff.CAMERA.setPreviewDisplay(surfaceHolder);
	        	CamStuff.CAMERA.startPreview();
		    } catch (IOException e) {        		
		    	e.printStackTrace();
		    } 
			
			try {
	        	if (CamStuff.hasAutoFocus) {
	        		Camera.Parameters params = CamStuff.CAMERA.getParameters();
	        		params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
	        		CamStuff.CAMERA.setParameters(params);
	    			CamStuff.CAMERA.autoFocus(new Camera.AutoFocusCallback() {
	    				@Override
	    				public void onAutoFocus(boolean success, Camera camera) {
	    				}
	    			});	        		
	        	}
			}
	    	catch (Exception e) {
	    		e.printStackTrace();
	    	}
	    	
			try {
				Camera.Parameters params = CamStuff.CAMERA.getParameters();
				params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				CamStuff.CAMERA.setParameters(params);
			} catch (Exception e) {
				e.printStackTrace();				
			}
			
		}
	}
	

	
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) { 		
    	if (CamStuff.CAMERA != null) {
			try {
	              // If we did not have a camera for some reason at startup, then this CAMERA will be null. If we have a CAMERA, we must pass a preview surface to it.
	            	CamStuff.CAMERA.setPreviewDisplay(surfaceHolder);
			} catch (IOException e) {                
				e.printStackTrace();
            }
    	}		
	}
	
	
	
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) { 			
		
	}


}
