package com.sap.mobi.connections;

public abstract class ConnectionFragment extends android.support.v4.app.Fragment implements IConnectionDetails {
}
