/*
 * Shows a list of MetaData section entries and drives navigation into child sections. getView lays
 * out each row from the section type of the shared SectionContent and the row's HCellAttributes
 * sign. It shows either a radio drawable with a tappable icon, a right-hand arrow, or a radio
 * alone. Tapping the icon navigates at once through onNavigationClicked, or, for sign 0, sends a
 * hierarchy request through MobiReportHolder with this adapter's handler as the reply target. mPos
 * and selectedHolder carry the tapped row from the listener to the handler. setBackButton,
 * setHeaderText and setSectionContent must be called before rows are drawn or tapped, since those
 * fields are used without null checks.
 */
package com.sap.mobi.document.models;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sap.mobi.R;
import com.sap.mobi.data.model.HCellAttributes;
import com.sap.mobi.data.model.MetaData;
import com.sap.mobi.data.model.SectionContent;
import com.sap.mobi.data.provider.SQLiteDBParsing;
import com.sap.mobi.providers.MobiDbUtility;
import com.sap.mobi.ui.MobiReportHolder;
import com.sap.mobi.utils.Constants;

import java.util.List;

public class SectionListAdapter extends ArrayAdapter<MetaData>
{
    
    /**
     * Same list given to ArrayAdapter; rows are read from it by position in getView and in the
     * click listener.
     */
    private List<MetaData> childSectionList;
    private Context context;
    private LayoutInflater inflater = null;
    private Button back;
    private TextView headerText;
    private MobiReportHolder mreportHolder;
    private SectionContent sectionContent;
    private SQLiteDBParsing dbParsing;
    /**
     * Position of the last tapped row, written by the click listener and read by the handler and
     * onNavigationClicked.
     */
    private int mPos;
    /**
     * Holder of the last tapped row, kept so the handler can put its icon back once the hierarchy
     * reply arrives.
     */
    ViewHolder selectedHolder;
    
