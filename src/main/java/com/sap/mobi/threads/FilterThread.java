/*
 * Runs one filter request for a report on a background thread and reports the outcome to the
 * caller's Handler as integer message codes. run locks screen rotation and calls
 * sendFilterRequest. That method either replays a cached response file, or builds the request text
 * with FilterMessage and posts it, either to responseHandler for a later callback or synchronously
 * followed by onResponseReceived. onResponseReceived reads and parses the response with XMLParser.
 * The first time a filtered request succeeds, it also stores an encrypted zipped copy of the
 * response as a Snapshot in the application's shared map. Setters such as setPageZone,
 * setHasSection and setInstance feed the request, so they must be called before start.
 */
package com.sap.mobi.threads;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.connections.BaseConnection;
import com.sap.mobi.data.model.FilterElement;
import com.sap.mobi.data.model.FormTarget;
import com.sap.mobi.data.model.PageZone;
import com.sap.mobi.data.model.Snapshot;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.providers.MobiDbUtility;
import com.sap.mobi.utils.FileUtility;
import com.sap.mobi.utils.ServiceConnector;
import com.sap.mobi.utils.UIUtility;
import com.sap.mobi.utils.Utility;
import com.sap.server.messages.FilterMessage;
import com.sap.xml.biviewer.parsing.XMLParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

public class FilterThread extends Thread
{
	String					sessionKey;
	String					documentId;
	String					docFormat;
	int						repId;
	/**
	 * Request text built in sendFilterRequest and reused as the key of the shared snapshot map. On
	 * the cached-response path it is never assigned, so lookups use null.
	 */
	String					requestKey;
	ArrayList<FilterElement>		filters;
	ArrayList<FormTarget>		targets;
	Context					context;
	int						blockId;
	Handler					handler;
	ArrayList<String>		formIds;
	boolean					clearFilters	= false;
	boolean					cachedResponse;
	String					cacheFileName;
	HashMap< Integer, ArrayList<FilterElement>>		 targetFilterMap;
	/**
	 * Loaded from MobiContext on each onResponseReceived call, so it is the application's shared
	 * map and not a per-thread copy.
	 */
	HashMap< String, Snapshot>  snapshotCache;
	boolean					skipSnapshot;
	boolean					hasSection;
	PageZone				pageZone;
	/**
	 * Only the first constructor sets it; it reaches FilterMessage only through the block form of
	 * the request.
	 */
	ArrayList<Boolean>		filterStates;
	SDMLogger				logger;
	boolean instance;
	/**
	 * Volatile so that a stop requested from another thread through setRunningRequired is seen by
	 * this worker and by responseHandler callbacks.
	 */
	private volatile boolean	running	= true;
	private String			TAG		= "FilterThread";
	
	/**
	 * Block constructor: targets stays null, which later selects the block form of
	 * FilterMessage.getMessage.
	 */
	public FilterThread(String documentId, int repId, String sessionKey, ArrayList<FilterElement> filters, int blockId, Context context, Handler handler,
			boolean cachedResponse, String cacheFileName,
			boolean skipSnapshot, String docFormat, ArrayList<Boolean> filterStates)
	{
		this.documentId = documentId;
		this.repId = repId;
		this.sessionKey = sessionKey;
		this.filters = filters;
		this.blockId = blockId;
		this.context = context;
		this.handler = handler;
		this.cachedResponse = cachedResponse;
		this.cacheFileName = cacheFileName;
		this.skipSnapshot = skipSnapshot;
		this.docFormat = docFormat;
		this.filterStates = filterStates;
		logger = SDMLogger.getInstance(context);
	}
	
	/**
	 * Form-target constructor: blockId stays 0 and filterStates stays null; a non-null targets
	 * list selects the target form of the request.
	 */
	public FilterThread(String documentId, int repId, String sessionKey, ArrayList<FilterElement> filters, ArrayList<FormTarget> targets, HashMap< Integer, ArrayList<FilterElement>> targetFilterMap,
						Context context, Handler handler,
						boolean cachedResponse, String cacheFileName,
						boolean skipSnapshot, String docFormat)
	{
		this.documentId = documentId;
		this.repId = repId;
		this.sessionKey = sessionKey;
		this.filters = filters;
		this.context = context;
		this.handler = handler;
		this.targets = targets;
		this.targetFilterMap = targetFilterMap;
		this.cachedResponse = cachedResponse;
		this.cacheFileName = cacheFileName;
		this.skipSnapshot = skipSnapshot;
		this.docFormat = docFormat;
		logger = SDMLogger.getInstance(context);
	}
	
