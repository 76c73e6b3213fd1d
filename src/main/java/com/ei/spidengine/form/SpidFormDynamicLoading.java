/*
 * Turns changes to dynamic form inputs into form submissions through the fragment, keeping at most
 * one refresh web service running. A change made while a refresh is in flight becomes a single
 * delayed request instead. When a response arrives, refreshDisplay fires any pending request at
 * once and merges the returned view into the existing items, matched by uuid. refreshService and
 * refreshRequest are shared between the UI callbacks and the timer thread, and are read and
 * written under this object's monitor, apart from the UI runnable and onError.
 */
package com.ei.spidengine.form;

import android.view.View;
import android.widget.SeekBar;

import com.ei.containers.Date;
import com.ei.form.item.EICheckboxFormItem;
import com.ei.form.item.EIGenericFormItem;
import com.ei.form.item.EISeekBarFormItem;
import com.ei.form.item.EITextInputFormItem;
import com.ei.spidengine.bo.SpidView;
import com.ei.spidengine.bo.page.item.SpidInput;
import com.ei.spidengine.bo.page.item.SpidItem;
import com.ei.spidengine.bo.page.section.SpidSection;
import com.ei.spidengine.controls.templates.SpidFormFragmentTemplate;
import com.ei.spidengine.controls.templates.common.SpidFragmentCommon;
import com.ei.spidengine.utils.SpidTemplateMapping;
import com.ei.spidengine.views.form.items.SpidDateChooserFormItem;
import com.ei.spidengine.views.form.items.SpidHiddenFormItem;
import com.ei.spidengine.views.form.items.SpidSpinnerFormItem;
import com.ei.spidengine.webservice.common.SpidWebServiceInterface;
import com.ei.utils.Log;
import com.ei.webservice.WebService;

