// A small stand-in for the shop's server, written for this project: the real one can't be had here.
// It runs on okhttp's MockWebServer on 127.0.0.1 as an HTTPS proxy (CONNECT tunnel): with
// https.proxyHost/https.proxyPort pointing at it, https://u.shopmobile.example and
// https://m.shop.example reach it, with the key that the build made and the tests' JVM trusts.
// It routes on the path: version.json, the APK file, order_pay_for_superior.json and /img/ files,
// answering from the settings in stubs/server/shop.properties.
package shop;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;
import okio.Okio;
import okio.Source;

public class ShopServer extends Dispatcher {

    public final MockWebServer server = new MockWebServer();
    public final Properties settings = new Properties();

    public ShopServer() throws IOException {
        FileReader reader = new FileReader("stubs/server/shop.properties");
        settings.load(reader);
        reader.close();
    }

    /** Starts on 127.0.0.1 and points the JVM's https proxy at it. */
    public ShopServer start() throws Exception {
        char[] pass = System.getProperty("shop.storepass").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(System.getProperty("shop.keystore"));
        keyStore.load(in, pass);
        in.close();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, pass);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        server.useHttps(context.getSocketFactory(), true);
        server.setDispatcher(this);
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.getPort()));
        return this;
    }

    public void stop() throws IOException {
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        server.shutdown();
    }

    /** Every connection comes through the proxy tunnel, whose CONNECT is answered by a TLS upgrade. */
    @Override
    public MockResponse peek() {
        return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        if ("CONNECT".equals(request.getMethod())) {
            return peek();
        }
        String path = request.getPath();
        try {
            if (path.endsWith("/pelrevio/version.json")) {
                return json(version(form(request)));
            }
            if (path.endsWith("/pelrevio/order_pay_for_superior.json")) {
                return json(pay(form(request)));
            }
            if (path.equals(settings.getProperty("apk_path"))) {
                return file(new File(settings.getProperty("apk_file")), "application/vnd.android.package-archive");
            }
            if (path.startsWith("/img/")) {
                return file(new File(settings.getProperty("img_dir"), path.substring(5)), "image/png");
            }
        } catch (IOException e) {
            return new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
        }
        return new MockResponse().setResponseCode(404);
    }

    /** The version answer: latest version, notes, APK address; forced when the caller is below the minimum. */
    private Map<String, Object> version(JSONObject model) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("op_flag", settings.getProperty("op_flag"));
        answer.put("info", settings.getProperty("info"));
        Map<String, Object> version = new LinkedHashMap<>();
        version.put("version", settings.getProperty("version"));
        version.put("version_info", settings.getProperty("version_info"));
        version.put("android_url", "https://u.shopmobile.example" + settings.getProperty("apk_path"));
        version.put("update_flag", number(model.getString("app_version")) < number(settings.getProperty("min_version")));
        answer.put("versionInfo", version);
        return answer;
    }

    /** The app sends its version as "1.00" for 1.0.0: compare both in that form. */
    private static double number(String version) {
        String[] parts = version.split("\\.");
        return Double.parseDouble(parts.length > 2 ? parts[0] + "." + parts[1] + parts[2] : version);
    }

    /** WeChat pay parameters for the order, signed with MD5 over the sorted parameters and the key. */
    private Map<String, Object> pay(JSONObject model) throws IOException {
        Map<String, Object> answer = new LinkedHashMap<>();
        String orderId = model.getString("orderId");
        if (orderId == null || orderId.trim().isEmpty()) {
            answer.put("op_flag", "fail");
            answer.put("info", "订单号不能为空");
            return answer;
        }
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        TreeMap<String, String> params = new TreeMap<>();
        params.put("appid", settings.getProperty("wx_appid"));
        params.put("partnerid", settings.getProperty("wx_partnerid"));
        // The stub makes the prepayid itself: "wx" followed by the first 30 hex digits of an MD5
        // of the order ID and the current second. In WeChat Pay, a prepayid is issued by WeChat's
        // unified-order interface, so WeChat does not know this value.
        params.put("prepayid", "wx" + md5(orderId + timestamp).substring(0, 30));
        params.put("package", "Sign=WXPay");
        params.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
        params.put("timestamp", timestamp);
        params.put("sign", sign(params, settings.getProperty("wx_key")));
        answer.put("op_flag", "success");
        answer.put("info", "");
        answer.put("payParams", params);
        return answer;
    }

    public static String sign(Map<String, String> params, String key) throws IOException {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (!"sign".equals(e.getKey())) {
                text.append(e.getKey()).append('=').append(e.getValue()).append('&');
            }
        }
        return md5(text.append("key=").append(key).toString()).toUpperCase();
    }

    private static String md5(String text) throws IOException {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    /** The app posts its parameters as one form field, requestmodel, holding JSON. */
    private static JSONObject form(RecordedRequest request) throws IOException {
        for (String pair : request.getBody().clone().readUtf8().split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2 && "requestmodel".equals(kv[0])) {
                return JSON.parseObject(URLDecoder.decode(kv[1], "UTF-8"));
            }
        }
        return new JSONObject();
    }

    private static MockResponse json(Object answer) {
        return new MockResponse().setHeader("Content-Type", "application/json;charset=UTF-8")
                .setBody(JSON.toJSONString(answer));
    }

    private static MockResponse file(File file, String type) throws IOException {
        if (!file.isFile()) {
            return new MockResponse().setResponseCode(404);
        }
        Buffer body = new Buffer();
        Source source = Okio.source(file);
        body.writeAll(source);
        source.close();
        return new MockResponse().setHeader("Content-Type", type).setBody(body);
    }
}
