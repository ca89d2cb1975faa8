/*
 * Public-field record of one rider's position, address, name, party size and phone.
 */
package com.velvilor.organizationdd;

public class RiderInfo {
	public String lat;
	public String lng;
	public String address;
	public String name;
	public int numpeople;
	public String phoneNumber;
}
