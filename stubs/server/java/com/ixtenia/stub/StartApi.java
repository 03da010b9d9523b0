package com.ixtenia.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The stand-in server's endpoints for the app's start area: SMS codes, login, registration, profile, user info, the
 * daily start, logout, the blacklist and feedback. Users live in StubServer.users; seed users and blacklists come from
 * seed/start.json.
 */
class StartApi {

    /** Blocked uids by uid. */
    final Map<String, Set<String>> blacklists = new LinkedHashMap<String, Set<String>>();
    /** Feedback texts as posted, each "uid: content". */
    final List<String> feedback = new ArrayList<String>();

    StartApi(final StubServer s) {
        JsonObject seed = StubServer.seed("start");
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            Map<String, Object> user = s.userByMobile(u.get("mobile").getAsString());
            user.put("nickname", u.get("nickname").getAsString());
            user.put("avatar", u.get("avatar").getAsString());
        }
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("blacklists").entrySet()) {
            Set<String> blocked = blocked((String) s.userByMobile(e.getKey()).get("uid"));
            for (JsonElement m : e.getValue().getAsJsonArray()) {
                blocked.add((String) s.userByMobile(m.getAsString()).get("uid"));
            }
        }

        s.on("/v3/sms/code", req -> {
            String mobile = req.param("mobile", "");
            if (!mobile.matches("1\\d{10}")) {
                return StubServer.fail(1, "手机号格式错误");
            }
            s.newSmsCode(mobile);
            return StubServer.ok();
        });
        s.on("/v5/user/login", req -> {
            String mobile = req.param("mobile", "");
            if (!mobile.matches("1\\d{10}")) {
                return StubServer.fail(1, "手机号格式错误");
            }
            if (!checkCode(s, mobile, req.param("code"))) {
                return StubServer.fail(3, "验证码错误");
            }
            Map<String, Object> user = account(s, mobile);
            if (user == null) {
                return StubServer.fail(10, "该手机号未注册");
            }
            s.openSession(user);
            return answer(user);
        });
        s.on("/v4/user/regist", req -> {
            String mobile = req.param("mobile", "");
            if (!mobile.matches("1\\d{10}")) {
                return StubServer.fail(1, "非法的电话号码");
            }
            if (!checkCode(s, mobile, req.param("code"))) {
                return StubServer.fail(3, "验证码不匹配");
            }
            if (account(s, mobile) != null) {
                return StubServer.fail(5, "手机号已注册");
            }
            Map<String, Object> user = s.userByMobile(mobile);
            profile(user, req);
            user.put("integral", "100");
            s.openSession(user);
            Map<String, Object> answer = answer(user);
            answer.put("msg", "注册成功");
            return answer;
        });
        s.on("/v4/user/profile", req -> {
            Map<String, Object> user = req.user();
            if (user == null) {
                return StubServer.NO_SESSION;
            }
            profile(user, req);
            return answer(user);
        });
        s.on("/v1/user/userinfo", req -> {
            Map<String, Object> user = req.user();
            return user == null ? StubServer.NO_SESSION : answer(user);
        });
        s.on("/v1/user/onstart", req -> {
            Map<String, Object> user = req.user();
            if (user == null) {
                return StubServer.NO_SESSION;
            }
            // 每人每天一次 +5；当天再次签到不加分
            String today = java.time.LocalDate.now().toString();
            if (today.equals(user.put("onstart", today))) {
                return StubServer.map("code", 0, "msg", "");
            }
            user.put("integral", String.valueOf(Integer.parseInt(str(user, "integral", "0")) + 5));
            return StubServer.map("code", 0, "msg", "今日签到，积分+5");
        });
        s.on("/user/logout", req -> {
            if (req.user() == null) {
                return StubServer.NO_SESSION;
            }
            req.user().remove("session");
            s.sessions.remove(req.param("__session"));
            return StubServer.ok();
        });
        s.on("/user/getblacklist", req -> {
            String uid = req.uid();
            if (uid == null) {
                return StubServer.NO_SESSION;
            }
            List<Map<String, Object>> page = new ArrayList<Map<String, Object>>();
            List<String> all = new ArrayList<String>(blocked(uid));
            int from = (Math.max(req.intParam("page", 1), 1) - 1) * 10;
            for (int i = from; i < all.size() && i < from + 10; i++) {
                Map<String, Object> other = s.users.get(all.get(i));
                page.add(StubServer.map("id", Integer.parseInt(all.get(i)), "avatar", str(other, "avatar", ""),
                        "nick", str(other, "nickname", "")));
            }
            return StubServer.map("code", 0, "list", page);
        });
        s.on("/user/addblack", req -> {
            String uid = req.uid();
            if (uid == null) {
                return StubServer.NO_SESSION;
            }
            if (!s.users.containsKey(req.param("other_uid", ""))) {
                return StubServer.fail(1, "用户不存在");
            }
            blocked(uid).add(req.param("other_uid"));
            return StubServer.ok();
        });
        s.on("/user/removeblack", req -> {
            String uid = req.uid();
            if (uid == null) {
                return StubServer.NO_SESSION;
            }
            return blocked(uid).remove(req.param("other_uid", "")) ? StubServer.ok() : StubServer.fail(1, "不在黑名单中");
        });
        s.on("/feedback/add", req -> {
            if (req.uid() == null) {
                return StubServer.NO_SESSION;
            }
            String content = req.param("content", "");
            if (content.trim().isEmpty()) {
                return StubServer.fail(1, "内容不能为空");
            }
            feedback.add(req.uid() + ": " + content);
            return StubServer.ok();
        });
    }

    Set<String> blocked(String uid) {
        Set<String> set = blacklists.get(uid);
        if (set == null) {
            set = new LinkedHashSet<String>();
            blacklists.put(uid, set);
        }
        return set;
    }

    /** The account of a mobile, or null when it has none. */
    private static Map<String, Object> account(StubServer s, String mobile) {
        for (Map<String, Object> u : s.users.values()) {
            if (mobile.equals(u.get("mobile"))) {
                return u;
            }
        }
        return null;
    }

    /** A code is good once: the last one sent to the mobile. */
    private static boolean checkCode(StubServer s, String mobile, String code) {
        String sent = s.smsCodes.get(mobile);
        if (sent == null || !sent.equals(code)) {
            return false;
        }
        s.smsCodes.remove(mobile);
        return true;
    }

    /** Stores the pregnancy or baby data posted with a registration or a profile edit. */
    private static void profile(Map<String, Object> user, StubServer.Request req) {
        for (String key : new String[] { "mother_status", "due_date", "birthday", "baby_gender", "nickname", "baby_name" }) {
            if (req.param(key) != null) {
                user.put(key, req.param(key));
            }
        }
        if (req.param("mother_birthday") != null) {
            user.put("mather_birthday", req.param("mother_birthday"));
        }
        for (String key : new String[] { "weight", "height", "baby_weight", "baby_height", "baby_head" }) {
            if (req.param(key) != null) {
                user.put(key, Float.parseFloat(req.param(key)));
            }
        }
    }

    private static String str(Map<String, Object> user, String key, String fallback) {
        Object v = user == null ? null : user.get(key);
        return v == null ? fallback : String.valueOf(v);
    }

    /** A body value as posted; 0 when it never was. */
    private static Object num(Map<String, Object> user, String key) {
        Object v = user.get(key);
        return v == null ? 0f : v;
    }

    /** code 0 with the user's detail (as UserInfo.Detail reads it) and the session at the top, as the older screens read it. */
    private static Map<String, Object> answer(Map<String, Object> user) {
        Map<String, Object> d = StubServer.map(
                "uid", user.get("uid"), "f_id", str(user, "f_id", ""), "session", user.get("session"),
                "nickname", str(user, "nickname", ""), "avatar", str(user, "avatar", ""),
                "baby_name", str(user, "baby_name", ""), "integral", str(user, "integral", "0"),
                "hospital", str(user, "hospital", ""), "mother_status", str(user, "mother_status", "1"),
                "baby_gender", str(user, "baby_gender", "1"), "birthday", str(user, "birthday", "0"),
                "due_date", str(user, "due_date", "0"), "mather_birthday", str(user, "mather_birthday", "0"),
                "beautiful", str(user, "beautiful", "0"), "classroom_id", 0, "is_mother", 1,
                "weight", num(user, "weight"), "height", num(user, "height"),
                "baby_weight", num(user, "baby_weight"), "baby_height", num(user, "baby_height"),
                "baby_head", num(user, "baby_head"));
        return StubServer.map("code", 0, "msg", "", "session", user.get("session"), "detail", d);
    }
}
