/*
 * Shows the JAM groups dialog and decides what follows once a group is picked. In an
 * ImageEditorActivity, a tap starts a GetFollowersThread, and its 122 status opens
 * SendDialogFragment. Elsewhere, a tap starts a GetDiscussionThread, and its 114 status opens the
 * discussions list. Edit-icon taps from the adapter also end in 122, and the helper's edit flag
 * then routes them to the edit-group dialog. The handler built in the constructor receives the
 * "jamstatus" codes, shows a progress dialog on 113 and closes it on the other handled codes.
 */
package com.sap.mobi.jam;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.sap.mobi.R;
import com.sap.mobi.annotations.ImageEditorActivity;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.ui.CustomProgressDialogFragment;
import com.sap.mobi.utils.UIUtility;

/**
 * This class is responsible for the groups list custom dialog.
 */
public class GroupsListDialogFragment extends DialogFragment
{
    /**
     * Marker for the discussion thread: 132 while it is started from a tap, 0 after a cancel; only
     * this fragment reads or writes it.
     */
    private int                currentRunningThread;
    protected CustomProgressDialogFragment progressDialog;
    private FragmentActivity   fragmentactivity;
    private JAMHelper          helperObj;
    private ListView           grpsList;
    private GroupsArrayAdapter groupsAdapter;
    private GetDiscussionThread   discussionThread;
    /**
     * Built in onCreateDialog, so it is null before the dialog is first created.
     */
    private String             TAG            = null;
    private Handler            handler;
    SDMLogger                  logger;
    /**
     * Follower thread started by a list tap; one started from an edit icon is held by the adapter
     * instead.
     */
    private GetFollowersThread getMembers     = null;
    private JAMGroupObject     selectedGroup  = null;

    public GroupsListDialogFragment()
    {
    }

