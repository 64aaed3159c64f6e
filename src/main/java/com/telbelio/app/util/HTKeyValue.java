/*
 * Pairs a String key with a String value; both can be changed through setters and may be null.
 */
package com.telbelio.app.util;

public class HTKeyValue {
	private String key;
	private String value;
	
	public HTKeyValue(String key, String value){
		this.key = key;
		this.value = value;
	}
	
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
}
