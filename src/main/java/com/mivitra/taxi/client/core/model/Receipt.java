/*
 * Serializable record of a finished or cancelled trip for a receipt: addresses, driver, amounts,
 * per-fee on/off flags, commission settings and a payment or outcome label. Most fields have only
 * getters, so their values are not set through this class's own methods. A few getters derive
 * values: commission from its value and type, and a string resource id from paidBy. Others give an
 * incident flag from the comment, a fallback time zone, and a driver-and-plate label.
 */
package com.mivitra.taxi.client.core.model;

import android.text.TextUtils;

import com.mivitra.taxi.R;

import java.io.Serializable;
import java.util.TimeZone;

public class Receipt implements Serializable {
    private String pickup;
    private String destination;
    private String bookId;
    private String bookFrom;
    private String completedTime;
    private double total;
    private double fare;
    private double tip;
    private String paidBy;
    private String platform;
    private String receiptComment;
    private double airportSurcharge;
    private double rushHour;
    private double heavyTraffic;
    private double promoAmount;
    private String plateNumber;
    private String driverName;
    private String timeZoneDestination;
    private double techFee;
    private String currencyISO;
    private double subTotal;
    private double otherFees;
    private double tax;
    private String customerName;
    private double commissionValue;
    private String commissionType;
    private double partnerCommission;
    private double meetDriverFee;
    /**
     * Each flag is stored apart from its matching amount. The getters do not zero an amount when
     * its flag is false, so callers must check both.
     */
    private boolean otherFeeActive,
            techFeeActive,
            rushHourActive,
            heavyTrafficActive,
            airportActive,
            taxActive,
            tipActive,
            meetDriverActive;
    /**
     * Held as an int and returned unchanged; this class gives no meaning to particular values.
     */
    private int isMinimum;

    public boolean isTipActive() {
        return tipActive;
    }

    public boolean isMeetDriverActive() {
        return meetDriverActive;
    }

    public double getMeetDriverFee() {
        return meetDriverFee;
    }

    public boolean isTechFeeActive() {
        return techFeeActive;
    }

    public int getIsMinimum() {
        return isMinimum;
    }

    public double getPartnerCommission() {
        return partnerCommission;
    }

    public boolean isRushHourActive() {
        return rushHourActive;
    }

    public boolean isOtherFeeActive() {
        return otherFeeActive;
    }

    public boolean isHeavyTrafficActive() {
        return heavyTrafficActive;
    }

    public boolean isTaxActive() {
        return taxActive;
    }

    public boolean isAirportActive() {
        return airportActive;
    }

    public double getTax() {
        return tax;
    }

    public double getSubTotal() {
        return subTotal;
    }

    public void setSubTotal(double subTotal) {
        this.subTotal = subTotal;
    }

    public double getOtherFees() {
        return otherFees;
    }

    public double getCommissionValue() {
        // Commission is a percentage of the subtotal unless its type is missing or "amount"
        double com;
        // Zero or negative values give 0 before the type is looked at.
        if(commissionValue <= 0) {
            com = 0;
        }
        else
        {
            if(commissionType != null)
            {
                if(commissionType.equals("amount")) {
                    com = commissionValue;
                }
                else {
                    // Example: commissionValue 10 with subTotal 50 gives 5 here, against 10 for
                    // "amount" or a null type.
                    com = (subTotal * commissionValue) / 100;
                }
            }
            else
            {
                com = commissionValue;
            }
        }
        return com;
    }

    /**
     * Private, and read only by getPaidByString.
     */
    private String getPaidBy() {
        return paidBy;
    }

    public void setPaidBy(String paidBy) {
        this.paidBy = paidBy;
    }

    /**
     * Maps the paidBy text to a string resource id by exact, case-sensitive match. Text that
     * matches no case falls back to status_completed.
     */
    public int getPaidByString() {
        int status = R.string.status_completed;
        // Switching on a null String throws NullPointerException, so paidBy must be set before
        // this is called.
        switch (getPaidBy()) {
            case "Cash":
                status = R.string.completed_cash;
                break;
            case "Credit":
                status = R.string.completed_personal;
                break;
            case "mDispatcher card":
                status = R.string.completed_mdispatcher_card;
                break;
            case "No show":
                status = R.string.noshow;
                break;
            case "Canceled by passenger":
                status = R.string.canceled_by_passenger;
                break;
            case "Canceled by driver":
                status = R.string.canceled_by_driver;
                break;
            case "Canceled by dispatch":
                status = R.string.cancel_by_dispatch;
                break;
            case "Incident":
                status = R.string.incident;
                break;
            case "Canceled by CC":
                status = R.string.canceled_by_cc;
                break;
            case "Canceled by partner":
                status = R.string.canceled_by_partner;
                break;
            case "Fleet card":
                status = R.string.complete_fleet_card;
                break;
            case "Direct billing":
                status = R.string.completed_direct;
                break;
            case "Corporate card":
                status = R.string.completed_corporate;
                break;
            case "Canceled by Corporate Admin":
                status = R.string.corp_cancel;
                break;
        }

        return status;
    }

    public String getBookFrom() {
        return bookFrom;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getReceiptComment() {
        return receiptComment;
    }

    public String getPickup() {
        return pickup;
    }

    public void setPickup(String pickup) {
        this.pickup = pickup;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getCompletedTime() {
        return completedTime;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public double getFare() {
        return fare;
    }

    public void setFare(double fare) {
        this.fare = fare;
    }

    public double getTip() {
        return tip;
    }

    public void setTip(double tip) {
        this.tip = tip;
    }

    public double getAirportSurcharge() {
        return airportSurcharge;
    }

    public double getRushHour() {
        return rushHour;
    }

    public double getHeavyTraffic() {
        return heavyTraffic;
    }

    public double getPromoAmount() {
        return promoAmount;
    }

    /**
     * A non-empty receipt comment alone marks the trip as an incident; paidBy is not consulted.
     */
    public boolean isIncident() {
        return !TextUtils.isEmpty(getReceiptComment());
    }

    public double getTechFee() {
        return techFee;
    }

    public void setTechFee(double techFee) {
        this.techFee = techFee;
    }

    public String getCurrencyISO() {
        return currencyISO;
    }

    public String getTimeZoneDestination() {
        // A null or empty stored value falls back to the device's default zone ID, so callers get
        // a non-empty ID.
        return TextUtils.isEmpty(timeZoneDestination) ? TimeZone.getDefault().getID() : timeZoneDestination;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    /**
     * @return "driver's name/ plate number", or the driver's name only when there is no plate number
     */
    public String getNameAndPlateNumber() {
        // With a plate but a null driverName, the result is "null/ " followed by the plate,
        // because String.format prints null as the text null.
        if (!TextUtils.isEmpty(plateNumber)) {
            return String.format("%s/ %s", driverName, plateNumber);
        } else {
            return driverName;
        }
    }
}
