/*
 * Builds the settings panel shown over MainActivity and moves option values between its widgets
 * and the static fields of SharedPref. createView inflates the layout, binds every widget field,
 * loads widget states from SharedPref, applies hue-based colors and only then attaches listeners.
 * While the panel is open, some listeners write SharedPref at once (level view, decimal mode,
 * indication flags, precision), and the plus/minus buttons step SharedPref.RANGE_FB, on long press
 * from a background thread. finishSettings copies all widget states back, saves them and stops
 * location updates if location display was turned off. createView must run first, since every
 * other method dereferences the widget fields it assigns.
 */
package galmelio.cameracompasslib;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import galmelio.camcompasslib.R;
import galmelio.handy.playstore.PlayStore;

public class Settings
{
    //-------------------------------------------------------------------------------------------------------
    //--------------------------- V A R I A B L E S -----------------------
    //-------------------------------------------------------------------------------------------------------

    private int color0, color1, color2;
    /**
     * Root of the inflated settings layout, assigned and returned by createView; all widget fields
     * are looked up inside it.
     */
    private View view;
    /**
     * Set by a long press on either range button so that the click delivered when that press is
     * released does not step the value a second time; the click listeners reset it.
     */
    private boolean isLongClick;

    private CheckBox chBoxKeepScreenOn, chBoxShowStatusBar, chBoxShowMagField, chBoxShowLocation,
            chBoxLocDecimal, chBoxColorNote, chBoxMfCalibNote, chBoxLevelInsteadOfNeedle,
            chBoxWithDecimal, chBoxSwapXY, chBoxIndicateVisually, chBoxIndicateAcoustically;
    private RadioButton rdbtnPortrait, rdbtnLandscape, rdbtnRangeFbZero, rdbtnRangeFbCustom;
    private SeekBar seekBarChangePrecision;
    private Button btnRangeFbMinus, btnRangeFbPlus,
            btnPlayStore, btnOk, btnGetPV, btnInfo, btnPolicy, btnRateApp;
    private LinearLayout linlayGetPV;
    private ScrollView scViewSettings;
    private RelativeLayout relLayRangeFBGrayLayer,
            rellayGradStartBg, rellayGrad3Bg, rellayGrad5Bg, rellayGrad01Bg, rellayGrad02Bg, rellayGradEndBg;
    private TextView txtHeader, txtHeaderMF, txtHeaderLocation, txtLocationNoPerm, txtHeaderLevel,
            txtHeaderFeedback, txtHeaderPrecision,
            txtRangeFbZeroDegreeSign, txtRangeFbCustomDegreeSign, txtRangeFbPlusMinusSign, txtRangeFbValue,
            txtToastOverlayColorNote, txtToastOverlayMfNote, txtToastOverlayLocationDec, txtIndicateOverlay,
            txtPrecisionValue, txtPrecisionLeft, txtPrecisionRight;



    //-------------------------------------------------------------------------------------------------------
    //--------------------------- M A I N - M E T H O D S -----------------------
    //-------------------------------------------------------------------------------------------------------

