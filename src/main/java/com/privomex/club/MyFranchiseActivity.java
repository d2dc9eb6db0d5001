/*
 * Lists membership benefits in two columns of rows built from MemberCardConfig: badges of the
 * selected level, and greyed badges the next level would add. It relies on the selected level
 * already being set in MemberCardConfig. populateFranchises runs once from onCreate, sets the
 * layout, builds both lists and wires the two buttons. The badge arrays are indexed in step with
 * benefitNames and benefitDescriptions.
 */
package com.privomex.club;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.privomex.gangwanapp.MainActivity;
import com.privomex.gangwanapp.R;
import com.privomex.parking.utils.ParkingUiHelper;

public class MyFranchiseActivity extends Activity {

	private MyFranchiseActivity activity;
	/**
	 * Shared by rotateImage; setRotate replaces its previous state on each call.
	 */
	private Matrix rotateMatrix = new Matrix();

	private void populateFranchises() {
		setContentView(R.layout.club_my_franchise);
		LinearLayout myll = (LinearLayout) findViewById(R.id.my_ll);
		LinearLayout willll = (LinearLayout) findViewById(R.id.will_get_ll);

		// Index i of this array lines up with benefitNames[i] and benefitDescriptions[i].
		int[] benefits = MemberCardConfig.getSelectedBadges();
		for (int i = 0; i < benefits.length; i++) {
			LinearLayout item = null;

			item = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.my_franchise_item, null, false);

			ImageView icon = (ImageView) item.findViewById(R.id.icons);
			icon.setImageResource(benefits[i]);
			ImageView arrow = (ImageView) item.findViewById(R.id.folder);
			// The arrow is rotated 90 degrees and then hidden.
			rotateImage(arrow, R.drawable.arrows_right, 90);
			arrow.setVisibility(View.GONE);
			// The club300 badge shows the shipping label from MemberCardConfig instead of its
			// indexed name.
			if (benefits[i] == R.drawable.club300) {
				ParkingUiHelper.setViewText(item, com.rtmap.mapdemo.R.id.name, MemberCardConfig.getShippingLabel());
			} else {
				ParkingUiHelper.setViewText(item, com.rtmap.mapdemo.R.id.name, MemberCardConfig.benefitNames[i]);
			}
			ParkingUiHelper.setViewText(item, R.id.description, MemberCardConfig.benefitDescriptions[i]);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// A 1-pixel bottom margin leaves a gap between stacked rows.
			params.setMargins(0, 0, 0, 1);
			myll.addView(item, params);
		}

		// The last entry of levelNames is the top level, which has no next level, so the "will
		// get" heading is hidden.
		if (MemberCardConfig.selectedLevel != MemberCardConfig.levelNames.length - 1) {

			int[] willGetBenefits = MemberCardConfig.getNextLevelBadges();
			// The next level's array is treated as extending the current one. Equal lengths mean
			// nothing new, so the heading is hidden. Otherwise only the extra entries are shown;
			// for example, 3 current badges and 5 next-level badges show indices 3 and 4.
			if (willGetBenefits.length == benefits.length) {
				findViewById(R.id.will_get_text).setVisibility(View.GONE);
			} else {
				for (int i = benefits.length; i < willGetBenefits.length; i++) {
					LinearLayout item = null;

					item = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.my_franchise_item, null, false);

					ImageView icon = (ImageView) item.findViewById(R.id.icons);
					icon.setImageResource(willGetBenefits[i]);

					ColorMatrix matrix = new ColorMatrix();
					// Saturation 0 draws the badge in greyscale to mark it as not yet earned.
					matrix.setSaturation(0);
					ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
					icon.setColorFilter(filter);
					ImageView arrow = (ImageView) item.findViewById(R.id.folder);
					rotateImage(arrow, R.drawable.arrows_right, 90);
					arrow.setVisibility(View.GONE);
					ParkingUiHelper.setViewText(item, com.rtmap.mapdemo.R.id.name, MemberCardConfig.benefitNames[i]);
					ParkingUiHelper.setViewText(item, R.id.description, MemberCardConfig.benefitDescriptions[i]);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					params.setMargins(0, 0, 0, 1);
					willll.addView(item, params);
				}
			}
		} else {
			findViewById(R.id.will_get_text).setVisibility(View.GONE);

		}
		findViewById(R.id.goto_get_exp_bt).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(activity, MainActivity.class));
			}
		});
		findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void rotateImage(ImageView icon, int resId, int degree) {
		// The cast requires the resource to be a bitmap drawable.
		BitmapDrawable drawable = (BitmapDrawable) getResources().getDrawable(resId);
		Bitmap bitmap = drawable.getBitmap();
		rotateMatrix.setRotate(degree);
		// Produces a rotated copy of the whole bitmap; filter true smooths the resampling.
		Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotateMatrix, true);
		icon.setImageBitmap(rotatedBitmap);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		// Builds the entire screen, including setContentView, so it must run before any view
		// lookup.
		populateFranchises();
	}
}