	/**
	 * Created during construction with the no-argument Handler constructor, so callbacks run on
	 * the constructing thread's Looper, not on this worker thread.
	 */
	Handler				responseHandler	= new Handler()
										{
											@Override
											public void handleMessage(Message msg)
											{
												// Code 26 forwards 30 and processes the response
												// only while running. Any other code is turned into
												// 21, carrying the server's message under
												// "docOpenFailure".
												if (msg.what == 26)
												{
													if (!running)
													{
														return;
													}
													handler.sendEmptyMessage(30);
													onResponseReceived();
												}
												else
												{
													
													ServiceConnector conn = ServiceConnector.getInstance(context, false);
													Message message = new Message();
													Bundle bundle = new Bundle();
													message.what = 21;
													bundle.putString("docOpenFailure", conn.getServerResponse().getMessage());
													message.setData(bundle);
													handler.sendMessage(message);
												}
											}
										};
	
	/**
	 * Picks one of three input sources: a cached file, the live stream read directly when the
	 * request key already has a snapshot, or a fully buffered copy of the live stream for a new
	 * key. It then parses the input and sends 20 on success or 21 on any failure.
	 */
	private void onResponseReceived()
	{
		
		InputStream in = null;
		InputStream serverIn = null;
		ByteArrayInputStream in1 = null;
		try
		{
			ServiceConnector conn = ServiceConnector.getInstance(context, false);
			MobiContext   applicaitonContext = (MobiContext) context.getApplicationContext();
			snapshotCache = applicaitonContext.getFilterresponseDataMap();
			
			// A request already in the snapshot map, or a cached response, needs no second
			// in-memory copy because no snapshot will be written for it.
			if(null!=snapshotCache.get(requestKey) || cachedResponse)
				
			{
				if (cachedResponse)
				{
					// Decrypts the cache file before unzipping. The unzipped text is turned back
					// into bytes with the platform default charset.
					FileUtility.decriptDataFile(cacheFileName, context);
					StringBuffer buffer = FileUtility.unZipDataFile(cacheFileName);
					in = new ByteArrayInputStream(buffer.toString().getBytes());
				}
				
				else
				{
					
					in = conn.getServerResponse().getInputStream();
					
				}
			}
			else
			{
				
			// A new request is buffered in full, because the parser consumes one stream and the
			// snapshot writer needs the same bytes again.
			serverIn = conn.getServerResponse().getInputStream();
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			
			try
			{
				byte[] data = new byte[1024];
				int count;
				
				// Copies in 1024-byte chunks until read returns -1; a read of 0 bytes writes
				// nothing and the loop continues.
				while ((count = serverIn.read(data)) > -1)
				{
					baos.write(data, 0, count);
				}
				
				baos.flush();
				// in1 and in are separate streams over the same bytes, so parsing in does not
				// exhaust the copy used for the snapshot.
				in1 = new ByteArrayInputStream(baos.toByteArray());
				
				in = new ByteArrayInputStream(baos.toByteArray());
			}
			catch (Exception e)
			{
				logger.e(TAG,Arrays.toString(e.getStackTrace()));
				// Nulling both streams makes the in != null check below report 21 with an empty
				// bundle.
				in1 = null;
				in = null;
			}
			
			}
					
			if (in != null)
			{
				XMLParser parser = new XMLParser(context);
			     
				// setAction(38) is applied only for non-instance documents; repId is set in both
				// cases.
				if(!this.instance)
				{
					parser.setAction(38);
				}
				
				parser.setRepId(repId);
								
			     
				if (parser.parseXML(in, cachedResponse, docFormat, 38))
				{
					
					
					// A snapshot is written only the first time a request key is seen; later
					// responses for the same key are parsed but not stored again.
					if(null == snapshotCache.get(requestKey))
						
					{
					
					
					// Requires all of these: a freshly buffered response, skipSnapshot false, and
					// at least one filter. It also requires that the app is not following an
					// open-document link, or that the open-document stack is empty.
					if(null!=in1 && !skipSnapshot && null!=filters && filters.size()>0 && ( (!(((MobiContext)context.getApplicationContext()).isOpenDocumentLink()))  || (((MobiContext)context.getApplicationContext()).isOpenDocumentLink() && ((MobiContext)context.getApplicationContext()).sizeOfOpenDocStack()==0)))
					{
						// cache the filtered response as an encrypted snapshot file
						
						int i =1;
						String fileName = "snapshotopData/myfile";
						
						File documentPreviewDir = context.getDir("SnapShotCache", Context.MODE_PRIVATE);
						File snapshotopData = new File(documentPreviewDir+"/"+"snapshotopData");
						// Finds the first unused file index: if myfile1.encr and myfile2.encr
						// exist, i ends at 3.
						while (new File(snapshotopData+"/myfile"+i+".encr").exists())
						{
							i++;
						}
						fileName = fileName +i;
						// The Snapshot records the path without an extension. The path returned by
						// writeToZipFile is the one that gets encrypted, and any file left at the
						// plain path is then deleted.
						String Snapshotlocation = context.getDir("SnapShotCache", Context.MODE_PRIVATE).getPath()+"/"+fileName;
						String snapshotlocation = FileUtility.writeToZipFile(in1, context.getDir("SnapShotCache", Context.MODE_PRIVATE).getPath()+"/"+"snapshotopData",
								"myfile"+i);
						FileUtility.encriptDataFile(snapshotlocation, context);
						File f = new File(documentPreviewDir+"/"+fileName);
                    	if(f.exists())
						{
							f.delete();
						}
						Snapshot snap =  new Snapshot();
						snap.setRequestparam(requestKey);
						snap.setCachelocation(Snapshotlocation);
						snap.setBlockid(String.valueOf(blockId));
						snap.setReportid(String.valueOf(repId));
						SimpleDateFormat timeStampFormat = new SimpleDateFormat( "ddMMyyyyhhmmss" );
						
						snap.setTimestamp(timeStampFormat.format(new Date())); 
						
						// Serialises every filter as op=…/name=…/type=…/value=v1%v2%, with
						// min%max% appended for slider widgets. The trailing character of each
						// entry is then replaced by ';'. Example: operator EQ, name Country, type
						// LIST, values A and B gives "op=EQ/name=Country/type=LIST/value=A%B;".
						String filterDisplayInfo = null;
						for(FilterElement filter : filters)
						{
							if(null == filterDisplayInfo)
							{
								filterDisplayInfo = "op="+filter.getOperator()+"/";
							}
							else
							{
								filterDisplayInfo = filterDisplayInfo +"op="+filter.getOperator()+"/";
							}
							filterDisplayInfo= filterDisplayInfo +"name="+filter.getName()+"/";
							filterDisplayInfo= filterDisplayInfo +"type="+filter.getWidgetType()+"/";
							filterDisplayInfo= filterDisplayInfo +"value=";
							for(String value : filter.getSelectedValues())
							{
								filterDisplayInfo= filterDisplayInfo + value + "%";
							}
							if(filter.getWidgetType().equals("SLIDER") || filter.getWidgetType().equals("MULTIPLE_SLIDER"))
							{
								filterDisplayInfo= filterDisplayInfo + filter.getSliderMin()+"%"+filter.getSliderMax()+"%";
							}
							if(filterDisplayInfo!=null)
							{
								filterDisplayInfo = filterDisplayInfo.substring(0, filterDisplayInfo.length()-1);
							}
							filterDisplayInfo =  filterDisplayInfo+";";
						}
						
						// Drops the final ';', so the example above is stored as
						// "op=EQ/name=Country/type=LIST/value=A%B".
						String finalInfo= filterDisplayInfo.substring(0, filterDisplayInfo.length()-1);
					
						snap.setAdditionalinfo(finalInfo);
						snapshotCache.put(requestKey, snap);
						// Writes the map back to MobiContext after adding the snapshot to it.
						applicaitonContext.setFilterresponseDataMap(snapshotCache);	
						
						
						
					}
					}
					// Success is reported after any parse that passes, whether or not a snapshot
					// was written.
					handler.sendEmptyMessage(20);
				}
				
				else
				{
					Message message = new Message();
					Bundle bundle = new Bundle();
					message.what = 21;
					bundle.putString("docOpenFailure", parser.getErrorMsg());
					message.setData(bundle);
					handler.sendMessage(message);
				}
				
			}
			
			else
			{
				// Reached when buffering the response failed; the failure is sent with an empty
				// bundle.
				Message message = new Message();
				Bundle bundle = new Bundle();
				message.what = 21;
				message.setData(bundle);
				handler.sendMessage(message);
			}
			
		}
		
		catch (Exception e)
		{
			// Exceptions are logged and reported to handler as 21.
			logger.e(TAG,Arrays.toString(e.getStackTrace()));
			Message message = new Message();
			message.what = 21;
			message.setData(new Bundle());
			handler.sendMessage(message);
		}
		finally
		{
			// All three streams are closed here on every path, including after exceptions.
			Utility.closeStream(in);
			Utility.closeStream(serverIn);
			Utility.closeStream(in1);
		}
	}
	
