/*
 * Serves the experts endpoints of a StubServer from the "experts" seed, with the answers kept in
 * in-memory maps that last as long as this instance. The constructor first fills the experts and
 * the seeded consultations and generates the classroom pictures, then registers each path with
 * s.on. All handlers share the same maps, so follows, praises, new consultations, replies and
 * resolved marks show up in later answers. Praise and reply counts are worked out on each request
 * from the seed count plus the per-user sets and the stored replies. The static helpers find this
 * instance through BY_SERVER, so other endpoint classes of the same server can read its
 * consultations, experts and follows.
 */
package com.ixtenia.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import javax.imageio.ImageIO;

/**
 * The stand-in server's endpoints for the app's experts area: the doctors and angels (seed), their
 * banners, explain pages and classrooms (seed), follows and praises per user, and the consultations
 * with their replies and resolved state (seed plus what the app posts). Its picture store (/experts/img) also keeps
 * the community's post and comment pictures, and serves the classrooms' courseware, generated at start.
 */
class ExpertsApi {

    /**
     * Page length used when a request gives no size; classlist uses it whatever size the request
     * gives.
     */
    static final int PAGE_SIZE = 10;

    /**
     * Finds each server's ExpertsApi for the static helpers below, which get only the server.
     */
    private static final Map<StubServer, ExpertsApi> BY_SERVER = new WeakHashMap<StubServer, ExpertsApi>();

    private final StubServer s;
    /**
     * The parsed seed; banners, explain texts and classes are read from it on every request, not
     * copied into maps.
     */
    private final JsonObject seed = StubServer.seed("experts");
    /** The experts by id, in seed order. */
    private final Map<Integer, Map<String, Object>> experts = new LinkedHashMap<Integer, Map<String, Object>>();
    /** "type:object_id" followed, by uid. */
    private final Map<String, Set<String>> follows = new HashMap<String, Set<String>>();
    /** Expert ids praised, by uid. */
    private final Map<String, Set<Integer>> praises = new HashMap<String, Set<Integer>>();
    /** Consultations, oldest first; each with its "replies". */
    private final List<Map<String, Object>> consultations = new ArrayList<Map<String, Object>>();
    /** Uploaded pictures by id. */
    private final Map<Integer, byte[]> images = new HashMap<Integer, byte[]>();

