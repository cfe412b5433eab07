package com.mj.payment.activity;

/** Stand-in for the DalsaRia channel's pay screen; see ChannelPayStandIn. */
public class DalsaRiaPaymentActivity extends ChannelPayStandIn {
}
