/*
 * Turns an open-document request string into a GeoOpenDocObject. A string without '&' is read as a
 * slash-separated document id, report name and report part, and is rebuilt as a query string.
 * Otherwise the key=value pairs are scanned for the report name, report part and document id.
 */
package com.sap.mobi.geo;

import com.sap.mobi.logger.SDMLogger;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class GeoUtility {


	public static GeoOpenDocObject createOpenDocObject( String requestStr, SDMLogger logger, int repeatCounter )
	{			
		final String TAG = GeoUtility.class.getName() + " :::: ";
		
		GeoOpenDocObject odoc = new GeoOpenDocObject();		
		odoc.setPosition( repeatCounter );
		String[] params = requestStr.split( "&" );
		// A string with no '&' splits into a single piece equal to itself, which selects the slash
		// format. Example: ABC/Sales/P1 becomes
		// iDocID=ABC&sIDType=CUID&sType=wid&sReportName=Sales&sReportPart=P1; segments after the
		// third are ignored.
		if( params.length == 1 && params[0].equals(requestStr) )
		{
			String[] valueStr = requestStr.split( "/" );
			String encodedRequestStr = "";
			for( int i = 0; i < valueStr.length; i++ )
			{
				if( i == 0 )
				{
					odoc.setDoc_id( valueStr[i] );
					encodedRequestStr += "iDocID=" + valueStr[i] + "&" + "sIDType=CUID&sType=wid";					
				}
				else
				{
					try {
						if( i == 1 )
						{
							// The object receives the URL-decoded name while the rebuilt query
							// keeps the segment as given; a decode failure is logged and the
							// default name stays.
							odoc.setReportName( (URLDecoder.decode( valueStr[i], "UTF-8" )) );
							encodedRequestStr += "&sReportName=" + valueStr[i];
						}						
						else if( i == 2 )
						{
							odoc.setReportPartName( (URLDecoder.decode( valueStr[i], "UTF-8" )) );
							encodedRequestStr += "&sReportPart=" + valueStr[i];
						}
						
					} catch (UnsupportedEncodingException e1) {
						logger.e(TAG, e1.getLocalizedMessage() );
					} catch (IllegalArgumentException e1) {
						logger.e(TAG, e1.getLocalizedMessage() );
					}
				}
			}
			requestStr = encodedRequestStr;
		}
		else
		{
			for( int i = 0; i < params.length; i++ )
			{						
				// sReportName is tested before sReportPart, and each pair is matched by substring
				// anywhere in it.
				if( params[i].contains( "sReportName" ) )
				{
					String[] reportName = params[i].split("=");
					try {
						// Only the text between the first and second '=' is used; a pair with no
						// '=' throws, is logged, and leaves the default.
						String report_name = URLDecoder.decode( reportName[1], "UTF-8" );
						odoc.setReportName( report_name );
					} catch (Exception e) {
						logger.e(TAG, e.getLocalizedMessage());
					}					
				}
				else if( params[i].contains( "sReportPart" ) )
				{
					String[] reportPart = params[i].split("=");
					try {
						String report_part_name = URLDecoder.decode( reportPart[1], "UTF-8" );
						odoc.setReportPartName( report_part_name );
					} catch (Exception e) {
						logger.e(TAG, e.getLocalizedMessage());
					}							
				}
				else if( params[i].contains( "iDocID" ) )
				{
					String[] docIDstr = params[i].split("=");
					// iDocID= with nothing after it splits into one piece and gives an empty id.
					if( docIDstr.length == 1 )
					{
						odoc.setDoc_id( "" );
					}
					else
					{
						String doc_id = params[i].split( "=" )[1];
						odoc.setDoc_id( doc_id );
					}						
				}					
			}
		}
		
		// The stored URL is the rebuilt query for the slash format and the unchanged input
		// otherwise.
		odoc.setUrl( requestStr );		
		
		return odoc;
	}
}
