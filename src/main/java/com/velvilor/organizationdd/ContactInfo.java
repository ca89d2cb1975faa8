/*
 * Plain mutable record of one contact: an id, a display name, a phone number and whether an invite
 * should be sent. Each field has a getter and a setter that store the value without checks.
 */
package com.velvilor.organizationdd;

public class ContactInfo {
	
	private String id;
	private String mPhoneNumber;
	private String mDisplayName;
	private boolean sendinvite;
	
	public void setId(String sendid){
		id = sendid;
	}
		
	public String getId() {
		return id;
	}
	
	public void setSendinvite(boolean sendinvite){
		this.sendinvite = sendinvite;
	}
	
	public boolean getSendinvite(){
		return sendinvite; 
	}


	public void setDisplayName(String mDisplayName) {
		this.mDisplayName = mDisplayName;
	}
	
	public String getDisplayName() {
		return mDisplayName;
	}
	
	public void setPhoneNumber(String mPhoneNumber) {
		this.mPhoneNumber = mPhoneNumber;
	}
	
	public String getPhoneNumber() {
		return mPhoneNumber;
	}
}
