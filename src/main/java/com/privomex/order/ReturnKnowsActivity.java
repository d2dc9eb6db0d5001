/*
 * Shows a static layout; the back image is its only wired control and closes the screen.
 */
package com.privomex.order;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.privomex.gangwanapp.R;

/**
 * 退货须知: opened from the notice link of the return / refund form.
 */
public class ReturnKnowsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_return_knows);
        findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing returns to whichever screen opened this one.
                finish();
            }
        });
    }
}
