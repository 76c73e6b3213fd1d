package com.ei.controls.fragments.templates;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ei.R;
import com.ei.ar.AR;
import com.ei.ar.ARListener;
import com.ei.controls.fragments.EIFragment;
import com.ei.dialogs.EIDialog;
import com.ei.dialogs.EIValidateDialog;
import com.ei.dialogs.listener.EIValidateDialogListener;
import com.ei.location.EILocationProvider;
import com.ei.location.bo.POI;
import com.ei.location.bo.POIUtils;

import java.util.ArrayList;

/**
 * This class is a basic skeleton to create a fragment displaying Augmented Reality content.
 */
public abstract class EIARFragment extends EIFragment implements SensorEventListener, EILocationProvider.EILocationObserver, ARListener, EIValidateDialogListener {


    /**
     * An {@link EILocationProvider} used for position
     */
    private EILocationProvider locationProvider;

    /**
     * An {@link AR} object used by the fragment
     */
    protected AR myAR;


    /*
     * Sensor values
     */

    /**
     * The {@link SensorManager} instance which receives values from the compass sensor.
     */
    private SensorManager sensorManager;

    /**
     * Boolean indicating if the user has been warned about compass precision
     * yet.
     */
    private boolean compassWarned = false;

    /*
     * Dialogs
     */
    /**
     * The dialog to warn the user that the localisation accuracy is low.
     */
    private EIValidateDialog localisationDialog;

    /**
     * The dialog to warn the user that location provider is disabled.
     */
    private EIValidateDialog providerDisabledDialog;

    /**
     * The dialog to warn the user that the frame rate is low.
     */
    private EIValidateDialog lowFPSDialog;

    /**
     * The last accuracy value received for localisation.
     */
    private int localisationDialogAccuracy = 100;

    /**
     * The accuracy threshold the user last accepted, reapplied on resume.
     */
    private int acceptedLocalisationAccuracy = 100;

    /*
     * Abstract methods
     */

    /**
     * Method to get the id of the {@link TypedArray} where all the resources needed for AR are stored.
     *
     * @return The id of the {@link TypedArray}.
     */
    public abstract int getARResources();

    /**
     * Method to get the string used for unlocking.
     *
     * @return The unlock string.
     */
    public abstract String getUnlockString();

    /**
     * Method to get the string prompting the user about the current localisation precision.
     * @param locationAccuracyThreshold The current value of the location accuracy threshold
     * @param currentLocationAccuracy The current location accuracy
     * @return The string to prompt the user.
     */
    public abstract String getLocalisationPrecisionPrompt(int locationAccuracyThreshold, int currentLocationAccuracy);

    /**
     * Method called when the settings button is clicked.
     */
    public abstract void onSettingsRequested();

    /**
     * This method is called to inform the fragment that the user does not want to use 3D effect.
     */
    public abstract void userDisabled3DEffect();



    /*
     * Resources methods
     */

    /*
     * AR resources
     */

    /**
     * Returns the message used when the camera cannot be used.
     *
     * @return The camera error message.
     */
    public String getCameraErrorString() {
        // The AR resources array is read by fixed position: strings at 0-5, 13-15 and 23, colors
        // at 6-9 and 20-22, drawables at 10-12, tinted icons at 16-19. Every subclass array must
        // keep this layout.
        return getStringResourceAtIndex(0);
    }

    /**
     * Returns the unit used to display short distances in the POIs.
     *
     * @return The short distance's unit.
     */
    public String getDistanceUnitString() {
        return getStringResourceAtIndex(1);
    }

    /**
     * Returns the big unit used to display distances in the POIs.
     *
     * @return The big distance's unit.
     */
    public String getKiloDistanceUnitString() {
        return getStringResourceAtIndex(2);
    }

    /**
     * Returns the decimal separator.
     *
     * @return The decimal separator
     */
    public String getDecimalSeparatorString() {
        return getStringResourceAtIndex(3);
    }

    /**
     * Returns text used to replace the exact distance of a POI when it is too close.
     *
     * @return A text for close POIs.
     */
    public String getCloseDistanceString() {
        return getStringResourceAtIndex(4);
    }

