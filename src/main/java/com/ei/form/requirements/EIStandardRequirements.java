/*
 * Hands out one lazily created instance per common requirement, built on the first request and
 * reused afterwards.
 */
package com.ei.form.requirements;

/**
 * Shared instances of commonly used requirements
 */

public class EIStandardRequirements {
    private static EIDateChooserRequirement notBeforeTodayRequirement;
    private static EIDateChooserRequirement beforeTodayRequirement;
    private static EILengthRequirement notNullLengthRequirement;

    public EIStandardRequirements() {
    }


    public static EIDateChooserRequirement getNotBeforeTodayRequirement() {
        if (notBeforeTodayRequirement == null) {
            // Created on the first call and returned as the same object on every later call.
            notBeforeTodayRequirement = new EIDateChooserRequirement(EIDateChooserRequirement.NOT_BEFORE_TODAY);
        }
        return notBeforeTodayRequirement;
    }

    public static EIDateChooserRequirement getBeforeTodayRequirement() {
        if (beforeTodayRequirement == null) {
            beforeTodayRequirement = new EIDateChooserRequirement(EIDateChooserRequirement.BEFORE_TODAY);
        }
        return beforeTodayRequirement;
    }


    public static EILengthRequirement getNotNullEILengthRequirement() {
        if (notNullLengthRequirement == null) {
            // NOT_NULL is 1 and is used here as the minimum length, so at least one character is
            // required. The -1 leaves the maximum unchecked, and a null value fails with the null
            // error code.
            notNullLengthRequirement = new EILengthRequirement(EILengthRequirement.NOT_NULL, -1);
        }

        return notNullLengthRequirement;
    }
}
