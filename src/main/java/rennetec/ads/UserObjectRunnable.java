/*
 * Abstract Runnable base that keeps constructor arguments for subclasses to use in run.
 */
package rennetec.ads;

public abstract class UserObjectRunnable implements Runnable {

	public Object[] objects;

	public UserObjectRunnable(Object... objects) {
		// Keeps the array itself, so a caller's passed array stays shared.
		this.objects = objects;

	}

}
