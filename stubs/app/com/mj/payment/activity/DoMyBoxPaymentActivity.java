package com.mj.payment.activity;

/** Stand-in for the doMyBox channel's pay screen; see ChannelPayStandIn. */
public class DoMyBoxPaymentActivity extends ChannelPayStandIn {
}
