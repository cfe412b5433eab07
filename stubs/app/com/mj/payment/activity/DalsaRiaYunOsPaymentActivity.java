package com.mj.payment.activity;

/** Stand-in for the DalsaRia_YunOS channel's pay screen; see ChannelPayStandIn. */
public class DalsaRiaYunOsPaymentActivity extends ChannelPayStandIn {

    private static boolean paid;

    /** Only tests call this: the next payment succeeds. */
    public static void setPaid(boolean next) {
        paid = next;
    }

    @Override
    protected boolean takePaid() {
        boolean ok = paid;
        paid = false;
        return ok;
    }
}
