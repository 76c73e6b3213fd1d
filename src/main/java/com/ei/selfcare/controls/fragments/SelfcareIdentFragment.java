/*
 * Drives the login screen. fillForm builds the form: login and password fields, two linked
 * checkboxes and help links. It adds an APN warning when the device has a SIM and mobile data
 * switched on but no data connection, then may log in automatically from stored credentials. A
 * sign-in runs as a chain of callbacks. callIDE posts the credentials; onIDEResponse saves
 * preferences, starts the session timer and requests user info; onUserInfosResponse stores the
 * user and calls callSPID, which loads the home page or a notification deep link. postIdentWs,
 * fromDeepLink and loadingDialog carry state between these callbacks, and onError resets the
 * pending request.
 */
package com.ei.selfcare.controls.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ei.dialogs.EILoadingDialog;
import com.ei.form.error.EIFormError;
import com.ei.form.item.EICheckboxFormItem;
import com.ei.form.item.EIGenericFormItem;
import com.ei.form.item.EITextInputFormItem;
import com.ei.form.item.EITextViewFormItem;
import com.ei.form.requirements.EIStandardRequirements;
import com.ei.preferences.NullPreferencesException;
import com.ei.selfcare.R;
import com.ei.selfcare.configuration.SelfcarePreferences;
import com.ei.selfcare.controls.activities.SelfcareDiagnosisActivity;
import com.ei.selfcare.controls.activities.SelfcareTermsAndConditionsActivity;
import com.ei.selfcare.webservices.listener.IDE.IDEListener;
import com.ei.selfcare.webservices.listener.InfosUtilisateur.UserInfosListener;
import com.ei.selfcare.webservices.response.InfosUtilisateur.UserInfosResponse;
import com.ei.selfcare.webservices.services.IDE.IDEService;
import com.ei.selfcare.webservices.services.InfosUtilisateur.UserInfosService;
import com.ei.smm.controls.fragments.template.SMMFormTemplate;
import com.ei.spidengine.bo.common.SpidLink;
import com.ei.spidengine.utils.SpidUtils;
import com.ei.spidengine.webservice.SpidResponse;
import com.ei.spidengine.webservice.SpidWebServiceListener;
import com.ei.spidengine.webservice.common.SpidWebServiceInterface;
import com.ei.utils.Log;
import com.ei.utils.ManifestUtils;
import com.ei.webservice.WebService;
import com.ei.webservice.WebServiceCallPolicy;
import com.ei.webservice.exceptions.WebServiceException;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Acts as its own listener for the identification, user-info and SPID calls, so each response
 * callback continues the login chain using the form items kept in the fields.
 */
