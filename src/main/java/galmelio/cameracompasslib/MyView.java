/*
 * Lays out and draws a compass, two levels, a magnetic-field display, a geo display and five
 * buttons, all held in ether.allPririTix, and sends touches to them. Sizing is a handshake with
 * the activity: onSizeChanged or onDraw calls updateDimensions, which sets
 * waitForMainActivityUpdate and asks the activity to update its layout on the UI thread. Once
 * doUpdateDimensions is true, the next onDraw clears both flags and calls setDimensions, which
 * sizes everything from the shorter side and re-bounds all objects. Objects are created on the
 * first frame with a positive width, and buttons can only be positioned after they exist.
 */
package galmelio.cameracompasslib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.view.MotionEvent;
import android.widget.Toast;

import galmelio.camcompasslib.R;
import galmelio.mylibsurfaceview.MySurfaceView;

import priritix.MyBaseObject;
import priritix.MyButton;
import priritix.MyCompass;
import priritix.MyGeo;
import priritix.MyLevel;
import priritix.MyMF;

import daltatix.BgDrawable;
import daltatix.LevelDrawable;

public class MyView extends MySurfaceView {

	public MainActivity mainActivity;
	public Ether ether;

	public MyCompass myCompass;
	public MyGeo myGeo;

	/**
	 * Pixel sizes computed by setDimensions and read by the drawn objects when their bounds are
	 * set.
	 */
	public float centerCompassX, centerCompassY, widthCompass, spaceTopMF, heightMF,
					widthLevel, lengthLevel, spaceLevel,
					widthButton, spaceButton;

	public boolean changeMainColor = true;

	private BgDrawable bgDrawable;

	public MyButton myBtnCalibration, myBtnCamera, myBtnSound, myBtnSettings, myBtnColor;
	
	private boolean actionDone;

	/**
	 * The two flags form the resize handshake: waitForMainActivityUpdate blocks repeated requests,
	 * and doUpdateDimensions makes onDraw apply new sizes.
	 */
	public boolean doUpdateDimensions = false;
	public boolean waitForMainActivityUpdate = false;
	/**
	 * Both stay 0 until setDimensions runs, and onDraw draws nothing while width is 0.
	 */
	public float width = 0, height = 0;

	/**
	 * left and right are the edges of the right-hand button column, shared by four buttons.
	 */
	private float left, right, space;
	private int w, h;

	public boolean buttonsCreated = false;


	//constructor
	public MyView(Context context) {
		super(context);
		mainActivity = (MainActivity) context;
		ether = new Ether(this);
		doUpdateDimensions = false;
	}//end


