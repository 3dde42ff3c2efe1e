/*
 * Abstract base for one ad slot: subclasses implement doLoad and onDispose, then report through
 * success() or fail(). Those two methods update the flags, notify the SpaceAds singleton, and
 * change the container's views on the activity's UI thread. After a success with a positive
 * duration, a ReloadThread waits and then asks SpaceAds to show the next engine's ad. dispose
 * cancels that thread.
 */
package rennetec.ads;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import rennetec.ads.offline.LoadingFiller;
import rennetec.ads.rennetec.RennetecAdView;

public abstract class SpaceAd {
	protected AdEngine engine;
	protected boolean failed;
	protected boolean loaded;
	protected boolean disposed;
	protected View view;
	protected int engineIndex;
	protected long createdAt;
	protected ReloadThread reloadThread;
	
	protected ViewGroup container;
	
	public SpaceAd() {
		this.createdAt = System.currentTimeMillis();
	}
	
	/**
	 * Restarts the age clock before the subclass loads, so getCreatedAt measures from the latest
	 * load rather than from construction.
	 */
	public void load() {
		this.createdAt = System.currentTimeMillis();
		doLoad();
	}
	
	/**
	 * Sets the flag before interrupting, so the woken thread sees cancelled and skips the reload.
	 */
	private void cancelReloadThread() {
		if(reloadThread!=null) {
			reloadThread.cancelled = true;
			reloadThread.interrupt();
		}
	}
	
	public void dispose() {
		onDispose();
		cancelReloadThread();
	}
	
	public abstract void doLoad();
	public abstract void onDispose();
	
	public void fail() {
		failed = true;
		loaded = false;
		
		SpaceAds.instance.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				removeLoadingFillers(container);
			}
		});
		
		SpaceAds.instance.adFailed(this);
	}
	
	public void success() {
		failed = false;
		loaded = true;
		
		// Drops this engine to priority -1 and re-sorts the configured engines.
		if(engine.config.removeFromEngineStackAfterSuccess) {
			engine.priority = -1;
			SpaceAds.instance.config.orderEnginesByPriority();
		}
		
		SpaceAds.instance.adLoaded(this);
		
		if(engine.config.duration>0) {
			cancelReloadThread();
			
			reloadThread = new ReloadThread(engine.config.duration, engine.config.nextEngine);
			reloadThread.start();
		}
		
		SpaceAds.instance.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Replaces everything the container held, loading fillers included, with this ad's
				// view.
				container.removeAllViews();
				container.setVisibility(View.VISIBLE);
				container.addView(view);
			}
		});
	}
	
	public static void removeLoadingFillers(ViewGroup container) {
		if(container==null) return;

		// Matches are collected first and removed afterwards, because removing inside the index
		// loop would shift later children and skip some.
		List<View> remove = new ArrayList<View>();
		for(int i = 0;i<container.getChildCount();i++) {
			View v = container.getChildAt(i);
			if(v instanceof RennetecAdView) {
				if(v instanceof LoadingFiller) {
					remove.add(v);
				}
			}
		}
		
		for(View v : remove) {
			container.removeView(v);
		}
	}
	
	public class ReloadThread extends Thread {
		protected int duration;
		protected AdEngine nextEngine;
		protected boolean cancelled;
		
		public ReloadThread(int duration, AdEngine nextEngine) {
			this.duration = duration;
			this.nextEngine = nextEngine;
		}
		
		@Override
		public void run() {
			try {
				// An interrupt ends the wait early; the cancelled check below decides whether a
				// reload still happens.
				Thread.sleep(duration);
			} catch(InterruptedException ex) {
				
			}
			
			if(!cancelled) {
				SpaceAds.instance.displayAd(SpaceAds.instance.container,
						nextEngine, true);
			}
			
		}
	}
	
	
	public long getCreatedAt() {
		return createdAt;
	}


	public boolean isFailed() {
		return failed;
	}


	public boolean isLoaded() {
		return loaded;
	}


	public View getView() {
		return view;
	}
	
	
}
