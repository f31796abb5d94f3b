package a.b.k;

import com.tencent.mm.opensdk.openapi.IWXAPI;

/**
 * Holds the app's one shared IWXAPI as h.i.i: QzyApplication creates it, FirstActivity and
 * WXPayEntryActivity may replace it, the other screens read it.
 */
public class h {
    public static class i {
        public static IWXAPI i;
    }
}
