package com.u6u.client.bargain.domain;

import java.io.Serializable;
import java.util.List;

/**
 * Fields are public and also have plain getters and setters, so both routes read the same value.
 * Every field but hotel, counts and prices included, is a String.
 */
public class DemandInfo implements Serializable{
	private static final long serialVersionUID = -5450007910585493602L;
 
    /**
     * Only "0" and "1" are used; compare them as strings.
     */
    public String isTicket;//是否能开账单	0.不能 1可以
	
	public String demandId;
	public String expireTime;
	public String expireSeconds;
	/**
	 * Null until set. getHotel returns this same list rather than a copy, so changes to it show
	 * through.
	 */
	public List<DemandHotelInfo> hotel;
	public String startDay;
	public String endDay;
	public String nums;//K总共房间数
	public String price;//K最高价格
	public String money;//K均价
	/**
	 * Holds words, not the codes in the note: the bid screen sends 不限, 含早, 不含早 or the
	 * hotel's own breakfast text, and the waiting screen shows it as it comes.
	 */
	public String breakfast;//K////-1无关、0无早晚、1免费早（默认）、2收费早
	public String houseType;//K///0不限1大床/2双床/3三床
	public String isCredit;
	
	public String getIsTicket() {
		return isTicket;
	}

	public void setIsTicket(String isTicket) {
		this.isTicket = isTicket;
	}

	public String getDemandId() {
		return demandId;
	}

	public void setDemandId(String demandId) {
		this.demandId = demandId;
	}

	public String getExpireTime() {
		return expireTime;
	}

	public void setExpireTime(String expireTime) {
		this.expireTime = expireTime;
	}

	public String getExpireSeconds() {
		return expireSeconds;
	}

	public void setExpireSeconds(String expireSeconds) {
		this.expireSeconds = expireSeconds;
	}

	public List<DemandHotelInfo> getHotel() {
		return hotel;
	}

	public void setHotel(List<DemandHotelInfo> hotel) {
		this.hotel = hotel;
	}

	public String getStartDay() {
		return startDay;
	}

	public void setStartDay(String startDay) {
		this.startDay = startDay;
	}

	public String getEndDay() {
		return endDay;
	}

	public void setEndDay(String endDay) {
		this.endDay = endDay;
	}

	public String getNums() {
		return nums;
	}

	public void setNums(String nums) {
		this.nums = nums;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getBreakfast() {
		return breakfast;
	}

	public void setBreakfast(String breakfast) {
		this.breakfast = breakfast;
	}

	public String getHouseType() {
		return houseType;
	}

	public void setHouseType(String houseType) {
		this.houseType = houseType;
	}

	public String getIsCredit() {
		return isCredit;
	}

	public void setIsCredit(String isCredit) {
		this.isCredit = isCredit;
	}

}
