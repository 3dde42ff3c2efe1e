package galmelio.handy.rateapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import galmelio.handy.playstore.PlayStore;
import galmelio.handy.preferences.SharedPref;
import galmelio.handy.stuff.Stuff;
import galmelio.handycollection.R;

/**
 * This dialog asks the user to rate the app. The "never ask again" choice is stored when the
 * dialog stops.
 */
public class DialogRateApp extends Dialog{
	

	public Button							btnCancel, btnRate;
	public CheckBox							chbxNeverAskAgain;
	public Context 							context;
	public String							packageName;
	public RelativeLayout					rellayMain;
	public TextView 						txtHeader;
	public boolean 							useStandardDialogHeader;
	public boolean 							doFullscreenApi19;
	
	
	/**
	 * Indicates, if this Dialog is currently shown or not.
	 */
	public boolean 							isDialogActive;
	
	
	/**
	 * The RateApp-Dialog, that asks the user, if he wants to rate this app.
	 * 
	 * @param context Context, where it's called
	 * @param  packageName Package name of this app, like: com.example.app
	 * @param useStandardDialogHeader should use the standard dialog head with the standard theme?
	 * @param doFullscreenApi19 calls {@code Stuff.fullscreenApi19((Activity) context);} when closed and API >= 19
	 */
	public DialogRateApp(Context context, String packageName, boolean useStandardDialogHeader, boolean doFullscreenApi19) {
		super(context);
		
		SharedPref.loadSharedPref(context);
		// Returning early leaves the dialog unshown and every view field null, which is why the
		// setters check rellayMain.
		if (SharedPref.RA_IS_NEVER_ASK_AGAIN) return;
		
		this.context = context;
		this.packageName = packageName;
		this.useStandardDialogHeader = useStandardDialogHeader;
		this.doFullscreenApi19 = doFullscreenApi19;
		isDialogActive = true;

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Android requires window features to be requested before setContentView.
		if (!useStandardDialogHeader) requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.dialog_rate);	
		
		// The context must be an Activity. If it is finishing, the dialog is not shown and no
		// layout or listeners are set up.
		if (!((Activity) context).isFinishing()) {
			show();					
			createLayout();
		}
	}
	
	@Override
	public void onStop() {
		// This runs on every close (Rate, Cancel or back), so an unchecked box overwrites the
		// stored value.
		SharedPref.RA_IS_NEVER_ASK_AGAIN = chbxNeverAskAgain.isChecked();
		SharedPref.saveSharedPref(context);
		
		super.onStop();
		if (doFullscreenApi19 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) Stuff.fullscreenApi19((Activity) context);
		isDialogActive = false;
	}

	/* ***************************************************************************
	 *  Building some views
	 */
	/**
	 * Finds the views and sets up header, width and listeners.
	 */
	public void createLayout() {
		rellayMain 						= findViewById(R.id.rellay_diaRate_main);
		txtHeader 						= findViewById(R.id.textView_diaRate_header);
		chbxNeverAskAgain				= findViewById(R.id.checkBox_diaRate_neverAskAgain);
		btnRate 							= findViewById(R.id.button_diaRate_goToPlayStore);
		btnCancel			 			= findViewById(R.id.button_diaRate_cancel);	
		
		btnRate.getBackground().setColorFilter(null);
		btnCancel.getBackground().setColorFilter(null);
 		
		if (useStandardDialogHeader) {
			setTitle(R.string.diaRate_title);
			txtHeader.setVisibility(View.GONE);
		}
		else {
			// The cast requires the root layout's parent to be a FrameLayout.
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) rellayMain.getLayoutParams();
			params.width = Stuff.getDialogWidthSmall(context);
			rellayMain.setLayoutParams(params);				
		}
		
		initListener();
	}
	
	/**
	 * Set the width of the Dialog. 
	 */
	public void setDialogWidth(int width) {
		if (rellayMain == null) return;	// never asked again or not shown: no layout
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) rellayMain.getLayoutParams();
		params.width = width;
		rellayMain.setLayoutParams(params);	
	}
	
	/**
	 * Change the background of the Dialog
	 * @param oneOfYourDrawables From your drawables, like R.drawable.dia_bg
	 */
	public void setBackgroundResource(int oneOfYourDrawables) {
		if (rellayMain == null) return;
		// The window background is made transparent so only the given drawable shows.
		getWindow().getDecorView().getBackground().setAlpha(0);
		rellayMain.setBackgroundResource(oneOfYourDrawables);
	}
	
	public void setBackgroundColor(int color) {
		if (rellayMain == null) return;
		// MULTIPLY tints the existing background, so the layout must already have one.
		rellayMain.getBackground().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
	}
	
	//when clicked and so on
	public void initListener() {
		btnRate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PlayStore.goToRateApp(context, packageName);
				// Dismissing triggers onStop, which saves the checkbox state.
				dismiss();				
			}
		});
		
		btnCancel.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				dismiss();
			}		
		});		
	}	
}
