/*
 * Backs the groups list: each row shows a group name and an edit icon. Tapping the icon sets the
 * edit flag on the shared JAMHelper, records the tapped group and starts a GetFollowersThread for
 * that group's id, with 136 set as the helper's running thread. The adapter keeps that thread so
 * the owning dialog can check it, cancel it and clear it. setGroups must run before the list first
 * asks for a count, because getCount reads the array length directly.
 */
package com.sap.mobi.jam;

import android.content.Context;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sap.mobi.R;

public class GroupsArrayAdapter extends BaseAdapter
{

    private final LayoutInflater  myInflater;
    /**
     * Null until setGroups is called; getCount, getItem and getView all dereference it.
     */
    private JAMGroupObject[]      groups;
    /**
     * Latest follower thread started from an edit icon; each tap replaces it, and
     * clearFollowersThread drops it.
     */
    private GetFollowersThread    getMembers      = null;
    private FragmentActivity      activity;
    private Handler               handler;
    private JAMHelper             helperObj;

    /**
     * Kept as the row's tag so findViewById runs only when a row view is first inflated, not on
     * every rebind.
     */
    private static class RowViewHolder
    {
        public TextView  grpname;
        public ImageView editIcon;
    }

    public GroupsArrayAdapter(FragmentActivity activiy, Handler handler, JAMHelper helper)
    {
        this.activity = activiy;
        this.handler = handler;
        this.helperObj = helper;
        myInflater = (LayoutInflater) this.activity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    public void clearFollowersThread()
    {
        getMembers = null;
    }

    @Override
    public int getCount()
    {
        return groups.length;
    }

    public GetFollowersThread getFollowersThread()
    {
        return getMembers;
    }

    public JAMGroupObject[] getGroups()
    {
        return groups;
    }

    @Override
    public Object getItem(int position)
    {
        return groups[position];
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        RowViewHolder holder;

        if (convertView == null)
        {
            convertView = myInflater.inflate(R.layout.jam_group_rowitem_layout, null);
            holder = new RowViewHolder();
            holder.grpname = (TextView) convertView.findViewById(R.id.title);
            holder.editIcon = (ImageView) convertView.findViewById(R.id.editIcon);
            convertView.setTag(holder);
        }
        else
        {
            holder = (RowViewHolder) convertView.getTag();
        }
        // A new listener is set on every bind because a recycled row may now show another
        // position; it captures the current array, so a later setGroups only reaches this row once
        // it is rebound.
        holder.editIcon.setOnClickListener(new CustomClickListener(position, groups));

        holder.grpname.setText(groups[position].getGrpName());

        return convertView;
    }

    public void setGroups(JAMGroupObject[] groups)
    {
        this.groups = groups;
    }

    private class CustomClickListener implements View.OnClickListener
    {
        private int              position;
        private JAMGroupObject[] groups;

        public CustomClickListener(int position, JAMGroupObject[] groups)
        {
            this.position = position;
            this.groups = groups;
        }

        @Override
        public void onClick(View view)
        {
            helperObj.setEditAction(true);
            helperObj.setEditedGroup(groups[position]);
            // Uses the handler passed to the adapter, so status messages from this thread go to
            // the same handler as those from the dialog's own threads.
            getMembers = new GetFollowersThread(activity, handler, helperObj, groups[position].getGrpID());
            helperObj.setCurrentRunningThread(136);
            getMembers.start();                                                                        
        }
    }

}
