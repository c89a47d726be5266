package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Seed data (stubs/server/seed.json) indexed by id, plus everything the server learns while it runs. */
final class State {
    /** An uploaded image, served back at files/uploads/&lt;id&gt;. */
    static final class Upload {
        final String contentType;
        final byte[] data;

        Upload(String contentType, byte[] data) {
            this.contentType = contentType;
            this.data = data;
        }
    }

    /** What one user has done. */
    static final class UserData {
        /** question id -> {answer, right, time, subject_id}: the last answer given. */
        final Map<String, JsonObject> answers = new LinkedHashMap<>();
        final Set<String> wrong = new LinkedHashSet<>();
        final Set<String> favorites = new LinkedHashSet<>();
        /** "v:&lt;short video id&gt;" or "c:&lt;comment id&gt;". */
        final Set<String> likes = new HashSet<>();
        /** gifts_goods_id received. */
        final Set<String> gifts = new HashSet<>();
        /** question bank class ids unlocked by sharing. */
        final Set<String> unlocked = new HashSet<>();
        /** lesson id -> progress record. */
        final Map<String, JsonObject> progress = new LinkedHashMap<>();
        /** work id -> question id -> answer. */
        final Map<String, Map<String, String>> work = new HashMap<>();
        /** radio id -> {status, play_time, parent_id, time}. */
        final Map<String, JsonObject> radio = new HashMap<>();
        String previous;
        String deviceId, deviceType;
    }

    final JsonObject seed;
    final long started = System.currentTimeMillis();
    final SecureRandom random = new SecureRandom();
    private int nextId = 100000;
    private int nextUserId = 1001;

    final Map<String, JsonObject> users = new LinkedHashMap<>();
    final Map<String, UserData> userData = new HashMap<>();
    /** token -> user id. */
    final Map<String, String> tokens = new LinkedHashMap<>();
    /** mobile -> last code issued (SMS login/register/bind and card verification). */
    final Map<String, String> codes = new HashMap<>();

    final Map<String, JsonObject> teachers = new LinkedHashMap<>();
    final Map<String, JsonObject> courses = new LinkedHashMap<>();
    final Map<String, JsonObject> subjects = new LinkedHashMap<>();
    final Map<String, JsonObject> stages = new LinkedHashMap<>();
    final Map<String, JsonObject> lessons = new LinkedHashMap<>();
    final Map<String, JsonObject> docs = new LinkedHashMap<>();
    final Map<String, JsonObject> goods = new LinkedHashMap<>();
    final Map<String, JsonObject> questions = new LinkedHashMap<>();
    final Map<String, JsonObject> qbClasses = new LinkedHashMap<>();
    final Map<String, JsonObject> qbSubjects = new LinkedHashMap<>();
    final Map<String, JsonObject> testPapers = new LinkedHashMap<>();
    final Map<String, JsonObject> works = new LinkedHashMap<>();
    final Map<String, JsonObject> radios = new LinkedHashMap<>();
    final Map<String, JsonObject> shortVideos = new LinkedHashMap<>();
    final Map<String, JsonObject> freeFiles = new LinkedHashMap<>();
    final Map<String, JsonObject> articles = new LinkedHashMap<>();
    final Map<String, JsonObject> cards = new LinkedHashMap<>();
    final Map<String, Integer> fileSizes = new LinkedHashMap<>();
    final List<JsonObject> svComments;
    final List<JsonObject> svNotices;
    final List<JsonObject> questionComments;
    final List<JsonObject> adverts;
    final List<JsonObject> schedule;
    final List<JsonObject> hotSearch;
    final JsonObject qb;
    final JsonObject gift;

    final List<JsonObject> examResults = new ArrayList<>();
    final List<JsonObject> feedback = new ArrayList<>();
    final List<JsonObject> shares = new ArrayList<>();
    /** card code -> user id that used it. */
    final Map<String, String> usedCards = new HashMap<>();
    final Map<String, Upload> uploads = new LinkedHashMap<>();

