package com.mivitra.taxi.client.core.model.user;

import com.mivitra.taxi.client.core.model.book.BookingLocation;
import com.mivitra.taxi.client.core.model.fleet.FleetInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The passenger's profile, read with a plain Gson from the register "info" and the getUserInfo
 * reply, so field names are the JSON keys. avatar is a path relative to the images URL.
 */
public class UserInfo {

	private String userId;
	private String fleetId;
	private String deviceToken;
	private String firstName;
	private String lastName;
	private String phone;
	private String email;
	private String avatar;
	private int tips;
	private boolean editedProfile;
	private List<CreditCard> credits;
	private BookingLocation homeAddress;
	private BookingLocation frequentAddress;
	private FleetInfo fleetInfo;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getFleetId() {
		return fleetId;
	}

	public void setFleetId(String fleetId) {
		this.fleetId = fleetId;
	}

	public String getDeviceToken() {
		return deviceToken;
	}

	public void setDeviceToken(String deviceToken) {
		this.deviceToken = deviceToken;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public int getTips() {
		return tips;
	}

	public void setTips(int tips) {
		this.tips = tips;
	}

	public boolean isEditedProfile() {
		return editedProfile;
	}

	public void setEditedProfile(boolean editedProfile) {
		this.editedProfile = editedProfile;
	}

	/**
	 * Never returns null; a missing list is replaced by an empty one kept in the field, since
	 * UserInfoDB adds the fleet's cash and direct-billing entries to it.
	 */
	public List<CreditCard> getCredits() {
		if (credits == null) {
			credits = new ArrayList<CreditCard>();
		}
		return credits;
	}

	public BookingLocation getHomeAddressModel() {
		return homeAddress;
	}

	public BookingLocation getFrequentAddress() {
		return frequentAddress;
	}

	public FleetInfo getFleetInfo() {
		return fleetInfo;
	}
}
