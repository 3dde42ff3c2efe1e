/*
 * Holds the registry of ad engines and the persisted ad settings. Engines are kept sorted by
 * descending priority. applyAdOrder rewrites those priorities from the comma-separated adOrder and
 * lets each matched engine parse its own entry. save and load mirror the fields to the private
 * "space_ads" shared preferences. load should run before the confirm-dialog methods, since it
 * guarantees extraOptions is a non-null object.
 */
package rennetec.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Configuration {
	protected String adOrder;
	protected long lastAdOrderUpdate;
	protected String lastAdId;
	protected int localCount;
	protected int adOrderCount;
	protected String publisher;
	protected JSONObject extras;
	protected JSONObject extraOptions;
	protected int minDelayBeforeReload;
	
	protected List<AdEngine> engines;
	
	
	public Configuration() {
		this.engines = new ArrayList<AdEngine>();
		this.minDelayBeforeReload=10000;
		this.publisher = "s";
	}
	
	
	/**
	 * The priority is overwritten even for an engine already registered. contains uses equals, so
	 * the same engine is not added twice, and the list is re-sorted after every call.
	 */
	public void registerEngine(AdEngine engine, int priority) {
		engine.priority = priority;
		
		if(!engines.contains(engine)) {
			engines.add(engine);
		}
	
		orderEnginesByPriority();
	}
	
	protected void orderEnginesByPriority() {
		// Collections.sort is stable, so engines with equal priority keep their registration
		// order.
		Collections.sort(engines, new Comparator<AdEngine>() {
			public int compare(AdEngine lhs, AdEngine rhs) {
				// A negative result puts lhs first, giving descending order: priorities 1, 3, 2
				// become 3, 2, 1.
				return lhs.priority > rhs.priority? -1 : (lhs.priority < rhs.priority ) ? 1 : 0 ;
			};
		});
	}
	
	public void applyAdOrder() {
		// set all providers to zero
		for(int i = 0;i<engines.size();i++) {
			// Only positive priorities are reset, so an engine set below zero keeps its value and
			// stays behind the unlisted ones.
			if(engines.get(i).priority>0) engines.get(i).priority = 0;
		}
		
		String[] orders = this.adOrder.split(",");
		for(int i = 0;i<orders.length;i++) {
			AdEngine e = getEngineByProviderId(orders[i]);
			if(e!=null) {
				e.config(orders[i]);
				// Earlier entries rank higher: for "A,S" engine A gets 2 and S gets 1. An entry
				// matching no engine is ignored. If two entries match one engine, the later one
				// wins, with the lower priority and its own config.
				e.priority = orders.length - i;
			}
		}
		
		orderEnginesByPriority();
	}
	
	
	/**
	 * Scans in the current priority order, so when several ids are prefixes of the string the
	 * highest-ranked engine is returned; null means no engine matched.
	 */
	public AdEngine getEngineByProviderId(String id) {
		for(int i = 0;i<engines.size();i++) {
			if(engines.get(i).matchesOrderString(id)){
				return engines.get(i);
			}
		}
		return null;
	}
	
	
	public void save() {
		SharedPreferences prefs = SpaceAds.instance.activity.getSharedPreferences("space_ads", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("adOrder", this.adOrder);
		edit.putLong("lastAdOrderUpdate", this.lastAdOrderUpdate);
		edit.putString("laid", this.lastAdId);
		edit.putInt("lc", this.localCount);
		edit.putInt("aoc", this.adOrderCount);
		
		// Null JSON is stored as an empty string, which load turns back into an empty object.
		if(this.extras!=null) {
			edit.putString("xt", this.extras.toString());
		} else {
			edit.putString("xt", "");
		}
		
		if(this.extraOptions!=null) {
			edit.putString("xto", this.extraOptions.toString());
		} else {
			edit.putString("xto", "");
		}
		
		// commit writes the values before returning.
		edit.commit();
	}
	
	
	public void load() {
		SharedPreferences prefs = SpaceAds.instance.activity.getSharedPreferences("space_ads", Context.MODE_PRIVATE);
		// On first run the defaults apply: order "A,S", zero counts and no last ad id.
		this.adOrder = prefs.getString("adOrder", "A,S");
		this.lastAdOrderUpdate = prefs.getLong("lastAdOrderUpdate", 0);
		this.localCount = prefs.getInt("lc", 0);
		this.lastAdId = prefs.getString("laid", null);
		this.adOrderCount = prefs.getInt("aoc", 0);
		
		String xt = prefs.getString("xt", "");
		
		JSONObject obj;
		try {
			// An empty or unparsable stored string throws JSONException, so extras falls back to
			// an empty object and is never null after load.
			obj = new JSONObject(xt);
		} catch (JSONException e) {
			e.printStackTrace();
			obj = new JSONObject();
		}
		this.extras = obj;
		
		
		xt = prefs.getString("xto", "");
		
		try {
			obj = new JSONObject(xt);
		} catch (JSONException e) {
			e.printStackTrace();
			obj = new JSONObject();
		}
		this.extraOptions = obj;
	}
	
	
	public boolean isConfirmDialogIdExisting(String cid) {
		// Looks for an exact string match inside the "cdlg" array. A missing key or a value that
		// is not an array gives false.
		if(!extraOptions.has("cdlg")) {
			return false;
		}
		
		try {
			JSONArray arr = extraOptions.getJSONArray("cdlg");
			for(int i = 0;i<arr.length();i++) {
				String id = arr.getString(i);
				if(id!=null && id.equals(cid)) {
					return true;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	
	/**
	 * Returns true if cid was already present, and false otherwise, appending it only in that
	 * second case. Null or empty ids return false and add nothing. Example: with ["x"], adding "y"
	 * returns false and yields ["x","y"], while adding "x" returns true. Changes stay in memory
	 * until save.
	 */
	public boolean addConfirmDialogId(String cid) {
		if(cid==null || cid.length()==0) return false;
		
		boolean idExists = false;
		
		JSONArray arr = null;
		if(!extraOptions.has("cdlg")) {
			arr = new JSONArray();
			try {
				extraOptions.put("cdlg", arr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			
		} else {
			try {
				// This throws when "cdlg" holds a non-array value. arr then stays null, and the
				// block below replaces that value with a fresh array.
				arr = extraOptions.getJSONArray("cdlg");
				idExists = isConfirmDialogIdExisting(cid);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		
		if(arr==null) {
			arr = new JSONArray();
			try {
				extraOptions.put("cdlg", arr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		if(arr!=null && !idExists) {
			arr.put(cid);
		}
		
		return idExists;
	}


	public String getAdOrder() {
		return adOrder;
	}


	public void setAdOrder(String adOrder) {
		this.adOrder = adOrder;
	}


	public List<AdEngine> getEngines() {
		return engines;
	}


	public long getLastAdOrderUpdate() {
		return lastAdOrderUpdate;
	}


	public void setLastAdOrderUpdate(long lastAdOrderUpdate) {
		this.lastAdOrderUpdate = lastAdOrderUpdate;
	}


	public String getPublisher() {
		return publisher;
	}


	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}


	public String getLastAdId() {
		return lastAdId;
	}


	public void setLastAdId(String lastAdId) {
		this.lastAdId = lastAdId;
	}


	public int getLocalCount() {
		return localCount;
	}


	public void setLocalCount(int localCount) {
		this.localCount = localCount;
	}


	public int getAdOrderCount() {
		return adOrderCount;
	}


	public void setAdOrderCount(int adOrderCount) {
		this.adOrderCount = adOrderCount;
	}


	public JSONObject getExtras() {
		return extras;
	}


	public void setExtras(JSONObject extras) {
		this.extras = extras;
	}


	public JSONObject getExtraOptions() {
		return extraOptions;
	}


	public void setExtraOptions(JSONObject extraOptions) {
		this.extraOptions = extraOptions;
	}

	
	/**
	 * Returns null when no activity is set, so callers must check before reading sizes.
	 */
	public static DisplayMetrics fetchDisplayMetrics() {
		DisplayMetrics metrics = null;
		
		if(SpaceAds.instance.activity!=null) {
			metrics = new DisplayMetrics();
			SpaceAds.instance.activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		}
		
		return metrics;
	}
}
