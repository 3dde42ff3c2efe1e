/*
 * Places and draws a magnetic-field indicator across the top of the shared MyView, but only while
 * SharedPref.SHOW_MAGNETIC_FIELD is set. setBounds computes a rectangle, full width in portrait
 * and narrower in landscape, and passes it to the MFDrawable. draw and updateColors forward to
 * that drawable under the same flag.
 */
package priritix;

import android.graphics.Canvas;

import galmelio.cameracompasslib.MyView;
import galmelio.cameracompasslib.SharedPref;

import daltatix.MFDrawable;

public class MyMF extends MyBaseObject {
    private MFDrawable drawable;

    public MyMF(MyView myView){
        super(myView);
        drawable = new MFDrawable(this);
    }


    public void setBounds(){
        // When the flag is off, the bounds keep their earlier values, so setBounds must run again
        // after the flag is turned on.
        if(SharedPref.SHOW_MAGNETIC_FIELD) {
            if (SharedPref.IS_PORTRAIT) {
                bounds.set(
                        myView.spaceLevel,
                        myView.spaceTopMF,
                        myView.width - myView.spaceLevel,
                        myView.spaceTopMF + myView.heightMF);
            } else {
                // In landscape a quarter of the width is cut from each side: with width 800 and
                // spaceLevel 10 the bar spans x 210 to 590 instead of 10 to 790.
                bounds.set(
                        myView.spaceLevel + (myView.width / 4f),
                        myView.spaceTopMF,
                        myView.width - myView.spaceLevel - (myView.width / 4f),
                        myView.spaceTopMF + myView.heightMF);
            }
            drawable.setBounds((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom);
        }
    }

    public void draw(Canvas canvas){
        if (SharedPref.SHOW_MAGNETIC_FIELD){
            drawable.draw(canvas);
        }
    }

    public void updateColors(){
        if (SharedPref.SHOW_MAGNETIC_FIELD && drawable != null){
            drawable.updateColors();
        }
    }
}
