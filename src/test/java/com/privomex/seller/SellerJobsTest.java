/*
 * Robolectric tests that drive the seller-side screens as the logged-in account seller01: the role
 * hub grid, receiving parcels by search and by scan, and the list of the seller's own parcels with
 * its detail screen. Each test logs in, builds an activity through the base class, clicks views,
 * and then checks both the views and the parcel records in the shared shop.data array that the
 * screens' requests read and write. The list helper reaches the ListView inside one ViewPager tab,
 * and parcel finds a record by order id so a test can check what a click stored.
 * myParcelsByTabAndDeliveryStatus appends nine parcels to that shared array and removes them on
 * its last step.
 */
package com.privomex.seller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.ShopTestBase;
import com.mining.app.zxing.camera.MipcaActivityCapture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** The seller's parcel jobs, as the courier account seller01 (roles to receive parcels and to deliver its own). */
@RunWith(RobolectricTestRunner.class)
public class SellerJobsTest extends ShopTestBase {
	@Test
	public void sellerHubShowsTheRolesFunctions() throws Exception {
		logIn("seller01", "pass5678");
		SellerMainActivity hub = buildActivity(SellerMainActivity.class, new Intent()).setup().get();
		GridView grid = hub.findViewById(R.id._gridview2);
		// The grid holds exactly two role entries: position 0 leads to the receiving screen and
		// position 1 to the seller's own parcels.
		assertEquals(2, grid.getAdapter().getCount());
		// performItemClick needs a row view, so getView with a null convertView builds a fresh
		// one, and the same number is passed as both position and id.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		// getNextStartedActivity takes the intent off the queue, so the check after the second
		// click sees only the intent that click started.
		assertEquals(GetPackageActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		assertEquals(KurumuActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void receiveParcelBySearchAndScan() throws Exception {
		logIn("seller01", "pass5678");
		GetPackageActivity receive = buildActivity(GetPackageActivity.class, new Intent()).setup().get();
		((EditText) receive.findViewById(R.id.longin_phone)).setText("小红");
		// login_btn runs the search with the name typed into longin_phone, and the matches fill
		// quary_list.
		receive.findViewById(R.id.login_btn).performClick();
		ListView found = receive.findViewById(R.id.quary_list);
		waitFor(() -> count(found) == 1);
		assertEquals("90001", text(row(found, 0), R.id.order_id));
		assertEquals("未领取", text(row(found, 0), R.id.status_txt));
		row(found, 0).performClick();
		Intent detail = shadowOf(receive).getNextStartedActivity();
		assertEquals("90001", detail.getStringExtra("order_id"));
		// The detail intent carries search = 1; the later test opens the detail with search = 0 to
		// cover the other path.
		assertEquals(1, detail.getIntExtra("search", 0));

		receive.findViewById(R.id.scan_tip_iv).performClick();
		// The scan icon starts the capture activity for a result, and receiveResult hands back
		// order 90002 in the "result" extra, as a finished scan would.
		ShadowActivity.IntentForResult scan = shadowOf(receive).getNextStartedActivityForResult();
		assertEquals(MipcaActivityCapture.class.getName(), scan.intent.getComponent().getClassName());
		shadowOf(receive).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result", "90002"));
		Button get = receive.findViewById(R.id.get_btn);
		// The get button takes on its claim label only once the scanned order has loaded, so this
		// condition also waits for that load.
		waitFor(() -> "领取包裹".equals(get.getText().toString()));
		assertEquals("201612100002", text(row((ListView) receive.findViewById(R.id.order_list), 0), R.id.value_tv));
		get.performClick();
		// After the claim the button shows the claimed label and is disabled.
		waitFor(() -> "已领取".equals(get.getText().toString()));
		assertFalse(get.isEnabled());
		JSONObject parcel = parcel("90002");
		// The claim is stored on the shared record: status 10 and this account as courier.
		assertEquals(10, parcel.getIntValue("parsel_status"));
		assertEquals("seller01", parcel.getString("courier"));
	}

	@Test
	public void myParcelsByTabAndDeliveryStatus() throws Exception {
		logIn("seller01", "pass5678");
		KurumuActivity mine = buildActivity(KurumuActivity.class, new Intent()).setup().get();
		ListView undelivered = list(mine, 0);
		ListView delivered = list(mine, 1);
		// Tab 0 holds undelivered parcels and tab 1 delivered ones; the undelivered count is
		// checked as at least one because other tests share the same records and may add to it.
		waitFor(() -> count(undelivered) >= 1 && count(delivered) == 1);
		assertEquals("90004", text(row(delivered, 0), R.id.order_id));
		int taken = 0;
		// The row order is not fixed, so the loop scans for 90003; it has no bound of its own and
		// relies on that parcel being in the list.
		while (!"90003".equals(text(row(undelivered, taken), R.id.order_id))) {
			taken++;
		}
		row(undelivered, taken).performClick();
		Intent open = shadowOf(mine).getNextStartedActivity();
		assertEquals("90003", open.getStringExtra("order_id"));

		// a status chosen where no order has loaded (opened without the search flag)
		KurumuDetailActivity early = buildActivity(KurumuDetailActivity.class, new Intent(open).putExtra("search", 0)).setup().get();
		// Clicking the status layout opens a choice dialog; item 4 is chosen here before this
		// screen has loaded any order, and the status text still changes.
		early.findViewById(R.id.order_detail_layout).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
		assertEquals("找不到收件人", text(early.getWindow().getDecorView(), R.id.parsel_status_txt));
		KurumuDetailActivity detail = buildActivity(KurumuDetailActivity.class, open).setup().get();
		// Opened with the list's own intent, the detail loads the order, so the status and the
		// mobile number come from the parcel record.
		waitFor(() -> "快递员已领取".equals(text(detail.getWindow().getDecorView(), R.id.parsel_status_txt)));
		assertEquals("13900000033", text(detail.getWindow().getDecorView(), R.id.mobile));
		// a new date needs the date
		detail.findViewById(R.id.order_detail_layout).performClick();
		// Item 2 needs a date as well; dismissing the dialog without choosing one leaves the date
		// unset, so save shows the date prompt as a toast.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		detail.findViewById(R.id.save).performClick();
		assertEquals("请选择日期", text(org.robolectric.shadows.ShadowToast.getLatestToast().getView(), R.id.message));

		detail.findViewById(R.id.order_detail_layout).performClick();
		// Item 0 needs no date and makes save visible; saving stores status 20, after which the
		// status layout is disabled.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.save).getVisibility());
		detail.findViewById(R.id.save).performClick();
		waitFor(() -> parcel("90003").getIntValue("parsel_status") == 20);
		waitFor(() -> !detail.findViewById(R.id.order_detail_layout).isEnabled());
		assertEquals("买家已签收", text(detail.getWindow().getDecorView(), R.id.parsel_status_txt));

		// back on the list the parcel is among the delivered ones
		mine.findViewById(R.id.back_img).performClick();
		// The back image finishes the list screen.
		assertTrue(mine.isFinishing());
		// with 9 more delivered: a page of 10, then a drag up from the end appends the rest
		JSONArray parcels = shop.data.getJSONArray("parcels");
		// With 90003 now delivered, 90004 plus these nine make 11 delivered parcels: a first page
		// of 10, and one more after the drag up.
		for (int i = 0; i < 9; i++) {
			// The clone is a separate map, so setting its order_id (80000 to 80008) leaves 90004
			// as it was.
			parcels.add(((JSONObject) parcel("90004").clone()).fluentPut("order_id", "8000" + i));
		}
		org.robolectric.android.controller.ActivityController<KurumuActivity> shown = buildActivity(KurumuActivity.class, new Intent()).setup();
		KurumuActivity again = shown.get();
		waitFor(() -> count(list(again, 1)) == 10);
		// The refreshable ListView sits two levels inside its PullToRefreshListView; false is the
		// drag up from the end that loads the next page.
		pull((PullToRefreshListView) list(again, 1).getParent().getParent(), false);
		waitFor(() -> count(list(again, 1)) == 11);
		// back from an order's detail, the tab shows its first page again
		shown.pause().resume();
		waitFor(() -> count(list(again, 1)) == 10);
		((EditText) again.findViewById(R.id.orderid)).setText("90003");
		again.findViewById(R.id.search).performClick();
		// Searching 90003 shows it only on the delivered tab and empties the undelivered tab.
		waitFor(() -> count(list(again, 1)) == 1 && count(list(again, 0)) == 0);
		// a drag up pages the search, not all parcels
		pull((PullToRefreshListView) list(again, 1).getParent().getParent(), false);
		waitFor(ShopTestBase::settled);
		// The drag up paged the search's results, which have no second page, so the count stays at
		// 1.
		assertEquals(1, count(list(again, 1)));
		// the phone turns: the rebuilt screen shows the first page of each tab again
		KurumuActivity turned = shown.recreate().get();
		waitFor(() -> count(list(turned, 1)) == 10 && count(list(turned, 0)) >= 1);
		// The nine clones were appended last, so the last nine entries are exactly the ones
		// removed.
		parcels.subList(parcels.size() - 9, parcels.size()).clear();
	}

	@Test
	public void loadingOfAScreenRebuiltWhileLoading() throws Exception {
		logIn("seller01", "pass5678");
		// 领取 before a scan leaves the loading up; the phone turns and the screen is rebuilt
		org.robolectric.android.controller.ActivityController<GetPackageActivity> turning = buildActivity(GetPackageActivity.class, new Intent()).setup();
		// Pressing get before any scan leaves the loading dialog up when the activity is rebuilt.
		turning.get().findViewById(R.id.get_btn).performClick();
		GetPackageActivity turned = turning.recreate().get();
		// a search there shows the loading on the rebuilt screen, and its answer closes it
		((EditText) turned.findViewById(R.id.longin_phone)).setText("小红");
		turned.findViewById(R.id.login_btn).performClick();
		// The newest dialog is the loading dialog that the search opened.
		android.app.Dialog loading = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		// Its context wraps the rebuilt activity, not the one destroyed by recreate.
		assertTrue(turned == ((android.content.ContextWrapper) loading.getContext()).getBaseContext());
		waitFor(() -> count((ListView) turned.findViewById(R.id.quary_list)) == 1);
		// The search's answer closes that same dialog.
		assertFalse(loading.isShowing());
	}

	/**
	 * Each ViewPager child is one tab's page, and the PullToRefreshListView inside it wraps the
	 * ListView the tests count.
	 */
	private static ListView list(KurumuActivity activity, int tab) {
		android.support.v4.view.ViewPager pager = activity.findViewById(R.id.viewPager_collect);
		return ((PullToRefreshListView) pager.getChildAt(tab).findViewById(R.id._listview)).getRefreshableView();
	}

	private static JSONObject parcel(String orderId) {
		for (Object parcel : shop.data.getJSONArray("parcels")) {
			if (((JSONObject) parcel).getString("order_id").equals(orderId)) {
				return (JSONObject) parcel;
			}
		}
		// Returns null when no record has that order id; callers then fail on the first field they
		// read.
		return null;
	}

}
