/*
 * Contract for handlers of JSON messages: init takes a Context and onMsg takes one message.
 */
package com.zq.core.network;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

public interface NotifiMsgAction {
	public void onMsg(JSONObject msg);
	public void init(Context ctx);
}
