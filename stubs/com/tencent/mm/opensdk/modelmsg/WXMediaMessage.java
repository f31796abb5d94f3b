// Stand-in for the WeChat open SDK's WXMediaMessage (not served here): a plain holder of a shared message.
package com.tencent.mm.opensdk.modelmsg;

public class WXMediaMessage {

    // What a message carries (here only a web page).
    public interface IMediaObject {
    }

    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
