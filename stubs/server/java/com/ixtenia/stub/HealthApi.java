/*
 * Keeps each user's saved health values in memory, one entry per measure and local day, so a
 * second save on the same day replaces the first. The record endpoint writes them, and the day,
 * curve, list and analysis endpoints read them back with trend, offset and range fields worked out
 * from each field's fixed range. The static records map is shared with other classes, and readers
 * lock on HealthApi.class around days(), which creates empty entries as it goes. The curve walks
 * days oldest first, while the list (ten per page) and the analysis walk them newest first.
 */
package com.ixtenia.stub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The stand-in server's endpoints for the app's health records: each value the app saves
 * (/v4/health/record) is kept per user, day and measure, and the day, curve, history and analysis
 * endpoints answer from those values and each measure's standard range.
 * Measures (the app's server types): 1 mother weight, 2 blood pressure, 3 baby head, 4 baby height,
 * 5 baby weight.
 */
class HealthApi {

    /** Saved values: uid → type → day (s, local midnight) → field → value as posted. */
    static final Map<String, Map<Integer, TreeMap<Long, Map<String, String>>>> records =
            new LinkedHashMap<String, Map<Integer, TreeMap<Long, Map<String, String>>>>();

    /** The value fields of each type, in the order the curve and list use. */
    private static String[] fields(int type) {
        switch (type) {
            case 1: return new String[] { "mama_weight" };
            case 2: return new String[] { "mama_lbp", "mama_hbp" };
            case 3: return new String[] { "baby_hc" };
            case 4: return new String[] { "baby_height" };
            case 5: return new String[] { "baby_weight" };
            default: return new String[0];
        }
    }

    /** Standard range [min, max] of a field. */
    private static float[] range(String field) {
        switch (field) {
            case "mama_weight": return new float[] { 40, 85 };
            case "mama_lbp": return new float[] { 60, 90 };
            case "mama_hbp": return new float[] { 90, 140 };
            case "baby_hc": return new float[] { 30, 55 };
            case "baby_height": return new float[] { 40, 90 };
            default: return new float[] { 2.5f, 12 };
        }
    }

    private static final String[] NAMES = { "", "体重", "血压", "头围", "身长", "体重" };

    /** The saved days of one user's measure, oldest first (never null). */
    static synchronized TreeMap<Long, Map<String, String>> days(String uid, int type) {
        Map<Integer, TreeMap<Long, Map<String, String>>> byType = records.get(uid);
        if (byType == null) {
            byType = new LinkedHashMap<Integer, TreeMap<Long, Map<String, String>>>();
            records.put(uid, byType);
        }
        TreeMap<Long, Map<String, String>> days = byType.get(type);
        if (days == null) {
            days = new TreeMap<Long, Map<String, String>>();
            byType.put(type, days);
        }
        return days;
    }

    /** Local midnight of a time in seconds. */
    static long day(long seconds) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(seconds * 1000);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis() / 1000;
    }

    private static float num(String v) {
        try {
            return Float.parseFloat(v);
        } catch (Exception e) {
            return 0;
        }
    }

    /** -1 below the standard range, 0 inside it, 1 above it. */
    private static int trend(String field, float v) {
        float[] r = range(field);
        return v < r[0] ? -1 : v > r[1] ? 1 : 0;
    }

    /** How far the value lies outside the standard range (0 inside it), one decimal. */
    private static float offset(String field, float v) {
        float[] r = range(field);
        float d = v < r[0] ? r[0] - v : v > r[1] ? v - r[1] : 0;
        return Math.round(d * 10) / 10f;
    }

    private static List<Float> list(float[] r) {
        List<Float> l = new ArrayList<Float>();
        l.add(r[0]);
        l.add(r[1]);
        return l;
    }

    /** The ranges under the keys the app reads: sta, or lsta and hsta for blood pressure. */
    private static void putRanges(Map<String, Object> m, int type) {
        if (type == 2) {
            m.put("lsta", list(range("mama_lbp")));
            m.put("hsta", list(range("mama_hbp")));
        } else if (fields(type).length > 0) {
            m.put("sta", list(range(fields(type)[0])));
        }
    }

    /** One day's values with their trend and offset, under the keys the app reads. */
    private static Map<String, Object> dayData(int type, Map<String, String> values) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        putRanges(m, type);
        StringBuilder desc = new StringBuilder();
        for (String f : fields(type)) {
            String v = values == null ? "0" : values.get(f);
            m.put(f, v == null ? "0" : v);
            float n = num(v);
            String prefix = type != 2 ? "" : f.equals("mama_lbp") ? "l" : "h";
            m.put(prefix + "trend", trend(f, n));
            m.put(prefix + "offset", String.valueOf(offset(f, n)));
            if (values != null && n > 0) {
                String name = type != 2 ? NAMES[type] : f.equals("mama_lbp") ? "低压" : "高压";
                int t = trend(f, n);
                desc.append(name).append(t == 0 ? "在标准范围内。" : t > 0 ? "高于标准范围。" : "低于标准范围。");
            }
        }
        m.put("description", values == null ? "这一天还没有" + NAMES[type] + "记录。" : desc.toString());
        return m;
    }

    HealthApi(StubServer s) {
        s.on("/v4/health/record", req -> {
            if (req.uid() == null) {
                return StubServer.NO_SESSION;
            }
            int type = req.intParam("type", 0);
            long date = Long.parseLong(req.param("date", "0"));
            Map<String, String> values = new LinkedHashMap<String, String>();
            for (String f : fields(type)) {
                if (req.param(f) == null) {
                    return StubServer.fail(1, "缺少" + f);
                }
                values.put(f, req.param(f));
            }
            if (values.isEmpty()) {
                return StubServer.fail(1, "类型错误");
            }
            synchronized (HealthApi.class) {
                days(req.uid(), type).put(day(date), values);
            }
            return StubServer.ok();
        });
        s.on("/v4/health/data", req -> {
            if (req.uid() == null) {
                return StubServer.NO_SESSION;
            }
            int type = req.intParam("type", 0);
            Map<String, String> values;
            synchronized (HealthApi.class) {
                values = days(req.uid(), type).get(day(Long.parseLong(req.param("date", "0"))));
            }
            return StubServer.map("code", 0, "havaRecord", values == null ? 0 : 1,
                    "data", StubServer.GSON.toJson(dayData(type, values)));
        });
        s.on("/v4/health/curve", req -> {
            if (req.uid() == null) {
                return StubServer.NO_SESSION;
            }
            int type = req.intParam("type", 0);
            List<List<Object>> points = new ArrayList<List<Object>>();
            float first = 0, last = 0;
            synchronized (HealthApi.class) {
                for (Map.Entry<Long, Map<String, String>> e : days(req.uid(), type).entrySet()) {
                    List<Object> p = new ArrayList<Object>();
                    if (type == 2) {
                        // 低压、高压、日期
                        p.add(num(e.getValue().get("mama_lbp")));
                        p.add(num(e.getValue().get("mama_hbp")));
                    } else {
                        // 标准上限、用户值、标准下限、日期
                        String f = fields(type)[0];
                        float v = num(e.getValue().get(f));
                        p.add(range(f)[1]);
                        p.add(v);
                        p.add(range(f)[0]);
                        if (points.isEmpty()) {
                            first = v;
                        }
                        last = v;
                    }
                    p.add(e.getKey());
                    points.add(p);
                }
            }
            return StubServer.map("code", 0, "list", points, "increment", Math.round((last - first) * 10) / 10f);
        });
        s.on("/v4/health/list", req -> {
            Map<String, Object> user = req.user();
            if (user == null) {
                return StubServer.NO_SESSION;
            }
            int type = req.intParam("type", 0);
            int page = Math.max(1, req.intParam("page", 1));
            List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
            synchronized (HealthApi.class) {
                for (Map.Entry<Long, Map<String, String>> e : days(req.uid(), type).descendingMap().entrySet()) {
                    Map<String, Object> item = new LinkedHashMap<String, Object>();
                    item.put("type", type);
                    item.put("date", e.getKey());
                    item.put("date_format", new SimpleDateFormat("yyyy-MM-dd").format(new Date(e.getKey() * 1000)));
                    item.put("date_str", age(user, e.getKey()));
                    putRanges(item, type);
                    for (String f : fields(type)) {
                        float v = num(e.getValue().get(f));
                        item.put(f, v);
                        item.put(f + "_trend", trend(f, v));
                        item.put(f + "_offset", offset(f, v));
                    }
                    all.add(item);
                }
            }
            int size = 10;
            int from = Math.min(all.size(), (page - 1) * size);
            return StubServer.map("code", 0, "totalPage", (all.size() + size - 1) / size, "currentPage", page,
                    "list", all.subList(from, Math.min(all.size(), from + size)));
        });
        s.on("/v4/health/healthAnalyze", req -> {
            Map<String, Object> user = req.user();
            if (user == null) {
                return StubServer.NO_SESSION;
            }
            int type = req.intParam("type", 0);
            String[] fs = fields(type);
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            String curDescription = "";
            float first = 0, last = 0;
            synchronized (HealthApi.class) {
                for (Map.Entry<Long, Map<String, String>> e : days(req.uid(), type).descendingMap().entrySet()) {
                    // 血压：record 为低压，add 为高压；其余：record 为数值，add 为与前一次记录的差
                    String main = fs[0];
                    float v = num(e.getValue().get(main));
                    Map.Entry<Long, Map<String, String>> before = days(req.uid(), type).lowerEntry(e.getKey());
                    String add = type == 2 ? e.getValue().get("mama_hbp")
                            : String.valueOf(before == null ? 0 : Math.round((v - num(before.getValue().get(main))) * 10) / 10f);
                    String field = type == 2 && trend("mama_lbp", v) == 0 ? "mama_hbp" : main;
                    int t = trend(field, num(e.getValue().get(field)));
                    list.add(StubServer.map("date", age(user, e.getKey()).replaceAll("\\D", ""), "add", add,
                            "record", e.getValue().get(main), "tip", t == 0 ? "正常" : t > 0 ? "偏高" : "偏低",
                            "status", t + 2, "description", dayData(type, e.getValue()).get("description")));
                    if (curDescription.isEmpty()) {
                        curDescription = type == 2 ? e.getValue().get("mama_lbp") + "/" + e.getValue().get("mama_hbp")
                                : e.getValue().get(main);
                        last = v;
                    }
                    first = v;
                }
            }
            Map<String, Object> data = StubServer.map("list", list, "curDescription", curDescription,
                    "curAdd", String.valueOf(Math.round((last - first) * 10) / 10f));
            return StubServer.map("code", 0, "data", StubServer.GSON.toJson(data));
        });
    }

    /** The pregnancy week ("孕N周") or the baby's age in months ("N个月") on a day. */
    private static String age(Map<String, Object> user, long day) {
        boolean pregnant = "1".equals(String.valueOf(user.getOrDefault("mother_status", "1")));
        long ref = (long) num(String.valueOf(user.getOrDefault(pregnant ? "due_date" : "birthday", "0")));
        if (ref > 100000000000L) {
            ref /= 1000;
        }
        if (pregnant) {
            // as the app's calendar counts: day 280 is the due date's day, week = day / 7
            long week = ref == 0 ? 0 : (280 - Math.round((day(ref) - day) / 86400.0)) / 7;
            return "孕" + Math.max(0, week) + "周";
        }
        long months = ref == 0 ? 0 : (day - ref) / (30 * 86400L);
        return Math.max(0, months) + "个月";
    }
}
