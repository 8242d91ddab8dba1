/*
 * Serializable order record that also carries a flattened copy of its line, so a single object
 * describes both the booking and what was booked. Fields above the Line marker belong to the
 * order: head counts, prices, points, contact details, state and payment type. Fields below mirror
 * LineBean almost name for name. Every value is a string, so counts and prices must be parsed
 * before any arithmetic, and nothing in the class checks that the two halves describe the same
 * line.
 */
package com.priviza.tourism.models;

import java.io.Serializable;

public class OrderBean implements Serializable {
	public String orderId;
	public String lineId;// 线路id
	public String ordercode;
	/**
	 * Kept separately from adultNumber and childNumber; nothing here keeps it equal to their sum,
	 * so code that edits one must update the others.
	 */
	public String peopleNumber;
	public String adultNumber;
	public String childNumber;
	public String orderDate;
	public String TravelDate;// 出行时间
	public String orderPrice;//对应线路中的 priceCommon
	public String attachPrice;
	public String orderUsePoints;
	public String orderDonatePoints;
	public String contactName;
	public String contactMobile;
	public String contactEmail;
	public String contactTelephone;
	public String orderRemark;
	public String operRemark;
	public String orderstate;
	public String clubid;
	public String adultPrice;
	public String childPrice;
	public String payType;
	public String subPrice;
	public String orderType;
	public String contactSex;
	public String sourceType;
	// Line
	public String lineName;
	public String lineSubName;
	public String linePic;
	public String seoTitle;
	public String seoKey;
	public String seoDisc;
	public String cityId;
	public String dayNumber;// 持续时间
	public String aheadNumber;
	public String supplyId;
	public String destId;
	public String dest;
	public String proIds;
	public String themeIds;

	public String trafficIds;
	public String Sort;
	public String lineFeature;
	public String lineCost;// 价格
	public String orderTips;
	public String travelNotice;
	public String State;
	public String  editModel;
	public String lineContent;
	/**
	 * The line's own points, named apart from the order's orderUsePoints and orderDonatePoints
	 * above; LineBean calls these usePoints and donatePoints.
	 */
	public String lineUsePoints;
	public String lineDonatePoints;
	public String adddate;
	public String priceSdate;
	public String priceEdate;
	public String priceEditModel;
	public String priceContent;
	public String dealType;
	public String priceSetting;
	public String isLock;
	public String gzd;
	/**
	 * The comment on orderPrice ties it to this value, but no code in the class links them, so
	 * whoever fills the order sets both.
	 */
	public String priceCommon;
	public String insureid;
	/**
	 * Prints every field in declaration order, labelling orderstate as orderState; a null field
	 * shows as null. New fields appear only if added here by hand.
	 */
	@Override
	public String toString() {
		return "OrderBean [orderId=" + orderId + ", lineId=" + lineId
				+ ", ordercode=" + ordercode + ", peopleNumber=" + peopleNumber
				+ ", adultNumber=" + adultNumber + ", childNumber="
				+ childNumber + ", orderDate=" + orderDate + ", TravelDate="
				+ TravelDate + ", orderPrice=" + orderPrice + ", attachPrice="
				+ attachPrice + ", orderUsePoints=" + orderUsePoints
				+ ", orderDonatePoints=" + orderDonatePoints+ ", contactName=" + contactName
				+ ", contactMobile=" + contactMobile + ", contactEmail="
				+ contactEmail + ", contactTelephone=" + contactTelephone
				+ ", orderRemark=" + orderRemark + ", operRemark=" + operRemark
				+ ", orderState=" + orderstate + ", clubid=" + clubid
				+ ", adultPrice=" + adultPrice + ", childPrice=" + childPrice
				+ ", payType=" + payType + ", subPrice=" + subPrice
				+ ", orderType=" + orderType + ", contactSex=" + contactSex
				+ ", sourceType=" + sourceType + ", lineName=" + lineName
				+ ", lineSubName=" + lineSubName + ", linePic=" + linePic
				+ ", seoTitle=" + seoTitle + ", seoKey=" + seoKey
				+ ", seoDisc=" + seoDisc + ", cityId=" + cityId
				+ ", dayNumber=" + dayNumber + ", aheadNumber=" + aheadNumber
				+ ", supplyId=" + supplyId + ", destId=" + destId + ", dest="
				+ dest + ", proIds=" + proIds + ", themeIds=" + themeIds
				+ ", trafficIds=" + trafficIds + ", Sort=" + Sort
				+ ", lineFeature=" + lineFeature + ", lineCost=" + lineCost
				+ ", orderTips=" + orderTips + ", travelNotice=" + travelNotice
				+ ", State=" + State + ", editModel=" + editModel
				+ ", lineContent=" + lineContent + ", lineUsePoints="
				+ lineUsePoints + ", lineDonatePoints=" + lineDonatePoints
				+ ", adddate=" + adddate + ", priceSdate=" + priceSdate
				+ ", priceEdate=" + priceEdate + ", priceEditModel="
				+ priceEditModel  + ", priceContent=" + priceContent
				+ ", dealType=" + dealType + ", priceSetting=" + priceSetting
				+ ", isLock=" + isLock + ", gzd=" + gzd + ", priceCommon="
				+ priceCommon + ", insureid=" + insureid + "]";
	}

	
}
