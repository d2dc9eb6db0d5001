/*
 * Base Activity that stores itself as activity and context in onCreate, so subclasses can use both
 * fields only after calling super.onCreate.
 */
package com.privomex.parking.base.acivity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class ParkingBaseActivity extends Activity {
    protected Activity activity;
    protected Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        activity = this;

    }

    /**
     * Empty hooks that subclasses may override.
     */
    protected void onDataReady() {
    }

    protected void onDataCleared() {
    }

}
