// Stand-in for the device SDK: the in-memory cloud that every stand-in answer is computed from.
package com.calverex.smart.home.sdk;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calverex.smart.android.user.bean.User;
import com.calverex.smart.home.sdk.bean.HomeBean;
import com.calverex.smart.home.sdk.bean.SharedUserInfoBean;
import com.calverex.smart.sdk.bean.DeviceBean;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * The world file is read by ThingHomeSdk.init() from the path in system property "calverex.world",
 * else from "stubs/cloud.json" relative to the working directory. Shape:
 * {
 *   "accounts":    [{"countryCode", "phone", "password", "uid", "username",
 *                    "homes": [homeId, ...], "receivedDevices": [devId, ...]}],
 *   "verifyCodes": {phone: code},
 *   "homes":       [{"homeId", "name", "devices": [devId, ...],
 *                    "members": [{"memberId", "userName", "userAccount", "homeId"}]}],
 *   "devices":     [{"devId", "name", "productId", "uuid",
 *                    "shares": [{"memberId", "userName", "userAccount", "homeId"}],
 *                    "camera": {"rawData": {...}, "dps": {dpCode: value}}}],   "camera" only for cameras
 *   "bleDevices":  [{"uuid", "mac", "address", "productId", "deviceType", "configType", "flag",
 *                    "productName", "icon"}],                                 devices in radio range
 *   "qrCodes":     {qrContent: uuid}
 * }
 * Beside it live the session: the logged-in uid, verify codes sent and activator tokens issued.
 * init() reloads the file and clears the session; changes made during a run stay in memory only.
 */
public final class World {
    public static final String PROPERTY = "calverex.world";
    public static final String DEFAULT_PATH = "stubs/cloud.json";

    private static JSONObject data;
    private static String currentUid;
    private static final Map<String, String> sentCodes = new HashMap<>();
    private static final Map<String, Long> tokens = new HashMap<>();
    private static int seq;
    private static Handler handler;

    private World() {
    }

