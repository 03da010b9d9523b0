/*
 * Builds its data once in the constructor, filling id-keyed maps from the seed's arrays and
 * registering one handler per path with the server: JSON answers under /v5/teacher and HTML pages
 * under /v5/school. Per-user state sits in maps keyed by uid, filled by the handlers and read back
 * by the list and detail handlers. Comments for every object share one flat list that commentsOf
 * filters by type and id, newest first. Pages are built by chaining page, link and esc, so each
 * link runs an app command and all shown text is escaped. The image handler sends back an uploaded
 * post photo as posted, or else draws a 64 by 36 PNG whose hue comes from the class and slide
 * numbers.
 */
package com.ixtenia.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * The stand-in server's endpoints for the app's school area: the classes of seed/school.json with
 * their material, notes and questions; class comments; the playground (posts, activities, courses,
 * their comments) and the H5 pages the WebViews load, whose links are the app's baicarejsbridge://
 * commands. Per user it keeps what was collected, praised, finished, answered and last browsed.
 */
class SchoolApi {

    private static final int PAGE_SIZE = 10;
    static final int CLASSROOM = 1, COURSE = 2, ACTIVITY = 3, GROUND = 4;

    private final StubServer s;
    private final JsonObject seed = StubServer.seed("school");
    private final Map<Integer, JsonObject> classes = new LinkedHashMap<Integer, JsonObject>();
    private final Map<Integer, JsonObject> activities = new LinkedHashMap<Integer, JsonObject>();
    private final Map<Integer, JsonObject> courses = new LinkedHashMap<Integer, JsonObject>();
    /** Playground posts, newest last: id, uid, nickname, avatar, content, create_time (s), images. */
    private final Map<Integer, Map<String, Object>> posts = new LinkedHashMap<Integer, Map<String, Object>>();
    /** All comments, oldest first: id, comment_type, object_id, uid, nickname, avatar, content, ... */
    private final List<Map<String, Object>> comments = new ArrayList<Map<String, Object>>();
    private final Map<Integer, Integer> reads = new HashMap<Integer, Integer>();
    /** uid -> "type:id" -> time collected (s). */
    private final Map<String, Map<String, Long>> collected = new HashMap<String, Map<String, Long>>();
    private final Map<String, Set<Integer>> praised = new HashMap<String, Set<Integer>>();
    private final Map<String, Set<Integer>> finished = new HashMap<String, Set<Integer>>();
    private final Map<String, Set<Integer>> answered = new HashMap<String, Set<Integer>>();
    private final Map<String, Integer> browsed = new HashMap<String, Integer>();
    final List<Map<String, Object>> reports = new ArrayList<Map<String, Object>>();

