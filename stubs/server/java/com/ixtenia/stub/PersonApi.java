package com.ixtenia.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The stand-in server's endpoints for the app's person area: growth records with their images and praises, follows,
 * favourites (read from SchoolApi), reports, detection orders with their hospitals and report PDFs, and the customer
 * service chat. Per user it keeps the records, praises, reports, orders and chat messages; hospitals, the order
 * templates and the service greeting come from seed/person.json.
 */
class PersonApi {

    private static final int PAGE_SIZE = 10;

    private final StubServer s;
    private final JsonObject seed = StubServer.seed("person");
    /** All growth records, newest last: id, uid, date (s), description, image (list of image maps). */
    private final List<Map<String, Object>> records = new ArrayList<Map<String, Object>>();
    /** Uploaded images by id. */
    private final Map<Integer, byte[]> images = new HashMap<Integer, byte[]>();
    /** image id -> uids who praised it. */
    private final Map<Integer, Set<String>> praises = new HashMap<Integer, Set<String>>();
    /** "interName:reporter:target" already reported. */
    private final Set<String> reports = new LinkedHashSet<String>();
    /** uid -> order_id -> order (copied from the seed on first use). */
    private final Map<String, Map<String, Map<String, Object>>> orders = new HashMap<String, Map<String, Map<String, Object>>>();
    /** uid -> chat messages, oldest first. */
    private final Map<String, List<Map<String, Object>>> chats = new HashMap<String, List<Map<String, Object>>>();

