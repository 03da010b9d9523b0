package com.ixtenia.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * The stand-in server's endpoints for the community (speak) tab: banners and topics from seed/speak.json, and the
 * posts, comments, praises and deletions the app makes, kept per user.
 */
class SpeakApi {

    static final int PAGE_SIZE = 10;
    /** The salt the app hashes a post id with for its share link. */
    static final String SHARE_SALT = "YOUR_SHARE_SALT";

    final JsonObject seed = StubServer.seed("speak");
    /** Posts by id, newest last; each a field map (community_id, classify_id, uid, title, content, ...). */
    final Map<Integer, Map<String, Object>> posts = new LinkedHashMap<Integer, Map<String, Object>>();
    /** Comments by id; each with comment_id, community_id, uid, content, create_time, images. */
    final Map<Integer, Map<String, Object>> comments = new LinkedHashMap<Integer, Map<String, Object>>();
    /** Post ids each uid has praised. */
    final Map<String, Set<Integer>> praises = new LinkedHashMap<String, Set<Integer>>();
    /** Report types as posted, by "uid: community_id". */
    final Map<String, String> reports = new LinkedHashMap<String, String>();

    SpeakApi(final StubServer s) {
        for (JsonElement e : seed.getAsJsonArray("posts")) {
            JsonObject p = e.getAsJsonObject();
            Map<String, Object> post = newPost(p.get("community_id").getAsInt(), p.get("classify_id").getAsInt(),
                    (String) s.userByMobile(p.get("mobile").getAsString()).get("uid"), p.get("title").getAsString(),
                    p.get("content").getAsString(), new ArrayList<Object>());
            post.put("is_top", p.get("is_top").getAsInt());
            post.put("is_essence", p.get("is_essence").getAsInt());
            post.put("beautiful", p.get("beautiful").getAsString());
        }
        for (JsonElement e : seed.getAsJsonArray("praises")) {
            JsonObject p = e.getAsJsonObject();
            praised((String) s.userByMobile(p.get("mobile").getAsString()).get("uid")).add(p.get("community_id").getAsInt());
        }

        s.on("/v3/banner/activitybanner", req -> {
            // a page of this server is named by its path in the seed (the second banner: post 5002's share page, unid = md5(5002 + SHARE_SALT))
            List<Object> list = new ArrayList<Object>();
            for (JsonElement e : seed.getAsJsonArray("banners")) {
                JsonObject b = e.getAsJsonObject().deepCopy();
                if (b.get("web_url").getAsString().startsWith("/")) {
                    b.addProperty("web_url", s.url() + b.get("web_url").getAsString());
                }
                list.add(b);
            }
            return StubServer.map("code", 0, "list", list);
        });

        s.on("/community/classify", req -> {
            List<Object> list = new ArrayList<Object>();
            for (JsonElement e : seed.getAsJsonArray("topics")) {
                JsonObject t = e.getAsJsonObject();
                List<Map<String, Object>> in = topicPosts(t.get("classify_id").getAsInt());
                list.add(StubServer.map("classify_id", t.get("classify_id").getAsInt(),
                        "classify_name", t.get("classify_name").getAsString(), "post_num", in.size(),
                        "community_title", in.isEmpty() ? "" : in.get(in.size() - 1).get("title"),
                        "classify_type", t.get("classify_type").getAsString(),
                        "image_url", t.get("image_url").getAsString(), "background_url", t.get("background_url").getAsString()));
            }
            return StubServer.map("code", 0, "list", list);
        });

        s.on("/community/classifydetail", req -> {
            JsonObject t = topic(req.intParam("classify_id", -1));
            if (t == null) {
                return StubServer.fail(1, "话题不存在");
            }
            int commentNum = 0;
            List<Map<String, Object>> in = topicPosts(t.get("classify_id").getAsInt());
            for (Map<String, Object> p : in) {
                commentNum += commentsOf((Integer) p.get("community_id")).size();
            }
            return StubServer.map("code", 0, "detail", StubServer.map("classify_name", t.get("classify_name").getAsString(),
                    "description", t.get("description").getAsString(), "comment_num", commentNum, "post_num", in.size(),
                    "icon", t.get("icon").getAsString()));
        });

        s.on("/community/list", req -> {
            List<Object> list = new ArrayList<Object>();
            for (Map<String, Object> p : page(newestFirst(topicPosts(req.intParam("classify_id", -1))), req.intParam("page", 1))) {
                list.add(listRow(s, p));
            }
            return StubServer.map("code", 0, "list", list);
        });

        s.on("/community/searchlist", req -> {
            String key = req.param("key", "");
            List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> p : newestFirst(topicPosts(req.intParam("classify_id", -1)))) {
                if (((String) p.get("title")).contains(key) || ((String) p.get("content")).contains(key)) {
                    found.add(p);
                }
            }
            List<Object> list = new ArrayList<Object>();
            for (Map<String, Object> p : page(found, req.intParam("page", 1))) {
                list.add(listRow(s, p));
            }
            return StubServer.map("code", 0, "count", found.size(), "list", list);
        });

