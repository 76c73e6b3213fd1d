package com.ei.controls.common;

import com.ei.adapters.items.RecyclerItem;
import com.ei.containers.Date;
import com.ei.controls.activities.EIActivity;
import com.ei.dialogs.EIDatePickerDialog;
import com.ei.dialogs.EIDialog;
import com.ei.dialogs.EIInfoDialog;
import com.ei.dialogs.EIListDialog;
import com.ei.dialogs.EILoadingDialog;
import com.ei.dialogs.EIValidateDialog;
import com.ei.dialogs.listener.EIListDialogListener;
import com.ei.dialogs.listener.EIValidateDialogListener;
import com.ei.webservice.WebService;
import com.ei.webservice.WebServiceDownloadListener;

import java.util.ArrayList;

/**
 * Shared contract for the screens that show the standard dialogs and run web services, which
 * receive their download callbacks through WebServiceDownloadListener.
 */
public interface EICommonInterface extends WebServiceDownloadListener {

	/**
	 * Shortcut to show a default error dialog
	 *
	 * @param message
	 */
	public EIInfoDialog showDefaultErrorDialog(CharSequence message);

	/**
	 * Shortcut to show a default info dialog
	 *
	 * @param message
	 */
	public EIInfoDialog showDefaultInfoDialog(CharSequence message);

	/**
	 * Shortcut to show a default info dialog that kills the activity when closed
	 *
	 * @param message
	 */
	public void showDefaultInfoDialogAndKillMe(CharSequence message);

	/**
	 * Shortcut to show a default info dialog and go to home screen when closed
	 * @param message
	 */
	public void showDefaultInfoDialogAndGoHome(CharSequence message);

	/**
	 * Shortcut to show a default validate dialog
	 *
	 * @param message
	 * @param listener
	 */
	public EIValidateDialog showDefaultValidateDialog(CharSequence message,
			EIValidateDialogListener listener);

	/**
	 * Shortcut to show a default date picker dialog
	 *
	 * @param selecteddate
	 * @param validateText
	 * @param cancelText
	 * @param layoutId
	 * @param listener
	 * @return
	 */
	public EIDatePickerDialog showDefaultDatePickerDialog(Date selecteddate,
			CharSequence validateText, CharSequence cancelText, int layoutId,
			EIValidateDialogListener listener);

	/**
	 * Shortcut to show a default list dialog
	 *
	 * @param title
	 * @param subtitle
	 * @param items
	 * @param listener
	 * @return
	 */
	public EIListDialog showDefaultListDialog(CharSequence title,
			CharSequence subtitle, ArrayList<RecyclerItem> items,
			EIListDialogListener listener);

	/**
	 * Shortcut to show a default loading dialog
	 *
	 * @param message
	 * @return
	 */
	public EILoadingDialog showDefaultLoadingDialog(CharSequence message);

	/**
	 * Shortcut to show a custom info dialog
	 *
	 * @param titleResId
	 * @param title
	 * @param message
	 * @param buttonText
	 */
	public EIInfoDialog showInfoDialog(int titleResId, CharSequence title,
			CharSequence message, CharSequence buttonText);

	/**
	 * Shortcut to show a custom info dialog that kills the activity when closed
	 *
	 * @param titleResId
	 * @param title
	 * @param message
	 * @param buttonText
	 */
	public void showInfoDialogAndKillMe(int titleResId, CharSequence title,
			CharSequence message, CharSequence buttonText);

	/**
	 * Shortcut to show a custom list dialog
	 *
	 * @param titleResId
	 * @param title
	 * @param subtitle
	 * @param items
	 * @param listener
	 */
	public EIListDialog showListDialog(int titleResId, CharSequence title,
			CharSequence subtitle, ArrayList<RecyclerItem> items,
			EIListDialogListener listener);

	/**
	 * Shortcut to show a custom loading dialog
	 *
	 * @param titleResId
	 * @param message
	 * @return
	 */
	public EILoadingDialog showLoadingDialog(int titleResId, CharSequence message);

	/**
	 * Shortcut to show a custom validate dialog
	 *
	 * @param titleResId
	 * @param title
	 * @param message
	 * @param positiveText
	 * @param negativeText
	 * @param listener
	 * @return
	 */
	public EIValidateDialog showValidateDialog(int titleResId,
			CharSequence title, CharSequence message, CharSequence positiveText,
			CharSequence negativeText, EIValidateDialogListener listener);

	/**
	 * hide current loading and main dialog if any
	 */
	public void hideMainAndLoadingDialogs();

	/**
	 * hide current loading and main dialog if any without custom management
	 */
	public void forceHideMainAndLoadingDialogs();

	/**
	 * Shortcut to show a date picker dialog with the given fields
	 *
	 * @param selecteddate
	 * @param datePattern
	 * @param validateText
	 * @param cancelText
	 * @param layoutId
	 * @param listener
	 * @param fields
	 * @return
	 */
	public EIDatePickerDialog showDefaultDatePickerDialog(Date selecteddate,
			String datePattern, CharSequence validateText, CharSequence cancelText,
			int layoutId, EIValidateDialogListener listener,
			EIDatePickerDialog.EIDatePickerFields fields);

	/**
	 * Shortcut to show a specific dialog
	 *
	 * @param dialog
	 *          the dialog to show
	 * @return
	 */
	public EIDialog showCustomDialog(EIDialog dialog);

	/**
	 * webServices getter
	 *
	 * @return
	 */
	public ArrayList<WebService> getWebServices();

	/**
	 * wait for the user to clic on ok for error webservices
	 */
	public void waitForErrorDialogDismissed();

	/**
	 * Shortcut to call the provided webService
	 *
	 * @param webService
	 */
	public void callWebService(WebService webService);

	/**
	 * Shortcut method to call the provided webService and set it as the main one
	 *
	 * @param webService
	 */
	public void callMainWebService(WebService webService);

	/**
	 * Shortcut method to call the provided webService and set it as the main one
	 *
	 * @param newMainWebService
	 * @param flags WebServiceCallPolicy flags
	 */
	public void callMainWebService(WebService newMainWebService, int flags);

	/**
	 * Handle the provided ws if its flags are the same as the main one.
	 * Only processing the main webservice returned values.
	 *
	 * @param ws
	 * @param flags
	 */
	public void handleMainWSFlags(WebService ws, int flags);

	/**
	 * webServices handling getters and setters
	 */
	public WebService getMainWebService();

	public EIActivity getEIActivity();
}
