/*
 * Shows a dialog listing the report's sections, so the user can open a section, step back with the
 * positive button, or cancel. The dialog keeps its own SectionContent, which the adapter and
 * header text read. The SQLiteDBParsing taken from the MobiReportHolder parses the data for a
 * chosen position and holds the working SectionContent. Choosing a section that returns metadata
 * commits the parser's state to the holder, may record a snapshot in the shared filter response
 * map, closes the dialog and asks the holder to redraw. Cancelling or pressing the negative button
 * copies the holder's committed SectionContent back into the parser.
 */
package com.sap.mobi.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.sap.mobi.R;
import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.data.model.MetaData;
import com.sap.mobi.data.model.SectionContent;
import com.sap.mobi.data.model.Snapshot;
import com.sap.mobi.data.provider.SQLiteDBParsing;
import com.sap.mobi.document.models.SectionListAdapter;
import com.sap.mobi.utils.UIUtility;
import com.sap.mobi.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SectionsDialogFragment extends DialogFragment {



	/**
	 * Built in onCreateDialog; the item click listener cancels it and the negative button
	 * dismisses it.
	 */
	AlertDialog alertDialog = null;
	/**
	 * setSectionContent copies into this object rather than replacing the reference, so the
	 * adapter, given this same instance, keeps reading the current state.
	 */
	private SectionContent sectionContent = new SectionContent();
	private SectionListAdapter adapter = null;
	/**
	 * redrawMode and keepPosition are passed unchanged to reportHolder.redrawLayout when a section
	 * is chosen.
	 */
	int redrawMode;
	boolean keepPosition;
	MobiReportHolder reportHolder;
	/**
	 * Assigned only in onCreateDialog, and only when reportHolder is non-null.
	 */
	SQLiteDBParsing sqLiteDBParsing;
	
	
	/**
	 * Leaves reportHolder null, so onCreateDialog skips all list setup.
	 */
	public SectionsDialogFragment(){
		
	}
	public SectionsDialogFragment(int redrawMode, boolean keepPosition, MobiReportHolder reportHolder){
		this.redrawMode = redrawMode;
		this.keepPosition = keepPosition;
		this.reportHolder = reportHolder;
	}

	/**
	 * Discards navigation done inside the dialog by copying the holder's committed SectionContent
	 * back into the parser.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		sqLiteDBParsing.getSectionContent().setSectionContent(reportHolder.getSectionContent());
		super.onCancel(dialog);
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The fields are set only by the constructor and are not written to saved state, so a
		// re-created instance dismisses itself.
		if(savedInstanceState!=null)
		{
			dismiss();
		}
		super.onCreate(savedInstanceState);
	}

	@Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // Use the Builder class for convenient dialog construction
		ContextThemeWrapper wrapper;
		if(UIUtility.isGingerBread())
			wrapper = new ContextThemeWrapper(getActivity(),
                    R.style.DialogTheme);
		else 
			wrapper = new ContextThemeWrapper(getActivity(),
                    android.R.style.Theme_Holo_Light_Dialog);
			
		AlertDialog.Builder builder = new AlertDialog.Builder(wrapper);
            // Get the layout inflater
            LayoutInflater inflater = (LayoutInflater) wrapper.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            
            // Inflate and set the layout for the dialog
            // Pass null as the parent view because its going in the dialog layout
            
			View layout =inflater.inflate(R.layout.section_navigation_dialog, null);        
            TextView headerText = (TextView)layout.findViewById(R.id.section_header_text);
            ListView sectionList = (ListView)layout.findViewById(R.id.section_list);
            Button pos = (Button)layout.findViewById(R.id.section_pos);
            
            // The list, adapter, parser and item clicks are all wired only when a holder exists.
            if(reportHolder!=null){
            	
            	// pos is the adapter's back button; it starts enabled and visible only when the
            	// content has sections.
            	if(sectionContent.getNumSections()>0){
            		pos.setEnabled(true);
                	pos.setVisibility(View.VISIBLE);
            	}
            	sqLiteDBParsing = reportHolder.getSqLiteDBParsing();
            	
            	
            	// Captured once here; the click listener reads the clicked child's id and content
            	// id from this list.
            	final List<MetaData> childList = sectionContent.getSectionChildList(); 
            	headerText.setText(sectionContent.getSectionDialogText(getActivity().getApplicationContext()));
            	adapter = new SectionListAdapter(getActivity().getApplicationContext(), reportHolder, R.layout.single_section_layout, childList,sqLiteDBParsing);
            	adapter.setBackButton(pos);
            	adapter.setHeaderText(headerText);
            	adapter.setSectionContent(sectionContent);
            	sectionList.setAdapter(adapter);
            	sectionList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// Starts a timing span that stopTimeRecording closes at the end of the
						// listener, whichever branch runs.
						Utility.recordEndToEndTime("SwitchSectionsStep", "SwitchSectionsStepTotal");
						// Clicking the already selected position does nothing except the timing.
						if(position!=sectionContent.getCurSelSectionPosition()){
							// The parser must carry the dialog's section type before
							// parseSectionData runs.
							sqLiteDBParsing.getSectionContent().setSectionType(sectionContent.getSectionType());
							ArrayList<MetaData> metaDataArrayList = sqLiteDBParsing.parseSectionData(position);

							// Non-empty data commits the selection. Null or empty data instead
							// refreshes the dialog in place from the parser's content.
							if(metaDataArrayList!=null && metaDataArrayList.size() > 0){

								sqLiteDBParsing.getSectionContent().setCurSelSectionPosition(position);
								reportHolder.setSectionContent(sqLiteDBParsing.getSectionContent());
								reportHolder.setSelectedSectionId(sqLiteDBParsing.getSectionId());
								
								// A snapshot is recorded unless the document was opened through a
								// document link while the open-document stack still holds entries.
								if( !((MobiContext)reportHolder.getApplicationContext()).isOpenDocumentLink() || 
									(((MobiContext)reportHolder.getApplicationContext()).isOpenDocumentLink() && ((MobiContext)reportHolder.getApplicationContext()).sizeOfOpenDocStack() == 0)){
								    HashMap filterresponseDataMap = ((MobiContext)reportHolder.getApplicationContext()).getFilterresponseDataMap(); 
									// snapshot of the selected section
									Snapshot docSnapShotSesctionData = new Snapshot();
									// Cache location, request parameter and block id are left
									// empty; only the report id and client info are filled.
									docSnapShotSesctionData.setCachelocation("");
									docSnapShotSesctionData.setRequestparam("");
									docSnapShotSesctionData.setBlockid("");
									
                                    String strDocid = String.valueOf(sqLiteDBParsing.getRepId());
                                    docSnapShotSesctionData.setReportid(strDocid);
									docSnapShotSesctionData.setClientInfo(Utility.getStreamFromObject("CLIENT_OP_SNAPSHOT_SECTION="+reportHolder.getSelectedSectionName()));
									
									// The key includes the report id (repId 42 gives
									// "CLIENT_OP_SNAPSHOT_SECTION_42"), so a later selection in
									// the same report replaces the earlier entry.
									filterresponseDataMap.put("CLIENT_OP_SNAPSHOT_SECTION_"+sqLiteDBParsing.getRepId(),docSnapShotSesctionData);
									((MobiContext)reportHolder.getApplicationContext()).setFilterresponseDataMap(filterresponseDataMap);
								}
								
								// cancel() runs onCancel, which copies the holder's content back
								// into the parser. The holder was just set from the parser, so the
								// committed state is kept.
								alertDialog.cancel();
								reportHolder.redrawLayout(metaDataArrayList, redrawMode, keepPosition,childList.get(position).getId(),childList.get(position).getContentid());

							}
							else
							{
								// The parser's content is copied into the dialog's instance, then
								// the header and, when sections exist, the list are refreshed.
								setSectionContent(sqLiteDBParsing.getSectionContent());							
								headerText.setText(sectionContent.getSectionDialogText(getActivity().getApplicationContext()));			
								if(sqLiteDBParsing.getNumSections() > 0){
									pos.setEnabled(true);
									pos.setVisibility(View.VISIBLE);
									adapter.notifyDataSetChanged();
								}
							}
						}
						Utility.stopTimeRecording("SwitchSectionsStepTotal");
					}
            		
            	});

            }
            
            builder.setView(layout);

            alertDialog= builder.create();
            // The dialog stays open when the user touches outside it; only the buttons, Back, or a
            // section choice close it.
            alertDialog.setCanceledOnTouchOutside(false);
            
      
            // Add action buttons
            pos.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                	
                	// Passing -1 asks the parser for the level above. The button is hidden again
                	// once getNumSections reaches zero.
                	sqLiteDBParsing.parseSectionData(-1);                	
                	setSectionContent(sqLiteDBParsing.getSectionContent());                	
                	headerText.setText(sectionContent.getSectionDialogText(getActivity().getApplicationContext()));
                	
                	adapter.notifyDataSetChanged();
                	if(sqLiteDBParsing.getNumSections()==0){
                		pos.setEnabled(false);
                		pos.setVisibility(View.INVISIBLE);
                	}
                }
            });
            
            Button neg = (Button)layout.findViewById(R.id.section_neg);
            // Add action buttons
            neg.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
			    	 // dismiss() does not trigger onCancel, so the parser's content is restored
			    	 // here explicitly.
			    	 sqLiteDBParsing.getSectionContent().setSectionContent(reportHolder.getSectionContent());
			    	 alertDialog.dismiss(); 
                }
            });
            
            
            
            return alertDialog;
        }
	
	
	

	
	/**
	 * Copies into the existing instance; call it before the dialog is created so onCreateDialog
	 * reads the intended sections.
	 */
	public void setSectionContent(SectionContent sectionContent)
	{
	this.sectionContent.setSectionContent(sectionContent);
	}
	
	
	
}