    public void finishSettings()
    {
        // Copies the current widget states into SharedPref, including the checkbox listener flags,
        // so SharedPref ends up matching what the panel shows.
        MainActivity.SETTINGS_ARE_OPEN = false;
        SharedPref.IS_KEEP_SCREEN_ON = chBoxKeepScreenOn.isChecked();
        SharedPref.IS_SHOW_STATUS_BAR = chBoxShowStatusBar.isChecked();
        SharedPref.SHOW_MAGNETIC_FIELD = chBoxShowMagField.isChecked();
        SharedPref.SHOW_LOCATION = chBoxShowLocation.isChecked();
        SharedPref.IS_LOCATION_WITH_DECIMAL = chBoxLocDecimal.isChecked();
        SharedPref.IS_SHOW_COLOR_NOTE = chBoxColorNote.isChecked();
        SharedPref.IS_SHOW_MFCAL_NOTE = chBoxMfCalibNote.isChecked();
        SharedPref.IS_PORTRAIT = rdbtnPortrait.isChecked();
        SharedPref.IS_LEVEL_VIEW = chBoxLevelInsteadOfNeedle.isChecked();
        SharedPref.IS_WITH_DECIMAL = chBoxWithDecimal.isChecked();
        SharedPref.IS_SWAP_XY = chBoxSwapXY.isChecked();
        SharedPref.IS_INDICATION_VISUALLY = chBoxIndicateVisually.isChecked();
        SharedPref.IS_INDICATION_ACOUSTICALLY = chBoxIndicateAcoustically.isChecked();
        SharedPref.IS_CUSTOM_RANGE_FB = rdbtnRangeFbCustom.isChecked();
        // With the zero option RANGE_FB is forced to 0; otherwise it is parsed back from the text
        // shown, e.g. "2.5 " becomes 2.5, because Float.valueOf ignores surrounding whitespace.
        if (rdbtnRangeFbZero.isChecked())
        {
            SharedPref.RANGE_FB = 0f;
        }
        else
        {
            // A label that does not parse as a float falls back to SharedPref.STANDARD_RANGE_FB
            // instead of leaving the previous value.
            try { SharedPref.RANGE_FB = Float.valueOf(""+txtRangeFbValue.getText()); }
            catch (Exception e) { e.printStackTrace(); SharedPref.RANGE_FB = SharedPref.STANDARD_RANGE_FB; }
        }

        // Location updates are stopped only when location display is now off and a myGeo object
        // exists; turning it on does not start anything here.
        if (!SharedPref.SHOW_LOCATION && MainActivity.INSTANCE.myView.myGeo != null)
        { MainActivity.INSTANCE.myView.myGeo.stopLocation(); }
        // Persisting comes last so that every value assigned above, including the RANGE_FB
        // fallback, is written.
        SharedPref.saveSharedPref(MainActivity.INSTANCE);
    }

