package com.privomex.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.privomex.gangwanapp.App;
import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.ShopTestBase;
import com.privomex.gangwanapp.util.ApiUrls;
import com.squareup.okhttp.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The cart, the cart-held reminder and the checkout. */
@RunWith(RobolectricTestRunner.class)
public class CartJobsTest extends ShopTestBase {

	/** Puts goods into the cart through the app's own client, as the goods page does. */
	static JSONObject addToCart(String goodsId, String gsp, int count) throws Exception {
		String body = App.getOkHttpClient().newCall(new Request.Builder()
				.url(ApiUrls.ADD_CART_URL + "?id=" + goodsId + "&gsp=" + gsp + "&count=" + count).build()).execute().body().string();
		return JSON.parseObject(body);
	}

	static ShoppingCartActivity2 openCart() throws Exception {
		// it finishes in onCreate, so Android runs no more of its life cycle
		ShoppingCartActivity trampoline = Robolectric.buildActivity(ShoppingCartActivity.class).create().get();
		Intent next = shadowOf(trampoline).getNextStartedActivity();
		assertEquals(ShoppingCartActivity2.class.getName(), next.getComponent().getClassName());
		final ShoppingCartActivity2 cart = Robolectric.buildActivity(ShoppingCartActivity2.class, next).setup().get();
		waitFor(() -> cart.findViewById(R.id.loading_rl).getVisibility() != View.VISIBLE);
		return cart;
	}

	static View goodsRow(ShoppingCartActivity2 cart, int group, int row) {
		ListView list = (ListView) cart.findViewById(R.id.shopping_cart_listview);
		View groupView = list.getAdapter().getView(group, null, list);
		return ((android.view.ViewGroup) groupView.findViewById(R.id.goods_item_layout)).getChildAt(row);
	}

	@Test
	public void cartListsChangesDeletesAndChecksOut() throws Exception {
		logIn("buyer01", "pass1234");
		assertEquals("0", addToCart("3003", "301", 2).getString("result"));
		final ShoppingCartActivity2 cart = openCart();
		View row = goodsRow(cart, 0, 0);
		assertEquals("坚果礼盒", ((TextView) row.findViewById(R.id.goods_name_tv)).getText().toString());
		assertEquals("136.0", cart.totalPriceView.getText().toString());

		// one more: the stand-in holds 3 and the total follows
		row.findViewById(R.id.add_img).performClick();
		waitFor(() -> cart.goodsById.values().iterator().next().count == 3);
		assertEquals("204.0", cart.totalPriceView.getText().toString());

		// checkout: the goods are picked up at the first point, which the stand-in confirms first
		cart.uploadButton.performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("您选择了到店自提：港湾广场1楼服务台", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> shadowOf(cart).peekNextStartedActivity() != null);
		Intent checkout = shadowOf(cart).getNextStartedActivity();
		assertEquals(GoodsAccountActivity.class.getName(), checkout.getComponent().getClassName());
		assertEquals(cart.cartId + "_" + cart.goodsIds.get(0), checkout.getStringExtra("storeCartAndGoodsCart"));
		assertEquals(cart.cartId + "_" + cart.goodsIds.get(0) + "_91", checkout.getStringExtra("selfAddressStr"));

		// deselected, nothing is counted
		((android.widget.CheckBox) goodsRow(cart, 0, 0).findViewById(R.id.goods_checkbox)).performClick();
		assertEquals("0.0", cart.totalPriceView.getText().toString());

		// delete after confirming: the stand-in's cart is empty and the screen shows so
		goodsRow(cart, 0, 0).findViewById(R.id.goods_delete_img).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> cart.findViewById(R.id.empty_ll).getVisibility() == View.VISIBLE);
		assertTrue(cart.goodsIds.isEmpty());
	}
}
