/*
 * Holds SDK-wide settings in a lazily created singleton. initSdkConfig writes the app type, host,
 * port and API version into static fields inherited from UrlManganger, then derives
 * deviceTMSAddress and then baseUrl from them. It passes the host to NetConfig, calls checkType,
 * and finally destroys NetLibApplication and initializes it again with its existing context so
 * that it picks up the new values.
 */
package cn.quarovia.nativelibs.config;

import android.text.TextUtils;

import cn.quarovia.nativelibs.NetWork.UrlManganger;
import cn.quarovia.nativelibs.utils.Encryption.AESUtiles;
import cn.quarovia.nativelibs.utils.NetLibApplication;

/**
 * 用于配置相关信息
 *
 */
public class SdkConfig extends UrlManganger {

    public static final String cmcc = "cmcc";

    private static SdkConfig instance;

    private String SDK_SUFFIX = ".bin";  //固件后缀名

    private String SDK_PREFIX = "";  //固件前缀名

    private boolean IS_PUSH = false;

    private String PUSH_PATH = "";


    private  boolean isAccountAES = false;


    public static SdkConfig getInstance() {
        if (instance == null) {
            instance = new SdkConfig();
        }
        return instance;
    }


    public  void initSdkConfig(String appType, String host_ip, String host_number, String apiVersion) {
        SdkConfig.appType = appType;
        SdkConfig.host_ip = host_ip;
        SdkConfig.host_number = host_number;
        SdkConfig.apiVersion = apiVersion;
        // This must run before setBaseUrl, because setBaseUrl reads deviceTMSAddress.
        setDeviceTMSAddress();
        setBaseUrl();
        NetConfig.setTmsAddress(host_ip);
        checkType();
        NetLibApplication.getInstance().onDestroy();
        NetLibApplication. getInstance().init(NetLibApplication. getInstance().getAppContext());
    }

    public void setBaseUrl() {
        baseUrl = "http://" + deviceTMSAddress + "/" + appType + "/api/" + apiVersion + "/";
    }


    public void setDeviceTMSAddress() {
        deviceTMSAddress = host_ip + ":" + host_number;
    }



    public String getSDK_SUFFIX() {
        return SDK_SUFFIX;
    }

    public String getSDK_PREFIX() {
        // An empty or null prefix falls back to one built from the app type, e.g. "my_x_hisi_" for
        // app type "x".
        return TextUtils.isEmpty(SDK_PREFIX) ? "my_" + appType + "_hisi_" : SDK_PREFIX;
    }

    public String setSDK_PREFIX(String SDK_PREFIX) {
         this.SDK_PREFIX = SDK_PREFIX;
         return  SDK_PREFIX;
    }

    public boolean IS_PUSH() {
        return IS_PUSH;
    }

    public String getPUSH_PATH() {
        return PUSH_PATH;
    }

    public void setPushPath(String pushPath) {
        this.PUSH_PATH = pushPath;
    }

    public void setIS_PUSH(boolean IS_PUSH){
        this.IS_PUSH = IS_PUSH;
    }

    public String isAccountAES(String account){
        // The account is encrypted only when isZhongYi is true and the account is non-empty;
        // otherwise it is returned unchanged, including null.
        return (isZhongYi()&&!TextUtils.isEmpty(account) )?  AESUtiles.Encrypt(account): account;
    }

    public boolean isZhongYi(){
        // appType must be non-null here, or equals throws.
        if (!appType.equals(cmcc)) {
            return false;
        }else{
            return true;
        }
    }

    public String getAppType(){
        return appType;
    }



}