    /**
     * Must be called before updateColors, handlePayVersion, createListener or finishSettings,
     * because it assigns every widget field those methods use.
     */
    public View createView()
    {
        // inflate settings layout
        view = MainActivity.INSTANCE.getLayoutInflater().inflate(R.layout.settings, (ViewGroup) MainActivity.INSTANCE.findViewById(R.layout.activity_main));

        // init/assign views
        scViewSettings = view.findViewById(R.id.scrollView_settings);
        relLayRangeFBGrayLayer = view.findViewById(R.id.rellay_settings_indication_grayLayer);
        txtHeader = view.findViewById(R.id.textView_settings_header);
        txtHeaderMF = view.findViewById(R.id.textView_settings_header_MF);
        txtHeaderLocation = view.findViewById(R.id.textView_settings_header_location);
        txtLocationNoPerm = view.findViewById(R.id.textView_settings_no_location_perm);
        txtHeaderLevel = view.findViewById(R.id.textView_settings_headerLevel);
        txtHeaderFeedback = view.findViewById(R.id.textView_settings_headerFeedback);
        txtHeaderPrecision = view.findViewById(R.id.textView_settings_precisionHeader);
        txtRangeFbZeroDegreeSign = view.findViewById(R.id.textView_settings_rangeFb_zeroDegreeSign);
        txtRangeFbCustomDegreeSign = view.findViewById(R.id.textView_settings_rangeFb_customDegreeSign);
        txtRangeFbPlusMinusSign = view.findViewById(R.id.textView_settings_rangeFb_plusMinusSign);
        txtRangeFbValue = view.findViewById(R.id.textView_settings_rangeFeedback_value);
        txtToastOverlayColorNote = view.findViewById(R.id.textView_settings_showToast_overlay_colorNote);
        txtToastOverlayMfNote = view.findViewById(R.id.textView_settings_showToast_overlay_mfNote);
        txtToastOverlayLocationDec = view.findViewById(R.id.textView_settings_showToast_overlay_locationDec);
        txtIndicateOverlay = view.findViewById(R.id.textView_settings_indication_overlayPV);
        chBoxKeepScreenOn = view.findViewById(R.id.checkBox_settings_keepScreenOn);
        chBoxShowStatusBar = view.findViewById(R.id.checkBox_settings_showStatusBar);
        chBoxShowMagField = view.findViewById(R.id.checkBox_settings_showMagneticField);
        chBoxShowLocation = view.findViewById(R.id.checkBox_settings_showLocation);
        chBoxLocDecimal = view.findViewById(R.id.checkBox_settings_locationDecimal);
        chBoxColorNote = view.findViewById(R.id.checkBox_settings_showColorNotification);
        chBoxMfCalibNote = view.findViewById(R.id.checkBox_settings_showMfCalibNotification);
        chBoxLevelInsteadOfNeedle = view.findViewById(R.id.checkBox_settings_levelInsteadOfNeedle);
        chBoxWithDecimal = view.findViewById(R.id.checkBox_settings_levelDecimal);
        chBoxIndicateVisually = view.findViewById(R.id.checkBox_settings_indicateVisually);
        chBoxIndicateAcoustically = view.findViewById(R.id.checkBox_settings_indicateAcoustically);
        chBoxSwapXY = view.findViewById(R.id.checkBox_settings_levelSwapXY);
        rdbtnPortrait = view.findViewById(R.id.radioButton_settings_portrait);
        rdbtnLandscape = view.findViewById(R.id.radioButton_settings_landscape);
        rdbtnRangeFbZero = view.findViewById(R.id.radioButton_settings_indication_zeroDegree);
        rdbtnRangeFbCustom = view.findViewById(R.id.radioButton_settings_indication_customDegree);
        seekBarChangePrecision = view.findViewById(R.id.seekBar_settings_precision);
        txtPrecisionValue = view.findViewById(R.id.textView_settings_precisionValue);
        txtPrecisionLeft = view.findViewById(R.id.textView_settings_seekBarPrecisionLeft);
        txtPrecisionRight = view.findViewById(R.id.textView_settings_seekBarPrecisionRight);
        btnRangeFbMinus = view.findViewById(R.id.button_settings_rangeFeedback_minus);
        btnRangeFbPlus = view.findViewById(R.id.button_settings_rangeFeedback_plus);
        btnPlayStore = view.findViewById(R.id.button_settings_playStore);
        btnOk = view.findViewById(R.id.set_btn_done);
        btnGetPV = view.findViewById(R.id.button_settings_NPV_getPV);
        btnInfo = view.findViewById(R.id.button_settings_info);
        btnPolicy = view.findViewById(R.id.button_settings_policy);
        btnRateApp = view.findViewById(R.id.button_settings_rateApp);
        linlayGetPV = view.findViewById(R.id.linearLayout_settings_NPV_forButton);
        rellayGradStartBg = view.findViewById(R.id.rellay_settings_gradStartBg);
        rellayGrad3Bg = view.findViewById(R.id.rellay_settings_grad3Bg);
        rellayGrad5Bg = view.findViewById(R.id.rellay_settings_grad5Bg);
        rellayGrad01Bg = view.findViewById(R.id.rellay_settings_grad01Bg);
        rellayGrad02Bg = view.findViewById(R.id.rellay_settings_grad02Bg);
        rellayGradEndBg = view.findViewById(R.id.rellay_settings_gradEndBg);

        // assign inits
        handlePayVersion();
        // handlePayVersion has already run, so without the paid flag SharedPref.IS_CUSTOM_RANGE_FB
        // is already false when the range radio buttons are set below.
        chBoxKeepScreenOn.setChecked(SharedPref.IS_KEEP_SCREEN_ON);
        chBoxShowStatusBar.setChecked(SharedPref.IS_SHOW_STATUS_BAR);
        chBoxShowMagField.setChecked(SharedPref.SHOW_MAGNETIC_FIELD);
        chBoxShowLocation.setChecked(SharedPref.SHOW_LOCATION);
        chBoxLocDecimal.setChecked(SharedPref.IS_LOCATION_WITH_DECIMAL);
        chBoxColorNote.setChecked(SharedPref.IS_SHOW_COLOR_NOTE);
        chBoxMfCalibNote.setChecked(SharedPref.IS_SHOW_MFCAL_NOTE);
        chBoxLevelInsteadOfNeedle.setChecked(SharedPref.IS_LEVEL_VIEW);
        chBoxWithDecimal.setChecked(SharedPref.IS_WITH_DECIMAL);
        chBoxIndicateVisually.setChecked(SharedPref.IS_INDICATION_VISUALLY);
        chBoxIndicateAcoustically.setChecked(SharedPref.IS_INDICATION_ACOUSTICALLY);
        chBoxSwapXY.setChecked(SharedPref.IS_SWAP_XY);
        if (SharedPref.IS_PORTRAIT)
        { rdbtnPortrait.setChecked(true); }
        else
        { rdbtnLandscape.setChecked(true); }
        // Both radio buttons are set explicitly, since no listener is attached yet to keep them
        // opposite.
        if (SharedPref.IS_CUSTOM_RANGE_FB)
        {
            rdbtnRangeFbCustom.setChecked(true);
            rdbtnRangeFbZero.setChecked(false);
        }
        else
        {
            rdbtnRangeFbCustom.setChecked(false);
            rdbtnRangeFbZero.setChecked(true);
        }
        // The no-permission note shows only when MainActivity has no location permission.
        if (MainActivity.INSTANCE.gotPermissionLocation)
        { txtLocationNoPerm.setVisibility(View.GONE); }
        else
        { txtLocationNoPerm.setVisibility(View.VISIBLE); }
        // Both range labels depend on IS_WITH_DECIMAL, e.g. "0.0 " and "2.5 " with decimals, "0 "
        // and "3 " without.
        rdbtnRangeFbZero.setText(createZeroRangeFbText());
        txtRangeFbValue.setText(createCustomRangeFbText());
        txtPrecisionValue.setText(""+SharedPref.PRECISION);
        // The seek bar is offset by one from PRECISION: PRECISION 5 shows as progress 4, and the
        // listener adds the 1 back.
        seekBarChangePrecision.setProgress(SharedPref.PRECISION-1);
        // Long clicks start the repeating step threads attached in createListener.
        btnRangeFbMinus.setLongClickable(true);
        btnRangeFbPlus.setLongClickable(true);
        txtToastOverlayColorNote.setClickable(true);
        txtToastOverlayMfNote.setClickable(true);
        txtToastOverlayLocationDec.setClickable(true);
        txtIndicateOverlay.setClickable(true);

        // Listeners are attached after all setChecked calls so the initial states fire no
        // callbacks; otherwise the acoustic listener, which inverts its flag, would flip the
        // loaded value and call manageSoundStuff.
        updateColors();
        createListener();
        return view;
    }

