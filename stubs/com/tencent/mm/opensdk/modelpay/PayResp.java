// Stand-in for the WeChat open SDK's PayResp (payment, not served here): a plain response holder.
package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.modelbase.BaseResp;

public class PayResp extends BaseResp {
}