	/**
	 * A cached response skips the network and the running checks and goes straight to parsing.
	 */
	private void sendFilterRequest()
	{
		if (cachedResponse)
		{
			onResponseReceived();
		}
		
		else
		{
			try
			{
				ServiceConnector serviceConnector = ServiceConnector.getInstance(context, false);
				if (!running)
				{
					return;
				}
				
				BaseConnection connection = ( (MobiContext) context.getApplicationContext() ).getConnDtl();
				
				// For instance documents, the stored instance id replaces documentId when one
				// exists, and every later request uses it.
				if(this.instance && MobiDbUtility.getInstanceDocId(documentId)!=null)
				{
					documentId  =  MobiDbUtility.getInstanceDocId(documentId);
				}
				// When bit 0x1000 of the connection's supported type is set, the post is
				// asynchronous. The result then arrives in responseHandler, and 30 is sent both
				// here and again when code 26 arrives.
				if ( (Utility.getSupType(connection.getType()) & 0x1000) == 4096)
				{
					
					if(targets == null)
					{
						requestKey = FilterMessage.getMessage(documentId, repId, sessionKey, filters, blockId, pageZone, hasSection, targetFilterMap, context,
								filterStates);
					    serviceConnector.postDataThrouSUP(responseHandler, requestKey, 600000);
					}
					else
					{
						requestKey = FilterMessage.getMessage(documentId, repId, sessionKey, filters, targets, targetFilterMap, pageZone, hasSection,context);
			            serviceConnector.postDataThrouSUP(responseHandler, requestKey, 600000);
					}
					if (!running)
					{
						
						return;
					}
					handler.sendEmptyMessage(30);
				}
				
				else
				{
					// Without targets, the block form is used if filters exist. Otherwise the
					// target form is used, with null filters and targets.
					if (targets == null)
					{
						if (filters != null)
						{
							requestKey = FilterMessage.getMessage(documentId, repId, sessionKey, filters, blockId, pageZone, hasSection, targetFilterMap, context,
									filterStates);
						}
						else
						{
							requestKey = FilterMessage.getMessage(documentId, repId, sessionKey, filters, targets, targetFilterMap, pageZone, hasSection,context);
						}
					}
					else
					{
						requestKey = FilterMessage.getMessage(documentId, repId, sessionKey, filters, targets, targetFilterMap, pageZone, hasSection,context);
					}
					
					// The response is parsed right after postData returns, on this worker thread,
					// unless the thread was stopped in between.
					serviceConnector.postData(requestKey, 600000);
					
					if (!running)
					{
						return;
					}
					
					handler.sendEmptyMessage(30);
					
					onResponseReceived();
				}
				
			}
			
			catch (UnsupportedEncodingException e)
			{
				// This exception is only logged; the handler receives no message.
				logger.e("",Arrays.toString(e.getStackTrace()));
			}
		}
		
	}
	