    SchoolApi(StubServer s) {
        this.s = s;
        for (JsonElement e : seed.getAsJsonArray("classrooms")) {
            classes.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("activities")) {
            activities.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("courses")) {
            courses.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("posts")) {
            JsonObject p = e.getAsJsonObject();
            posts.put(p.get("id").getAsInt(), StubServer.map("id", p.get("id").getAsInt(), "uid", "", "nickname",
                    p.get("nickname").getAsString(), "avatar", "", "content", p.get("content").getAsString(),
                    "create_time", p.get("create_time").getAsLong(), "images", new ArrayList<byte[]>()));
        }
        for (JsonElement e : seed.getAsJsonArray("comments")) {
            JsonObject c = e.getAsJsonObject();
            comments.add(StubServer.map("id", s.nextId(), "comment_type", c.get("comment_type").getAsInt(),
                    "object_id", c.get("object_id").getAsInt(), "uid", "", "nickname", c.get("nickname").getAsString(),
                    "avatar", "", "content", c.get("content").getAsString(), "create_time",
                    c.get("create_time").getAsString(), "reply_member_id", 0, "reply_name", ""));
        }

        s.on("/v5/teacher/classroomlist", req -> {
            String uid = req.uid();
            List<Object> list = new ArrayList<Object>();
            for (JsonObject c : classes.values()) {
                int id = c.get("id").getAsInt();
                list.add(StubServer.map("id", id, "image_path", image("class=" + id), "title", c.get("title").getAsString(),
                        "pregnancy", c.get("pregnancy").getAsInt(), "is_finish", has(finished, uid, id) ? 1 : 0,
                        "image_id", id, "is_test", has(answered, uid, id) ? 1 : 0,
                        "is_browser", uid != null && Integer.valueOf(id).equals(browsed.get(uid)) ? 1 : 0));
            }
            List<Integer> honers = new ArrayList<Integer>();
            for (int stage = 1; stage <= 5; stage++) {
                if (stageDone(uid, stage)) {
                    honers.add(stage);
                }
            }
            return StubServer.map("code", 0, "honers", honers, "classrooms", list);
        });

        s.on("/v5/teacher/classroomdetail", req -> {
            JsonObject c = classes.get(req.intParam("id", 0));
            if (c == null) {
                return StubServer.fail(1, "no classroom");
            }
            int id = c.get("id").getAsInt();
            String uid = req.uid();
            reads.merge(id, 1, Integer::sum);
            if (uid != null) {
                browsed.put(uid, id);
            }
            JsonObject m = c.getAsJsonObject("material");
            Map<String, Object> material;
            if (m.get("material_type").getAsInt() == 1) {
                material = StubServer.map("material_type", 1, "file_path", s.url() + "/v5/school/video?id=" + id,
                        "duration", m.get("duration").getAsString());
            } else {
                List<String> images = new ArrayList<String>();
                for (int i = 1; i <= m.get("images").getAsInt(); i++) {
                    images.add(image("class=" + id + "&n=" + i));
                }
                material = StubServer.map("material_type", 2, "imagelist", images);
            }
            Map<String, Object> data = StubServer.map("id", id, "is_test", has(answered, uid, id) ? 1 : 0,
                    "title", c.get("title").getAsString(), "labels", c.get("labels").getAsString(),
                    "image_path", image("class=" + id), "read_num", c.get("read_num").getAsInt() + reads.get(id),
                    "comment_num", commentsOf(CLASSROOM, id).size(), "is_collect", isCollected(uid, 1, id) ? 1 : 0,
                    "is_praise", has(praised, uid, id) ? 1 : 0, "note_num", c.getAsJsonArray("notes").size(),
                    "exercise_num", c.getAsJsonArray("questions").size(), "praise_num", praiseNum(id),
                    "share_url", s.url() + "/v5/school/classshare?id=" + id, "material", material);
            return StubServer.map("code", 0, "data", data);
        });

        s.on("/v5/teacher/finish", req -> {
            if (req.uid() == null) {
                return StubServer.NO_SESSION;
            }
            if (!classes.containsKey(req.intParam("id", 0))) {
                return StubServer.fail(1, "no classroom");
            }
            set(finished, req.uid()).add(req.intParam("id", 0));
            return StubServer.ok();
        });

        s.on("/v5/teacher/collect", req -> {
            if (req.uid() == null) {
                return StubServer.NO_SESSION;
            }
            int type = req.intParam("type", 0);
            int id = req.intParam("id", 0);
            if (type == 1 ? !classes.containsKey(id) : type != 2 || !posts.containsKey(id)) {
                return StubServer.fail(1, "no object");
            }
            Map<String, Long> mine = collected.computeIfAbsent(req.uid(), k -> new LinkedHashMap<String, Long>());
            if (req.intParam("status", 1) == 1) {
                mine.put(type + ":" + id, System.currentTimeMillis() / 1000);
            } else {
                mine.remove(type + ":" + id);
            }
            return StubServer.ok();
        });

        s.on("/v5/teacher/praise", req -> {
            if (req.uid() == null) {
                return StubServer.NO_SESSION;
            }
            int id = req.intParam("id", 0);
            if (!classes.containsKey(id)) {
                return StubServer.fail(1, "no classroom");
            }
            if (req.intParam("status", 1) == 1) {
                set(praised, req.uid()).add(id);
            } else {
                set(praised, req.uid()).remove(id);
            }
            return StubServer.ok();
        });

        s.on("/v5/teacher/notes", req -> {
            JsonObject c = classes.get(req.intParam("id", 0));
            return c == null ? StubServer.fail(1, "no classroom") : StubServer.map("code", 0, "data", c.get("notes"));
        });

        s.on("/v5/teacher/comments", req -> {
            List<Map<String, Object>> all = commentsOf(CLASSROOM, req.intParam("id", 0));
            int size = req.intParam("size", PAGE_SIZE);
            int from = Math.max(0, (req.intParam("p", 1) - 1) * size);
            List<Object> page = new ArrayList<Object>();
            for (int i = from; i < Math.min(all.size(), from + size); i++) {
                page.add(commentBean(all.get(i)));
            }
            return StubServer.map("code", 0, "data", StubServer.map("list", page, "number", all.size()));
        });

        s.on("/v5/teacher/commentadd", req -> {
            Map<String, Object> user = req.user();
            if (user == null) {
                return StubServer.NO_SESSION;
            }
            int type = req.intParam("comment_type", 0);
            int id = req.intParam("id", -1);
            if (req.param("content", "").trim().isEmpty()) {
                return StubServer.fail(3, "no content");
            }
            if (type < CLASSROOM || type > GROUND) {
                return StubServer.fail(4, "no type");
            }
            if (!exists(type, id)) {
                return StubServer.fail(2, "no id");
            }
            Map<String, Object> c = StubServer.map("id", s.nextId(), "comment_type", type, "object_id", id,
                    "uid", user.get("uid"), "nickname", str(user.get("nickname")), "avatar", str(user.get("avatar")),
                    "content", req.param("content"), "create_time",
                    new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date()),
                    "reply_member_id", 0, "reply_name", "");
            Map<String, Object> replied = comment(req.intParam("reply_id", -1));
            if (replied != null) {
                c.put("reply_member_id", str(replied.get("uid")).isEmpty() ? 0 : Integer.parseInt(str(replied.get("uid"))));
                c.put("reply_name", replied.get("nickname"));
            }
            comments.add(c);
            return StubServer.ok();
        });

