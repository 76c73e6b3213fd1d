/*
 * Holds one phone number with its cost details: a type, the number, a cost label, and per-call and
 * per-minute amounts. The static factory fills all these fields through the setters in one call,
 * and each setter can replace its field afterwards.
 */
package com.ei.bo;

import com.ei.containers.Amount;

import java.io.Serializable;

public class EISpecialPhoneNumber implements Serializable {

	/**
	 * Each value states whether the service and the call are free or paid; three combinations are
	 * listed.
	 */
	public enum PhoneType {
		FREE_SERVICE_FREE_CALL,
		FREE_SERVICE_PAID_CALL,
		PAID_SERVICE_PAID_CALL
	}

	private Amount costPerMinute;
	private Amount costPerCall;
	private String costLabel;
	private PhoneType phoneType;
	private String phoneNumber;

	/**
	 * Arguments are stored unchecked, so a null argument leaves its field null.
	 */
	public static EISpecialPhoneNumber newInstance(PhoneType phoneType, String phoneNumber, String costLabel, Amount costPerCall, Amount costPerMinute) {
		EISpecialPhoneNumber p = new EISpecialPhoneNumber();
		p.setPhoneType(phoneType);
		p.setPhoneNumber(phoneNumber);
		p.setCostLabel(costLabel);
		p.setCostPerCall(costPerCall);
		p.setCostPerMinute(costPerMinute);
		return p;
	}

	public Amount getCostPerMinute() {
		return costPerMinute;
	}

	public void setCostPerMinute(Amount costPerMinute) {
		this.costPerMinute = costPerMinute;
	}

	public Amount getCostPerCall() {
		return costPerCall;
	}

	public void setCostPerCall(Amount costPerCall) {
		this.costPerCall = costPerCall;
	}

	public String getCostLabel() {
		return costLabel;
	}

	public void setCostLabel(String label) {
		this.costLabel = label;
	}

	public PhoneType getPhoneType() {
		return phoneType;
	}

	public void setPhoneType(PhoneType phoneType) {
		this.phoneType = phoneType;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
}