    /**
     * Derives three tints from the hue SharedPref.COLOR and paints the panel; the indication
     * listeners call it again so the gray layer follows the indication flags.
     */
    public void updateColors()
    {
        // Hue stays the same and brightness stays full; saturation falls from 0.6 to 0.3 to 0.1,
        // so color0 is the strongest tint and color2 the palest, used for headers (color1,
        // color2), option text (color2) and gradient bars (color0).
        color0 = Color.HSVToColor(new float[]{SharedPref.COLOR, 0.6f, 1.0f});
        color1 = Color.HSVToColor(new float[]{SharedPref.COLOR, 0.3f, 1.0f});
        color2 = Color.HSVToColor(new float[]{SharedPref.COLOR, 0.1f, 1.0f});

        scViewSettings.setBackgroundColor(0xff060606);
        // The gray layer is managed here only with the paid flag; without it handlePayVersion has
        // set the layer GONE and it is left so.
        if (MainActivity.INSTANCE.isPayVersion)
        {
            relLayRangeFBGrayLayer.setBackgroundColor(0xaa000000);
            // With either indication on, the layer becomes invisible and lets touches through;
            // with both off, it is visible and clickable, so it covers the range controls beneath.
            if (SharedPref.IS_INDICATION_VISUALLY || SharedPref.IS_INDICATION_ACOUSTICALLY)
            {
                relLayRangeFBGrayLayer.setVisibility(View.INVISIBLE);
                relLayRangeFBGrayLayer.setClickable(false);
            }
            else
            {
                relLayRangeFBGrayLayer.setVisibility(View.VISIBLE);
                relLayRangeFBGrayLayer.setClickable(true);
            }
        }

        txtHeader.setTextColor(color1);
        txtHeaderMF.setTextColor(color1);
        txtHeaderLocation.setTextColor(color1);
        txtLocationNoPerm.setTextColor(0xffff88aa);
        txtHeaderLevel.setTextColor(color1);
        txtHeaderFeedback.setTextColor(color2);
        txtHeaderPrecision.setTextColor(color2);
        chBoxKeepScreenOn.setTextColor(color2);
        chBoxShowStatusBar.setTextColor(color2);
        chBoxShowMagField.setTextColor(color2);
        chBoxShowLocation.setTextColor(color2);
        chBoxLocDecimal.setTextColor(color2);
        chBoxColorNote.setTextColor(color2);
        chBoxMfCalibNote.setTextColor(color2);
        chBoxLevelInsteadOfNeedle.setTextColor(color2);
        chBoxWithDecimal.setTextColor(color2);
        chBoxIndicateVisually.setTextColor(color2);
        chBoxIndicateAcoustically.setTextColor(color2);
        rdbtnRangeFbZero.setTextColor(color2);
        rdbtnRangeFbCustom.setTextColor(color2);
        chBoxSwapXY.setTextColor(color2);
        rdbtnPortrait.setTextColor(color2);
        rdbtnLandscape.setTextColor(color2);
        txtPrecisionValue.setTextColor(color2);
        txtPrecisionLeft.setTextColor(color2);
        txtPrecisionRight.setTextColor(color2);
        txtToastOverlayColorNote.setTextColor(0xffcccccc);
        txtToastOverlayColorNote.setBackgroundColor(0xaa000000);
        txtToastOverlayMfNote.setTextColor(0xffcccccc);
        txtToastOverlayMfNote.setBackgroundColor(0xaa000000);
        txtToastOverlayLocationDec.setTextColor(0xffcccccc);
        txtToastOverlayLocationDec.setBackgroundColor(0xaa000000);
        txtIndicateOverlay.setTextColor(0xffcccccc);
        txtIndicateOverlay.setBackgroundColor(0xaa000000);
        txtRangeFbZeroDegreeSign.setTextColor(color2);
        txtRangeFbCustomDegreeSign.setTextColor(color2);
        txtRangeFbPlusMinusSign.setTextColor(color2);
        txtRangeFbValue.setTextColor(color2);

        rellayGradStartBg.setBackgroundColor(color0);
        rellayGrad3Bg.setBackgroundColor(color0);
        rellayGrad5Bg.setBackgroundColor(color0);
        rellayGrad01Bg.setBackgroundColor(color0);
        rellayGrad02Bg.setBackgroundColor(color0);
        rellayGradEndBg.setBackgroundColor(color0);
    }

