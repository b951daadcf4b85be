/*
 * Builds a dialog showing a document's details, or a fixed not-available message when no document
 * was given. onCreateDialog picks one of two layouts depending on whether the document has a
 * sender. It fills in the name, type and description, plus either the sender and sent time or the
 * author and modified time. It then reveals download-time and expiry rows for documents the
 * database records as downloaded. The created dialog is kept in a field because each Done listener
 * dismisses it through that field.
 */
package com.sap.mobi.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sap.mobi.R;
import com.sap.mobi.document.models.DocumentDetail;
import com.sap.mobi.providers.MobiDbUtility;
import com.sap.mobi.utils.UIUtility;
import com.sap.mobi.utils.Utility;
import com.sap.xml.biviewer.parsing.DefaultSettingsParser;

import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * DocInfoDialogFragment which contains document information.
 * 
 * 
 */
public class DocInfoDialogFragment extends DialogFragment {

    /**
     * Document to describe; it is set only by the two-argument constructor, and null selects the
     * message layout.
     */
    private DocumentDetail docDtl;
    boolean inbox = false;
    /**
     * Dialog returned by onCreateDialog; the Done listeners read it, and it is assigned before the
     * dialog is returned for showing.
     */
    Dialog dialog;
    private String TAG = DocInfoDialogFragment.class.getSimpleName();
    public DocInfoDialogFragment() {
    }

    public DocInfoDialogFragment(DocumentDetail doc, boolean inbox) {
        this.docDtl = doc;
        this.inbox = inbox;
    }