    /**
     * Returns text used between distance and POI's name on their title.
     *
     * @return The text between distance and POI's name.
     */
    public String getToString() {
        return getStringResourceAtIndex(5);
    }


    /**
     * Returns the text color of the POIs.
     *
     * @return The POI's text color.
     */
    public int getPOITextColor() {
        return getColorResourceAtIndex(6);
    }

    /**
     * Returns the sonar color of a focused POI.
     *
     * @return The sonar color of focused POIs.
     */
    public int getSonarColor() {
        return getColorResourceAtIndex(7);
    }

    /**
     * Returns the radar color when a POI is not focused.
     *
     * @return The radar's dot color.
     */
    public int getRadorDotColor() {
        return getColorResourceAtIndex(8);
    }

    /**
     * Returns the radar color when a POI is focused.
     *
     * @return The radar's focused dot color.
     */
    public int getRadarDotFocusedColor() {
        return getColorResourceAtIndex(9);
    }

    /**
     * Returns the radar background.
     *
     * @return The radar's background.
     */
    public Drawable getRadarDrawable() {
        return getDrawableResourceAtIndex(10);
    }

    /**
     * Returns the drawable to resize in order to create the arrow.
     *
     * @return The arrow's drawable.
     */
    public Drawable getArrowDrawable() {
        return getDrawableResourceAtIndex(11);
    }

    /**
     * Returns the active POI's background.
     *
     * @return A {@link Drawable}s representing the target POI resource.
     */
    public Drawable getPOIBackgroundDrawable() {
        return getDrawableResourceAtIndex(12);
    }

    /**
     * Returns the message displayed when the compass calibration is bad.
     *
     * @return A message concerning bad compass calibration.
     */
    public String getCompassFailString() {
        return getStringResourceAtIndex(13);
    }

    /**
     * Returns the message displayed when the compass calibration is good.
     *
     * @return A message concerning good compass calibration..
     */
    public String getCompassOkString() {
        return getStringResourceAtIndex(14);
    }


    /**
     * Returns the message displayed by the dialog when there is no GPS provider.
     *
     * @return The no GPS provider's message.
     */
    public String getMissingProviderString() {
        return getStringResourceAtIndex(15);
    }

    /**
     * Returns the back button's drawable.
     *
     * @return The back button's drawable.
     */
    public Drawable getBackIconDrawable() {
        // Indices 16-19 go through getIconAtIndex, so these drawables come back tinted with
        // getIconColor().
        return getIconAtIndex(16);
    }

    /**
     * Returns the lock drawable.
     *
     * @return The lock's drawable.
     */
    public Drawable getLockIconDrawable() {
        return getIconAtIndex(17);
    }

    /**
     * Returns the unlock drawable.
     *
     * @return The unlock's drawable.
     */
    public Drawable getUnlockIconDrawable() {
        return getIconAtIndex(18);
    }

    /**
     * Returns the settings drawable's.
     *
     * @return The setting's drawable.
     */
    public Drawable getSettingsIconDrawable() {
        return getIconAtIndex(19);
    }

    /**
     * Returns the buttons' icon color.
     *
     * @return The buttons' color.
     */
    public int getIconColor() {
        return getColorResourceAtIndex(20);
    }

    /**
     * Returns the setting button's background's color.
     *
     * @return The setting's background's color.
     */
    public int getSettingsBGColor() {
        return getColorResourceAtIndex(21);
    }

    /**
     * Returns the setting button's background's color when selected.
     *
     * @return The setting's background's selected color.
     */
    public int getSettingsFocusedBGColor() {
        return getColorResourceAtIndex(22);
    }

    /**
     * Returns the FPS alert message.
     *
     * @return The FPS low message.
     */
    public String getFPSAlertString() {
        return getStringResourceAtIndex(23);
    }


    /**
     * Each accessor obtains and recycles its own TypedArray, so every call re-reads the whole
     * array from resources; callers on a hot path should cache the result.
     */
    private String getStringResourceAtIndex(int index) {
        TypedArray arTypedArray = getEIResources().obtainTypedArray(getARResources());
        String str = arTypedArray.getString(index);
        arTypedArray.recycle();
        return str;
    }

