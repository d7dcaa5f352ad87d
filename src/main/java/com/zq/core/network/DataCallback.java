/*
 * Stages doRequest reports: preExecute first, then notifySuccess with the parsed reply or
 * notifyError with the cause.
 */
package com.zq.core.network;

import com.alibaba.fastjson.JSONObject;

public interface DataCallback {
			public void preExecute(JSONObject req);
			public void notifyError(JSONObject req,Object response,Exception e);
			public void notifySuccess(JSONObject req,Object response,Integer rspState) throws Exception;
}
