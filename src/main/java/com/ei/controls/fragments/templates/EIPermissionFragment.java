package com.ei.controls.fragments.templates;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ei.controls.activities.EIActivity;
import com.ei.controls.fragments.EIFragment;
import com.ei.controls.permissions.EIPermission;
import com.ei.controls.permissions.EIPermissionUtils;
import com.ei.preferences.NullPreferencesException;
import com.ei.utils.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;

/**
 * Template de fragment permettant d'ajouter a une {@link EIActivity} une gestion de {@link EIPermission} Android.<br/>
 * <p>
 * L'instance de fragment doit etre remplie avec un Bundle fourni par la methode {@link #newBundle(Intent, Bundle, ArrayList)}.<br/>
 * <ol>
 * <li>If every permission has been granted then the original Intent is started, and the {@link EIActivity} finishes
 * with the {@link Activity#RESULT_OK} result code.</li>
 * <li>If a mandatory permission has been refused, the {@link EIActivity} finishes without starting the original Intent.</li>
 * <li>If only optional permissions have been refused, the original Intent is still started.</li>
 * </ol>
 * </p>
 */
public abstract class EIPermissionFragment extends EIFragment {

    /**
     * Request code matched in onRequestPermissionsResult so that results of other requests are
     * ignored.
     */
    private static final int EI_PERMISSIONS_REQUEST = 10;

    /**
     * The Android permissions needed by this application.
     */
    protected ArrayList<EIPermission> neededPermissionList;

    /**
     * The Intent started once the permissions have been handled.
     */
    protected Intent originalIntent;

    /**
     * The options used when starting the original Intent.
     */
    private Bundle originalOptions;

    /**
     * Creates a Bundle ready to be given to this fragment with following data :<br/>
     * <ul>
     * <li>Intent originalIntent : started once the permissions have been handled.</li>
     * <li>Bundle originalOptions : the options used when starting the original Intent.</li>
     * <li>ArrayList<EIPermission> neededPermission : the list of the Permission which have to be checked
     * before starting the original Activity.</li>
     * </ul>
     *
     * @param originalIntent  The Intent that will be started once the permissions have been handled.
     * @param originalOptions A bundle of options to pass with originalIntent (can be <code>null</code>).
     * @param neededPermissions The list of permissions which have to be checked before starting the original Activity.
     * @return a Bundle ready to be used with this fragment.
     */
    public static Bundle newBundle(Intent originalIntent, Bundle originalOptions, ArrayList<EIPermission> neededPermissions) {
        // The keys written here must match the ones read in onCreate and launchedFromActivity.
        Bundle bundle = new Bundle();
        bundle.putParcelable(EIPermission.ORIGINAL_INTENT, originalIntent);
        bundle.putBundle(EIPermission.ORIGINAL_OPTIONS, originalOptions);
        bundle.putSerializable(EIPermission.NEEDED_PERMISSION, neededPermissions);
        return bundle;
    }

    protected boolean launchedFromActivity() {
        return getArguments() != null
                && getArguments().getParcelable(EIPermission.ORIGINAL_INTENT) != null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arg = getArguments();

        // Arguments are mandatory; a null needed permission list would later fail in
        // permissionsValidated and onRequestPermissionsResult.
        if (arg == null) {
            throw new IllegalArgumentException("Don't forget to pass the Bundle created with the method 'newBundle' to this fragment.");
        }

        neededPermissionList = (ArrayList<EIPermission>) arg.getSerializable(EIPermission.NEEDED_PERMISSION);
        originalIntent = arg.getParcelable(EIPermission.ORIGINAL_INTENT);
        originalOptions = arg.getBundle(EIPermission.ORIGINAL_OPTIONS);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The explanation view is filled only when some permission needs explicit display.
        // Otherwise the request starts at once, but only on first creation so a restored fragment
        // does not request again.
        if (EIPermissionUtils.hasExplicitPermission(neededPermissionList)) {
            fillView(view, neededPermissionList);
        } else if (savedInstanceState == null) {
            permissionsValidated();
        }
    }

    protected abstract int getLayoutId();

    protected abstract void fillView(View view, Collection<EIPermission> permissions);

    @Override
    public View onCreateMainView(final LayoutInflater inflater, final ViewGroup container) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    /**
     * @see #permissionsValidated(Collection)
     */
    public void permissionsValidated() {
        permissionsValidated(this.neededPermissionList);
    }

