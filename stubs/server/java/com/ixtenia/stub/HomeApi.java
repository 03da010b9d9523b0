/*
 * Serves the home screens. Tasks, readings, symptoms, tags and articles come from the seeded home
 * JSON, and the health curves read HealthApi's saved records. Messages are built on each request
 * from ExpertsApi consultations and from SpeakApi comments and follows. Per-user state lives in
 * plain maps (backgrounds, finished tasks, read message keys, first-seen follow times); listing a
 * page of messages adds their keys to the read set, which then changes later counts and flags. A
 * day's reading id is 10000 times the status plus the day, and the article page endpoint splits it
 * back out; viewing an article raises view_num in the seed held in memory.
 */
package com.ixtenia.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The stand-in server's endpoints for the app's home area: the calendar background, today's tasks, the daily and
 * weekly reading, the symptom self-check, the knowledge hub (articles by week/month, by tag, by keyword, and their
 * pages), the message count and the message centre (consultation replies, system notices). Articles, tags, tasks,
 * reading and symptoms come from seed/home.json; the health curves from what HealthApi keeps, the consultation replies
 * from ExpertsApi's consultations, the notices from the comments on one's posts (SpeakApi) and one's followers; per user
 * it keeps the uploaded background, the finished tasks and which messages were listed (read).
 */
class HomeApi {

    private static final int PAGE_SIZE = 10;

    private final StubServer s;
    private final JsonObject seed = StubServer.seed("home");
    /** Uploaded calendar backgrounds by uid. */
    final Map<String, byte[]> banners = new HashMap<String, byte[]>();
    /** Finished task ids by uid. */
    final Map<String, Set<Integer>> finished = new HashMap<String, Set<Integer>>();
    /** Keys of the messages each uid has been sent in a list (read): "r" + reply id, "c" + comment id, "f" + follower uid. */
    final Map<String, Set<String>> read = new HashMap<String, Set<String>>();
    /** When the stand-in first saw a follow (ExpertsApi keeps no time for it), in seconds, by "uid:follower". */
    final Map<String, Long> followSeen = new HashMap<String, Long>();

