/*
 * Shows one image full screen, taking its path or URI from the launching intent. onCreate reads
 * the extras, wires the views and a PhotoViewAttacher for zooming, and builds cached display
 * options. onResume then asks the shared ImageLoader to load the image, and the listener toggles
 * the progress bar and refreshes the attacher. For a jifen picture it also closes the screen three
 * seconds after the image appears, while a tap on the photo closes it at any time.
 */
package com.privomex.gangwanapp.image;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.privomex.gangwanapp.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 *
 * @ClassName: SingleImageActivity
 * @Description: 预览单图的Activity
 */
public class SingleImageActivity extends Activity {

    public static String EXTRA_PATH = "path";
    public static final String EXTRA_IS_JIFEN = "isjifen";
    private String imagePath           = null;
    private ImageView imageView = null;
    private ProgressBar progressBar      = null;
    private PhotoViewAttacher photoViewAttacher = null;
    private DisplayImageOptions displayOptions = null;
    
    /**
     * Delay in milliseconds between a jifen picture finishing loading and the activity closing
     * itself.
     */
    private final int finishDelayMillis = 3000;
    private boolean isJifenPicture = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_singleimageviewer);
        if(getIntent()!=null){
        	imagePath = getIntent().getStringExtra(EXTRA_PATH);
        	// Any non-empty value of this extra marks the picture as jifen; the value itself is
        	// not otherwise read.
        	isJifenPicture = !TextUtils.isEmpty(getIntent().getStringExtra(EXTRA_IS_JIFEN));
        }

        Log.d("bay","----mImagePath-----"+imagePath);
        Log.d("bay","----isJifenPicture-----"+isJifenPicture);
        imageView = (ImageView) super.findViewById(R.id.img1);
        progressBar = (ProgressBar) super.findViewById(R.id.loading);
        // The attacher wraps imageView, so scale-type changes below go through it rather than
        // through the view.
        photoViewAttacher = new PhotoViewAttacher(imageView);
        photoViewAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

            @Override
            public void onPhotoTap(View view, float x, float y) {
                SingleImageActivity.this.finish();
            }
        });
        // Memory and disk caching let the reload done on every onResume come from cache, and EXIF
        // orientation is applied when decoding.
        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
    }

    @Override
    protected void onResume() {
        // The load starts in onResume rather than onCreate, so it runs again each time the
        // activity returns to the foreground.
        ImageLoader.getInstance().displayImage(imagePath, imageView, displayOptions, new ImageLoadingListener() {

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                Log.d("hkm", "----onLoadingCancelled-----" + imageUri);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                Log.d("hkm", "----onLoadingComplete-----" + imageUri);
                progressBar.setVisibility(View.GONE);
                // The attacher must be updated after the drawable changes so its zoom matrix
                // matches the new image; CENTER_INSIDE fits the image in the view without
                // enlarging it.
                photoViewAttacher.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                photoViewAttacher.update();
                
                // 积分图片显示后自动关闭
                if(isJifenPicture){
                	// new Handler() binds to the calling thread's Looper, so the delayed finish
                	// and transition run on the same thread as this callback.
                	new Handler().postDelayed(new Runnable(){

						@Override
						public void run() {
							finish();
							overridePendingTransition(R.anim.fade, R.anim.hold1);
						}
                    	
                    }, finishDelayMillis);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                Log.d("hkm", "----onLoadingFailed-----" + imageUri);
                progressBar.setVisibility(View.GONE);
                // On failure a placeholder drawable replaces the image, and the attacher is
                // refreshed the same way as on success.
                imageView.setImageResource(R.drawable.empty_photo);
                photoViewAttacher.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                photoViewAttacher.update();
            }

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                Log.d("hkm", "----onLoadingStarted-----" + imageUri);
                progressBar.setVisibility(View.VISIBLE);
            }

        });
        super.onResume();
    }

}