    ExpertsApi(StubServer s) throws IOException {
        this.s = s;
        BY_SERVER.put(s, this);
        for (JsonElement e : seed.getAsJsonArray("experts")) {
            // Gson reads JSON numbers into an Object map as Double, so the three number fields are
            // put back as Integer. The rest of the class casts them with (Integer) and looks
            // experts up by Integer key.
            Map<String, Object> expert = StubServer.GSON.fromJson(e, new TypeToken<LinkedHashMap<String, Object>>() {}.getType());
            expert.put("id", e.getAsJsonObject().get("id").getAsInt());
            expert.put("is_angel", e.getAsJsonObject().get("is_angel").getAsInt());
            expert.put("praise_num", e.getAsJsonObject().get("praise_num").getAsInt());
            experts.put((Integer) expert.get("id"), expert);
        }
        for (JsonElement e : seed.getAsJsonArray("consultations")) {
            JsonObject o = e.getAsJsonObject();
            // The asker's uid is taken from the user the server gives for the seeded mobile;
            // seeded consultations have an empty avatar.
            Map<String, Object> c = consultation(o.get("id").getAsInt(), (String) s.userByMobile(o.get("mobile").getAsString()).get("uid"), o.get("nick").getAsString(), "",
                    o.get("experts_id").getAsInt(), o.get("content").getAsString(), o.get("is_anonymity").getAsInt(),
                    o.get("baby_status").getAsString(), o.get("time").getAsLong());
            // The seed's resolved state replaces the 0 that consultation() starts with.
            c.put("is_resolve", o.get("is_resolve").getAsInt());
            for (JsonElement r : o.getAsJsonArray("replies")) {
                JsonObject ro = r.getAsJsonObject();
                reply(c, ro.get("id").getAsInt(), ro.get("is_expert").getAsInt(), ro.get("content").getAsString(), "",
                        ro.get("create_time").getAsLong());
            }
            consultations.add(c);
        }
        // the classrooms' courseware pictures, named /experts/img?id=N in the seed: plain generated pictures
        for (JsonElement e : seed.getAsJsonArray("classes")) {
            if (e.getAsJsonObject().has("classroom")) {
                for (JsonElement u : e.getAsJsonObject().getAsJsonObject("classroom").getAsJsonArray("img")) {
                    // The picture id is the number after "id=" in the seeded path, so that same
                    // path later answers through /experts/img; each gets its own generated PNG.
                    images.put(Integer.parseInt(u.getAsString().substring(u.getAsString().indexOf("id=") + 3)), picture());
                }
            }
        }

        // Lists every expert, angels and doctors alike, paged.
        s.on("/v4/angelexperts/list", req -> StubServer.map("code", 0, "list", page(rows(null), req.intParam("page", 1), req.intParam("size", PAGE_SIZE))));
        // 旧的天使/医生列表：type 3 天使，1 医生
        s.on("/v1/angelexperts/getaelist", req -> StubServer.map("code", 0,
                "list", page(rows("3".equals(req.param("type")) ? 1 : 0), req.intParam("page", 1), req.intParam("size", PAGE_SIZE))));
        s.on("/v1/banner/activitybanner", req -> {
            List<Object> list = new ArrayList<Object>();
            for (JsonElement e : seed.getAsJsonArray("banners")) {
                JsonObject b = e.getAsJsonObject();
                // Keeps only banners of the requested type, 3 by default; web_url leads back to
                // this server's /experts/banner page for that banner.
                if (b.get("type").getAsInt() == req.intParam("type", 3)) {
                    list.add(StubServer.map("img_url", b.get("img_url").getAsString(), "web_url", s.url() + "/experts/banner?id=" + b.get("id").getAsInt(),
                            "width", b.get("width").getAsInt(), "height", b.get("height").getAsInt()));
                }
            }
            return StubServer.map("code", 0, "list", list);
        });
        s.on("/experts/banner", req -> {
            for (JsonElement e : seed.getAsJsonArray("banners")) {
                JsonObject b = e.getAsJsonObject();
                // Ids are compared as text, and an id that is not in the seed falls through to an
                // empty page.
                if (b.get("id").getAsString().equals(req.param("id"))) {
                    return "<html><body><h3>" + b.get("title").getAsString() + "</h3><p>" + b.get("body").getAsString() + "</p></body></html>";
                }
            }
            return "<html><body></body></html>";
        });
        s.on("/v1/angelexperts/getexplain", req -> {
            JsonObject explain = seed.getAsJsonObject("explain");
            // A type the seed has no text for falls back to the text of type 3.
            String type = explain.has(req.param("type", "3")) ? req.param("type", "3") : "3";
            return "<html><body><p>" + explain.get(type).getAsString() + "</p></body></html>";
        });
        s.on("/v1/angelexperts/getdetails", req -> {
            Map<String, Object> e = experts.get(req.intParam("experts_id", 0));
            if (e == null) {
                // A missing experts_id reads as 0; an id with no expert gives code 1.
                return StubServer.fail(1, "no expert");
            }
            String uid = req.uid();
            // Names differ from the list rows: name goes out as nick, station as title, and the
            // live praise count as dig. Without a session both flags are 0, because set() gives an
            // empty set for a null uid.
            return StubServer.map("code", 0, "list", StubServer.map("id", e.get("id"), "avatar", e.get("avatar"), "nick", e.get("name"),
                    "employer", e.get("employer"), "title", e.get("station"), "reply_num", replyNum((Integer) e.get("id")),
                    "dig", praiseNum((Integer) e.get("id")), "attestation_info", e.get("attestation_info"), "is_angel", e.get("is_angel"),
                    "is_follow", set(follows, uid).contains("1:" + e.get("id")) ? 1 : 0,
                    "is_good", set(praises, uid).contains(e.get("id")) ? 1 : 0));
        });
        // 关注：type 1 专家，type 2 用户；code 1 对象不存在，2 类型错误，4 重复关注
        s.on("/notice/attention", req -> {
            String uid = req.uid();
            if (uid == null) {
                return StubServer.NO_SESSION;
            }
            int type = req.intParam("type", 0);
            // object_id is kept as text for the follow key, read as a number to find an expert,
            // and checked as text against the server's users for type 2.
            String object = req.param("object_id", "");
            if (type != 1 && type != 2) {
                return StubServer.fail(2, "type error");
            }
            if (type == 1 ? !experts.containsKey(req.intParam("object_id", 0)) : !s.users.containsKey(object)) {
                return StubServer.fail(1, "no object");
            }
            Set<String> mine = set(follows, uid);
            // is_attention defaults to 1 (follow), and any other value unfollows; unfollowing
            // something that was never followed still answers ok.
            if (req.intParam("is_attention", 1) == 1) {
                // Set.add is false for a key already there, so following "1:7" twice gives code 4
                // the second time.
                if (!mine.add(type + ":" + object)) {
                    return StubServer.fail(4, "repeat");
                }
            } else {
                mine.remove(type + ":" + object);
            }
            return StubServer.ok();
        });
        s.on("/experts/dig", req -> {
            String uid = req.uid();
            if (uid == null) {
                return StubServer.NO_SESSION;
            }
            int id = req.intParam("experts_id", 0);
            if (!experts.containsKey(id)) {
                return StubServer.fail(1, "no expert");
            }
            Set<Integer> mine = set(praises, uid);
            // Toggles the praise: an id already in the user's set is removed and is_good is 0,
            // otherwise it is added and is_good is 1. num is counted after the change.
            int good = mine.remove(id) ? 0 : 1;
            if (good == 1) {
                mine.add(id);
            }
            return StubServer.map("code", 0, "is_good", good, "num", praiseNum(id));
        });
        s.on("/v1/consultation/angelconlist", req -> {
            int expertId = req.intParam("experts_id", 0);
            List<Object> list = new ArrayList<Object>();
            // Walks backwards so the newest consultation is listed first.
            for (int i = consultations.size() - 1; i >= 0; i--) {
                Map<String, Object> c = consultations.get(i);
                if (expertId == (Integer) c.get("experts_id")) {
                    String reply = "";
                    // Keeps the last non-empty expert reply, so a later answer replaces an earlier
                    // one.
                    for (Map<String, Object> r : replies(c)) {
                        if ((Integer) r.get("is_expert") == 1 && !"".equals(r.get("content"))) {
                            reply = (String) r.get("content");
                        }
                    }
                    // uid is sent as a number, so stored uids must parse as int. The picture key
                    // is spelled avater and is empty for an anonymous asker.
                    list.add(StubServer.map("id", c.get("id"), "uid", Integer.parseInt((String) c.get("uid")), "is_resolve", c.get("is_resolve"),
                            "baby_status", c.get("baby_status"), "avater", (Integer) c.get("is_anonymity") == 1 ? "" : c.get("avatar"),
                            "content", c.get("content"), "time", c.get("time"), "reply", reply));
                }
            }
            return StubServer.map("code", 0, "list", page(list, req.intParam("page", 1), req.intParam("size", PAGE_SIZE)));
        });
        // 发起咨询（无 consult_id）或在自己的咨询里追加文字、图片；图片在 upfile1
        s.on("/v1/consultation/add", req -> {
            Map<String, Object> user = req.user();
            if (user == null) {
                return StubServer.NO_SESSION;
            }
            // Trimming makes whitespace-only text count as empty; a request with neither text nor
            // upfile1 fails with code 1.
            String content = req.param("content", "").trim();
            byte[] file = req.files.get("upfile1");
            // The picture is stored under a fresh id before the remaining checks run.
            String img = file == null ? "" : keepImage(file);
            if (content.isEmpty() && file == null) {
                return StubServer.fail(1, "content null");
            }
            long now = System.currentTimeMillis() / 1000;
            String consultId = req.param("consult_id");
            // With no consult_id a new consultation is opened; otherwise the text or picture is
            // appended to an existing one.
            if (consultId == null || consultId.isEmpty()) {
                int expertId = req.intParam("experts_id", 0);
                if (!experts.containsKey(expertId)) {
                    return StubServer.fail(2, "no expert");
                }
                // mother_status "1" or no value gives 怀孕中, any other value 已生宝宝; the new
                // consultation's id comes from s.nextId().
                Map<String, Object> c = consultation(s.nextId(), req.uid(), String.valueOf(user.get("nickname")), str(user.get("avatar")),
                        expertId, content, req.intParam("is_anonymity", 0),
                        "1".equals(str(user.get("mother_status"))) || user.get("mother_status") == null ? "怀孕中" : "已生宝宝", now);
                c.put("smallimg", img);
                c.put("bigimg", img);
                consultations.add(c);
                // The answer carries the new id as cid and the baby status under extends.
                return StubServer.map("code", 0, "cid", c.get("id"), "extends", StubServer.map("baby_status", c.get("baby_status")));
            }
            Map<String, Object> c = find(req.intParam("consult_id", 0));
            // Only the asker may add to a consultation; someone else's id answers as an unknown
            // one does, with code 2.
            if (c == null || !req.uid().equals(c.get("uid"))) {
                return StubServer.fail(2, "no consultation");
            }
            // Messages appended here are always the asker's own, with is_expert 0.
            reply(c, s.nextId(), 0, content, img, now);
            return StubServer.map("code", 0, "cid", c.get("id"));
        });
        // 咨询的全部消息：第一条是提问本身，其后是回复；page 为负数时从最后一页往前数
        s.on("/v1/consultation/replyList", req -> {
            Map<String, Object> c = find(req.intParam("consult_id", 0));
            if (c == null) {
                return StubServer.fail(1, "no consultation");
            }
            List<Object> rows = new ArrayList<Object>();
            // A copy of the consultation without its replies list stands as the first message,
            // with consultation_id "0", create_time from its time and is_expert 0.
            Map<String, Object> first = new LinkedHashMap<String, Object>(c);
            first.remove("replies");
            first.put("consultation_id", "0");
            first.put("create_time", c.get("time"));
            first.put("is_expert", 0);
            rows.add(first);
            rows.addAll(replies(c));
            int pageNo = req.intParam("page", 1);
            int size = req.intParam("size", PAGE_SIZE);
            // A negative page counts from the end. With 25 rows and size 10, page -1 takes rows 15
            // to 24, page -2 rows 5 to 14, page -3 rows 0 to 4 and page -4 nothing; the slice is
            // then returned as page 1.
            if (pageNo < 0) {
                int end = rows.size() - (-pageNo - 1) * size;
                pageNo = 1;
                rows = end <= 0 ? new ArrayList<Object>() : rows.subList(Math.max(0, end - size), end);
                // size becomes the slice length so page() returns the whole slice, with 1 for an
                // empty slice.
                size = rows.size() == 0 ? 1 : rows.size();
            }
            // count is the whole conversation, the question plus every reply, whatever page was
            // asked.
            return StubServer.map("code", 0, "count", 1 + replies(c).size(), "list", page(rows, pageNo, size));
        });
        s.on("/v1/consultation/resolve", req -> {
            if (req.uid() == null) {
                return StubServer.NO_SESSION;
            }
            Map<String, Object> c = find(req.intParam("consult_id", 0));
            if (c == null || !req.uid().equals(c.get("uid"))) {
                return StubServer.fail(1, "no consultation");
            }
            // Only the asker can mark a consultation resolved; nothing here sets it back to 0.
            c.put("is_resolve", 1);
            return StubServer.ok();
        });
        // Serves stored bytes by id: the courseware generated at start and the pictures kept by
        // keepImage.
        s.on("/experts/img", req -> images.get(req.intParam("id", 0)));
        s.on("/v1/angelexperts/classlist", req -> {
            List<Object> list = new ArrayList<Object>();
            for (JsonElement e : seed.getAsJsonArray("classes")) {
                JsonObject o = e.getAsJsonObject();
                if (o.get("experts_id").getAsInt() == req.intParam("experts_id", 0)) {
                    Map<String, Object> item = StubServer.GSON.fromJson(o, new TypeToken<LinkedHashMap<String, Object>>() {}.getType());
                    if (o.has("classroom")) {
                        List<String> img = new ArrayList<String>();
                        for (JsonElement u : o.getAsJsonObject("classroom").getAsJsonArray("img")) {
                            // Seeded picture paths are relative, so this server's address is put
                            // in front.
                            img.add(s.url() + u.getAsString());
                        }
                        item.put("classroom", StubServer.map("img_title", o.getAsJsonObject("classroom").get("img_title").getAsString(), "img", img));
                    }
                    list.add(item);
                }
            }
            return StubServer.map("code", 0, "list", page(list, req.intParam("page", 1), PAGE_SIZE));
        });
    }