    HomeApi(final StubServer s) {
        this.s = s;

        // 日历背景
        s.on("/v4/user/banner", req -> {
            String uid = req.uid();
            if (uid == null) {
                return StubServer.NO_SESSION;
            }
            String url = banners.containsKey(uid) ? s.url() + "/v4/user/bannerfile?uid=" + uid : "";
            return StubServer.map("code", 0, "url", url);
        });
        s.on("/v4/user/bannerfile", req -> banners.get(req.param("uid", "")));
        s.on("/v4/user/bannerimage", req -> {
            String uid = req.uid();
            if (uid == null) {
                return StubServer.NO_SESSION;
            }
            byte[] image = req.files.get("upfile");
            if (image == null || image.length == 0) {
                return StubServer.fail(1, "请选择图片");
            }
            banners.put(uid, image);
            return StubServer.ok();
        });
        s.on("/v4/user/bannerreset", req -> {
            String uid = req.uid();
            if (uid == null) {
                return StubServer.NO_SESSION;
            }
            banners.remove(uid);
            return StubServer.ok();
        });

        // 首页曲线：没有记录的项不返回，首页显示灰色的默认曲线
        s.on("/v4/health/homecurve", req -> {
            if (req.uid() == null) {
                return StubServer.NO_SESSION;
            }
            // 服务端类型：1 妈妈体重，2 血压，3 头围，4 身长，5 宝宝体重
            Map<String, Object> data = new LinkedHashMap<String, Object>();
            curve(data, "mamaWeight", "体重", req.uid(), 1, "mama_weight");
            curve(data, "mamaLbp", "低压", req.uid(), 2, "mama_lbp");
            curve(data, "mamaHbp", "高压", req.uid(), 2, "mama_hbp");
            curve(data, "babyHC", "头围", req.uid(), 3, "baby_hc");
            curve(data, "babyHeight", "身长", req.uid(), 4, "baby_height");
            curve(data, "babyWeight", "体重", req.uid(), 5, "baby_weight");
            return StubServer.map("code", 0, "data", data);
        });

        // 消息数
        s.on("/v3/notice/getcount", req -> {
            String uid = req.uid();
            if (uid == null) {
                return StubServer.NO_SESSION;
            }
            int count = 0;
            for (Map<String, Object> r : replies(uid)) {
                count += num(r.get("isRead")) > 0 ? 1 : 0;
            }
            for (Map<String, Object> n : notices(uid)) {
                count += num(n.get("is_read")) == 0 ? 1 : 0;
            }
            return StubServer.map("code", 0, "count", count, "order_count", s.person.pendingOrders(uid));
        });

        // 今日任务
        s.on("/v4/article/task", req -> {
            Set<Integer> done = finished(req.uid());
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (JsonObject t : of("tasks", status(req))) {
                int id = t.get("id").getAsInt();
                list.add(StubServer.map("id", id, "title", str(t, "title"), "is_finish", done.contains(id) ? 1 : 0));
            }
            return StubServer.map("code", 0, "list", list);
        });
        s.on("/v4/article/taskfinish", req -> {
            String uid = req.uid();
            if (uid == null) {
                return StubServer.NO_SESSION;
            }
            Integer id = req.intParam("id", 0);
            if (byId("tasks", id) == null) {
                return StubServer.fail(1, "任务不存在");
            }
            Set<Integer> done = finished(uid);
            if (!done.remove(id)) {
                done.add(id);
            }
            return StubServer.map("code", 0, "status", done.contains(id) ? 1 : 0);
        });
        s.on("/v4/article/taskdetail", req -> {
            int id = req.intParam("id", 0);
            JsonObject t = byId("tasks", id);
            if (t == null) {
                return StubServer.fail(1, "任务不存在");
            }
            JsonObject a = byId("articles", t.get("article_id").getAsInt());
            Map<String, Object> detail = StubServer.map("title", str(t, "title"), "description", str(t, "description"),
                    "article_id", a == null ? "0" : str(a, "id"), "article_title", a == null ? "" : str(a, "title"),
                    "html_url", a == null ? "" : page(a), "is_finish", finished(req.uid()).contains(id) ? 1 : 0);
            return StubServer.map("code", 0, "detail", detail);
        });

        // 每日阅读：孕期一周或育儿一个月的每一天各一篇，下拉/上拉各取前后七天
        s.on("/v4/article/readday", req -> {
            int status = req.intParam("filter_status", status(req));
            int unit = status == 1 ? 7 : 30;
            int last = status == 1 ? 280 : 365;
            int from, to;
            if (req.intParam("type", 1) == 2) {
                int day = req.intParam("show_day", 0);
                boolean before = req.intParam("action", 2) == 1;
                from = before ? day - 6 : day;
                to = before ? day : day + 6;
            } else {
                int n = req.intParam("num", 0);
                from = n * unit;
                to = n * unit + unit - 1;
            }
            List<JsonObject> pool = of("reads", status);
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (int day = Math.max(from, 0); day <= Math.min(to, last) && !pool.isEmpty(); day++) {
                JsonObject r = reading(status, day);
                String period = status == 1 ? "孕" + day / 7 + "周" + day % 7 + "天" : "宝宝" + day / 30 + "月" + day % 30 + "天";
                list.add(StubServer.map("id", 10000 * status + day, "title", str(r, "title"), "desc", str(r, "desc"),
                        "html_url", s.url() + "/v1/article/page?read=" + (10000 * status + day), "icon_path", "",
                        "show_day", day, "period", period));
            }
            return StubServer.map("code", 0, "list", list, "hot", seed.get("hot"));
        });
        s.on("/v4/banner/indexbanner", req -> {
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (JsonObject w : of("weekly", status(req))) {
                list.add(StubServer.map("id", w.get("id").getAsInt(), "title", str(w, "title"), "desc", str(w, "desc"),
                        "html_url", s.url() + "/v1/article/page?read=" + w.get("id").getAsInt(), "icon_path", "",
                        "show_day", 0, "period", str(w, "period")));
            }
            return StubServer.map("code", 0, "list", list);
        });
        // 更多文章
        s.on("/v1/article/readday", req -> {
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (JsonObject a : page(of("articles", status(req), "article_type"), req.intParam("page", 1))) {
                Map<String, Object> m = article(a);
                m.put("show_day", (a.get("article_type").getAsInt() == 1 ? "孕" + a.get("num").getAsInt() + "周"
                        : a.get("num").getAsInt() + "个月"));
                list.add(m);
            }
            return StubServer.map("code", 0, "list", list);
        });

        // 症状自查
        s.on("/v4/record/self", req -> {
            List<Object> list = new ArrayList<Object>();
            for (JsonObject g : of("symptoms", status(req))) {
                list.add(StubServer.map("id", g.get("id").getAsInt(), "name", str(g, "name"), "child", g.get("child")));
            }
            return StubServer.map("code", 0, "list", list);
        });
        s.on("/v4/record/analysis", req -> {
            JsonObject tips = seed.getAsJsonObject("tips");
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (String id : req.param("tips_ids", "").split(",")) {
                JsonObject tip = tips.getAsJsonObject(id.trim());
                if (tip == null) {
                    continue;
                }
                JsonObject a = byId("articles", tip.get("article_id").getAsInt());
                list.add(StubServer.map("symptom", symptomName(Integer.parseInt(id.trim())), "content", str(tip, "content"),
                        "article_title", a == null ? "" : str(a, "title"), "html_url", a == null ? "" : page(a),
                        "article_id", a == null ? 0 : a.get("id").getAsInt()));
            }
            if (list.isEmpty()) {
                return StubServer.fail(1, "请选择症状");
            }
            return StubServer.map("code", 0, "list", list);
        });

        // 知识库
        s.on("/v1/article/searchlist", req -> {
            int type = req.intParam("article_type", 0);
            int num = req.intParam("num", 0);
            List<JsonObject> found = new ArrayList<JsonObject>();
            for (JsonElement e : seed.getAsJsonArray("articles")) {
                JsonObject a = e.getAsJsonObject();
                if (a.get("article_type").getAsInt() == type && a.get("num").getAsInt() == num) {
                    found.add(a);
                }
            }
            return StubServer.map("code", 0, "list", articles(page(found, req.intParam("page", 1))));
        });
        s.on("/v1/article/gettagparent", req -> StubServer.map("code", 0, "list",
                tags("tag_status", req.intParam("tag_status", 1), 1)));
        s.on("/v1/article/gettagchild", req -> StubServer.map("code", 0, "list",
                tags("parent_id", req.intParam("parent_id", -1), req.intParam("page", 1))));
        s.on("/v1/article/getarticlelist", req -> {
            int tag = req.intParam("tag_id", -1);
            List<JsonObject> found = new ArrayList<JsonObject>();
            for (JsonElement e : seed.getAsJsonArray("articles")) {
                for (JsonElement t : e.getAsJsonObject().getAsJsonArray("tags")) {
                    if (t.getAsInt() == tag) {
                        found.add(e.getAsJsonObject());
                    }
                }
            }
            return StubServer.map("code", 0, "list", articles(page(found, req.intParam("page", 1))));
        });
        s.on("/v1/article/searchkey", req -> {
            String keyword = req.param("keyword", "").trim();
            List<JsonObject> found = new ArrayList<JsonObject>();
            for (JsonElement e : seed.getAsJsonArray("articles")) {
                JsonObject a = e.getAsJsonObject();
                if (!keyword.isEmpty() && (str(a, "title").contains(keyword) || str(a, "desc").contains(keyword))) {
                    found.add(a);
                }
            }
            return StubServer.map("code", 0, "count", found.size(), "list",
                    articles(page(found, Math.max(req.intParam("page", 1), 1))));
        });
        s.on("/v1/article/page", req -> {
            JsonObject a = byId("articles", req.intParam("id", 0));
            // read: 10000 × status + day for a day's reading, or a weekly reading's id
            int read = req.intParam("read", 0);
            JsonObject r = a != null ? a : read >= 10000 ? reading(read / 10000, read % 10000) : byId("weekly", read);
            String title = r != null ? str(r, "title") : "每日阅读";
            String text = r != null ? str(r, "desc") : req.param("read", "");
            if (a != null) {
                a.addProperty("view_num", a.get("view_num").getAsInt() + 1);
            }
            return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
                    + "</h1><p>" + text + "</p></body></html>";
        });

        // 消息中心
        s.on("/v1/consultation/getmylist", req -> {
            String uid = req.uid();
            if (uid == null) {
                return StubServer.NO_SESSION;
            }
            List<Map<String, Object>> list = page(replies(uid), req.intParam("page", 1));
            for (Map<String, Object> r : list) {
                read(uid).add((String) r.remove("key"));
            }
            return StubServer.map("code", 0, "list", list);
        });
        s.on("/notice/noticelist", req -> {
            String uid = req.uid();
            if (uid == null) {
                return StubServer.NO_SESSION;
            }
            List<Map<String, Object>> list = page(notices(uid), req.intParam("page", 1));
            for (Map<String, Object> n : list) {
                read(uid).add((String) n.remove("key"));
            }
            return StubServer.map("code", 0, "list", list);
        });
    }

