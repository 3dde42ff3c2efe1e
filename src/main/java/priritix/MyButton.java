/*
 * A clickable button whose frame and text are drawn by ButtonDrawable. It has up to two optional
 * bitmap icons, each inset by a tenth of the button width on every side. The setBounds overloads
 * position the drawable and any icons together. setIcon and setIcon2 decode a resource and add its
 * bitmap to the view's ether.allMyBitmaps list. An icon set before any setBounds overload uses the
 * initial empty bounds and iconDist 0, so it is only placed properly by the next setBounds call.
 */
package priritix;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;

import galmelio.cameracompasslib.MainActivity;
import galmelio.cameracompasslib.MyView;

import daltatix.ButtonDrawable;

/**
 * the button
 *
 */
public class MyButton extends MyBaseObject {
			
	public ButtonDrawable drawable;
	
	public BitmapDrawable icon;
	
	public BitmapDrawable icon2;
	
	public boolean useIcon2 = false;
	
	private int iconDist;
	
		
	public MyButton(MyView myViewTmp, boolean isCalBtn) {
		super(myViewTmp);
		drawable = new ButtonDrawable(this, isCalBtn);
	}
	

	/**
	 * Stores the caller's RectF itself rather than a copy, so later changes the caller makes to
	 * that object show up in bounds.
	 */
	public void setBounds(RectF newBounds) {
		bounds = newBounds;
		// Width drives the inset on all four sides. For a width of 120, iconDist is 12 and the
		// icon spans left+12 to right-12, and top+12 to bottom-12, even if height differs.
		iconDist = (int) (bounds.width() * 0.1f);
		drawable.setBounds(new Rect((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom));
		if (icon != null) { 
			icon.setBounds((int) bounds.left + iconDist, (int) bounds.top + iconDist, (int) bounds.right - iconDist, (int) bounds.bottom - iconDist);
		}
		if (icon2 != null) { 
			icon2.setBounds((int) bounds.left + iconDist, (int) bounds.top + iconDist, (int) bounds.right - iconDist, (int) bounds.bottom - iconDist);
		}
	}	
	
	
	/**
	 * Unlike the RectF overload, this updates the existing bounds object in place.
	 */
	public void setBounds(float left, float top, float right, float bottom) {
		bounds.set(left, top, right, bottom);
		iconDist = (int) (bounds.width() * 0.1f);
		drawable.setBounds(new Rect((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom));
		if (icon != null) { 
			icon.setBounds((int) bounds.left + iconDist, (int) bounds.top + iconDist, (int) bounds.right - iconDist, (int) bounds.bottom - iconDist);
		}
		if (icon2 != null) { 
			icon2.setBounds((int) bounds.left + iconDist, (int) bounds.top + iconDist, (int) bounds.right - iconDist, (int) bounds.bottom - iconDist);
		}
	}	
	
	
	/**
	 * Buttons are positioned only through the overloads above, so the base-class hook is left
	 * empty.
	 */
	@Override
	public void setBounds() {
		/// do nothing
	}
	
	
	@Override
	public void updateColors() {
		if (drawable != null) {
			drawable.updateColors();
		}
	}

	
	public void setText(String newText) {
		// Only stores the text; ButtonDrawable renders it on the next draw.
		drawable.btnText = newText;
	}
	
	
	public void setIcon(int id) {
		Resources res = MainActivity.INSTANCE.getResources();
		Bitmap bitmap = BitmapFactory.decodeResource(res, id);
		icon = new BitmapDrawable(res, bitmap);
		// Every call appends the new bitmap, so calling setIcon repeatedly adds one entry per
		// call.
		MainActivity.INSTANCE.myView.ether.allMyBitmaps.add(bitmap);
		if (bounds != null) { 
			icon.setBounds((int) bounds.left + iconDist, (int) bounds.top + iconDist, (int) bounds.right - iconDist, (int) bounds.bottom - iconDist);
		}
	}	
	
	
	public void setIcon2(int id) {
		Resources res = MainActivity.INSTANCE.getResources();
		Bitmap bitmap = BitmapFactory.decodeResource(res, id);
		icon2 = new BitmapDrawable(res, bitmap);
		MainActivity.INSTANCE.myView.ether.allMyBitmaps.add(bitmap);
		if (bounds != null) { 
			icon2.setBounds((int) bounds.left + iconDist, (int) bounds.top + iconDist, (int) bounds.right - iconDist, (int) bounds.bottom - iconDist);
		}
	}	
	
	
	public void draw(Canvas canvas) {
		drawable.draw(canvas);
	}
	
	
	public void setOnClickListener(OnClickListener onclickListenerTmp) {
		onClickListener = onclickListenerTmp;
	}
	
	
	/**
	 * Callers subclass this and override onClick; MyCompass also stores this type.
	 */
	abstract public static class OnClickListener {
		abstract public void onClick();
	}
}