    /** A plain picture (PNG, one colour). */
    private static byte[] picture() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A new BufferedImage has every pixel 0, so the 64 by 48 PNG is plain black.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /** Keeps an uploaded picture (a consultation's, or a community post's or comment's) and gives its address here. */
    String keepImage(byte[] file) {
        // The id comes from s.nextId(), the same source consultations and replies draw their ids
        // from.
        int imgId = s.nextId();
        images.put(imgId, file);
        return s.url() + "/experts/img?id=" + imgId;
    }

    /** The consultations a user asked, oldest first, for the message centre (HomeApi's /v1/consultation/getmylist). */
    static List<Map<String, Object>> consultationsOf(StubServer s, String uid) {
        List<Map<String, Object>> mine = new ArrayList<Map<String, Object>>();
        // With no ExpertsApi for this server the list is empty.
        ExpertsApi api = BY_SERVER.get(s);
        for (Map<String, Object> c : api == null ? Collections.<Map<String, Object>>emptyList() : api.consultations) {
            if (c.get("uid").equals(uid)) {
                mine.add(c);
            }
        }
        return mine;
    }

    /** One expert (id, name, is_angel, avatar, employer, station ...), or null. */
    static Map<String, Object> expert(StubServer s, int id) {
        ExpertsApi api = BY_SERVER.get(s);
        return api == null ? null : api.experts.get(id);
    }

