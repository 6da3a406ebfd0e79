/*
 * Bean for a user's account summary. gold and score are strings, so any arithmetic on them needs a
 * parse first.
 */
package com.garretix.sdk.pojo;

import java.io.Serializable;

/**
 * 用户账户信息
 */
public class UserAccountInfo implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized copies readable across builds while the fields
	 * stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String mobile;
	private String nickname;
	private String gold;
	private String score;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public String getGold() {
		return gold;
	}

	public void setGold(String gold) {
		this.gold = gold;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}
}
