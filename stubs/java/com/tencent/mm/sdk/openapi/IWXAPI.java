package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK's IWXAPI (the real SDK can't be had here): only the member the app
 * calls.
 */
public interface IWXAPI {

	boolean registerApp(String appId);
}
