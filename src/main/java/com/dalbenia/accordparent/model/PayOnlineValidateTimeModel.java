package com.dalbenia.accordparent.model;

/** The payment status check's answer: Status 1 and the online payment id, or a message. */
public class PayOnlineValidateTimeModel extends SavingResponseModel {
}
