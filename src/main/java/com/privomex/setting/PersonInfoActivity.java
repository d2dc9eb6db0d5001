/*
 * Shows the signed-in user's portrait, nickname and birthday, read from UserUtil in onCreate, and
 * lets each be changed. A new portrait comes from the camera (request 4) or the gallery (request
 * 5). Either result goes through the system crop screen (request 6), which returns a 150x150
 * bitmap; that is PNG-encoded, Base64-encoded and posted to the server. The birthday is chosen in
 * a DatePicker dialog and posted, and the nickname is edited in ChangeNickActivity (request 0).
 * capturePath links the camera launch to its result and is saved and restored across activity
 * recreation.
 */
package com.privomex.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.privomex.gangwanapp.App;
import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.dialog.DialogHelper;
import com.privomex.gangwanapp.net.HttpUtil;
import com.privomex.gangwanapp.net.NetworkUtil;
import com.privomex.gangwanapp.util.ApiUrls;
import com.privomex.gangwanapp.util.UserUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class PersonInfoActivity extends Activity {
    /**
     * The annotated views are filled in by ViewUtils.inject in onCreate, so they stay null until
     * setContentView and inject have run.
     */
    @ViewInject(R.id.nictv)
    private TextView nicknameView = null;

    @ViewInject(R.id.birdtv)
    private TextView birthdayView = null;

    @ViewInject(R.id.head_portrait)
    private ImageView portraitView = null;

    private DisplayImageOptions displayOptions;

    private DialogHelper loadingDialog;

    /**
     * Full path of the file the camera is asked to write; set just before request 4 is started and
     * read back when its result arrives.
     */
    private String capturePath = null;

    private String portraitUrl = ""; //个人头像路径

    private String nickname = ""; //个人昵称

    private String birthday = ""; //个人生日

    private String tempValue = null;

    /**
     * Row that opens the avatar chooser; also passed to PhotoPopup as the view the popup is shown
     * against.
     */
    @ViewInject(R.id.huan_rl)
    private RelativeLayout huanLayout;

    // 显示头像选择框
    private void showAvatarChooser() {
        // The first listener handles taking a new photo, the second picking an existing image;
        // both begin by checking that external storage is mounted.
        PhotoPopup.showPopup(PersonInfoActivity.this, huanLayout, new PhotoPopup.CameraListener() {
            @Override
            public void onCameraClick() {
                if (!isSdCardMounted()) {
                    Toast.makeText(PersonInfoActivity.this
                            , "检查到你的SD卡没有装载，请先装载SD卡"
                            , Toast.LENGTH_LONG)
                            .show();
                } else {
                    Intent imageCaptureIntent = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);
                    // The photo goes into a "gwwg" folder under the public DCIM directory, created
                    // on demand.
                    File externalPublicDirectory = Environment
                            .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                    File file = new File(externalPublicDirectory
                            .getAbsolutePath()
                            + File.separator + "gwwg");
                    file.mkdirs();

                    // Each capture gets a file name built from the current date and time down to
                    // the second, with a .jpg extension.
                    SimpleDateFormat df = new SimpleDateFormat(
                            "yyyyMMdd_HHmmss");
                    capturePath = file.getAbsolutePath() + File.separator
                            + df.format(new Date()) + ".jpg";
                    File captureFile = new File(capturePath);
                    // With EXTRA_OUTPUT the camera writes the image to this file, so
                    // onActivityResult works from capturePath rather than the returned Intent.
                    imageCaptureIntent.putExtra(
                            MediaStore.EXTRA_OUTPUT, Uri.fromFile(captureFile));

                    startActivityForResult(imageCaptureIntent, 4);
                }
            }
        }

                , new PhotoPopup.PhotoListener() {
                    @Override
                    public void onPhotoClick() {
                        if (!isSdCardMounted()) {
                            Toast.makeText(PersonInfoActivity.this
                                    , "检查到你的SD卡没有装载，请先装载SD卡"
                                    , Toast.LENGTH_LONG)
                                    .show();
                        } else {
                            // Picks from the external image collection; the chosen URI comes back
                            // under request 5 and is sent to the crop screen.
                            Intent pickIntent = new Intent(Intent.ACTION_PICK,
                                    null);
                            pickIntent.setDataAndType(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    "image/*");
                            startActivityForResult(pickIntent, 5);
                        }

                    }
                });

    }

    private boolean isSdCardMounted() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * 出生日期选择处理
     */
    private void showBirthdayDialog() {
        AlertDialog.Builder ab = new AlertDialog.Builder(PersonInfoActivity.this);

        //添加选择框
        LayoutInflater inflater = LayoutInflater.from(this);
        View myView = inflater.inflate(R.layout.date_dialog, null);
        final DatePicker picker = (DatePicker) myView.findViewById(R.id.date_picker);
        ab.setView(myView);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // The picker opens on 1990 with today's month and day as the starting suggestion.
        picker.init(1990, calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
        ab.setTitle("请选择你的生日");

        ab.setPositiveButton("确  定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int year = picker.getYear();
                //加1是因为月份是从0开始的
                int month = picker.getMonth() + 1;
                int day = picker.getDayOfMonth();
                dialog.cancel();
                // Runs only on the positive button; the negative button just closes the dialog.
                updateBirthday(year, month, day);
            }
        });

        ab.setNegativeButton("取消", null);

        AlertDialog rs = ab.create();
        rs.show();
    }

    /**
     * 从服务器中把对应用户的生日选择数据更新
     *
     * @param year  年
     * @param month 月
     * @param day   日
     */
    public void updateBirthday(final int year, final int month, final int day) {
        loadingDialog.showProgress("正在提交生日，请稍等...");
        // Sends the date without zero padding, e.g. 1990, 3, 7 becomes "1990-3-7"; the same string
        // is shown on success.
        RequestBody formBody = new FormEncodingBuilder().add("birthday", year + "-" + month + "-" + day).build();

        HttpUtil.doPostAsync(PersonInfoActivity.this, ApiUrls.SET_BIRTHDAY_URL, formBody, new App.ResultCallback() {
            @Override
            public void onRequestFailed(Request request, IOException e) {
                loadingDialog.dismissProgress();
                // The failure toast appears only when NetworkUtil.checkNetwork returns true for
                // this activity.
                if (NetworkUtil.checkNetwork(PersonInfoActivity.this)) {
                    Toast.makeText(PersonInfoActivity.this, "连接服务器失败，请重试", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onResponse2(String response) {
                loadingDialog.dismissProgress();
                JSONObject json = JSON.parseObject(response);
                // A result of 1 counts as success; any other response shows the server's "msg"
                // when it is non-empty, otherwise a generic failure message.
                if (json.getIntValue("result") == 1) {
                    Toast.makeText(PersonInfoActivity.this, "生日更新成功！", Toast.LENGTH_SHORT).show();
                    birthdayView.setText(year + "-" + month + "-" + day);
                } else {
                    if (!TextUtils.isEmpty(json.getString("msg"))) {
                        Toast.makeText(PersonInfoActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(PersonInfoActivity.this, "连接服务器失败，请重试", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

    }


    public void cropImage(Uri uri) {
        // Asks the system crop activity for a square 150x150 crop and, through "return-data", for
        // the bitmap itself in the result extras under "data", which request 6 reads.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 6);
    }

    /**
     * 上传base64编码的头像数据
     */
    public void uploadPortrait(String base64Str) {
        loadingDialog.showProgress("正在上传头像，请稍等...");
        // The Base64 text goes in the form field "imgStr".
        RequestBody formBody = new FormEncodingBuilder().add("imgStr", base64Str).build();

        HttpUtil.doPostAsync(PersonInfoActivity.this, ApiUrls.SAVE_AVATAR_URL, formBody, new App.ResultCallback() {
            @Override
            public void onRequestFailed(Request request, IOException e) {
                loadingDialog.dismissProgress();
                if (NetworkUtil.checkNetwork(PersonInfoActivity.this)) {
                    Toast.makeText(PersonInfoActivity.this, "连接服务器失败，请重试", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onResponse2(String response) {
                Log.d("gww", "startUploadPortraitThread == " + response);
                loadingDialog.dismissProgress();
                JSONObject json = JSON.parseObject(response);
                if (json.getIntValue("result") == 1) {
                    Toast.makeText(PersonInfoActivity.this, "头像更新成功！", Toast.LENGTH_SHORT).show();
                    Log.d("gww","photoPath == "+ApiUrls.SECURE_BASE_URL+json.getJSONObject("data").getString("photoPath"));
                    // The server returns a relative photoPath, which is prefixed with
                    // SECURE_BASE_URL and loaded straight into the portrait view without
                    // displayOptions.
                    ImageLoader.getInstance().displayImage(ApiUrls.SECURE_BASE_URL + json.getJSONObject("data").getString("photoPath"), portraitView);
                } else {
                    // Unlike the birthday update, a non-success response always gets the generic
                    // message here, even if the server sent one.
                    Toast.makeText(PersonInfoActivity.this, "连接服务器失败，请重试", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("bay", " requestCode == " + requestCode);
        // Request codes: 0 returns from ChangeNickActivity, 5 from the gallery, 4 from the camera
        // and 6 from the crop screen; any result other than RESULT_OK is ignored.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            // ChangeNickActivity returns the new nickname in the "nic" extra.
            nicknameView.setText(data.getStringExtra("nic"));
        } else if (5 == requestCode && resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();
            if (uri != null) {
                cropImage(uri);
            }
        } else if (4 == requestCode && resultCode == Activity.RESULT_OK) {
            // The photo is cropped only if a path was recorded and the camera actually wrote the
            // file.
            if (capturePath != null) {
                File f = new File(capturePath);
                if (f.exists()) {
                    Uri contentUri1 = Uri.fromFile(f);
                    // Announcing the file to the media scanner makes the new photo visible to
                    // gallery apps.
                    Intent mediaScanIntent = new Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri1);
                    sendBroadcast(mediaScanIntent);
                    cropImage(contentUri1);
                }
            }

        } else if (6 == requestCode && resultCode == RESULT_OK) {
            Bundle b = data.getExtras();

            // The crop screen puts the cropped bitmap under "data" because cropImage set
            // "return-data"; without it nothing is uploaded.
            if (b != null && b.getParcelable("data") != null) {
                Bitmap photo = (Bitmap) b.getParcelable("data");

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value 100 has no effect on the output.
                photo.compress(Bitmap.CompressFormat.PNG, 100, baos);
                byte[] ba = baos.toByteArray();
                // encodeLines breaks the text every 76 characters with the system line separator,
                // and those breaks are sent to the server as part of the field.
                String base64Str = new String(
                        Base64.encodeLines(ba));
                uploadPortrait(base64Str);
            }
        }
    }

    @OnClick({R.id.nic_rl, R.id.back_img, R.id.huan_rl, R.id.bird_rl,R.id.huo_rl})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_img:
                finish();
                break;

            case R.id.huan_rl:
                showAvatarChooser();
                break;

            case R.id.nic_rl:
                Intent nicIntent = new Intent(PersonInfoActivity.this, ChangeNickActivity.class);
                // Started for a result so the new nickname can be shown on return under request
                // code 0.
                startActivityForResult(nicIntent, 0);
                break;

            case R.id.bird_rl:
                showBirthdayDialog();
                break;
            case R.id.huo_rl:
                Intent deliveryaddressIntent = new Intent(PersonInfoActivity.this, DeliveryAddressActivity.class);
                // The address screen is opened without a result; nothing here is refreshed when it
                // closes.
                startActivity(deliveryaddressIntent);
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the pending camera file path so that a recreated activity can still find the photo
        // when request 4 returns.
        outState.putString("capturePath", capturePath);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            capturePath = savedInstanceState.getString("capturePath");
        }
        setContentView(R.layout.personal_info_layout);
        // Must come after setContentView, since the injected fields are looked up in the inflated
        // layout.
        ViewUtils.inject(this);
        loadingDialog = new DialogHelper(this);
        //设置图片加载属性
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.head_image_pre)         // 设置图片在加载时的地址
                .showImageForEmptyUri(R.drawable.head_image_pre)     // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.head_image_pre)        // 设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(false)                   //设置下载的图片是否缓存在内存中
                .cacheOnDisk(false)                     //设置下载的图片是否缓存在SD卡中
                .considerExifParams(true)               //是否考虑JPEG图像EXIF参数（旋转，翻转）
                .displayer(new FadeInBitmapDisplayer(500))   //设置显示风格这里可以是圆角矩形效果或者渐入显示效果等
                .build();                               //构建完成

        //获取用户信息并设置到界面上……………
        portraitUrl = UserUtil.getPortraitUrl(this);
        nickname = UserUtil.getNickName(this);
        birthday = UserUtil.getBirthday(this);
        // The portrait URL, nickname and birthday come from UserUtil, not from the server.
        ImageLoader.getInstance().displayImage(portraitUrl, portraitView, displayOptions);
        nicknameView.setText(nickname);
        birthdayView.setText(birthday);

    }
}