    /** The ids a user follows: type 1 experts, type 2 users. */
    static List<String> followed(StubServer s, String uid, int type) {
        List<String> ids = new ArrayList<String>();
        ExpertsApi api = BY_SERVER.get(s);
        // Keys are "type:id", so for type 2 the key "2:1005" gives "1005". With a non-null uid,
        // set() also stores an empty set for a user who had none.
        for (String f : api == null ? Collections.<String>emptySet() : set(api.follows, uid)) {
            if (f.startsWith(type + ":")) {
                ids.add(f.substring(f.indexOf(':') + 1));
            }
        }
        return ids;
    }

    /** The list rows of the experts; all of them, or those with this is_angel. */
    private List<Object> rows(Integer isAngel) {
        List<Object> list = new ArrayList<Object>();
        for (Map<String, Object> e : experts.values()) {
            // null keeps every expert. Otherwise Integer.equals compares with the Integer stored
            // by the constructor, so 1 picks the angels and 0 those with is_angel 0.
            if (isAngel == null || isAngel.equals(e.get("is_angel"))) {
                int id = (Integer) e.get("id");
                list.add(StubServer.map("id", id, "is_angel", e.get("is_angel"), "reply_num", replyNum(id), "avatar", e.get("avatar"),
                        "name", e.get("name"), "employer", e.get("employer"), "station", e.get("station"), "praise_num", praiseNum(id)));
            }
        }
        return list;
    }

