/*
 * Callback pair for a request: the reply code with the parsed reply, or the failure.
 */
package cn.quarovia.nativelibs.retrofit_okhttp.interfaces;

/**
 * 网络请求结果回调
 */
public interface HttpResponseListener {

    void onResponseSuccess(int result, Object response);

    void onResponseError(Throwable throwable);
}
