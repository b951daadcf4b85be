package com.sap.mobi.ui;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the activities of the start path without a screen of their own (HomeStartUpActivity,
 * HomeActivity); they use the support fragment manager for their dialogs.
 */
public abstract class BaseActivity extends FragmentActivity {
}
