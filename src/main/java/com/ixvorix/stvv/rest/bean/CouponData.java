package com.ixvorix.stvv.rest.bean;

/**
 * Bus event: a coupon was found (with its data).
 */
public class CouponData {
    private final boolean result;
    private final CouponBean coupon;

    public CouponData(boolean result, CouponBean coupon) {
        this.result = result;
        this.coupon = coupon;
    }

    public boolean isResult() {
        return result;
    }

    public CouponBean getCoupon() {
        return coupon;
    }
}
