// Stand-in for the WeChat SDK's WXAPIFactory: no WeChat here; the handle keeps the requests it accepts, sends nothing and reports no payment.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {
	/** The requests handed to WeChat, in order (what a share would send; a test reads them here). */
	public static final java.util.List<BaseReq> sent = new java.util.ArrayList<BaseReq>();

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			public boolean registerApp(String id) {
				return true;
			}

			public boolean sendReq(BaseReq req) {
				sent.add(req);
				return true;
			}

			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				return false;
			}
		};
	}
}