    /** The mother status of the session's user, or the guest's mother_status param (1 pregnant, 2 baby). */
    private int status(StubServer.Request req) {
        Map<String, Object> user = req.user();
        if (user != null && user.get("mother_status") != null) {
            return Integer.parseInt(String.valueOf(user.get("mother_status")));
        }
        return user != null ? 1 : req.intParam("mother_status", 1);
    }

    private Set<Integer> finished(String uid) {
        if (uid == null) {
            return new HashSet<Integer>();
        }
        Set<Integer> done = finished.get(uid);
        if (done == null) {
            done = new HashSet<Integer>();
            finished.put(uid, done);
        }
        return done;
    }

    /** One home curve from the user's saved records of a type: the latest seven values, newest first. */
    private static void curve(Map<String, Object> data, String key, String text, String uid, int type, String field) {
        List<Float> list = new ArrayList<Float>();
        synchronized (HealthApi.class) {
            for (Map<String, String> day : HealthApi.days(uid, type).descendingMap().values()) {
                if (list.size() < 7) {
                    list.add(Float.parseFloat(day.get(field)));
                }
            }
        }
        if (list.isEmpty()) {
            return;
        }
        // 趋势：与上一次记录相比，1 上升，-1 下降，0 持平
        int trend = list.size() < 2 ? 0 : (int) Math.signum(list.get(0) - list.get(1));
        data.put(key, StubServer.map("text", text, "latestNum", list.get(0), "trend", trend, "list", list));
    }

