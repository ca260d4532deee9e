// Stand-in for the camera maker's device-management server behind UrlManganger.baseUrl
// (http://host:port/{appType}/api/{apiVersion}/...), which can't be had: a plain HTTP server on
// 127.0.0.1 that knows the devices in devices.json beside it. POST .../login with {appType,
// account} (the account is a device sn, AES text for cmcc) answers {code, msg, data}: 20001 and
// the device for a known sn of that appType, 40002 (HttpCode.CODE_LOGIN_ERROR) otherwise.
// start() starts it once and returns its port; then point the library at it with
// SdkConfig.getInstance().initSdkConfig(appType, "127.0.0.1", String.valueOf(port), apiVersion).
package cn.quarovia.server;

import cn.quarovia.nativelibs.utils.Encryption.AESUtiles;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VendorServer {

    private static final Pattern LOGIN = Pattern.compile("/([^/]+)/api/[^/]+/login");
    private static HttpServer sServer;
    private static JSONArray sDevices;

    public static synchronized int start() {
        if (sServer == null) {
            try {
                sDevices = JSON.parseArray(new String(read(VendorServer.class.getResourceAsStream("devices.json")), StandardCharsets.UTF_8));
                sServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            sServer.createContext("/", VendorServer::handle);
            sServer.start();
        }
        return sServer.getAddress().getPort();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Matcher login = LOGIN.matcher(exchange.getRequestURI().getPath());
        JSONObject reply = new JSONObject();
        int status = 200;
        if (!login.matches() || !"POST".equals(exchange.getRequestMethod())) {
            status = 404;
            reply.put("code", -9999);
            reply.put("msg", "no such api");
        } else {
            JSONObject body = JSON.parseObject(new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8));
            String account = body == null ? null : AESUtiles.Decrypt(body.getString("account"));
            JSONObject device = null;
            for (int i = 0; i < sDevices.size(); i++) {
                JSONObject d = sDevices.getJSONObject(i);
                if (d.getString("sn").equals(account) && d.getString("appType").equals(login.group(1))) {
                    device = d;
                }
            }
            reply.put("code", device != null ? 20001 : 40002);
            reply.put("msg", device != null ? "success" : "unknown device " + account);
            reply.put("data", device);
        }
        byte[] bytes = reply.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
