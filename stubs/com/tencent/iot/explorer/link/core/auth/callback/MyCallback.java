// Stand-in for Tencent's IoT link SDK (IoT Explorer cloud API): the answer of one cloud request.
package com.tencent.iot.explorer.link.core.auth.callback;

import com.tencent.iot.explorer.link.core.auth.response.BaseResponse;

public interface MyCallback {

    /** The request was not taken (no token, token expired). */
    void fail(String msg, int reqCode);

    /** The cloud answered; the response says whether it did what was asked. */
    void success(BaseResponse response, int reqCode);
}