import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class SpidFormDynamicLoading {

	/**
	 * One-shot delayed submission. hasRun marks that it has already submitted, so
	 * requestFormSubmission knows to create a fresh one.
	 */
	private class DynamicRefreshRequest {
		private boolean hasRun;
		private TimerTask timerTask;
		private Timer timer;

		/**
		 * Scheduling starts in the constructor, and each request owns its own Timer thread.
		 */
		private DynamicRefreshRequest() {
			hasRun = false;
			timerTask = new TimerTask() {
				@Override
				public void run() {
					// The task runs once: its timer thread ends here, and hasRun is checked and set
					// under the same lock as refreshDisplay, which may run the task at the same time.
					// If the fragment is detached the task does nothing and hasRun stays false, so
					// a later request reuses this stale object instead of scheduling a new one.
					synchronized (SpidFormDynamicLoading.this) {
						timer.cancel();
						if (!hasRun && fragment.isAdded()) {
							hasRun = true;
							callFormSubmission();
						}
					}
				}
			};

			timer = new Timer();
			timer.schedule(timerTask, REFRESH_CALL_RATE);
		}

		/**
		 * Cancelling first stops the scheduled run from firing later. The task then runs on the
		 * caller's thread, and its hasRun check keeps it from submitting twice.
		 */
		public void runImmediately() {
			timer.cancel();
			timerTask.run();
		}

		/**
		 * Stops the timer without running the task, so hasRun stays false.
		 */
		public void cancel() {
			timer.cancel();
		}
	}

	/*
	 * Constants.
	 */
	private final boolean VERBOSE = true;
	/**
	 * Delay in milliseconds before a change made during an in-flight refresh is submitted.
	 */
	private static final long REFRESH_CALL_RATE = 3000;

	/*
	 * States.
	 */
	private SpidWebServiceInterface refreshService = null;
	/**
	 * Pending delayed submission; it stays null until the first change arrives while
	 * refreshService is non-null.
	 */
	private DynamicRefreshRequest refreshRequest = null;

	/*
	 * Form and items.
	 */
	private SpidFormFragmentTemplate fragment;

	public SpidFormDynamicLoading(SpidFormFragmentTemplate fragment) {
		this.fragment = fragment;
	}

	/**
	 * Only inputs flagged as dynamic get a listener, and every value change on them asks for a
	 * submission.
	 */
	public void setUpDynamicLoading(EIGenericFormItem formItem, SpidInput input) {
		if (input.isDynamicInput())
			formItem.addListener(new EIGenericFormItem.EIFormItemListener() {
				@Override
				public void onItemValueChanged(Object value) {
					requestFormSubmission();
				}
			});

	}

	/**
	 * refreshService is cleared before the pending request runs. Otherwise the UI runnable in
	 * callFormSubmission would interrupt the service whose response is being displayed here.
	 */
	public synchronized void refreshDisplay(SpidView spidView, SpidWebServiceInterface webservice) {
		refreshService = null;
		if (refreshRequest != null && !refreshRequest.hasRun)
			refreshRequest.runImmediately();
		fragment.onDynamicRefreshOver();

		// The header, each section header, each section item and the footer are then merged in
		// that order, each skipped when null.
		SpidFragmentCommon.processSpidView(fragment, spidView);

		if (spidView.getHeaderItem() != null)
			findAndUpdateItem(spidView.getHeaderItem());

		if (spidView.getSections() != null)
			for (SpidSection section : spidView.getSections()) {
				if (section.getSectionHeaderItem() != null)
					findAndUpdateItem(section.getSectionHeaderItem());
				if (section.getItems() != null)
					for (SpidItem item : section.getItems())
						findAndUpdateItem(item);
			}

		if (spidView.getFooterItem() != null)
			findAndUpdateItem(spidView.getFooterItem());
	}

	/**
	 * Items without a uuid cannot be matched and are ignored. The whole map is scanned, so every
	 * view bound to an item with the same uuid is updated.
	 */
	private void findAndUpdateItem(SpidItem dummySpidItem) {
		if (dummySpidItem.getUuid() == null)
			return;

		Iterator<Map.Entry<View, SpidItem>> it = fragment.getFormViewsItemsMap().entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<View, SpidItem> entry = it.next();

			if (dummySpidItem.getUuid().equals(entry.getValue().getUuid()))
				updateItem(dummySpidItem, entry.getValue(), entry.getKey());
		}
	}

	/**
	 * The model is updated first because the view filling and the error and visibility states
	 * below all read from realSpidItem.
	 */
	private void updateItem(SpidItem dummySpidItem, SpidItem realSpidItem, View itemView) {
		/*
		 * Update the item model.
		 */
		realSpidItem.updateValueFrom(dummySpidItem);

		/*
		 * Fill the views.
		 */
		SpidTemplateMapping.fillView(fragment, itemView, realSpidItem);
		fragment.updateErrorState(realSpidItem, itemView);
		fragment.updateVisibilityState(realSpidItem, itemView);

		/*
		 * Update inputs.
		 */
		if (dummySpidItem.getInputs() != null)
			updateInputs(realSpidItem, dummySpidItem);
	}

	/**
	 * A real input is refreshed only when the response carries an input of the same name. Values
	 * are read from the real item's input, after updateValueFrom has already run in updateItem.
	 */
	private void updateInputs(SpidItem realSpidItem, SpidItem dummySpidItem) {
		if (realSpidItem.getInputs() == null)
			return;

		for (SpidInput inputRead : realSpidItem.getInputs()) {
			boolean found = false;
			for (SpidInput inputWorkingCopy : dummySpidItem.getInputs())
				if (inputWorkingCopy.getName().equals(inputRead.getName()))
					found = true;

			if (found) {
				String name = inputRead.getName();
				// The widget is found by input name in the fragment's id map.
				EIGenericFormItem inputFormItem = fragment.getIdsFormItemsMap().get(name);

				switch (inputRead.getType()) {
					// IF PASSWORD, then pass through TEXT
					case PASSWORD:
					case NUMBER:
					case TEXT:
						// The text widget is written only when the new value is non-null and
						// differs from the current one.
						if (inputRead.getValue() != null && !inputFormItem.getValue().equals(inputRead.getValue())) {
							Log.d("Changes for " + realSpidItem.getSpidDescription());
							((EITextInputFormItem) inputFormItem).getWidget().setText(inputRead.getValue());
						} else
							Log.v("No changes for " + realSpidItem.getSpidDescription());
						break;
					case LISTPICKER:
						fragment.updateSpinnerItem((SpidSpinnerFormItem) inputFormItem, inputRead);
						break;
					case CHECKBOX:
						// The checkbox is rewritten when either its value or its label text
						// differs. Boolean.parseBoolean gives true only for "true" in any case,
						// and false for null.
						if ((inputRead.getValue() != null && !inputFormItem.getValue().equals(inputRead.getValue()))
								|| (inputRead.getPlaceholder() != null && !((EICheckboxFormItem) inputFormItem).getWidget().getText().toString().equals(inputRead.getPlaceholder()))) {
							Log.d("Changes for " + realSpidItem.getSpidDescription());

							EICheckboxFormItem checkboxFormItem = ((EICheckboxFormItem) inputFormItem);
							checkboxFormItem.getWidget().setChecked(Boolean.parseBoolean(inputRead.getValue()));
							checkboxFormItem.getWidget().setText(inputRead.getPlaceholder());
						} else
							Log.v("No changes for " + realSpidItem.getSpidDescription());
						break;
					case SLIDER:
						EISeekBarFormItem seekBarFormItem = (EISeekBarFormItem) inputFormItem;
						SeekBar seekBarWidget = seekBarFormItem.getWidget();

						// Bounds arrive as strings and must be integers, or parseInt throws
						// NumberFormatException.
						int min = Integer.parseInt(inputRead.getMin());
						int max = Integer.parseInt(inputRead.getMax());
						int step = Integer.parseInt(inputRead.getStep());

						// The range is reset only when min, max or step has changed.
						if (seekBarFormItem.getMaxSeekbarValue() != max || seekBarFormItem.getMinSeekbarValue() != min || seekBarFormItem.getStepSeekbarValue() != step)
							seekBarFormItem.resetMinMaxStep(min, max, step);

						if (inputRead.getValue() != null && !inputFormItem.getValue().equals(inputRead.getValue())) {
							Log.d("Changes for " + realSpidItem.getSpidDescription());
							// SeekBar progress starts at 0, so it is offset by min: with min 10
							// and value 25, progress is 15.
							seekBarWidget.setProgress(Integer.parseInt(inputRead.getValue()) - Integer.parseInt(inputRead.getMin()));
						} else
							Log.v("No changes for " + realSpidItem.getSpidDescription());
						break;
					case DATE:
						if (inputRead.getValue() != null && !inputFormItem.getValue().equals(inputRead.getValue())) {

							Log.d("Changes for " + realSpidItem.getSpidDescription());

							com.ei.containers.Date date = com.ei.containers.Date.parse(inputRead.getValue());
							((SpidDateChooserFormItem) inputFormItem).setDate(date);
						} else
							Log.v("No changes for " + realSpidItem.getSpidDescription());
						break;
					// Hidden values are always written, with no change check.
					case HIDDEN:
						((SpidHiddenFormItem) inputFormItem).setHiddenValue(inputRead.getValue());
						break;
				}
			}
		}
	}

	/**
	 * With no refresh in flight, the form is submitted at once. Otherwise, changes made during the
	 * wait share one pending request, which is replaced only after it has run.
	 */
	private synchronized void requestFormSubmission() {
		fragment.onDynamicRefreshRunning();
		if (refreshService == null) {
			callFormSubmission();
		} else {
			if (refreshRequest == null || refreshRequest.hasRun)
				refreshRequest = new DynamicRefreshRequest();
		}
	}

	/**
	 * Nothing is sent when the fragment has no activity. On the UI thread, any still-running
	 * refresh is interrupted before the new service from submitForm(true) is stored.
	 */
	private synchronized void callFormSubmission() {
		Log.e("Calling WS");

		if (fragment.getActivity() != null)
			fragment.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (refreshService != null)
						refreshService.interrupt();
					refreshService = fragment.submitForm(true);
				}
			});
	}

	/**
	 * Errors from services other than the current refresh are ignored. The retry handler goes
	 * through requestFormSubmission, which submits at once because refreshService is now null.
	 */
	public void onError(WebService service) {
		if (service != refreshService)
			return;

		refreshService = null;
		if (refreshRequest != null)
			refreshRequest.cancel();

		fragment.onDynamicRefreshError(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				requestFormSubmission();
			}
		});
	}
}