    /**
     * A Handler built without a Looper binds to the constructing thread's Looper, so the adapter
     * must be created on a thread that has one.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 9:
                    mreportHolder.handleHierarchy(true);
                    
                    if(MobiDbUtility.isHierarchyEnabled() && !MobiDbUtility.isHierarchyEnabledOnce())
                    {
                        MobiDbUtility.setHierarchyEnabledOnce(true);
                    }
                    
                    // reopen the document database and reload the section data
                    SQLiteDBParsing dbParsingTemp = new SQLiteDBParsing(context, dbParsing.getDocument().getId());
                    // The existing dbParsing object stays in use; only its database and DB handler
                    // are swapped for those of the freshly opened instance, before the section
                    // data is reset at mPos.
                    dbParsing.setSqLiteDatabase(dbParsingTemp.getSqLiteDatabase());
                    dbParsing.setSqLiteDBHandler(dbParsingTemp.getSqLiteDBHandler());
                    dbParsing.resetSectionData(mPos,dbParsing.getRepId(), 2);
                    sectionContent.setSectionContent(dbParsing.getSectionContent());

                   selectedHolder.iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.navigation_next_item));
                    // The child is taken from the reloaded section content rather than from
                    // childSectionList, so navigation uses the data just reset.
                    MetaData metaData = sectionContent.getSectionChildList().get(mPos);
                    onNavigationClicked(metaData);
                    mreportHolder.setSectionContent(sectionContent);
                    mreportHolder.setSqLiteDBParsing(dbParsing);
                break;
                
                case 10:
                     selectedHolder.iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.navigation_next_item));
                
                    break;
                    
            }
            
            // Runs after every message, including unmatched what values, clearing the flag that
            // the click listener checks so taps are accepted again.
            mreportHolder.setHierarchyAction(false);
        }
    };

    public SectionListAdapter(Context context, MobiReportHolder mreportHolder, int resource, List<MetaData> objects,SQLiteDBParsing dbParsing)
    {
        super(context, resource, objects);
        this.context = context;
        this.mreportHolder = mreportHolder;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        childSectionList = objects;
        this.dbParsing = dbParsing;
    }

    static class ViewHolder
    {
        TextView nameView;
        ImageView iconView;
    }

    /**
     * Picks the next section type from the current type and the row's sign: type 0 with sign 2
     * stays 0, while type 0 with sign 0 or 1, or type 1 with any sign, becomes 2. It then parses
     * the section at mPos rather than at the row passed in, so mPos must already hold the tapped
     * position.
     */
    private void onNavigationClicked(MetaData data)
    {
        HCellAttributes hAttr = data.getHCellAttr();
        int tmpSign = hAttr.getSign();

        if (sectionContent.getSectionType() == 0
                && tmpSign != 1 && tmpSign != 0)
        {
            dbParsing.getSectionContent().setSectionType(0);
        }
        else
        {
            dbParsing.getSectionContent().setSectionType(2);
        }

        dbParsing.parseSectionData(mPos);
        sectionContent.setSectionContent(dbParsing.getSectionContent());

        // Header text is refreshed only after the new section content is in place, so it describes
        // the section just entered.
        headerText.setText(sectionContent.getSectionDialogText(context));

        // The back button is shown and the list redrawn only when at least one section exists;
        // with zero sections neither happens here.
        if (dbParsing.getNumSections() > 0)
        {
            back.setEnabled(true);
            back.setVisibility(View.VISIBLE);
            notifyDataSetChanged();
        }
        // Keeps the report holder's section content in step with the adapter's.
        mreportHolder.setSectionContent(sectionContent);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        View view = convertView;

        // Reuses the ViewHolder stored in the view's tag when the list recycles a row, so child
        // views are looked up only on first inflation.
        if (view == null)
        {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.single_section_layout, null);
            holder.nameView = (TextView) view.findViewById(R.id.sectionName);
            holder.iconView = (ImageView) view.findViewById(R.id.sectionIcon);
            view.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) view.getTag();
        }

        final String name = childSectionList.get(position).getName();

        HCellAttributes hAttr = childSectionList.get(position).getHCellAttr();
        final int tmpSign = hAttr.getSign();

        holder.nameView.setText(name);
        // Rows that get a radio drawable plus a tappable icon: type 1 with any sign except 2, or
        // type 0 with sign 0 or 1. For example, type 0 with sign 2 fails here and, not being type
        // 2, ends in the last branch.
        if ((sectionContent.getSectionType() == 1 && tmpSign != 2)
                || (sectionContent.getSectionType() == 0 && (tmpSign == 1 || tmpSign == 0)))
        {
            // The radio shows as on only for the row at the content's current selected position.
            if (position == sectionContent.getCurSelSectionPosition())
                holder.nameView.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.button_radio_on), null, null, null);
            else
                holder.nameView.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.button_radio_off), null, null, null);
            
            holder.iconView.setVisibility(View.VISIBLE);
            holder.iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.navigation_next_item));
            
            // A final copy lets the listener capture this bind's holder; because the listener is
            // replaced on every bind, a recycled view never keeps an earlier row's holder.
            final ViewHolder clickedHolder = holder;
            holder.iconView.setOnClickListener(new View.OnClickListener()
            {

                
                public void onClick(View v)
                {
                    // Ignores taps while a hierarchy request is still pending; the handler clears
                    // the flag when the reply comes.
                    if (!mreportHolder.isHierarchyAction())
                    {
                        mPos = position;

                        selectedHolder = clickedHolder;
                        MetaData mData = childSectionList.get(position);
                        HCellAttributes hAttr = mData.getHCellAttr();
                      
                        // Sign 0 needs a server hierarchy request answered through the handler;
                        // any other sign navigates at once.
                        if (hAttr.getSign() == 0)
                        {
                            if (!mreportHolder.isHierarchyAction())
                            {
                                // The parent column id is looked up from the row's parent id and
                                // passed along with the request.
                                int parentColumnTinyId = dbParsing
                                        .fetchParentColumnValue(mData.getParent_id());
                                mreportHolder.sendHierarchyRequest(
                                        dbParsing.getDocument().getId(),
                                        dbParsing.getRepId(), hAttr.getMid(),
                                        hAttr.getSidRef(), 1, parentColumnTinyId,
                                        handler, null, null, -1);
                                // show the loading animation while the hierarchy request runs
                                if (!mreportHolder.isWorkOffline() &&
                                (!mreportHolder.isSnapshotArtifact() || mreportHolder.isOperationSupported(Constants.Operation_type.OPERATION_HIERARCHY))){
									// The spinner only shows when working online and either the
									// document is not a snapshot or the hierarchy operation is
									// supported; the cast relies on the circle drawable being an
									// AnimationDrawable.
									selectedHolder.iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.circle));
										((AnimationDrawable) selectedHolder.iconView.getDrawable())
												.start();
								}

                            }

                        }
                        else
                        {
                            onNavigationClicked(mData);
                        }

                    }
                }
            });
        }

        else if (sectionContent.getSectionType() == 2
                && tmpSign != 2)
        {
            // Type 2 rows with a sign other than 2 show an arrow on the right of the name. The
            // icon is hidden, and its image and listener are cleared so a recycled view drops what
            // an earlier row set.
            holder.nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.drawable.navigation_next_item), null);
            holder.iconView.setVisibility(View.GONE);
            holder.iconView.setImageDrawable(null);
            holder.iconView.setOnClickListener(null);
        }

        else
        {
            if (position == sectionContent.getCurSelSectionPosition())
                holder.nameView.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.button_radio_on), null, null, null);
            else
                holder.nameView.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.button_radio_off), null, null, null);
            
            // Remaining rows show only the radio state; the icon is hidden.
            holder.iconView.setVisibility(View.GONE);
        }
        return view;
    }

    public void setBackButton(Button back)
    {
        this.back = back;
    }

    public void setHeaderText(TextView headerText)
    {
        this.headerText = headerText;
    }

    /**
     * Must be set before the list draws, since getView reads the section type and selected
     * position from it.
     */
    public void setSectionContent(SectionContent sectionContent)
    {
        this.sectionContent = sectionContent;
    }
}
