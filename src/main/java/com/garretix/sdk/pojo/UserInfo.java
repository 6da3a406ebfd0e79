/*
 * Bean for a user's profile held as strings: identity and contact fields, login history, status,
 * and the score and gold balances. Numeric-looking values such as days, score and gold are kept as
 * text, so arithmetic needs a parse first, and every field is null until set. The tests cast an
 * answer's data to this type and compare getMobile and getUid with what was typed or stored.
 */
package com.garretix.sdk.pojo;

import java.io.Serializable;

/**
 * 用户信息
 */
public class UserInfo implements Serializable {
	/**
	 * A fixed serialVersionUID keeps copies serialized by one build readable by another, as long
	 * as the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String uid;
	private String mobile;
	private String nickname;
	private String email;
	private String birthday;
	private String gender;
	private String last_login_time;
	private String days;
	private String create_time;
	private String status;
	private String score;
	private String gold;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getLast_login_time() {
		return last_login_time;
	}

	public void setLast_login_time(String last_login_time) {
		this.last_login_time = last_login_time;
	}

	public String getDays() {
		return days;
	}

	public void setDays(String days) {
		this.days = days;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getGold() {
		return gold;
	}

	public void setGold(String gold) {
		this.gold = gold;
	}
}