    PersonApi(StubServer s) {
        this.s = s;
        s.on("/record/getrecord", req -> {
            if (req.uid() == null) {
                return StubServer.NO_SESSION;
            }
            List<Map<String, Object>> urls = new ArrayList<Map<String, Object>>();
            boolean any = false;
            for (int i = records.size() - 1; i >= 0; i--) {
                if (req.uid().equals(records.get(i).get("uid"))) {
                    any = true;
                    for (Map<String, Object> img : images(records.get(i))) {
                        urls.add(StubServer.map("url", img.get("thumb_path")));
                    }
                }
            }
            return StubServer.map("code", 0, "is_record", any ? 1 : 0, "list", urls);
        });
        s.on("/record/getmemberrecord", req -> {
            String me = req.uid();
            if (me == null) {
                return StubServer.NO_SESSION;
            }
            String uid = req.param("uid", me);
            Map<String, Object> user = s.users.get(uid);
            if (user == null) {
                return StubServer.fail(1, "用户不存在");
            }
            List<Object> list = new ArrayList<Object>();
            for (int i = records.size() - 1; i >= 0; i--) {
                if (uid.equals(records.get(i).get("uid"))) {
                    list.add(recordBean(records.get(i)));
                }
            }
            Map<String, Object> profile = StubServer.map("avatar", str(user, "avatar"), "nickname", str(user, "nickname"),
                    "beautiful", str(user, "beautiful").isEmpty() ? "0" : str(user, "beautiful"), "sign", str(user, "sign"),
                    "is_attention", ExpertsApi.followed(s, me, 2).contains(uid) ? 1 : 0);
            return StubServer.map("code", 0, "profile", profile, "is_black", s.start.blocked(me).contains(uid) ? 1 : 0,
                    "list", page(list, req.intParam("page", 1)));
        });
        s.on("/record/addmemberrecord", req -> {
            String me = req.uid();
            if (me == null) {
                return StubServer.map("data", StubServer.NO_SESSION);
            }
            String content = req.param("content", "");
            if (content.length() > 140) {
                return StubServer.map("data", StubServer.fail(2, "记录内容超过140字"));
            }
            if (content.trim().isEmpty() && req.files.isEmpty()) {
                return StubServer.map("data", StubServer.fail(1, "记录保存失败"));
            }
            List<Map<String, Object>> imgs = new ArrayList<Map<String, Object>>();
            for (int i = 1; i <= 9; i++) {
                byte[] file = req.files.get("upfile" + i);
                if (file != null) {
                    int id = s.nextId();
                    images.put(id, file);
                    String url = s.url() + "/person/img?id=" + id;
                    imgs.add(StubServer.map("img_id", id, "img_path", url, "thumb_path", url));
                }
            }
            records.add(StubServer.map("id", s.nextId(), "uid", req.param("uid", me), "date", System.currentTimeMillis() / 1000,
                    "description", content, "image", imgs));
            return StubServer.map("data", StubServer.map("code", 0, "msg", "发表成功"));
        });
        s.on("/person/img", req -> images.get(req.intParam("id", 0)));
        s.on("/record/recorddel", req -> {
            Map<String, Object> r = record(req.intParam("record_id", 0));
            if (req.uid() == null) {
                return StubServer.NO_SESSION;
            }
            if (r == null || !req.uid().equals(r.get("uid"))) {
                return StubServer.fail(1, "记录不存在");
            }
            records.remove(r);
            return StubServer.ok();
        });
        s.on("/record/getimgpath", req -> {
            Map<String, Object> r = record(req.intParam("record_id", 0));
            if (r == null) {
                return StubServer.fail(1, "记录不存在");
            }
            List<Object> data = new ArrayList<Object>();
            for (Map<String, Object> img : images(r)) {
                data.add(imageBean(img));
            }
            return StubServer.map("code", 0, "data", data, "nickname", str(s.users.get(r.get("uid")), "nickname"),
                    "date", String.valueOf(r.get("date")));
        });
        s.on("/record/pointgood", req -> {
            String me = req.uid();
            if (me == null) {
                return StubServer.NO_SESSION;
            }
            Map<String, Object> r = record(req.intParam("record_id", 0));
            int imageId = req.intParam("image_id", 0);
            boolean found = false;
            for (Map<String, Object> img : r == null ? new ArrayList<Map<String, Object>>() : images(r)) {
                found |= img.get("img_id").equals(imageId);
            }
            if (!found) {
                return StubServer.fail(1, "图片不存在");
            }
            Set<String> who = praises.computeIfAbsent(imageId, k -> new LinkedHashSet<String>());
            return who.add(me) ? StubServer.ok() : StubServer.fail(2, "已赞过");
        });
        // 举报：code 0 成功，1 没有对象，2 重复举报
        for (String path : new String[] { "/user/report", "/record/recordimgreport" }) {
            s.on(path, req -> {
                String me = req.uid();
                if (me == null) {
                    return StubServer.NO_SESSION;
                }
                String target = req.param(path.equals("/user/report") ? "user_id" : "image_id", "");
                if (path.equals("/user/report") ? !s.users.containsKey(target) : !images.containsKey(req.intParam("image_id", 0))) {
                    return StubServer.fail(1, "no id");
                }
                return reports.add(path + ":" + me + ":" + target) ? StubServer.ok() : StubServer.fail(2, "repeat");
            });
        }
        s.on("/user/attention", req -> {
            String me = req.uid();
            if (me == null) {
                return StubServer.NO_SESSION;
            }
            int type = req.intParam("type", 1);
            List<Object> list = new ArrayList<Object>();
            for (String id : ExpertsApi.followed(s, me, type)) {
                if (type == 1) {
                    Map<String, Object> e = ExpertsApi.expert(s, Integer.parseInt(id));
                    list.add(StubServer.map("id", e.get("id"), "type", Integer.valueOf(1).equals(e.get("is_angel")) ? 3 : 1,
                            "nick", e.get("name"), "title", e.get("employer") + " " + e.get("station"), "head_img", e.get("avatar")));
                } else {
                    Map<String, Object> u = s.users.get(id);
                    list.add(StubServer.map("id", Integer.parseInt(id), "type", 2, "nick", str(u, "nickname"),
                            "title", "2".equals(str(u, "mother_status")) ? "宝宝已出生" : "怀孕中", "head_img", str(u, "avatar")));
                }
            }
            return StubServer.map("code", 0, "list", page(list, req.intParam("page", 1)));
        });
        s.on("/user/avatar", req -> {
            Map<String, Object> user = req.user();
            if (user == null) {
                return StubServer.NO_SESSION;
            }
            byte[] file = req.files.get("upfile1");
            if (file == null) {
                return StubServer.fail(1, "没有图片");
            }
            int id = s.nextId();
            images.put(id, file);
            user.put("avatar", s.url() + "/person/img?id=" + id);
            return StubServer.map("code", 0, "url", user.get("avatar"));
        });
        s.on("/v5/teacher/mycollects", req -> {
            if (req.uid() == null) {
                return StubServer.NO_SESSION;
            }
            List<Object> all = new ArrayList<Object>(s.school.collects(req.uid()));
            int size = req.intParam("size", PAGE_SIZE), from = (Math.max(req.intParam("p", 1), 1) - 1) * size;
            return StubServer.map("code", 0, "data", StubServer.map("list", all.subList(Math.min(from, all.size()), Math.min(from + size, all.size()))));
        });
        s.on("/v3/order/myorder", req -> {
            if (req.uid() == null) {
                return StubServer.NO_SESSION;
            }
            List<Object> list = new ArrayList<Object>();
            for (Map<String, Object> o : orders(req.uid()).values()) {
                list.add(StubServer.map("order_img", s.url() + "/person/img?id=0", "order_id", o.get("order_id"),
                        "order_price", o.get("order_price"), "order_time", o.get("order_time"), "examine_status", o.get("examine_status")));
            }
            return StubServer.map("code", 0, "list", page(list, req.intParam("page", 1)));
        });
        s.on("/v3/order/orderdetail", req -> {
            if (req.uid() == null) {
                return StubServer.NO_SESSION;
            }
            Map<String, Object> o = orders(req.uid()).get(req.param("id", ""));
            if (o == null) {
                return StubServer.fail(1, "订单不存在");
            }
            return StubServer.map("code", 0, "detail", StubServer.map("order_id", o.get("order_id"), "order_price", o.get("order_price"),
                    "order_time", o.get("order_time"), "examine_status", o.get("examine_status"), "result_status", o.get("result_status"),
                    "hospital_name", o.get("hospital_name"), "down_path", o.get("down_path")));
        });
        s.on("/v3/order/gethospital", req -> req.uid() == null ? StubServer.NO_SESSION
                : StubServer.map("code", 0, "list", seed.getAsJsonArray("hospitals")));
        s.on("/v3/order/savehospital", req -> {
            if (req.uid() == null) {
                return StubServer.NO_SESSION;
            }
            Map<String, Object> o = orders(req.uid()).get(req.param("id", ""));
            String name = hospitalName(req.intParam("h_id", 0));
            if (o == null || name == null) {
                return StubServer.fail(1, "no id");
            }
            o.put("hospital_name", name);
            return StubServer.ok();
        });
        // 取消到检查医院：code 1 订单不存在，2 未登录
        s.on("/v3/order/cancelhospital", req -> {
            if (req.uid() == null) {
                return StubServer.fail(2, "未登录");
            }
            Map<String, Object> o = orders(req.uid()).get(req.param("id", ""));
            if (o == null) {
                return StubServer.fail(1, "no id");
            }
            o.put("hospital_name", "");
            return StubServer.ok();
        });
        s.on("/v1/order/report", req -> {
            if (req.uid() == null) {
                return StubServer.NO_SESSION;
            }
            List<Object> list = new ArrayList<Object>();
            for (Map<String, Object> o : orders(req.uid()).values()) {
                if (!str(o, "down_path").isEmpty()) {
                    list.add(StubServer.map("order_name", seed.get("order_name").getAsString() + " " + o.get("order_id"),
                            "order_id", o.get("order_id")));
                }
            }
            return StubServer.map("code", 0, "list", list);
        });
        s.on("/person/report.pdf", req -> ("%PDF-1.4\n% 检测报告 " + req.param("id", "") + "\n%%EOF\n").getBytes(java.nio.charset.StandardCharsets.UTF_8));
        s.on("/v2/feedback/xiaoaimailbox", req -> {
            if (req.uid() == null) {
                return StubServer.NO_SESSION;
            }
            List<Map<String, Object>> all = chat(req.uid());
            int size = req.intParam("size", PAGE_SIZE), n = Math.abs(req.intParam("page", -1));
            int end = Math.max(all.size() - (n - 1) * size, 0);
            return StubServer.map("code", 0, "list", all.subList(Math.max(end - size, 0), end));
        });
        // 文字消息 content，或图片 upfile1；code 1 内容为空
        s.on("/v2/feedback/sendforxiaoai", req -> {
            if (req.uid() == null) {
                return StubServer.NO_SESSION;
            }
            byte[] file = req.files.get("upfile1");
            String content = req.param("content", "");
            if (file == null && content.trim().isEmpty()) {
                return StubServer.fail(1, "内容不能为空");
            }
            Map<String, Object> m = message(1, content, str(req.user(), "avatar"));
            if (file != null) {
                int id = s.nextId();
                images.put(id, file);
                String url = s.url() + "/person/img?id=" + id;
                m.putAll(StubServer.map("smallimg", url, "bigimg", url, "smallwidth", 120, "smallheight", 120, "bigwidth", 480, "bigheight", 480));
            }
            chat(req.uid()).add(m);
            return StubServer.ok();
        });
    }

