/*
 * Process-wide singleton holding the application Context and the Retrofit that NewRequestManager
 * uses. init must run before any request, because getRetrofit returns null until then and again
 * after onDestroy. Each init replaces both the Context and the Retrofit.
 */
package cn.quarovia.nativelibs.utils;

import android.content.Context;

import cn.quarovia.nativelibs.NetWork.UrlManganger;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import java.util.concurrent.TimeUnit;

/**
 * 网络库入口：保存应用Context，持有以UrlManganger.baseUrl构建的Retrofit
 */
public class NetLibApplication {

    private static NetLibApplication instance;

    private Context mContext;

    private Retrofit mRetrofit;

    public static synchronized NetLibApplication getInstance() {
        if (instance == null) {
            instance = new NetLibApplication();
        }
        return instance;
    }

    /**
     * initSdkConfig之后会再次调用，以新的baseUrl重建
     */
    public void init(Context context) {
        mContext = context;
        // Connect and read each time out after 10 seconds, and a fresh client is built on every
        // init.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build();
        mRetrofit = new Retrofit.Builder()
                .baseUrl(UrlManganger.baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    public void onDestroy() {
        // The Context is kept, so getAppContext still answers after this.
        mRetrofit = null;
    }

    public Context getAppContext() {
        return mContext;
    }

    public Retrofit getRetrofit() {
        return mRetrofit;
    }
}
