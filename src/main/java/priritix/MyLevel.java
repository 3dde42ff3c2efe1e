/*
 * Lays out one spirit-level bar, horizontal along the bottom edge or vertical along the left edge,
 * from the layout sizes held by the shared MyView. The constructor fixes the orientation once,
 * setBounds turns the view's current sizes into a rectangle and hands it to the LevelDrawable, and
 * draw and updateColors pass straight through to that drawable.
 */
package priritix;

import android.graphics.Canvas;

import galmelio.cameracompasslib.MyView;

import daltatix.LevelDrawable;

public class MyLevel extends MyBaseObject {
    private LevelDrawable drawable;
    private boolean isHorizontal;

    public MyLevel (MyView myView, boolean isHorizontal){
        super(myView);
        this.isHorizontal = isHorizontal;
        drawable = new LevelDrawable(this, isHorizontal);
    }


    public void setBounds(){
        if(isHorizontal){
            // It starts widthLevel + 2 * spaceLevel from the left so it clears the vertical bar;
            // with spaceLevel 10, widthLevel 40 and height 1000 it spans x from 60 and y 950 to
            // 990.
            bounds.set(
                    myView.widthLevel + 2 * myView.spaceLevel,
                    myView.height - myView.spaceLevel - myView.widthLevel,
                    myView.widthLevel + 2 * myView.spaceLevel + myView.lengthLevel,
                    myView.height - myView.spaceLevel);
        }else{
            // Its bottom sits 2 * spaceLevel + widthLevel above the view's bottom, over the
            // horizontal bar: with height 1000, spaceLevel 10, widthLevel 40 and lengthLevel 300
            // it spans y 640 to 940 and x 10 to 50.
            bounds.set(
                    myView.spaceLevel,
                    myView.height - (2 * myView.spaceLevel) - myView.widthLevel - myView.lengthLevel,
                    myView.widthLevel + myView.spaceLevel,
                    myView.height - (2 * myView.spaceLevel) - myView.widthLevel);
        }
        drawable.setBounds((int)bounds.left, (int)bounds.top, (int)bounds.right, (int)bounds.bottom);
    }

    public void draw(Canvas canvas){
        drawable.draw(canvas);
    }

    public void updateColors(){
        if (drawable != null) {
            drawable.updateColors();
        }
    }
}
