package com.fentero.imageselector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The image picker: the device's pictures, the maximum, the paths it returns. (The stand-in runs so that the app's server settings point at it.) */
@RunWith(RobolectricTestRunner.class)
public class ImagePickerTest extends com.privomex.gangwanapp.ShopTestBase {

	/** MediaStore's list of the device's pictures (its DATA column), newest first. */
	public static class Pictures extends ContentProvider {
		static List<String> listed;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
			for (String path : listed) {
				cursor.addRow(new Object[] {path});
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Writes n small JPEG pictures that MediaStore lists newest first (with one deleted since); the app may read them. */
	public static List<String> devicePictures(int n) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		List<String> paths = new ArrayList<String>();
		for (int i = 0; i < n; i++) {
			File file = new File(app.getCacheDir(), "photo" + i + ".jpg");
			FileOutputStream out = new FileOutputStream(file);
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			paths.add(file.getAbsolutePath());
		}
		paths.add(new File(app.getCacheDir(), "deleted.jpg").getAbsolutePath());
		Pictures.listed = new ArrayList<String>(paths);
		Robolectric.setupContentProvider(Pictures.class, MediaStore.AUTHORITY);
		paths.remove(n);
		shadowOf(app).grantPermissions("android.permission.READ_MEDIA_IMAGES");
		return paths;
	}

	@Test
	public void picksUpToTheMaximumAndReturnsFilePaths() throws Exception {
		List<String> pictures = devicePictures(4);
		// as the demo screen asks, with one picture already chosen
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MultiImageSelectorActivity.class)
				.putExtra("show_camera", true).putExtra("max_select_count", 3).putExtra("select_count_mode", 1)
				.putStringArrayListExtra("default_list", new ArrayList<String>(Arrays.asList(pictures.get(3))));
		MultiImageSelectorActivity picker = Robolectric.buildActivity(MultiImageSelectorActivity.class, intent).setup().get();
		GridView grid = (GridView) picker.findViewById(R.id.grid);
		// the camera cell, then the pictures that exist
		assertEquals(5, grid.getAdapter().getCount());
		for (int position = 1; position <= 3; position++) {
			grid.performItemClick(null, position, position);
		}
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.msg_amount_limit), ShadowToast.getTextOfLatestToast());
		// a second tap takes one back, so another fits
		grid.performItemClick(null, 2, 2);
		grid.performItemClick(null, 3, 3);
		picker.findViewById(R.id.commit).performClick();
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertEquals(Arrays.asList(pictures.get(3), pictures.get(0), pictures.get(2)),
				shadowOf(picker).getResultIntent().getStringArrayListExtra("select_result"));

		// one at a time: a tap returns at once
		intent.putExtra("select_count_mode", 0);
		MultiImageSelectorActivity single = Robolectric.buildActivity(MultiImageSelectorActivity.class, intent).setup().get();
		((GridView) single.findViewById(R.id.grid)).performItemClick(null, 2, 2);
		assertEquals(Arrays.asList(pictures.get(1)), shadowOf(single).getResultIntent().getStringArrayListExtra("select_result"));
	}
}
