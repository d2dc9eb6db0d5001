/*
 * Process-wide broadcast list of Handlers: register adds a handler once, remove drops it, and
 * sendMessage posts the same status to each registered handler. All three lock on the single
 * instance.
 */
package com.jalbemex.frm.utils;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

/**
 * 地图状态消息的接收者列表. 消息what为100, arg1为状态码: 2 地图加载完成, 904 地图下载成功, 905 地图下载失败.
 */
public class Handlerlist {

	public static final int MSG_MAP = 100;

	private static Handlerlist instance;

	private final ArrayList<Handler> handlers = new ArrayList<Handler>();

	public static synchronized Handlerlist getInstance() {
		if (instance == null) {
			instance = new Handlerlist();
		}
		return instance;
	}

	public synchronized void register(Handler handler) {
		if (!handlers.contains(handler)) {
			handlers.add(handler);
		}
	}

	public synchronized void remove(Handler handler) {
		handlers.remove(handler);
	}

	/**
	 * 向所有已注册的Handler发送状态消息.
	 */
	public synchronized void sendMessage(int arg1, Object obj) {
		for (Handler handler : handlers) {
			// Each handler gets its own Message from its own pool, because one Message object
			// cannot be queued on several handlers.
			Message msg = handler.obtainMessage(MSG_MAP, arg1, 0, obj);
			handler.sendMessage(msg);
		}
	}
}
