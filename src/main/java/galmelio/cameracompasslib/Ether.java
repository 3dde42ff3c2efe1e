package galmelio.cameracompasslib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import java.util.ArrayList;

import priritix.MyBaseObject;
import priritix.MyButton;

/**
 * Data etherbox where everything lies around in a very messy way
 *
 */
public class Ether {
	
	public MyView myView;
	
	
	//all my base objects
	public ArrayList<MyBaseObject> allPririTix = new ArrayList<MyBaseObject>();
	
	
	private MyBaseObject pressedBaseObject;
	
	//a bitmap folder
    public ArrayList<Bitmap> allMyBitmaps = new ArrayList<Bitmap>();
    
    
    
    //-----------------------------------------
    //vars for swiping
    private boolean doSwiping;
    private float swipeStartX;
    private float swipeStartY;    
    private int swipeStartColor;
    private int swipeStartBright;   

    
    
    //------------------------------------------
	public Ether(MyView myView) {
		this.myView = myView;		
	}
	
	
	/**
	 * Bounds are computed lazily on the first draw. Objects are drawn in list order, so later ones
	 * paint over earlier ones.
	 */
	public void draw(Canvas canvas) {	
		for (int i = 0 ; i < allPririTix.size() ; i++) {		
			if (allPririTix.get(i).bounds == null) {
				allPririTix.get(i).setBounds();
			}	
			allPririTix.get(i).draw(canvas);	
		}		
	}


	public boolean onTouchHandler(MotionEvent event) {		
		
		//--------------------------------
		//swiping is active, handle it
		if (doSwiping) {
			if (event.getAction() == MotionEvent.ACTION_MOVE) {			
				float colorF   = 3;
				float brightF = 3; 		
				// Horizontal distance from the touch-down point changes the colour and vertical
				// distance the brightness, one unit per 3 pixels. For example, 90 px to the right
				// adds 30.
				int addColor = (int)((event.getX() - swipeStartX) / colorF);
				int addBright = (int)((event.getY() - swipeStartY) / brightF);						

				
				int newColor = swipeStartColor + addColor;
				//finetune limits
				if (newColor > 360) {
					newColor = newColor - 360;
				}
				else if (newColor < 0) {
					newColor = 360 + newColor;
				}
				
				int newBright = swipeStartBright + addBright;
				//finetune limits
				if (newBright > 200) {
					newBright = 200;
				}
				else if (newBright < 0) {
					newBright = 0;
				}				
				
				
				// changeMainColor decides whether the main or the second colour and brightness are
				// edited.
				if (myView.changeMainColor) {
					SharedPref.COLOR = newColor;
				}
				else {
					SharedPref.COLOR_TWO = newColor;
				}

				if (myView.changeMainColor) {
					SharedPref.BRIGHT = newBright;
				}
				else {
					SharedPref.BRIGHT_TWO = newBright;
				}				 
				
				MainActivity.INSTANCE.updateColors();
				return true;
			}
			else if (event.getAction() == MotionEvent.ACTION_UP) {
				doSwiping = false;
				MainActivity.INSTANCE.updateColors();
				return true;
			}
		}
		//----------------------------------
		//swiping is not yet started begin here..
		//note: in any case don't but the swiping if user swiped on the info, policy arrow!!
		else {		
			if (event.getAction() == MotionEvent.ACTION_DOWN) {	
				// Touches in the top 20 dp strip are consumed without starting a press or a swipe.
				if (event.getY() < MainActivity.INSTANCE.getResources().getDisplayMetrics().density * 20) {
					return true;
				}
				else {
					MyBaseObject cpo = getButtonByXY(event.getX(), event.getY());	// -> cpo might be NULL
					if (cpo != null) {
						pressedBaseObject = cpo;
						cpo.isPressed = true;
					}
					//in any case if (cpo is a button) do NOT swipe!!
					if (!(cpo instanceof MyButton)) {
						//--------------------
						doSwiping = true;
						swipeStartX = event.getX();
						swipeStartY = event.getY();
						
						if (myView.changeMainColor) {
							swipeStartColor = SharedPref.COLOR;
						}
						else {
							swipeStartColor = SharedPref.COLOR_TWO;
						}
						
						if (myView.changeMainColor) {
							swipeStartBright = SharedPref.BRIGHT;
						}
						else {
							swipeStartBright = SharedPref.BRIGHT_TWO;
						}						
					}	
					return true;
				}				
			}		
			else if (event.getAction() == MotionEvent.ACTION_MOVE) {		
				// This is reached only when no swipe is running, which means the touch-down hit a
				// MyButton.
				if (pressedBaseObject != null) {	//verify we are still pressing the button (allow "free moving" but make sure the event does not "leave the button")
					if (pressedBaseObject.bounds.contains(event.getX(), event.getY())) {
						pressedBaseObject.isPressed = true;
					}
					else {
						pressedBaseObject.isPressed = false;
					}
				}
				return true;
			}		
			else if (event.getAction() == MotionEvent.ACTION_UP) {
				if (pressedBaseObject != null) {
					//button click event -> check if both, down and up, event came from the same button														
					if (pressedBaseObject.onClickListener != null) {
						MyBaseObject cpoUp  = getButtonByXY(event.getX(), event.getY());
						// A click fires only when the release lands on the same object that
						// received the touch-down.
						if (pressedBaseObject.equals(cpoUp)) {
							pressedBaseObject.onClickListener.onClick(); 
						}						
					}
					pressedBaseObject.isPressed = false;
					pressedBaseObject = null;
				}
				return true;
			}
		}
		// While swiping, actions other than move and up fall through here and are reported as
		// unhandled.
		return false;
	}	
	

	
	
	/**
	 * Returns the first object in list order whose bounds contain the point, or null. Objects with
	 * null bounds are skipped.
	 */
	protected MyBaseObject getButtonByXY(float x, float y) {
		MyBaseObject bo = null;
		for (int i = 0 ; i < allPririTix.size() ; i++) {	
			bo = allPririTix.get(i);	
			if (bo.bounds != null && bo.bounds.contains(x,y)) {
				break;
			}
			else {
				bo = null;
			}
		}
		return bo;
	}	
	//**********************************************************************************************
	
	
	

}
