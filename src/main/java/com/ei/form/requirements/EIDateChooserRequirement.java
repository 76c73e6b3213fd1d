/*
 * Checks a chosen date against the start of the current local day. The rule decides which side of
 * that boundary fails. Each failure marks this requirement as not met and adds one error code.
 * Rule values and error codes are separate numbers, so a rule constant can share a value with an
 * error constant.
 */
package com.ei.form.requirements;

import com.ei.containers.Date;
import com.ei.form.error.EIFormError;

import java.util.Calendar;

/**
 * Compares the chosen date with today, by day.
 */
public class EIDateChooserRequirement extends EIRequirement {

    /**
     * The date must be today or later.
     */
    public static final int NOT_BEFORE_TODAY = 1;
    /**
     * The date must be before today.
     */
    public static final int BEFORE_TODAY = 2;

    public static final int ERROR_NULL = 1;
    public static final int ERROR_BEFORE_TODAY = 2;
    public static final int ERROR_NOT_BEFORE_TODAY = 3;

    private final int rule;

    /**
     * @param rule {@link #NOT_BEFORE_TODAY} or {@link #BEFORE_TODAY}; any other value accepts every
     *             date
     */
    public EIDateChooserRequirement(final int rule) {
        this.rule = rule;
    }

    @Override
    public boolean isObjectValid(final Object object, final EIFormError errors) {
        // A value that is not a Date, or that wraps no date, fails with ERROR_NULL whatever the
        // rule.
        if (!(object instanceof Date) || ((Date) object).getDate() == null) {
            errors.setRequirementNotMet(this);
            errors.getErrorCodes().add(ERROR_NULL);
            return false;
        }

        // Midnight at the start of today in the default time zone, so any time earlier today still
        // counts as today, not before it.
        final Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        final boolean beforeToday = ((Date) object).getDate().getTime() < today.getTimeInMillis();

        // Example: under NOT_BEFORE_TODAY, yesterday at 23:59 is before midnight and fails with
        // ERROR_BEFORE_TODAY, while today at 00:00 passes.
        if (rule == NOT_BEFORE_TODAY && beforeToday) {
            errors.setRequirementNotMet(this);
            errors.getErrorCodes().add(ERROR_BEFORE_TODAY);
            return false;
        }
        if (rule == BEFORE_TODAY && !beforeToday) {
            errors.setRequirementNotMet(this);
            errors.getErrorCodes().add(ERROR_NOT_BEFORE_TODAY);
            return false;
        }
        return true;
    }
}
