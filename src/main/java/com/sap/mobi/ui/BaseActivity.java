package com.sap.mobi.ui;

public class BaseActivity extends android.support.v4.app.FragmentActivity {
}