    /**
     * Switches texts, overlays and the get button between the two states of
     * MainActivity.INSTANCE.isPayVersion; createView calls it before loading widget states.
     */
    public void handlePayVersion()
    {
        if (MainActivity.INSTANCE.isPayVersion)
        {
            txtHeaderFeedback.setText(R.string.set_header_PV_feedback);
            txtToastOverlayColorNote.setVisibility(View.GONE);
            txtToastOverlayMfNote.setVisibility(View.GONE);
            txtToastOverlayLocationDec.setVisibility(View.GONE);
            txtIndicateOverlay.setVisibility(View.GONE);
            linlayGetPV.setVisibility(View.GONE);
            btnGetPV.setVisibility(View.GONE);
        }
        else
        {
            // Without the paid flag the custom range is turned off in SharedPref, so createView
            // then checks the zero option and finishSettings saves that.
            SharedPref.IS_CUSTOM_RANGE_FB = false;
            relLayRangeFBGrayLayer.setVisibility(View.GONE);
            txtHeaderFeedback.setText(R.string.set_header_feedback);
            txtToastOverlayColorNote.setVisibility(View.VISIBLE);
            txtToastOverlayMfNote.setVisibility(View.VISIBLE);
            txtToastOverlayLocationDec.setVisibility(View.VISIBLE);
            txtIndicateOverlay.setVisibility(View.VISIBLE);
            linlayGetPV.setVisibility(View.VISIBLE);
            btnGetPV.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Wires every widget; createView calls it once, after widget states are loaded.
     */
    public void createListener()
    {
        // checkbox
        chBoxLevelInsteadOfNeedle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener (){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPref.IS_LEVEL_VIEW = isChecked;
            }
        });
        chBoxWithDecimal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener (){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Switching decimal mode rounds RANGE_FB to a whole number, e.g. 2.7 becomes 3.0,
                // so integer steps start from a whole value, and both labels are rebuilt in the
                // new format.
                SharedPref.IS_WITH_DECIMAL = isChecked;
                SharedPref.RANGE_FB = Math.round(SharedPref.RANGE_FB);
                rdbtnRangeFbZero.setText(createZeroRangeFbText());
                txtRangeFbValue.setText(createCustomRangeFbText());
            }
        });

        // Each indication change repaints so the gray layer over the range controls shows or hides
        // at once.
        chBoxIndicateVisually.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener (){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPref.IS_INDICATION_VISUALLY = isChecked;
                updateColors();
            }
        });
        chBoxIndicateAcoustically.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener (){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The flag is inverted rather than set from isChecked, then the sound handling and
                // colors are updated from it.
                SharedPref.IS_INDICATION_ACOUSTICALLY = !SharedPref.IS_INDICATION_ACOUSTICALLY;
                MainActivity.INSTANCE.manageSoundStuff();
                updateColors();
            }
        });

        // seekbar
        seekBarChangePrecision.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags change PRECISION, so the setProgress call in createView does not
                // write it back.
                if (fromUser)
                {
                    // Progress 0 gives PRECISION 1, progress 4 gives 5; Math.max keeps it at least
                    // 1, and the compass smoothing steps follow at once.
                    SharedPref.PRECISION = Math.max(1, seekBar.getProgress()+1);
                    txtPrecisionValue.setText(""+SharedPref.PRECISION);
                    if (MainActivity.INSTANCE != null) {MainActivity.INSTANCE.zCompass.setSmoothenSteps(SharedPref.PRECISION);}
                }
            }
            public void onStartTrackingTouch(SeekBar seekBar) {}
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        // Each range radio button unchecks the other; since setChecked fires a callback only on a
        // real change, checking custom sets zero false, whose callback sets custom true again,
        // which is no change, so the loop ends.
        rdbtnRangeFbZero.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener (){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                rdbtnRangeFbCustom.setChecked(!isChecked);
            }
        });

        rdbtnRangeFbCustom.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener (){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                rdbtnRangeFbZero.setChecked(!isChecked);
            }
        });

        // buttons
        btnRangeFbMinus.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The returned false leaves the press unconsumed, so a click still follows on
                // release; this flag makes that click skip its step.
                isLongClick = true;
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Steps RANGE_FB every 100 ms for as long as the button stays pressed,
                        // e.g. about 10 steps in one second of holding.
                        while (btnRangeFbMinus.isPressed())
                        {
                            // The step is done off the UI thread without touching the text view;
                            // the label update is posted to the UI thread instead.
                            doMinusPlusRangeFb(true, false);
                            MainActivity.INSTANCE.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    txtRangeFbValue.setText(createCustomRangeFbText());
                                    txtRangeFbValue.invalidate();
                                }
                            });
                            try {Thread.sleep(100);}
                            catch (InterruptedException e) {e.printStackTrace();}
                        }
                    }
                });
                t.start();
                return false;
            }
        });
        btnRangeFbMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A plain tap steps once and sets the label directly; after a long press the step
                // is skipped and the flag is cleared for the next press.
                if (!isLongClick)
                {
                    doMinusPlusRangeFb(true, true);
                }
                isLongClick = false;
            }
        });

        btnRangeFbPlus.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                isLongClick = true;
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        while (btnRangeFbPlus.isPressed())
                        {
                            doMinusPlusRangeFb(false, false);
                            MainActivity.INSTANCE.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    txtRangeFbValue.setText(createCustomRangeFbText());
                                    txtRangeFbValue.invalidate();
                                }
                            });
                            try {Thread.sleep(100);}
                            catch (InterruptedException e) {e.printStackTrace();}
                        }
                    }
                });
                t.start();
                return false;
            }
        });
        btnRangeFbPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isLongClick)
                {
                    doMinusPlusRangeFb(false, true);
                }
                isLongClick = false;
            }
        });

        this.btnPlayStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayStore.goToDeveloperPage(MainActivity.INSTANCE);
            }
        });

        // closeSettings is given true; what that argument selects is decided in MainActivity.
        this.btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.INSTANCE.closeSettings(true);
            }
        });

        this.btnGetPV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.INSTANCE.goGetPaidVersion();
            }
        });

        this.btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogInfo(MainActivity.INSTANCE);
            }
        });

        this.btnRateApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayStore.goToRateApp(MainActivity.INSTANCE, MainActivity.PACKAGENAME);
            }
        });

        this.btnPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.INSTANCE.showConsentStuff(true);
            }
        });
    }

    // steps the feedback range down or up by 1 (or 0.1 with decimals), kept within 0..10
    public boolean doMinusPlusRangeFb(boolean isMinus, boolean directlySetText)
    {
        try
        {
            // Works on a copy and writes RANGE_FB only once, after clamping, so the field never
            // holds a value outside 0 to 10.
            float f = SharedPref.RANGE_FB;
            if (isMinus)
            {
                if (SharedPref.IS_WITH_DECIMAL)
                {
                    f -= 0.1f;
                    // Rounding to one place removes float drift from repeated 0.1 steps, e.g. 0.7f
                    // minus 0.1f gives about 0.59999996, which rounds to 0.6.
                    f = roundToFloat(f, 1);
                    if (f < 0f) { f = 0f; }
                }
                else
                {
                    // Whole-number steps assume RANGE_FB is already whole, which the decimal
                    // checkbox listener ensures by rounding on every switch.
                    f -= 1f;
                    if (f < 0f) { f = 0f; }
                }
            }
            else if (SharedPref.IS_WITH_DECIMAL)
            {
                f += 0.1f;
                f = roundToFloat(f, 1);
                // The upper clamp is 10 in both modes, e.g. 9.5 plus 1 gives 10.5 and is cut to
                // 10.
                if (f > 10f) { f = 10f; }
            }
            else
            {
                f += 1f;
                if (f > 10f) { f = 10f; }
            }
            SharedPref.RANGE_FB = f;
            // Long-press threads pass false here and post the label update to the UI thread
            // themselves.
            if (directlySetText)
            { txtRangeFbValue.setText(createCustomRangeFbText()); }
            return true;
        }
        catch (Exception e) { e.printStackTrace(); return false; }
    }

    // rounds value to the given number of decimal places
    public float roundToFloat(float value, int decPlaces)
    {
        float f;
        // For positive places the value is scaled, shifted by 0.5 and truncated, e.g. 2.46 with
        // one place gives 24.6 + 0.5 = 25.1, then 25, then 2.5.
        if (decPlaces > 0)
        {
            float factor = (float) Math.pow(10, decPlaces);
            int scaled = (int) (value * factor + 0.5f);
            f = scaled / factor;
        }
        else
        {
            // For zero places Math.round gives the whole number and adding 0.5 then truncating
            // keeps it, e.g. 3.6 rounds to 4, 4.5 truncates to 4.
            f = (int) (Math.round(value) + 0.5f);
        }
        return f;
    }

    /**
     * The zero option's label follows decimal mode, with a trailing space like the custom label.
     */
    public String createZeroRangeFbText()
    {
        String s;
        if (SharedPref.IS_WITH_DECIMAL)
        { s = "0.0 "; }
        else
        { s = "0 "; }
        return s;
    }

    public String createCustomRangeFbText()
    {
        String s;
        // Decimal mode shows one place, e.g. "2.5 "; otherwise the value is rounded and cast to
        // int, e.g. 2.7 shows as "3 ".
        if (SharedPref.IS_WITH_DECIMAL)
        { s = roundToFloat(SharedPref.RANGE_FB, 1) + " "; }
        else
        { s = (int) roundToFloat(SharedPref.RANGE_FB, 0) + " "; }
        return s;
    }
}