        s.on("/community/addcommunity", req -> {
            String uid = req.uid();
            if (uid == null) {
                return StubServer.NO_SESSION;
            }
            String title = req.param("title", "").trim();
            String content = req.param("content", "").trim();
            if (title.isEmpty() || content.isEmpty() || topic(req.intParam("classify_id", -1)) == null) {
                return StubServer.fail(1, "标题或内容不能为空");
            }
            newPost(s.nextId(), req.intParam("classify_id", -1), uid, title, content, images(s, req));
            return StubServer.map("code", 0, "msg", "发表成功");
        });

        s.on("/v2/community/detail", req -> {
            Map<String, Object> p = posts.get(req.intParam("community_id", -1));
            if (p == null) {
                return StubServer.fail(1, "此内容不存在");
            }
            p.put("browse_num", (Integer) p.get("browse_num") + 1);
            Map<String, Object> author = s.users.get(p.get("uid"));
            String uid = req.uid();
            return StubServer.map("code", 0, "community_info", StubServer.map("community_id", p.get("community_id"),
                    "uid", p.get("uid"), "avatar", author.get("avatar"), "nickname", author.get("nickname"),
                    "beautiful", p.get("beautiful"), "is_favored", uid != null && praised(uid).contains(p.get("community_id")) ? 1 : 0,
                    "create_time", p.get("create_time"), "browse_num", p.get("browse_num"), "favor_num", favorNum(p),
                    "comment_num", commentsOf((Integer) p.get("community_id")).size(), "title", p.get("title"),
                    "content", p.get("content"), "images", p.get("images")));
        });

        s.on("/community/commentlist", req -> {
            List<Object> list = new ArrayList<Object>();
            for (Map<String, Object> c : page(commentsOf(req.intParam("community_id", -1)), req.intParam("page", 1))) {
                Map<String, Object> author = s.users.get(c.get("uid"));
                list.add(StubServer.map("comment_id", c.get("comment_id"), "uid", c.get("uid"), "avatar", author.get("avatar"),
                        "nickname", author.get("nickname"), "content", c.get("content"), "create_time", c.get("create_time"),
                        "images", c.get("images")));
            }
            return StubServer.map("code", 0, "list", list);
        });

        s.on("/v2/community/favor", req -> {
            String uid = req.uid();
            if (uid == null) {
                return StubServer.NO_SESSION;
            }
            Map<String, Object> p = posts.get(req.intParam("id", -1));
            if (p == null) {
                return StubServer.fail(1, "内容ID有误");
            }
            Integer id = (Integer) p.get("community_id");
            // type 1: the praise was taken back; 0: added
            int type = praised(uid).remove(id) ? 1 : 0;
            if (type == 0) {
                praised(uid).add(id);
            }
            return StubServer.map("code", 0, "total", favorNum(p), "type", type);
        });

        s.on("/community/addcommunitycomment", req -> {
            String uid = req.uid();
            if (uid == null) {
                return StubServer.NO_SESSION;
            }
            String content = req.param("content", "").trim();
            if (!posts.containsKey(req.intParam("community_id", -1)) || content.isEmpty()) {
                return StubServer.map("code", 1, "data", StubServer.map("msg", "回复失败"));
            }
            int id = s.nextId();
            Map<String, Object> c = StubServer.map("comment_id", id, "community_id", req.intParam("community_id", -1),
                    "uid", uid, "content", content, "create_time", now(), "images", images(s, req));
            comments.put(id, c);
            posts.get(c.get("community_id")).put("update_time", String.valueOf(System.currentTimeMillis()));
            return StubServer.map("code", 0, "data", StubServer.map("msg", "回复成功"));
        });

        s.on("/community/deletecommunity", req -> {
            String uid = req.uid();
            if (uid == null) {
                return StubServer.NO_SESSION;
            }
            Map<String, Object> p = posts.get(req.intParam("community_id", -1));
            if (p == null) {
                return StubServer.fail(1, "此内容不存在");
            }
            if (!uid.equals(p.get("uid"))) {
                return StubServer.fail(2, "您没有此内容的执行权限");
            }
            posts.remove(p.get("community_id"));
            return StubServer.map("code", 0, "msg", "删除成功");
        });

        s.on("/community/deletecomment", req -> {
            String uid = req.uid();
            if (uid == null) {
                return StubServer.NO_SESSION;
            }
            Map<String, Object> c = comments.get(req.intParam("comment_id", -1));
            if (c == null) {
                return StubServer.fail(1, "此内容不存在");
            }
            if (!uid.equals(c.get("uid"))) {
                return StubServer.fail(2, "您没有此内容的执行权限");
            }
            comments.remove(c.get("comment_id"));
            return StubServer.ok();
        });

