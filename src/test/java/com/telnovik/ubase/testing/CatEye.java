package com.telnovik.ubase.testing;

import cn.quarovia.nativelibs.config.SdkConfig;
import cn.quarovia.server.VendorServer;

import com.alibaba.fastjson.JSONObject;
import com.application.Native;
import com.telnovik.ubase.module.UCatEye;

import io.reactivex.Observable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.robolectric.shadows.ShadowLooper;

/** The cat-eye start as the example host does it after the app start: the vendor server and the device. */
public final class CatEye {

    public static void start() {
        SdkConfig.getInstance().initSdkConfig("cateye", "127.0.0.1", String.valueOf(VendorServer.start()), "2.0");
        Native.powerOn();
    }

    /** Calls a module method with a recording callback and gives its first answer. */
    public static JSONObject call(Consumer<RecordingCallback> call) {
        RecordingCallback callback = new RecordingCallback();
        call.accept(callback);
        return (JSONObject) callback.await(1, 5000).answers.get(0);
    }

    /** The first item of a library call's stream, idling the main looper it arrives on. */
    public static <T> T first(Observable<T> stream) throws InterruptedException {
        List<T> items = new CopyOnWriteArrayList<>();
        stream.subscribe(items::add);
        idle(5000, () -> !items.isEmpty());
        return items.get(0);
    }

    /** Runs the main looper until {@code done} holds or the given time is up. */
    public static void idle(long ms, BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + ms; !done.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(10)) {
            ShadowLooper.idleMainLooper();
        }
    }

    /** P2P init, connect and player init through the module; gives the session. */
    public static int session(UCatEye module) {
        call(cb -> module.onDevInitP2P("phone-01", cb));
        int session = call(cb -> module.onDevConnect(Native.DID, cb)).getJSONObject("data").getIntValue("session");
        call(cb -> module.onDevInitPlayer(session, cb));
        return session;
    }
}
