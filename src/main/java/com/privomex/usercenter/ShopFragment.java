package com.privomex.usercenter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.privomex.gangwanapp.R;

/**
 * Page of the coin (航币) and wallet tabs. The server has no coin shop yet, so the page only
 * tells that it is coming, like the wallet entry of PropertyActivity.
 */
public class ShopFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.shop_fragment, container, false);
	}
}
