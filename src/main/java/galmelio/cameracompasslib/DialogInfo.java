/*
 * Builds a full-screen info dialog that shows itself from its own constructor. It hides the
 * paid-version text in the free version. Its OK button dismisses it, and its camera-link button
 * hands off to MainActivity.goGetLevelCamera.
 */
package galmelio.cameracompasslib;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import galmelio.camcompasslib.R;

public class DialogInfo extends Dialog {
	private Button btnCamLink;
	private Button btnOk;
	
	private TextView txtPayVersion;
	
	public DialogInfo(Context context) {
		super(context);	
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.dialog_info);
		setTitle(context.getResources().getString(R.string.info));
		
		// The context must be an Activity for this cast to work. If that activity is finishing,
		// the dialog is neither shown nor given button listeners.
		if (((Activity)context).isFinishing()) {
		    //  Activity is about to be destroyed.
		} else {
			show();
			createLayout();	
		}
	}
	
		
	@Override
	public void onStop() {
		super.onStop();
	}
	
	
	
	
	public void createLayout() {
		btnOk = findViewById(R.id.button_diaInfo_ok);
		btnCamLink = findViewById(R.id.button_camLink);
		txtPayVersion = findViewById(R.id.textView1b_2);
		
		// The paid-version line is removed from the layout unless the app runs as the paid
		// version.
		if (!MainActivity.INSTANCE.isPayVersion) {
			txtPayVersion.setVisibility(View.GONE);
		}
		
		initListener();
	}	
	
	
	public void initListener() {		
		
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();			
			}
		});
		btnCamLink.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity.INSTANCE.goGetLevelCamera();			
			}
		});
		
		
		
		
	}	

}
