/*
 * Shows a dialog that cannot be dismissed by tapping outside it, warning that cart items will be
 * cleared after five minutes and asking the user to check out in time. The user can then open
 * ShoppingCartActivity or just close. Because show() does not wait for a button, the session
 * preference below is overwritten with an empty string in onCreate, before either choice is made.
 */
package com.privomex.cart;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.privomex.gangwanapp.App;
import com.privomex.gangwanapp.R;

public class HastoCartActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        new AlertDialog.Builder(this,R.style.AlertDialog1)
                .setTitle("")
                .setMessage("5分钟后购物车的商品将被清空哦，请及时结算")
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // finish() runs before startActivity, so this dialog activity leaves the
                        // back stack, and returning from the cart does not show the warning again.
                        finish();
                        Intent shopcartIntent = new Intent(HastoCartActivity.this, ShoppingCartActivity.class);
                        startActivity(shopcartIntent);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .show();

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(HastoCartActivity.this.getApplicationContext());
        sharedPreferences.edit().putString(App.sessionKey, "").commit();
    }
}