    public static synchronized void load() {
        String path = System.getProperty(PROPERTY, DEFAULT_PATH);
        try {
            byte[] bytes = Files.readAllBytes(Paths.get(path));
            data = JSON.parseObject(new String(bytes, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("cannot read world file " + path, e);
        }
        currentUid = null;
        sentCodes.clear();
        tokens.clear();
        seq = 0;
    }

    // ---- main looper ----

    public static synchronized Handler handler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    public static void post(Runnable r) {
        handler().post(r);
    }

    public static void cancel(Runnable r) {
        handler().removeCallbacks(r);
    }

    // ---- raw access ----

    private static JSONObject data() {
        if (data == null) {
            load();
        }
        return data;
    }

    public static JSONArray list(String key) {
        return list(data(), key);
    }

    public static JSONArray list(JSONObject owner, String key) {
        JSONArray a = owner.getJSONArray(key);
        if (a == null) {
            a = new JSONArray();
            owner.put(key, a);
        }
        return a;
    }

    public static JSONObject map(String key) {
        return map(data(), key);
    }

    public static JSONObject map(JSONObject owner, String key) {
        JSONObject o = owner.getJSONObject(key);
        if (o == null) {
            o = new JSONObject();
            owner.put(key, o);
        }
        return o;
    }

    /** Values are compared by their text, so 1001 (int in the file) matches 1001L. */
    public static boolean same(Object a, Object b) {
        return a != null && b != null && String.valueOf(a).equals(String.valueOf(b));
    }

    public static JSONObject find(JSONArray array, String field, Object value) {
        for (int i = 0; i < array.size(); i++) {
            JSONObject item = array.getJSONObject(i);
            if (same(item.get(field), value)) {
                return item;
            }
        }
        return null;
    }

    public static boolean contains(JSONArray array, Object value) {
        for (Object o : array) {
            if (same(o, value)) {
                return true;
            }
        }
        return false;
    }

    public static boolean remove(JSONArray array, Object value) {
        for (int i = 0; i < array.size(); i++) {
            if (same(array.get(i), value)) {
                array.remove(i);
                return true;
            }
        }
        return false;
    }

    // ---- look-ups ----

    public static JSONObject accountByPhone(String phone) {
        return find(list("accounts"), "phone", phone);
    }

    public static JSONObject accountByUid(String uid) {
        return find(list("accounts"), "uid", uid);
    }

    public static JSONObject home(long homeId) {
        return find(list("homes"), "homeId", homeId);
    }

    public static JSONObject device(String devId) {
        return find(list("devices"), "devId", devId);
    }

    public static JSONObject bleDevice(String uuid) {
        return find(list("bleDevices"), "uuid", uuid);
    }

    /** The camera part of a world device, or null when devId is not a world camera. */
    public static JSONObject camera(String devId) {
        JSONObject dev = devId == null ? null : device(devId);
        return dev == null ? null : dev.getJSONObject("camera");
    }

    public static long homeIdOf(String devId) {
        for (int i = 0; i < list("homes").size(); i++) {
            JSONObject home = list("homes").getJSONObject(i);
            if (contains(list(home, "devices"), devId)) {
                return home.getLongValue("homeId");
            }
        }
        return 0;
    }

    // ---- session ----

    public static JSONObject currentAccount() {
        return currentUid == null ? null : accountByUid(currentUid);
    }

    public static void login(String uid) {
        currentUid = uid;
    }

    public static void logout() {
        currentUid = null;
    }

    public static void rememberCode(String phone, String code) {
        sentCodes.put(phone, code);
    }

    public static String sentCode(String phone) {
        return sentCodes.get(phone);
    }

    public static String issueToken(long homeId) {
        seq++;
        String token = "token-" + homeId + "-" + seq;
        tokens.put(token, homeId);
        return token;
    }

    /** Home the token was issued for, or null for a token never issued. */
    public static Long tokenHome(String token) {
        return token == null ? null : tokens.get(token);
    }

    // ---- new ids ----

    public static String newUid() {
        String uid;
        do {
            seq++;
            uid = "uid-" + seq;
        } while (accountByUid(uid) != null);
        return uid;
    }

    public static String newDevId() {
        String devId;
        do {
            seq++;
            devId = "dev-" + seq;
        } while (device(devId) != null);
        return devId;
    }

    public static long newHomeId() {
        long max = 1000;
        for (int i = 0; i < list("homes").size(); i++) {
            max = Math.max(max, list("homes").getJSONObject(i).getLongValue("homeId"));
        }
        return max + 1;
    }

    public static long newMemberId() {
        long max = 500;
        for (String key : new String[] {"homes", "devices"}) {
            JSONArray owners = list(key);
            for (int i = 0; i < owners.size(); i++) {
                JSONArray people = list(owners.getJSONObject(i), key.equals("homes") ? "members" : "shares");
                for (int j = 0; j < people.size(); j++) {
                    max = Math.max(max, people.getJSONObject(j).getLongValue("memberId"));
                }
            }
        }
        return max + 1;
    }

    // ---- changes ----

    public static JSONObject addDevice(JSONObject home, String name, String productId, String uuid) {
        JSONObject dev = new JSONObject();
        dev.put("devId", newDevId());
        dev.put("name", name);
        dev.put("productId", productId);
        dev.put("uuid", uuid);
        dev.put("shares", new JSONArray());
        list("devices").add(dev);
        list(home, "devices").add(dev.getString("devId"));
        return dev;
    }

    public static JSONObject addAccount(String countryCode, String phone, String password, String uid,
                                        String username, JSONArray homes) {
        JSONObject account = new JSONObject();
        account.put("countryCode", countryCode);
        account.put("phone", phone);
        account.put("password", password);
        account.put("uid", uid);
        account.put("username", username);
        account.put("homes", homes);
        account.put("receivedDevices", new JSONArray());
        list("accounts").add(account);
        return account;
    }

    public static JSONObject addHome(String name) {
        JSONObject home = new JSONObject();
        home.put("homeId", newHomeId());
        home.put("name", name);
        home.put("devices", new JSONArray());
        home.put("members", new JSONArray());
        list("homes").add(home);
        return home;
    }

    // ---- beans ----

    public static User toUser(JSONObject account) {
        User user = new User();
        user.setUid(account.getString("uid"));
        user.setUsername(account.getString("username"));
        user.setPhoneNumber(account.getString("phone"));
        user.setCountryCode(account.getString("countryCode"));
        return user;
    }

    public static DeviceBean toDeviceBean(JSONObject dev) {
        DeviceBean bean = new DeviceBean();
        bean.setDevId(dev.getString("devId"));
        bean.setName(dev.getString("name"));
        bean.setProductId(dev.getString("productId"));
        bean.setUuid(dev.getString("uuid"));
        bean.setHomeId(homeIdOf(dev.getString("devId")));
        return bean;
    }

    public static HomeBean toHomeBean(JSONObject home) {
        HomeBean bean = new HomeBean();
        bean.setHomeId(home.getLongValue("homeId"));
        bean.setName(home.getString("name"));
        List<DeviceBean> devices = new ArrayList<>();
        for (Object devId : list(home, "devices")) {
            JSONObject dev = device(String.valueOf(devId));
            if (dev != null) {
                devices.add(toDeviceBean(dev));
            }
        }
        bean.setDeviceList(devices);
        return bean;
    }

    public static SharedUserInfoBean toShareBean(JSONObject member) {
        SharedUserInfoBean bean = new SharedUserInfoBean();
        bean.setMemeberId(member.getLongValue("memberId"));
        bean.setHomeId(member.getLongValue("homeId"));
        bean.setUserName(member.getString("userName"));
        bean.setUserAccount(member.getString("userAccount"));
        return bean;
    }

    public static List<SharedUserInfoBean> toShareBeans(JSONArray members) {
        List<SharedUserInfoBean> beans = new ArrayList<>();
        for (int i = 0; i < members.size(); i++) {
            beans.add(toShareBean(members.getJSONObject(i)));
        }
        return beans;
    }
}