    /**
     * Marks the needed permissions as viewed, then requests the given permissions together with the mandatory ones.
     * If there is nothing to request, a partial success is returned.<br/>
     * Permission fragments must call this method when all permissions have been validated by the user.
     *
     * @param neededPermissions The permissions to request, in addition to the mandatory ones.
     */
    public void permissionsValidated(Collection<EIPermission> neededPermissions) {
        try {
            EIPermissionUtils.setPermissionViewed(getPreferences(), this.neededPermissionList);
        } catch (NullPreferencesException e) {
            Log.w("unable to fetch preferences, will disconnect user.");
            getEIActivity().disconnect();
        }

        // A set, so a mandatory permission that is also in the given collection is requested only
        // once.
        Collection<EIPermission> remainingPermission = new HashSet<>();
        if (neededPermissions != null) {
            remainingPermission.addAll(neededPermissions);
        }

        // Mandatory permissions are always added, so passing null still requests them.
        for (EIPermission eiPermission : this.neededPermissionList) {
            if (eiPermission.getPermissionRequiredType() == EIPermission.MANDATORY) {
                remainingPermission.add(eiPermission);
            }
        }

        if (remainingPermission.isEmpty()) {
            returnPartialSuccess(this.neededPermissionList);
        } else {
            Log.d("requestPermissions: " + remainingPermission.toString());

            // One EIPermission can stand for several Android permission strings; all of them are
            // flattened into one request.
            LinkedList<String> perms = new LinkedList<>();
            for (EIPermission eiPermission : remainingPermission) {
                perms.addAll(eiPermission.getPermissions());
            }
            requestPermissions(perms.toArray(new String[perms.size()]), EI_PERMISSIONS_REQUEST);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == EI_PERMISSIONS_REQUEST) {
            // The outcome comes from re-checking every needed permission, not from the
            // grantResults passed in, so permissions granted earlier also count.
            ArrayList<EIPermission> refusedList = EIPermissionUtils.checkPermissions(getEIActivity(), this.neededPermissionList);
            if (refusedList == null || refusedList.isEmpty()) {
                returnSuccess();
            } else {
                // A single refused mandatory permission is enough to fail; otherwise only optional
                // ones were refused.
                for (EIPermission permission : refusedList) {
                    if (permission.getPermissionRequiredType() == EIPermission.MANDATORY) {
                        returnFailure(refusedList);
                        return;
                    }
                }

                returnPartialSuccess(refusedList);
            }
        }
    }

    /**
     * Used to return <code>RESULT_OK</code> to originalActivity, then finish it.
     */
    protected void returnSuccess() {
        Log.d("returnSuccess");
        EIActivity activity = getEIActivity();
        if (activity != null) {
            activity.setResult(Activity.RESULT_OK, new Intent());
            if (originalIntent != null) {
                ActivityCompat.startActivity(activity, originalIntent, originalOptions);
            }
            activity.finish();
        } else {
            // Without an activity the intent is started from the fragment and the options are
            // dropped.
            startActivity(originalIntent);
        }
    }

    /**
     * Used to return <code>RESULT_OK</code> to originalActivity, then finish it, although some optional
     * permissions have been refused.
     *
     * @param refusedList the list of the refused permission during the permission check.
     */
    protected void returnPartialSuccess(ArrayList<EIPermission> refusedList) {
        Log.d("returnPartialSuccess");
        EIActivity activity = getEIActivity();
        if (activity != null) {
            activity.setResult(Activity.RESULT_OK, new Intent());
            if (originalIntent != null) {
                ActivityCompat.startActivity(activity, originalIntent, originalOptions);
            }
            activity.finish();
        } else if (originalIntent != null) {
            Log.i("activity not available, try to use the fragment startActivity method");
            startActivity(originalIntent);
        }
    }

    /**
     * If this method is called, then the activity is finished without starting the original Intent.
     *
     * @param refusedList the list of the second-not-granted permission.
     */
    protected void returnFailure(ArrayList<EIPermission> refusedList) {
        Log.d("returnFailure");
        EIActivity activity = getEIActivity();
        if (activity != null) {
            // Failure still reports RESULT_OK; only the original intent is skipped.
            activity.setResult(Activity.RESULT_OK, new Intent());
            activity.finish();
        }
    }

    public void permissionsCanceled() {
        Log.d("returnFailure");

        EIActivity activity = getEIActivity();
        if (activity != null) {
            // Cancelling with any mandatory permission ends with RESULT_CANCELED. Otherwise it
            // continues as validated with nothing extra, so only mandatory permissions, none here,
            // are requested, and that leads to partial success.
            if (EIPermissionUtils.hasMandatoryPermission(this.neededPermissionList)) {
                activity.setResult(Activity.RESULT_CANCELED, new Intent());
                activity.finish();
            } else {
                permissionsValidated(null);
            }
        }
    }

    @Override
    protected int getErrorReloadLayoutId() {
        return 0;
    }
}
