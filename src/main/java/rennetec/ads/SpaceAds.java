/*
 * Shows ads inside view containers of one activity. It picks the first engine in the
 * configuration's list that can create an ad, falls back to later engines when one fails, and
 * throttles reloads for each container. `displayAd(resId)` starts a thread that waits for the view
 * to be laid out, then calls `displayTheAd`. When online, that method shows a loading filler and
 * asks `AdCom` to refresh the ad order; its callback hops to the UI thread, which starts a worker
 * running `doDisplayAd`. When offline, `displayTheAd` goes straight to the worker. The static
 * `instance`, the `container` field and both maps are shared by the UI, waiting, worker and
 * callback threads, so `init` must run before any other call.
 */
package rennetec.ads;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.ViewGroup;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

import rennetec.ads.offline.LoadingFiller;
import rennetec.ads.offline.OfflineAdEngine;
import rennetec.ads.rennetec.AdCom;
import rennetec.ads.rennetec.RennetecAdEngine;
import rennetec.ads.rennetec.RennetecAdEnginePaidOnly;

public class SpaceAds {

	public static SpaceAds instance;
	/**
	 * Set by `init`; nothing in this class reads it.
	 */
	public static boolean live = false;

	public static int VERSION = 3;

	public Activity activity;
	/**
	 * The most recent target container. The UI thread writes it, and worker threads read it in
	 * `DoDisplayAdRunnable` and `adFailed`, so fallback always goes to whichever container was set
	 * last.
	 */
	public volatile ViewGroup container;
	public Configuration config;

	// used from the UI thread, the loading threads and the reload threads
	private ConcurrentHashMap<ViewGroup, SpaceAd> adsOfViewGroups = new ConcurrentHashMap<ViewGroup, SpaceAd>();
	/**
	 * Maps each engine to the outcome of its last load (`true` means loaded). It is cleared at the
	 * start of every `displayAd(resId, ...)` call and read by `getFirstSucessfulAdEngine`.
	 */
	protected ConcurrentHashMap<AdEngine, Boolean> adEngineSuccess = new ConcurrentHashMap<AdEngine, Boolean>();

	protected SpaceAdListener adListener;

	protected SpaceAdListenerMore adListenerMore;
	/**
	 * Stays 0 when the package lookup throws.
	 */
	public int appVersion;

