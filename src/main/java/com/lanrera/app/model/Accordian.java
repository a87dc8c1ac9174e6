/*
 * Plain holder that pairs an event type string and a last-update time with a GeneralObject and a
 * User; it has no logic, and each field is read and written only through its getter and setter.
 */
package com.lanrera.app.model;

import java.util.Date;

public class Accordian {
	
	private String eventType;
	private Date lastUpdated;
	private GeneralObject object1;
	private User user;
	
	public String getEventType() {
		return eventType;
	}
	public void setEventType(String eventType) {
		this.eventType = eventType;
	}
	public Date getLastUpdated() {
		return lastUpdated;
	}
	public void setLastUpdated(Date lastUpdated) {
		this.lastUpdated = lastUpdated;
	}
	public GeneralObject getObject1() {
		return object1;
	}
	public void setObject1(GeneralObject object) {
		this.object1 = object;
	}
	public User getUser() {
		return user;
	}
	public void setUser(User user) {
		this.user = user;
	}
	
	
	
	
}
