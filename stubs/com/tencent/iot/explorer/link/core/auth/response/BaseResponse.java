// Stand-in for Tencent's IoT link SDK (IoT Explorer cloud API): a cloud reply, code 0 when the
// request succeeded, else the cloud's message.
package com.tencent.iot.explorer.link.core.auth.response;

public class BaseResponse {

    private final int mCode;
    private final String mMsg;
    private final Object mData;

    public BaseResponse(int code, String msg, Object data) {
        mCode = code;
        mMsg = msg;
        mData = data;
    }

    public boolean isSuccess() {
        return mCode == 0;
    }

    public String getMsg() {
        return mMsg;
    }

    public Object getData() {
        return mData;
    }
}