    /**
     * Sets the label resource that matches the document type code; codes outside the six cases
     * leave the view's text unchanged.
     */
    private void setDocType(TextView tv, Integer ddlType) {
        switch (ddlType) {
        case 102:
            tv.setText(getActivity().getResources().getString(
                    R.string.lumx_type));
            break;
        case 21:
            tv.setText(getActivity().getResources().getString(
                    R.string.pdf_type));
            break;
        case 1:
            tv.setText(getActivity().getResources().getString(
                    R.string.webi_type));
            break;
        case 7:
            tv.setText(getActivity().getResources().getString(
                    R.string.dashboard_type));
            break;
        case 8:
            tv.setText(getActivity().getResources().getString(
                    R.string.hyperlink_type));
            break;
        case 5:
            tv.setText(getActivity().getResources().getString(
                    R.string.designstudio_type));
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        ContextThemeWrapper ctw = null;
        if (UIUtility.isGingerBread()) {
            ctw = new ContextThemeWrapper(getActivity(), R.style.DialogTheme);
        } else {
            ctw = new ContextThemeWrapper(getActivity(),
                    android.R.style.Theme_Holo_Light_Dialog);
        }
        AlertDialog.Builder b = new AlertDialog.Builder(ctw);
        View v = null;
        LayoutInflater i = (LayoutInflater) ctw
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (docDtl != null) {
            // check for senders
            if(docDtl.getSender() == null || docDtl.getSender().isEmpty()) {
                // A null or empty sender uses the standard layout; any other sender uses the inbox
                // layout, which this method then reads sender and sent-time views from.
                v = i.inflate(R.layout.docinfo_dialog_layout, null);
            } else {
                v = i.inflate(R.layout.docinfo_dialog_inbox_layout, null);
            }
            TextView mHeaderText = (TextView) v.findViewById(R.id.header_text);
            mHeaderText.setText(R.string.doc_info_header);
            // The parent-document row is shown only for snapshot artifacts, and the null check
            // allows a layout that lacks that row.
            if (!docDtl.isSnapshotArtifact()) {
                if (v.findViewById(R.id.ddl_parent_id_layout) != null)
                    v.findViewById(R.id.ddl_parent_id_layout).setVisibility(
                            View.GONE);
            } else {
                TextView mPdocName = (TextView) v
                        .findViewById(R.id.ddl_parent_doc_name);
                mPdocName.setText(docDtl.getSnapshotParentDocName());
            }

            TextView mDocname = (TextView) v.findViewById(R.id.ddl_docname);
            mDocname.setText(docDtl.getName());

            TextView mModifytime = null;
            Date date = new Date(docDtl.getUpdateAt().longValue() * 1000L); // seconds to milliseconds
            // Both formats use the device's locale-dependent date and time patterns in the default
            // time zone, and they are applied to the modified time and the expiry date below.
            TimeZone curTimeZone = TimeZone.getDefault();
            DateFormat dateFormate = android.text.format.DateFormat.getDateFormat(getActivity().getApplicationContext());
            DateFormat timeFormate = android.text.format.DateFormat.getTimeFormat(getActivity().getApplicationContext());
            dateFormate.setTimeZone(curTimeZone);
            timeFormate.setTimeZone(curTimeZone);
            
            // check for senders
            boolean senderInfo = docDtl.getSender() == null || docDtl.getSender().isEmpty();
            // This repeats the layout test, so the sender branch runs exactly when the inbox
            // layout was inflated.
            if (!senderInfo) {
                mDocname = (TextView) v.findViewById(R.id.ddl_sender);
                mDocname.setText(docDtl.getSender());
            
                mModifytime = (TextView) v.findViewById(R.id.ddl_senttime);
                // Sent time shows the stored createdAt text as is, whereas the modified time below
                // is formatted from updateAt.
                mModifytime.setText(docDtl.getCreatedAt());
            } else {
                // The owner is shown only when the effective setting
                // feature.info.doc.person.enabled is true; otherwise the whole author row is
                // hidden.
                boolean isAuthorShow = DefaultSettingsParser.getInstance(
                        getActivity().getApplicationContext())
                        .getEffectiveBooleanValue(
                                "feature.info.doc.person.enabled");
                if (isAuthorShow) {
                    TextView mAuthor = (TextView) v
                            .findViewById(R.id.ddl_author);
                    mAuthor.setText(docDtl.getOwner());
                } else {
                    v.findViewById(R.id.ddl_author_layout).setVisibility(
                            View.GONE);
                }

                mModifytime = (TextView) v.findViewById(R.id.ddl_modfytime);
                // The modified time reads as the time, then ", ", then the date.
                mModifytime.setText(timeFormate.format(date));
                mModifytime.append(", ");
                mModifytime.append(dateFormate.format(date));
            }

            // mDocname is reused here for the type view and no longer refers to the name view.
            mDocname = (TextView) v.findViewById(R.id.ddl_type);
            setDocType(mDocname, docDtl.getType());

            TextView mDesc = (TextView) v.findViewById(R.id.ddl_desc);
            mDesc.setText(docDtl.getDesc());

            // The download-time and expiry rows stay as the layout defines them unless the
            // database records this document as downloaded; the download-time row also needs a
            // stored download time.
            boolean isDownloaded = MobiDbUtility.idDocDownloaded(getActivity()
                    .getApplicationContext(), docDtl.getId());
            if (isDownloaded) {
                if (docDtl.getDownloadedAt() != null) {
                    LinearLayout mDownloadTimeLayout = (LinearLayout) v
                            .findViewById(R.id.ddl_dwnldtime_layout);
                    mDownloadTimeLayout.setVisibility(View.VISIBLE);
                    mModifytime = (TextView) v.findViewById(R.id.ddl_dwnldtime);
                    mModifytime.setText(docDtl.getDownloadedAt());
                }

                LinearLayout mTtlLayout = (LinearLayout) v
                        .findViewById(R.id.ddl_ttl_layout);
                mTtlLayout.setVisibility(View.VISIBLE);
                mDocname = (TextView) v.findViewById(R.id.ddl_ttl);
                Date d = Utility.getExpiryDate(getActivity(), docDtl);
                if (d != null) {
                    // Appends the expiry date after the label text already in the view, so when
                    // getExpiryDate returns null the label stays without a date.
                    mDocname.append(" " + dateFormate.format(d));
                }
            }

            Button mDone = (Button) v.findViewById(R.id.pos);
            mDone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View paramView) {
                    dialog.dismiss();
                }
            });
        } else {
            // Without a document, a generic message layout shows the same header and a
            // not-available text.
            v = i.inflate(R.layout.message_dialog, null);
            TextView mHeader = (TextView) v.findViewById(R.id.header_text);
            mHeader.setText(R.string.doc_info_header);
            TextView mMesg = (TextView) v.findViewById(R.id.message_show);
            mMesg.setText(R.string.document_inforation_not_available);
            Button mDone = (Button) v.findViewById(R.id.pos);
            mDone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View paramView) {
                    dialog.dismiss();
                }
            });
        }
        b.setView(v);
        dialog = b.create();
        // Touches outside the window do not close the dialog.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

}