    private int praiseNum(int expertId) {
        // The seeded count plus one for each user whose praise set holds this id; the expert must
        // exist or the unboxing throws NullPointerException.
        int n = (Integer) experts.get(expertId).get("praise_num");
        for (Set<Integer> p : praises.values()) {
            n += p.contains(expertId) ? 1 : 0;
        }
        return n;
    }

    /** The expert's answers over all consultations. */
    private int replyNum(int expertId) {
        int n = 0;
        for (Map<String, Object> c : consultations) {
            if (expertId == (Integer) c.get("experts_id")) {
                for (Map<String, Object> r : replies(c)) {
                    // Sums is_expert over the replies. Messages added by the app carry 0 and
                    // expert replies 1, so the sum is the number of expert answers.
                    n += (Integer) r.get("is_expert");
                }
            }
        }
        return n;
    }

    private Map<String, Object> consultation(int id, String uid, String nick, String avatar, int expertId, String content, int anonymity,
            String babyStatus, long time) {
        // Each consultation starts unresolved, with no pictures and an empty, growable replies
        // list that reply() appends to.
        return StubServer.map("id", id, "uid", uid, "nick", nick, "avatar", avatar, "experts_id", expertId, "content", content,
                "is_anonymity", anonymity, "baby_status", babyStatus, "time", time, "is_resolve", 0, "smallimg", "", "bigimg", "",
                "replies", new ArrayList<Map<String, Object>>());
    }

