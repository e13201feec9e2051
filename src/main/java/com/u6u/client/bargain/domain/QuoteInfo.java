/*
 * Carries one hotel's quote: who asked for it, the hotel with its phone and IM ID arrays, the
 * salesperson, an expiry count, a memo, a credit flag and a list of HourseInfo room entries. Every
 * field is public and also has a getter and setter that store or return the very same reference.
 * Arrays and the list are therefore shared with callers, not copied, and a caller that edits them
 * changes this quote.
 */
package com.u6u.client.bargain.domain;

import java.io.Serializable;
import java.util.List;

public class QuoteInfo implements Serializable{

	/**
	 * 类名：QuoteInfo.java
	 */
	private static final long serialVersionUID = 7686993451225061295L;
	
	public String demandUserId;//K需求用户ID
	public String hotelId;//KK////所有预定
	public String hotelName;
	/**
	 * These are arrays, so a hotel can carry several phone numbers and IM IDs; both stay null
	 * until set.
	 */
	public String[] hotelTel;
	public String[] hotelIMId;
	public String huanLogin;
	public String salerName;
	public String salerFace;
	public String salerTel;
	/**
	 * Kept as a string, so any caller that counts down from it must parse it first and handle a
	 * null or non-numeric value.
	 */
	public String expireSeconds;
	public String memo;//KK
	/**
	 * Its note gives 0 as a value. Because the flag is stored as text, compare it with equals
	 * rather than ==.
	 */
	public String isCredit;//KK//0
	/**
	 * setHouse keeps the given list itself and getHouse returns that same instance, so adding or
	 * removing rooms through either one changes this quote.
	 */
	public List<HourseInfo> house;//KK
	
	public String getDemandUserId() {
		return demandUserId;
	}
	public void setDemandUserId(String demandUserId) {
		this.demandUserId = demandUserId;
	}
	public String getHotelId() {
		return hotelId;
	}
	public void setHotelId(String hotelId) {
		this.hotelId = hotelId;
	}
	public String getHotelName() {
		return hotelName;
	}
	public void setHotelName(String hotelName) {
		this.hotelName = hotelName;
	}
	public String[] getHotelTel() {
		return hotelTel;
	}
	public void setHotelTel(String[] hotelTel) {
		this.hotelTel = hotelTel;
	}
	public String[] getHotelIMId() {
		return hotelIMId;
	}
	public void setHotelIMId(String[] hotelIMId) {
		this.hotelIMId = hotelIMId;
	}
	public String getHuanLogin() {
		return huanLogin;
	}
	public void setHuanLogin(String huanLogin) {
		this.huanLogin = huanLogin;
	}
	public String getSalerName() {
		return salerName;
	}
	public void setSalerName(String salerName) {
		this.salerName = salerName;
	}
	public String getSalerFace() {
		return salerFace;
	}
	public void setSalerFace(String salerFace) {
		this.salerFace = salerFace;
	}
	public String getSalerTel() {
		return salerTel;
	}
	public void setSalerTel(String salerTel) {
		this.salerTel = salerTel;
	}
	public String getExpireSeconds() {
		return expireSeconds;
	}
	public void setExpireSeconds(String expireSeconds) {
		this.expireSeconds = expireSeconds;
	}
	public String getMemo() {
		return memo;
	}
	public void setMemo(String memo) {
		this.memo = memo;
	}
	public String getIsCredit() {
		return isCredit;
	}
	public void setIsCredit(String isCredit) {
		this.isCredit = isCredit;
	}
	public List<HourseInfo> getHouse() {
		return house;
	}
	public void setHouse(List<HourseInfo> house) {
		this.house = house;
	}
	
}
