/*
 * Edits or deletes one saved address that arrives as a serialized entity under the intent extra
 * "userAddressEntity". onCreate fills the form from that entity and keeps its address id. The
 * click handler then opens the region picker, validates and posts the form, or confirms and
 * requests deletion. The picker and the save path share the static regions list, and a save goes
 * out only when that list holds exactly three regions. Save and delete both set RESULT_OK and
 * finish when the server's result is "0"; otherwise they toast the server's msg.
 */
package com.privomex.setting;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.privomex.gangwanapp.App;
import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.dialog.DialogHelper;
import com.privomex.gangwanapp.net.HttpUtil;
import com.privomex.gangwanapp.entity.AddressListEntity;
import com.privomex.gangwanapp.entity.Region;
import com.privomex.gangwanapp.entity.UserAddressEntity;
import com.privomex.gangwanapp.util.ApiUrls;
import com.privomex.gangwanapp.util.StringUtils;
import com.privomex.gangwanapp.util.UserUtil;
import com.privomex.gangwanapp.view.RegionSelectorPopupWindow;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EditAndDeletAddressActivity extends Activity {
    @ViewInject(R.id.consignee_edit)
    private EditText consigneeEdit;
    @ViewInject(R.id.address_phone_number_edit)
    private EditText phoneEdit;
    @ViewInject(R.id.address_area_edit)
    private TextView areaEdit;
    @ViewInject(R.id.detailed_address_edit)
    private EditText detailedAddressEdit;
    private String addressId;
    private SlidingMenu slidingMenu;
    private ListView listView;
    private List<AddressListEntity> addressList;
    private AddressAdapter addressAdapter;
    private RadioButton firstRadio, secondRadio, thirdRadio;
    private UserAddressEntity userAddress;
    private RegionSelectorPopupWindow areaPopup;
    @ViewInject(R.id.bg_view)
    private View bgView;
    /**
     * Static, so the last picked regions outlive this activity instance. The picker's confirm and
     * the save path both overwrite it from RegionSelectorPopupWindow.getSelectedRegions() before
     * reading it.
     */
    private static List<Region> regions = new ArrayList<Region>();
    private String emptyText="";
    private DialogHelper progressDialog;
    /**
     * Sends the id as the addressID query parameter of an async GET. On result "0" it returns
     * RESULT_OK to the caller and closes the screen; any other result toasts the server's msg and
     * keeps the screen open.
     */
    private void deleteAddress(String addressID) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("addressID", addressID);
        HttpUtil.doGetAsync(EditAndDeletAddressActivity.this,
                ApiUrls.DEL_ADDRESS_URL, params, new App.ResultCallback() {
                    @Override
                    public void onRequestFailed(Request request, IOException e) {
                        progressDialog.dismissProgress();
                        Toast.makeText(EditAndDeletAddressActivity.this,"删除地址失败",Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse2(String response) {
                        progressDialog.dismissProgress();
                        JSONObject jsonObj = JSON.parseObject(response);
                        if ("0".equals(jsonObj.getString("result"))) {
                            setResult(RESULT_OK);
                            EditAndDeletAddressActivity.this.finish();
                            Toast.makeText(EditAndDeletAddressActivity.this,"删除地址成功",Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(EditAndDeletAddressActivity.this,
                                    jsonObj.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure, so only one message is
     * shown. For example, an empty consignee together with a bad phone reports only the consignee.
     * Area and detail only need to be non-empty, while the phone must pass
     * StringUtils.isPhoneNumber.
     */
    private boolean validateForm(String consignee, String area, String detailedAddress, String phone) {
        if (StringUtils.isEmpty(consignee)) {
            Toast.makeText(EditAndDeletAddressActivity.this, "收货人不能为空,请重新输入!!!",
                    Toast.LENGTH_LONG).show();

        } else if (StringUtils.isEmpty(area)) {
            Toast.makeText(EditAndDeletAddressActivity.this, "所在地区不能为空,请重新输入!!!",
                    Toast.LENGTH_LONG).show();

        } else if (StringUtils.isEmpty(detailedAddress)) {
            Toast.makeText(EditAndDeletAddressActivity.this, "详细地址不能为空,请重新输入!!!",
                    Toast.LENGTH_LONG).show();

        } else if (!StringUtils.isPhoneNumber(phone)) {
            Toast.makeText(EditAndDeletAddressActivity.this, "输入的手机号码格式不正确,请重新输入!!!",
                    Toast.LENGTH_LONG).show();

        } else {
            return true;
        }
        return false;
    }

    /**
     * Builds a new popup on each call. bgView is shown here and hidden only in the dismiss
     * listener, so every way of closing the popup, whether cancel or confirm, clears the overlay.
     */
    private void showAreaPicker() {
        bgView.setVisibility(View.VISIBLE);
        areaPopup = new RegionSelectorPopupWindow(EditAndDeletAddressActivity.this);
        areaPopup.setOutsideTouchable(false);
        areaPopup.setAnimationStyle(R.style.PopupWindowAnimation);
        // The save view serves only as the anchor for the popup's window; Gravity.BOTTOM with zero
        // offsets places the popup at the bottom edge.
        areaPopup.showAtLocation((View) findViewById(R.id.save_address_tv), Gravity.BOTTOM, 0, 0);
        areaPopup.setCancelListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                areaPopup.dismiss();
            }
        });
        areaPopup.setConfirmListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                areaPopup.confirmSelection();
                //获取用户选择的地区
                String areaName;
                regions = RegionSelectorPopupWindow.getSelectedRegions();
                // The popup closes only with exactly three levels picked; with any other count it
                // stays open and the area text is left unchanged.
                if (regions != null && regions.size() == 3) {
                    // Joins the three names with slashes, so picks A, B and C show as "A/B/C".
                    areaName = regions.get(0).getAreaname() + "/" +
                            regions.get(1).getAreaname() + "/" + regions.get(2).getAreaname();
                    areaEdit.setText(areaName);
                    areaPopup.dismiss();
                }
            }
        });
        areaPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                bgView.setVisibility(View.GONE);
            }
        });

    }

    /**
     * xUtils binds this method to the four ids when ViewUtils.inject runs in onCreate.
     */
    @OnClick({R.id.back_img, R.id.save_address_tv, R.id.address_area_edit, R.id.delete_address_tv})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_img:
                finish();
                break;
            case R.id.save_address_tv:
                String consignee = consigneeEdit.getText().toString();
                String area = areaEdit.getText().toString();
                String detailedAddress = detailedAddressEdit.getText().toString();
                // Only the phone is trimmed; the name and detail are sent exactly as typed.
                String phone = phoneEdit.getText().toString().trim();
                if (validateForm(consignee, area, detailedAddress, phone)) {
                    // Validation passes on any non-empty area text, including the text loaded from
                    // the entity. The request still needs three picked regions, so without them
                    // the save stops here with no request and no message.
                    regions = RegionSelectorPopupWindow.getSelectedRegions();
                    if (regions == null || regions.size() != 3) {
                        return;
                    }
                    // The area text sent is rebuilt from the picked regions rather than read from
                    // areaEdit, so it matches the region id sent next to it.
                    String areaName = regions.get(0).getAreaname() + "/" +
                            regions.get(1).getAreaname() + "/" + regions.get(2).getAreaname();
                    FormEncodingBuilder builder = new FormEncodingBuilder();
                    // Address id and default flag are sent as loaded from the entity. The area code
                    // is the picked region's, and the loaded zip goes only with its own area. The
                    // name, phone, area text and detail come from the form.
                    RequestBody body = builder.add("userid", UserUtil.getUserId(EditAndDeletAddressActivity.this))
                            .add("addressID", userAddress.getAddressID())
                            .add("default_type", userAddress.getDefault_type())
                            .add("areazip", regions.get(2).getAreaid().equals(userAddress.getArea_id()) ? userAddress.getZip_code() : "")
                            .add("trueAreaCode", regions.get(2).getAreaid())
                            .add("trueName", consignee)
                            .add("mobile", phone)
                            .add("area", areaName)
                            .add("areaInfo", detailedAddress)
                            .build();
                    // Shown just before the post; both callbacks dismiss it, whether the request
                    // fails or a response arrives.
                    progressDialog.showProgress("正在提交数据，请稍等.");
                    HttpUtil.doPostAsync(EditAndDeletAddressActivity.this, ApiUrls.SAVE_ADDRESS_URL, body, new App.ResultCallback() {
                        @Override
                        public void onRequestFailed(Request request, IOException e) {
                            progressDialog.dismissProgress();
                            Toast.makeText(EditAndDeletAddressActivity.this,"修改地址失败",Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onResponse2(String response) {
                            progressDialog.dismissProgress();
                            JSONObject jsonObj = JSON.parseObject(response);
                            if ("0".equals(jsonObj.getString("result"))) {
                                setResult(RESULT_OK);
                                EditAndDeletAddressActivity.this.finish();
                                Toast.makeText(EditAndDeletAddressActivity.this,"修改地址成功",Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(EditAndDeletAddressActivity.this,
                                        jsonObj.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
                break;
            case R.id.address_area_edit:
                //所在地区
                showAreaPicker();
                break;
            case R.id.delete_address_tv:
                // Only the positive button has a listener, which deletes the id stored in
                // onCreate; the cancel button passes null, so it just closes the dialog.
                DialogHelper.showConfirmDialog(EditAndDeletAddressActivity.this, "提示", "删除地址将无法恢复，你确定要删除吗？", "确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteAddress(addressId);
                            }
                        }, "取消", null
                );

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_delete_address_layout);
        // Fills the @ViewInject fields and binds the @OnClick handler. It must run after
        // setContentView and before the fields are used below.
        ViewUtils.inject(this);
        Intent intent = getIntent();
        // The extra must be present, because the following lines dereference the entity right
        // away.
        userAddress = (UserAddressEntity) intent.getSerializableExtra("userAddressEntity");
        consigneeEdit.setText(userAddress.getTrueName());
        phoneEdit.setText(userAddress.getMobile());
        areaEdit.setText(userAddress.getArea());
        detailedAddressEdit.setText(userAddress.getArea_info());
        addressId = userAddress.getAddressID();
        // Created last, yet it is needed before any save or delete callback can run.
        progressDialog=new DialogHelper(this);
    }
}
