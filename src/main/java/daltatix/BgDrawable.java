/*
 * Paints the compass screen backdrop. In the tilted pose it draws a dark vertical gradient
 * (skipped in camera view) rotated by the heading angle and shifted by pitch, a horizon line at
 * the pitched height, and two perpendicular lines through the compass centre. In the flat pose it
 * only fills a plain dark colour, and only when not in camera view. setBounds(Rect) must run
 * before draw, because the extents and stroke widths come from the sizes it stores. draw reads
 * heading, pitch, centre and height from the activity's compass and view on every call.
 */
package daltatix;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import galmelio.cameracompasslib.MainActivity;
import galmelio.cameracompasslib.SharedPref;
import galmelio.cameracompasslib.ZCompass;

public class BgDrawable extends Drawable {
    /**
     * Shared by every pass in draw, so each pass sets its own style, colour, width and shader
     * before drawing.
     */
    private Paint paint;
    private LinearGradient linGrad;
    private float maxScreenLength;
    private float strokeWidthMin;
    /**
     * Dark grey at the top, black in the middle and a different dark grey at the bottom; both stop
     * arrays must keep four entries to match.
     */
    private int[] colors = {0xff333333, 0xff000000, 0xff000000, 0xff222222};
    float[] positionsPort = new float[]{0f, 0.4f, 0.6f, 1f};
    /**
     * Landscape stops give a wider black band, from 0.3 to 0.7 of the gradient span instead of 0.4
     * to 0.6 in portrait.
     */
    float[] positionsLand = new float[]{0f, 0.3f, 0.7f, 1f};
    /**
     * Work values recomputed on each draw; they carry nothing between frames.
     */
    private float rad;
    private float radius;
    private float centerX;
    private float centerY;
    private float startX;
    private float startY;
    private float stopX;
    private float stopY;
    private MainActivity main;
    private float horizont;

    public BgDrawable(MainActivity main){
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        this.main = main;
    }

    @Override
    public void setBounds(Rect bounds) {
        super.setBounds(bounds);
        // Half-length of every drawn line and of the background square, so rotated shapes reach
        // the screen edges at any angle.
        maxScreenLength = Math.max(bounds.width(), bounds.height());
        // One density unit, at least one pixel, used as the base for all stroke widths.
        strokeWidthMin =  Math.max(1f, main.getResources().getDisplayMetrics().density);
    }

    @Override
    public void draw(Canvas canvas) {
        if(!main.zCompass.deviceOrientationFlat) {
            //calculate line-coords for compass-line
            rad = (main.zCompass.degXY * ZCompass.PI) / 180f;
            radius = maxScreenLength;
            centerX = main.myView.centerCompassX;
            centerY = main.myView.centerCompassY;
            // Endpoints lie maxScreenLength either side of the centre along the heading; at degXY
            // 0 the line is horizontal, at 90 vertical.
            startX = centerX - (float) Math.cos(rad) * radius;
            stopX = centerX + (float) Math.cos(rad) * radius;
            startY = centerY - (float) Math.sin(rad) * radius;
            stopY = centerY + (float) Math.sin(rad) * radius;
            // Offset of the horizon above the centre: with centerY 1000 and pitch 45 it is 1000 -
            // 45*1000/90 = 500; pitch 90 gives centerY, pitch 0 gives 0.
            horizont = centerY - ((90f - main.zCompass.pitch) * centerY / 90f);

            if (!SharedPref.IS_CAMERA_VIEW){
                //draw background
                canvas.save();
                canvas.rotate(main.zCompass.degXY, centerX, centerY);
                // Shifting up by horizont moves the gradient with the horizon, so its black band
                // follows pitch.
                canvas.translate(0, -horizont);
                if(SharedPref.IS_PORTRAIT){
                    linGrad = new LinearGradient(
                            0f,
                            0f,
                            0f,
                            main.myView.height,
                            colors,
                            positionsPort,
                            Shader.TileMode.CLAMP);
                }else{
                    linGrad = new LinearGradient(
                            0f,
                            0f,
                            0f,
                            main.myView.height,
                            colors,
                            positionsLand,
                            Shader.TileMode.CLAMP);
                }
                paint.setShader(linGrad);
                paint.setStyle(Paint.Style.FILL);
                // A square twice maxScreenLength wide around the centre, so the rotated fill still
                // covers every corner.
                canvas.drawRect(
                        centerX - maxScreenLength,
                        centerY - maxScreenLength,
                        centerX + maxScreenLength,
                        centerY + maxScreenLength,
                        paint);
                // Cleared so the later strokes use plain colours instead of the gradient.
                paint.setShader(null);
                // Drops the rotation and shift, so the compass lines below use unrotated screen
                // coordinates matching their computed endpoints.
                canvas.restore();
            }

            //draw horizon
            canvas.save();
            // The horizon is drawn in the rotated frame so it tilts with the heading angle.
            canvas.rotate(main.zCompass.degXY, centerX, centerY);
            paint.setColor(0xFFFFFFFF);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidthMin * 4);
            canvas.drawLine(
                    centerX - maxScreenLength,
                    centerY - horizont,
                    centerX + maxScreenLength,
                    centerY - horizont,
                    paint);
            // The wider translucent grey stroke is drawn over the white one, so the order of these
            // two passes decides the look.
            paint.setColor(0x99999999);
            paint.setStrokeWidth(strokeWidthMin * 5);
            canvas.drawLine(
                    centerX - maxScreenLength,
                    centerY - horizont,
                    centerX + maxScreenLength,
                    centerY - horizont,
                    paint);
            canvas.restore();

            //draw compass-line
            paint.setColor(main.color2);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidthMin * 3);
            canvas.drawLine(startX, startY, stopX, stopY, paint);

            //draw second compass-line
            rad = ((main.zCompass.degXY + 90) * ZCompass.PI) / 180f;
            startX = centerX - (float) Math.cos(rad) * radius;
            stopX = centerX + (float) Math.cos(rad) * radius;
            startY = centerY - (float) Math.sin(rad) * radius;
            stopY = centerY + (float) Math.sin(rad) * radius;
            paint.setStrokeWidth(strokeWidthMin * 2);
            canvas.drawLine(startX, startY, stopX, stopY, paint);

        }else{
            //draw only background for flat phone's position
            if (!SharedPref.IS_CAMERA_VIEW){
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(0xFF111111);
                // drawPaint fills the whole clip, so no coordinates are needed.
                canvas.drawPaint(paint);
            }
        }

    }

    /**
     * Alpha and colour filters are ignored; drawing always uses the fixed colours.
     */
    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        // UNKNOWN, since whether the canvas gets covered depends on pose and the camera-view
        // setting.
        return PixelFormat.UNKNOWN;
    }
}
