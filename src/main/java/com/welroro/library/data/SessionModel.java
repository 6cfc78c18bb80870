/*
 * Holds one row of the session list as plain fields: id, name, location, speed unit and date as
 * text, and the top speed as a number. Each field starts as an empty string or zero, so a getter
 * returns null only if a setter stored null.
 */
package com.welroro.library.data;

/**
 * One row of the session list.
 */
public class SessionModel {

	private String sessionId = "";
	private String sessionName = "";
	private String sessionLocation = "";
	/**
	 * Stays 0 for a row whose speed was never set.
	 */
	private double sessionSpeed = 0;
	private String speedUnit = "";
	private String sessionDate = "";

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getSessionName() {
		return sessionName;
	}

	public void setSessionName(String sessionName) {
		this.sessionName = sessionName;
	}

	public String getSessionLocation() {
		return sessionLocation;
	}

	public void setSessionLocation(String sessionLocation) {
		this.sessionLocation = sessionLocation;
	}

	/** The top speed in meters per second. */
	public double getSessionSpeed() {
		return sessionSpeed;
	}

	public void setSessionSpeed(double sessionSpeed) {
		this.sessionSpeed = sessionSpeed;
	}

	public String getSpeedUnit() {
		return speedUnit;
	}

	public void setSpeedUnit(String speedUnit) {
		this.speedUnit = speedUnit;
	}

	public String getSessionDate() {
		return sessionDate;
	}

	public void setSessionDate(String sessionDate) {
		this.sessionDate = sessionDate;
	}
}
