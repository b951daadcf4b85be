package com.sap.mobi.ui;

public class ConnectionDetailsActivity extends android.support.v4.app.FragmentActivity {
}
