package com.ei.selfcare.controls.activities;

import com.ei.smm.controls.activities.SMMMenuActivity;

/**
 * Abstract class to extend by all Selfcare Activity
 */
public abstract class SelfcareActivity extends SMMMenuActivity {
}