	@Override
	public void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
	    super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);
		// Resizes only for a real width and when the activity's orientation check matches the
		// stored IS_PORTRAIT flag.
		if(newWidth > 0 && mainActivity.checkIfPortrait() == SharedPref.IS_PORTRAIT) updateDimensions();
	}//end


	/**
	 * Asks the activity once to update its layout; further requests are ignored
	 * until onDraw has applied the new dimensions.
	 */
	public void updateDimensions(){
		if(!doUpdateDimensions && !waitForMainActivityUpdate){
			waitForMainActivityUpdate = true;
			// runOnUiThread runs the runnable at once when already on the UI thread, and otherwise
			// posts it there, because layout changes must happen on that thread.
			mainActivity.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					// Orientation is checked again because it may have changed before the runnable
					// runs.
					if(mainActivity.checkIfPortrait() == SharedPref.IS_PORTRAIT) mainActivity.updateLayout();
				}//end run
			});
		}//if
	}//end


	public void setDimensions(){
		// When the main view is a camera compass view, this view takes that view's size instead of
		// its own.
		if(mainActivity.mainView instanceof MyCameraCompassView){
			w = mainActivity.mainView.getWidth();
			h = mainActivity.mainView.getHeight();
		}else{
			w = getWidth();
			h = getHeight();
		}
		setDimensions(w, h);
	}//end


	/**
	 * Sets all dimensions of all graphics to a relative size in relation to width and height
	 * 
	 * @param w width of the drawing area
	 * @param h height of the drawing area
	 */
	public void setDimensions(float w, float h){
		width = w;
		height = h;
		// space is 12% of the shorter side. For 1080x1920 it is 129.6, so widthCompass is 1080 -
		// 259.2 = 820.8, which stays under the portrait cap of 1920/2 = 960.
		space = w < h ? w*0.12f : h*0.12f;
		if(SharedPref.SHOW_MAGNETIC_FIELD){
			spaceTopMF = space*0.2f;
			heightMF = space/2;
		}else{
			spaceTopMF = 0;
			heightMF = 0;
		}
		
		widthCompass = w < h ? w - space*2 : h - space*2;
		
		// heightPixels/2 is integer division before Math.min widens it to float.
		if(SharedPref.IS_PORTRAIT) widthCompass = Math.min(widthCompass, mainActivity.getResources().getDisplayMetrics().heightPixels/2);

		centerCompassX = w/2;

		spaceLevel = space/4;

		// Portrait: 1920 * 0.45 = 864. Landscape shifts the center down by the magnetic-field
		// strip and centers within the height left after the top gaps.
		if(SharedPref.IS_PORTRAIT) centerCompassY = h*0.45f;
		else centerCompassY = spaceTopMF + heightMF + ((h - (spaceLevel+spaceTopMF)) * 0.47f);
		

		// Capped at 60dp. With density 3 the cap is 180, so 129.6 is used.
		widthLevel = Math.min(space, mainActivity.getResources().getDisplayMetrics().density*60);

		// The level fills the space below the compass area. With 1080x1920: 1920 - 64.8 - 129.6 -
		// (960 + 164.16 + 32.4) = 569.04.
		if(SharedPref.IS_PORTRAIT) lengthLevel = h - spaceLevel*2 - widthLevel - (h/2 + widthCompass/5 + spaceLevel);
		else lengthLevel = w/4;

		spaceButton = space/4;
		widthButton = Math.min(space, mainActivity.getResources().getDisplayMetrics().density*54);

		// Bounds for the base objects are set first; setAllButtonBounds does nothing until
		// createAllButtons has run.
		setAllBaseObjectBounds();
		setAllButtonBounds();

		drawOnce();
	}//end

	@Override
	public void onDraw(Canvas canvas) {
		if(surfaceViewThread != null) surfaceViewThread.setSleepTimeForDraw(10);
		
		// Asks for a resize when this view's bottom does not meet the top of the ad strip, when
		// height is still 0, or when the calibration button has no usable bounds. The guards in
		// updateDimensions keep this from firing a request on every frame.
		if((width > 0 && mainActivity.linlayAd.getHeight() > 0 && mainActivity.rellayMyView.getBottom() > 0 && mainActivity.rellayMyView.getBottom() != mainActivity.linlayAd.getTop()) || height == 0 || (myBtnCalibration != null && (myBtnCalibration.bounds == null || myBtnCalibration.bounds.bottom == 0)))  updateDimensions();

		// Clearing waitForMainActivityUpdate here lets later size checks ask for a layout update
		// again.
		if(doUpdateDimensions){
			doUpdateDimensions = false;
			waitForMainActivityUpdate = false;
			setDimensions();
		}

		if(!(width <= 0)){
			// The first frame with a width creates all objects, and manageSoundStuff runs after
			// they exist.
			if(ether.allPririTix.isEmpty()){
				createAllObjects();
				mainActivity.manageSoundStuff();
			}


			if(this.bgDrawable == null){
				bgDrawable = new BgDrawable(mainActivity);
				// The background covers the full display size and is set only once, so later
				// resizes do not change it.
				bgDrawable.setBounds(new Rect(0, 0, mainActivity.getResources().getDisplayMetrics().widthPixels, mainActivity.getResources().getDisplayMetrics().heightPixels));
			}

			bgDrawable.draw(canvas);

			// The objects are drawn only after the activity reports that the ad height is set,
			// though the background is drawn before this check.
			if(canvas != null && mainActivity.isLinlayAdHeightSet()){
				ether.draw(canvas);
				super.onDraw(canvas);
			}
			
			// Runs every frame, passing both levelled states to the sound logic.
			mainActivity.playRightSound(LevelDrawable.checkIfXisLevelled(), LevelDrawable.checkIfYisLevelled());
		}

	}//end




	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Ether gets each touch first; when it reports the touch as handled, the superclass never
		// sees it. The redraw happens in both cases.
		actionDone = ether.onTouchHandler(event);
		drawOnce();
		if(actionDone) return true;
		else return super.onTouchEvent(event);
	}//end



	public void setAllBaseObjectBounds(){
		if(ether.allPririTix.size() != 0) for(MyBaseObject mbo : ether.allPririTix) mbo.setBounds();
	}//end


	public void createAllObjects(){
		// Clearing first keeps repeated calls from adding duplicate objects; objects are added in
		// the order of the calls below.
		ether.allPririTix.clear();

		createCompass();


		createAllLevels();

		createMF();

		createAllButtons();
		
		createGeo();

		// Called again after every object exists, since the bounds set inside createAllButtons
		// cover only the buttons.
		setAllBaseObjectBounds();
	}//end


	public void createCompass(){
		myCompass = new MyCompass(this);
		ether.allPririTix.add(myCompass);
	}//end

	
	public void createAllLevels(){
		MyLevel levelHorizontal = new MyLevel(this, true);
		ether.allPririTix.add(levelHorizontal);
		MyLevel levelVertical = new MyLevel(this, false);
		ether.allPririTix.add(levelVertical);
	}//end
	

	public void createMF(){
		MyMF mf = new MyMF(this);
		ether.allPririTix.add(mf);
	}//end
	
	public void createGeo(){
		myGeo = new MyGeo(this);
		ether.allPririTix.add(myGeo);
	}//end
	
	
	public void createAllButtons(){
		myBtnCalibration = new MyButton(this, false);
		myBtnCalibration.setIcon(R.drawable.icon_calibrate);
		myBtnCalibration.setIcon2(R.drawable.icon_calibrate_undo);
		// The second icon (undo) shows when the device is already calibrated.
		myBtnCalibration.useIcon2 = SharedPref.IS_CALIBRATED;
		myBtnCalibration.setOnClickListener(new MyButton.OnClickListener(){
			@Override
			public void onClick() {
				// Toggles the calibration: if calibrated, resets it, otherwise starts it. The icon
				// changes at once, before the activity acts.
				if(SharedPref.IS_CALIBRATED){
					myBtnCalibration.useIcon2 = false;
					mainActivity.resetCalib();
				}else{
					myBtnCalibration.useIcon2 = true;
					mainActivity.startCalibration();
				}//if(IS_CALIBRATED) else
			}//end onClick
		});
		ether.allPririTix.add(myBtnCalibration);


		myBtnSettings = new MyButton(this, false);
		myBtnSettings.setIcon(R.drawable.icon_settings);
		myBtnSettings.setOnClickListener(new MyButton.OnClickListener(){
			@Override
			public void onClick() {
				mainActivity.openSettings(true);
			}//end onClick
		});
		ether.allPririTix.add(myBtnSettings);


		myBtnSound = new MyButton(this, false);
		myBtnSound.setIcon(R.drawable.icon_sound_on);
		myBtnSound.setIcon2(R.drawable.icon_sound_off);
		myBtnSound.setOnClickListener(new MyButton.OnClickListener(){
			@Override
			public void onClick() {
				// Flips the stored flag, then manageSoundStuff applies it.
				SharedPref.IS_INDICATION_ACOUSTICALLY = !SharedPref.IS_INDICATION_ACOUSTICALLY;
				mainActivity.manageSoundStuff();
			}//end onClick
		});
		ether.allPririTix.add(myBtnSound);


		myBtnColor = new MyButton(this, false);
		myBtnColor.setIcon(R.drawable.icon_color);
		myBtnColor.setOnClickListener(new MyButton.OnClickListener(){
			@Override
			public void onClick() {
				changeMainColor = !changeMainColor;
				// The toast shows in the free version, or when the color note is enabled, with "
				// 1" or " 2" naming the color now selected.
				if(!mainActivity.isPayVersion || SharedPref.IS_SHOW_COLOR_NOTE){
					String t = "";
					if(changeMainColor) t = " 1";
					else t = " 2";
					Toast.makeText(mainActivity, mainActivity.getString(R.string.main_swipeToChangeColor) + t, Toast.LENGTH_SHORT).show();
				}//if
			}//end onClick
		});
		ether.allPririTix.add(myBtnColor);


		myBtnCamera = new MyButton(this, false);
		myBtnCamera.setIcon(R.drawable.icon_camera_on);
		myBtnCamera.setIcon2(R.drawable.icon_camera_off);
		myBtnCamera.useIcon2 = !SharedPref.IS_CAMERA_VIEW;
		myBtnCamera.setOnClickListener(new MyButton.OnClickListener(){
			@Override
			public void onClick() {
				// With no camera, a toast is shown, camera view is forced off and the off icon is
				// shown. Without permission, a request is made only on Android M and later. With
				// permission, the views are switched and the icon follows the new IS_CAMERA_VIEW.
				if(CamStuff.checkHasCamera()){
					if(!mainActivity.gotPermissionCamera) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) mainActivity.checkForPermissionCamera(true);
					}else{
						mainActivity.switchViews();
						myBtnCamera.useIcon2 = !SharedPref.IS_CAMERA_VIEW;
					}
				}else{
					Toast.makeText(mainActivity, mainActivity.getResources().getString(R.string.cam_noCam), Toast.LENGTH_SHORT).show();
					SharedPref.IS_CAMERA_VIEW = false;
					myBtnCamera.useIcon2 = true;
				}
			}//end onClick
		});
		ether.allPririTix.add(myBtnCamera);

		// This flag gates setAllButtonBounds, which reads the button fields.
		buttonsCreated = true;

		setAllButtonBounds();
	}//end


	public void setAllButtonBounds(){
		if(buttonsCreated){
			// Calibration sits bottom-left. Settings, color, sound and camera stack upward in the
			// right column, one square of widthButton plus a gap of spaceButton per slot. With a
			// 1920 height, settings spans 1758 to 1887.6 and color spans 1596 to 1725.6.
			left = width - spaceButton - widthButton;
			right = width - spaceButton;

			myBtnCalibration.setBounds(spaceButton, height - spaceButton - widthButton, spaceButton + widthButton, height - spaceButton);
			myBtnSettings.setBounds(left, height - spaceButton - widthButton, right, height - spaceButton);
			myBtnColor.setBounds(left, height - spaceButton*2 - widthButton*2, right, height - spaceButton*2 - widthButton);
			// The text position is read from the drawable's bounds, so it must come after
			// setBounds.
			myBtnColor.drawable.setSpecialTextPosition(myBtnColor.drawable.getBounds().centerX() + widthButton/4, myBtnColor.drawable.getBounds().centerY() + widthButton/4, widthButton/3);
			if(myBtnSound != null) myBtnSound.setBounds(left, height - spaceButton*3 - widthButton*3, right, height - spaceButton*3 - widthButton*2);
			myBtnCamera.setBounds(left, height - spaceButton*4 - widthButton*4, right, height - spaceButton*4 - widthButton*3);
		}//if
	}//end




	public boolean sleepTimeWasSet = false; 



}//endclass