    State(File seedFile) throws IOException {
        seed = new JsonParser().parse(new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonObject t : J.objs(seed, "teachers")) teachers.put(J.s(t, "id"), t);
        for (JsonObject u : J.objs(seed, "users")) users.put(J.s(u, "userid"), u);
        for (JsonObject c : J.objs(seed, "courses")) {
            String cid = J.s(c, "course_id");
            courses.put(cid, c);
            for (JsonObject s : J.objs(c, "subjects")) {
                s.addProperty("course_id", cid);
                subjects.put(J.s(s, "chapter_id"), s);
                for (JsonObject st : J.objs(s, "stages")) {
                    st.addProperty("course_id", cid);
                    st.addProperty("subject_id", J.s(s, "chapter_id"));
                    stages.put(J.s(st, "id"), st);
                    for (JsonObject l : J.objs(st, "lessons")) {
                        l.addProperty("course_id", cid);
                        l.addProperty("subject_id", J.s(s, "chapter_id"));
                        l.addProperty("stage_id", J.s(st, "id"));
                        if (l.has("start_in_minutes")) {
                            long start = started + J.i(l, "start_in_minutes", 0) * 60000L;
                            l.addProperty("start_millis", start);
                            l.addProperty("end_millis", start + J.i(l, "duration_minutes", 60) * 60000L);
                        }
                        lessons.put(J.s(l, "id"), l);
                    }
                    for (JsonObject d : J.objs(st, "docs")) {
                        d.addProperty("course_id", cid);
                        d.addProperty("stage_id", J.s(st, "id"));
                        docs.put(J.s(d, "id"), d);
                    }
                }
            }
        }
        for (JsonObject g : J.objs(seed, "goods")) {
            goods.put(J.s(g, "id"), g);
            for (String k : new String[]{"collage", "ticket"}) {
                if (g.has(k)) {
                    JsonObject o = g.getAsJsonObject(k);
                    o.addProperty("start_time", String.valueOf(started / 1000 - 86400));
                    o.addProperty("end_time", String.valueOf(started / 1000 + J.i(o, "days", 7) * 86400L));
                }
            }
        }
        for (JsonObject q : J.objs(seed, "questions")) questions.put(J.s(q, "id"), q);
        qb = seed.getAsJsonObject("question_bank");
        for (JsonObject c : J.objs(qb, "classes")) {
            qbClasses.put(J.s(c, "id"), c);
            for (JsonObject s : J.objs(c, "subjects")) {
                s.addProperty("class_id", J.s(c, "id"));
                qbSubjects.put(J.s(s, "id"), s);
            }
        }
        for (JsonObject t : J.objs(qb, "test_papers")) testPapers.put(J.s(t, "test_id"), t);
        for (JsonObject w : J.objs(seed, "works")) works.put(J.s(w, "work_id"), w);
        for (JsonObject r : J.objs(seed, "radios")) radios.put(J.s(r, "id"), r);
        for (JsonObject v : J.objs(seed, "short_videos")) shortVideos.put(J.s(v, "id"), v);
        for (JsonObject f : J.objs(seed, "free_files")) freeFiles.put(J.s(f, "id"), f);
        for (JsonObject a : J.objs(seed, "articles")) articles.put(J.s(a, "id"), a);
        for (JsonObject c : J.objs(seed, "cards")) cards.put(J.s(c, "card_code").toUpperCase(), c);
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("files").entrySet()) {
            fileSizes.put(e.getKey(), e.getValue().getAsInt());
        }
        svComments = J.objs(seed, "short_video_comments");
        svNotices = J.objs(seed, "short_video_notices");
        questionComments = J.objs(seed, "question_comments");
        adverts = J.objs(seed, "adverts");
        for (JsonObject a : adverts) {
            long s = started + J.i(a, "start_days", -1) * 86400000L, e = started + J.i(a, "end_days", 30) * 86400000L;
            a.addProperty("start_time", J.time(s));
            a.addProperty("end_time", J.time(e));
            a.addProperty("startTime", String.valueOf(s / 1000));
            a.addProperty("endTime", String.valueOf(e / 1000));
            a.addProperty("start_millis", s);
            a.addProperty("end_millis", e);
        }
        schedule = J.objs(seed, "schedule");
        hotSearch = J.objs(seed, "hot_search");
        gift = seed.getAsJsonObject("gift_activity");
        gift.addProperty("start_time", String.valueOf(started / 1000 + J.i(gift, "start_days", -1) * 86400L));
        gift.addProperty("end_time", String.valueOf(started / 1000 + J.i(gift, "end_days", 30) * 86400L));
    }

    static File locateSeed() {
        String prop = System.getProperty("stubserver.seed");
        File f = prop != null ? new File(prop) : new File("stubs/server/seed.json");
        if (!f.isFile()) throw new IllegalStateException("seed file not found: " + f.getAbsolutePath()
                + " (run from the project root or set -Dstubserver.seed=<path>)");
        return f;
    }

    synchronized String newId() {
        return String.valueOf(nextId++);
    }

    String randomDigits(int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) b.append(random.nextInt(10));
        return b.toString();
    }

    String issueToken(String userId) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < 32; i++) b.append(Integer.toHexString(random.nextInt(16)));
        tokens.put(b.toString(), userId);
        return b.toString();
    }

    JsonObject userByToken(String token) {
        if (J.empty(token)) return null;
        String id = tokens.get(token.trim());
        return id == null ? null : users.get(id);
    }

    JsonObject userByMobile(String mobile) {
        if (J.empty(mobile)) return null;
        for (JsonObject u : users.values()) if (mobile.equals(J.s(u, "mobile"))) return u;
        return null;
    }

    JsonObject userByOpenid(String openid) {
        if (J.empty(openid)) return null;
        for (JsonObject u : users.values()) if (openid.equals(J.s(u, "openid"))) return u;
        return null;
    }

    /** A user named by id or, failing that, by mobile. */
    JsonObject userByIdOrMobile(String key) {
        if (J.empty(key)) return null;
        JsonObject u = users.get(key.trim());
        return u != null ? u : userByMobile(key.trim());
    }

    JsonObject newUser(String mobile, String password, String openid, String nickname) {
        String id = String.valueOf(nextUserId++);
        while (users.containsKey(id)) id = String.valueOf(nextUserId++);
        JsonObject u = J.o("userid", id, "username", mobile == null ? "wx_" + openid : mobile, "mobile", mobile == null ? "" : mobile,
                "password", password == null ? "" : password, "nickname", nickname, "email", "", "avatar", "", "sex", "0",
                "openid", openid == null ? "" : openid, "wechat_nickname", openid == null ? "" : nickname,
                "expire", J.date(started + 365L * 86400000L), "courses", new JsonArray());
        users.put(id, u);
        return u;
    }

    UserData ud(String userId) {
        UserData d = userData.get(userId);
        if (d == null) userData.put(userId, d = new UserData());
        return d;
    }

    boolean owns(JsonObject user, String courseId) {
        return user != null && J.strs(user, "courses").contains(courseId);
    }

    void grantCourse(JsonObject user, String courseId) {
        if (!owns(user, courseId)) user.getAsJsonArray("courses").add(courseId);
    }

    List<JsonObject> ownedCourses(JsonObject user) {
        List<JsonObject> l = new ArrayList<>();
        for (String id : J.strs(user, "courses")) if (courses.containsKey(id)) l.add(courses.get(id));
        return l;
    }

    JsonObject goodsOfCourse(String courseId) {
        for (JsonObject g : goods.values()) if (courseId.equals(J.s(g, "course_id"))) return g;
        return null;
    }

    List<JsonObject> teachersOf(JsonObject o) {
        List<JsonObject> l = new ArrayList<>();
        for (String id : J.strs(o, "teachers")) if (teachers.containsKey(id)) l.add(teachers.get(id));
        return l;
    }

    /** Normalised answer: letters sorted for choice questions, trimmed text otherwise. */
    static String norm(JsonObject q, String answer) {
        if (answer == null) return "";
        int type = J.i(q, "type", 1);
        if (type >= 5) return answer.replaceAll("\\s+", "").toLowerCase();
        char[] c = answer.toUpperCase().replaceAll("[^A-Z]", "").toCharArray();
        java.util.Arrays.sort(c);
        return new String(c);
    }

    static boolean isRight(JsonObject q, String answer) {
        return !J.empty(answer) && norm(q, answer).equals(norm(q, J.s(q, "answer")));
    }

    /** Records an answer for a user: last answer per question, wrong-book upkeep. Returns whether it was right. */
    boolean recordAnswer(String userId, JsonObject q, String answer, String source) {
        boolean right = isRight(q, answer);
        UserData d = ud(userId);
        d.answers.put(J.s(q, "id"), J.o("answer", answer, "right", right, "time", System.currentTimeMillis(),
                "subject_id", J.s(q, "subject_id"), "source", source));
        if (!right) d.wrong.add(J.s(q, "id"));
        return right;
    }
}
