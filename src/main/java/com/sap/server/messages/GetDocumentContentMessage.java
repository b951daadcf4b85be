/*
 * Builds the form-encoded GetDocumentContentMessage request for a document's content, in four
 * variants: a plain fetch, two report-aware fetches that can ask for partial or per-report
 * download, and a drill request. Callers set the instance flags through the setters first, because
 * the builders read them at call time. Each builder writes one XML element and URL-encodes it as
 * UTF-8 into the data parameter. Each also adds the same message, tctt, requestSrc and packed
 * parameters, and reads connection and version details from the MobiContext application object.
 */
package com.sap.server.messages;

import android.content.Context;

import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.connections.BOE.BOEConnection;
import com.sap.mobi.data.model.DrillDefinition;
import com.sap.mobi.providers.MobiDbUtility;
import com.sap.mobi.utils.UIUtility;
import com.sap.mobi.utils.Utility;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class GetDocumentContentMessage {

	private boolean isAddHome = false;
	private boolean isFromDrill = false;
	private boolean isFreshCopy = false;
	/**
	 * Read only by the one-argument GetDocumentMessage; the overloads that take a
	 * fetchLatestInstance parameter use that instead, since it shadows this field.
	 */
	private boolean fetchLatestInstance = false;
	/**
	 * Either this flag or isSnapshotDoc turns off the partial-download branch in both report-aware
	 * overloads, so reportIds come from repId instead.
	 */
	private boolean isGeoMapPopOverReport = false;
	private boolean isReportByReportDownload = false;
	private boolean isSnapshotDoc = false;
	/**
	 * Zero means no specific report: the four-argument overload then sends partial="true" with no
	 * reportIds attribute.
	 */
	private int reportIdToBeDownloaded = 0;
			

	public String GetDocumentMessage(String docId, Context context) throws UnsupportedEncodingException {
		StringBuilder xmlData = new StringBuilder();
		BOEConnection connectionDetail = (BOEConnection) ((MobiContext)context.getApplicationContext()).getConnDtl();
		connectionDetail.getInternalVersion();
		// The id value's closing quote is left open on purpose. Each optional attribute starts
		// with \" to close the previous value and leaves its own value open, and the
		// fetchStructure append closes the last one. Example: docId "D1" with only
		// fetchLatestInstance set gives <DocumentId id = "D1" fetchLatestInstance="true"
		// fetchStructure="true" close="true"/>.
		xmlData.append("<DocumentId id = \"");		
		xmlData.append(docId);
		
		if(fetchLatestInstance){
			xmlData.append("\" fetchLatestInstance=\"true");
		}
		
		xmlData.append("\" fetchStructure=\"true\"");
		
		if(isFreshCopy){
			xmlData.append(" freshCopy=\"true\"");
		}
		xmlData.append(" close=\"true\"");
		
		xmlData.append("/>");		
				
		StringBuilder sb = new StringBuilder();
		sb.append("message=");
		sb.append("GetDocumentContentMessage");
		
		// tctt is on or off by Utility.istcttoff on the product major version and product version,
		// and requestSrc is androidtablet or androidphone by UIUtility.isHoneycombTablet; the
		// other builders repeat this envelope.
		String version =((MobiContext)context.getApplicationContext()).getProductVersion();
		boolean istcttoff = Utility.istcttoff(Utility.getProductMajorVersion(context),version);
	    sb.append(istcttoff?"&tctt=off&requestSrc=":"&tctt=on&requestSrc=");
	    
	    sb.append(UIUtility.isHoneycombTablet(context)?"androidtablet":"androidphone");
		sb.append("&packed=true");
		sb.append("&data=");
		sb.append(URLEncoder.encode(xmlData.toString(), "UTF-8"));
		return sb.toString();
	}
	
	/**
	 * Report-aware fetch that also asks for report metadata. Partial download applies when the
	 * connection enables report-by-report download, the document is not from offline, and neither
	 * the geo-map nor the snapshot flag is set. In that case repId is ignored and only a non-zero
	 * reportIdToBeDownloaded picks a report. Otherwise repId becomes reportIds unless it equals
	 * ALL in any case. Example: partial off with repId "3" gives reportIds="3".
	 */
	public String GetDocumentMessage(String docId,String repId , boolean fetchLatestInstance ,Context context) throws UnsupportedEncodingException {
		StringBuilder xmlData = new StringBuilder();
		BOEConnection connectionDetail = (BOEConnection) ((MobiContext)context.getApplicationContext()).getConnDtl();
        String internalVersion = connectionDetail.getInternalVersion();
		xmlData.append("<DocumentId id = \"");		
		xmlData.append(docId);
		if(connectionDetail.isReportByReportDownloadEnabled(context)&&(!MobiDbUtility.isDocFromOffline())&&(!isGeoMapPopOverReport)&&(!isSnapshotDoc))
		{
			xmlData.append("\" partial = \"true");
			if(reportIdToBeDownloaded!=0)
				xmlData.append("\" reportIds=\"" + reportIdToBeDownloaded);
		}
		else
		{
			if(!repId.equalsIgnoreCase("ALL"))
				xmlData.append("\" reportIds=\"" + repId);
		}
		
		if(fetchLatestInstance){
			xmlData.append("\" fetchLatestInstance=\"" + fetchLatestInstance);
		}
		
		xmlData.append("\" fetchStructure=\"true");
		xmlData.append("\" fetchReportMetadata=\"true\"");
		
		// freshCopy is sent only when isFreshCopy is set and Utility.checkVersionIsAtleast("1.7",
		// internalVersion) returns false.
		if(isFreshCopy && !(Utility.checkVersionIsAtleast("1.7", internalVersion))){ 
			xmlData.append(" freshCopy=\"true\"");
		}
		
		xmlData.append("/>");
		
		StringBuilder sb = new StringBuilder();
		sb.append("message=");
		sb.append("GetDocumentContentMessage");
		String version =((MobiContext)context.getApplicationContext()).getProductVersion();
		boolean istcttoff = Utility.istcttoff(Utility.getProductMajorVersion(context),version);
	    sb.append(istcttoff?"&tctt=off&requestSrc=":"&tctt=on&requestSrc=");
	    
	    sb.append(UIUtility.isHoneycombTablet(context)?"androidtablet":"androidphone");
		sb.append("&packed=true");
		sb.append("&data=");
		sb.append(URLEncoder.encode(xmlData.toString(), "UTF-8"));
		return sb.toString();
	}

	/**
	 * Refresh variant: its partial branch does not check whether the document is from offline and
	 * never uses reportIdToBeDownloaded.
	 */
	public String GetDocumentMessage(String docId,String repId , boolean fetchLatestInstance ,Context context , boolean isPartialRefresh) throws UnsupportedEncodingException {
		StringBuilder xmlData = new StringBuilder();
		BOEConnection connectionDetail = (BOEConnection) ((MobiContext)context.getApplicationContext()).getConnDtl();
        String internalVersion = connectionDetail.getInternalVersion();
		xmlData.append("<DocumentId id = \"");		
		xmlData.append(docId);

		if(connectionDetail.isReportByReportDownloadEnabled(context)&& (!isGeoMapPopOverReport) && (!isSnapshotDoc))
		{
			xmlData.append("\" partial = \"true");
		}
		else
		{
			if(!repId.equalsIgnoreCase("ALL"))			
				xmlData.append("\" reportIds=\"" + repId);
		}
		
		if(fetchLatestInstance){
			xmlData.append("\" fetchLatestInstance=\"" + fetchLatestInstance);
		}
		// This block cannot repeat the else branch's reportIds, provided
		// isReportByReportDownloadEnabled answers the same both times. It needs both flags clear
		// and either report-by-report on or repId ALL, and those are cases where the else branch
		// added nothing. Example: report-by-report off, repId "ALL" and isPartialRefresh true give
		// reportIds="ALL"; a repId of "0" is never sent here.
		if(isPartialRefresh)
		{
			if(!"0".equalsIgnoreCase(repId))
			{				 
				 if(!isGeoMapPopOverReport &&  !isSnapshotDoc && (connectionDetail.isReportByReportDownloadEnabled(context) || repId.equalsIgnoreCase("ALL")))
				 {
				    xmlData.append("\" reportIds=\"" + repId);
				 }
			}			
		}
		
		
		xmlData.append("\" fetchStructure=\"true");
		xmlData.append("\" fetchReportMetadata=\"true\"");
		
		if(isFreshCopy && !(Utility.checkVersionIsAtleast("1.7", internalVersion))){ 
			xmlData.append(" freshCopy=\"true\"");
		}
		
		xmlData.append("/>");
		
		StringBuilder sb = new StringBuilder();
		sb.append("message=");
		sb.append("GetDocumentContentMessage");
		String version =((MobiContext)context.getApplicationContext()).getProductVersion();
		boolean istcttoff = Utility.istcttoff(Utility.getProductMajorVersion(context),version);
	    sb.append(istcttoff?"&tctt=off&requestSrc=":"&tctt=on&requestSrc=");
	    
	    sb.append(UIUtility.isHoneycombTablet(context)?"androidtablet":"androidphone");
		sb.append("&packed=true");
		sb.append("&data=");
		sb.append(URLEncoder.encode(xmlData.toString(), "UTF-8"));
		return sb.toString();
	}
	/**
	 * Drill request: one drill child built from the first definition's report and parent block,
	 * holding a drillPath for each definition. drillDefList must be non-empty, since get(0)
	 * supplies reportId and blkId. repId is escaped with Utility.encodeXMLAttributeValue and sent
	 * as ctx.
	 */
	public String GetDocumentMessage(String docId, List<DrillDefinition> drillDefList, String drillDirection, String repId, Context context) throws UnsupportedEncodingException{
		StringBuilder docbuilder= new StringBuilder();		
		BOEConnection connectionDetail = (BOEConnection) ((MobiContext)context.getApplicationContext()).getConnDtl();
        connectionDetail.getInternalVersion();
			docbuilder.append("<drilldocument id=\"");
			docbuilder.append(docId);
			docbuilder.append("\"");
			docbuilder.append(" fetchStructure=\"true\" ");
			// freshCopy is requested only for an offline document not yet drilled, filtered,
			// prompted or refreshed. It needs no leading space because the fetchStructure append
			// ends with one.
			if(MobiDbUtility.isDocFromOffline() && !MobiDbUtility.isDocDrilledOnce()&&!MobiDbUtility.isDocFilteredOnce()&&!MobiDbUtility.isArePromptsApplied()&&!MobiDbUtility.isDocRefreshedOnce()){
			docbuilder.append("freshCopy=\"true\"");
			}
			
			docbuilder.append(" reportId=\"" + drillDefList.get(0).getReportId() + "\" ");
			
			docbuilder.append(">");

			docbuilder.append("<drill");
			
			docbuilder.append(" repId=\"");
			docbuilder.append(drillDefList.get(0).getReportId());
			docbuilder.append("\"");
			
			docbuilder.append(" blkId=\"");
			docbuilder.append(drillDefList.get(0).getParentBid());
			docbuilder.append("\"");
			
			docbuilder.append(" dpDir=\"");
			docbuilder.append(drillDirection);
			docbuilder.append("\"");
			
			docbuilder.append(" ctx=\"");
			docbuilder.append(Utility.encodeXMLAttributeValue(repId));
			docbuilder.append("\"");
			
			docbuilder.append(">");
			
			// Only definitions whose direction matches drillDirection, ignoring case, are written;
			// if none match, the drill element has no drillPath children.
			for (DrillDefinition drillDef : drillDefList) {
				if (drillDef.getDrillDirection().equalsIgnoreCase(drillDirection)) {
					
					docbuilder.append("<drillPath");
					
					docbuilder.append(" to=\"");
					docbuilder.append(drillDef.getToObject());	
					docbuilder.append("\"");
					
					docbuilder.append(" from=\"");
					docbuilder.append(drillDef.getFromObject());
					docbuilder.append("\"");
					
					docbuilder.append(" hid=\"");
					docbuilder.append(drillDef.getHierarchyId());
					docbuilder.append("\"");
					
					docbuilder.append("/>");
				}
			}
			
			docbuilder.append("</drill>");
			docbuilder.append("</drilldocument>");			
			
			StringBuilder sb = new StringBuilder();
			
			sb.append("message=");
			sb.append("GetDocumentContentMessage");
			String version =((MobiContext)context.getApplicationContext()).getProductVersion();
			boolean istcttoff = Utility.istcttoff(Utility.getProductMajorVersion(context),version);
		    sb.append(istcttoff?"&tctt=off&requestSrc=":"&tctt=on&requestSrc=");
		    sb.append(UIUtility.isHoneycombTablet(context)?"androidtablet":"androidphone");
			sb.append("&packed=true");
			sb.append("&data=");
			sb.append(URLEncoder.encode(docbuilder.toString(), "UTF-8"));
			return sb.toString();
		
	}

	public void setAddHome(boolean isAddHome) {
		this.isAddHome = isAddHome;
	}

	public void setFromDrill(boolean isFromDrill) {
		this.isFromDrill = isFromDrill;
	}

	public void setFreshCopy(boolean isFreshCopy) {
		this.isFreshCopy = isFreshCopy;
	}

	public void setFetchLatestInstance(boolean fetchLatestInstance) {
		this.fetchLatestInstance = fetchLatestInstance;
	}
	public void setReportIdToBeDownloaded(int iReportIdToBeDownloaded)
	{
		reportIdToBeDownloaded = iReportIdToBeDownloaded;
	}
	public int getReportIdToBeDownloaded()
	{
		return reportIdToBeDownloaded;
	}
	public void setGeoMapPopOverReport(boolean isPopOverReport)
	{
		isGeoMapPopOverReport = isPopOverReport;
	}
	public boolean isGeoMapPopOverReport()
	{
		return isGeoMapPopOverReport;
	}
	public void setSnapshotDoc(boolean val) {
		this.isSnapshotDoc=val;
	} 
	public boolean isSnapshotDoc () {
		return this.isSnapshotDoc;
	}
}
