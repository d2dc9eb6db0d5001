package com.privomex.parking;

import com.privomex.parking.activity.ParkingMainActivity;

/**
 * The user centre's parking entry: the parking home screen.
 */
public class ParkingEnterActivity extends ParkingMainActivity {
}
