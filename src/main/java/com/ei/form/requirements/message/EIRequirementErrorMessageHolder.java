/*
 * Wraps an EIRequirement so an optional error message can travel with it. Validation is passed
 * unchanged to the wrapped requirement. The message can be supplied at construction or later
 * through the setter.
 */
package com.ei.form.requirements.message;

import com.ei.form.error.EIFormError;
import com.ei.form.requirements.EIRequirement;

public class EIRequirementErrorMessageHolder extends EIRequirement
{
	private final EIRequirement eiRequirement;
	/**
	 * Not final, and it stays null when the one-argument constructor is used, so callers of the
	 * getter must handle null.
	 */
	private EIRequirementErrorMessage eiRequirementErrorMessage;
	
	public EIRequirementErrorMessageHolder(final EIRequirement eiRequirement)
	{
		this.eiRequirement = eiRequirement;
	}

	public EIRequirementErrorMessageHolder(final EIRequirement eiRequirement, final EIRequirementErrorMessage eiRequirementErrorMessage)
	{
		this.eiRequirement = eiRequirement;
		this.eiRequirementErrorMessage = eiRequirementErrorMessage;
	}

	public void setEIRequirementErrorMessage(final EIRequirementErrorMessage eiRequirementErrorMessage)
	{
		this.eiRequirementErrorMessage = eiRequirementErrorMessage;
	}
	
	public EIRequirementErrorMessage getEiRequirementErrorMessage()
	{
		return this.eiRequirementErrorMessage;
	}
	
	public EIRequirement getEiRequirement()
	{
		return this.eiRequirement;
	}

	@Override
	public boolean isObjectValid(final Object object, final EIFormError eiFormError)
	{
		// The holder adds no rule of its own: the result, and anything recorded in eiFormError,
		// comes entirely from the wrapped requirement.
		return eiRequirement.isObjectValid(object, eiFormError);
	}
}
