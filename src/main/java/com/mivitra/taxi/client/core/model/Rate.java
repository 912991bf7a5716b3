/*
 * Plain holder for a booking's charge figures: booking id, currency code, total, fare, tip, promo
 * amount, subtotal and who paid. It computes nothing. It does not check that total, fare, tip,
 * promo amount and subtotal agree with each other.
 */
package com.mivitra.taxi.client.core.model;

public class Rate {
    private String bookId;
    private String currencyISO;
    private double total;
    private double fare;
    private double tip;
    private double promoAmount;
    private double subTotal;
    private String paidBy;
    /**
     * Leaves the strings null and the amounts 0, to be filled in through setters.
     */
    public Rate(){

    }
    /**
     * Five double parameters sit next to each other in the order total, fare, tip, promoAmount,
     * subTotal. Swapping two of them still compiles, so check call sites against this order.
     */
    public Rate(String bookId, String currencyISO, double total, double fare, double tip, double promoAmount, double subTotal, String paidBy) {
        this.bookId = bookId;
        this.currencyISO = currencyISO;
        this.total = total;
        this.fare = fare;
        this.tip = tip;
        this.promoAmount = promoAmount;
        this.subTotal = subTotal;
        this.paidBy = paidBy;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getCurrencyISO() {
        return currencyISO;
    }

    public void setCurrencyISO(String currencyISO) {
        this.currencyISO = currencyISO;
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

    public double getPromoAmount() {
        return promoAmount;
    }

    public void setPromoAmount(double promoAmount) {
        this.promoAmount = promoAmount;
    }

    public double getSubTotal() {
        return subTotal;
    }

    public void setSubTotal(double subTotal) {
        this.subTotal = subTotal;
    }

    public String getPaidBy() {
        return paidBy;
    }

    public void setPaidBy(String paidBy) {
        this.paidBy = paidBy;
    }
}
