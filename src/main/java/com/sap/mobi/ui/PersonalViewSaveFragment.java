/*
 * Asks for a personal view name and description, then saves it or hands off to a download first.
 * The constructor supplies the handler, the default name and the document's id, details, time,
 * mode and folder. onCreateDialog inflates the form inside a ScrollView, with the Save button
 * enabled only while the name field is non-empty. Before saving, when the connection allows
 * report-by-report download and the document is not from offline, it looks for a report of the
 * document that has not been downloaded. The first one found makes it send message 85 to the
 * handler with the name, description and time, and return without saving. Otherwise
 * Utility.savePersonalView writes the view.
 */
package com.sap.mobi.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.sap.mobi.R;
import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.connections.BOE.BOEConnection;
import com.sap.mobi.connections.BaseConnection;
import com.sap.mobi.data.model.MetaData;
import com.sap.mobi.data.provider.SQLiteDBParsing;
import com.sap.mobi.document.models.DocumentDetail;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.providers.MobiDbUtility;
import com.sap.mobi.utils.UIUtility;
import com.sap.mobi.utils.Utility;

import java.util.ArrayList;
import java.util.List;

public class PersonalViewSaveFragment extends DialogFragment
{

	/**
	 * Built in onCreateDialog.
	 */
	String tag = null;

	private EditText etPvName = null;
	private EditText etPvDesc = null;
	/**
	 * Receives message 85 when a report still needs downloading.
	 */
	Handler handler;
	Context appContext = null;
	/**
	 * Initial text of the name field.
	 */
	String pvName;
	boolean includeData;
	String documentId;
	String pvTime;
	DocumentDetail documentDetail;
	int pvMode;
	String pvFolder;
	FragmentActivity activity;
	SDMLogger logger;

	/**
	 * Root of the inflated form. doPositiveClick looks up the fields again through this view.
	 */
	View dialogView;

	AlertDialog dialog;

	public PersonalViewSaveFragment()
	{
	}

	/**
	 * Keeps every argument in fields for doPositiveClick. Nothing is stored in a Bundle.
	 */
	public PersonalViewSaveFragment(Handler handler, String pvName, boolean includeData,
			String documentId, String pvTime, DocumentDetail documentDetail, int pvMode,
			String pvFolder)
	{
		this.handler = handler;
		this.pvName = pvName;
		this.includeData = includeData;
		this.documentId = documentId;
		this.pvTime = pvTime;
		this.documentDetail = documentDetail;
		this.pvMode = pvMode;
		this.pvFolder = pvFolder;
	}

	/**
	 * Only logs. The Cancel listener closes the dialog itself.
	 */
	public void doNegativeClick()
	{
		logger.i(tag, "Cancel clicked");
	}

	public void doPositiveClick()
	{
		dismiss();

		// A null connection skips the report check entirely and saves directly.
		BaseConnection baseConnection = ((MobiContext)(appContext.getApplicationContext())).getConnDtl();
		EditText etPvDesc = (EditText) dialogView.findViewById(R.id.etPvdesc);
		// The defaults apply only when a view or its text is null. An empty field replaces them,
		// and a pvTime of t gives the name MYPVDoc_t.
		String pvDesc  = "My PV";
		if(etPvDesc != null && etPvDesc.getText() != null)
		{
			pvDesc = etPvDesc.getText().toString();
		}
		EditText etPvName = (EditText) dialogView.findViewById(R.id.etPvName);
		String pvName  = "MYPVDoc_" + pvTime.toString();
		if(etPvName != null && etPvName.getText() != null)
		{
			pvName = etPvName.getText().toString();
		}
		if (baseConnection != null)
		{
			// The connection is cast to BOEConnection, so it must be of that type when it is not
			// null.
			boolean isIAS3 = ((BOEConnection) baseConnection)
					.isReportByReportDownloadEnabled((MobiContext)(appContext.getApplicationContext()));
			if (isIAS3)
			{
				if ((!MobiDbUtility.isDocFromOffline()))
				{
					SQLiteDBParsing sQLiteDBParsing = new SQLiteDBParsing(
							(MobiContext)(appContext.getApplicationContext()),
							documentId);
					ArrayList<MetaData> reports = sQLiteDBParsing
							.getReports();
					List<Integer> reportsToBeDownloaded = new ArrayList<Integer>();
					// Reports are checked in the order getReports returns them. The loop ends at
					// the first one not downloaded.
					for (MetaData report : reports)
					{
						// A report is missing: let the handler download the document first
						if (!Utility.isReportDownloaded("" + report.getContentid()))
						{
							Message msg = new Message();
							Bundle bundle = new Bundle();
							// Code 85 plus the three bundle keys make up what is passed to the
							// handler.
							msg.what = 85;
							bundle.putString("pvDocBatchDownloadName", pvName);
							bundle.putString("pvDocBatchDownloadDescription", pvDesc);
							bundle.putString("pvDocBatchDownloadTime", pvTime);
							msg.setData(bundle);
							handler.sendMessage(msg);
							// Returning here skips both savePersonalView and the second dismiss.
							return;   
						}
					}
				}

			}
		}
		// Saves with the edited name and description and the constructor's remaining values.
		Utility.savePersonalView(appContext, pvName, pvDesc, includeData,
				documentId, pvTime, documentDetail, pvMode, pvFolder);
		dialog.dismiss();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstaceState)
	{
		activity = getActivity();
		tag = activity.getPackageName() + "." + getClass().getName()
				+ " :::: ";
		logger = SDMLogger.getInstance(activity);
		logger.i(tag, "SavePasswordFragment started");

		appContext = activity.getApplicationContext();
		// Used as the inflation root. Inflating with a root attaches the layout and returns that
		// root, so dialogView is this LinearLayout.
		LinearLayout mainLinearLayout = new LinearLayout(appContext);
		mainLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, 0));

		AlertDialog.Builder builder = null;
		final Context ctw;
		if (UIUtility.isGingerBread())
		{
			ctw = new ContextThemeWrapper(activity, R.style.DialogTheme);
			builder = new AlertDialog.Builder(ctw);
		}
		else
		{
			ctw = new ContextThemeWrapper(activity,
					android.R.style.Theme_Holo_Light_Dialog);
			builder = new AlertDialog.Builder(ctw);
		}
		final LayoutInflater inflater = (LayoutInflater) ctw
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		dialogView = inflater.inflate(R.layout.pv_create_layout,
				mainLinearLayout);
		etPvName = (EditText) dialogView.findViewById(R.id.etPvName);
		// The Save button's state changes only when the name text changes. Prefilling here does
		// not update it, so its first state comes from the layout.
		etPvName.setText(pvName);
		etPvDesc = (EditText) dialogView.findViewById(R.id.etPvdesc);
		etPvDesc.requestFocus();

		// Wrapping the form in a ScrollView keeps it reachable on short screens.
		ScrollView sc = new ScrollView(activity);
		sc.addView(dialogView);
		builder.setView(sc);

		dialog = builder.create();

		final Button posButton = (Button) dialogView
				.findViewById(R.id.pv_sp_pos);
		final Button negButton = (Button) dialogView
				.findViewById(R.id.pv_sp_neg);

		etPvName.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{
				// Any name of length zero disables Save, and typing one character enables it
				// again.
				posButton.setEnabled(s.length() != 0);
			}

			public void afterTextChanged(Editable s)
			{
			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after)
			{

			}

		});

		posButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v)
			{
				doPositiveClick();
			}

		});
		negButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v)
			{
				doNegativeClick();
				dialog.dismiss();
			}
		});

		// Outside touches no longer close the dialog. The back button still can, because the
		// builder is left cancelable by default.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
}