    private Drawable getIconAtIndex(int index) {
        Drawable icon = getDrawableResourceAtIndex(index);
        if (icon != null) {
            // mutate() gives this drawable its own state, so the color filter does not leak into
            // other drawables loaded from the same resource.
            icon.mutate().setColorFilter(getIconColor(), PorterDuff.Mode.SRC_ATOP);
        }
        return icon;
    }


    private Drawable getDrawableResourceAtIndex(int index) {
        TypedArray arTypedArray = getEIResources().obtainTypedArray(getARResources());
        Drawable drawable = arTypedArray.getDrawable(index);
        arTypedArray.recycle();
        return drawable;
    }


    /**
     * An index with no color yields 0, which is fully transparent black, rather than an error.
     */
    private int getColorResourceAtIndex(int index) {
        TypedArray arTypedArray = getEIResources().obtainTypedArray(getARResources());
        int color = arTypedArray.getColor(index, 0);
        arTypedArray.recycle();
        return color;
    }







    @Override
    public void onCreate(Bundle savedInstanceBundle) {
        super.onCreate(savedInstanceBundle);
        // The AR is built once per fragment instance with this fragment as both arguments;
        // onResume and onPause only pause and resume it.
        myAR = new AR(this, this, POIUtils.getUserInstance(), true);
    }