        s.on("/v5/teacher/commentdel", req -> {
            Map<String, Object> c = comment(req.intParam("id", 0));
            if (req.uid() == null) {
                return StubServer.NO_SESSION;
            }
            if (c == null || !req.uid().equals(c.get("uid"))) {
                return StubServer.fail(1, "not yours");
            }
            comments.remove(c);
            return StubServer.ok();
        });

        s.on("/v5/teacher/exercise", req -> {
            if (req.uid() == null) {
                return StubServer.NO_SESSION;
            }
            JsonObject c = classes.get(req.intParam("id", 0));
            return c == null ? StubServer.fail(1, "no classroom") : StubServer.map("code", 0, "data", c.get("questions"));
        });

        s.on("/v5/teacher/exercisefinish", req -> {
            if (req.uid() == null) {
                return StubServer.NO_SESSION;
            }
            JsonObject c = classes.get(req.intParam("id", 0));
            if (c == null) {
                return StubServer.fail(1, "no classroom");
            }
            set(answered, req.uid()).add(c.get("id").getAsInt());
            int stage = c.get("pregnancy").getAsInt();
            String medal = stageDone(req.uid(), stage) ? seed.getAsJsonArray("stages").get(stage - 1).getAsString() : "";
            return StubServer.map("code", 0, "data", StubServer.map("pregnancy", medal));
        });

