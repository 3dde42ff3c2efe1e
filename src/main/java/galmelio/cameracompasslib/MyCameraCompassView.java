/*
 * Draws by handing the canvas to MyView and forwards size and touch events to it. A background
 * thread calls postInvalidate about every 15 ms, roughly 66 frames per second, for as long as
 * RUNNING_COMPASS stays true. stopThread clears that flag, so the loop ends after its current
 * sleep, and it also releases the camera.
 */
package galmelio.cameracompasslib;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

public class MyCameraCompassView extends View {
	
	/**
	 * Written on the UI thread and read by the redraw loop. Being volatile makes sure the loop
	 * sees the cleared flag.
	 */
	public static volatile boolean RUNNING_COMPASS;
	public Thread thread;
	
	private MyView myView;
	
	
	/**
	 * Leaves myView null. Drawing, size changes and touch forwarding all depend on the
	 * two-argument constructor.
	 */
	public MyCameraCompassView(Context context) {
		super(context);		
	}
	
	
	public MyCameraCompassView(Context context, MyView myView) {
		super(context);
		this.myView = myView;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			turnOffHardwareAcceleration();
		}		
	}


	
	public void startThread() {
		// The flag is set before the thread starts, so the loop does not exit at once.
		RUNNING_COMPASS = true;
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				while(RUNNING_COMPASS) {	
					postInvalidate();
					try {
						Thread.sleep(15);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}		
			}
		});	
		thread.start();
	}
	
	
	public void stopThread() {
		RUNNING_COMPASS = false;		
		CamStuff.releaseCamAndStopPreview();
	}
	
	
	
	
	/**
	 * Overrides draw itself and calls onDraw directly, which needs the WrongCall suppression.
	 * Exceptions are caught so that one failed frame does not end the app.
	 */
	@SuppressLint("WrongCall")
	@Override
	public void draw(Canvas canvas) {		
		try { 
			myView.onDraw(canvas);
		}
		catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	
	
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		myView.setDimensions(w, h);
	}
	
	
	
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return myView.onTouchEvent(event);
	}
	

	
	
	
	//**************************************************************************************
	@TargetApi(Build.VERSION_CODES.HONEYCOMB) 
	private void turnOffHardwareAcceleration() {
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}	
	//**************************************************************************************	
}
