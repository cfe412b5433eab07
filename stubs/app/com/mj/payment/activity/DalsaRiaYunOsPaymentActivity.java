package com.mj.payment.activity;

/** Stand-in for the DalsaRia_YunOS channel's pay screen; see ChannelPayStandIn. */
public class DalsaRiaYunOsPaymentActivity extends ChannelPayStandIn {
}
