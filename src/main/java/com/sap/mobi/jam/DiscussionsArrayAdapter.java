/*
 * Turns an array of CommentObject entries into rows of a discussion list. Each row's layout
 * depends on whether the comment's user ID matches the logged-in user's ID. setComments replaces
 * the array that getCount, getItem and getView read, and a null array gives zero rows. Tapping a
 * row's profile block or image starts a GetCurrentUserProfileInfo thread for that comment's user.
 * The latest such thread is exposed through getUserProfileInfoThread, so the owning dialog can
 * check whether it is still running or stop it.
 */
package com.sap.mobi.jam;

import android.content.Context;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sap.mobi.R;
import com.sap.mobi.providers.MobiDbUtility;

import java.text.SimpleDateFormat;
import java.util.Arrays;

public class DiscussionsArrayAdapter extends BaseAdapter {
	private FragmentActivity activity;
	private LayoutInflater myInflater;
	/**
	 * Stays null until setComments is called; getCount reports that as zero rows.
	 */
	private CommentObject[] comments;
	private Handler handler;
	private JAMHelper helperObj;
	/**
	 * Holds only the thread from the most recent profile tap; each tap overwrites it, and it is
	 * null before the first tap.
	 */
	private GetCurrentUserProfileInfo userProfileInfoThread = null;

	private String TAG = "DiscussionsArrayAdapter";

	public DiscussionsArrayAdapter(FragmentActivity activity, Handler handler, JAMHelper helperObj) {
		this.activity = activity;
		this.handler = handler;
		this.helperObj = helperObj;
	}

	public CommentObject[] getComments() {
		return comments;
	}

	@Override
	public int getCount() {
		if (comments != null) {
			return comments.length;
		} else
			return 0;
	}

	@Override
	public Object getItem(int position) {
		// With no array, a new empty CommentObject is returned instead of null; with an array,
		// position must be inside its bounds.
		if (comments != null) {
			return comments[position];
		} else
			return new CommentObject();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public GetCurrentUserProfileInfo getUserProfileInfoThread() {
		return userProfileInfoThread;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = null;
		// The inflater is fetched from the application context on the first row and kept for later
		// rows.
		if (myInflater == null) {
			myInflater = (LayoutInflater) activity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		// Both branches inflate a fresh row, so a recycled convertView never replaces inflation. A
		// comment whose user ID equals the logged-in user's ID gets the even layout; every other
		// comment gets the odd one.
		if (convertView == null) {
			if (comments[position].getUserID() == helperObj.getLoggedInUserObj().getUserID()) {
				rowView = myInflater.inflate(R.layout.jam_discussion_even_rowitem, null);
			} else {
				rowView = myInflater.inflate(R.layout.jam_discussion_odd_rowitem, null);
			}
		} else {
			if (comments[position].getUserID() == helperObj.getLoggedInUserObj().getUserID()) {
				rowView = myInflater.inflate(R.layout.jam_discussion_even_rowitem, null);
			} else {
				rowView = myInflater.inflate(R.layout.jam_discussion_odd_rowitem, null);
			}
		}
		TextView tvComment = (TextView) rowView.findViewById(R.id.comment);
		TextView tvUserName = (TextView) rowView.findViewById(R.id.userName);
		ImageView userImage = (ImageView) rowView.findViewById(R.id.userimage);
		TextView time = (TextView) rowView.findViewById(R.id.time);
		LinearLayout userProfile = (LinearLayout) rowView.findViewById(R.id.userprofile);
		// Each listener captures this comment's user ID, so a tap on the profile block or the
		// image fetches that user's profile.
		userProfile.setOnClickListener(new CustomClickListener(comments[position].getUserID()));
		userImage.setOnClickListener(new CustomClickListener(comments[position].getUserID()));
		String dateTime = comments[position].getDateTime();
		try {
			// "HH" reads the hour as 24-hour (0-23), and "ZZZ" expects a numeric offset such as
			// +0000. If parsing fails, the error is logged and the time view keeps its inflated
			// text.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZ");
			// The parsed instant is re-rendered as abbreviated month, day, year, 12-hour clock
			// with AM/PM marker, and zone.
			String date = android.text.format.DateFormat.format("MMM dd, yyyy hh:mm a zzz", dateFormat.parse(dateTime)).toString();
			time.setText(date);
		}catch (Exception e) {
			MobiDbUtility.sdmLogger.e(TAG, Arrays.toString(e.getStackTrace()));
		}
		tvComment.setText(comments[position].getComment());
		// For the current user's own comments, the localized "you" string is shown instead of
		// their user name.
		if( comments [position].getUserID() == helperObj.getLoggedInUserObj().getUserID()){
			tvUserName.setText(activity.getResources().getString(R.string.you));
		}else{
			tvUserName.setText(comments[position].getUserName());
		}
		// Without a bitmap, the default profile picture is set as the view's background, not as
		// its image content.
		if (comments[position].getUserImage() != null) {
			userImage.setImageBitmap(comments[position].getUserImage());
		} else {
			userImage.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.jam_profilepicture_default));
		}
		return rowView;
	}

	public void setComments(CommentObject[] comments) {
		this.comments = comments;
	}

	private class CustomClickListener implements View.OnClickListener {
		private int userid;

		public CustomClickListener(int id) {
			this.userid = id;
		}

		@Override
		public void onClick(View v) {
			// A new thread is created on every click, and the stored reference is replaced. The
			// dialog fragment reads that reference to decide whether to open the profile dialog or
			// to stop the fetch.
			userProfileInfoThread = new GetCurrentUserProfileInfo(activity, handler, helperObj, userid);
			userProfileInfoThread.start();
		}
	}
}
