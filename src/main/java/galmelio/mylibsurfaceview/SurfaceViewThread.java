package galmelio.mylibsurfaceview;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.SurfaceHolder;

/**
 * When doAlwaysDraw is false, draws only after setUpdateRequiredTrue and polls every 10 ms in
 * between.
 */
public class SurfaceViewThread extends Thread {

	private SurfaceHolder surfaceHolder;
	private MySurfaceView mySurfaceView;//this value points to the class that implements a surfaceview!
	private volatile boolean running;
	private volatile boolean updateRequired;//draw once if set to true
	private volatile boolean updateRequiredBuffer;//need an buffer as well to not lose times...
	private int sleepTimeForDraw;
	
	
	
	public SurfaceViewThread(MySurfaceView mySurfaceView) {
		this.mySurfaceView = mySurfaceView;
		surfaceHolder = mySurfaceView.getHolder();
	}
	
	
	@Override
	public void run() {
		while (running) {
			
			//pump the buffered updateRequiredBuffer to the updateRequired to not lose any important times
			if (updateRequiredBuffer) {
				// A request made during onDraw lands in the buffer, because draw clears
				// updateRequired afterwards; moving it here gives one more frame instead of losing
				// it.
				updateRequired = true;
				updateRequiredBuffer = false;
			}
			
			if (mySurfaceView.doAlwaysDraw || updateRequired) {
				draw();
			} else {
				//wait some ms to not waste performance
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
    }


	@Override
	public void start() {//mark the thread as running before the loop starts
		// running must be true before the thread starts, or the loop exits on its first check.
		running = true;
		super.start();
	}



	public void stopThread() {
		// Calling this from the drawing thread itself would make join wait forever. A stopped
		// thread cannot be started again.
		running = false;
		try {
			join();//let a draw in progress end before the surface goes or a new thread draws
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	
	@SuppressLint("WrongCall")
	public void draw() {
		Canvas c = null;
		// Skips the frame while the surface is still being created.
		if (!surfaceHolder.isCreating()) {
	        try {
	        	c = surfaceHolder.lockCanvas();
	            if (c != null) {
	            	synchronized (surfaceHolder) {
        				c.drawColor(Color.BLACK);//actually not needed, better do specific background implementation in your onDraw-method
	            		try {
        					mySurfaceView.onDraw(c);
        					// Cleared only when onDraw completes, so a throwing onDraw is retried
        					// on the next pass.
        					updateRequired = false;
        					//sleep at least 1 ms after each drawn frame
        					if (sleepTimeForDraw == 0)
        						sleepTimeForDraw = 1;
        					// Sleeps while the canvas is locked, so the frame posts after the
        					// pause. A negative value throws, and that exception is caught below.
        					Thread.sleep(sleepTimeForDraw);
        					
		            	} catch (RuntimeException e) {
		            		e.printStackTrace();
		            	} catch (Exception e) {
		            		e.printStackTrace();
		            	}
	            	}
	            } else {
	            	//wait some ms to not waste performance
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
	            }
	        } finally {
	            // do this in a finally so that if an exception is thrown
	            // during the above, we don't leave the Surface in an
	            // inconsistent state
	            if (c != null) {
	            	// Always post a locked canvas, even when onDraw threw.
	            	surfaceHolder.unlockCanvasAndPost(c);
	            }
	        }
		}
    }
	
	
	//-----------------------------------------------
	//getter&setter-----------------------------------------------
	
	public boolean isRunning() {
		return running;
	}



	public void setUpdateRequiredTrue() {
		updateRequiredBuffer = true;
	}
	
	public int getSleepTimeForDraw() {
		return sleepTimeForDraw;
	}


	public void setSleepTimeForDraw(int sleepTimeForDraw) {
		this.sleepTimeForDraw = sleepTimeForDraw;
	}
}
