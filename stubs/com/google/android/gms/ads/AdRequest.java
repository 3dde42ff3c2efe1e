// Stand-in for Google AdMob's AdRequest (not on Maven Central): a request without options.
package com.google.android.gms.ads;

public class AdRequest {

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
