/*
 * Bean for one balance-payment result: who paid, how much, which order, and its status and time.
 * Every field is a string that starts null and holds whatever was set, with no checks or
 * conversion.
 */
package com.garretix.sdk.pojo;

import java.io.Serializable;

/**
 * 余额支付结果
 */
public class PayInfo implements Serializable {
	/**
	 * A fixed serialVersionUID keeps copies serialized by one build readable by another, as long
	 * as the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String uid;
	private String amount;
	private String order_number;
	private String order_sn;
	private String status;
	private String time;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getOrder_number() {
		return order_number;
	}

	public void setOrder_number(String order_number) {
		this.order_number = order_number;
	}

	public String getOrder_sn() {
		return order_sn;
	}

	public void setOrder_sn(String order_sn) {
		this.order_sn = order_sn;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
