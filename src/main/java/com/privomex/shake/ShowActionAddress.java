/*
 * Shows a fixed layout and closes when the back image is tapped; it reads no extras and loads
 * nothing.
 */
package com.privomex.shake;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.privomex.gangwanapp.R;

/**
 * 兑换地址: the places where the activity's gifts are exchanged, opened from GetGiftActivity.
 */
public class ShowActionAddress extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_action_address);
        // Finishing returns to whichever screen started this one.
        findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