    /**
     * Only this constructor sets the activity, helper and handler; the no-argument one leaves them
     * null.
     */
    public GroupsListDialogFragment(FragmentActivity activity, JAMHelper helper)
    {
        fragmentactivity = activity;
        helperObj = helper;
        // A Handler built without a Looper binds to the constructing thread's looper, so this
        // constructor must run on a thread that has one, normally the main thread, for the UI work
        // below.
        handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                // getInt returns 0 when the key is absent, and 0 falls through to the default
                // case.
                int status = msg.getData().getInt("jamstatus");
                switch (status)
                {
                case 113:
                {
                    progressDialog = new CustomProgressDialogFragment(activity.getApplicationContext().getResources()
                            .getString(R.string.loading));
                    progressDialog.show(activity.getSupportFragmentManager(), "getcomments");
                    progressDialog.setCancelListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            handleCancel();
                        }
                    });
                    break;
                }
                case 114:
                {
                    if (progressDialog != null)
                    {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    // The discussions list opens only while discussionThread.isRunning() holds; it
                    // is given this list's own dialog along with the selected group.
                    if (discussionThread != null && discussionThread.isRunning())
                    {
                        DiscussionsListDialogFragment grpDismgr = new DiscussionsListDialogFragment(fragmentactivity,
                                helperObj, getDialog(), selectedGroup);
                        grpDismgr.show(fragmentactivity.getSupportFragmentManager(), "DISCUSSIONS_LIST");
                    }
                    break;
                }
                case 115:
                {
                    if (progressDialog != null)
                    {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    // 115 and 123 are handled the same way: the progress dialog closes, a toast is
                    // shown and the groups dialog itself is dismissed.
                    Toast.makeText(fragmentactivity, "Error in fetching comments from jam server", Toast.LENGTH_LONG)
                            .show();
                    getDialog().dismiss();
                    break;
                }
                case 122:
                {
                    if (progressDialog != null)
                    {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    // A non-edit 122 in an ImageEditorActivity comes from a list tap and leads to
                    // the send dialog; the return skips the adapter cleanup below because that
                    // path used getMembers, not the adapter's thread.
                    if (!helperObj.isEditAction() && fragmentactivity instanceof ImageEditorActivity)
                    {
                        if (getMembers != null && getMembers.isRunning())
                        {
                            SendDialogFragment sendDialog = new SendDialogFragment(fragmentactivity, helperObj,
                                    selectedGroup, getDialog());
                            sendDialog.show(fragmentactivity.getSupportFragmentManager(), "send");
                        }
                        getMembers = null;
                        return;
                    }
                    // Cleared before the check so that the next 122 from a list tap is not taken
                    // as an edit.
                    helperObj.setEditAction(false);
                    if (groupsAdapter != null && groupsAdapter.getFollowersThread() != null
                            && groupsAdapter.getFollowersThread().isRunning())
                    {
                        CreateGroupDialogFragment creategrp = new CreateGroupDialogFragment(fragmentactivity, helperObj,
                                100);
                        creategrp.show(fragmentactivity.getSupportFragmentManager(), "EDIT_GROUP");
                    }
                    // Drops the adapter's thread so a later 122 cannot reopen the edit dialog
                    // through a stale reference.
                    groupsAdapter.clearFollowersThread();
                    break;
                }
                case 123:
                {
                    if (progressDialog != null)
                    {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    Toast.makeText(fragmentactivity, "Error in fetching comments from jam server", Toast.LENGTH_LONG)
                            .show();
                    getDialog().dismiss();
                    break;
                }
                default:
                    break;
                }
            }
        };
    }

    /**
     * Closes the progress dialog, then stops whatever is marked as running: the discussion thread
     * through this fragment's marker 132, and the follower thread through the helper's marker 136,
     * preferring getMembers over the adapter's thread. Each marker is reset to 0, so a second
     * cancel stops nothing more.
     */
    private void handleCancel()
    {
        if (progressDialog != null)
        {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (getCurrentRunningThread() == 132)
        {
            if (discussionThread != null)
            {
                discussionThread.setRunningRequired(false);
            }
            setCurrentRunningThread(0);
        }
        if (helperObj.getCurrentRunningThread() == 136)
        {
            if (getMembers != null)
            {
                getMembers.setRunningRequired(false);
            }
            else if (groupsAdapter != null && groupsAdapter.getFollowersThread() != null)
            {
                GetFollowersThread followersThread = groupsAdapter.getFollowersThread();
                followersThread.setRunningRequired(false);
            }
            helperObj.setCurrentRunningThread(0);
        }
    }

    public int getCurrentRunningThread()
    {
        return currentRunningThread;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // An instance restored from saved state was made with the no-argument constructor and has
        // no activity, helper or handler, so it is dismissed at once.
        if (savedInstanceState != null)
        {
            dismiss();
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        TAG = getActivity().getPackageName() + "." + this.getClass().getName() + " :::: ";
        logger = SDMLogger.getInstance(getActivity());
        logger.i(TAG, "GroupsListDialogfragment started started");

        ContextThemeWrapper themedContext;
        // UIUtility.isGingerBread() selects the app's own dialog theme; otherwise the platform
        // Holo Light dialog theme is used.
        if (UIUtility.isGingerBread())
        {
            themedContext = new ContextThemeWrapper(getActivity(), R.style.DialogTheme);
        }
        else
        {
            themedContext = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);
        LayoutInflater inflater = (LayoutInflater) themedContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.jam_groupslist_customlayout, null);
        ImageButton signOut = (ImageButton) view.findViewById(R.id.jam_signout);
        Button create_grp = (Button) view.findViewById(R.id.jam_create_group);
        grpsList = (ListView) view.findViewById(R.id.groups_list);

        signOut.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                helperObj.clearJamStatusInMobiContext();
                getDialog().dismiss();
            }
        });
        create_grp.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // 99 is passed when creating a group; the edit path in the handler passes 100 for
                // the same dialog.
                CreateGroupDialogFragment createGroupDialog = new CreateGroupDialogFragment(fragmentactivity, helperObj,
                        99);
                createGroupDialog.show(fragmentactivity.getSupportFragmentManager(), "CREATE_GROUP");
            }
        });
        grpsList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The group is read from the helper's current array, not the adapter's copy;
                // refreshGroupsList keeps the two in step.
                selectedGroup = helperObj.getGroups()[position];
                final int grpID = selectedGroup.getGrpID();
                selectedGroup.getGrpName();
                // In an ImageEditorActivity the followers are fetched for sending; in any other
                // activity the discussions are fetched.
                if (fragmentactivity instanceof ImageEditorActivity)
                {
                    getMembers = new GetFollowersThread(fragmentactivity, handler, helperObj, selectedGroup.getGrpID());
                    helperObj.setCurrentRunningThread(136);
                    getMembers.start();
                }
                else
                {
                    discussionThread = new GetDiscussionThread(fragmentactivity, handler, helperObj, grpID);
                    setCurrentRunningThread(132);
                    discussionThread.start();
                }
            }
        });
        groupsAdapter = new GroupsArrayAdapter(fragmentactivity, handler, helperObj);
        groupsAdapter.setGroups(helperObj.getGroups());
        grpsList.setAdapter(groupsAdapter);
        builder.setView(view);
        AlertDialog groupsDialog = builder.create();
        // Touches outside do not close the dialog, so it closes through sign-out or from the
        // handler's error paths.
        groupsDialog.setCanceledOnTouchOutside(false);
        return groupsDialog;
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    /**
     * Needs onCreateDialog to have run first, since groupsAdapter is null until then.
     */
    public void refreshGroupsList()
    {
        groupsAdapter.setGroups(helperObj.getGroups());
        groupsAdapter.notifyDataSetChanged();
    }

    public void setCurrentRunningThread(int runningThread)
    {
        currentRunningThread = runningThread;
    }
}
