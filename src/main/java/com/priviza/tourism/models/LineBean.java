/*
 * One line's full record as public strings, with no behaviour and no Serializable marker.
 * OrderBean repeats nearly all of these under the same names, but usePoints and donatePoints there
 * become lineUsePoints and lineDonatePoints, and Id becomes lineId, so code copying between the
 * two must map those by hand.
 */
package com.priviza.tourism.models;

public class LineBean {
	public String Id;
	public String cityId;
	public String lineName;
	public String lineSubName;
	public String linePic;
	public String editModel;
	public String lineContent;
	public String seoTitle;
	public String seoKey;
	public String seoDisc;
	public String dayNumber;
	public String aheadNumber;
	public String supplyId;
	public String destId;
	public String dest;
	public String proIds;
	public String themeIds;
	public String trafficIds;
	public String lineCost;
	public String orderTips;
	public String travelNotice;
	public String State;
	public String usePoints;
	public String donatePoints;
	public String Sort;
	public String lineFeature;
	public String adddate;
	public String priceSdate;
	public String priceEdate;
	public String priceEditModel;
	public String priceContent;
	public String dealType;
	public String priceSetting;
	public String isLock;
	public String gzd;
	public String priceCommon;
	public String insureid;
}
