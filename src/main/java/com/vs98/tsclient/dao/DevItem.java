package com.vs98.tsclient.dao;

/**
 * A camera as the app keeps it: its id in the list, its device ID, login and name, and how many
 * channels it has.
 */
public class DevItem {
	private long id;
	private String devID;
	private String user;
	private String pass;
	private String devName;
	private int camNum;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getDevID() {
		return devID;
	}

	public void setDevID(String devID) {
		this.devID = devID;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPass() {
		return pass;
	}

	public void setPass(String pass) {
		this.pass = pass;
	}

	public String getDevName() {
		return devName;
	}

	public void setDevName(String devName) {
		this.devName = devName;
	}

	public void setCamNum(int camNum) {
		this.camNum = camNum;
	}
}