    /** A message in a consultation, as the chat's ExpertsConsultBean reads it. */
    private void reply(Map<String, Object> c, int id, int isExpert, String content, String img, long time) {
        // Only an expert reply reads the expert's avatar, so the consultation's expert must exist
        // then; the asker's messages take the consultation's avatar.
        Map<String, Object> expert = experts.get((Integer) c.get("experts_id"));
        // consultation_id is sent as text, as it is in replyList's first row.
        replies(c).add(StubServer.map("id", id, "uid", c.get("uid"), "experts_id", c.get("experts_id"), "consultation_id", String.valueOf(c.get("id")),
                "avatar", isExpert == 1 ? expert.get("avatar") : c.get("avatar"), "content", content, "smallimg", img, "bigimg", img,
                "create_time", time, "is_anonymity", c.get("is_anonymity"), "is_expert", isExpert));
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> replies(Map<String, Object> c) {
        return (List<Map<String, Object>>) c.get("replies");
    }

    private Map<String, Object> find(int id) {
        for (Map<String, Object> c : consultations) {
            // Linear search by id; the stored Integer is unboxed for the compare.
            if (id == (Integer) c.get("id")) {
                return c;
            }
        }
        return null;
    }

    private static <T> Set<T> set(Map<String, Set<T>> byUser, String uid) {
        // Without a session this is a fresh set that is never stored, so reads find nothing and
        // anything added to it is lost.
        if (uid == null) {
            return new HashSet<T>();
        }
        Set<T> set = byUser.get(uid);
        if (set == null) {
            // The first use for a user creates and stores the set, so later changes persist.
            set = new HashSet<T>();
            byUser.put(uid, set);
        }
        return set;
    }

    private static String str(Object o) {
        return o == null ? "" : String.valueOf(o);
    }

    private static <T> List<T> page(List<T> all, int page, int size) {
        // Pages count from 1, and page 0 or below starts at the first row. With 23 rows and size
        // 10, page 3 gives rows 20 to 22 and page 4 an empty list.
        int from = Math.max(0, (page - 1) * size);
        // The page is copied out of the source list, so later changes to the source don't show in
        // it.
        return from >= all.size() ? new ArrayList<T>() : new ArrayList<T>(all.subList(from, Math.min(all.size(), from + size)));
    }
}
