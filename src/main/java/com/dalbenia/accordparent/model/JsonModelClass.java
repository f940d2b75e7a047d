/*
 * Carries one payment summary line built through setters: installment id and name, fee type,
 * balance, tax amount and tax name. Balance is kept as text while gstAmount is a double, so code
 * that adds up a line's total must parse balance first. An unset line reads as id 0, amount 0.0
 * and null strings.
 */
package com.dalbenia.accordparent.model;

/** One fee line of the payment summary that the gateway screen draws. */
public class JsonModelClass {
    private int feeInstallmentID;
    private String installmentName;
    private String feeType;
    private String balance;
    private double gstAmount;
    private String taxName;

    public int getFeeInstallmentID() {
        return feeInstallmentID;
    }

    public void setFeeInstallmentID(int feeInstallmentID) {
        this.feeInstallmentID = feeInstallmentID;
    }

    public String getInstallmentName() {
        return installmentName;
    }

    public void setInstallmentName(String installmentName) {
        this.installmentName = installmentName;
    }

    public String getFeeType() {
        return feeType;
    }

    public void setFeeType(String feeType) {
        this.feeType = feeType;
    }

    public String getBalance() {
        return balance;
    }

    /**
     * Stored as given, with no number format checked.
     */
    public void setBalance(String balance) {
        this.balance = balance;
    }

    public double getGstAmount() {
        return gstAmount;
    }

    public void setGstAmount(double gstAmount) {
        this.gstAmount = gstAmount;
    }

    public String getTaxName() {
        return taxName;
    }

    public void setTaxName(String taxName) {
        this.taxName = taxName;
    }
}
