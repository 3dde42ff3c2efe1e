package galmelio.mylibsurfaceview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.SurfaceView;

public class MySurfaceView extends SurfaceView {
	
	protected boolean doDrawFPS;
	private FpsCounter fpsCounter;
	
	protected SurfaceViewThread surfaceViewThread;
	protected boolean doAlwaysDraw;//some views need to set this to true so they redraw non-stop (for cool flux animations or similar)
	protected Paint paint;
	
	
	public MySurfaceView(Context context) {
		super(context);
		paint = new Paint();
		paint.setAntiAlias(true);
		
		fpsCounter = new FpsCounter();
	}


	public void startSurfaceViewThread() {
		//be sure there is no old old thread left over! kill it just in case!
		//(because it could happen that the old thread wasnt finished before the new one gets started
		if (surfaceViewThread != null) {
			surfaceViewThread.stopThread();
		}
		
		//create a new thread and start it
		surfaceViewThread = new SurfaceViewThread(this);
		surfaceViewThread.start();
	}
	
	public void stopSurfaceViewThread() {
		if (surfaceViewThread != null && surfaceViewThread.isRunning()) {
			surfaceViewThread.stopThread();//stop the thread
		}
	}

	
	//one could overwrite this, but then one should call super.onDraw(canvas) AFTER actually drawing!
	//so FPS values will be drawn on TOP AFTER writing all his own stuff!
	@Override
	public void onDraw(Canvas canvas) {
		if (doDrawFPS) {
			fpsCounter.updateFps();
			paint.setColor(Color.WHITE);
			paint.setTextSize(40f);
			canvas.drawText("" + fpsCounter.fps, this.getWidth() - 70, this.getHeight() - 100, paint);
		}
	}
	
	/**
	 * Useful when some OnTouchEvent or something else occurs and the app
	 * can stop drawing again after another one frame was done.<br/><br/>
	 * 
	 * It does more exactly this: it lets the SurfaceViewThread call draw() once and update the screen. This
	 * updated screen remains until this method is called again or doAlwaysDraw was set to true.<br/><br/>
	 * 
	 * The called draw() basically call the overridden method onDraw() of this class.
	 */
	public void drawOnce() {
		//make sure that there is a thread
		if (surfaceViewThread != null) {
			surfaceViewThread.setUpdateRequiredTrue();
		}
	}	
	
	
	
	public boolean getDoAlwaysDraw() {
		return doAlwaysDraw;
	}


	public void setDoAlwaysDraw(boolean doAlwaysDraw) {
		this.doAlwaysDraw = doAlwaysDraw;
	}


	public SurfaceViewThread getSurfaceViewThread() {
		return surfaceViewThread;
	}
	
	
	public boolean getDoDrawFPS() {
		return doDrawFPS;
	}
	public void setDoDrawFPS(boolean doDrawFPS) {
		this.doDrawFPS = doDrawFPS;
	}
	
	
	
	//----------------------------------
	//inner classes----------------------------------
	//----------------------------------
	
	private static class FpsCounter {
		private int count;
        private int fps;
        private long currTime;
        private long lastTime;
        
        private void updateFps() {
           currTime = System.currentTimeMillis();
           if (currTime - lastTime > 1000) {
               fps = count;
               count = 0;
               lastTime = currTime;
           }
           count++;
        }
	}
}