    private List<Map<String, Object>> chat(String uid) {
        return chats.computeIfAbsent(uid, k -> {
            List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
            l.add(message(0, seed.get("xiaoai_welcome").getAsString(), ""));
            return l;
        });
    }

    private Map<String, Object> message(int type, String content, String avatar) {
        return StubServer.map("id", String.valueOf(s.nextId()), "type", type, "avatar", avatar, "content", content,
                "time", System.currentTimeMillis() / 1000, "smallimg", "", "bigimg", "", "smallwidth", 0, "smallheight", 0,
                "bigwidth", 0, "bigheight", 0);
    }

    /** Orders whose result asks for a hospital visit not yet chosen (the person tab's dot, order_count of /v3/notice/getcount). */
    int pendingOrders(String uid) {
        int n = 0;
        for (Map<String, Object> o : orders(uid).values()) {
            n += Integer.valueOf(2).equals(o.get("result_status")) && str(o, "hospital_name").isEmpty() ? 1 : 0;
        }
        return n;
    }

    private Map<String, Map<String, Object>> orders(String uid) {
        return orders.computeIfAbsent(uid, k -> {
            Map<String, Map<String, Object>> mine = new LinkedHashMap<String, Map<String, Object>>();
            for (JsonElement e : seed.getAsJsonArray("orders")) {
                JsonObject o = e.getAsJsonObject();
                String id = o.get("order_id").getAsString();
                mine.put(id, StubServer.map("order_id", id, "order_price", o.get("order_price").getAsString(),
                        "order_time", o.get("order_time").getAsLong(), "examine_status", o.get("examine_status").getAsInt(),
                        "result_status", o.get("result_status").getAsInt(), "hospital_name", "",
                        "down_path", o.get("report").getAsBoolean() ? s.url() + "/person/report.pdf?id=" + id : ""));
            }
            return mine;
        });
    }

