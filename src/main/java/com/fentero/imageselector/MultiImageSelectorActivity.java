/*
 * Lets the user pick image files from the device's MediaStore pictures in a grid, or shoot a new
 * one, and hands the picked absolute paths back to the caller. onCreate reads the extras, wires
 * the back and commit buttons and the grid, then loads the picture list at once or after the read
 * permission is granted. resultList is the shared selection: selectImage and onActivityResult
 * change it, ImageAdapter reads it to draw checkmarks, and finishWithResult returns it. A camera
 * shot goes through openCamera, a permission round trip if needed, the camera app and
 * onActivityResult, with cameraUri kept across recreation in the saved state.
 */
package com.fentero.imageselector;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

/**
 * Picks images from the device's pictures (MediaStore), or takes one with the camera.
 * Extras: show_camera (boolean), max_select_count (int), select_count_mode (int, 0 single / 1 multi),
 * default_list (paths already picked). Result: RESULT_OK with select_result, absolute file paths.
 */
public class MultiImageSelectorActivity extends Activity {

    /**
     * select_count_mode value for one pick: the first tap finishes the activity, default paths are
     * ignored and the commit button is hidden; any other value means multi-select.
     */
    private static final int MODE_SINGLE = 0;
    /**
     * Matched in onActivityResult; the two permission codes below are matched in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_CAMERA = 100;
    private static final int REQUEST_PERMISSION_READ = 1;
    private static final int REQUEST_PERMISSION_CAMERA = 2;

    private boolean showCamera;
    /**
     * Upper bound on resultList, checked only in multi mode.
     */
    private int maxCount;
    private int mode;
    /**
     * Picked paths in pick order; this same list is returned under select_result.
     */
    private ArrayList<String> resultList = new ArrayList<>();
    /**
     * Paths from loadImages, newest first; grid position p maps to index p - 1 when the camera
     * cell is shown, else to p.
     */
    private ArrayList<String> imagePaths = new ArrayList<>();
    private ImageAdapter adapter;
    private Button commitButton;
    /**
     * MediaStore row the camera writes into; set in openCamera, read and cleared in
     * onActivityResult.
     */
    private Uri cameraUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera app can run long enough for this activity to be destroyed and recreated, so
        // the pending row's Uri is restored from onSaveInstanceState.
        if (savedInstanceState != null) {
            cameraUri = savedInstanceState.getParcelable("camera_uri");
        }
        setContentView(R.layout.activity_default);
        Intent intent = getIntent();
        showCamera = intent.getBooleanExtra("show_camera", true);
        // Defaults: camera cell shown, at most 9 picks, multi-select (any mode other than 0).
        maxCount = intent.getIntExtra("max_select_count", 9);
        mode = intent.getIntExtra("select_count_mode", 1);
        ArrayList<String> defaults = intent.getStringArrayListExtra("default_list");
        // Preselected paths are kept only in multi mode, so single mode never returns more than
        // one path.
        if (mode != MODE_SINGLE && defaults != null) {
            resultList.addAll(defaults);
        }
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back returns a cancel with no data Intent, dropping the selection.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        commitButton = (Button) findViewById(R.id.commit);
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });
        // Single mode finishes on the first tap, so it needs no commit step.
        commitButton.setVisibility(mode == MODE_SINGLE ? View.GONE : View.VISIBLE);
        // The first label already counts default paths, e.g. 2 defaults with the default limit
        // give a label ending in "(2/9)".
        updateCommitButton();
        GridView grid = (GridView) findViewById(R.id.grid);
        adapter = new ImageAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the camera cell only when showCamera is set; e.g. with it on,
                // position 3 picks imagePaths index 2.
                if (showCamera && position == 0) {
                    openCamera();
                } else {
                    selectImage(imagePaths.get(showCamera ? position - 1 : position));
                }
            }
        });
        // From API 33 image reads need READ_MEDIA_IMAGES, given here by its string name; older
        // versions use the storage permission.
        String readPermission = Build.VERSION.SDK_INT >= 33 ? "android.permission.READ_MEDIA_IMAGES"
                : Manifest.permission.READ_EXTERNAL_STORAGE;
        // Before API 23 permissions are granted at install, so the runtime check is skipped; if
        // the request is denied nothing loads and the grid shows at most the camera cell.
        if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(readPermission) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{readPermission}, REQUEST_PERMISSION_READ);
        } else {
            loadImages();
        }
    }

    /** Lists the device's pictures, newest first, as absolute file paths. */
    private void loadImages() {
        // Cleared first so a reload after a permission grant does not duplicate entries.
        imagePaths.clear();
        // Reads only the file-path column of rows with a positive size, newest DATE_ADDED first; a
        // null cursor leaves the list empty.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, MediaStore.Images.Media.SIZE + ">0", null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Rows with a null path or a file no longer on disk are skipped, so each listed
                // path points to an existing file.
                if (path != null && new File(path).exists()) {
                    imagePaths.add(path);
                }
            }
            cursor.close();
        }
        adapter.notifyDataSetChanged();
    }

    private void selectImage(String path) {
        // Single mode replaces any earlier pick with this one and returns it at once.
        if (mode == MODE_SINGLE) {
            resultList.clear();
            resultList.add(path);
            finishWithResult();
            return;
        }
        // In multi mode a tap toggles: a picked path is removed, a new one is added only below
        // maxCount; e.g. with maxCount 9 and 9 picked, a tenth new path only shows the limit
        // toast.
        if (resultList.contains(path)) {
            resultList.remove(path);
        } else if (resultList.size() >= maxCount) {
            Toast.makeText(this, R.string.msg_amount_limit, Toast.LENGTH_SHORT).show();
            return;
        } else {
            resultList.add(path);
        }
        // Redraws the checkmarks and the count label after an add or remove.
        adapter.notifyDataSetChanged();
        updateCommitButton();
    }

    private void updateCommitButton() {
        // e.g. 3 picked of at most 9 gives a label ending in "(3/9)".
        commitButton.setText("完成(" + resultList.size() + "/" + maxCount + ")");
    }

    private void openCamera() {
        // The limit applies only in multi mode, since a single-mode shot replaces the pick.
        if (mode != MODE_SINGLE && resultList.size() >= maxCount) {
            Toast.makeText(this, R.string.msg_amount_limit, Toast.LENGTH_SHORT).show();
            return;
        }
        // Without the camera permission it asks for it and returns; onRequestPermissionsResult
        // calls this method again once granted.
        if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSION_CAMERA);
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Stops with a toast when no installed app handles the capture intent.
        if (intent.resolveActivity(getPackageManager()) == null) {
            Toast.makeText(this, R.string.msg_no_camera, Toast.LENGTH_SHORT).show();
            return;
        }
        // The shot is written to a new MediaStore entry, whose file path is read back on return.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // An empty JPEG row is inserted first and its Uri passed as EXTRA_OUTPUT, so the camera
        // app writes the shot into that row.
        cameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array counts as denial; a denial of either request does nothing further.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (requestCode == REQUEST_PERMISSION_READ && granted) {
            loadImages();
        } else if (requestCode == REQUEST_PERMISSION_CAMERA && granted) {
            openCamera();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the pending camera Uri across recreation; it is null when no shot is pending.
        outState.putParcelable("camera_uri", cameraUri);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other requests, or a camera result with no pending row, are ignored.
        if (requestCode != REQUEST_CAMERA || cameraUri == null) {
            return;
        }
        String path = null;
        // The file path is read back from the inserted row only when the camera app reports
        // success.
        if (resultCode == RESULT_OK) {
            Cursor cursor = getContentResolver().query(cameraUri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    path = cursor.getString(0);
                }
                cursor.close();
            }
        }
        // A shot counts only if its file exists; it is then added, replacing the pick in single
        // mode, and the activity finishes at once, in multi mode too.
        if (path != null && new File(path).exists()) {
            if (mode == MODE_SINGLE) {
                resultList.clear();
            }
            resultList.add(path);
            finishWithResult();
        } else {
            // On cancel or a missing file the empty row made in openCamera is deleted so it does
            // not stay in MediaStore.
            getContentResolver().delete(cameraUri, null, null);
        }
        // Cleared so a later result cannot reuse or delete the same row.
        cameraUri = null;
    }

    /**
     * Used by the commit button, single-mode taps and camera shots alike; the caller gets
     * RESULT_OK with resultList under select_result.
     */
    private void finishWithResult() {
        Intent data = new Intent();
        data.putStringArrayListExtra("select_result", resultList);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Grid adapter over imagePaths with an optional leading camera cell; it reads the activity's
     * fields directly, so changes show after notifyDataSetChanged.
     */
    class ImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // e.g. 20 pictures plus the camera cell give 21 cells.
            return imagePaths.size() + (showCamera ? 1 : 0);
        }

        @Override
        public Object getItem(int position) {
            // Returns null; the item click listener works from the position instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types keep the camera cell and image cells from being recycled into each
            // other.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return showCamera && position == 0 ? 0 : 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Cells are square, a third of the screen width, e.g. 360 px on a 1080 px wide screen.
            int size = getResources().getDisplayMetrics().widthPixels / 3;
            if (getItemViewType(position) == 0) {
                // Layout params are set only when a cell is inflated; recycled cells keep theirs.
                if (convertView == null) {
                    convertView = LayoutInflater.from(MultiImageSelectorActivity.this).inflate(R.layout.list_item_camera, parent, false);
                    convertView.setLayoutParams(new AbsListView.LayoutParams(size, size));
                }
                return convertView;
            }
            if (convertView == null) {
                convertView = LayoutInflater.from(MultiImageSelectorActivity.this).inflate(R.layout.list_item_image, parent, false);
                convertView.setLayoutParams(new AbsListView.LayoutParams(size, size));
            }
            // Same offset as the click listener, because the camera cell shifts every image by
            // one.
            String path = imagePaths.get(showCamera ? position - 1 : position);
            ImageView image = (ImageView) convertView.findViewById(R.id.image);
            // Picasso loads the file at cell size with a center crop and shows the error drawable
            // if loading fails.
            Picasso.with(MultiImageSelectorActivity.this).load(new File(path)).resize(size, size).centerCrop()
                    .error(R.drawable.default_error).into(image);
            ImageView checkmark = (ImageView) convertView.findViewById(R.id.checkmark);
            // Checkmarks show only in multi mode; the selected drawable marks paths already in
            // resultList.
            checkmark.setVisibility(mode == MODE_SINGLE ? View.GONE : View.VISIBLE);
            checkmark.setImageResource(resultList.contains(path) ? R.drawable.default_check_s : R.drawable.default_check);
            return convertView;
        }
    }
}
