package com.sap.server.messages;

import android.content.Context;

import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.data.model.FilterElement;
import com.sap.mobi.data.model.FormTarget;
import com.sap.mobi.data.model.PageZone;
import com.sap.mobi.data.model.PageZoneElement;
import com.sap.mobi.utils.UIUtility;
import com.sap.mobi.utils.Utility;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class FilterMessage {

	// Walks nested sections/bags and writes the filter nodes for the matched target blocks.
	private static void formRequestForRELSection(
			ArrayList<FilterElement> listFilterElements,
			ArrayList<FormTarget> listTarget,
			HashMap<Integer, ArrayList<FilterElement>> mapNeedQuery,
			PageZoneElement mDocumentPageZoneElement, Context mContext,
			StringBuilder sb, ArrayList<Integer> listSelFElementMatchedId) {

		if (mDocumentPageZoneElement == null
				|| mDocumentPageZoneElement.getElements().isEmpty()) {
			return;
		}

		for (PageZoneElement pzElement : mDocumentPageZoneElement.getElements()) {

			if (!pzElement.getEleType().equals("block")) {
				sb.append("<element bid=\"");
				sb.append(pzElement.getBlockId());
				sb.append("\"");
				sb.append(" name=\" \"");
				if (pzElement.getElements().isEmpty()) {
					sb.append("/>");
				} else {
					sb.append(">");
				}
			}

			if (listTarget != null) {
				for (FormTarget fTarget : listTarget) {

					if (pzElement.getBlockId().equals(fTarget.getBlockId())) {
						listSelFElementMatchedId.add(Integer.parseInt(fTarget
								.getBlockId()));
						if (pzElement.getEleType().equals("block")) {
							sb.append("<element bid=\"");
							sb.append(fTarget.getBlockId());
							sb.append("\" name=\" \">");
						}
						sb.append("<filternode combination=\"AND\">");
						for (FilterElement fElement : listFilterElements) {
							sb.append("<filterelement");
							sb.append(" id=\"");
							sb.append(fElement.getFilterId());
							sb.append("\"");
							sb.append(" name=\"");
							sb.append(Utility.encodeXMLAttributeValue(fElement.getName()));
							sb.append("\"");
							sb.append(" operator=\"");
							sb.append(fElement.getOperator());
							sb.append("\"");
							sb.append(" customId=\"");
							sb.append(fElement.getCustomId());
							sb.append("\"");
							sb.append(" customType=\"inputform\">");

							Iterator<String> itrVal = fElement.getValues()
									.iterator();
							while (itrVal.hasNext()) {
								sb.append("<value>");
								sb.append(Utility.encodeXMLAttributeValue(itrVal
										.next()));
								sb.append("</value>");
							}

							sb.append("</filterelement>");
						}

						if (mapNeedQuery != null
								&& mapNeedQuery.get(Integer.parseInt(fTarget
										.getBlockId())) != null) {

							ArrayList<FilterElement> listAllValsIds = mapNeedQuery
									.get(Integer.parseInt(fTarget.getBlockId()));

							if (listAllValsIds != null) {

								for (FilterElement fElement : listAllValsIds) {
									sb.append("<filterelement");
									sb.append(" id=\"");
									sb.append(fElement.getFilterId());
									sb.append("\"");
									sb.append(" name=\"");
									sb.append(Utility.encodeXMLAttributeValue(fElement
											.getName()));
									sb.append("\"");
									sb.append(" operator=\"");
									sb.append(fElement.getOperator());
									sb.append("\"");
									sb.append(" customId=\"");
									sb.append(fElement.getCustomId());
									sb.append("\"");
									sb.append(" customType=\"inputform\">");

									Iterator<String> itrVal = fElement
											.getValues().iterator();
									while (itrVal.hasNext()) {
										sb.append("<value>");
										sb.append(Utility
												.encodeXMLAttributeValue(itrVal.next()));
										sb.append("</value>");
									}

									sb.append("</filterelement>");
								}
							}
						}

						sb.append("</filternode>");

						sb.append("</element>");
						break;
					}

				}

				if ((listTarget != null && listSelFElementMatchedId.size() == listTarget
						.size())
						|| (mapNeedQuery != null && listSelFElementMatchedId
								.size() == mapNeedQuery.size())) {
					break;
				} else {
					if (pzElement.getEleType().equals("section")
							|| pzElement.getEleType().equals("bag")) {
						FilterMessage.formRequestForRELSection(
								listFilterElements, listTarget, mapNeedQuery,
								pzElement, mContext, sb, listSelFElementMatchedId);
					}
				}

			} else if (mapNeedQuery != null && !mapNeedQuery.isEmpty()) {
				if (mapNeedQuery.containsKey(Integer.parseInt(pzElement
						.getBlockId()))) {
					if (pzElement.getEleType().equals("block")) {
						sb.append("<element bid=\"");
						sb.append(pzElement.getBlockId());
						sb.append("\" name=\" \">");
					}
					listSelFElementMatchedId.add(Integer.parseInt(pzElement
							.getBlockId()));
					sb.append("<filternode combination=\"AND\">");
					ArrayList<FilterElement> listAllValsIds = mapNeedQuery
							.get(Integer.parseInt(pzElement.getBlockId()));

					for (FilterElement fElement : listAllValsIds) {
						sb.append("<filterelement");
						sb.append(" id=\"");
						sb.append(fElement.getFilterId());
						sb.append("\"");
						sb.append(" name=\"");
						sb.append(Utility.encodeXMLAttributeValue(fElement.getName()));
						sb.append("\"");
						sb.append(" operator=\"");
						sb.append(fElement.getOperator());
						sb.append("\"");
						sb.append(" customId=\"");
						sb.append(fElement.getCustomId());
						sb.append("\"");
						sb.append(" customType=\"inputform\">");

						Iterator<String> itrVal = fElement.getValues()
								.iterator();
						while (itrVal.hasNext()) {
							sb.append("<value>");
							sb.append(Utility.encodeXMLAttributeValue(itrVal.next()));
							sb.append("</value>");
						}

						sb.append("</filterelement>");

					}
					sb.append("</filternode>");

					if (pzElement.getEleType().equals("block")) {
						sb.append("</element>");
					}
				}

				if ((listTarget != null && listSelFElementMatchedId.size() == listTarget
						.size())
						|| (mapNeedQuery != null && listSelFElementMatchedId
								.size() == mapNeedQuery.size())) {
					if (pzElement.getEleType().equals("section")
							|| pzElement.getEleType().equals("bag")) {
						sb.append("</element>");
					}
					break;
				}

				if (pzElement.getEleType().equals("section")
						|| pzElement.getEleType().equals("bag")) {
					FilterMessage.formRequestForRELSection(
							listFilterElements, listTarget, mapNeedQuery,
							pzElement, mContext, sb, listSelFElementMatchedId);
				}

			}

			if ((listTarget != null && listSelFElementMatchedId.size() == listTarget
					.size())
					|| (mapNeedQuery != null && listSelFElementMatchedId.size() == mapNeedQuery
							.size())) {
				break;
			}
		}

		sb.append("</element>");

	}

	// Walks nested sections/bags and writes the selected filter values for the matching blocks.
	private static void formRequestForSection(
			ArrayList<FilterElement> listFilterElements, int pageZoneBlockID,
			PageZoneElement mDocumentPageZoneElement, Context mContext,
			StringBuilder sb, ArrayList<Integer> listSelFElementMatchedId,
			HashMap<Integer, ArrayList<FilterElement>> mapNeedQuery) {
		if (mDocumentPageZoneElement == null) {
			return;
		}

		for (PageZoneElement pzElement : mDocumentPageZoneElement.getElements()) {

			if (!pzElement.getEleType().equals("block")) {
				sb.append("<element bid=\"");
				sb.append(pzElement.getBlockId());
				sb.append("\"");
				sb.append(" name=\" \"");
				if (pzElement.getElements().isEmpty()) {
					sb.append("/>");
				} else {
					sb.append(">");
				}
			}

			if (mapNeedQuery.containsKey(Integer.parseInt(pzElement
					.getBlockId()))) {
				if (Integer.parseInt(pzElement.getBlockId()) == pageZoneBlockID
						|| (Integer.parseInt(pzElement.getBlockId()) != pageZoneBlockID && pzElement
								.getEleType().equals("section"))) {
					if (pzElement.getEleType().equals("block")) {
						sb.append("<element bid=\"");
						sb.append(pzElement.getBlockId());
						sb.append("\" name=\" \">");
					}
					sb.append("<filternode combination=\"AND\">");
					ArrayList<FilterElement> listAllValsIds = mapNeedQuery
							.get(Integer.parseInt(pzElement.getBlockId()));
					for (FilterElement fElement : listAllValsIds) {
						listSelFElementMatchedId.add(Integer.parseInt(pzElement
								.getBlockId()));

						if (!fElement.isMultiSelection()
								&& fElement.getValues().size() > 1) {
							continue;
						}

						sb.append("<filterelement");
						sb.append(" id=\"");
						sb.append(fElement.getFilterId());
						sb.append("\"");
						sb.append(" name=\"");
						sb.append(Utility.encodeXMLAttributeValue(fElement.getName()));
						sb.append("\"");
						sb.append(" operator=\"");
						sb.append(fElement.getOperator());
						sb.append("\"");
						sb.append(" customId=\"");
						sb.append(fElement.getCustomId());
						sb.append("\"");
						sb.append(" customType=\"inputform\">");

						Iterator<String> itrVal = fElement.getSelectedValues()
								.iterator();

						int i = 0;
						boolean prsentRowIndex = false;

						if (fElement.getSelectedKeys() != null
								&& !fElement.getSelectedKeys().isEmpty()
								&& fElement.getSelectedValues().size() == fElement
										.getSelectedKeys().size()) {
							prsentRowIndex = true;
						}

						while (itrVal.hasNext()) {
							sb.append("<value");
							if (prsentRowIndex) {
								sb.append(" rowindex =\"");
								sb.append(Utility.encodeXMLAttributeValue(fElement
										.getSelectedKeys().get(i)));
								sb.append("\"");
								i++;
							}

							sb.append(">");
							sb.append(Utility.encodeXMLAttributeValue(itrVal.next()));
							sb.append("</value>");
						}
						sb.append("</filterelement>");
					}
					sb.append("</filternode>");

					if (pzElement.getEleType().equals("block")) {
						sb.append("</element>");
					}

					if (listSelFElementMatchedId.size() == listFilterElements
							.size()) {
						if (pzElement.getEleType().equals("section")
								|| pzElement.getEleType().equals("bag")) {
							sb.append("</element>");
						}
						break;
					}
				}
			}

			if (listSelFElementMatchedId.size() != listFilterElements.size()) {
				if (pzElement.getEleType().equals("section")
						|| pzElement.getEleType().equals("bag")) {
					FilterMessage.formRequestForSection(listFilterElements,
							pageZoneBlockID, pzElement, mContext, sb,
							listSelFElementMatchedId, mapNeedQuery);
				}
			} else {
				if (pzElement.getEleType().equals("section")
						|| pzElement.getEleType().equals("bag")) {
					sb.append("</element>");
				}
				break;
			}
		}

		sb.append("</element>");

	}

	public static String getMessage(String documentID, int reportID,
			String reportName, ArrayList<FilterElement> listFilterElements,
			int pageZoneBlockID, PageZone pageZone, boolean isfromBookmark,
			HashMap<Integer, ArrayList<FilterElement>> mapNeedQuery,
			Context mContext, ArrayList<Boolean> arrySelectedAll)
			throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		sb.append("<document id = \"");
		sb.append(documentID);
		sb.append("\" fetchStructure=\"true\" reportId=\"");
		sb.append(reportID);
		sb.append("\">");
		sb.append("<reports>");
		sb.append("<report id=\"");
		sb.append(reportID);
		sb.append("\" name=\"");
		sb.append(Utility.encodeXMLAttributeValue(reportName));
		sb.append("\">");

		boolean isFilterNodeInsideAggregation = false;

		if (pageZoneBlockID == 0) {
			sb.append("<filternode combination=\"AND\">");
			int i = 0;
			for (FilterElement fElement : listFilterElements) {

				Boolean allSelected = arrySelectedAll.get(i);
				i++;

				if (!fElement.isMultiSelection()
						&& fElement.getValues().size() > 1) {
					continue;
				}

				sb.append("<filterelement");
				sb.append(" id=\"");
				sb.append(fElement.getFilterId());
				sb.append("\"");
				sb.append(" name=\"");
				sb.append(Utility.encodeXMLAttributeValue(fElement.getName()));
				sb.append("\"");
				sb.append(" operator=\"");
				sb.append(fElement.getOperator());
				sb.append("\"");
				sb.append(" customId=\"");
				sb.append(fElement.getCustomId());
				sb.append("\"");
				sb.append(" customType=\"inputform\">");

				Iterator<String> itrVal = fElement.getSelectedValues()
						.iterator();

				boolean presentRowIndex = false;

				if (fElement.getSelectedKeys() != null
						&& !fElement.getSelectedKeys().isEmpty()
						&& fElement.getSelectedValues().size() == fElement
								.getSelectedKeys().size()) {
					presentRowIndex = true;
				}

				// Several values with everything selected are sent as a single "All Values" entry
				if (fElement.getSelectedValues().size() > 1 && allSelected) {
					sb.append("<value>");
					sb.append("All Values");
					sb.append("</value>");
				} else {
					int k = 0;
					while (itrVal.hasNext()) {

						sb.append("<value");
						if (presentRowIndex) {
							sb.append(" rowindex =\"");
							sb.append(Utility.encodeXMLAttributeValue(fElement
									.getSelectedKeys().get(k)));
							sb.append("\"");
							k++;
						}

						sb.append(">");
						sb.append(Utility.encodeXMLAttributeValue(itrVal.next()));
						sb.append("</value>");
					}
				}

				sb.append("</filterelement>");
			}
			sb.append("</filternode>");

			isFilterNodeInsideAggregation = true;
		}

		sb.append("<pagezone type=\"body\">");

		if (!isFilterNodeInsideAggregation) {
			ArrayList<PageZoneElement> mPageZoneElements = null;
			if (pageZone == null || !isfromBookmark) {
				mPageZoneElements = null;
			} else {
				mPageZoneElements = pageZone.getPageZoneElements();
			}

			if (mPageZoneElements == null || mPageZoneElements.isEmpty()) {
				sb.append("<element bid=\"");
				sb.append(pageZoneBlockID);
				sb.append("\" name=\" \">");
				sb.append("<filternode combination=\"AND\">");
				for (FilterElement fElement : listFilterElements) {

					if (!fElement.isMultiSelection()
							&& fElement.getValues().size() > 1) {
						continue;
					}

					sb.append("<filterelement");
					sb.append(" id=\"");
					sb.append(fElement.getFilterId());
					sb.append("\"");
					sb.append(" name=\"");
					sb.append(Utility.encodeXMLAttributeValue(fElement.getName()));
					sb.append("\"");
					sb.append(" operator=\"");
					sb.append(fElement.getOperator());
					sb.append("\"");
					sb.append(" customId=\"");
					sb.append(fElement.getCustomId());
					sb.append("\"");
					sb.append(" customType=\"inputform\">");

					Iterator<String> itrVal = fElement.getSelectedValues()
							.iterator();

					int j = 0;
					boolean prsentRowIndex = false;

					if (fElement.getSelectedKeys() != null
							&& !fElement.getSelectedKeys().isEmpty()
							&& fElement.getSelectedValues().size() == fElement
									.getSelectedKeys().size()) {
						prsentRowIndex = true;
					}

					while (itrVal.hasNext()) {
						sb.append("<value");
						if (prsentRowIndex) {
							sb.append(" rowindex =\"");
							sb.append(Utility.encodeXMLAttributeValue(fElement
									.getSelectedKeys().get(j)));
							sb.append("\"");
							j++;
						}

						sb.append(">");
						sb.append(Utility.encodeXMLAttributeValue(itrVal.next()));
						sb.append("</value>");
					}
					sb.append("</filterelement>");
				}
				sb.append("</filternode>");
				sb.append("</element>");
			} else {
				ArrayList<Integer> listSelFElementMatchedId = new ArrayList<Integer>();
				for (int i = 0; i < mPageZoneElements.size(); i++) {

					PageZoneElement mPageZoneElement = mPageZoneElements.get(i);
					if (mapNeedQuery.containsKey(Integer
							.parseInt(mPageZoneElement.getBlockId()))) {
						if (Integer.parseInt(mPageZoneElement.getBlockId()) == pageZoneBlockID
								|| (Integer.parseInt(mPageZoneElement
										.getBlockId()) != pageZoneBlockID && mPageZoneElement
										.getEleType().equals("section"))) {
							sb.append("<element bid=\"");
							sb.append(mPageZoneElement.getBlockId());
							sb.append("\" name=\" \">");
							sb.append("<filternode combination=\"AND\">");
							for (FilterElement fElement : mapNeedQuery
									.get(Integer.parseInt(mPageZoneElement
											.getBlockId()))) {
								listSelFElementMatchedId
										.add(Integer.parseInt(mPageZoneElement
												.getBlockId()));

								if (!fElement.isMultiSelection()
										&& fElement.getValues().size() > 1) {
									continue;
								}

								sb.append("<filterelement");
								sb.append(" id=\"");
								sb.append(fElement.getFilterId());
								sb.append("\"");
								sb.append(" name=\"");
								sb.append(Utility.encodeXMLAttributeValue(fElement
										.getName()));
								sb.append("\"");
								sb.append(" operator=\"");
								sb.append(fElement.getOperator());
								sb.append("\"");
								sb.append(" customId=\"");
								sb.append(fElement.getCustomId());
								sb.append("\"");
								sb.append(" customType=\"inputform\">");

								Iterator<String> itrVal = fElement.getSelectedValues()
										.iterator();

								boolean prsentRowIndex = false;

								if (fElement.getSelectedKeys() != null
										&& !fElement.getSelectedKeys()
												.isEmpty()
										&& fElement.getSelectedValues().size() == fElement
												.getSelectedKeys().size()) {
									prsentRowIndex = true;

								}

								int j = 0;
								while (itrVal.hasNext()) {
									sb.append("<value");
									if (prsentRowIndex) {
										sb.append(" rowindex =\"");
										sb.append(Utility
												.encodeXMLAttributeValue(fElement
														.getSelectedKeys().get(
																j)));
										sb.append("\"");
										j++;
									}

									sb.append(">");
									sb.append(Utility
											.encodeXMLAttributeValue(itrVal
													.next()));
									sb.append("</value>");
								}
								sb.append("</filterelement>");
							}
							sb.append("</filternode>");

							if (mPageZoneElement.getEleType().equals("block")) {
								sb.append("</element>");
							}
						}
					} else {
						sb.append("<element bid=\"");
						sb.append(mPageZoneElement.getBlockId());
						sb.append("\"");
						sb.append(" name=\" \"");
						if (mPageZoneElement.getElements().isEmpty()) {
							sb.append("/>");
						} else {
							sb.append(">");
						}
					}

					if (listSelFElementMatchedId.size() == listFilterElements
							.size()) {
						if (mPageZoneElement.getEleType().equals("section")
								|| mPageZoneElement.getEleType().equals("bag")) {
							sb.append("</element>");
						}
						break;
					}

					if (mPageZoneElement.getEleType().equals("section")
							|| mPageZoneElement.getEleType().equals("bag")) {
						FilterMessage.formRequestForSection(listFilterElements,
								pageZoneBlockID, mPageZoneElement, mContext,
								sb, listSelFElementMatchedId, mapNeedQuery);
					}

				}
			}

		}
		sb.append("</pagezone></report></reports></document>");

		StringBuilder messageInXML = new StringBuilder();
		messageInXML.append("message=").append("FilterMessage");
		String productVersion = ((MobiContext) mContext.getApplicationContext())
				.getProductVersion();
		if (Utility.istcttoff(
				Double.valueOf(Utility.getProductMajorVersion(mContext)),
				productVersion)) {
			messageInXML.append("&tctt=off&requestSrc=");
		} else {
			messageInXML.append("&tctt=on&requestSrc=");
		}
		messageInXML.append(UIUtility.isHoneycombTablet(mContext) ? "androidtablet"
				: "androidphone");
		messageInXML.append("&packed=true");
		messageInXML.append("&data=")
				.append(URLEncoder.encode(sb.toString(), "UTF-8"));
		return messageInXML.toString();
	}

	public static String getMessage(String documentID, int reportID,
			String reportName, ArrayList<FilterElement> listFilterElements,
			ArrayList<FormTarget> targetFElements,
			HashMap<Integer, ArrayList<FilterElement>> mapNeedQuery,
			PageZone pageZone, boolean isfromBookmark, Context mContext)
			throws UnsupportedEncodingException {

		StringBuilder sb = new StringBuilder();
		sb.append("<document id = \"");
		sb.append(documentID);
		sb.append("\" fetchStructure=\"true\" reportId=\"");
		sb.append(reportID);
		sb.append("\">");
		sb.append("<reports>");
		sb.append("<report id=\"");
		sb.append(reportID);
		sb.append("\" name=\"");

		sb.append(Utility.encodeXMLAttributeValue(reportName));
		sb.append("\">");
		// Filters under key -1 apply to the whole report
		if (mapNeedQuery != null && mapNeedQuery.size() > 1
				&& mapNeedQuery.get(-1) != null) {
			sb.append("<filternode combination=\"AND\">");
			ArrayList<FilterElement> listAllValsIds = mapNeedQuery.get(-1);
			for (FilterElement fElement : listAllValsIds) {
				sb.append("<filterelement");
				sb.append(" id=\"");
				sb.append(fElement.getFilterId());
				sb.append("\"");
				sb.append(" name=\"");
				sb.append(Utility.encodeXMLAttributeValue(fElement.getName()));
				sb.append("\"");
				sb.append(" operator=\"");
				sb.append(fElement.getOperator());
				sb.append("\"");
				sb.append(" customId=\"");
				sb.append(fElement.getCustomId());
				sb.append("\"");
				sb.append(" customType=\"inputform\">");

				Iterator<String> itrVal = fElement.getValues().iterator();
				while (itrVal.hasNext()) {
					sb.append("<value>");
					sb.append(Utility.encodeXMLAttributeValue(itrVal.next()));
					sb.append("</value>");
				}

				sb.append("</filterelement>");
			}
			sb.append("</filternode>");
			mapNeedQuery.remove(-1);
		}

		if ((targetFElements == null || !targetFElements.get(0).getBlockId()
				.equals(pageZone.getBlockId()))
				&& (mapNeedQuery == null || (mapNeedQuery.size() != 1 || mapNeedQuery
						.get(-1) == null))) {
			sb.append("<pagezone type=\"body\">");
		}

		if ((targetFElements != null && targetFElements.get(0).getBlockId()
				.equals(pageZone.getBlockId()))
				|| (mapNeedQuery != null
						&& mapNeedQuery.size() == 1
						&& mapNeedQuery.get(-1) != null)
				|| !isfromBookmark) {

			if (targetFElements != null) {
				for (FormTarget fTarget : targetFElements) {
					if (!targetFElements.get(0).getBlockId()
							.equals(pageZone.getBlockId())) {
						sb.append("<element bid=\"");
						sb.append(fTarget.getBlockId());
						sb.append("\" name=\" \">");
					}

					sb.append("<filternode combination=\"AND\">");
					for (FilterElement fElement : listFilterElements) {
						sb.append("<filterelement");
						sb.append(" id=\"");
						sb.append(fElement.getFilterId());
						sb.append("\"");
						sb.append(" name=\"");
						sb.append(Utility.encodeXMLAttributeValue(fElement.getName()));
						sb.append("\"");
						sb.append(" operator=\"");
						sb.append(fElement.getOperator());
						sb.append("\"");
						sb.append(" customId=\"");
						sb.append(fElement.getCustomId());
						sb.append("\"");
						sb.append(" customType=\"inputform\">");

						Iterator<String> itrVal = fElement.getValues()
								.iterator();
						while (itrVal.hasNext()) {
							sb.append("<value>");
							sb.append(Utility.encodeXMLAttributeValue(itrVal
									.next()));
							sb.append("</value>");
						}

						sb.append("</filterelement>");
					}
					if (mapNeedQuery != null
							&& mapNeedQuery.get(Integer.parseInt(fTarget
									.getBlockId())) != null) {

						ArrayList<FilterElement> listAllValsIds = mapNeedQuery
								.get(Integer.parseInt(fTarget.getBlockId()));
						for (FilterElement fElement : listAllValsIds) {
							sb.append("<filterelement");
							sb.append(" id=\"");
							sb.append(fElement.getFilterId());
							sb.append("\"");
							sb.append(" name=\"");
							sb.append(Utility.encodeXMLAttributeValue(fElement
									.getName()));
							sb.append("\"");
							sb.append(" operator=\"");
							sb.append(fElement.getOperator());
							sb.append("\"");
							sb.append(" customId=\"");
							sb.append(fElement.getCustomId());
							sb.append("\"");
							sb.append(" customType=\"inputform\">");

							Iterator<String> itrVal = fElement.getValues()
									.iterator();
							while (itrVal.hasNext()) {
								sb.append("<value>");
								sb.append(Utility
										.encodeXMLAttributeValue(itrVal.next()));
								sb.append("</value>");
							}

							sb.append("</filterelement>");
						}
					}
					sb.append("</filternode>");
					if (!targetFElements.get(0).getBlockId()
							.equals(pageZone.getBlockId())) {
						sb.append("</element>");
					}
				}
			} else if (mapNeedQuery != null && !mapNeedQuery.isEmpty()) {
				Iterator<Integer> itrsel = mapNeedQuery.keySet().iterator();
				while (itrsel.hasNext()) {
					Integer key = itrsel.next();
					if (key != -1) {
						sb.append("<element bid=\"");
						sb.append(key);
						sb.append("\" name=\" \">");
					}

					sb.append("<filternode combination=\"AND\">");
					ArrayList<FilterElement> listAllValsIds = mapNeedQuery
							.get(key);

					for (FilterElement fElement : listAllValsIds) {
						sb.append("<filterelement");
						sb.append(" id=\"");
						sb.append(fElement.getFilterId());
						sb.append("\"");
						sb.append(" name=\"");
						sb.append(Utility.encodeXMLAttributeValue(fElement.getName()));
						sb.append("\"");
						sb.append(" operator=\"");
						sb.append(fElement.getOperator());
						sb.append("\"");
						sb.append(" customId=\"");
						sb.append(fElement.getCustomId());
						sb.append("\"");
						sb.append(" customType=\"inputform\">");

						Iterator<String> itrVal = fElement.getValues()
								.iterator();
						while (itrVal.hasNext()) {
							sb.append("<value>");
							sb.append(Utility.encodeXMLAttributeValue(itrVal
									.next()));
							sb.append("</value>");
						}

						sb.append("</filterelement>");
					}

					sb.append("</filternode>");
					if (key != -1) {
						sb.append("</element>");
					}
				}
			}

		} else {
			ArrayList<PageZoneElement> mPageZoneElements = pageZone
					.getPageZoneElements();
			if (mPageZoneElements != null && !mPageZoneElements.isEmpty()) {
				ArrayList<Integer> listSelFElementMatchedId = new ArrayList<Integer>();
				for (PageZoneElement mainpzElement : mPageZoneElements) {

					if (!mainpzElement.getEleType().equals("block")) {
						sb.append("<element bid=\"");
						sb.append(mainpzElement.getBlockId());
						sb.append("\"");
						sb.append(" name=\" \"");
						if (mainpzElement.getElements().isEmpty()) {
							sb.append("/>");
						} else {
							sb.append(">");
						}
					}

					if (targetFElements != null) {
						for (FormTarget fTarget : targetFElements) {

							if (mainpzElement.getBlockId().equals(
									fTarget.getBlockId())) {
								listSelFElementMatchedId.add(Integer
										.parseInt(fTarget.getBlockId()));

								if (mainpzElement.getEleType().equals("block")) {
									sb.append("<element bid=\"");
									sb.append(fTarget.getBlockId());
									sb.append("\" name=\" \">");
								}

								sb.append("<filternode combination=\"AND\">");
								for (FilterElement fElement : listFilterElements) {
									sb.append("<filterelement");
									sb.append(" id=\"");
									sb.append(fElement.getFilterId());
									sb.append("\"");
									sb.append(" name=\"");
									sb.append(Utility
											.encodeXMLAttributeValue(fElement
													.getName()));
									sb.append("\"");
									sb.append(" operator=\"");
									sb.append(fElement.getOperator());
									sb.append("\"");
									sb.append(" customId=\"");
									sb.append(fElement.getCustomId());
									sb.append("\"");
									sb.append(" customType=\"inputform\">");

									Iterator<String> itrVal = fElement
											.getValues().iterator();
									while (itrVal.hasNext()) {
										sb.append("<value>");
										sb.append(Utility
												.encodeXMLAttributeValue(itrVal
														.next()));
										sb.append("</value>");
									}

									sb.append("</filterelement>");
								}

								if (mapNeedQuery != null
										&& mapNeedQuery.get(Integer
												.parseInt(fTarget.getBlockId())) != null) {

									ArrayList<FilterElement> listAllValsIds = mapNeedQuery
											.get(Integer.parseInt(fTarget
													.getBlockId()));
									if (listAllValsIds != null) {
										for (FilterElement fElement : listAllValsIds) {
											sb.append("<filterelement");
											sb.append(" id=\"");
											sb.append(fElement.getFilterId());
											sb.append("\"");
											sb.append(" name=\"");
											sb.append(Utility
													.encodeXMLAttributeValue(fElement
															.getName()));
											sb.append("\"");
											sb.append(" operator=\"");
											sb.append(fElement.getOperator());
											sb.append("\"");
											sb.append(" customId=\"");
											sb.append(fElement.getCustomId());
											sb.append("\"");
											sb.append(" customType=\"inputform\">");

											Iterator<String> itrVal = fElement
													.getValues().iterator();
											while (itrVal.hasNext()) {
												sb.append("<value>");
												sb.append(Utility
														.encodeXMLAttributeValue(itrVal
																.next()));
												sb.append("</value>");
											}

											sb.append("</filterelement>");
										}
									}
								}

								sb.append("</filternode>");

								sb.append("</element>");
								break;
							}

						}

						if ((targetFElements != null && listSelFElementMatchedId
								.size() == targetFElements.size())
								|| (mapNeedQuery != null && listSelFElementMatchedId
										.size() == mapNeedQuery.size())) {
							break;
						} else {
							if (mainpzElement.getEleType().equals("section")
									|| mainpzElement.getEleType().equals("bag")) {
								FilterMessage
										.formRequestForRELSection(
												listFilterElements,
												targetFElements, mapNeedQuery,
												mainpzElement, mContext, sb,
												listSelFElementMatchedId);
							}
						}

					} else if (mapNeedQuery != null && !mapNeedQuery.isEmpty()) {

						if (mapNeedQuery.containsKey(Integer
								.parseInt(mainpzElement.getBlockId()))) {
							if (mainpzElement.getEleType().equals("block")) {
								sb.append("<element bid=\"");
								sb.append(mainpzElement.getBlockId());
								sb.append("\" name=\" \">");
							}

							listSelFElementMatchedId.add(Integer
									.parseInt(mainpzElement.getBlockId()));
							sb.append("<filternode combination=\"AND\">");
							ArrayList<FilterElement> listAllValsIds = mapNeedQuery
									.get(Integer.parseInt(mainpzElement
											.getBlockId()));
							for (FilterElement fElement : listAllValsIds) {
								sb.append("<filterelement");
								sb.append(" id=\"");
								sb.append(fElement.getFilterId());
								sb.append("\"");
								sb.append(" name=\"");
								sb.append(Utility
										.encodeXMLAttributeValue(fElement
												.getName()));
								sb.append("\"");
								sb.append(" operator=\"");
								sb.append(fElement.getOperator());
								sb.append("\"");
								sb.append(" customId=\"");
								sb.append(fElement.getCustomId());
								sb.append("\"");
								sb.append(" customType=\"inputform\">");

								Iterator<String> itrVal = fElement.getValues()
										.iterator();
								while (itrVal.hasNext()) {
									sb.append("<value>");
									sb.append(Utility
											.encodeXMLAttributeValue(itrVal
													.next()));
									sb.append("</value>");
								}

								sb.append("</filterelement>");

							}

							sb.append("</filternode>");

							if (mainpzElement.getEleType().equals("block")) {
								sb.append("</element>");
							}

						}

						if ((targetFElements != null && listSelFElementMatchedId
								.size() == targetFElements.size())
								|| (mapNeedQuery != null && listSelFElementMatchedId
										.size() == mapNeedQuery.size())) {
							if (mainpzElement.getEleType().equals("section")
									|| mainpzElement.getEleType().equals("bag")) {
								sb.append("</element>");
							}
							break;
						}

						if (mainpzElement.getEleType().equals("section")
								|| mainpzElement.getEleType().equals("bag")) {
							FilterMessage.formRequestForRELSection(
									listFilterElements, targetFElements,
									mapNeedQuery, mainpzElement, mContext, sb,
									listSelFElementMatchedId);
						}

					}

					if ((targetFElements != null && listSelFElementMatchedId
							.size() == targetFElements.size())
							|| (mapNeedQuery != null && listSelFElementMatchedId
									.size() == mapNeedQuery.size())) {
						break;
					}

				}
			}
		}

		if ((targetFElements == null || !targetFElements.get(0).getBlockId()
				.equals(pageZone.getBlockId()))
				&& (mapNeedQuery == null || mapNeedQuery.get(-1) == null)) {
			sb.append("</pagezone>");
		}

		sb.append("</report></reports></document>");

		StringBuilder messageInXML = new StringBuilder();
		messageInXML.append("message=").append("FilterMessage");
		String productVersion = ((MobiContext) mContext.getApplicationContext())
				.getProductVersion();
		if (Utility.istcttoff(
				Double.valueOf(Utility.getProductMajorVersion(mContext)),
				productVersion)) {
			messageInXML.append("&tctt=off&requestSrc=");
		} else {
			messageInXML.append("&tctt=on&requestSrc=");
		}
		messageInXML.append(UIUtility.isHoneycombTablet(mContext) ? "androidtablet"
				: "androidphone");
		messageInXML.append("&packed=true");
		messageInXML.append("&data=")
				.append(URLEncoder.encode(sb.toString(), "UTF-8"));
		return messageInXML.toString();

	}

}
