/*
 * Robolectric tests drive the member club screens against the test shop. They log in, seed growth
 * records and open ClubMainActivity, then follow its clicks into MyGradeActivity,
 * MyFranchiseActivity and Seicyouchi, checking texts, child counts and one chart pixel. The shadow
 * registered in @Config gives every SurfaceView a valid surface whose posted frames land on a
 * bitmap, so a test can wait for a frame and read its pixels. The second test raises the account's
 * growth value and puts 1200 back in finally, so the first test's expected numbers still hold
 * whatever the order.
 */
package com.privomex.club;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.privomex.gangwanapp.MainActivity;
import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.ShopTestBase;
import com.privomex.gangwanapp.entity.ClubGradeEntity;
import com.privomex.usercenter.HangBi_activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder;

import java.util.List;
import java.util.concurrent.TimeUnit;

/** The member club: its main screen, my grade with the level chart and growth records, my benefits, the growth chart. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ClubJobsTest.ShadowChartSurface.class)
public class ClubJobsTest extends ShopTestBase {
	/** The charts' surface: a valid one whose frames are drawn on a bitmap (the host's own surface holder has no surface). */
	@Implements(SurfaceView.class)
	public static class ShadowChartSurface extends ShadowSurfaceView {
		/**
		 * The real SurfaceView; its laid-out size sets the size of each frame bitmap.
		 */
		@RealObject
		private SurfaceView view;
		/**
		 * Bitmap behind the currently locked canvas; it becomes frame only on unlockCanvasAndPost,
		 * so the test never reads a frame still being drawn.
		 */
		private Bitmap drawing;
		/** The last frame the chart posted. */
		volatile Bitmap frame;
		private final SurfaceHolder holder = new FakeSurfaceHolder() {
			// Reports itself valid so drawing code that checks the surface first goes on to lock a
			// canvas.
			private final Surface surface = new Surface() {
				@Override
				public boolean isValid() {
					return true;
				}
			};

			@Override
			public Surface getSurface() {
				return surface;
			}

			@Override
			public Canvas lockCanvas() {
				// Math.max(1, …) is needed because createBitmap throws on a zero width or height,
				// which the view has before layout; such early frames are 1 pixel wide.
				drawing = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
				return new Canvas(drawing);
			}

			@Override
			public void unlockCanvasAndPost(Canvas canvas) {
				frame = drawing;
			}
		};

		/**
		 * Hands out the fake holder in place of the view's own, so every lockCanvas and post goes
		 * through the bitmap above.
		 */
		@Implementation
		@Override
		protected SurfaceHolder getHolder() {
			return holder;
		}
	}

	@Test
	@SuppressWarnings("unchecked")
	public void clubShowsGradeAndProgressThenGradeBenefitsAndGrowthRecords() throws Exception {
		logIn("buyer01", "pass1234");
		// shopping and check-ins added growth: with the record seeded, more than a page of ten
		for (int i = 0; i < 11; i++) {
			// Inserting at index i puts the eleven new records ahead of the seeded ones in order;
			// the day digit is i % 10, so i = 10 repeats the time of i = 0.
			shop.state("buyer01").growRecords.add(i, new JSONObject().fluentPut("action_time", "2016-12-1" + (i % 10) + " 10:00:00")
					.fluentPut("actions", "签到获得").fluentPut("grow_value", 10).fluentPut("growValue_before", 1200).fluentPut("growValue_after", 1210));
		}
		// Eleven added plus the seeded ones, so more than one page of ten.
		int records = shop.state("buyer01").growRecords.size();
		ClubMainActivity club = buildActivity(ClubMainActivity.class, new Intent()).setup().get();
		// A ProgressBar's max defaults to 100, so a change means the grade data has arrived and
		// been applied.
		waitFor(() -> ((ProgressBar) club.findViewById(R.id.progressBar1)).getMax() != 100);
		assertEquals("buyer01", text(club, R.id.name_tv));
		assertEquals("金卡会员", text(club, R.id.current_gradetv));
		assertEquals("1200", text(club, R.id.current_goldtv));
		assertEquals("/5000", text(club, R.id.total_goldtv));
		// 5000 − 1200 = 3800 points to the next grade.
		assertEquals("还差3800点升至钻石会员", text(club, R.id.sy_goldtv));
		ProgressBar progress = club.findViewById(R.id.progressBar1);
		assertEquals(5000, progress.getMax());
		assertEquals(1200, progress.getProgress());
		club.findViewById(R.id.help).performClick();
		assertEquals(HangBi_activity.class.getName(), shadowOf(club).getNextStartedActivity().getComponent().getClassName());

		club.findViewById(R.id.level_layout).performClick();
		Intent gradeIntent = shadowOf(club).getNextStartedActivity();
		assertEquals(MyGradeActivity.class.getName(), gradeIntent.getComponent().getClassName());
		// All four grades and the current growth are passed on in the intent.
		assertEquals(4, ((List<ClubGradeEntity>) gradeIntent.getSerializableExtra("list")).size());
		assertEquals(1200, gradeIntent.getIntExtra("exp", 0));
		MyGradeActivity grade = buildActivity(MyGradeActivity.class, gradeIntent).setup().get();
		// the gold card's benefits, with its free-shipping threshold
		assertEquals(6, ((GridLayout) grade.findViewById(R.id.club_franchise_layout)).getChildCount());
		assertEquals("满59包邮", ((RadioButton) grade.findViewById(R.id.club300)).getText().toString());
		// the level chart: the line after the current grade is drawn up to the share of it reached
		SurfaceView chart = grade.findViewById(R.id.surfaceView2);
		ShadowChartSurface surface = Shadow.extract(chart);
		// Waits for a frame drawn at the chart's real width, not a 1-pixel one posted before
		// layout.
		waitFor(() -> surface.frame != null && chart.getWidth() > 1 && surface.frame.getWidth() == chart.getWidth());
		Bitmap icon = BitmapFactory.decodeResource(grade.getResources(), R.drawable.silver_member_02);
		// The trace assumes grade icons sit at multiples of a fifth of the width. With width 500
		// and a 40-pixel icon: gap 100, start 120, end 280, reached = round(120 + 160 × 200 /
		// 3999) = 128.
		int gap = chart.getWidth() / 5;
		int start = 2 * gap + icon.getWidth() / 2;
		int end = 3 * gap - icon.getWidth() / 2;
		int reached = Math.round(start + (end - start) * (1200f - 1000) / (4999 - 1000));
		// The line runs 20 pixels below the icon's centre height; the sample 7 pixels above it
		// falls on the mark's ring.
		int lineY = icon.getHeight() / 2 + 20;
		// its mark there: a ring in the growth colour
		assertEquals(grade.getResources().getColor(R.color.my_club_exp), surface.frame.getPixel(reached, lineY - 7));
		PullToRefreshListView growth = grade.findViewById(R.id.pull_refresh_view);
		// The first load shows one page of ten.
		waitFor(() -> count(growth) == 10);
		View first = row(growth, 0);
		assertEquals("签到获得", ((TextView) first.findViewById(R.id.name)).getText().toString());
		assertEquals("+10", ((TextView) first.findViewById(R.id.value)).getText().toString());
		// pulling up appends the next page, pulling down starts again from the first
		pull(growth, false);
		waitFor(() -> count(growth) == records);
		// true pulls down, reloading only the first page.
		pull(growth, true);
		waitFor(() -> count(growth) == 10);

		grade.findViewById(R.id.club_more).performClick();
		Intent benefits = shadowOf(grade).getNextStartedActivity();
		assertEquals(MyFranchiseActivity.class.getName(), benefits.getComponent().getClassName());
		MyFranchiseActivity franchise = buildActivity(MyFranchiseActivity.class, benefits).setup().get();
		LinearLayout mine = franchise.findViewById(R.id.my_ll);
		// Four benefits at the gold grade; the third one holds the shipping threshold.
		assertEquals(4, mine.getChildCount());
		assertEquals("满59包邮", ((TextView) mine.getChildAt(2).findViewById(R.id.name)).getText().toString());
		// the diamond card adds two more, shown ahead
		LinearLayout next = franchise.findViewById(R.id.will_get_ll);
		assertEquals(2, next.getChildCount());
		assertEquals("服务专线", ((TextView) next.getChildAt(0).findViewById(R.id.name)).getText().toString());
		franchise.findViewById(R.id.goto_get_exp_bt).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(franchise).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void topGradeHasNothingAheadAndGrowthChartOpensWhenStarted() throws Exception {
		// 25000 puts the account on the top grade; the finally block restores it.
		shop.accounts.get("buyer01").put("growValue", 25000);
		try {
			logIn("buyer01", "pass1234");
			ClubMainActivity club = buildActivity(ClubMainActivity.class, new Intent()).setup().get();
			waitFor(() -> ((ProgressBar) club.findViewById(R.id.progressBar1)).getMax() != 100);
			assertEquals("黑金会员", text(club, R.id.current_gradetv));
			// At the top grade this view shows the grade name instead of the points still needed.
			assertEquals("至尊会员", text(club, R.id.sy_goldtv));
			club.findViewById(R.id.level_layout).performClick();
			Intent gradeIntent = shadowOf(club).getNextStartedActivity();

			// Built directly with a level extra rather than through a click on the grade screen.
			Intent benefits = new Intent(club, MyFranchiseActivity.class).putExtra("level", "黑金会员");
			MyFranchiseActivity franchise = buildActivity(MyFranchiseActivity.class, benefits).setup().get();
			assertEquals(7, ((LinearLayout) franchise.findViewById(R.id.my_ll)).getChildCount());
			assertEquals(0, ((LinearLayout) franchise.findViewById(R.id.will_get_ll)).getChildCount());
			assertEquals(View.GONE, franchise.findViewById(R.id.will_get_text).getVisibility());

			// the growth chart takes the grades and growth the grade screen gets
			Seicyouchi chart = buildActivity(Seicyouchi.class, gradeIntent).setup().get();
			assertEquals(20000, chart.growthValues[3]);
		} finally {
			shop.accounts.get("buyer01").put("growValue", 1200);
		}
	}

	/**
	 * Casts without a check, so an id whose view is not a TextView throws ClassCastException and
	 * fails the test.
	 */
	private static String text(Activity in, int id) {
		return ((TextView) in.findViewById(id)).getText().toString();
	}
}
