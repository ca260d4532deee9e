package com.telnovik.ubase.example;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import cn.quarovia.nativelibs.config.SdkConfig;
import cn.quarovia.server.VendorServer;

import com.alibaba.fastjson.JSON;
import com.application.Native;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.alibaba.fastjson.util.TypeUtils;
import com.telnovik.ubase.testing.FrameShadows;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;
import io.dcloud.feature.uniapp.ui.component.UniComponentProp;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * The example host: does the uni-app runtime's part for one page and runs a script of calls, one a
 * line, printing what comes back. Not a test: ExampleHost runs it through JUnit's runner only
 * because Robolectric starts that way.
 */
@RunWith(org.robolectric.RobolectricTestRunner.class)
@Config(shadows = {FrameShadows.Rgb565.class, FrameShadows.Screen.class, FrameShadows.Video.class})
public class ExamplePage {

    static final String SCRIPT_PROPERTY = "ubase.example.script";
    private static final String REGISTRATION = "nativeplugin/ubase/package.json";
    private static final String CB = "\u0000cb";
    private static final Pattern CALL = Pattern.compile("^(\\w+)\\.(\\w+)\\((.*)\\)$");

    private final Map<String, String> mModuleClasses = new LinkedHashMap<>();
    private final Map<String, String> mComponentClasses = new LinkedHashMap<>();
    private final Map<String, UniModule> mModules = new LinkedHashMap<>();
    private final Map<String, UniComponent<?>> mViews = new LinkedHashMap<>();
    private ActivityController<Activity> mPage;
    private UniSDKInstance mInstance;
    private int mErrors;
    private ShadowActivity.PermissionsRequest mAnsweredRequest;

