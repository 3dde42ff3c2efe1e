package daltatix;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import galmelio.cameracompasslib.MainActivity;
import galmelio.cameracompasslib.SharedPref;

import priritix.MyButton;

/**
 * Generic Button-Drawable. Draws a rounded background and frame, the icon of the MyButton
 * (or its second icon if useIcon2 is set) and, if present, the btnText. Call
 * setSpecialTextPosition() to place the text at a custom position.
 **/

public class ButtonDrawable extends Drawable {
    private float strokeWidth;
    private float textSize;
    private float roundCorner;
    public String btnText;
    private boolean isSpecialText;
    private int mainColor;
    private MyButton myButton;
    private float textX;
    private float textY;
    private Paint paint = new Paint();

    /**
     * Draws a pill-shaped background, a frame that takes mainColor while pressed, one icon and
     * optional text.
     */
    public ButtonDrawable(MyButton myBtn, boolean isCalBtn){
        myButton = myBtn;
        paint.setAntiAlias(true);
        updateColors();
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        setDimensions();
    }

    public void setDimensions(){
        // The corner radius is half the width and the stroke is 2% of it, at least 1px. For
        // example, width 120 gives radius 60 and stroke 2.4.
        roundCorner = myButton.bounds.width() / 2f;
        strokeWidth = Math.max(1f, myButton.bounds.width() * 0.02f);
    }


    public void updateColors(){
        // A BRIGHT_TWO above 100 uses COLOR_TWO as a hue at full saturation and value, instead of
        // color2.
        if (SharedPref.BRIGHT_TWO > 100){
            mainColor = Color.HSVToColor(new float[]{SharedPref.COLOR_TWO, 1, 1});
        }else{
            mainColor = MainActivity.INSTANCE.color2;
        }
    }

    @Override
    public void draw(Canvas canvas) {

        // A zero radius means the dimensions were never computed, so they are computed here on
        // first draw.
        if (roundCorner == 0){
            setDimensions();
        }

        //always draw background
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x33666666);
        canvas.drawRoundRect(myButton.bounds, roundCorner, roundCorner, paint);

        //always draw frame
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.BEVEL);
        paint.setStrokeWidth(strokeWidth);
        if (myButton.isPressed){
            paint.setColor(mainColor);
        }else{
            paint.setColor(0x44333333);
        }
        canvas.drawRoundRect(myButton.bounds, roundCorner, roundCorner, paint);

        // Both icons get their filter set, so the one not drawn does not keep a stale tint when
        // useIcon2 changes.
        for (Drawable icon : new Drawable[]{myButton.icon, myButton.icon2}){
            if (icon != null){
                if(myButton.isPressed){
                    //tint icon while the button is pressed, before it is drawn
                    icon.setColorFilter(mainColor, PorterDuff.Mode.MULTIPLY);
                }else{
                    icon.setColorFilter(null);
                }
            }
        }

        //draw the second icon if requested and available, otherwise the first icon
        if(myButton.useIcon2 && myButton.icon2 != null){
            myButton.icon2.draw(canvas);
        }else if (myButton.icon != null){
            myButton.icon.draw(canvas);
        }

        //add generic btnText
        if(btnText != null || myButton.equals(myButton.myView.myBtnColor)){
            if (!isSpecialText){
                // By default the text is 40% of the width, with its baseline a third of the size
                // below centre. Width 100 gives size 40 and a baseline at centerY + 13.3.
                textSize = myButton.bounds.width() * 0.4f;
                textX = myButton.bounds.centerX();
                textY = myButton.bounds.centerY() + (textSize / 3);
            }else{
                //set text if this is the color-switch button which uses two text buttons
                btnText = myButton.myView.changeMainColor ? "1" : "2";
                // Only the paint is scaled here; textSize keeps the set value, so repeated draws
                // do not shrink the text.
                paint.setTextSize(textSize * 0.8f);
            }

            paint.setColor(0xFFFFFFFF);
            if (myButton.isPressed){
                paint.setColor(mainColor);
            }
            paint.setTextAlign(Paint.Align.CENTER);
            if (!isSpecialText) paint.setTextSize(textSize);

            paint.setStyle(Paint.Style.FILL);
            canvas.drawText(btnText, textX, textY, paint);
        }

    }

    /**
     * Once called, the custom position stays in effect for the life of this drawable.
     */
    public void setSpecialTextPosition(float textX, float textY, float textSize) {
        isSpecialText = true;
        this.textX = textX;
        this.textY = textY;
        this.textSize = textSize;
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }
}
