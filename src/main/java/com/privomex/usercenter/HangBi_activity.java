/*
 * Coin home screen showing the balance, a check-in button and two shop tabs, with links to the
 * rules screen and the history screen. onCreate builds the views with the button disabled, then
 * loadCoins fetches member info, stores and shows the balance, and enables the button only when
 * the member is not marked as checked in. Pressing the button calls requestCheckIn, which on
 * success shows and stores the new balance, disables the button and toasts the number of coins
 * gained. Both requests run asynchronously and their callbacks update this activity's views.
 */
package com.privomex.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.astuetz.PagerSlidingTabStrip;
import com.privomex.gangwanapp.App;
import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.net.HttpUtil;
import com.privomex.gangwanapp.entity.QiaoDao_entity;
import com.privomex.gangwanapp.util.ApiUrls;
import com.privomex.gangwanapp.util.UserUtil;
import com.privomex.parking.utils.ParkingUiHelper;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.io.IOException;

public class HangBi_activity extends FragmentActivity {
    private HangBi_activity self;
    private ViewPager viewPager = null;
    private PagerSlidingTabStrip tabs = null;

    /**
     * Starts disabled and is enabled only by loadCoins when the reply's checkIn field is not 1.
     */
    private Button checkInButton = null;

    private void requestCheckIn() {
        // An empty form body; both requests on this screen send no parameters.
        RequestBody params = new FormEncodingBuilder().build();
        HttpUtil.doPostAsync(this, ApiUrls.MEMBER_SIGN_IN_URL, params, new App.ResultCallback() {
            @Override
            public void onRequestFailed(Request request, IOException e) {
                Toast.makeText(self, R.string.parking_connect_failed_please_again, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse2(String response) {
                // A parse error or missing field raises an exception here and is reported with the
                // same toast as a network failure.
                try {
                    JSONObject jsonObj = JSON.parseObject(response);
                    if (jsonObj.getIntValue("result") == 1) {
                        JSONObject dataObj = jsonObj.getJSONObject("data");
                        // data.result holds a JSON string that is parsed separately into
                        // QiaoDao_entity.
                        QiaoDao_entity qiaoDao_entity = JSON.parseObject(dataObj.getString("result"), QiaoDao_entity.class);
                        if (qiaoDao_entity != null) {
                            ParkingUiHelper.setTextViewText(self, R.id.HangBi, "" + qiaoDao_entity.getAfterCoinValue());
                            // Gained coins are after minus before; 200 before and 210 after gives
                            // 10 in the message.
                            String hint = String.format("恭喜你获得%s个航币", qiaoDao_entity.getAfterCoinValue() - qiaoDao_entity.getBeforeCoinValue());
                            // The new balance is stored locally as well as shown on screen.
                            UserUtil.setCoins(self, "" + qiaoDao_entity.getAfterCoinValue());
                            checkInButton.setText("已签到");
                            checkInButton.setEnabled(false);
                            Toast.makeText(self, hint, Toast.LENGTH_SHORT).show();
                        } else {
                            // Without entity details the button is still marked checked in, but no
                            // balance update or toast follows.
                            checkInButton.setText("已签到");
                            checkInButton.setEnabled(false);
                        }
                    } else {
                        // A non-success result shows the server's message and leaves the button as
                        // it was.
                        Toast.makeText(self, jsonObj.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(self, R.string.parking_connect_failed_please_again, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void initViews() {
        setContentView(R.layout.hang_bi);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        ShopPagerAdapter couponPagerAdapter = new ShopPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(couponPagerAdapter);

        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        tabs.setIndicatorHeight(3);
        tabs.setTextSize(getResources().getDimensionPixelSize(R.dimen.sliding_tab_ts));
        tabs.setViewPager(viewPager);

        checkInButton = (Button) findViewById(R.id.button);
        // Disabled until loadCoins learns the check-in state, so it can't be pressed before that
        // is known.
        checkInButton.setEnabled(false);
        checkInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCheckIn();
            }
        });
        findViewById(R.id.setting_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent =new Intent(self,HangBi_ruleAcivitiy.class);
                startActivity(intent);

            }
        });

        //查看航币详情
        findViewById(R.id.hangbi_bg_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(self,HangBi_Detabil.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });


    }

    private void loadCoins() {
        RequestBody params = new FormEncodingBuilder().build();
        HttpUtil.doPostAsync(this, ApiUrls.MEMBER_INFO_URL, params, new App.ResultCallback() {
            @Override
            public void onRequestFailed(Request request, IOException e) {
                Toast.makeText(self, R.string.parking_connect_failed_please_again, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse2(String response) {
                try {
                    JSONObject jsonObj = JSON.parseObject(response);
                    if (jsonObj.getIntValue("result") == 1) {
                        JSONObject dataObj = jsonObj.getJSONObject("data");
                        // fastjson's getIntValue yields 0 for a missing field, so an absent coin
                        // count shows as 0.
                        String coins = dataObj.getIntValue("coins") + "";
                        UserUtil.setCoins(self, coins);
                        ParkingUiHelper.setTextViewText(self, R.id.HangBi, coins);
                        // Only checkIn equal to 1 disables the button; any other value, including
                        // a missing field, enables it.
                        if (dataObj.getIntValue("checkIn") == 1) {
                            checkInButton.setText("已签到");
                            checkInButton.setEnabled(false);
                        } else {
                            checkInButton.setText("签到");
                            checkInButton.setEnabled(true);
                        }
                    } else {
                        Toast.makeText(self, jsonObj.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(self, R.string.parking_connect_failed_please_again, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        self = this;
        initViews();
        // Runs after initViews because its callback writes to checkInButton and the balance text
        // view.
        loadCoins();
    }

    private class ShopPagerAdapter extends FragmentPagerAdapter {
        /**
         * Two titles give two pages.
         */
        String[] titles = {"航币购物", "航币兑券"};
        ShopFragment currentFragment = null;

        public ShopPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Every position builds a ShopFragment, and currentFragment tracks the one created
            // most recently.
            ShopFragment fragment = null;
            switch (position) {
                case 0: {
                    fragment = new ShopFragment();
                    currentFragment = fragment;
                    break;
                }

                default:
                    fragment = new ShopFragment();
                    currentFragment = fragment;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }


}
