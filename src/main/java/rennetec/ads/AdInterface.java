/*
 * Factory contract that produces a SpaceAd for a given width and height.
 */
package rennetec.ads;

public interface AdInterface {
	public SpaceAd createAd(int width, int height);
}
