package com.norsaro.event;

import com.norsaro.model.CouponEntity;

/**
 * The coupon picked in CouponActivity; null means none.
 */
public class SelectCouponEvent {
    private CouponEntity couponEntity;

    public SelectCouponEvent(CouponEntity couponEntity) {
        this.couponEntity = couponEntity;
    }

    public CouponEntity getCouponEntity() {
        return couponEntity;
    }
}