    private String hospitalName(int id) {
        for (JsonElement p : seed.getAsJsonArray("hospitals")) {
            for (JsonElement h : p.getAsJsonObject().getAsJsonArray("hospitals")) {
                if (h.getAsJsonObject().get("id").getAsInt() == id) {
                    return h.getAsJsonObject().get("hospital_name").getAsString();
                }
            }
        }
        return null;
    }

    private Map<String, Object> record(int id) {
        for (Map<String, Object> r : records) {
            if (r.get("id").equals(id)) {
                return r;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> images(Map<String, Object> record) {
        return (List<Map<String, Object>>) record.get("image");
    }

    private Map<String, Object> imageBean(Map<String, Object> img) {
        Set<String> who = praises.get(img.get("img_id"));
        Map<String, Object> b = new LinkedHashMap<String, Object>(img);
        b.put("praise_num", who == null ? 0 : who.size());
        return b;
    }

    private Map<String, Object> recordBean(Map<String, Object> r) {
        List<Object> imgs = new ArrayList<Object>();
        for (Map<String, Object> img : images(r)) {
            imgs.add(imageBean(img));
        }
        return StubServer.map("id", r.get("id"), "uid", Integer.parseInt((String) r.get("uid")),
                "nickname", str(s.users.get(r.get("uid")), "nickname"), "date", r.get("date"), "description", r.get("description"),
                "image", imgs);
    }

    private static List<Object> page(List<Object> all, int page) {
        int from = (Math.max(page, 1) - 1) * PAGE_SIZE;
        return new ArrayList<Object>(all.subList(Math.min(from, all.size()), Math.min(from + PAGE_SIZE, all.size())));
    }

    private static String str(Map<String, Object> m, String key) {
        Object v = m == null ? null : m.get(key);
        return v == null ? "" : String.valueOf(v);
    }
}
