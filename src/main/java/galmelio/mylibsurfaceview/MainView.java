/*
 * Deprecated subclass that adds nothing; construction simply delegates to MySurfaceView.
 */
package galmelio.mylibsurfaceview;

import android.content.Context;

@Deprecated
public class MainView extends MySurfaceView {

	public MainView(Context context) {
		super(context);
	}

	
	
}
