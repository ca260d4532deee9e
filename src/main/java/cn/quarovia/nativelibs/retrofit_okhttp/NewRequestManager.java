/*
 * Sends the login request through a Retrofit service created from NetLibApplication's Retrofit, so
 * NetLibApplication.init must have run first. The request runs on an io thread and the listener is
 * called on the Android main thread. The listener receives either the whole reply envelope or a
 * Throwable.
 */
package cn.quarovia.nativelibs.retrofit_okhttp;

import cn.quarovia.nativelibs.NetWork.UrlManganger;
import cn.quarovia.nativelibs.bean.BaseBean.NewBaseObtain;
import cn.quarovia.nativelibs.bean.Security;
import cn.quarovia.nativelibs.constant.HttpCode;
import cn.quarovia.nativelibs.retrofit_okhttp.interfaces.HttpResponseListener;
import cn.quarovia.nativelibs.rx.RxSchedulerHelper;
import cn.quarovia.nativelibs.utils.NetLibApplication;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * 服务器请求(baseUrl下的相对路径)
 */
public class NewRequestManager {

    private static NewRequestManager instance;

    /**
     * One generic POST that takes the URL per call and any body Gson can serialise, and answers
     * with the common reply envelope.
     */
    interface Api {
        @POST
        Observable<NewBaseObtain> post(@Url String url, @Body Object body);
    }

    public static synchronized NewRequestManager getInstance() {
        if (instance == null) {
            instance = new NewRequestManager();
        }
        return instance;
    }

    /**
     * 登录，网关码非成功时以HttpCode的提示文字回调onResponseError
     *
     * @param account 账号
     */
    public void newLogin(String account, final HttpResponseListener listener) {
        // A new service proxy is created on each login, so a Retrofit rebuilt by a later init is
        // picked up automatically.
        NetLibApplication.getInstance().getRetrofit().create(Api.class)
                .post(UrlManganger.newlogin, new Security(account))
                .compose(RxSchedulerHelper.<NewBaseObtain>ioToMain())
                .subscribe(base -> {
                    // A completed HTTP call is not enough for success; the envelope code decides.
                    if (HttpCode.isSuccess(base.code)) {
                        listener.onResponseSuccess(base.code, base);
                    } else {
                        // A failing code is turned into a Throwable whose message is HttpCode's
                        // text for that code. Network and parsing errors reach onResponseError
                        // directly.
                        listener.onResponseError(new Throwable(HttpCode.getInstance(
                                NetLibApplication.getInstance().getAppContext()).getCodeString(base.code)));
                    }
                }, listener::onResponseError);
    }
}
