/*
 * Builds the rows of a sectioned document browser from one list of GroupedGridViewItem entries:
 * type 1 entries become section headers and every other entry becomes a row of documents. In grid
 * mode a row is a horizontal LinearLayout of pre-inflated cells, sized and spaced once from
 * display metrics in the constructor. In list mode a row shows one document through a
 * ListViewHolder. For each document, getView sets the title color, date, favorite mark, download
 * or progress state, update badge and thumbnail. To do so it consults the shared MobiContext, the
 * document status observer and observable, and the thumbnail and instance tables. Click and touch
 * listeners come from setters and are attached as each row is bound.
 */
package com.sap.mobi.document.models;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sap.mobi.R;
import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.providers.DocumentThumbnailAdapter;
import com.sap.mobi.providers.InstanceInfoTableAdapter;
import com.sap.mobi.ui.BrowseTabFragment;
import com.sap.mobi.ui.DocumentStatusChangeObservable;
import com.sap.mobi.ui.DocumentStatusChangeObserver;
import com.sap.mobi.utils.UIUtility;
import com.sap.mobi.utils.Utility;

import java.io.File;
import java.net.URL;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class GroupedGridViewAdapter extends ArrayAdapter<GroupedGridViewItem> {

	/**
	 * The same list handed to the ArrayAdapter superclass, so getView and getItemViewType index it
	 * with the positions the list view passes in.
	 */
	private ArrayList<GroupedGridViewItem> cards = null;
	private Context mContext = null;
	private LayoutInflater inflater = null;
	/**
	 * List-prefixed listeners are attached only to list rows; the item-prefixed listeners further
	 * down only to grid cells.
	 */
	private OnClickListener listitemClickListener;
	private OnClickListener ListitemClickListenerinfo;
	private OnClickListener ListItemClickListenerDownload;
	/**
	 * Compared with JELLY_BEAN_MR1 to choose between start/end margins and plain left/right
	 * margins.
	 */
	int sdkVersion = Integer.parseInt(android.os.Build.VERSION.SDK);
	private boolean isBrowseTab = false;
	/**
	 * Read once in the constructor, so a change of display mode needs a new adapter; recycled
	 * views carry the holder type of the mode they were built in.
	 */
	private boolean isGridView = true;

	private MobiContext appContext = null;
	/**
	 * Reset at the start of every document row bind and stored into MobiContext at its end, so the
	 * stored value covers the documents of the row bound last.
	 */
	private int inboxUnreadCount = 0;
	private String TAG="GroupedGridViewAdapter";
	private SDMLogger sdmLogger;
	// decide which update text a snapshot document shows
	private boolean showInstanceAction;
	/**
	 * Written by alerterEnabling right before getView reads them for the same document; between
	 * documents they hold stale values.
	 */
	private boolean showUpdateAction;
	private OnClickListener itemClickListener;
	private OnClickListener itemClickListenerinfo;
	private OnClickListener itemClickListenerDownload;

	/**
	 * Cell width and height in pixels, converted from dp resource integers by setlayoutParams.
	 */
	private int gridValwidth;
	private int gridValheight;
	/**
	 * Number of cells inflated into each new grid row; only setMaxViewCount assigns this field, so
	 * it is 0 until that is called.
	 */
	private int maxViewCount;
	/**
	 * Equal gap in pixels placed before the first cell and after every cell.
	 */
	private int blankwidth;
	private OnTouchListener onTouchListenerinfo;

	/**
	 * Caches the inflater and display mode and computes cell geometry at once, so the context must
	 * reach a MobiContext application and the window service.
	 */
	public GroupedGridViewAdapter(Context context, int textViewResourceId,
								  ArrayList<GroupedGridViewItem> objects) {
		super(context, textViewResourceId, objects);
		this.mContext = context;
		appContext = (MobiContext) mContext.getApplicationContext();
		this.cards = objects;

		this.inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		appContext = (MobiContext) mContext.getApplicationContext();
		isGridView = appContext.getIsDisplayGridView();
		sdmLogger=SDMLogger.getInstance(context);
		setlayoutParams();
	}

	/**
	 * Returning false makes the list view ask isEnabled per position, which is what keeps section
	 * headers unclickable.
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	/**
	 * Types must stay 0 or 1 to match getViewTypeCount, because the framework uses the type as an
	 * index into its pools of recycled views.
	 */
	@Override
	public int getItemViewType(int position) {
		return cards.get(position).getType();
	}

	/**
	 * Headers return early. For document rows every cell is rebuilt from its DocumentDetail,
	 * because a recycled view still shows whatever document it last held.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parentView) {
		GridViewHolder gridHolder=null;
		ListViewHolder listHolder=null;
		// Created lazily and stored in MobiContext, so every row registers its views with one
		// shared observer keyed by document id.
		DocumentStatusChangeObserver docObserver = appContext.getDocObserver();
		if(docObserver == null){
			docObserver = new DocumentStatusChangeObserver(appContext.getApplicationContext());
			appContext.setDocObserver(docObserver);
		}
		int itemViewType = getItemViewType(position);
		// view type 1 is a section header
		if (itemViewType == 1) {
			View sectionHeader;
			if (convertView == null) {
				sectionHeader = inflater.inflate(
						R.layout.section_header_new, parentView, false);
			} else {
				sectionHeader = convertView;
			}

			TextView headerTitle = (TextView) sectionHeader
					.findViewById(R.id.section_header);
			// Phones get a fixed 22dp indent. Tablets in grid mode indent by blankwidth so the
			// title lines up with the first cell. Tablets in list mode keep the layout's own
			// params.
			if (!UIUtility.isHoneycombTablet(appContext)) {
				int cellMargin = (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 22,
						appContext.getResources().getDisplayMetrics());
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					params.setMarginStart(cellMargin);
				}else{
				params.setMargins(cellMargin, 0, 0, 0);
				}
				headerTitle.setLayoutParams(params);
			} else {
				if (isGridView) {
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
						params.setMarginStart(blankwidth);
					}else{
					params.setMargins(blankwidth, 0, 0, 0);
					}
					headerTitle.setLayoutParams(params);
				}
			}

			// Sums getDocCount of the entries after this header up to the next header. For
			// example, a header at 0 followed by rows with counts 4 and 2 and a header at 3 gives
			// 6, shown as " - 6 " plus the items string.
			int docCount = 0;
			for (int i = position + 1; i < cards.size(); i++) {
				if (cards.get(i).getType() == 1) {
					break;
				}
				docCount += cards.get(i).getDocCount();

			}

			// toUpperCase uses the default locale.
			headerTitle.setText(cards.get(position).getHeader().toUpperCase());
			headerTitle = (TextView) sectionHeader
					.findViewById(R.id.section_count);
			headerTitle.setText(" - "
					+ String.valueOf(docCount)
					+ " "
					+ mContext.getResources().getString(R.string.items));

			return sectionHeader;
		} else {
			// A fresh view is inflated not only when nothing is recycled but also whenever
			// BrowseTabFragment reports a scroll state other than 0; in those cases any recycled
			// view is ignored.
			if ((convertView == null) || BrowseTabFragment.getOnScrollState() != 0) {
				if(isGridView){
					gridHolder=new GridViewHolder();
					convertView = inflater
							.inflate(R.layout.doc_grid_view_item, null);
					gridHolder.itemsLayout=(LinearLayout)convertView;
					// The first cell gets blankwidth as its start margin and every cell gets it as
					// its end margin, giving N+1 equal gaps for N cells, the same split
					// setlayoutParams assumes. Cells start GONE and are shown only when a document
					// fills them.
					for(int i=0;i<maxViewCount;i++)
					{

						View dummyView=inflater.inflate(R.layout.grid_view_item, parentView, false);
						LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(gridValwidth,gridValheight);
						int blankwidthfirst=0;
						if(i==0)
						{					
							blankwidthfirst=blankwidth;
						}
						if(sdkVersion>=Build.VERSION_CODES.JELLY_BEAN_MR1)
						{
							params.setMarginStart(blankwidthfirst);
							params.setMarginEnd(blankwidth);
						}
						else
						{							
							params.setMargins(blankwidthfirst, 0, blankwidth, 0);
						}
						dummyView.setLayoutParams(params);
						dummyView.setVisibility(View.GONE);

						dummyView.setOnClickListener(itemClickListener);
						dummyView.findViewById(R.id.btn_info).setOnClickListener(itemClickListenerinfo);
						dummyView.findViewById(R.id.btn_info).setOnTouchListener(onTouchListenerinfo);
						dummyView.findViewById(R.id.btn_download).setOnClickListener(itemClickListenerDownload);
						gridHolder.itemsLayout.addView(dummyView);
					}
					convertView.setTag(gridHolder);
				}
				else
				{
					// The holder caches the view lookups so a recycled list row is refilled
					// without findViewById.
					listHolder=new ListViewHolder();
					convertView = inflater.inflate(R.layout.list_view_item, null);
					listHolder.repname = (TextView) convertView.findViewById(R.id.tvdocname);
					listHolder.repname.setEllipsize(TruncateAt.END);
					listHolder.repname.setSingleLine(true);
					listHolder.doctypeImg =(ImageView) convertView.findViewById(R.id.list_doctype_image);
					listHolder.updateDate = (TextView) convertView.findViewById(R.id.tvdocupdatetime);
					listHolder.author = (TextView) convertView.findViewById(R.id.tvauthor);
					listHolder.progressbar =(ImageView) convertView.findViewById(R.id.img_progressbar);
					listHolder.homeImg =(ImageButton) convertView.findViewById(R.id.btn_download);
					listHolder.infoBtn=(ImageButton) convertView.findViewById(R.id.btn_info);
					listHolder.favIcon=(ImageView) convertView.findViewById(R.id.img_fav);

					listHolder.singleboxlayout =(LinearLayout) convertView.findViewById(R.id.singleboxlayout);
					convertView.setTag(listHolder);

				}
			}
			else {
				if (isGridView) {
					gridHolder = (GridViewHolder)convertView.getTag();
				} else {
					listHolder = (ListViewHolder)convertView.getTag();
				}
			}
			// In list mode a row holds exactly one cell.
			int numOfDummyView;
			if(isGridView && gridHolder!=null)
			{
				numOfDummyView= gridHolder.itemsLayout.getChildCount();
			}
			else
			{
				numOfDummyView=1;
			}
			ArrayList<DocumentDetail> docDetailList = cards.get(position).getDocDetailList();
			int docDetailCountInSection = docDetailList.size();
			inboxUnreadCount = 0;
			TextView repname = null;
			boolean isDocReadOrUnRead = true;
			ImageButton convertViewButtonRight= null;
			TextView updateDate = null;
			ImageView favIcon =null;
			ImageView doctypeImg=null;
			View itemView =null;
			ImageView imgThumbnail=null;
			int dummyViewIndex=0;

			for (int i = 0; i < docDetailCountInSection; i++) {
				DocumentDetail docDetail = docDetailList.get(i);

				// A document counts as unread only when its viewed flag is present and not "true"
				// in any letter case; a null flag counts as read.
				if ((docDetail.getInboxDocViewed() != null) && !("true".equalsIgnoreCase(docDetail.getInboxDocViewed()))) {
					inboxUnreadCount++;
					isDocReadOrUnRead = false;
				} else {
					isDocReadOrUnRead = true;
				}
				boolean isFav=docDetail.isFavorite();
				if(isGridView)
				{
					// Document i always goes into cell i, so a row can show at most as many
					// documents as it has cells.
					dummyViewIndex=i;
					if(gridHolder!=null)
					{
						itemView=gridHolder.itemsLayout.getChildAt(dummyViewIndex);
					}
					if (itemView != null) {
						itemView.setVisibility(View.VISIBLE);
						repname = (TextView) itemView.findViewById(R.id.tvdocname);
						updateDate = (TextView) itemView.findViewById(R.id.tvdocupdatetime);
						// Thumbnail and type icon are cleared and hidden first; the branches below
						// reveal exactly one of them for this document.
						imgThumbnail= (ImageView) itemView.findViewById(R.id.gridbackgroundimage);
						imgThumbnail.setImageResource(0);
						imgThumbnail.setBackgroundResource(0);
						imgThumbnail.setVisibility(View.INVISIBLE);
						doctypeImg =(ImageView) itemView.findViewById(R.id.img_doctype);
						doctypeImg.setVisibility(View.INVISIBLE);
						favIcon =(ImageView) itemView.findViewById(R.id.img_fav);
						convertViewButtonRight =(ImageButton) itemView.findViewById(R.id.btn_download);
						// Registers the cell under the document id so later status changes can
						// update it in place.
						docObserver.setViewItem(docDetail.getId(), itemView);
						ImageButton dummyinfoButton= (ImageButton)itemView.findViewById(R.id.btn_info);
						LinearLayout dummysingleboxlayout=(LinearLayout)itemView.findViewById(R.id.singleboxlayout);
						// The cell background follows the current orientation at bind time, so
						// rows must be rebound after a rotation to change it.
						int orientation = appContext.getResources().getConfiguration().orientation;

						if(orientation == Configuration.ORIENTATION_LANDSCAPE)
						{
							dummysingleboxlayout.setBackgroundResource(R.drawable.home_grid_landscape_background);
						}
						else
						{
							dummysingleboxlayout.setBackgroundResource(R.drawable.home_grid_portrait_background);
						}
					}
				}
				else
				{
					if(listHolder!=null)
					{
						repname=listHolder.repname;
						repname.setEllipsize(TruncateAt.END);
						repname.setSingleLine(true);
						updateDate = listHolder.updateDate;
						convertViewButtonRight=listHolder.homeImg ;
						// Listeners are re-attached on every bind. The row container is tagged
						// with the DocumentDetail under its own id key, and the info button with
						// the document id, so shared listeners can tell which document was tapped.
						convertViewButtonRight.setOnClickListener(ListItemClickListenerDownload);
						ImageButton infoButton=listHolder.infoBtn ;
						infoButton.setOnClickListener(ListitemClickListenerinfo);
						infoButton.setOnTouchListener(onTouchListenerinfo);
						listHolder.singleboxlayout.setTag(R.id.singleboxlayout,docDetail);
						listHolder.singleboxlayout.setOnClickListener(listitemClickListener);
						TextView author=listHolder.author;
						if(author!=null)
						{
							author.setText(docDetail.getOwner());
							author.setEllipsize(TruncateAt.END);
							author.setSingleLine(true);
						}
						ImageView progressbar =listHolder.progressbar;
						listHolder.infoBtn.setTag(docDetail.getId());
						favIcon= listHolder.favIcon;
						doctypeImg=listHolder.doctypeImg;
						docObserver.setViewItem(docDetail.getId(), listHolder);

					}
				}
				// Reset to visible first, because a recycled button may have been hidden for a
				// previous document.
				convertViewButtonRight.setVisibility(View.VISIBLE);
				if (!docDetail.isDownloadable()) {
					convertViewButtonRight.setVisibility(View.INVISIBLE);
				}
				final ImageView progressImage;
				if(isGridView)
				{
					progressImage=(ImageView) itemView.findViewById(R.id.img_progressbar);
				}
				else{
					progressImage=listHolder.progressbar;
				}
				progressImage.setVisibility(View.GONE);
				DocumentStatusChangeObservable docObservable = appContext.getDocObservable();
				// A status of exactly 100 shows the downloaded mark. Any other recorded status
				// shows the progress image, copies status and action onto the DocumentDetail, and
				// lets the observer draw the progress.
				if(docObservable != null && docObservable.getDocOperationStatus(docDetail.getId())!= null  ){
					if(docObservable.getDocOperationStatus(docDetail.getId()) == 100){				
						convertViewButtonRight.setVisibility(View.GONE);
						progressImage.setVisibility(View.VISIBLE);
						progressImage.setBackgroundResource(R.drawable.home_downloaded);
					}
					else
					{
						convertViewButtonRight.setVisibility(View.GONE);
						progressImage.setVisibility(View.VISIBLE);
						docDetail.setStatus(docObservable.getDocOperationStatus(docDetail.getId()));
						docDetail.setAction(docObservable.getDocOperationAction(docDetail.getId()));
						docObserver.changeProgressbar(convertViewButtonRight, progressImage, docDetail);
					}
				}

				// GONE in grid mode frees the space; INVISIBLE in list mode keeps the row layout
				// fixed.
				favIcon.setVisibility(isGridView ? View.GONE : View.INVISIBLE);
				convertViewButtonRight.setBackgroundResource(R.drawable.home_download_selector);
				if(isFav==true)
				{
					favIcon.setVisibility(View.VISIBLE);
					
				}
				String updateFlag=docDetail.getUpdateFlag();
				String oldInstanceId = getOldInstanceId(docDetail.getId());
				String text = null;
				String headerText = docDetail.getName();
				// getUpdateAt holds seconds and Date needs milliseconds, so 1000 seconds becomes
				// 1,000,000 ms.
				long updateTime = docDetail.getUpdateAt().longValue() * 1000;
				repname.setText(headerText);
				if(isGridView)
				{
					// On API levels up to HONEYCOMB_MR2 line breaks are inserted by wrapText,
					// using the row measured with unspecified specs and the title's measured width
					// minus its horizontal padding.
					if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.HONEYCOMB_MR2)
					{
						repname.setMaxLines(2);
						repname.setEllipsize(TruncateAt.END);
					}
					else
					{
						convertView.measure(View.MeasureSpec.makeMeasureSpec(convertView.getWidth(), View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(convertView.getHeight(), View.MeasureSpec.UNSPECIFIED));
						int width = repname.getMeasuredWidth()-repname.getPaddingLeft()-repname.getPaddingRight();
						wrapText(repname, width, 2);
					}

				}
				// The title's original colors are saved in a tag on first use, so a read document
				// restores them after a recycled view showed an unread one.
				if(repname.getTag(R.id.tvdocname) == null)
				{
					repname.setTag(R.id.tvdocname, repname.getTextColors());
				}
				if(isDocReadOrUnRead == false)
				{
					repname.setTextColor(mContext.getResources().getColor(R.color.home_view_inbox_unread));
				}
				else
				{
					repname.setTextColor((ColorStateList) repname.getTag(R.id.tvdocname));
				}
				// Applies only to documents with no sender. Flag "1" gives update_document. Flag
				// "16" gives update_instance when a stored old instance id differs from the
				// current one. Flag "17" gives update_document_instance in that case, and
				// update_document when the old id is null or equal.
				if (updateFlag != null && docDetail.getSender() == null){
					if (updateFlag.equals("1")) {
						text = mContext.getResources().getString(
								R.string.update_document);
					} else if (updateFlag.equals("16")&& oldInstanceId!= null
							&& !oldInstanceId.equals(docDetail.getInstanceId())){
						text = mContext.getResources().getString(R.string.update_instance);
					}
					else if (updateFlag.equals("17")&& oldInstanceId!= null
							&& !oldInstanceId.equals(docDetail.getInstanceId())){
						text = mContext.getResources().getString(R.string.update_document_instance);
					}
					else if (updateFlag.equals("17")
							&& (oldInstanceId== null || oldInstanceId.equals(docDetail.getInstanceId()))) {
						text = mContext.getResources().getString(
								R.string.update_document);
					}
					// For snapshot documents the result of alerterEnabling replaces the text
					// chosen above.
					if (docDetail.isSnapshotArtifact()) {							
						alerterEnabling(docDetail);
						if (showInstanceAction) {
							text = mContext.getResources().getString(R.string.update_instance);
						} else if (showUpdateAction) {
							text = mContext.getResources().getString(R.string.update_document);
						}
					}
				}
				// Re-applied after the update logic, so grid titles are capped at two lines on
				// every API level.
				if(isGridView){
					repname.setMaxLines(2);
					repname.setEllipsize(TruncateAt.END);
				}
				// Formatted with the app's long date format in the device's default time zone.
				Date date = new Date(updateTime);
				DateFormat dateFormatter = UIUtility.getLongDateFormat(appContext);  
				TimeZone timeZone = TimeZone.getDefault();
				dateFormatter.setTimeZone(timeZone);
				String formattedUpdatedDate = dateFormatter.format(date);
				updateDate.setText(formattedUpdatedDate);
				// Here the text is only tested for null: a non-null text switches the right button
				// to the update selector and suppresses the downloaded mark below.
				if(text != null){
					convertViewButtonRight.setBackgroundResource(R.drawable.home_document_update_selector);
				}
				// Queries the thumbnail table once for every document bound, whether or not a
				// thumbnail is used.
				boolean isImageDocWithinLimit = isImageDocWithinLimit(docDetail.getId());
				// In the browse tab a remote thumbnail is preferred when the keywords parse as a
				// URL and the stored image is under the size limit; otherwise the document's own
				// thumbnail bytes or the type icon are shown.
				if(isBrowseTab){
					if(doctypeImg != null && imgThumbnail != null){
						if(isGridView){
							// The document's own thumbnail is decoded at 150 by 150 even when the
							// stored remote thumbnail is used instead.
							byte[] logo = docDetail.getThumbNail();
							if(logo != null){
								Bitmap imagePortRait = Utility.decodeNewBitmap(logo, 150, 150);
								BitmapDrawable drawable1 = new BitmapDrawable(imagePortRait);
								if(isGridView){
									if(docDetail.getKeywords()!=null && isValidURL(docDetail.getKeywords()) && isImageDocWithinLimit){
										doctypeImg.setVisibility(View.INVISIBLE);
										imgThumbnail.setVisibility(View.VISIBLE);
										loadThumbnail(isBrowseTab, isGridView, docDetail.getId(),imgThumbnail, null);
									}else{
										doctypeImg.setVisibility(View.INVISIBLE);
										imgThumbnail.setVisibility(View.VISIBLE);
										imgThumbnail.setImageDrawable(drawable1);
									}
									if(docDetail.isSnapshotArtifact()) {
										doctypeImg.setVisibility(View.VISIBLE);
										imgThumbnail.setVisibility(View.INVISIBLE);
										setDocTypeDrawable(docDetail.getType(),doctypeImg,isGridView);
										convertViewButtonRight.findViewById(R.id.btn_download).setVisibility(View.GONE);
									}
									// The secure check runs after the downloaded check, so a
									// secure document or an online-only connection always ends
									// with the secure icon.
									if(docDetail.getDownloadedAt() != null &&text == null){
										convertViewButtonRight.setBackgroundResource(R.drawable.home_downloaded);
									}
									if(docDetail.isSecure() || (appContext.getConnDtl() != null && !(appContext.getConnDtl().isOfflineStorage()))){
										convertViewButtonRight.setBackgroundResource(R.drawable.home_download_secure);
									}
								}
							}
							else if(docDetail.getDownloadedAt() != null && (docDetail.getKeywords()==null || !isValidURL(docDetail.getKeywords()) || !isImageDocWithinLimit)&& text==null && !docDetail.isSnapshotArtifact()){
								// A downloaded document with no usable remote thumbnail and no
								// update text shows its type icon and the downloaded mark.
								doctypeImg.setVisibility(View.VISIBLE);
								imgThumbnail.setVisibility(View.INVISIBLE);
								setDocTypeDrawable(docDetail.getType(),doctypeImg,isGridView);
								convertViewButtonRight.setBackgroundResource(R.drawable.home_downloaded);
							}
							else{
								// Parsed as (no connection or offline storage, and not secure) OR
								// (valid URL and thumbnail under the limit); a usable remote
								// thumbnail enters this branch even for secure documents.
								if((appContext.getConnDtl() == null || appContext.getConnDtl().isOfflineStorage())
										&& !(docDetail.isSecure())||(docDetail.getKeywords()!=null && isValidURL(docDetail.getKeywords())&&isImageDocWithinLimit)){	
									if(docDetail.getKeywords()!=null && isValidURL(docDetail.getKeywords()) && isImageDocWithinLimit){
										doctypeImg.setVisibility(View.INVISIBLE);
										imgThumbnail.setVisibility(View.VISIBLE);
										loadThumbnail(isBrowseTab,isGridView,docDetail.getId(), imgThumbnail, null);
										if(docDetail.getDownloadedAt() != null && text ==null ){
											convertViewButtonRight.setBackgroundResource(R.drawable.home_downloaded);
										}
										if(docDetail.isSecure() || (appContext.getConnDtl()!= null && !(appContext.getConnDtl().isOfflineStorage())))  
										{	
											convertViewButtonRight.setBackgroundResource(R.drawable.home_download_secure);

										}
									}
									else if(docDetail.isSnapshotArtifact()) {
										doctypeImg.setVisibility(View.VISIBLE);
										imgThumbnail.setVisibility(View.INVISIBLE);
										setDocTypeDrawable(docDetail.getType(),doctypeImg,isGridView);
										convertViewButtonRight.findViewById(R.id.btn_download).setVisibility(View.GONE);

									}
									else{
										doctypeImg.setVisibility(View.VISIBLE);
										imgThumbnail.setVisibility(View.INVISIBLE);

										setDocTypeDrawable(docDetail.getType(),doctypeImg,isGridView);
									}
								}else{
									doctypeImg.setVisibility(View.VISIBLE);
									imgThumbnail.setVisibility(View.INVISIBLE);
									setDocTypeDrawable(docDetail.getType(),doctypeImg,isGridView);
									convertViewButtonRight.setBackgroundResource(R.drawable.home_download_secure);
								}
							}
						}
					}
					else{
						// List mode in the browse tab shows only the type icon. When there is no
						// update text, the right button becomes secure, downloaded, hidden for
						// snapshots, or the plain download selector.
						setDocTypeDrawable(docDetail.getType(),doctypeImg,isGridView);
						if(text == null){										
							if(!(docDetail.isSecure()) && (appContext.getConnDtl() == null || appContext.getConnDtl().isOfflineStorage()))
							{
								if(docDetail.getDownloadedAt() != null && !docDetail.isSnapshotArtifact()){
									convertViewButtonRight.setBackgroundResource(R.drawable.home_downloaded);
								}
								else if(docDetail.isSnapshotArtifact()) {
									convertViewButtonRight.findViewById(R.id.btn_download).setVisibility(View.GONE);

								}
								else
									convertViewButtonRight.setBackgroundResource(R.drawable.home_download_selector);
							}
							else
							{
								convertViewButtonRight.setBackgroundResource(R.drawable.home_download_secure);	
							}
						}
					}
				} 
				else{
					// Outside the browse tab the three sample ids never use stored thumbnail
					// bytes, so they always reach the fixed-drawable branch.
					byte[] logo = docDetail.getThumbNail();
					if (docDetail.getId().equals("MobiSampleDocument1") || docDetail.getId().equals("MobiSampleDocument2")
							|| docDetail.getId().equals("MobiSampleDocument3")) {
						logo=null;
					}
					if (logo == null) {
						// List mode, or a cell without a thumbnail view, shows the type icon. The
						// six bundled ids and snapshot documents also lose the right button.
						if(!isGridView || imgThumbnail == null){
							setDocTypeDrawable(docDetail.getType(),doctypeImg,isGridView);
							if(docDetail.getId().equals("MobiSampleDocument1")||docDetail.getId().equals("MobiSampleDocument2")||docDetail.getId().equals("MobiSampleDocument3")||
									docDetail.getId().equals("Sustainability.mxp")||docDetail.getId().equals("Store Manager.mxp")||docDetail.getId().equals("Sales Profitability.mxp")){
								convertViewButtonRight.setVisibility(View.GONE);
							}
							else if(docDetail.isSnapshotArtifact()) {
								convertViewButtonRight.findViewById(R.id.btn_download).setVisibility(View.GONE);
							}
						}
						else{
							// Each bundled id maps to a fixed drawable and hides the right button.
							if(docDetail.getId().equals("MobiSampleDocument1")){
								imgThumbnail.setImageResource(R.drawable.mobisample1);
								imgThumbnail.setVisibility(View.VISIBLE);
								convertViewButtonRight.setVisibility(View.GONE);
							}
							else if(docDetail.getId().equals("MobiSampleDocument2")){
								imgThumbnail.setImageResource(R.drawable.mobisample3); 
								imgThumbnail.setVisibility(View.VISIBLE);
								convertViewButtonRight.setVisibility(View.GONE);
							}
							else if(docDetail.getId().equals("MobiSampleDocument3")){
								imgThumbnail.setImageResource(R.drawable.mobisample2); 
								imgThumbnail.setVisibility(View.VISIBLE);
								convertViewButtonRight.setVisibility(View.GONE);
							}
							else if(docDetail.getId().equals("Sustainability.mxp")){
								imgThumbnail.setImageResource(R.drawable.sustainability); 
								imgThumbnail.setVisibility(View.VISIBLE);
								convertViewButtonRight.setVisibility(View.GONE);


							}
							else if(docDetail.getId().equals("Store Manager.mxp")){
								imgThumbnail.setImageResource(R.drawable.storemanager);
								imgThumbnail.setVisibility(View.VISIBLE);
								convertViewButtonRight.setVisibility(View.GONE);


							}
							else if(docDetail.getId().equals("Sales Profitability.mxp")){
								imgThumbnail.setImageResource(R.drawable.salesprofitability);
								imgThumbnail.setVisibility(View.VISIBLE);
								convertViewButtonRight.setVisibility(View.GONE);

							}
									

							else{
								// Any other grid document uses the remote thumbnail when usable,
								// otherwise its type icon.
								if(docDetail.getKeywords()!=null && isValidURL(docDetail.getKeywords()) && isImageDocWithinLimit){
									doctypeImg.setVisibility(View.INVISIBLE);
									imgThumbnail.setVisibility(View.VISIBLE);
									loadThumbnail(isBrowseTab, isGridView, docDetail.getId(), imgThumbnail, null);
								}
								else if(doctypeImg!=null){
									doctypeImg.setVisibility(View.VISIBLE);
									imgThumbnail.setVisibility(View.INVISIBLE);
									setDocTypeDrawable(docDetail.getType(),doctypeImg,isGridView);
								}
							}
						}
					}
					else 
					{						
						// Own thumbnail bytes are decoded at 150 by 150 but applied only in grid
						// mode, and lose to a usable remote thumbnail.
						Bitmap imagePortRait = Utility.decodeNewBitmap(logo, 150, 150);
						BitmapDrawable drawable1 = new BitmapDrawable(imagePortRait);
						if(isGridView && doctypeImg != null && imgThumbnail != null){
							if(docDetail.getKeywords() != null &&isValidURL(docDetail.getKeywords())&&isImageDocWithinLimit){
								doctypeImg.setVisibility(View.INVISIBLE);
								imgThumbnail.setVisibility(View.VISIBLE);
								loadThumbnail(isBrowseTab, isGridView, docDetail.getId(),imgThumbnail, null);
							}
							else{
								doctypeImg.setVisibility(View.INVISIBLE);
								imgThumbnail.setVisibility(View.VISIBLE);
								imgThumbnail.setImageDrawable(drawable1);
							}
						}
					}

				}

				// In the browse tab a downloaded document gets only the info listener re-attached;
				// its download button keeps the listener set when the cell was inflated. The cell
				// is tagged with its DocumentDetail for the shared click listener.
				if(isGridView)
				{
					if(itemView!=null)
					{
						if(isBrowseTab && docDetail.getDownloadedAt()!=null)
						{
							ImageButton infoButton=(ImageButton)itemView.findViewById(R.id.btn_info);
							infoButton.setOnClickListener(itemClickListenerinfo);
						}
						else
						{
							ImageButton infoButton=(ImageButton)itemView.findViewById(R.id.btn_info);
							infoButton.setOnClickListener(itemClickListenerinfo);
							ImageButton downloadButton=(ImageButton)itemView.findViewById(R.id.btn_download);
							downloadButton.setOnClickListener(itemClickListenerDownload);
						}
						itemView.setTag(docDetail);
						itemView.setOnClickListener(itemClickListener);
					}
					// Hides cells past the last document so a recycled row with fewer documents
					// shows no leftovers.
					for(int j=docDetailCountInSection;j<numOfDummyView;j++)
					{
						if(gridHolder!=null)
						{
							gridHolder.itemsLayout.getChildAt(j).setVisibility(View.GONE);
						}				
					}
				}



			}
			// Published after the loop, so MobiContext sees the unread count of this row's
			// documents only.
			appContext.setInboxUnreadCount(inboxUnreadCount);
			return convertView;
		}
	}

	@Override
	public int getViewTypeCount() {
		// One pool for section headers and one for document rows.
		return 2;
		
	}

	/**
	 * These setters only store references; rows bound afterwards pick them up.
	 */
	public void setListItemClickListener(OnClickListener listener) {
		this.listitemClickListener = listener;
	}

	public void setListItemClickListenerinfo(OnClickListener listener) {
		this.ListitemClickListenerinfo = listener;
	}
	/**
	 * The same touch listener goes on the info buttons in both list and grid mode.
	 */
	public void setOnTouch(OnTouchListener ontouchinfo) {
		this.onTouchListenerinfo = ontouchinfo;
	}
	public void setBrowseTab(boolean isBrowseTab) {
		this.isBrowseTab = isBrowseTab;
	}

	@Override
	public boolean isEnabled(int position) {
		// Section headers cannot be clicked or selected.
		return getItemViewType(position) != 1;
	}

	/**
	 * Uses the gridview_item_count resource as the cell count here, not the maxViewCount field,
	 * and converts the dp width and height to pixels with the display metrics.
	 */
	private void setlayoutParams() {
		WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int maxViewCount = mContext.getResources().getInteger(
				R.integer.gridview_item_count);
		int gridValwidth = mContext.getResources().getInteger(
				R.integer.gridview_item_width);
		gridValheight = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, mContext.getResources().getInteger(
				R.integer.gridview_item_height), appContext
				.getResources().getDisplayMetrics());

		this.gridValwidth = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, gridValwidth, appContext
				.getResources().getDisplayMetrics());

		// Splits the width left over after all cells into count+1 gaps. For example, a 1280px
		// display, 4 cells and a 300px cell width give (1280 - 1200) / 5 = 16px. A result below
		// zero yields negative margins.
		blankwidth = (display.getWidth() - maxViewCount * this.gridValwidth) / (maxViewCount + 1);
	}

	// grid items show the type icon as background, list items as image
	private void setDocTypeDrawable(int type, ImageView doctypeImg,boolean isGridView){
		// A null view is ignored, so callers can pass a cell that has no type icon.
		if (doctypeImg == null) {
			return;
		}
		// Codes without a case leave the view's current image untouched.
		switch (type) {
		case 1:
			if (isGridView) {
				doctypeImg.setBackgroundResource(R.drawable.home_grid_thumbnail_webi);
			} else {
				doctypeImg.setImageResource(R.drawable.home_list_thumbnail_webi);
			}
			break;
		case 5:
			if (isGridView) {
				doctypeImg.setBackgroundResource(R.drawable.home_grid_thumbnail_designstudio);
			} else {
				doctypeImg.setImageResource(R.drawable.home_list_thumbnail_designstudio);
			}
			break;
		case 7:
			if (isGridView) {
				doctypeImg.setBackgroundResource(R.drawable.home_grid_thumbnail_dashboard);
			} else {
				doctypeImg.setImageResource(R.drawable.home_list_thumbnail_dashboard);
			}
			break;
		case 8:
			if (isGridView) {
				doctypeImg.setBackgroundResource(R.drawable.home_grid_thumbnail_hyperlink);
			} else {
				doctypeImg.setImageResource(R.drawable.home_list_thumbnail_hyperlink);
			}
			break;
		case 21:
			if (isGridView) {
				doctypeImg.setBackgroundResource(R.drawable.home_grid_thumbnail_pdf);
			} else {
				doctypeImg.setImageResource(R.drawable.home_list_thumbnail_pdf);
			}
			break;
		case 102:
			if (isGridView) {
				doctypeImg.setBackgroundResource(R.drawable.home_grid_thumbnail_lumira);
			} else {
				doctypeImg.setImageResource(R.drawable.home_list_thumbnail_lumira);
			}
			break;
		default:
			break;
		}
	}
	/**
	 * True only when a stored thumbnail exists and is under 1,000,000 bytes; it fetches the bytes
	 * just to measure them.
	 */
	private boolean isImageDocWithinLimit(String docId){
		DocumentThumbnailAdapter documentThumbAdapter = new DocumentThumbnailAdapter(mContext);
		byte[] webiDocThumbNail = documentThumbAdapter.getThumbnailImage(isBrowseTab, docId);
		if(webiDocThumbNail!= null && webiDocThumbNail.length <1000000){
			return true;
		}else{
			return false;
		}
	}
	private boolean isValidURL(String url){
		if(url!=null){
			try {
				new URL(url);
			} catch (Exception e) {
				sdmLogger.e(TAG, e.getLocalizedMessage());
				return false;

			}
			return true;
		}
		else{
			return false;
		}
	}
	 /**
	  * Fetches the stored thumbnail again under the same size limit and decodes it at 150 by 150.
	  * It sets it only in grid mode; with no usable bytes the view keeps whatever it already
	  * shows.
	  */
	 void loadThumbnail(boolean isBrowseTab,boolean isGridView,String docId, ImageView myiImageview, ImageView docTypeIView){
		int width=150;
		int height=150;
		DocumentThumbnailAdapter documentThumbAdapter = new DocumentThumbnailAdapter(mContext);	
		byte[] webiDocThumbNail = documentThumbAdapter.getThumbnailImage(isBrowseTab, docId);
		if(webiDocThumbNail!= null && webiDocThumbNail.length <1000000){
			Bitmap imagePortRait = Utility.decodeNewBitmap(
					webiDocThumbNail, width, height);
			BitmapDrawable drawable = new BitmapDrawable(
					imagePortRait);
			if(isGridView){
				myiImageview.setImageDrawable(drawable);	
			}
		}
	}
	
	
	/**
	 * Reads the table on every call, once per document bound.
	 */
	private String getOldInstanceId(String id){
		InstanceInfoTableAdapter tableAdapter = new InstanceInfoTableAdapter(getContext());
		return tableAdapter.getOldInstanceIdFromDb(id);
	}


	public void setItemClickListener(OnClickListener listener) {
		this.itemClickListener = listener;
	}

	public void setItemClickListenerInfo(OnClickListener listener) {
		this.itemClickListenerinfo = listener;
	}
	public void setItemClickListenerDownload(OnClickListener listener) {
		this.itemClickListenerDownload = listener;
	}

	public void setListItemClickListenerDownload(OnClickListener listener) {
		this.ListItemClickListenerDownload = listener;
	}

	/**
	 * Only rows inflated after this call get the new cell count.
	 */
	public void setMaxViewCount(int maxViewCount) {
		this.maxViewCount = maxViewCount;
	}
	// inserts line breaks so the text fits the width, shortening it with "..." when it needs more than maxLines lines
	public  void wrapText(TextView tv,int width,int maxLines) {
	    // Grows a candidate line one character at a time from lineStart and measures it with the
	    // TextView's Paint; lastInd remembers the index just after the most recent space.
	    String line = new String(tv.getText().toString());
	    int end = line.length();
	    Paint wrapPaint = tv.getPaint();
	    String wrappedLine = "";
	    int lines = 0;
	    int lineStart = 0;
	    int lastInd = 0;
	    int place = 1;
	    while(true)
	    {
	        int charStart = place - 1;
	        boolean isSpace = line.substring(charStart, place).equals(" ");
	        if(isSpace) lastInd = place;
	        boolean notSpace = !isSpace;
	        int testEnd;
	        int breakPoint;
	        boolean newLine;
	        // An explicit newline ends a line at once and counts against maxLines.
	        if(line.substring(charStart, place).equals("\n") && lines < maxLines)
	        {
	            lines++;
	            wrappedLine = wrappedLine + line.substring(lineStart, place);
	            testEnd = place + 1;
	            breakPoint = place;
	            newLine = true;
	        }
	        else
	        {
	            breakPoint = lastInd;
	            newLine = false;
	            testEnd = place;
	            place = lineStart;
	        }
	        // from here on place is the start of the tested text
	        if(lines < maxLines)
	        {
	            // While the candidate fits, it is extended; once the whole text fits, the lines
	            // already broken off are joined with the rest. If nothing was broken off the text
	            // is left as it was.
	            if((int) wrapPaint.measureText(line.substring(place, testEnd)) <= width)
	            {
	                if(testEnd < end)
	                {
	                    testEnd++;
	                    lastInd = breakPoint;
	                    lineStart = place;
	                    place = testEnd;
	                    continue;
	                }
	                // An empty wrappedLine here means the whole text fit on one line.
	                if(wrappedLine.length() == 0) break;
	                if(lines < maxLines && !wrappedLine.equals(line))
	                {
	                    line = wrappedLine + line.substring(place, testEnd);
	                    break;
	                }
	                line = wrappedLine;
	                break;
	            }
	            if(lines < maxLines)
	            {
	                lines++;
	                if(!wrappedLine.equals(line) && !newLine)
	                {
	                    String head;
	                    // On overflow the line breaks after the last space when one exists;
	                    // otherwise it breaks just before the overflowing character. With room for
	                    // 12 characters and 2 lines, "Quarterly Sales Review" becomes "Quarterly
	                    // \nSales Review".
	                    if(notSpace && breakPoint != place)
	                    {
	                        head = wrappedLine + line.substring(place, breakPoint);
	                    }
	                    else
	                    {
	                        breakPoint = testEnd - 1;
	                        head = wrappedLine + line.substring(place, breakPoint);
	                    }
	                    wrappedLine = head + "\n";
	                    lastInd = breakPoint;
	                }
	                else
	                {
	                    // Used when the current line began at an explicit newline: it keeps
	                    // everything up to the overflowing character.
	                    int cut = testEnd - 1;
	                    wrappedLine = wrappedLine + line.substring(place, cut);
	                    lastInd = breakPoint;
	                    breakPoint = cut;
	                }
	                place = breakPoint + 1;
	                if(place > line.length()) place = line.length();
	                lineStart = breakPoint;
	                continue;
	            }
	        }
	        // Reached when all allowed lines are used and text remains: the last four characters,
	        // the trailing line break among them, are replaced with "...".
	        line = wrappedLine.substring(0, wrappedLine.length()-4).concat("...");
	        break;
	    }
	    tv.setText(line);
	}
	/**
	 * True only when an old instance id is stored and its directory exists at <database
	 * parent>/<connection id>/instance/<id>_<old id>. For example, id A, connection 3 and old id 9
	 * give .../3/instance/A_9.
	 */
	public  boolean isOldInstanceExists(String id) {
		InstanceInfoTableAdapter instanceInfoAdapter = new InstanceInfoTableAdapter(mContext);
		String oldInstanceId = instanceInfoAdapter.getOldInstanceIdFromDb(id);
		if(oldInstanceId != null){
			// Reached only when an old instance id exists; it then needs a current connection in
			// MobiContext.
			long connType = appContext.getConnDtl().getId();
			String dbNameDir = mContext.getDatabasePath(id).getParent();
			String InstanceOnlyDir = dbNameDir + "/" + connType + "/" + "instance";
			String instanceDir = InstanceOnlyDir + "/" + id + "_" + oldInstanceId;
			File instanceFile = new File(instanceDir);
			if(instanceFile.exists()){
				return true;
			}
			else{
				return false;
			}
		}
		return false;	
	}
	// decides whether the instance or the document update text applies
	public  void alerterEnabling(DocumentDetail docDetail) {
		String docId = docDetail.getId();
		String updateFlag = docDetail.getUpdateFlag();
		showInstanceAction = isOldInstanceExists(docId);
		showUpdateAction = false;
		if(!showInstanceAction && updateFlag != null && (updateFlag.equals("16") || updateFlag.equals("17"))){
			showInstanceAction = true;
			showUpdateAction = false;
		}
		// Runs last, so flags "1" and "17" always end with the update action. For other flags,
		// showUpdateAction stays false.
		if( updateFlag != null && (updateFlag.equals("1") || updateFlag.equals("17"))){
			showUpdateAction = true;
			showInstanceAction = false;
		} 
	}

	/**
	 * Caches the views of one list row; getView attaches it as the row's tag and reads it back on
	 * reuse.
	 */
	public static class ListViewHolder {
		public TextView repname ;
		public ImageView doctypeImg;
		public TextView updateDate ;
		public TextView author;
		public ImageView progressbar;
		public ImageButton homeImg ;
		public ImageButton infoBtn;
		ImageView favIcon;
		public LinearLayout singleboxlayout;
		
		
	}
	/**
	 * A grid row's tag; its only field is the row layout, whose children are the document cells in
	 * order.
	 */
	static class GridViewHolder {
		LinearLayout itemsLayout;
	}
}