public class SelfcareIdentFragment extends SMMFormTemplate
        implements IDEListener, SpidWebServiceListener, UserInfosListener {

    private EITextInputFormItem login;
    private EITextInputFormItem password;
    private EICheckboxFormItem rememberPasswd;
    private EICheckboxFormItem stayConnected;

    /**
     * Request started by callSPID. onSpidServiceResponse compares incoming requests to it by
     * reference, so only that page load can finish the activity on the non-deep-link path; it is
     * cleared after that or on any error.
     */
    private SpidWebServiceInterface postIdentWs;

    /**
     * Key in the arguments bundle for the deep-link URL, written by newBundle and read by fillForm
     * and getNotifUrl.
     */
    private static final String SPID_NOTIFICATION_URL =
            "com.ei.selfcare.controls.fragments.SelfcareIdentFragment.SPID_NOTIFICATION_URL";
    /**
     * Set only in onResume when a session is already authenticated. It makes callSPID ignore the
     * notification URL and makes any later SPID response finish the activity.
     */
    private boolean fromDeepLink;
    /**
     * Chosen once in fillForm; switches the main button label and turns both validation outcomes
     * into opening the diagnosis screen.
     */
    private boolean needApn;
    /**
     * Shown by callIDE and dismissed by onSpidServiceResponse, or replaced by a newer callIDE;
     * onError hides it through forceHideMainAndLoadingDialogs.
     */
    private EILoadingDialog loadingDialog;

    /**
     * Builds fragment arguments carrying a URL. Its presence adds a notification banner to the
     * form, and after login callSPID opens that URL instead of the home page.
     */
    public static Bundle newBundle(String url) {
        Bundle bundle = new Bundle();
        bundle.putString(SPID_NOTIFICATION_URL, url);
        return bundle;
    }

    @Override
    public void onViewCreatedWithCache(View view, Bundle cachedState) {
        super.onViewCreatedWithCache(view, cachedState);
        fillForm();
    }

    /**
     * Returning to the screen with an authenticated session skips the form. fromDeepLink is set
     * before callSPID, so the home page is requested rather than the deep link, and the activity
     * finishes when the SPID response arrives. Missing preferences are ignored and the form stays
     * usable.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            if (getPreferences().isAuthenticated()) {
                fromDeepLink = true;
                callSPID();
            }
        } catch (NullPreferencesException ignored) {
        }
    }

    private void fillForm() {
        // The banner depends only on the key being present, not on its value.
        if (getArguments() != null && getArguments().containsKey(SPID_NOTIFICATION_URL)) {
            addText(R.layout.item_generic_simple, R.id.title, getEIString(R.string.selfcare_ident_notification), null);
        }

        // When no login is stored, older preferences are loaded first so the fields below can be
        // prefilled from them.
        if (TextUtils.isEmpty(SelfcarePreferences.getLogin())) {
            SelfcarePreferences.loadOldCompatPreferences(getContext());
        }

        // Both credential fields are prefilled from preferences and must be non-empty for
        // validation to pass; the login uses the phone input type.
        login = addTextInput(getEIString(R.string.selfcare_ident_login), null, EITextInputFormItem.EIInputType.PHONE, R.drawable.ic_person);
        login.setInputText(SelfcarePreferences.getLogin());
        login.addRequirement(
                EIStandardRequirements.getNotNullEILengthRequirement(),
                getEIString(R.string.common_error_mandatory_field));

        password = addTextInput(getEIString(R.string.selfcare_ident_pwd), null, EITextInputFormItem.EIInputType.PASSWORD, R.drawable.ic_lock);
        password.setInputText(SelfcarePreferences.getPasswd());
        password.addRequirement(
                EIStandardRequirements.getNotNullEILengthRequirement(),
                getEIString(R.string.common_error_mandatory_field));

        addText(
                R.layout.item_generic_footernote,
                R.id.text,
                getEIString(R.string.selfcare_ident_forgotten_passwd),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each help link builds a relative SPID link from a string resource and
                        // loads it with GET. This fragment is both host and listener, so
                        // onSpidServiceResponse also receives these responses.
                        SpidLink link = new SpidLink(getEIString(R.string.forgotten_passwd_url), SpidLink.SpidLinkType.RELATIVE);
                        link.setMethod(WebService.HTTP_METHOD.GET);
                        SpidUtils.callSpidWebService(SelfcareIdentFragment.this, link, null, SelfcareIdentFragment.this, v);
                    }
                });

        rememberPasswd = addCheckbox(getEIString(R.string.selfcare_ident_remember_passwd), SelfcarePreferences.isRememberPasswd());
        stayConnected = addCheckbox(getEIString(R.string.selfcare_ident_stay_connected), SelfcarePreferences.isStayConnected());

        // Keeps the checkboxes consistent: unchecking remember-password clears stay-connected, and
        // checking stay-connected checks remember-password. Automatic login needs the stored
        // password, which onIDEResponse only saves when a box is checked.
        rememberPasswd.addListener(new EIGenericFormItem.EIFormItemListener() {
            @Override
            public void onItemValueChanged(Object newValue) {
                if (Boolean.FALSE.equals(newValue)) {
                    stayConnected.getWidget().setChecked(false);
                }
            }
        });

        stayConnected.addListener(new EIGenericFormItem.EIFormItemListener() {
            @Override
            public void onItemValueChanged(Object newValue) {
                if (Boolean.TRUE.equals(newValue)) {
                    rememberPasswd.getWidget().setChecked(true);
                }
            }
        });

        // In APN mode the warning row is tinted with the alert colour and its normally hidden icon
        // is shown as a warning sign.
        if (needApnConfiguration()) {
            needApn = true;
            EITextViewFormItem needApnConfig = addText(R.layout.item_generic_simple, R.id.title, getEIString(R.string.selfcare_ident_alertapn), null);
            TextView title = needApnConfig.getLayout().findViewById(R.id.title);
            title.setTextColor(ContextCompat.getColor(getContext(), R.color.alert));
            ImageView iv = needApnConfig.getLayout().findViewById(R.id.icon);
            iv.setVisibility(View.VISIBLE);
            iv.setColorFilter(ContextCompat.getColor(getContext(), R.color.alert));
            iv.setImageResource(R.drawable.ic_warning);
        } else {
            needApn = false;
        }

        // The same validate button either logs in or, in APN mode, opens the diagnosis screen.
        addValidateModifyCancelButtons(R.layout.common_formitem_button_holder, R.layout.item_generic_button_eit,
                R.id.button, getEIString(needApn ? R.string.selfcare_action_solve_problem : R.string.selfcare_action_connexion), null, null);

        addText(
                R.layout.item_generic_simple,
                R.id.title,
                getEIString(R.string.selfcare_ident_useful_number),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SpidLink link = new SpidLink(getEIString(R.string.useful_number_url), SpidLink.SpidLinkType.RELATIVE);
                        link.setMethod(WebService.HTTP_METHOD.GET);
                        SpidUtils.callSpidWebService(SelfcareIdentFragment.this, link, null, SelfcareIdentFragment.this, v);
                    }
                });

        addText(
                R.layout.item_generic_simple,
                R.id.title,
                getEIString(R.string.selfcare_ident_faq),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SpidLink link = new SpidLink(getEIString(R.string.faq_url), SpidLink.SpidLinkType.RELATIVE);
                        link.setMethod(WebService.HTTP_METHOD.GET);
                        SpidUtils.callSpidWebService(SelfcareIdentFragment.this, link, null, SelfcareIdentFragment.this, v);
                    }
                });

        addText(
                R.layout.item_generic_simple,
                R.id.title,
                getEIString(R.string.selfcare_ident_terms_and_conditions),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The activity may already be detached when the click arrives, so the
                        // intent is only started when one exists.
                        if (getActivity() != null) {
                            startActivity(SelfcareTermsAndConditionsActivity.newIntent(getActivity(), false));
                        }
                    }
                });

        addText(
                R.layout.item_generic_simple,
                R.id.title,
                getEIString(R.string.selfcare_ident_cgu),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SpidLink link = new SpidLink(getEIString(R.string.cgu_url), SpidLink.SpidLinkType.RELATIVE);
                        link.setMethod(WebService.HTTP_METHOD.GET);
                        SpidUtils.callSpidWebService(SelfcareIdentFragment.this, link, null, SelfcareIdentFragment.this, v);
                    }
                });

        // Automatic login runs only when "stay connected" is set, a non-empty password is stored,
        // the activity was not opened right after a disconnect (else logging out would immediately
        // log back in) and no session is authenticated (onResume then loads the home page).
        try {
            if (!getPreferences().isAuthenticated() && !getEIActivity().isStartedAfterDisconnect()
                    && SelfcarePreferences.isStayConnected() && SelfcarePreferences.getPasswd() != null && !SelfcarePreferences.getPasswd().isEmpty()) {
                callIDE(SelfcareIdentFragment.this, SelfcarePreferences.getLogin(), SelfcarePreferences.getPasswd());
            }
        } catch (NullPreferencesException ignored) {
        }
    }

    /**
     * Inflates layout, fills and shows the TextView with the given id, and makes the whole row
     * clickable. The chevron appears only on rows with a listener, and the row takes the theme's
     * selectable background for touch feedback. The item is registered through addTextItem and
     * returned so callers can restyle it.
     */
    private EITextViewFormItem addText(int layout, int id, CharSequence text, View.OnClickListener listener) {
        View view = getViewRoot(layout);
        TextView textView = view.findViewById(id);
        textView.setText(text);
        textView.setVisibility(View.VISIBLE);
        view.setOnClickListener(listener);

        View chevron = view.findViewById(R.id.spid_technical_chevron);
        if (chevron != null && listener != null) {
            chevron.setVisibility(View.VISIBLE);
        }
        TypedValue outValue = new TypedValue();
        view.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        view.setBackgroundResource(outValue.resourceId);

        return addTextItem(new EITextViewFormItem(textView, view));
    }

    @Override
    public Integer getValidateButtonLayoutId() {
        return R.layout.item_generic_button_eit;
    }

    /**
     * In APN mode the button opens diagnosis whatever the fields hold. Otherwise error marks are
     * cleared and the typed credentials go to callIDE, the same entry that automatic login uses
     * with stored values.
     */
    @Override
    public void formWasValidated() {
        if (needApn) {
            startDiagnosis();
        } else {
            login.setInError(false);
            password.setInError(false);
            callIDE(this, login.getInputText(), password.getInputText());
        }
    }

    /**
     * Validation failures also lead to diagnosis in APN mode, so empty credential fields do not
     * block the user from it.
     */
    @Override
    public void formValidationFailed(ArrayList<EIFormError> errors) {
        if (needApn) {
            startDiagnosis();
        } else {
            super.formValidationFailed(errors);
        }
    }

    /**
     * Finishing the current activity means going back from diagnosis does not return to this
     * screen.
     */
    private void startDiagnosis() {
        startActivity(new Intent(getEIActivity(), SelfcareDiagnosisActivity.class));
        getEIActivity().finish();
    }

    /**
     * Replaces any visible loading dialog with a new one, then builds the identification request
     * from login, password and the app version name. The given listener receives onIDEResponse
     * when it succeeds.
     */
    protected void callIDE(IDEListener listener, String login, String passwd) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        loadingDialog = showDefaultLoadingDialog(getEIString(R.string.common_loading_message));

        String url = getEIString(R.string.ide_webservice_url);
        IDEService service = new IDEService(url, login, passwd, ManifestUtils.getVersionName(getActivity()), listener);
        callMainWebService(service, WebServiceCallPolicy.HANDLE_ERRORS | WebServiceCallPolicy.IGNORE_RELOAD_VIEW);
    }

    /**
     * Saves form state after a successful identification. The login is always stored, and the
     * password only when either box is checked, else an empty string; both flags are stored too.
     * For example, remember checked and stay unchecked keeps the password for prefilling, but
     * fillForm will not log in automatically next time.
     */
    @Override
    public void onIDEResponse(int code, String message, String url) {
        Bundle extras = new Bundle();
        extras.putBoolean("memorisation_mot_de_passe", rememberPasswd.isChecked());
        extras.putBoolean("rester_connecte", stayConnected.isChecked());
        SelfcarePreferences.setLogin(login.getInputText());
        if (!rememberPasswd.isChecked() && !stayConnected.isChecked()) {
            SelfcarePreferences.setPasswd("");
        } else {
            SelfcarePreferences.setPasswd(password.getInputText());
        }

        SelfcarePreferences.setRememberPasswd(rememberPasswd.isChecked());
        SelfcarePreferences.setStayConnected(stayConnected.isChecked());

        // A failure to start the session timer is only logged and does not stop the user-info
        // request.
        try {
            getPreferences().initializeSessionTimer();
        } catch (Exception e) {
            Log.e(e);
        }

        String urlSfr = getEIString(R.string.infos_utilisateur_service_url);
        UserInfosService service = new UserInfosService(urlSfr, this);
        callMainWebService(service, WebServiceCallPolicy.HANDLE_ERRORS | WebServiceCallPolicy.IGNORE_RELOAD_VIEW);
    }

    /**
     * Third step: the returned user is stored in preferences before the landing page is loaded.
     */
    @Override
    public void onUserInfosResponse(UserInfosService service, UserInfosResponse response) {
        SelfcarePreferences.setUserInfo(response.getUser());

        callSPID();
    }

    /**
     * Loads the home page, or the notification URL when one was passed and the call did not come
     * from onResume. The returned request is kept in postIdentWs so its response can be
     * recognised.
     */
    private void callSPID() {
        String url = getString(R.string.home_url);
        if (!fromDeepLink && getNotifUrl() != null) {
            url = getNotifUrl();
            Log.i("going to deeplink: " + url);
        }
        SpidLink link = new SpidLink(url, SpidLink.SpidLinkType.RELATIVE);
        link.setMethod(WebService.HTTP_METHOD.GET);
        postIdentWs = SpidUtils.callSpidWebService(this, link, null, this, getView());
    }

    /**
     * Any SPID response dismisses the loading dialog. The activity finishes when fromDeepLink is
     * set, or when there is no notification URL and this is the postIdentWs response with return
     * code 0. With a notification URL and no fromDeepLink it stays open, and the response always
     * goes on to the base class afterwards.
     */
    @Override
    public void onSpidServiceResponse(SpidResponse serviceResponse, SpidWebServiceInterface spidWS) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (fromDeepLink || getNotifUrl() == null && spidWS == postIdentWs && serviceResponse.getReturnCode() == 0) {
            postIdentWs = null;
            getEIActivity().finish();
        }
        super.onSpidServiceResponse(serviceResponse, spidWS);
    }

    /**
     * Clearing postIdentWs means a late response from the failed request can no longer match and
     * finish the activity.
     */
    @Override
    public void onError(WebServiceException e, WebService service) {
        postIdentWs = null;
        forceHideMainAndLoadingDialogs();
        super.onError(e, service);
    }

    @Override
    public int getFormLayout() {
        return R.layout.ident_form;
    }

    /**
     * Returns null when there are no arguments or the key is absent.
     */
    public String getNotifUrl() {
        return this.getArguments() != null ? this.getArguments().getString(SPID_NOTIFICATION_URL) : null;
    }

    /**
     * Returns true only when diagnosis has not yet run, no network is connected, a SIM is present,
     * mobile data is switched on and the telephony data state is disconnected. Every other
     * outcome, including a reflection failure, returns false.
     */
    private boolean needApnConfiguration() {
        if (SelfcarePreferences.isDiagnosisAlreadyRun()) {
            Log.v("needApnConfiguration: OTA has already been sent, we don't offer diagnose again");
            return false;
        }
        ConnectivityManager cm =
                (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            Log.v("needApnConfiguration: no need for diagnose if user has access to network");
            return false;
        }

        TelephonyManager telephonyManager = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);

        if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_ABSENT) {
            Log.v("needApnConfiguration: no need for diagnose if user has no SIM card");
            return false;
        }

        // The mobile data setting is read by reflection through ConnectivityManager's declared
        // getMobileDataEnabled. Any exception, such as a missing method, refused access or a null
        // result on unboxing, is logged and counts as no diagnosis needed.
        try {
            //Check if user has deactivated mobile data
            Method method = ConnectivityManager.class.getDeclaredMethod("getMobileDataEnabled");
            method.setAccessible(true);
            if (!(Boolean) method.invoke(cm)) {
                Log.v("needApnConfiguration: user has deactivated Mobile Data, no need to offer diagnose");
                return false;
            }
        } catch (Exception e) {
            Log.e(e);
            return false;
        }

        // Checked last, so a disconnected data state only matters once every earlier exclusion has
        // passed.
        if (telephonyManager.getDataState() == TelephonyManager.DATA_DISCONNECTED) {
            Log.v("needApnConfiguration: no IP traffic available");
            return true;
        }

        return false;
    }
}
