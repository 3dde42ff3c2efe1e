/*
 * Draws three centred lines of location text: a source label (GPS, network, or a status note when
 * no data has arrived) above the formatted latitude and longitude. setBounds derives text size,
 * stroke width and the top position from the bounds and orientation, and draw rebuilds every
 * string from the MyGeo fields on each call. Each line is painted twice, a grey stroke and then a
 * fill in the activity's second colour on top. createGeoString formats one coordinate as decimal
 * degrees or, via calcGeoValues, as degrees, minutes and seconds, depending on a shared setting.
 */
package daltatix;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import galmelio.camcompasslib.R;
import galmelio.cameracompasslib.MainActivity;
import galmelio.cameracompasslib.SharedPref;
import galmelio.handy.stuff.Stuff;

import priritix.MyGeo;

public class GeoDrawable extends Drawable {
    private Paint paint;
    private float textSize;
    private float xCenter;
    private float yTop;
    private float strokeWidth;
    private MyGeo myGeo;
    private String textGeoLat;
    private String textGeoLong;
    private String textSource;
    private int degree;
    private int minutes;
    private int seconds;
    private String direction;
    /**
     * Scratch fields overwritten on each draw or format call.
     */
    private String text;

    public GeoDrawable(MyGeo myGeo) {
        paint = new Paint();
        paint.setAntiAlias(true);
        this.myGeo = myGeo;
        updateColors();
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        if(SharedPref.IS_PORTRAIT){
            // Portrait: 30 percent of the bounds height.
            textSize = (bottom - top) * 0.3f;
        }else{
            // Landscape clamps the size between 15 and 25 density units; with density 2 and height
            // 200, min(60, 50) = 50, then max(50, 30) = 50.
            textSize = Math.min(
                    getBounds().height() * 0.3f,
                    MainActivity.INSTANCE.getResources().getDisplayMetrics().density * 25f);
            textSize = Math.max(textSize, MainActivity.INSTANCE.getResources().getDisplayMetrics().density * 15f);
        }
        // Outline width scales with the text, never below 2 pixels; textSize 50 gives 3.
        strokeWidth = Math.max(textSize * 0.06f, 2f);
        xCenter = getBounds().centerX();
        yTop = top;

        if (SharedPref.IS_PORTRAIT){
            // The last baseline sits at yTop + 3.2*textSize; if it passes bottom plus 1.5
            // spaceLevel, yTop moves up by the overflow. With top 100, textSize 40, bottom 200 and
            // spaceLevel 10, 228 exceeds 215, so yTop becomes 87.
            if ((yTop + textSize * 3.2f) > (bottom + myGeo.myView.spaceLevel * 1.5f)){
                yTop = yTop - ((yTop + textSize * 3.2f) - (bottom + myGeo.myView.spaceLevel * 1.5f));
            }
        }
    }

    /**
     * Empty: draw reads color2 from the activity directly on each frame.
     */
    public void updateColors(){}

    @Override
    public void draw(Canvas canvas) {

        if(myGeo.didReceiveAnyData) {
            // Parentheses mark a last known location rather than a current fix.
            if (myGeo.isLastLocation){
                textGeoLat = "(" + createGeoString(myGeo.latitude, true) + ")";
                textGeoLong = "(" +  createGeoString(myGeo.longitude, false) + ")";
            }else{
                textGeoLat =  createGeoString(myGeo.latitude, true);
                textGeoLong =  createGeoString(myGeo.longitude,false);
            }
            if (myGeo.currentValuesAreFromGps){
                textSource = "GPS";
            }else{
                textSource = MainActivity.INSTANCE.getString(R.string.geo_network);
            }
        }else{
            textGeoLat = MainActivity.INSTANCE.getResources().getString(R.string.geo_noData);
            textGeoLong = MainActivity.INSTANCE.getResources().getString(R.string.geo_noData);
            // With no data, the note says either that both providers are off or that a fix is
            // awaited.
            if (!myGeo.isGpsEnabled && !myGeo.isNetworkEnabled){
                textSource = MainActivity.INSTANCE.getResources().getString(R.string.geo_noGpsNetwork);
            }else{
                textSource = MainActivity.INSTANCE.getResources().getString(R.string.geo_waitNote);
            }
        }

        paint.setTextAlign(Paint.Align.CENTER);

        // First pass: grey stroke, forming an outline behind the filled text drawn next.
        paint.setColor(0x99999999);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setTextSize(textSize * 0.7f);
        // Baselines sit 0.7, 2 and 3.2 text sizes below yTop; the label uses 70 percent size.
        canvas.drawText(textSource, xCenter, yTop + (textSize * 0.7f), paint);
        paint.setTextSize(textSize);
        canvas.drawText(textGeoLat, xCenter, yTop + (textSize * 2f), paint);
        canvas.drawText(textGeoLong, xCenter, yTop + (textSize * 3.2f), paint);

        // Second pass repeats the same texts and positions as a fill, so it sits inside the
        // outline.
        paint.setColor(MainActivity.INSTANCE.color2);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(textSize * 0.7f);
        canvas.drawText(textSource, xCenter, yTop + (textSize * 0.7f), paint);
        paint.setTextSize(textSize);
        canvas.drawText(textGeoLat, xCenter, yTop + (textSize * 2f), paint);
        canvas.drawText(textGeoLong, xCenter, yTop + (textSize * 3.2f), paint);
    }


    public String createGeoString(double geoValue, boolean isLatitude) {

        // Exactly zero on either axis is shown as " - " instead of a coordinate.
        if (geoValue == 0) {
            return " - ";
        } else {

            if(isLatitude){
                // The sign picks the hemisphere resource; the value itself is made positive next.
                direction = (geoValue < 0) ?
                        MainActivity.INSTANCE.getString(R.string.S):
                        MainActivity.INSTANCE.getString(R.string.N);
            }else{
                direction = (geoValue < 0) ?
                        MainActivity.INSTANCE.getString(R.string.W):
                        MainActivity.INSTANCE.getString(R.string.O);
            }

            double absolute = Stuff.absolute(geoValue);

            if (SharedPref.IS_LOCATION_WITH_DECIMAL){
                text = Stuff.round(absolute, 6L) + "° " + direction;
            }else{
                double round = Stuff.round(absolute, 6L);
                // calcGeoValues runs three times on the same input and yields the same array each
                // time, so one element is read per call; 12.5 gives 12° 30' 0''.
                text = calcGeoValues(round)[0] + "° " + calcGeoValues(round)[1] + "' "
                        + calcGeoValues(round)[2] + "'' " + direction;
            }
            return text;
        }
    }

    /**
     * calculates minutes and seconds from the value in every call
     *
     * @return an int-array containing the degrees, minutes and seconds per call
     */
    public int[] calcGeoValues(double geoValue) {
        // Negative input is mirrored, so degree, minutes and seconds come out non-negative.
        double input = (geoValue > 0) ? geoValue : -geoValue;
        degree = (int) input;
        // Each step truncates: a fraction of 0.5 gives 30 minutes, and the remainder of minutes
        // times 60 gives seconds.
        minutes = (int) (((input % 1) * 60));
        seconds = (int) (((((input % 1) * 60)) % 1) * 60);

        return new int[]{degree, minutes,seconds};
    }

    /**
     * Alpha and colour filters are ignored.
     */
    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        // UNKNOWN opacity makes no claim about which pixels get covered.
        return PixelFormat.UNKNOWN;
    }
}