	public int getBlockId()
	{
		return blockId;
	}
	
	public ArrayList<FilterElement> getFilters()
	{
		return filters;
	}
	
	public ArrayList<String> getFormIds()
	{
		return formIds;
	}
	
	public int getRepId()
	{
		return repId;
	}
	
	public ArrayList<FormTarget> getTargets()
	{
		return targets;
	}
	
	public boolean isClearFilters()
	{
		return clearFilters;
	}
	
	public boolean isInstance() {
		return instance;
	}

	/**
	 * Returns before locking rotation if the thread was already stopped before it started.
	 */
	@Override
	public void run()
	{
		super.run();
		if (!running)
		{
			return;
		}
		UIUtility.lockScreenRotation(context);
		sendFilterRequest();
	}
	
	public void setBlockId(int blockId)
	{
		this.blockId = blockId;
	}
	
	public void setClearFilters(boolean clearFilters)
	{
		this.clearFilters = clearFilters;
	}
	
	public void setFormIds(ArrayList<String> formIds)
	{
		this.formIds = formIds;
	}
	
	public void setHasSection(boolean hasSection)
	{
		this.hasSection = hasSection;
	}
	
	public void setInstance(boolean instance) {
		this.instance = instance;
	}

	public void setPageZone(PageZone pageZone)
	{
		this.pageZone = pageZone;
	}
	
	/**
	 * Setting false makes each later running check return early without sending further results.
	 */
	public void setRunningRequired(boolean running)
	{
		this.running = running;
		
	}
	
	public void setTargetFilterMap(HashMap< Integer, ArrayList<FilterElement>> targetFilterMap)
	{
		this.targetFilterMap = targetFilterMap;
	}
}
