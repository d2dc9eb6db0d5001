/*
 * Sets and cancels a special's sale reminder through two confirm dialogs that hand over to each
 * other. The set dialog calls the notice URL and the cancel dialog the cancel URL, both through
 * sendNotice with the special's id. After a successful call, sendNotice rewrites the label's text
 * and rebinds its click, so the next tap opens the dialog for the opposite action. The button
 * helper sets enabled and clickable together.
 */
package com.privomex.parking;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.privomex.gangwanapp.App;
import com.privomex.gangwanapp.MainActivity;
import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.dialog.DialogHelper;
import com.privomex.gangwanapp.net.HttpUtil;
import com.privomex.gangwanapp.util.ApiUrls;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.HashMap;

/**
 * The "开售提醒" sale reminder of a special (set and cancelled on the server), and the pay button
 * lock of the parking payment.
 */
public class ParkingHelper {

    public static void setButtonEnabled(Button button, boolean enabled) {
        // Both flags change together, so the button's clickable state follows its enabled state.
        button.setEnabled(enabled);
        button.setClickable(enabled);
    }

    /**
     * No reminder yet: asks, then sets it. On success the label shows that it is set, and a
     * later tap offers to cancel it.
     */
    public static void showBindDialog(final Activity activity, final String specialId, final TextView label, final String labelText) {
        // When checkLoggedIn returns false the method returns without showing any dialog.
        if (!MainActivity.checkLoggedIn(activity)) {
            return;
        }
        DialogHelper.showConfirmDialog(activity, "开售提醒", "开售时将提醒您，确定设置开售提醒吗？", "确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // true marks the set request, which decides the label's new text and the
                        // next dialog.
                        sendNotice(activity, ApiUrls.SPECIAL_EVENT_NOTICE_URL, specialId, label, labelText, true);
                    }
                }, "取消", null);
    }

    /**
     * The reminder is set: tells so and offers to cancel it. On cancel the label gets back its
     * text, and a later tap sets it again.
     */
    public static void showNotifySetSuccess(final Activity activity, final String specialId, final TextView label, final String labelText) {
        DialogHelper.showConfirmDialog(activity, "开售提醒", "您已设置开售提醒，开售时将提醒您。", "知道了", null,
                "取消提醒", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // false selects the cancel path, which puts labelText back on the label.
                        sendNotice(activity, ApiUrls.SPECIAL_EVENT_NOTICE_CANCEL_URL, specialId, label, labelText, false);
                    }
                });
    }

    private static void sendNotice(final Activity activity, String url, final String specialId, final TextView label,
                                   final String labelText, final boolean set) {
        HashMap<String, String> params = new HashMap<String, String>();
        // The id goes under the key specialID for both URLs.
        params.put("specialID", specialId);
        HttpUtil.doGetAsync(activity, url, params, new App.ResultCallback() {
            @Override
            public void onRequestFailed(Request request, IOException e) {
                // A network failure only shows a toast; the label and its click stay as they were.
                Toast.makeText(activity, R.string.parking_connect_failed_please_again, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse2(String response) {
                JSONObject json = JSON.parseObject(response);
                // Here success is result 1, read as an int. Any other value shows the server's msg
                // and leaves the label and its click unchanged.
                if (json.getIntValue("result") != 1) {
                    Toast.makeText(activity, json.getString("msg"), Toast.LENGTH_SHORT).show();
                    return;
                }
                Toast.makeText(activity, set ? "开售提醒设置成功" : "已取消开售提醒", Toast.LENGTH_SHORT).show();
                // Setting shows the fixed set text, while cancelling restores the caller's
                // labelText, which is why it is passed along on every round.
                label.setText(set ? "已设置提醒" : labelText);
                // The new listener replaces the one that opened this dialog, so the label toggles:
                // after a set the next tap offers to cancel, after a cancel it offers to set
                // again.
                label.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (set) {
                            showNotifySetSuccess(activity, specialId, label, labelText);
                        } else {
                            showBindDialog(activity, specialId, label, labelText);
                        }
                    }
                });
            }
        });
    }
}
