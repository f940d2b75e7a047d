/*
 * Holds one payment gateway from GetPaymentGateWays' JSON array: its display name and the id that
 * GetOnlinePaymentParameters accepts as PaymentGatewayID.
 */
package com.dalbenia.accordparent.model;

import com.google.gson.annotations.SerializedName;

public class GatewayModelClass {
    @SerializedName("PaymentGatewayName")
    private String paymentGatewayName;
    @SerializedName("PaymentGatewayID")
    private int paymentGatewayID;

    public String getPaymentGatewayName() {
        return paymentGatewayName;
    }

    public int getPaymentGatewayID() {
        return paymentGatewayID;
    }
}