    @Test
    public void run() throws Exception {
        loadRegistration();
        startStandIns();
        mPage = Robolectric.buildActivity(Activity.class).setup();
        mInstance = new UniSDKInstance(mPage.get());
        List<String> lines = Files.readAllLines(Paths.get(System.getProperty(SCRIPT_PROPERTY)), StandardCharsets.UTF_8);
        for (String line : lines) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            try {
                execute(line);
            } catch (Throwable t) {
                Throwable cause = t instanceof InvocationTargetException ? t.getCause() : t;
                mErrors++;
                System.out.println("! " + cause);
            }
            idle(0);
        }
        assertEquals("lines that threw", 0, mErrors);
    }

    /** The stand-ins a run needs, started on this machine before the page opens. */
    private void startStandIns() {
        // the phone's screen and gallery, which Robolectric does not run
        PhoneScreen.install(RuntimeEnvironment.getApplication());
        Robolectric.setupContentProvider(PhoneGallery.class, MediaStore.AUTHORITY);
        // the vendor's server, with the library pointed at it through its own setting, and the device
        SdkConfig.getInstance().initSdkConfig("cateye", "127.0.0.1", String.valueOf(VendorServer.start()), "2.0");
        Native.powerOn();
    }

    private void loadRegistration() throws Exception {
        JSONObject json = JSON.parseObject(new String(Files.readAllBytes(Paths.get(REGISTRATION)), StandardCharsets.UTF_8));
        JSONArray plugins = json.getJSONObject("_dp_nativeplugin").getJSONObject("android").getJSONArray("plugins");
        for (int i = 0; i < plugins.size(); i++) {
            JSONObject plugin = plugins.getJSONObject(i);
            Map<String, String> target = "component".equals(plugin.getString("type")) ? mComponentClasses : mModuleClasses;
            target.put(plugin.getString("name"), plugin.getString("class"));
        }
    }

    private void execute(String line) throws Exception {
        String[] words = line.split("\\s+", 3);
        Application app = RuntimeEnvironment.getApplication();
        switch (words[0]) {
            case "view": {
                // view NAME = Component
                String[] parts = line.substring(4).split("=");
                createView(parts[0].trim(), parts[1].trim());
                return;
            }
            case "prop": {
                // prop NAME.prop value
                String[] target = words[1].split("\\.");
                setProp(target[0], target[1], words.length > 2 ? words[2] : "");
                return;
            }
            case "destroy":
                for (UniComponent<?> component : mViews.values()) {
                    component.onActivityDestroy();
                }
                for (UniModule module : mModules.values()) {
                    module.onActivityDestroy();
                }
                mPage.pause().stop().destroy();
                System.out.println("page destroyed");
                return;
            case "grant":
            case "deny":
                answerPermission(words[1], "grant".equals(words[0]));
                return;
            case "result":
                finishForResult(Integer.parseInt(words[1]), words.length > 2 ? JSON.parseObject(words[2]) : null);
                return;
            case "broadcast": {
                Intent intent = new Intent(words[1]);
                putExtras(intent, words.length > 2 ? JSON.parseObject(words[2]) : null);
                app.sendBroadcast(intent);
                return;
            }
            case "wifi": {
                // wifi SSID BSSID IP FREQUENCY_MHZ: the phone joins that network
                String[] net = line.split("\\s+");
                WifiState.connect(net[1], net[2], net[3], Integer.parseInt(net[4]));
                return;
            }
            case "ble":
                // ble ADDRESS NAME RSSI SERVICE_UUID CHARACTERISTIC_UUID: a BLE device comes in range
                String[] dev = line.split("\\s+");
                BleRange.device(dev[1], dev[2], Integer.parseInt(dev[3]), dev[4], dev[5]);
                return;
            case "publish":
                // publish TOPIC TEXT: another party publishes on the run's MQTT broker
                MqttPeer.publish(System.getProperty("ubase.example.mqtt", "tcp://127.0.0.1:1883"), words[1], words[2]);
                System.out.println("published to " + words[1]);
                return;
            case "start": {
                // start ACTIVITY_CLASS: another app (WeChat) opens one of the app's activities
                Activity started = Robolectric.buildActivity(Class.forName(words[1]).asSubclass(Activity.class)).setup().get();
                System.out.println(words[1] + " finishing: " + started.isFinishing() + ", result: " + shadowOf(started).getResultCode());
                return;
            }
            case "frames":
                // how many video frames the page's views have drawn so far
                System.out.println("frames drawn: " + FrameShadows.DRAWN.size());
                return;
            case "wait":
                idle(Long.parseLong(words[1]));
                return;
            default:
                call(line);
        }
    }

    private void call(String line) throws Exception {
        Matcher matcher = CALL.matcher(line);
        if (!matcher.matches()) {
            throw new IllegalArgumentException("not a call: " + line);
        }
        String name = matcher.group(1);
        String methodName = matcher.group(2);
        Object target = mViews.containsKey(name) ? mViews.get(name) : module(name);
        JSONArray args = parseArgs(matcher.group(3));
        Method method = find(target.getClass(), methodName, args.size());
        Object[] values = new Object[args.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = convert(args.get(i), method.getGenericParameterTypes()[i], name + "." + methodName);
        }
        Object result = method.invoke(target, values);
        if (method.getReturnType() != void.class) {
            System.out.println(name + "." + methodName + " -> " + toJson(result));
        }
    }

    private UniModule module(String name) throws Exception {
        UniModule module = mModules.get(name);
        if (module == null) {
            String className = mModuleClasses.get(name);
            if (className == null) {
                throw new IllegalArgumentException("no module or view named " + name);
            }
            module = (UniModule) Class.forName(className).getConstructor().newInstance();
            module.mUniSDKInstance = mInstance;
            mModules.put(name, module);
        }
        return module;
    }

    private void createView(String name, String componentName) throws Exception {
        String className = mComponentClasses.get(componentName);
        if (className == null) {
            throw new IllegalArgumentException("no component named " + componentName);
        }
        UniComponent<?> component = (UniComponent<?>) Class.forName(className)
                .getConstructor(UniSDKInstance.class, AbsVContainer.class, AbsComponentData.class)
                .newInstance(mInstance, new AbsVContainer(), new AbsComponentData());
        component.createView();
        View host = component.getHostView();
        if (host != null) {
            ((ViewGroup) mPage.get().findViewById(android.R.id.content)).addView(host);
        }
        mViews.put(name, component);
        System.out.println("view " + name + " = " + componentName + " (" + (host == null ? "no host view" : host.getClass().getSimpleName()) + ")");
    }

    private void setProp(String name, String prop, String value) throws Exception {
        UniComponent<?> component = mViews.get(name);
        for (Method method : component.getClass().getMethods()) {
            UniComponentProp annotation = method.getAnnotation(UniComponentProp.class);
            if (annotation != null && annotation.name().equals(prop)) {
                Object arg;
                try {
                    arg = JSON.parse(value);
                } catch (RuntimeException e) {
                    arg = value;
                }
                method.invoke(component, convert(arg, method.getGenericParameterTypes()[0], name + "." + prop));
                return;
            }
        }
        throw new IllegalArgumentException("no prop " + prop + " on " + name);
    }

    private void answerPermission(String permission, boolean granted) {
        String full = permission.contains(".") ? permission : "android.permission." + permission;
        Application app = RuntimeEnvironment.getApplication();
        if (granted) {
            shadowOf(app).grantPermissions(full);
        } else {
            shadowOf(app).denyPermissions(full);
        }
        ShadowActivity.PermissionsRequest request = shadowOf(mPage.get()).getLastRequestedPermission();
        if (request == null || request == mAnsweredRequest) {
            System.out.println(full + (granted ? " granted" : " denied") + " (no pending request)");
            return;
        }
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = app.checkSelfPermission(request.requestedPermissions[i]) == PackageManager.PERMISSION_GRANTED
                    ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        mAnsweredRequest = request;
        for (UniModule module : new ArrayList<>(mModules.values())) {
            module.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        }
    }

    private void finishForResult(int resultCode, JSONObject extras) {
        ShadowActivity.IntentForResult started = shadowOf(mPage.get()).getNextStartedActivityForResult();
        if (started == null) {
            throw new IllegalStateException("no activity was started for a result");
        }
        Intent data = new Intent();
        putExtras(data, extras);
        System.out.println("finished " + started.intent.getComponent() + " with " + resultCode);
        for (UniModule module : new ArrayList<>(mModules.values())) {
            module.onActivityResult(started.requestCode, resultCode, data);
        }
    }

    private static void putExtras(Intent intent, JSONObject extras) {
        if (extras == null) {
            return;
        }
        for (Map.Entry<String, Object> entry : extras.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof Integer) {
                intent.putExtra(entry.getKey(), (int) (Integer) value);
            } else if (value instanceof Long) {
                intent.putExtra(entry.getKey(), (long) (Long) value);
            } else if (value instanceof Boolean) {
                intent.putExtra(entry.getKey(), (boolean) (Boolean) value);
            } else {
                intent.putExtra(entry.getKey(), String.valueOf(value));
            }
        }
    }

    private static Method find(Class<?> type, String name, int argCount) {
        Method found = null;
        for (Method method : type.getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == argCount) {
                if (method.isAnnotationPresent(UniJSMethod.class)) {
                    return method;
                }
                found = method;
            }
        }
        if (found == null) {
            throw new IllegalArgumentException("no method " + name + " with " + argCount + " arguments on " + type.getSimpleName());
        }
        return found;
    }

    /** JSON arguments, with a bare cb standing for a printing callback. */
    private static JSONArray parseArgs(String text) {
        StringBuilder out = new StringBuilder("[");
        boolean inString = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (inString) {
                out.append(c);
                if (c == '\\' && i + 1 < text.length()) {
                    out.append(text.charAt(++i));
                } else if (c == '"') {
                    inString = false;
                }
            } else if (c == '"') {
                inString = true;
                out.append(c);
            } else if (text.startsWith("cb", i) && !isWordChar(text, i - 1) && !isWordChar(text, i + 2)) {
                out.append('"').append("\\u0000cb").append('"');
                i++;
            } else {
                out.append(c);
            }
        }
        return JSON.parseArray(out.append(']').toString());
    }

    private static boolean isWordChar(String text, int index) {
        return index >= 0 && index < text.length() && Character.isLetterOrDigit(text.charAt(index));
    }

    private static Object convert(Object arg, Type type, String label) throws Exception {
        if (CB.equals(arg)) {
            return new PrintingCallback(label);
        }
        if (type == String.class) {
            return arg == null || arg instanceof String ? arg : JSON.toJSONString(arg);
        }
        if (type == org.json.JSONObject.class) {
            return arg == null ? null : new org.json.JSONObject(JSON.toJSONString(arg));
        }
        if (type == Object.class) {
            return arg;
        }
        return TypeUtils.cast(arg, type, ParserConfig.getGlobalInstance());
    }

    static String toJson(Object value) {
        if (value instanceof org.json.JSONObject || value instanceof org.json.JSONArray) {
            return value.toString();
        }
        return JSON.toJSONString(value, SerializerFeature.WriteMapNullValue);
    }

    /** Runs the main looper for the given time, letting posted work and Rx results arrive. */
    private static void idle(long millis) {
        long deadline = System.currentTimeMillis() + millis;
        do {
            // the paused looper's clock moves with the wait, so delayed work falls due as it would
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis > 0 ? 10 : 0));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        } while (System.currentTimeMillis() < deadline);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The callback a script's cb stands for: prints each answer as JSON. */
    private static class PrintingCallback implements UniJSCallback {
        private final String mLabel;

        PrintingCallback(String label) {
            mLabel = label;
        }

        @Override
        public void invoke(Object data) {
            System.out.println(mLabel + " invoke: " + toJson(data));
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            System.out.println(mLabel + " invokeAndKeepAlive: " + toJson(data));
        }
    }
}
