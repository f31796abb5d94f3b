// Stand-in for the WeChat open SDK's WXWebpageObject (not served here): a plain holder of a shared page URL.
package com.tencent.mm.opensdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {

    public String webpageUrl;
}