        // multipart from PublishActivity.publishGround: the app reads code 1000, then data.code
        s.on("/v5/teacher/playground", req -> {
            Map<String, Object> user = req.user();
            if (user == null) {
                return StubServer.map("code", 1000, "data", StubServer.map("code", 1));
            }
            if (req.param("content", "").trim().isEmpty() && req.files.isEmpty()) {
                return StubServer.map("code", 1000, "data", StubServer.map("code", 2));
            }
            int id = s.nextId();
            posts.put(id, StubServer.map("id", id, "uid", user.get("uid"), "nickname", str(user.get("nickname")),
                    "avatar", str(user.get("avatar")), "content", req.param("content", ""),
                    "create_time", System.currentTimeMillis() / 1000, "images", new ArrayList<byte[]>(req.files.values())));
            return StubServer.map("code", 1000, "data", StubServer.map("code", 0, "id", id));
        });

        s.on("/v5/teacher/report", req -> {
            if (req.uid() == null) {
                return StubServer.NO_SESSION;
            }
            if (!posts.containsKey(req.intParam("object_id", 0))) {
                return StubServer.fail(1, "no object");
            }
            reports.add(StubServer.map("uid", req.uid(), "object_id", req.intParam("object_id", 0),
                    "type", req.intParam("type", 0)));
            return StubServer.ok();
        });

        s.on("/v5/teacher/playgroundoperate", req -> {
            Map<String, Object> p = posts.get(req.intParam("id", 0));
            if (req.uid() == null) {
                return StubServer.NO_SESSION;
            }
            if (p == null) {
                return StubServer.fail(1, "no post");
            }
            return StubServer.map("code", 0, "data", StubServer.map("is_collect",
                    isCollected(req.uid(), 2, (Integer) p.get("id")) ? 1 : 0, "is_mine", req.uid().equals(p.get("uid")) ? 1 : 0));
        });

        s.on("/v5/teacher/playgrounddel", req -> {
            Map<String, Object> p = posts.get(req.intParam("id", 0));
            if (req.uid() == null) {
                return StubServer.NO_SESSION;
            }
            if (p == null || !req.uid().equals(p.get("uid"))) {
                return StubServer.fail(1, "not yours");
            }
            posts.remove(p.get("id"));
            return StubServer.ok();
        });

        // the H5 pages
        s.on("/v5/school/eventlist", req -> {
            StringBuilder b = page("操场");
            if (req.uid() == null) {
                b.append(link("login", "", "登录"));
            }
            b.append(link("newPlayground", "", "发布新操场"));
            postList(b, null);
            for (JsonObject a : activities.values()) {
                b.append(link("setLocation", "url=" + s.url() + "/v5/school/activitydetail?id=" + a.get("id"),
                        "活动：" + a.get("title").getAsString()));
            }
            for (JsonObject c : courses.values()) {
                b.append(link("setLocation", "url=" + s.url() + "/v5/school/coursedetail?id=" + c.get("id"),
                        "趣味课堂：" + c.get("title").getAsString()));
            }
            return b.append("</body></html>").toString();
        });

        s.on("/v5/school/myplayground", req -> {
            String uid = req.param("uid", req.uid());
            StringBuilder b = page("我的操场");
            if (uid == null) {
                return b.append(link("login", "", "登录")).append("</body></html>").toString();
            }
            postList(b, uid);
            return b.append("</body></html>").toString();
        });

        s.on("/v5/school/eventdetail", req -> {
            Map<String, Object> p = posts.get(req.intParam("id", 0));
            if (p == null) {
                return page("操场").append("<p>内容已删除</p></body></html>").toString();
            }
            StringBuilder b = page(str(p.get("nickname")));
            b.append("<p class=\"content\">").append(esc(str(p.get("content")))).append("</p>");
            @SuppressWarnings("unchecked")
            List<byte[]> images = (List<byte[]>) p.get("images");
            for (int i = 1; i <= images.size(); i++) {
                b.append("<img src=\"").append(image("post=" + p.get("id") + "&n=" + i)).append("\"/>");
            }
            b.append(link("share", enc("shareUrl=" + s.url() + "/v5/school/eventdetail?id=" + p.get("id")
                    + "&title=" + p.get("content") + "&author=" + p.get("nickname") + "&description=" + p.get("content")), "分享"));
            b.append(link("reportComment", "", "举报"));
            detailComments(b, GROUND, (Integer) p.get("id"));
            return b.append("</body></html>").toString();
        });

