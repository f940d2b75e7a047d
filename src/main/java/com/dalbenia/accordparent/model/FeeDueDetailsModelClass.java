/*
 * One fee line of an installment. Gson fills the fields by their JSON keys, and the setters let
 * another copy be made. Amounts are kept as strings and parsed to numbers where they are summed or
 * compared.
 */
package com.dalbenia.accordparent.model;

import com.google.gson.annotations.SerializedName;

/** One fee line of an installment, as the API sends it and as the fee dues screen copies it. */
public class FeeDueDetailsModelClass {
    @SerializedName("DueDate")
    private String dueDate;
    @SerializedName("FeeType")
    private String feeType;
    @SerializedName("InstallmentName")
    private String installmentName;
    @SerializedName("FeeAccountID")
    private String feeAccountId;
    @SerializedName("FeeAccountName")
    private String feeAccountName;
    /**
     * Text that FeeDuesAdapter parses as a double, both to display and to add to the pay total.
     */
    @SerializedName("Balance")
    private String balance;
    /**
     * Text parsed as a double. The fine shows on its fee line only when it is above zero, and it
     * is summed into the fine total.
     */
    @SerializedName("FineAmount")
    private String fineAmount;
    @SerializedName("FineStatus")
    private String fineStatus;
    @SerializedName("AssignFeeTypeID")
    private String assignFeeTypeId;
    /**
     * The fee type id is an int, while most other ids here are strings.
     */
    @SerializedName("FeeTypeID")
    private int feeTypeId;
    @SerializedName("InstallmentID")
    private String installmentId;
    @SerializedName("AmountToBePaid")
    private String amountToBePaid;
    @SerializedName("Concession")
    private String concession;
    @SerializedName("AmountPaid")
    private String amountPaid;
    @SerializedName("FeePlanFeeTypeID")
    private String feePlanFeeTypeID;
    @SerializedName("FeeInstallmentStudentID")
    private String feeInstallmentStudentID;
    @SerializedName("OccuranceID")
    private String occuranceID;
    @SerializedName("PostponedDate")
    private String postponedDate;
    /**
     * The JSON key PaymentTypeID. Both setpType and setPaymentTypeId write this field, and
     * getpType reads it.
     */
    @SerializedName("PaymentTypeID")
    private int pType;
    @SerializedName("GSTPercentage")
    private double gstPercentage;
    @SerializedName("TaxName")
    private String taxName;
    /**
     * Read as a JSON boolean, while setIsTransportFee takes an int.
     */
    @SerializedName("IsTransportFee")
    private boolean isTransportFee;

    public String getDueDate() {
        return dueDate;
    }

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    public String getFeeType() {
        return feeType;
    }

    public void setFeeType(String feeType) {
        this.feeType = feeType;
    }

    public String getInstallmentName() {
        return installmentName;
    }

    public void setInstallmentName(String installmentName) {
        this.installmentName = installmentName;
    }

    public String getFeeAccountId() {
        return feeAccountId;
    }

    public void setFeeAccountId(String feeAccountId) {
        this.feeAccountId = feeAccountId;
    }

    public String getFeeAccountName() {
        return feeAccountName;
    }

    public void setFeeAccountName(String feeAccountName) {
        this.feeAccountName = feeAccountName;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getFineAmount() {
        return fineAmount;
    }

    public void setFineAmount(String fineAmount) {
        this.fineAmount = fineAmount;
    }

    public String getFineStatus() {
        return fineStatus;
    }

    public void setFineStatus(String fineStatus) {
        this.fineStatus = fineStatus;
    }

    public String getAssignFeeTypeId() {
        return assignFeeTypeId;
    }

    public void setAssignFeeTypeId(String assignFeeTypeId) {
        this.assignFeeTypeId = assignFeeTypeId;
    }

    public int getFeeTypeId() {
        return feeTypeId;
    }

    public void setFeeTypeId(int feeTypeId) {
        this.feeTypeId = feeTypeId;
    }

    public String getInstallmentId() {
        return installmentId;
    }

    public void setInstallmentId(String installmentId) {
        this.installmentId = installmentId;
    }

    public String getAmountToBePaid() {
        return amountToBePaid;
    }

    public void setAmountToBePaid(String amountToBePaid) {
        this.amountToBePaid = amountToBePaid;
    }

    public String getConcession() {
        return concession;
    }

    /**
     * Writes the concession field, which getConcession reads back.
     */
    public void setDiscount(String concession) {
        this.concession = concession;
    }

    public String getAmountPaid() {
        return amountPaid;
    }

    public void setAmountPaid(String amountPaid) {
        this.amountPaid = amountPaid;
    }

    public String getFeePlanFeeTypeID() {
        return feePlanFeeTypeID;
    }

    public void setFeePlanFeeTypeID(String feePlanFeeTypeID) {
        this.feePlanFeeTypeID = feePlanFeeTypeID;
    }

    public String getFeeInstallmentStudentID() {
        return feeInstallmentStudentID;
    }

    public void setFeeInstallmentStudentID(String feeInstallmentStudentID) {
        this.feeInstallmentStudentID = feeInstallmentStudentID;
    }

    public String getOccuranceID() {
        return occuranceID;
    }

    public void setOccuranceID(String occuranceID) {
        this.occuranceID = occuranceID;
    }

    public String getPostponedDate() {
        return postponedDate;
    }

    public void setPostponedDate(String postponedDate) {
        this.postponedDate = postponedDate;
    }

    public int getpType() {
        return pType;
    }

    public void setpType(int pType) {
        this.pType = pType;
    }

    public double getGstPercentage() {
        return gstPercentage;
    }

    public void setGstPercentage(double gstPercentage) {
        this.gstPercentage = gstPercentage;
    }

    public String getTaxName() {
        return taxName;
    }

    public void setTaxName(String taxName) {
        this.taxName = taxName;
    }

    /** The payment type as text, as the copy is given it: the same value getpType reads. */
    public void setPaymentTypeId(String paymentTypeId) {
        // Integer.parseInt throws NumberFormatException on null or non-numeric text, and the field
        // is left unchanged.
        this.pType = Integer.parseInt(paymentTypeId);
    }

    public boolean isTransportFees() {
        return isTransportFee;
    }

    /** 1 marks a transport fee. */
    public void setIsTransportFee(int isTransportFee) {
        // Only exactly 1 gives true; 0, 2 or any other value gives false.
        this.isTransportFee = isTransportFee == 1;
    }
}