    @Override
    public void onResume() {
        super.onResume();

        /* Configure location manager. */
        locationProvider = EILocationProvider.getInstance(getEIActivity());

        /* Configure AR. */
        myAR.onResume(this);
        /* Configure accuracy threshold. */
        myAR.locationAccuracyThreshold = acceptedLocalisationAccuracy;

        /* Register sensors' callback. */
        requestSensorUpdates();

        locationProvider.addObserver(this);

        // AR runs in landscape only; onPause resets this to unspecified so other screens rotate
        // freely again.
        getEIActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @Override
    public void onPause() {
        super.onPause();

        /* Pause AR */
        myAR.onPause(this);

        /* Pause locationProvider */
        locationProvider.removeObserver(this);

        /* Pause compass callback */
        sensorManager.unregisterListener(this);

        getEIActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /**
     * Method called when a button of the AR header is clicked.
     */
    @Override
    public void arButtonClicked(ARListener.ARButtonType arButtonType) {
        switch (arButtonType) {
            case BACK:
                if (getEIActivity() != null) {
                    getEIActivity().popToLastBackStack();
                }
                break;

            case LOCK:
                if (myAR.focusedPOI != null) {
                    // Locking with nothing focused does nothing.
                    myAR.lockPoi(myAR.focusedPOI);
                }
                break;

            case UNLOCK:
                // Unlocking is done by clearing the flag directly, then notifying the AR so it can
                // refresh its display.
                myAR.isAPoiLocked = false;

                /* Notify that the POI is unlocked. */
                myAR.unlockNotification();
                break;
            case SETTINGS:
                // SETTINGS falls through to default, which only breaks, so behaviour is the same
                // as with its own break.
                onSettingsRequested();
            default:
                break;
        }
    }

    /**
     * Allows to add a POI to the AR
     *
     * @param pois An {@link ArrayList} of {@link com.ei.location.bo.POI} to add to the AR.
     */
    public void updatePOIs(ArrayList<? extends POI> pois) {
        // The shared POI store is updated before the AR so both hold the same list.
        POIUtils.updatePOIs(pois);
        myAR.updatePOIs(pois);
    }

    /*
     * SENSORS
     */

    private void requestSensorUpdates() {
        // Both sensors report to this fragment: orientation at UI rate for heading and
        // accelerometer at normal rate; each event is forwarded to the AR in onSensorChanged.
        sensorManager = (SensorManager) getEIActivity().getSystemService(Context.SENSOR_SERVICE);
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_UI);
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

        // Only compass accuracy is tracked. compassWarned makes the two toasts alternate: one fail
        // message when accuracy drops to low or unreliable, then one ok message when it returns to
        // medium or high, not a toast per callback.
        if (sensor.getType() == Sensor.TYPE_ORIENTATION && getEIActivity() != null) {
            if (!compassWarned) {
                if (accuracy == SensorManager.SENSOR_STATUS_ACCURACY_LOW || accuracy == SensorManager.SENSOR_STATUS_UNRELIABLE) {
                    Toast.makeText(getEIActivity(), getCompassFailString(), Toast.LENGTH_LONG).show();
                    compassWarned = true;
                }
            } else {
                if (accuracy == SensorManager.SENSOR_STATUS_ACCURACY_HIGH || accuracy == SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM) {
                    Toast.makeText(getEIActivity(), getCompassOkString(), Toast.LENGTH_LONG).show();
                    compassWarned = false;
                }
            }
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        /* Alert the AR of changes. */
        myAR.onSensorChanged(event);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onLocationChanged(Location location) {
        /* Alert the AR of changes. */
        myAR.onLocationChanged(location);

        /* Check the precision. */
        if (!myAR.isLocalised && location.hasAccuracy()) {
            localisationDialogAccuracy = (int) location.getAccuracy();
            // A new dialog is shown only when none is visible, so repeated fixes update the same
            // dialog instead of stacking dialogs.
            if (localisationDialog == null || !localisationDialog.isVisible()) {
                localisationDialog = showDefaultValidateDialog(getLocalisationPrecisionPrompt(myAR.locationAccuracyThreshold, localisationDialogAccuracy), this);
                localisationDialog.setShouldBeDismissedByNextDialog(false);
            }
            localisationDialog.setMessage(getLocalisationPrecisionPrompt(myAR.locationAccuracyThreshold, localisationDialogAccuracy));
            // The message is also pushed into the text view because setMessage alone may not reach
            // a dialog that is already displayed; the text view is null until the dialog has a
            // view.
            if (localisationDialog.getMessageTextView() != null) {
                localisationDialog.getMessageTextView().setText(getLocalisationPrecisionPrompt(myAR.locationAccuracyThreshold, localisationDialogAccuracy));
            }

        }

    }

    @Override
    public void onProviderEnabled(String provider) {
        if (providerDisabledDialog != null && providerDisabledDialog.isVisible()) {
            providerDisabledDialog.dismiss();
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        // Only losing GPS raises the dialog; other providers being disabled are ignored.
        if (provider.equals(LocationManager.GPS_PROVIDER)) {
            providerDisabledDialog = showDefaultValidateDialog(getMissingProviderString(), this);
            providerDisabledDialog.setShouldBeDismissedByNextDialog(false);
        }
    }

    @Override
    public void onARLocalised() {
        if (localisationDialog != null && localisationDialog.isVisible()) {
            localisationDialog.dismiss();
        }
    }

    public void onLowFPS() {
        lowFPSDialog = showDefaultValidateDialog(getFPSAlertString(), this);
        lowFPSDialog.setShouldBeDismissedByNextDialog(false);
    }


    /**
     * Change the AR search radius.
     * @param radius New radius
     */
    public void changeSearchRadius(int radius) {
        myAR.radius = radius;
        myAR.radar.updateRadius(radius);
    }

    /**
     * Set if the 3D effect should be activated.
     * @param activated True if the 3D effect should be activated.
     */
    public void activate3DEffect(boolean activated) {
        myAR.allow3DEffect = activated;
    }

    @Override
    public void hideMainAndLoadingDialogs() {
        //Intentionally empty.
    }

    @Override
    public void okWasPressed(EIDialog dialog) {
        if (dialog == providerDisabledDialog) {
            if (getEIActivity() != null) {
                getEIActivity().startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        } else if (dialog == lowFPSDialog) {
            activate3DEffect(false);
            userDisabled3DEffect();
        } else if (dialog == localisationDialog) {
            // Accepting the prompt lowers the bar to the accuracy just seen, so the AR can
            // localise with it; the value is also reapplied on the next resume.
            acceptedLocalisationAccuracy = localisationDialogAccuracy;
            myAR.locationAccuracyThreshold = acceptedLocalisationAccuracy;

        }
    }

    @Override
    public void cancelWasPressed(EIDialog dialog) {
        if(dialog == localisationDialog) {
            // Declining the accuracy prompt leaves the AR screen.
            getEIActivity().popToLastBackStack();
        }
    }

    @Override
    public void dialogWasDismissed(EIDialog dialog) {

    }

    @Override
    protected int getErrorReloadLayoutId() {
        return R.layout.lisa_error_reload_layout;
    }

    @Override
    public View onCreateMainView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.lisa_blank_layout, container, false);
    }
}
