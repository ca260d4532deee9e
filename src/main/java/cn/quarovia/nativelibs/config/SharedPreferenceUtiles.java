/*
 * Singleton cache over one SharedPreferences file named after the current app type plus
 * "_preferences". setParam and getParam pick the storage call from the runtime class name of the
 * value or the default. Strings are stored encrypted with AESUtiles and decrypted when read, while
 * Integer, Boolean, Float and Long are stored as they are. The typed getters cast getParam's
 * result, so the type of the default decides which branch is read. NetLibApplication must already
 * hold an app context before the first call to getInstance.
 */
package cn.quarovia.nativelibs.config;

import android.content.Context;
import android.content.SharedPreferences;

import cn.quarovia.nativelibs.utils.Encryption.AESUtiles;
import cn.quarovia.nativelibs.utils.NetLibApplication;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Objects;

/**
 * 数据缓存类
 */
public class SharedPreferenceUtiles {

    private static SharedPreferenceUtiles sharedPreferenceUtiles;


    private SharedPreferences mshardPreferences = null;

    
    private void init(){
        
        // If there is no context, this throws NullPointerException with the given message instead
        // of failing later.
        Objects.requireNonNull(NetLibApplication.getInstance().getAppContext(), "必须要在Application中创建NetLibApplication的init()方法");
        mshardPreferences = NetLibApplication.getInstance().getAppContext().
                getSharedPreferences(SdkConfig.getInstance().getAppType() + "_preferences", Context.MODE_MULTI_PROCESS);
    }
    
    
    public static SharedPreferenceUtiles getInstance(){
        if (sharedPreferenceUtiles == null) {
            sharedPreferenceUtiles = new SharedPreferenceUtiles();
            sharedPreferenceUtiles.init();
        }
        return sharedPreferenceUtiles;
    }

    /**
     * 获取gson
     */
    public  Gson getGson(){
        return new GsonBuilder().create();
    }

    /**
     * 获取SharedPreferences
     */
    public SharedPreferences getSharedPreference()
    {
        // init runs again on every access, so reads and writes follow the current app type. After
        // SdkConfig changes the app type, later calls use a different preferences file.
        sharedPreferenceUtiles.init();
        return mshardPreferences;
    }


    public void saveObj(String key, Object value){
        setParam(key, value);
    }
    
    public String getString(String key, String defaultValue){
        return (String) getParam(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue){
        return (boolean) getParam(key, defaultValue);
    }
    
    public int getInt(String key, int defaultValue){
        return (int) getParam(key, defaultValue);
    }

    public long getLong(String key, int defaultValue){
        // 以Long类型读取，否则返回的Integer无法转成Long
        return (long) getParam(key, (long) defaultValue);
    }

    public float getFloat(String key, float defaultValue){
        return (float) getParam(key, defaultValue);
    }

    /**
     * 保存数据
     */
    public void setParam(String key,Object object){

        // A null value throws here. A type not handled below, such as Double, writes nothing, but
        // apply is still called.
        String type = object.getClass().getSimpleName();
        SharedPreferences.Editor edit = getSharedPreference().edit();
        if ("String".equals(type)){
            edit.putString(key, AESUtiles.Encrypt(String.valueOf(object)));
        }
        else if ("Integer".equals(type)){
            edit.putInt(key, (Integer) object);
        }
        else if ("Boolean".equals(type)){
            edit.putBoolean(key, (Boolean) object);
        }
        else if ("Float".equals(type)){
            edit.putFloat(key, (Float) object);
        }
        else if ("Long".equals(type)){
            edit.putLong(key, (long) object);
        }

        // apply writes in the background and reports no result; clearData uses commit to get a
        // success flag.
        edit.apply();
    }

    /**
     * 获取保存的数据
     */
    public Object getParam(String key, Object defaultObject){
        // defaultObject must be non-null. For a type not handled below this returns null, which
        // would fail when unboxed in the primitive getters.
        String type = defaultObject.getClass().getSimpleName();
        if ("String".equals(type)) {
            // When the key is missing, the plain default is also passed through Decrypt.
            return AESUtiles.Decrypt(getSharedPreference().getString(key, (String) defaultObject));
        }
        else if ("Integer".equals(type)){
            return getSharedPreference().getInt(key, (Integer) defaultObject);
        }
        else if ("Boolean".equals(type)){
            return getSharedPreference().getBoolean(key, (Boolean) defaultObject);
        }
        else if ("Float".equals(type)){
            return getSharedPreference().getFloat(key, (Float) defaultObject);
        }
        else if ("Long".equals(type)){
            return getSharedPreference().getLong(key, (long) defaultObject);
        }

        return null;
    }

    /**
     * 清空所有缓存的数据
     * */
    public boolean clearData() {
        SharedPreferences.Editor editor = getSharedPreference().edit();
        // commit writes synchronously and returns whether the clear succeeded.
        return editor.clear().commit();
    }
}
