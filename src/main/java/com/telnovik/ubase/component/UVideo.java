/*
 * Wraps an Android VideoView with a MediaController as a uni-app component whose src and autoplay
 * props come from the page. Setting a new src clears the prepared flag. When the view finishes
 * preparing it sets the flag again and plays if autoplay is on. start plays only once prepared is
 * true, while canPlay, callBack and getAutoplay let JS read the current flags and source.
 */
package com.telnovik.ubase.component;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.telnovik.ubase.base.BaseComponent;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponentProp;

import org.json.JSONException;
import org.json.JSONObject;

public class UVideo extends BaseComponent {

    private VideoView vv;

    /**
     * Starts empty, so an empty src equals it and is ignored, while the first non-empty src is
     * loaded.
     */
    private String src = "";

    /**
     * True only between onPrepared and the next src change. toString is called on both fields, so
     * they must stay non-null.
     */
    private Boolean prepared = false;
    private Boolean autoplay = false;

    public UVideo(UniSDKInstance instance, AbsVContainer parent, AbsComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @Override
    protected RelativeLayout initComponentHostView(Context context) {
        // 1. 先创建一个容器
        RelativeLayout playLayout = new RelativeLayout(context);
        Log.d("lambo", "initComponentHostView:333 ");

        // 2. 设置容器大小为撑满
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        // The same params object goes to both the container and the VideoView, so both fill their
        // parent and are centered.
        playLayout.setLayoutParams(layoutParams);

        // 设置背景颜色，不然默认背景是透明的
        playLayout.setBackgroundColor(0XFFFFFF00);
        // 3. 创建 videoview
        vv = new VideoView(context);
        vv.setLayoutParams(layoutParams);

        // 4. 创建 MediaController
        MediaController mController = new MediaController(context);
        vv.setMediaController(mController);

        // 5. 监听准备完成，autoplay时自动播放
        vv.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                Log.e("lambo", "setOnPreparedListener: ");
                prepared = true;
                // autoplay is read when preparation ends, so a value set before onPrepared still
                // takes effect.
                if (autoplay) {
                    vv.start();
                }
            }
        });

        // 6. 添加 videoview
        playLayout.addView(vv);
        return playLayout;
    }

    @UniComponentProp(name = "autoplay")
    public void autoplay(Boolean autoplay) {
        Log.d("lambo", "autoplay: " + autoplay.toString());
        // The value is only stored and does not start a video that is already prepared.
        this.autoplay = autoplay;
    }


    @UniComponentProp(name = "src")
    public void src(String URIPath) {
        Log.d("lambo", "setVideoURI12: " + URIPath);
        this.setVideoURI(URIPath);
    }

    @UniJSMethod(uiThread = true)
    public void setVideoURI(String URIPath) {
        Log.d("lambo", "setVideoURI1: " + URIPath);
        // A src equal to the current one is ignored, so a re-sent prop does not reload. src is
        // updated only when the view exists, so a value sent earlier is loaded the next time it
        // arrives.
        if (!src.equals(URIPath)) {
            prepared = false;
            if (vv != null) {
                vv.setVideoURI(Uri.parse(URIPath));
                src = URIPath;
            }
        }

    }

    /**
     * 自定义回调函数
     * * @param callback 回调函数
     */
    @UniJSMethod(uiThread = false)
    public void callBack(UniJSCallback callback) throws JSONException {
        if (callback != null) {
            JSONObject res = new JSONObject();
            // Reports the current flags and source in one object, sent once with invoke.
            res.put("canPlay", prepared);
            res.put("getAutoplay", autoplay);
            res.put("src", src);
            callback.invoke(res);
        }
    }

    @UniJSMethod(uiThread = false)
    public String canPlay() {
        Log.d("lambo", "canPlay: ");
        Log.d("lambo", prepared.toString());
        // Returns the flag as the string "true" or "false", not as a Boolean.
        return prepared.toString();
    }

    /**
     * 同步方法
     *
     * @return 返回结果
     */
    @UniJSMethod(uiThread = true)
    public JSONObject testSyncFunc() throws JSONException {
        JSONObject result = new JSONObject();
        result.put("code", "success");
        return result;
    }

    @UniJSMethod(uiThread = false)
    public Boolean getAutoplay() {
        Log.d("lambo", "getAutoplay: " + this.autoplay.toString());
        return this.autoplay;
    }

    @UniJSMethod(uiThread = true)
    public void start() {

        Log.d("lambo", "start: " + prepared.toString());
        
        // Calls made before onPrepared are dropped, not queued; autoplay is the way to play as
        // soon as preparation ends.
        if(!prepared) {
            return;
        }
        if (vv != null && !vv.isPlaying()) {
            vv.start();
        }
    }

    @UniJSMethod(uiThread = true)
    public void pause() {
        // Only a playing video is paused, so repeated calls do nothing.
        if (vv != null && vv.isPlaying()) {
            vv.pause();
        }
    }
}
