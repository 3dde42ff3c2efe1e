/*
 * Shows a yes/no alert dialog on the UI thread and can post a status-bar notification, both built
 * around a URI. In the dialog, either button records the confirm id in the shared config and
 * dismisses the dialog, but only the positive button also opens the URI with a view intent. The
 * notification opens the same kind of view intent when tapped. Arguments reach the UI-thread code
 * through the objects array of a UserObjectRunnable.
 */
package rennetec.ads.extras;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import rennetec.ads.R;
import rennetec.ads.SpaceAds;
import rennetec.ads.UserObjectRunnable;

public class ConfirmDialog {
	
	/**
	 * Carries the uri and confirm id into each anonymous button listener, so the listener bodies
	 * can use them without capturing locals; subclasses supply onClick.
	 */
	abstract static class OpenUriOnClickListener implements DialogInterface.OnClickListener {
		String uri;
		String confirmId;

		public OpenUriOnClickListener(String uri,String confirmId) {
			this.uri=uri;
			this.confirmId = confirmId;
		}
	}

	public static void show(final String cid,final String title,final String text,final String uri,final Drawable icon){
		SpaceAds.instance.activity.runOnUiThread(new UserObjectRunnable(cid,title,text,uri,icon){
			@Override
			public void run() {
				// Values are read back by index in the same order they were passed to the
				// UserObjectRunnable constructor above, so changing one order means changing the
				// other.
				String cid = (String) objects[0];
				String title = (String) objects[1];
				String text = (String) objects[2];
				String uri = (String) objects[3];
				Drawable icon = (Drawable) objects[4];
				
				
			    AlertDialog.Builder b = new AlertDialog.Builder(SpaceAds.instance.activity)
		        .setTitle(title)
		        .setMessage(text)
		        .setPositiveButton(android.R.string.yes, new OpenUriOnClickListener( uri,cid) {
		            public void onClick(DialogInterface dialog, int whichButton) {
		            	// Both buttons record the id before dismissing, so the config learns of
		            	// the dialog whichever answer the user picks.
		            	SpaceAds.instance.config.addConfirmDialogId(confirmId);
		            	dialog.dismiss();
		            	Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		            	SpaceAds.instance.activity.startActivity(browserIntent);
		            }
		        })
		        .setNegativeButton(android.R.string.no, new OpenUriOnClickListener( uri,cid) {
		            public void onClick(DialogInterface dialog, int whichButton) {
		            	SpaceAds.instance.config.addConfirmDialogId(confirmId);
		            	dialog.dismiss();
		            }
		        });
			    // The icon is optional; with a null icon no icon is set on the builder.
			    if(icon!=null)
			    	b.setIcon(icon);
			    
			    b.show();				 
			}
		});
	}
	
	public static void simpleNotification(String id,String title,String text,String uri){
		  int icon = R.drawable.ic_launcher;
  
		  Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		  PendingIntent pIntent = PendingIntent
				  .getActivity(SpaceAds.instance.activity, 0, browserIntent, 0);

		  Notification n  = new Notification(icon, text, System.currentTimeMillis());
		  n.setLatestEventInfo(SpaceAds.instance.activity, title, text, pIntent);

		  NotificationManager notificationManager = 
		    (NotificationManager) SpaceAds.instance.activity.getSystemService(Context.NOTIFICATION_SERVICE);

		  // The notification id is fixed at 0, so each call replaces any earlier notification this
		  // app posted with id 0 instead of adding another.
		  notificationManager.notify(0, n);
	}
}
