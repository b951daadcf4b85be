package com.sap.mobi.ui;

public class ConfirmationSaveDialogFragment extends android.support.v4.app.DialogFragment {
}