    private Set<String> read(String uid) {
        Set<String> keys = read.get(uid);
        if (keys == null) {
            keys = new HashSet<String>();
            read.put(uid, keys);
        }
        return keys;
    }

    /** The experts' latest answers to the user's consultations, newest first; "key" marks each for read(). */
    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> replies(String uid) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> c : ExpertsApi.consultationsOf(s, uid)) {
            Map<String, Object> last = null;
            for (Map<String, Object> r : (List<Map<String, Object>>) c.get("replies")) {
                if (num(r.get("is_expert")) == 1) {
                    last = r;
                }
            }
            if (last == null) {
                continue;
            }
            Map<String, Object> expert = ExpertsApi.expert(s, num(c.get("experts_id")));
            String key = "r" + last.get("id");
            list.add(StubServer.map("key", key, "id", c.get("experts_id"), "cid", c.get("id"), "name", expert.get("name"),
                    "content", last.get("content"), "isRead", read(uid).contains(key) ? 0 : 1,
                    "type", num(expert.get("is_angel")) == 1 ? 3 : 1, "action_type", 1,
                    "create_time", last.get("create_time"), "is_resolve", c.get("is_resolve"), "baby_status", c.get("baby_status")));
        }
        return newestFirst(list, "create_time");
    }

    /** Comments others left on the user's posts (type 3) and the users who follow the user (type 7), newest first. */
    private List<Map<String, Object>> notices(String uid) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> c : s.speak.comments.values()) {
            Map<String, Object> post = s.speak.posts.get(c.get("community_id"));
            if (post != null && uid.equals(post.get("uid")) && !uid.equals(c.get("uid"))) {
                long time;
                try {
                    time = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse((String) c.get("create_time")).getTime() / 1000;
                } catch (ParseException e) {
                    time = 0;
                }
                list.add(notice(uid, "c" + c.get("comment_id"), nickname(c.get("uid")) + "评论了您的帖子", time, 3,
                        num(c.get("community_id")), c.get("uid")));
            }
        }
        for (String other : s.users.keySet()) {
            if (ExpertsApi.followed(s, other, 2).contains(uid)) {
                Long since = followSeen.get(uid + ":" + other);
                if (since == null) {
                    since = System.currentTimeMillis() / 1000;
                    followSeen.put(uid + ":" + other, since);
                }
                list.add(notice(uid, "f" + other, nickname(other) + "关注了您", since, 7, 0, other));
            }
        }
        return newestFirst(list, "time");
    }

    private Map<String, Object> notice(String uid, String key, String content, long time, int type, int objectId, Object from) {
        return StubServer.map("key", key, "content", content, "time", String.valueOf(time), "type", type,
                "is_read", read(uid).contains(key) ? 1 : 0, "object_id", objectId, "uid", from, "extend", null);
    }

    private String nickname(Object uid) {
        Map<String, Object> u = s.users.get(uid);
        String name = u == null || u.get("nickname") == null ? "" : String.valueOf(u.get("nickname"));
        return name.isEmpty() ? "有人" : name;
    }

    private static List<Map<String, Object>> newestFirst(List<Map<String, Object>> list, final String timeKey) {
        Collections.sort(list, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                return Long.compare(Long.parseLong(String.valueOf(b.get(timeKey))), Long.parseLong(String.valueOf(a.get(timeKey))));
            }
        });
        return list;
    }

    /** The seed entries of an array whose "status" (or the given key) equals status. */
    private List<JsonObject> of(String array, int status) {
        return of(array, status, "status");
    }

    private List<JsonObject> of(String array, int status, String key) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonElement e : seed.getAsJsonArray(array)) {
            if (e.getAsJsonObject().get(key).getAsInt() == status) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    /** The reading of a day of the pregnancy (status 1) or of the baby's first year (2), or null. */
    private JsonObject reading(int status, int day) {
        List<JsonObject> pool = of("reads", status);
        return pool.isEmpty() ? null : pool.get(day % pool.size());
    }

    private JsonObject byId(String array, int id) {
        for (JsonElement e : seed.getAsJsonArray(array)) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private String symptomName(int id) {
        for (JsonElement g : seed.getAsJsonArray("symptoms")) {
            if (g.getAsJsonObject().get("id").getAsInt() == id) {
                return str(g.getAsJsonObject(), "name");
            }
            for (JsonElement c : g.getAsJsonObject().getAsJsonArray("child")) {
                if (c.getAsJsonObject().get("id").getAsInt() == id) {
                    return str(c.getAsJsonObject(), "name");
                }
            }
        }
        return "";
    }

    private List<Map<String, Object>> tags(String key, int value, int page) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (JsonElement e : seed.getAsJsonArray("tags")) {
            JsonObject t = e.getAsJsonObject();
            if (t.get(key).getAsInt() == value && ("parent_id".equals(key) || t.get("parent_id").getAsInt() == 0)) {
                out.add(StubServer.map("id", t.get("id").getAsInt(), "tag_name", str(t, "tag_name")));
            }
        }
        return page(out, page);
    }

    private String page(JsonObject article) {
        return s.url() + "/v1/article/page?id=" + article.get("id").getAsInt();
    }

    private Map<String, Object> article(JsonObject a) {
        return StubServer.map("id", str(a, "id"), "title", str(a, "title"), "desc", str(a, "desc"), "html_url", page(a),
                "icon_path", "", "view_num", a.get("view_num").getAsInt());
    }

    private List<Map<String, Object>> articles(List<JsonObject> list) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (JsonObject a : list) {
            out.add(article(a));
        }
        return out;
    }

    /** One page (from 1) of PAGE_SIZE items. */
    private static <T> List<T> page(List<T> list, int page) {
        int from = (page - 1) * PAGE_SIZE;
        if (from < 0 || from >= list.size()) {
            return new ArrayList<T>();
        }
        return new ArrayList<T>(list.subList(from, Math.min(list.size(), from + PAGE_SIZE)));
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int num(Object o) {
        return o instanceof Number ? ((Number) o).intValue() : Integer.parseInt(String.valueOf(o));
    }
}
