package com.mj.payment.activity;

/** Stand-in for the DalsaRia channel's pay screen; see ChannelPayStandIn. */
public class DalsaRiaPaymentActivity extends ChannelPayStandIn {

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
