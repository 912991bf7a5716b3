/*
 * Holds revision numbers for parts of the server data (user info, operation, inbox, masked phone
 * number) plus a list of per-fleet revision records. isChanged compares a stored snapshot with a
 * newly fetched one. It compares the ints directly and hands the fleet check to the new snapshot's
 * isFleetInfoChanged, passing its own list as the local list. The inbox revision is left out of
 * isChanged, so a change in inbox alone returns false.
 */
package com.mivitra.taxi.client.core.model.revision;

import java.util.List;

public class RVSSetting {
	private int userInfo;
	private int operation;
	private int inbox;
	private List<FleetRevision> fleetInfo;  //had revision of fleetInfo
	private int maskedPhoneNumber;

    public int getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(int userInfo) {
        this.userInfo = userInfo;
    }

    public int getOperation() {
        return operation;
    }

    public void setOperation(int operation) {
        this.operation = operation;
    }

    public int getInbox() {
        return inbox;
    }

    public void setInbox(int inbox) {
        this.inbox = inbox;
    }

    public List<FleetRevision> getFleetInfo() {
        return fleetInfo;
    }

    public void setFleetInfo(List<FleetRevision> fleetInfo) {
        this.fleetInfo = fleetInfo;
    }

	public int getMaskedPhoneNumber() {
		return maskedPhoneNumber;
	}

	public void setMaskedPhoneNumber(int maskedPhoneNumber) {
		this.maskedPhoneNumber = maskedPhoneNumber;
	}

	/**
	 *
	 * @param localListRevision
	 * @return: true if available fleetInfo is changed, false if not
	 */
	public boolean isFleetInfoChanged(List<FleetRevision> localListRevision)
	{
		boolean isCheckNew = false;
		// Only fleets whose ids appear in both lists are compared; a fleet present in just one
		// list does not count as a change. Both this list and the argument must be non-null.
		for (FleetRevision newFleetRevision: fleetInfo) {
			for (FleetRevision localFleetRevision: localListRevision)
			{
				// Ids are compared with equals, so a null id in the new list throws.
				if (newFleetRevision.getFleetId().equals(localFleetRevision.getFleetId()))
				{
					// Any one differing revision field marks the fleet changed, e.g. local
					// fareFlat 3 against new fareFlat 4.
					if (newFleetRevision.getFleetInfo()!= localFleetRevision.getFleetInfo() ||
							newFleetRevision.getFareFlat()!= localFleetRevision.getFareFlat() ||
							newFleetRevision.getFareLocation()!= localFleetRevision.getFareLocation() ||
							newFleetRevision.getFareNormal()!= localFleetRevision.getFareNormal() ||
							newFleetRevision.getFleetFare()!= localFleetRevision.getFleetFare() ||
							newFleetRevision.getVehicleType()!= localFleetRevision.getVehicleType())// isChanged
					{
						isCheckNew = true;
					}
					// The scan of the local list stops at the first id match, so a later duplicate
					// id in that list is never compared.
					break;//dont need to check with all list, cause there is no same fleetId same as local fleetId
				}
			}
		}
		// True if any matched fleet differed; the loops keep running after the first difference.
		return isCheckNew;
	}
	public boolean isChanged(RVSSetting newSetting)
	{
		// Example: stored userInfo 5 and new userInfo 6 gives true.
		boolean isChangedUserInfo = (newSetting.getUserInfo() != userInfo);
		// The roles are swapped here: the new snapshot walks its own list against this object's
		// stored list.
		boolean isChangedFleetInfo = newSetting.isFleetInfoChanged(fleetInfo);
		boolean isChangedOperator = (newSetting.getOperation() != operation);
		boolean isChangedMaskedPhoneNumber = (newSetting.getMaskedPhoneNumber() != maskedPhoneNumber);

		return (isChangedUserInfo || isChangedFleetInfo || isChangedOperator || isChangedMaskedPhoneNumber);
	}
}