	public SpaceAds(Activity activity) {
		this.activity = activity;
		config = new Configuration();

		// How the numbers passed here order or rank the engines is decided inside `Configuration`.
		config.registerEngine(new RennetecAdEnginePaidOnly(), 1);
		config.registerEngine(new RennetecAdEngine(), 0);

		config.registerEngine(new OfflineAdEngine(), -1000);

		PackageManager manager = activity.getPackageManager();
		PackageInfo info;

		try {
			info = manager.getPackageInfo(activity.getPackageName(), 0);
			appVersion = info.versionCode;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Replaces any earlier `instance`. `config.load()` runs after the constructor has registered
	 * the engines.
	 */
	public static void init(Activity activity, boolean live) {
		SpaceAds.live = live;
		instance = new SpaceAds(activity);

		instance.config.load();

	}

	public AsyncWaitForViewAndDisplayAdThread displayAd(int resId) {
		return displayAd(resId, null, false);
	}

	public AsyncWaitForViewAndDisplayAdThread displayAd(int resId, boolean forceReload) {
		return displayAd(resId, null, forceReload);
	}

	/**
	 * The returned thread has already been started. Clearing the success map here means
	 * `getFirstSucessfulAdEngine` only reflects this request onward.
	 */
	public AsyncWaitForViewAndDisplayAdThread displayAd(int resId, AdEngine optionalOverrideEngine, boolean forceReload) {
		adEngineSuccess.clear();

		AsyncWaitForViewAndDisplayAdThread t = new AsyncWaitForViewAndDisplayAdThread(resId, optionalOverrideEngine, forceReload);
		t.start();

		return t;
	}

	/**
	 * Runs `displayTheAd` on the caller's thread without waiting for layout, and does not clear
	 * `adEngineSuccess`.
	 */
	public void displayAd(ViewGroup container, AdEngine optionalOverrideEngine, boolean forceReload) {
		this.container = container;
		displayTheAd(container, optionalOverrideEngine, forceReload);

	}

	public static class AsyncWaitForViewAndDisplayAdThread extends Thread {

		private int resId;
		private AdEngine overrideAdEngine;
		private boolean forceReload;

		public AsyncWaitForViewAndDisplayAdThread(int resId, AdEngine overrideAdEngine, boolean forceReload) {
			this.resId = resId;
			this.overrideAdEngine = overrideAdEngine;
			this.forceReload = forceReload;

		}

		public void run() {
			super.run();
			ViewGroup container = (ViewGroup) instance.activity.findViewById(resId);
			int secure = 0;
			// Polls every 100 ms, at most 200 times (about 20 s), until the view exists and has a
			// nonzero width. Interrupts are ignored. After a timeout it still proceeds;
			// `displayTheAd` then does nothing if the view is null.
			while ((container == null || container.getWidth() == 0) && secure < 200) {
				secure++;
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
				container = (ViewGroup) instance.activity.findViewById(resId);
			}

			// Passes the resource id rather than the found view, so each later step looks the view
			// up again.
			displayTheAd(resId, overrideAdEngine, forceReload);
		}

	}

	/**
	 * `doDisplayAd` reads the `container` field when the new thread runs, not when this method is
	 * called.
	 */
	final void displayAdInstantly(AdEngine optionalOverrideEngine, boolean forceReload) {
		DoDisplayAdRunnable r = new DoDisplayAdRunnable(optionalOverrideEngine, forceReload);
		new Thread(r).start();

	}

	private class DoDisplayAdRunnable implements Runnable {
		private AdEngine overrideAdEngine;
		private boolean forceReload;

		public DoDisplayAdRunnable(AdEngine optionalOverrideEngine, boolean forceReload) {
			overrideAdEngine = optionalOverrideEngine;
			this.forceReload = forceReload;
		}

		@Override
		public void run() {
			doDisplayAd(container, overrideAdEngine, forceReload);

		}

	}

	/**
	 * Disposes the current ad and loads a new one unless the throttle applies. Example: with
	 * `minDelayBeforeReload` = 30000 and an ad created 10 s ago, `createdAt` is greater than
	 * now−30000, so it returns early and logs about 20000, the remaining milliseconds.
	 */
	private void doDisplayAd(ViewGroup container, AdEngine overrideEngine, boolean forceReload) {
		if (container == null) {
			Log.e("SpaceAds", "No container for ads!!!");
		} else {
			SpaceAd currentAd = adsOfViewGroups.get(container);
			if (currentAd != null) {
				if (forceReload || currentAd.failed || currentAd.disposed || currentAd.createdAt <= System.currentTimeMillis() - config.minDelayBeforeReload) {
					currentAd.dispose();
				} else {
					Log.w("SpaceAds", "Aborting Request. I just loaded ads for that container..." + (currentAd.createdAt - (System.currentTimeMillis() - config.minDelayBeforeReload)));
					return;
				}

			}

			int[] maxWH = calcMaxWH(container);
			int maxWidth = maxWH[0];
			int maxHeight = maxWH[1];

			SpaceAd ad = null;

			// Offline, it uses the first `OfflineAdEngine` in the list and ignores
			// `overrideEngine`.
			if (!AdCom.getInstance().isNetworkAvailable()) {
				for (int i = 0, z = config.engines.size(); i < z; i++) {
					if (config.engines.get(i) instanceof OfflineAdEngine) {
						ad = config.engines.get(i).createAd(maxWidth, maxHeight);
						ad.engineIndex = i;
						ad.engine = config.engines.get(i);
						ad.container = container;
						break;
					}
				}
			} else {

				// The override is matched by `providerId`. If no engine matches, the search starts
				// at index 0. Engines are then tried in order until one's `createAd` returns
				// non-null.
				int startIndex = 0;
				if (overrideEngine != null) {
					for (int i = 0, z = config.engines.size(); i < z; i++) {

						if (config.engines.get(i).providerId.equals(overrideEngine.providerId)) {
							startIndex = i;
							break;
						}
					}
				}

				for (int i = startIndex, z = config.engines.size(); i < z; i++) {
					AdEngine engine = config.engines.get(i);

					ad = engine.createAd(maxWidth, maxHeight);

					if (ad != null) {

						ad.engineIndex = i;
						ad.engine = engine;
						ad.container = container;

						break;
					}
				}
			}

			if (ad != null) {

				// The ad is registered before loading so that concurrent requests see it and are
				// throttled. `postInvalidate` is used because this runs off the UI thread.
				adsOfViewGroups.put(container, ad);

				ad.view.postInvalidate();
				ad.load();
			}
		}

	}

	/**
	 * Called when an ad finishes loading; records the engine's success before notifying the
	 * listener.
	 */
	public void adLoaded(SpaceAd ad) {
		adEngineSuccess.put(ad.engine, true);
		if (adListener != null) {
			adListener.onSuccess(ad);
		}

	}

	/**
	 * Retries with the engine after the failed one, passing `forceReload` true to bypass the
	 * throttle. It targets the `container` field, not `ad.container`. Example: with three engines,
	 * a failure at index 1 loads with engine 2 and then reports `onFail(ad, false)`; a failure at
	 * index 2 reports `onFail(ad, true)`. The retry runs synchronously before the listener is
	 * told.
	 */
	public void adFailed(SpaceAd ad) {
		adEngineSuccess.put(ad.engine, false);
		if (ad.engineIndex < config.engines.size() - 1) {
			int idx = ad.engineIndex + 1;
			if (container != null) {
				doDisplayAd(container, config.engines.get(idx), true);
			}
			if (adListener != null) {
				adListener.onFail(ad, false);
			}
		} else {
			if (adListener != null) {
				adListener.onFail(ad, true);
			}
		}
	}

	public static void updateAdOrderOnly() {

		// A null target resolves to a null container, so only the ad order is refreshed.
		updateAdOrderAndDisplayAd(null, null, false);
	}

	/**
	 * The arguments travel in an Object array (`forceReload` is autoboxed) through
	 * `UserObjectRunnable` into the callback given to `updateAdOrderIfOutdated`. The container is
	 * resolved once on the callback's thread to check it exists, then again on the UI thread.
	 */
	private static void updateAdOrderAndDisplayAd(Object resIdOrContainer, final AdEngine overrideAdEngine, final boolean forceReload) {
		 final Object[] objects = { resIdOrContainer, overrideAdEngine, forceReload };
		AdCom.getInstance().updateAdOrderIfOutdated(new UserObjectRunnable(objects) {

			@Override
			public void run() {

				final ViewGroup container = fetchContainerFromObject(objects[0]);
				if (container != null) {
					instance.activity.runOnUiThread(new UserObjectRunnable(objects) {

						@Override
						public void run() {
							ViewGroup container = fetchContainerFromObject(objects[0]);
							AdEngine overrideAdEngine = (AdEngine) objects[1];
							boolean forceReload = (Boolean) objects[2];
							instance.container = container;
							instance.displayAdInstantly(overrideAdEngine, forceReload);

						}
					});
				}

			}
		});

	}


	/**
	 * Replaces the container's children with a `LoadingFiller` sized by `calcMaxWH`. This is
	 * posted to the UI thread because it changes views.
	 */
	private static void addLoadingFiller(Object resIdOrContainer) {
		instance.activity.runOnUiThread(new UserObjectRunnable(resIdOrContainer) {

			@Override
			public void run() {
				ViewGroup container = fetchContainerFromObject(objects[0]);

				if (container != null) {
					int[] maxWH = calcMaxWH(container);
					int maxWidth = maxWH[0];
					int maxHeight = maxWH[1];

					container.removeAllViews();
					LoadingFiller lf = new LoadingFiller(instance.activity, maxWidth, maxHeight);
					container.addView(lf);

				}

			}
		});

	}

	/**
	 * An `Integer` is treated as a view id looked up in the activity. Any other object is cast to
	 * `ViewGroup`, and null yields null.
	 */
	static ViewGroup fetchContainerFromObject(Object object) {
		ViewGroup container;
		if (object instanceof Integer) {
			int resId = (Integer) object;
			container = (ViewGroup) instance.activity.findViewById(resId);
		} else {
			container = (ViewGroup) object;
		}
		return container;
	}

	/**
	 * Online, the throttle is checked before showing the filler and updating the order, so a
	 * throttled request leaves the current ad in place. Offline, it skips the filler and the order
	 * update and loads at once.
	 */
	private static void displayTheAd(Object resIdOrContainer, AdEngine overrideAdEngine, boolean forceReload) {
		ViewGroup container = fetchContainerFromObject(resIdOrContainer);

		if (container != null) {

			// check if online -> load

			if (AdCom.getInstance().isNetworkAvailable()) {
				boolean loadMe = false;
				if (forceReload || instance.isAdReloadWanted(container)) {
					loadMe = true;
				}
				if (loadMe) {
					if (instance.adListenerMore != null) {
						instance.adListenerMore.onStartLoadingAd();
					}
					addLoadingFiller(resIdOrContainer);

					updateAdOrderAndDisplayAd(resIdOrContainer, overrideAdEngine, forceReload);

				} else {
					Log.w("SpaceAds", "Aborting Request. I just loaded ads for that container...");
				}
			} else {

				instance.container = container;
				instance.displayAdInstantly(overrideAdEngine, forceReload);
			}
		}

	}

	/**
	 * Removes each ad's view from its container and disposes the ad, then saves the configuration.
	 * Removing views must happen on the UI thread.
	 */
	public void dispose() {

		Iterator<Map.Entry<ViewGroup, SpaceAd>> it = adsOfViewGroups.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<ViewGroup, SpaceAd> pairs = it.next();
			ViewGroup g = pairs.getKey();
			SpaceAd ad = pairs.getValue();
			it.remove(); // avoids a ConcurrentModificationException

			g.removeView(ad.view);

			ad.dispose();
		}

		config.save();

	}

	/**
	 * True when the container has no ad, or its ad failed, was disposed, or is at least
	 * `minDelayBeforeReload` ms old.
	 */
	public boolean isAdReloadWanted(ViewGroup container) {
		boolean reloadWanted = false;
		SpaceAd currentAd = adsOfViewGroups.get(container);
		if (currentAd != null) {
			if (currentAd.failed || currentAd.disposed || currentAd.createdAt <= System.currentTimeMillis() - config.minDelayBeforeReload) {
				reloadWanted = true;
			} else {
				reloadWanted = false;
				Log.w("SpaceAds", "Aborting Request. I just loaded ads for that container..." + (currentAd.createdAt - (System.currentTimeMillis() - config.minDelayBeforeReload)));
			}
		} else {
			reloadWanted = true;
		}

		return reloadWanted;
	}

	public void setAdListener(SpaceAdListener adListener) {
		this.adListener = adListener;

	}

	public void setAdListenerMore(SpaceAdListenerMore adListener) {
		this.adListenerMore = adListener;

	}

	public SpaceAdListenerMore getAdListenerMore() {
		return adListenerMore;

	}

	public static abstract class SpaceAdListener {
		public abstract void onSuccess(SpaceAd ad);

		/**
		 * `noMoreFallbackAdEngines` is true when the failed ad came from the last engine in the
		 * list.
		 */
		public abstract void onFail(SpaceAd failedAd, boolean noMoreFallbackAdEngines);
	}

	public static abstract class SpaceAdListenerMore {
		public abstract void onStartLoadingAd(); // show filler with progress

		public abstract void onUpdateAdOrder(String provider, JSONObject providerData);
	}

	/**
	 * Uses the measured size, falling back to positive layout-param sizes (`MATCH_PARENT` and
	 * `WRAP_CONTENT` are negative, so they are skipped). A `WRAP_CONTENT` height is replaced: in
	 * landscape by 10% of the screen height with a 40 dp floor, otherwise by the full screen
	 * height. Example: a 720 px landscape height at density 2 gives 72 px against 80 px, so the
	 * result is 80.
	 */
	private static int[] calcMaxWH(ViewGroup container) {
		int maxWidth = container.getWidth();
		int maxHeight = container.getHeight();

		if (maxWidth == 0 || maxHeight == 0) {

			if (container.getLayoutParams().width > 0) {
				maxWidth = container.getLayoutParams().width;
			}
			if (container.getLayoutParams().height > 0) {
				maxHeight = container.getLayoutParams().height;
			}
		}
		if (container.getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
			if (instance.activity.getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) { // 10% der screen dimensions

				maxHeight = (int) (instance.activity.getResources().getDisplayMetrics().heightPixels * 0.10f);

				float fourtyDp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, instance.activity.getResources().getDisplayMetrics());

				if (maxHeight < fourtyDp) {
					maxHeight = (int) fourtyDp;
				}

			} else {
				maxHeight = instance.activity.getResources().getDisplayMetrics().heightPixels;
			}
		}
		return new int[] { maxWidth, maxHeight };
	}

	/**
	 * 
	 * @return null if non was successful
	 */
	public AdEngine getFirstSucessfulAdEngine() {
		// Walks the engines in configuration order and returns the first whose last recorded
		// outcome is `true`.
		for (AdEngine e : config.engines) {
			if (adEngineSuccess.containsKey(e) && adEngineSuccess.get(e) == true) {
				return e;
			}
		}
		return null;
	}

}
