package com.evlador.app.wxapi;

import com.tencent.mm.opensdk.openapi.IWXAPI;

/**
 * Holds the app's one shared IWXAPI: QzyApplication creates it, FirstActivity and
 * WXPayEntryActivity may replace it, the other screens read it.
 */
public class WXApiHolder {
    public static IWXAPI api;
}
