/*
 * Shows the parking_coupon_layout screen and keeps itself as context; it reads no input and wires
 * no listeners.
 */
package com.privomex.parking.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.privomex.gangwanapp.R;

public class ParkingCouponActivity extends Activity {
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;

        setContentView(R.layout.parking_coupon_layout);
    }
}
