package com.sap.mobi;

public class MobiActivity extends android.support.v4.app.FragmentActivity {
}