        s.on("/community/mylist", req -> {
            String uid = req.uid();
            if (uid == null) {
                return StubServer.NO_SESSION;
            }
            List<Map<String, Object>> mine = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> p : posts.values()) {
                if (uid.equals(p.get("uid"))) {
                    mine.add(p);
                }
            }
            return myRows(s, page(newestFirst(mine), req.intParam("page", 1)));
        });

        s.on("/v2/community/myfavor", req -> {
            String uid = req.uid();
            if (uid == null) {
                return StubServer.NO_SESSION;
            }
            List<Map<String, Object>> liked = new ArrayList<Map<String, Object>>();
            for (Integer id : praised(uid)) {
                if (posts.containsKey(id)) {
                    liked.add(posts.get(id));
                }
            }
            return myRows(s, page(newestFirst(liked), req.intParam("page", 1)));
        });

        s.on("/community/reportcommunity", req -> {
            if (req.uid() == null) {
                return StubServer.NO_SESSION;
            }
            // code 2: this user has reported this post already
            if (reports.putIfAbsent(req.uid() + ": " + req.param("community_id"), req.param("type")) != null) {
                return StubServer.fail(2, "repeat");
            }
            return StubServer.ok();
        });

        s.on("/v1/community/share", req -> {
            for (Map<String, Object> p : posts.values()) {
                if (StubServer.md5(p.get("community_id") + SHARE_SALT).equals(req.param("unid"))) {
                    return "<html><body><h1>" + p.get("title") + "</h1><p>" + p.get("content") + "</p></body></html>";
                }
            }
            return "<html><body><p>帖子不存在</p></body></html>";
        });
    }

    private Map<String, Object> newPost(int id, int classifyId, String uid, String title, String content, List<Object> images) {
        Map<String, Object> p = StubServer.map("community_id", id, "classify_id", classifyId, "uid", uid, "title", title,
                "content", content, "images", images, "is_top", 0, "is_essence", 0, "beautiful", "0", "browse_num", 0,
                "create_time", now(), "update_time", String.valueOf(System.currentTimeMillis()));
        posts.put(id, p);
        return p;
    }

    private static String now() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date());
    }

    /** The uploaded files as ImagesInfo maps, each kept in the experts' picture store and named by its address there. */
    private static List<Object> images(StubServer s, StubServer.Request req) {
        List<Object> images = new ArrayList<Object>();
        for (byte[] file : new TreeMap<String, byte[]>(req.files).values()) { // upfile1, upfile2, ... in order
            images.add(StubServer.map("origin_url", s.experts.keepImage(file)));
        }
        return images;
    }

    private JsonObject topic(int id) {
        for (JsonElement e : seed.getAsJsonArray("topics")) {
            if (e.getAsJsonObject().get("classify_id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private List<Map<String, Object>> topicPosts(int classifyId) {
        List<Map<String, Object>> in = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> p : posts.values()) {
            if (((Integer) p.get("classify_id")) == classifyId) {
                in.add(p);
            }
        }
        return in;
    }

    private static List<Map<String, Object>> newestFirst(List<Map<String, Object>> list) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>(list);
        java.util.Collections.reverse(out);
        return out;
    }

    private static <T> List<T> page(List<T> all, int page) {
        int from = Math.max(0, (page - 1) * PAGE_SIZE);
        return from >= all.size() ? new ArrayList<T>() : new ArrayList<T>(all.subList(from, Math.min(all.size(), from + PAGE_SIZE)));
    }

    private List<Map<String, Object>> commentsOf(int communityId) {
        List<Map<String, Object>> of = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> c : comments.values()) {
            if (((Integer) c.get("community_id")) == communityId) {
                of.add(c);
            }
        }
        return of;
    }

    private Set<Integer> praised(String uid) {
        Set<Integer> set = praises.get(uid);
        if (set == null) {
            set = new LinkedHashSet<Integer>();
            praises.put(uid, set);
        }
        return set;
    }

    private int favorNum(Map<String, Object> p) {
        int n = 0;
        for (Set<Integer> set : praises.values()) {
            if (set.contains(p.get("community_id"))) {
                n++;
            }
        }
        return n;
    }

    /** A row of /community/list and /community/searchlist (ids and counts as strings where the app reads them so). */
    private Map<String, Object> listRow(StubServer s, Map<String, Object> p) {
        return StubServer.map("community_id", String.valueOf(p.get("community_id")), "title", p.get("title"),
                "nickname", s.users.get(p.get("uid")).get("nickname"),
                "comment_num", String.valueOf(commentsOf((Integer) p.get("community_id")).size()),
                "favor_num", favorNum(p), "post_num", p.get("browse_num"), "update_time", p.get("update_time"),
                "is_top", String.valueOf(p.get("is_top")), "is_essence", String.valueOf(p.get("is_essence")));
    }

    /** An answer of /community/mylist and /v2/community/myfavor. */
    private Map<String, Object> myRows(StubServer s, List<Map<String, Object>> ps) {
        List<Object> list = new ArrayList<Object>();
        for (Map<String, Object> p : ps) {
            JsonObject t = topic((Integer) p.get("classify_id"));
            list.add(StubServer.map("community_id", p.get("community_id"), "classify_name", t.get("classify_name").getAsString(),
                    "title", p.get("title"), "nickname", s.users.get(p.get("uid")).get("nickname"),
                    "browse_num", p.get("browse_num"), "comment_num", commentsOf((Integer) p.get("community_id")).size(),
                    "favor_num", favorNum(p), "is_top", p.get("is_top"), "is_essence", p.get("is_essence")));
        }
        return StubServer.map("code", 0, "list", list);
    }
}
