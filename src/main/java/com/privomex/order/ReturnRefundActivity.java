/*
 * Lets a user file a return, a refund or an order cancellation for one order by choosing a reason
 * in a dialog and adding free text; only returns can add up to three photos. onCreate reads the
 * "type" and "orderId" extras, then picks the per-type labels, reason list and visible widgets.
 * onClick checks the choice, opens the loading dialog and calls submitForm. Returns are sent by
 * uploadForm as a multipart POST with recompressed images, while refunds and cancellations go
 * through HttpUtil.doGetAsync. Both paths finish with RESULT_OK when the JSON "result" is 0.
 */
package com.privomex.order;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fentero.imageselector.MultiImageSelectorActivity;
import com.fentero.imageselector.adapter.SelectedImageAdapter;
import com.privomex.gangwanapp.App;
import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.dialog.DialogHelper;
import com.privomex.gangwanapp.net.HttpUtil;
import com.privomex.gangwanapp.util.ApiUrls;
import com.privomex.gangwanapp.util.UserUtil;
import com.privomex.parking.utils.ParkingUiHelper;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class ReturnRefundActivity extends Activity {

    /**
     * The type constants double as indexes into every per-type array below, so their values must
     * stay 0, 1 and 2 in the same order as those arrays' entries.
     */
    public static final int TYPE_RETURN = 0;
    public static final int TYPE_DRAWBACK = 1;
    public static final int TYPE_CANCEL = 2;
    /**
     * Request code passed to startActivityForResult for the image picker and matched again in
     * onActivityResult.
     */
    private static final int REQUEST_SELECT_IMAGE = 2;
    /**
     * Client taken from App once, when the class loads; uploadForm enqueues its call on it.
     */
    private static final OkHttpClient client = App.getOkHttpClient();

    private Button uploadBtn;
    private DialogHelper loadingDialog;
    private String orderId;

    private TextView returnDes;
    private TextView selectTitle;
    private TextView titleView;
    private TextView noticeView;
    GridView gridView;
    Button selectImgBtn;
    SelectedImageAdapter imageAdapter;
    ReturnRefundActivity activity;
    /**
     * Image paths returned by the picker. The field is null until the first successful pick.
     * uploadForm reads it, the adapter's delete callback removes from it, and onClick hands it
     * back to the picker as the default selection.
     */
    private ArrayList<String> selectedPaths;
    private ImageView backImg;
    private TextView typeSelectView;
    private EditText contentEdit;
    /**
     * Reason list shown by showTypeDialog; onCreate sets it to one of the three item arrays
     * according to type.
     */
    private String[] items = null;
    private int type = 0;
    final String[] returnItems = {"", "", "", ""};
    final String[] drawbackItems = {"", "", "", ""};
    final String[] cancelItems = {"", "", "", "", "", ""};
    final String[] titles = {"", "", ""};
    final String[] selectTitles = {"", "", ""};
    final String[] chooseHints = {"", "", ""};
    /**
     * onClick shows this entry when the last reason is picked but the text box is empty.
     */
    final String[] contentHints = {"请填写退货说明", "请填写退款说明", ""};
    final String[] dialogTitles = {"", "", ""};
    /**
     * The returnDes label switches between requiredHints and optionalHints, depending on whether
     * the last reason in items is selected.
     */
    final String[] requiredHints = {"退货说明 :（必填）", "退款说明 :（必填）", ""};
    final String[] optionalHints = {"退货说明 :（可不用填写）", "退款说明 :（可不用填写）", "取消订单原因说明 :（可不用填写）"};
    final String[] editHints = {"", "", ""};
    /**
     * Endpoint for each type. submitForm reads it only for refund and cancel, because uploadForm
     * posts to the return URL on its own.
     */
    final String[] urls = {ApiUrls.RETURN_GOODS_URL, ApiUrls.REFUND_URL, ApiUrls.ORDER_CANCEL_ALT_URL};
    /**
     * Index of the chosen reason, -1 until the dialog reports a pick; onClick refuses to submit
     * while it is still -1.
     */
    private int selectedIndex = -1;

    /**
     * Returns null when the path does not exist or decoding throws, because the exception is
     * swallowed.
     */
    public static Bitmap loadBitmap(String imagePath) {
        File file = null;
        Bitmap bitmap = null;
        try {
            file = new File(imagePath);
            if (file.exists()) {
                bitmap = BitmapFactory.decodeFile(imagePath);
            }
        } catch (Exception e) {
        }
        return bitmap;
    }


    /**
     * Unchecked cast to whatever view type the assignment target expects; a layout id of another
     * type fails with ClassCastException at that assignment.
     */
    private <T extends View> T findView(int viewId) {
        return (T) super.findViewById(viewId);
    }

    private <T extends View> T findViewIn(View view, int viewId) {
        return (T) view.findViewById(viewId);
    }

    /**
     * Builds the parameter map for the current type and sends it. Returns are handed off to
     * uploadForm, and the other two types are sent from here as a GET to urls[type].
     */
    private void submitForm() {
        // The reason and the trimmed explanation are joined with "<>", so reason R and the text
        // "torn box" become "R<>torn box"; ReturnRefundDetail turns that separator back into a
        // colon.
        String content = String.format("%s<>%s", typeSelectView.getText(), contentEdit.getText().toString().trim());
        HashMap<String, String> map = new HashMap<>();
        if (type == TYPE_RETURN) {
            map.put("orderId", orderId);
            map.put("return_content", content);
            uploadForm(map);
        } else if (type == TYPE_DRAWBACK) {
            map.put("orderId", orderId);
            map.put("drawBack_content", content);
        } else {
            // Only cancellation also sends the user id.
            map.put("userId", UserUtil.getUserId(this));
            map.put("orderId", orderId);
            map.put("cancelReason", content);
        }
        // The return case already went out through uploadForm above, so only refund and cancel
        // reach this request.
        if (type != TYPE_RETURN) {
            HttpUtil.doGetAsync(this, urls[type], map, new App.ResultCallback() {
                @Override
                public void onRequestFailed(Request request, IOException e) {
                    Log.d("", "e.toString() == " + e.toString());
                    loadingDialog.dismissProgress();
                    ParkingUiHelper.showToast(activity, "");
                }

                @Override
                public void onResponse2(String result) {
                    // A body containing "<" is treated as a non-JSON reply, such as an HTML error
                    // page, and only shows the failure toast.
                    if (!result.contains("<")) {
                        JSONObject jsonObject = JSON.parseObject(result);
                        // Success means the string form of "result" equals "0". Any other value
                        // shows the server's "msg" text and leaves the screen open.
                        if ("0".equals(jsonObject.get("result").toString())) {
                            ParkingUiHelper.showToast(activity, "");
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            ParkingUiHelper.showToast(activity, jsonObject.get("msg").toString());
                        }
                        loadingDialog.dismissProgress();
                    } else {
                        loadingDialog.dismissProgress();
                        ParkingUiHelper.showToast(activity, "");
                    }
                }
            });
        }
    }

    /**
     * Posts a body to url and runs the callback on the given activity's UI thread. If reading the
     * response body fails, the error is routed through onFailure, so the caller sees a single
     * failure path.
     */
    public static void postAsync(final Activity activity, String url, RequestBody requestBody, final App.ResultCallback callback) {
        String version = System.getProperty("http.agent");
        final Request request = new Request.Builder()
                .url(url)
                .header("User-Agent", TextUtils.isEmpty(version) ? "" : version)
                .addHeader("Accept", "application/json; q=0.5")
                .addHeader("Accept", "application/vnd.github.v3+json")
                .post(requestBody)
                .build();
        // enqueue runs the call off the main thread, which is why each callback is re-posted with
        // runOnUiThread.
        App.getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Request request, final IOException e) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onRequestFailed(request, e);
                    }
                });
            }

            @Override
            public void onResponse(final Response response) {
                try {
                    // The body is read here on the network thread, before control switches to the
                    // UI thread.
                    final String result = response.body().string();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                callback.onResponse2(result);
                            } catch (IOException e) {
                                e.printStackTrace();
                                Log.e("", "doPostAsync onResponse e.toString() == " + e.toString());
                                Toast.makeText(activity, "", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                    onFailure(response.request(), e);
                }
            }
        });
    }

    /**
     * Encodes the bitmap as JPEG at quality 100, then lowers the quality by 10 per pass until the
     * output is at most 1000 KB by integer division.
     */
    private byte[] compressBitmap(Bitmap bm) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        int quality = 100;
        bm.compress(Bitmap.CompressFormat.JPEG, quality, os);
        // Because of integer division, 1,025,023 bytes (1000 KB) passes, while 1,200,000 bytes
        // (1171 KB) triggers another pass at quality 90.
        while (os.toByteArray().length / 1024 > 1000) {
            // reset discards the previous attempt, so the stream holds only the newest encoding.
            os.reset();
            quality -= 10;
            bm.compress(Bitmap.CompressFormat.JPEG, quality, os);
        }
        return os.toByteArray();
    }

    /**
     * Shows items as a tap-to-pick list with a title for each type. A tap records the index,
     * updates the required or optional label and puts the reason text in the selector view.
     */
    private void showTypeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(dialogTitles[type]);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                selectedIndex = which;
                // Picking the last reason makes the explanation required, and any other pick marks
                // it optional; onClick enforces the same rule before submitting.
                if (selectedIndex == items.length - 1) {
                    returnDes.setText(requiredHints[type]);
                } else {
                    returnDes.setText(optionalHints[type]);
                }
                typeSelectView.setText(items[which]);
            }
        });
        builder.setCancelable(true);
        builder.setNeutralButton("", null);
        builder.create().show();
    }

    private final MediaType imageMediaType = MediaType.parse("image/png");
    /**
     * uploadForm rebuilds this field at the start of each call, so no parts carry over between
     * submissions.
     */
    private MultipartBuilder multipartBuilder = new MultipartBuilder().type(MultipartBuilder.FORM);

    /**
     * Sends the return form as a multipart POST to the return endpoint. Each map entry becomes a
     * text part, and each selected image becomes a part named "files".
     */
    public void uploadForm(HashMap<String, String> map) {
        // start from an empty form so a retry does not send the parts twice
        multipartBuilder = new MultipartBuilder().type(MultipartBuilder.FORM);
        for (String key : map.keySet()) {
            multipartBuilder.addFormDataPart(key, map.get(key));
        }
        if (selectedPaths != null) {
            int idx = 0;
            for (String path : selectedPaths) {
                // Each image is decoded from its path, recompressed by compressBitmap and named by
                // its position, so three images become 0.jpeg, 1.jpeg and 2.jpeg.
                multipartBuilder.addFormDataPart("files", idx + ".jpeg", RequestBody.create(imageMediaType, compressBitmap(loadBitmap(path))));
                idx++;
            }
        }
        RequestBody requestBody = multipartBuilder.build();
        String version = System.getProperty("http.agent");
        final Request request = new Request.Builder()
                .url(ApiUrls.RETURN_GOODS_URL)
                .header("User-Agent", TextUtils.isEmpty(version) ? "" : version)
                .addHeader("Accept", "application/json; q=0.5")
                .addHeader("Accept", "application/vnd.github.v3+json")
                .post(requestBody)
                .build();
        // Callbacks arrive on a background thread, so every UI change below is posted through
        // activity.runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Request request, final IOException e) {
                System.out.println("request = " + request.urlString());
                System.out.println("e.getLocalizedMessage() = " + e.getLocalizedMessage());
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismissProgress();
                        ParkingUiHelper.showToast(activity, "");

                    }
                });
            }

            @Override
            public void onResponse(final Response response) throws IOException {
                final String result;
                try {
                    result = response.body().string();
                } catch (IOException e) {
                    // A failed body read is handled like a network failure, which dismisses the
                    // dialog and shows the failure toast.
                    onFailure(response.request(), e);
                    return;
                }
                Log.d("", "doPostAsync onResponse e.toString() == " + result);
                Log.d("", "doPostAsync onResponse e.toString() == " + result);

                // Same rule as in submitForm: any "<" in the body means a non-JSON reply.
                if (!result.contains("<")) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            JSONObject jsonObject = JSON.parseObject(result);

                            // Success is tested with getIntValue here, so either a numeric 0 or
                            // the string "0" counts.
                            if (jsonObject.getIntValue("result") == 0) {
                                ParkingUiHelper.showToast(activity, "");
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                ParkingUiHelper.showToast(activity, jsonObject.get("msg").toString());
                            }
                            loadingDialog.dismissProgress();
                        }
                    });
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismissProgress();
                            ParkingUiHelper.showToast(activity, "");
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the picker's request code is handled.
        if (requestCode == REQUEST_SELECT_IMAGE) {
            if (resultCode == RESULT_OK) {
                // Get the result list of select image paths
                selectedPaths = data.getStringArrayListExtra("select_result");
                // Each successful pick builds a new adapter over the returned list, replacing the
                // earlier one.
                imageAdapter = new SelectedImageAdapter(getApplicationContext(), selectedPaths, new SelectedImageAdapter.OnItemDeleteListener() {

                    @Override
                    public void onItemDelete(View v, String path) {
                        // Removing from selectedPaths also changes what uploadForm sends and what
                        // the picker preselects the next time it opens.
                        selectedPaths.remove(path);
                        imageAdapter.notifyDataSetChanged();
                        for (String s : selectedPaths) {
                            System.out.println(s);
                        }
                    }
                });
            }
            // This runs even when the pick was cancelled, so the grid gets the previous adapter
            // back, or null if nothing was ever picked.
            gridView.setAdapter(imageAdapter);
        }
    }

    /**
     * Dispatches clicks by view id to the back image, the submit button, the reason selector and
     * the image picker button.
     */
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.back_img:
                finish();
                break;
            case R.id.upload_btn:
                // A reason must be picked first; the toast shows that type's choose hint.
                if (selectedIndex == -1) {
                    ParkingUiHelper.showToast(activity, chooseHints[type]);
                    return;
                } else if (selectedIndex == items.length - 1 && (TextUtils.isEmpty(contentEdit.getText().toString()))) {
                    ParkingUiHelper.showToast(activity, contentHints[type]);
                    return;
                }
                // The loading dialog opens here and is dismissed by the response and failure
                // callbacks in submitForm and uploadForm.
                loadingDialog.showProgress("");
                submitForm();
                break;
            case R.id.to_regi_btn:
                showTypeDialog();
                break;
            case R.id.sel_img_bt:
                Intent intent = new Intent(activity, MultiImageSelectorActivity.class);
                // 是否显示调用相机拍照
                intent.putExtra("show_camera", true);
                // 最大图片选择数量
                intent.putExtra("max_select_count", 3);
                // 设置选择模式
                intent.putExtra("select_count_mode", 1);
                if (selectedPaths != null && selectedPaths.size() > 0) {
                    // 已选图片路径，再次进入时默认选中
                    intent.putExtra("default_list", selectedPaths);
                }
                // The picker's result comes back to onActivityResult under REQUEST_SELECT_IMAGE.
                startActivityForResult(intent, REQUEST_SELECT_IMAGE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The callbacks and toasts read activity, so it is set before anything else.
        activity = this;
        setContentView(R.layout.activity_return_refund);
        backImg = findView(R.id.back_img);
        typeSelectView = findView(R.id.to_regi_btn);
        contentEdit = findView(R.id.evaluate_et);
        uploadBtn = findView(R.id.upload_btn);
        selectTitle = findView(R.id.theselecttitle);
        titleView = findView(R.id.title);
        noticeView = findView(R.id.xuzhitv);
        noticeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, ReturnKnowsActivity.class);
                startActivity(intent);
            }
        });
        gridView = findView(R.id.gridView);
        selectImgBtn = findView(R.id.sel_img_bt);
        gridView.setVisibility(View.GONE);
        selectImgBtn.setVisibility(View.GONE);
        // type arrives as a string extra and is parsed here, so a missing or non-numeric value
        // throws. It must also be 0 to 2, because it indexes the per-type arrays.
        type = Integer.parseInt(getIntent().getStringExtra("type"));
        // Only returns show the image grid and the picker button, which were hidden with GONE just
        // above.
        if (type == TYPE_RETURN) {
            items = returnItems;
            gridView.setVisibility(View.VISIBLE);
            selectImgBtn.setVisibility(View.VISIBLE);
        } else if (type == TYPE_DRAWBACK) {
            items = drawbackItems;
        } else {
            items = cancelItems;
            // INVISIBLE hides the notice link for cancellations but keeps its layout space.
            noticeView.setVisibility(View.INVISIBLE);
        }
        titleView.setText(titles[type]);
        selectTitle.setText(selectTitles[type]);
        typeSelectView.setText(chooseHints[type]);
        loadingDialog = new DialogHelper(this);
        // Read under the key "orderId" and sent unchanged by submitForm.
        orderId = getIntent().getStringExtra("orderId");
        returnDes = (TextView) findViewById(R.id.return_des);
        returnDes.setText(optionalHints[type]);
        contentEdit.setHint(editHints[type]);
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
    }

    /**
     * Touches that reach the activity itself, rather than being consumed by a child view, close
     * the soft keyboard.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
        return super.onTouchEvent(event);
    }
}
