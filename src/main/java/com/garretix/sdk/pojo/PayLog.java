/*
 * Bean for one payment-log entry: its id, order identifiers, amount, free-text info, source and
 * creation time. All are kept as strings with no validation, and each stays null until set.
 */
package com.garretix.sdk.pojo;

import java.io.Serializable;

/**
 * 支付记录
 */
public class PayLog implements Serializable {
	/**
	 * A fixed serialVersionUID keeps copies serialized by one build readable by another, as long
	 * as the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String order_sn;
	private String order_number;
	private String amount;
	private String info;
	private String source;
	private String create_time;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getOrder_sn() {
		return order_sn;
	}

	public void setOrder_sn(String order_sn) {
		this.order_sn = order_sn;
	}

	public String getOrder_number() {
		return order_number;
	}

	public void setOrder_number(String order_number) {
		this.order_number = order_number;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
}
