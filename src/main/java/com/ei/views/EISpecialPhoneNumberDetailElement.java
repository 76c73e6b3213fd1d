/*
 * Turns one special phone number into a detail view. A static factory picks a layout from the
 * number's phone type. The inflate methods then fill in the number and a cost label computed from
 * the type and the per-minute and per-call costs. A click on the holder opens the dialer on that
 * number, using the context and number kept at construction.
 */
package com.ei.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ei.R;
import com.ei.bo.EISpecialPhoneNumber;
import com.ei.detail.EIDetailElement;
import com.ei.utils.SpecialPhoneNumbersUtils;

import java.util.List;

public class EISpecialPhoneNumberDetailElement
		extends EIDetailElement {
	EISpecialPhoneNumber specialPhoneNumber;
	Context context;

	public EISpecialPhoneNumberDetailElement(Context context, EISpecialPhoneNumber specialPhoneNumber, int layoutId) {
		super(layoutId);
		this.context = context;
		this.specialPhoneNumber = specialPhoneNumber;
	}

	/**
	 * Each of the three listed phone types gets its own layout, and any other type falls back to
	 * the free service, free call layout. A null spn or a null phone type throws
	 * NullPointerException at the switch.
	 */
	public static EISpecialPhoneNumberDetailElement newSpecialPhoneNumberDetailElement(Context context,
			EISpecialPhoneNumber spn) {

		switch (spn.getPhoneType()) {
			case FREE_SERVICE_PAID_CALL:
				return new EISpecialPhoneNumberDetailElement(context, spn, R.layout.lisa_sva_free_service_paid_call_layout);

			case FREE_SERVICE_FREE_CALL:
				return new EISpecialPhoneNumberDetailElement(context, spn, R.layout.lisa_sva_free_service_free_call_layout);
				
			case PAID_SERVICE_PAID_CALL:
				return new EISpecialPhoneNumberDetailElement(context, spn, R.layout.lisa_sva_paid_service_paid_call_layout);

			default:
				return new EISpecialPhoneNumberDetailElement(context, spn, R.layout.lisa_sva_free_service_free_call_layout);
		}
	}

	@Override
	public View inflateAndFillView(LayoutInflater inflater, ViewGroup parent) {
		// Passes attachToRoot as false, so the returned view is not yet added to parent.
		return inflateAndFillView(inflater, parent, false);
	}

	public View inflateAndFillView(LayoutInflater inflater, ViewGroup parent, boolean attachToRoot) {

		// When attachToRoot is true and parent is not null, inflate returns parent, so the lookups
		// below search all of parent. The layout must contain telephone_number, cost_label and
		// holder, or the setText or setOnClickListener call throws on a null reference.
		inflatedView = inflater.inflate(getLayoutId(), parent, attachToRoot);

		TextView numberPhoneTV = (TextView) inflatedView.findViewById(R.id.telephone_number);
		TextView costLabelTV = (TextView) inflatedView.findViewById(R.id.cost_label);

		LinearLayout holder = (LinearLayout) inflatedView.findViewById(R.id.holder);

		numberPhoneTV.setText(specialPhoneNumber.getPhoneNumber());
		costLabelTV.setText(SpecialPhoneNumbersUtils.getComputedCostLabel(specialPhoneNumber.getPhoneType(),
				specialPhoneNumber.getCostPerMinute(), specialPhoneNumber.getCostPerCall()));

		holder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent phoneIntent = new Intent(Intent.ACTION_DIAL);
				phoneIntent.setData(Uri.parse("tel:" + specialPhoneNumber.getPhoneNumber()));

				// Starting an activity from a context that is not an Activity needs
				// FLAG_ACTIVITY_NEW_TASK.
				if (!(context instanceof Activity)) {
					phoneIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}

				PackageManager packageManager = context.getPackageManager();
				List<ResolveInfo> activities = packageManager.queryIntentActivities(phoneIntent, 0);

				// When no installed activity handles ACTION_DIAL, the click does nothing instead
				// of letting startActivity throw ActivityNotFoundException.
				boolean isIntentSafe = activities.size() != 0;

				if (isIntentSafe) {
					context.startActivity(phoneIntent);
				}
			}
		});

		return inflatedView;
	}

}