        s.on("/v5/school/activitydetail", req -> detailPage(activities.get(req.intParam("id", 0)), ACTIVITY));
        s.on("/v5/school/coursedetail", req -> detailPage(courses.get(req.intParam("id", 0)), COURSE));

        s.on("/v5/school/video", req -> {
            JsonObject c = classes.get(req.intParam("id", 0));
            return page(c == null ? "" : c.get("title").getAsString())
                    .append("<video controls onended=\"location.href='baicarejsbridge://video-ended/0'\"></video>")
                    .append(link("video-ended", "", "播放完毕")).append("</body></html>").toString();
        });

        s.on("/v5/school/classshare", req -> {
            JsonObject c = classes.get(req.intParam("id", 0));
            return page(c == null ? "" : c.get("title").getAsString()).append("</body></html>").toString();
        });

        // class pictures and slides are drawn here; uploaded playground photos are sent back as posted
        s.on("/v5/school/image", req -> {
            Map<String, Object> p = posts.get(req.intParam("post", 0));
            if (p != null) {
                @SuppressWarnings("unchecked")
                List<byte[]> images = (List<byte[]>) p.get("images");
                return images.get(req.intParam("n", 1) - 1);
            }
            BufferedImage img = new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics g = img.getGraphics();
            g.setColor(Color.getHSBColor(req.intParam("class", 0) * 0.17f + req.intParam("n", 0) * 0.05f, 0.4f, 0.95f));
            g.fillRect(0, 0, 64, 36);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        });
    }

    /** What the user collected, newest first, with the keys the app's /v5/teacher/mycollects list reads. */
    List<Map<String, Object>> collects(String uid) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        Map<String, Long> mine = collected.get(uid);
        if (mine == null) {
            return list;
        }
        for (Map.Entry<String, Long> e : mine.entrySet()) {
            int type = Integer.parseInt(e.getKey().split(":")[0]);
            int id = Integer.parseInt(e.getKey().split(":")[1]);
            Map<String, Object> item = StubServer.map("id", id, "type", type, "create_time", String.valueOf(e.getValue()));
            if (type == 1) {
                item.put("title", classes.get(id).get("title").getAsString());
                item.put("cover", image("class=" + id));
            } else if (posts.containsKey(id)) {
                Map<String, Object> p = posts.get(id);
                item.put("content", p.get("content"));
                item.put("nickname", p.get("nickname"));
                item.put("avatar", p.get("avatar"));
                item.put("html5_url", s.url() + "/v5/school/eventdetail?id=" + id);
            } else {
                continue;
            }
            list.add(0, item);
        }
        return list;
    }

    private String detailPage(JsonObject o, int type) {
        if (o == null) {
            return page("").append("<p>内容不存在</p></body></html>").toString();
        }
        String path = type == ACTIVITY ? "activitydetail" : "coursedetail";
        StringBuilder b = page(o.get("title").getAsString());
        b.append("<p class=\"content\">").append(esc(o.get("description").getAsString())).append("</p>");
        b.append(link("share", enc("shareUrl=" + s.url() + "/v5/school/" + path + "?id=" + o.get("id")
                + "&title=" + o.get("title").getAsString()), "分享"));
        detailComments(b, type, o.get("id").getAsInt());
        return b.append("</body></html>").toString();
    }

    private void detailComments(StringBuilder b, int type, int id) {
        b.append(link("newComment", "id=" + id + "&type=" + type, "发表评论"));
        for (Map<String, Object> c : commentsOf(type, id)) {
            b.append("<div class=\"comment\">").append(esc(str(c.get("nickname")))).append("：")
                    .append(esc(str(c.get("content"))))
                    .append(link("replyComment", "id=" + id + "&cid=" + c.get("id") + "&name=" + enc(str(c.get("nickname")))
                            + "&type=" + type, "回复"))
                    .append(link("copyComment", "content=" + enc(str(c.get("content"))), "复制")).append("</div>");
        }
    }

    private void postList(StringBuilder b, String uid) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>(posts.values());
        for (int i = list.size() - 1; i >= 0; i--) {
            Map<String, Object> p = list.get(i);
            if (uid == null || uid.equals(p.get("uid"))) {
                b.append(link("setLocation", "url=" + s.url() + "/v5/school/eventdetail?id=" + p.get("id"),
                        p.get("nickname") + "：" + p.get("content")));
            }
        }
    }

    private static StringBuilder page(String title) {
        return new StringBuilder("<html><head><meta charset=\"utf-8\"><title>").append(esc(title))
                .append("</title></head><body>");
    }

    /** A bridge command link: baicarejsbridge://cmd/callback?params */
    private static String link(String cmd, String params, String text) {
        return "<a class=\"" + cmd + "\" href=\"baicarejsbridge://" + cmd + "/0?" + params + "\">" + esc(text) + "</a>\n";
    }

    private String image(String query) {
        return s.url() + "/v5/school/image?" + query;
    }

    private List<Map<String, Object>> commentsOf(int type, int id) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> c : comments) {
            if (c.get("comment_type").equals(type) && c.get("object_id").equals(id)) {
                list.add(0, c);
            }
        }
        return list;
    }

    private Map<String, Object> commentBean(Map<String, Object> c) {
        String uid = str(c.get("uid"));
        return StubServer.map("id", c.get("id"), "content", c.get("content"), "create_time", c.get("create_time"),
                "reply_member_id", c.get("reply_member_id"), "reply_name", c.get("reply_name"), "avatar", c.get("avatar"),
                "nickname", c.get("nickname"), "playground_url", uid.isEmpty() ? null : s.url() + "/v5/school/myplayground?uid=" + uid);
    }

    private Map<String, Object> comment(int id) {
        for (Map<String, Object> c : comments) {
            if (c.get("id").equals(id)) {
                return c;
            }
        }
        return null;
    }

    private boolean exists(int type, int id) {
        return type == CLASSROOM ? classes.containsKey(id) : type == COURSE ? courses.containsKey(id)
                : type == ACTIVITY ? activities.containsKey(id) : posts.containsKey(id);
    }

    /** A stage's medal is earned once every class of it that has questions was answered. */
    private boolean stageDone(String uid, int stage) {
        boolean any = false;
        for (JsonObject c : classes.values()) {
            if (c.get("pregnancy").getAsInt() == stage && c.getAsJsonArray("questions").size() > 0) {
                any = true;
                if (!has(answered, uid, c.get("id").getAsInt())) {
                    return false;
                }
            }
        }
        return any;
    }

    private int praiseNum(int id) {
        int n = classes.get(id).get("praise_num").getAsInt();
        for (Set<Integer> ids : praised.values()) {
            n += ids.contains(id) ? 1 : 0;
        }
        return n;
    }

    private boolean isCollected(String uid, int type, int id) {
        return uid != null && collected.containsKey(uid) && collected.get(uid).containsKey(type + ":" + id);
    }

    private static boolean has(Map<String, Set<Integer>> m, String uid, int id) {
        return uid != null && m.containsKey(uid) && m.get(uid).contains(id);
    }

    private static Set<Integer> set(Map<String, Set<Integer>> m, String uid) {
        return m.computeIfAbsent(uid, k -> new HashSet<Integer>());
    }

    private static String str(Object o) {
        return o == null ? "" : o.toString();
    }

    private static String enc(String v) {
        return URLEncoder.encode(v, StandardCharsets.UTF_8);
    }

    private static String esc(String v) {
        return v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
