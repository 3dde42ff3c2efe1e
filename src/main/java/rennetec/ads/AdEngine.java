/*
 * Base for ad providers that are ranked by a priority and tuned by one entry of a comma-separated
 * ad order. The config method turns an entry into a display duration, an optional follow-up engine
 * looked up through the shared SpaceAds configuration, and a flag to drop this engine after
 * success.
 */
package rennetec.ads;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class AdEngine implements AdInterface {
	protected String providerId;
	protected int priority; // higher number, means more priority
	
	protected AdEngineConfig config = new AdEngineConfig();
	protected boolean addViewInstantly;
	
	/**
	 * True when the order entry starts with this engine's id, so "A30Sr" matches id "A".
	 */
	protected boolean matchesOrderString(String orderStr) {
		return orderStr.startsWith(providerId);
	}
	
	public void config(String orderStr) {
		if(orderStr==null || orderStr.length()==0) return;
		
		//XYYYZZZ -> X char, YYY optional number (seconds), ZZZ optional next provider id, a trailing 'r' removes this engine after success
		Pattern p = Pattern.compile("(\\w)(\\d*)(\\w*)");
		Matcher m = p.matcher(orderStr);
		AdEngineConfig config = new AdEngineConfig();
		
		// For "A30Sr" the groups are "A", "30" and "Sr". The trailing r is stripped, engine "S"
		// becomes the next engine, the removal flag is set and the duration is 30000.
		while(m.find()) {
			String cfgProviderId = m.group(1);
			String durationStr = m.group(2);
			String nextProviderId = m.group(3);
			
			if(durationStr!=null) {
				// A digit run too long for an int throws here, and that match is skipped, leaving
				// the earlier duration in place.
				try {
					int duration = durationStr.length() > 0 ? Integer.parseInt(durationStr) : 0; //no digits: no duration
					config.duration = duration*1000; //seconds to millies
					
					boolean removeFromEngineStackAfterSuccess = false;
					
					if(nextProviderId!=null) {
						if(nextProviderId.endsWith("r")) {
							nextProviderId = nextProviderId.substring(0, nextProviderId.length()-1);
							removeFromEngineStackAfterSuccess = true;
						}
						
						AdEngine nextEngine = SpaceAds.instance.config.getEngineByProviderId(nextProviderId);
						if(nextEngine!=null) {
							config.nextEngine = nextEngine;
						}
					}
					
					config.removeFromEngineStackAfterSuccess = removeFromEngineStackAfterSuccess;
					
				} catch(NumberFormatException ex) {}
			}
		}
		
		// Swapped in as a whole object, so no setting from an earlier config call survives.
		this.config = config;		
	}
	
	
	protected static class AdEngineConfig {
		public int duration;
		public AdEngine nextEngine;
		public boolean removeFromEngineStackAfterSuccess;
	}
}
