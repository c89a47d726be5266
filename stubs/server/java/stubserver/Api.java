/*
 * Answers every request from in-memory state kept in State, under one lock on that state per
 * request. It calls no outside service: text-message codes, WeChat logins and video play auths are
 * all made up locally.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Routes each ApiService path to a handler that computes the reply from the request and the state.
 * Replies are {code, msg, data}; code 200 is success, 400 a refused request (Chinese msg), 1004 a
 * course not bought (data holds goods_id and redirect_url), and a missing or unknown token on a path
 * that needs a login gets HTTP 401 with code 401.
 */
final class Api {
    static final int OK = 200, FAIL = 400, UNAUTHORIZED = 401, NOT_BOUGHT = 1004;
    static final int PAGE_SIZE = 10;

    /** An HTTP reply: status and JSON text. */
    static final class Reply {
        final int status;
        final String body;

        Reply(int status, String body) {
            this.status = status;
            this.body = body;
        }
    }

    /** Ends a handler with a failure reply. */
    static final class ApiError extends RuntimeException {
        final int status, code;
        final Object data;

        ApiError(int status, int code, String msg, Object data) {
            super(msg);
            this.status = status;
            this.code = code;
            this.data = data;
        }
    }

    private final State st;
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    Api(State st) {
        this.st = st;
    }

    Reply handle(Req r, String base) {
        JsonObject body;
        int status = 200;
        try {
            synchronized (st) {
                body = route(r);
            }
        } catch (ApiError e) {
            status = e.status;
            body = J.o("code", e.code, "msg", e.getMessage(), "data", e.data);
        } catch (RuntimeException e) {
            status = 500;
            body = J.o("code", 500, "msg", "服务器内部错误: " + e, "data", null);
        }
        return new Reply(status, gson.toJson(body).replace("{base}", base));
    }

    // ---------------------------------------------------------------- replies and guards

    private static JsonObject ok(Object data) {
        return ok(data, "success");
    }

    private static JsonObject ok(Object data, String msg) {
        return J.o("code", OK, "msg", msg, "data", data);
    }

    private static ApiError fail(String msg) {
        return new ApiError(200, FAIL, msg, null);
    }

    private JsonObject user(Req r) {
        JsonObject u = st.userByToken(r.header("token"));
        if (u == null) throw new ApiError(401, UNAUTHORIZED, J.empty(r.header("token")) ? "请先登录" : "登录已失效，请重新登录", null);
        return u;
    }

    private JsonObject optUser(Req r) {
        return st.userByToken(r.header("token"));
    }

    private State.UserData ud(JsonObject u) {
        return u == null ? null : st.ud(J.s(u, "userid"));
    }

    private void mustOwn(JsonObject u, String courseId) {
        if (st.owns(u, courseId)) return;
        JsonObject g = st.goodsOfCourse(courseId);
        String gid = g == null ? "" : J.s(g, "id");
        throw new ApiError(200, NOT_BOUGHT, "您还未购买该课程", J.o("goods_id", gid, "redirect_url", "{base}goods/" + gid));
    }

    private static void checkMobile(String mobile) {
        if (mobile == null || !mobile.trim().matches("1\\d{10}")) throw fail("请输入正确的手机号");
    }

    private void checkCode(String mobile, String code) {
        String issued = st.codes.get(mobile);
        if (J.empty(code)) throw fail("请输入验证码");
        if (issued == null || !issued.equals(code.trim())) throw fail("验证码错误或已失效");
    }

    /** Laravel-style page of items (PageBean). */
    private static JsonObject page(List<? extends JsonElement> all, int page, int size, String path) {
        if (page < 1) page = 1;
        if (size < 1) size = PAGE_SIZE;
        int total = all.size(), last = Math.max(1, (total + size - 1) / size);
        int from = Math.min(total, (page - 1) * size), to = Math.min(total, from + size);
        return J.o("current_page", String.valueOf(page), "from", total == 0 ? null : String.valueOf(from + 1),
                "last_page", String.valueOf(last),
                "next_page_url", page < last ? "{base}" + path + "?page=" + (page + 1) : null,
                "per_page", String.valueOf(size),
                "prev_page_url", page > 1 ? "{base}" + path + "?page=" + (page - 1) : null,
                "to", total == 0 ? null : String.valueOf(to), "total", String.valueOf(total),
                "data", J.arr(all.subList(from, to)));
    }

    /** The paging shape of the short video endpoints. */
    private static JsonObject page2(List<? extends JsonElement> all, int page, int size, String path) {
        JsonObject p = page(all, page, size, path);
        return J.o("total", p.get("total"), "current", p.get("current_page"), "last", p.get("last_page"),
                "num", String.valueOf(p.getAsJsonArray("data").size()), "next_url", p.get("next_page_url"),
                "prev_url", p.get("prev_page_url"), "data", p.get("data"));
    }

    // ---------------------------------------------------------------- routing

    private JsonObject route(Req r) {
        String p = r.path;
        switch (p) {
            // user
            case "api/loginUser": return loginByPassword(r);
            case "api/loginMobile": return loginByMobile(r);
            case "api/appSendsms": return sendSms(r);
            // Unlike the WeChat OAuth flow, this stub sends no authorization code to WeChat to
            // exchange for an openid. wechatLogin and wechatBind take the openid straight from the
            // code through openid(), so only codes written as wx_ followed by the id are accepted.
            case "appWechatLogin": return wechatLogin(r);
            case "appWechatBinding": return wechatBind(r);
            case "ApiBindMobile": return bindMobile(r);
            case "api/register": return register(r);
            case "v1/user/editUserInfo": return editUserInfo(r);
            case "v1/user/getUserInfo": return ok(userInfo(user(r)));
            case "v1/uploadImg": return uploadImage(r);
            case "v1/user/updateDiviceInfo": return updateDevice(r);
            case "v1/user/logoutByTokenSDK": return logout(r);
            // courses
            case "v1/course": return courseList(r);
            case "v1/course/not_expire": return notExpire(r);
            case "v1/course/schedule": return schedule(r);
            case "v1/question_bank_course_id": return ok(J.o("course_id", J.s(st.qb, "course_id")));
            case "v1/progress": return saveProgress(r);
            case "v1/course/record": return courseRecord(r);
            case "v1/live/notice": return liveNotice(r);
            case "v1/video/previous": return previousVideo(r);
            case "v1/video/del_previous": return deletePrevious(r);
            case "v1/appversion/android": return appVersion();
            case "v1/doc": return docList(r);
            case "v1/searchHot": return searchHot();
            case "v1/searchKeyword": return search(r);
            case "ask/relatedQuery": return relatedQuery(r);
            case "v1/course/ad": return adverts(r);
            case "v1/course/guess": return guess(r);
            case "v1/course/nice": return niceCourses(r);
            case "v1/category/navbar": return navbar();
            case "v1/category/goods": return categoryGoods(r);
            case "v1/article": return articleList(r);
            case "v1/articleInfo": return articleInfo(r);
            case "v1/file": return fileList(r);
            // exercise
            case "v1/learn/favoriteQuestions": return favoriteQuestions(r);
            case "v1/learn": return exerciseList(r, user(r));
            case "v1/question/question_class": return exerciseList(r, optUser(r));
            case "v1/learn/exercise": return exerciseQuestions(r);
            case "v1/learn/saveResult": return saveResult(r);
            case "v1/learn/saveFavorite": return toggleFavorite(r);
            case "v1/learn/chapterChild": return chapterChildren(r);
            case "v1/learn/testpaperSaveResult": return saveTestPaper(r);
            case "v1/learn/examResult": return examResult(r);
            case "v1/learn/myComments": return myComments(r);
            case "v1/learn/commentsInfo": return commentsInfo(r);
            case "v1/learn/deleteWrongQuestion": return deleteWrong(r);
            case "v1/learn/wrongQuestions": return wrongQuestions(r);
            case "v1/learnRecord/video": return learnRecordVideo(r);
            case "v1/learnRecord/question": return learnRecordQuestion(r);
            // market
            case "api_shop/get_app_active": return appActive();
            case "api_shop/receive_gifts": return receiveGift(r);
            case "api_shop/send_verify_code": return sendVerifyCode(r);
            case "api_shop/verify_card": return verifyCard(r);
            case "api_shop/getGifts": return gifts(r);
            case "api_shop/storeSuggestion": return suggestion(r);
            case "api_shop/toast_list": return toastList(r);
            // share, radio, homework
            case "v1/share_success": return shareSuccess(r);
            case "v1/radio": return radioList(r);
            case "v1/radio/saveRecode": return saveRadio(r);
            case "v1/work": return homeworkList(r);
            case "v1/work/getWorkStatus": return workStatus(r);
            case "v1/work/getWorks": return workQuestions(r);
            case "v1/work/saveWorkResult": return saveWorkResult(r);
            // video and short video
            case "v1/video": return videoList(r);
            case "v1/shortVideo": return shortVideoList(r);
            case "v1/shortVideo/show": return shortVideoShow(r);
            case "v1/shortVideo/comment_list": return commentList(r);
            case "v1/shortVideo/comment": return postComment(r);
            case "v1/shortVideo/notify": return svNotify(r);
            case "v1/shortVideo/like": return like(r);
            case "v1/shortVideo/notify_list": return svNotifyList(r);
            case "v1/getPlayAuth": return playAuth(r);
            default: break;
        }
        String[] s = p.split("/");
        if (s.length == 4 && s[0].equals("v1") && s[1].equals("chapter")) return courseDetail(r, s[2], s[3]);
        if (s.length == 5 && s[0].equals("v1") && s[1].equals("chapter") && s[3].equals("class_group")) return classGroup(r, s[2], s[4]);
        if (s.length == 3 && s[0].equals("v1") && s[1].equals("progress")) return getProgress(r, s[2]);
        if (s.length == 3 && s[0].equals("v1") && s[1].equals("live")) return liveInfo(r, s[2]);
        if (s.length == 5 && s[0].equals("v1") && s[1].equals("doc") && s[3].equals("subject")) return docSubjects(r, s[2], s[4]);
        if (s.length == 3 && s[0].equals("v1") && s[1].equals("doc")) return docInfo(r, s[2]);
        if (s.length == 4 && s[0].equals("v1") && s[1].equals("course") && s[3].equals("subject")) return subjectTitles(s[2]);
        if (s.length == 4 && s[0].equals("v1") && s[1].equals("course") && s[3].equals("exam_time")) return examTime(s[2]);
        if (s.length == 4 && s[0].equals("v1") && s[1].equals("question") && s[2].equals("question_recently")) return recentQuestions(r, s[3]);
        if (s.length == 3 && s[0].equals("v1") && s[1].equals("getSetting")) return setting(s[2]);
        if (s.length == 3 && s[0].equals("v1") && s[1].equals("video")) return videoInfo(r, s[2]);
        throw new ApiError(404, 404, "接口不存在: " + p, null);
    }

    // ---------------------------------------------------------------- user

    private JsonObject loginData(JsonObject u, String token, String isfrom) {
        return J.o("userid", J.s(u, "userid"), "username", J.str(u, "username"), "nickname", J.s(u, "nickname"),
                "mobile", J.s(u, "mobile"), "email", J.s(u, "email"), "avatar", J.str(u, "avatar"),
                "is_bind_wx", J.empty(J.s(u, "openid")) ? "0" : "1", "wechat_nickname", J.s(u, "wechat_nickname"),
                "sex", J.str(u, "sex"), "expire", J.str(u, "expire"), "is_binding", J.empty(J.s(u, "mobile")) ? "0" : "1",
                "token", token, "isfrom", isfrom);
    }

    private JsonObject userInfo(JsonObject u) {
        JsonObject d = loginData(u, null, J.empty(J.s(u, "mobile")) ? "wechat" : "app");
        d.remove("token");
        d.remove("expire");
        d.remove("email");
        return d;
    }

    private JsonObject loginByPassword(Req r) {
        String name = r.ps("name"), pwd = r.ps("pwd");
        if (name.isEmpty() || pwd.isEmpty()) throw fail("请输入账号和密码");
        JsonObject u = st.userByMobile(name);
        if (u == null) {
            for (JsonObject x : st.users.values()) if (name.equals(J.s(x, "username"))) u = x;
        }
        if (u == null || J.empty(J.s(u, "password")) || !pwd.equals(J.s(u, "password"))) throw fail("账号或密码错误");
        return ok(loginData(u, st.issueToken(J.s(u, "userid")), "app"), "登录成功");
    }

    private JsonObject loginByMobile(Req r) {
        String mobile = r.ps("mobile");
        checkMobile(mobile);
        checkCode(mobile, r.ps("code"));
        st.codes.remove(mobile);
        JsonObject u = st.userByMobile(mobile);
        if (u == null) u = st.newUser(mobile, null, null, "学员" + mobile.substring(7));
        return ok(loginData(u, st.issueToken(J.s(u, "userid")), "app"), "登录成功");
    }

    /**
     * The six-digit code is only put into st.codes; no text message goes out, even though the
     * reply says the code was sent. A client of this stub has to obtain the code from the state.
     */
    private JsonObject sendSms(Req r) {
        String mobile = r.ps("mobile");
        checkMobile(mobile);
        st.codes.put(mobile, st.randomDigits(6));
        return ok(null, "验证码已发送");
    }

    /**
     * The openid is whatever follows the wx_ prefix, trimmed. Example: code "wx_abc" gives openid
     * "abc", while "wx_" alone or any code without the prefix fails. WeChat's own code exchange
     * would return an openid unrelated to the code text.
     */
    private static String openid(String code) {
        if (code == null || !code.trim().startsWith("wx_") || code.trim().length() <= 3) throw fail("微信授权失败，请重试");
        return code.trim().substring(3);
    }

    private JsonObject wechatLogin(Req r) {
        String openid = openid(r.ps("code"));
        JsonObject u = st.userByOpenid(openid);
        if (u == null) u = st.newUser(null, null, openid, "微信用户" + openid);
        return ok(loginData(u, st.issueToken(J.s(u, "userid")), "wechat"), "登录成功");
    }

    private JsonObject wechatBind(Req r) {
        JsonObject u = st.userByIdOrMobile(r.ps("user_id"));
        if (u == null) throw fail("用户不存在");
        String openid = openid(r.ps("code"));
        JsonObject other = st.userByOpenid(openid);
        if (other != null && other != u) throw fail("该微信已绑定其他账号");
        u.addProperty("openid", openid);
        if (J.empty(J.s(u, "wechat_nickname"))) u.addProperty("wechat_nickname", "微信用户" + openid);
        return ok(J.o("wechat_nickname", J.s(u, "wechat_nickname")), "绑定成功");
    }

    private JsonObject bindMobile(Req r) {
        JsonObject u = st.users.get(r.ps("user_id"));
        if (u == null) throw fail("用户不存在");
        String mobile = r.ps("mobile");
        checkMobile(mobile);
        checkCode(mobile, r.ps("code"));
        JsonObject other = st.userByMobile(mobile);
        if (other != null && other != u) {
            // The phone already has an account: the WeChat account merges into it.
            String openid = J.s(u, "openid");
            if (!J.empty(J.s(other, "openid")) && !J.s(other, "openid").equals(openid)) throw fail("该手机号已绑定其他微信");
            other.addProperty("openid", openid);
            other.addProperty("wechat_nickname", J.s(u, "wechat_nickname"));
            st.users.remove(J.s(u, "userid"));
            for (Map.Entry<String, String> e : st.tokens.entrySet()) {
                if (e.getValue().equals(J.s(u, "userid"))) e.setValue(J.s(other, "userid"));
            }
        } else {
            u.addProperty("mobile", mobile);
            if (J.str(u, "username").startsWith("wx_")) u.addProperty("username", mobile);
        }
        st.codes.remove(mobile);
        return ok(null, "绑定成功");
    }

    private JsonObject register(Req r) {
        String mobile = r.ps("mobile"), pwd = r.ps("password"), confirm = r.ps("password_confirm");
        checkMobile(mobile);
        if (pwd.length() < 6 || pwd.length() > 20) throw fail("密码长度为6-20位");
        if (!pwd.equals(confirm)) throw fail("两次输入的密码不一致");
        checkCode(mobile, r.ps("code"));
        st.codes.remove(mobile);
        // The app resets a forgotten or changed password through this path too: a known mobile
        // gets the new password and is logged in.
        JsonObject u = st.userByMobile(mobile);
        if (u != null) {
            u.addProperty("password", pwd);
            return ok(loginData(u, st.issueToken(J.s(u, "userid")), "app"), "密码已重置");
        }
        u = st.newUser(mobile, pwd, null, "学员" + mobile.substring(7));
        return ok(loginData(u, st.issueToken(J.s(u, "userid")), "app"), "注册成功");
    }

    private JsonObject editUserInfo(Req r) {
        JsonObject u = user(r);
        String nickname = r.p("nickname"), sex = r.p("sex"), avatar = r.p("avatar");
        if (nickname == null && sex == null && avatar == null) throw fail("没有要修改的内容");
        if (nickname != null) {
            if (nickname.trim().isEmpty()) throw fail("昵称不能为空");
            if (nickname.trim().length() > 16) throw fail("昵称不能超过16个字");
        }
        if (sex != null && !sex.matches("[012]")) throw fail("性别参数错误");
        if (avatar != null && avatar.trim().isEmpty()) throw fail("头像地址不能为空");
        if (nickname != null) u.addProperty("nickname", nickname.trim());
        if (sex != null) u.addProperty("sex", sex);
        if (avatar != null) u.addProperty("avatar", avatar.trim());
        return ok(J.o("nickname", J.s(u, "nickname"), "sex", J.s(u, "sex"), "avatar", J.s(u, "avatar")), "修改成功");
    }

    private JsonObject uploadImage(Req r) {
        user(r);
        Req.Part part = r.parts.get("file");
        if (part == null && !r.parts.isEmpty()) part = r.parts.values().iterator().next();
        if (part == null || part.data.length == 0) throw fail("请选择要上传的图片");
        String id = st.newId();
        byte[] b = part.data;
        String type = b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P' ? "image/png"
                : b.length > 3 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8 ? "image/jpeg"
                : part.contentType == null ? "application/octet-stream" : part.contentType;
        st.uploads.put(id, new State.Upload(type, part.data));
        return ok(J.o("file", "{base}files/uploads/" + id), "上传成功");
    }

    private JsonObject updateDevice(Req r) {
        State.UserData d = ud(user(r));
        if (r.ps("device_id").isEmpty()) throw fail("设备号不能为空");
        d.deviceId = r.ps("device_id");
        d.deviceType = r.ps("device_type");
        return ok(null);
    }

    private JsonObject logout(Req r) {
        user(r);
        st.tokens.remove(r.header("token").trim());
        return ok(null, "已退出登录");
    }

    // ---------------------------------------------------------------- courses, lessons, live, docs

    private static boolean isLive(JsonObject lesson) {
        return "11".equals(J.s(lesson, "video_type"));
    }

    private static int lessonPercent(JsonObject lesson, State.UserData d) {
        JsonObject rec = d == null ? null : d.progress.get(J.s(lesson, "id"));
        return rec == null ? 0 : J.i(rec, "percent", 0);
    }

    private List<JsonObject> lessonsOf(String courseId, String subjectId, String stageId) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject x : st.lessons.values()) {
            if (courseId != null && !courseId.equals(J.s(x, "course_id"))) continue;
            if (subjectId != null && !subjectId.equals(J.s(x, "subject_id"))) continue;
            if (stageId != null && !stageId.equals(J.s(x, "stage_id"))) continue;
            l.add(x);
        }
        return l;
    }

    /** Mean progress over the video lessons of a course or subject. */
    private int percentOf(String courseId, String subjectId, State.UserData d) {
        int sum = 0, n = 0;
        for (JsonObject l : lessonsOf(courseId, subjectId, null)) {
            if (isLive(l)) continue;
            sum += lessonPercent(l, d);
            n++;
        }
        return n == 0 ? 0 : sum / n;
    }

    private static String liveState(JsonObject l) {
        long now = System.currentTimeMillis();
        long s = l.get("start_millis").getAsLong(), e = l.get("end_millis").getAsLong();
        return now < s ? "1" : now < e ? "2" : "3";
    }

    private static String livePlan(String state) {
        return "1".equals(state) ? "未开始" : "2".equals(state) ? "直播中" : "已结束";
    }

    private JsonObject courseItem(JsonObject c, State.UserData d) {
        List<JsonObject> subjects = new ArrayList<>();
        for (JsonObject s : J.objs(c, "subjects")) {
            subjects.add(J.o("title", J.s(s, "title"), "chapter_id", J.s(s, "chapter_id"), "subtitle", J.s(s, "subtitle"),
                    "pc_description", J.s(s, "pc_description"), "m_description", J.s(s, "m_description"),
                    "lock_mark", J.s(s, "lock_mark"), "is_lock", J.str(s, "is_lock"),
                    "is_learn", percentOf(null, J.s(s, "chapter_id"), d) > 0 ? "1" : "0"));
        }
        return J.o("course_id", J.s(c, "course_id"), "updated_at", J.s(c, "updated_at"), "title", J.s(c, "title"),
                "subtitle", J.s(c, "subtitle"), "type", J.str(c, "type"),
                "is_learn", percentOf(J.s(c, "course_id"), null, d) > 0 ? "1" : "0",
                "course_teacher", st.teachersOf(c), "subject", subjects);
    }

    private JsonObject courseList(Req r) {
        JsonObject u = user(r);
        String classify = r.ps("classify"), expire = r.ps("expire_time");
        Map<String, JsonObject> groups = new LinkedHashMap<>();
        String now = J.now();
        for (JsonObject c : st.ownedCourses(u)) {
            if (!classify.isEmpty() && !J.empty(J.s(c, "classify")) && !classify.equals(J.s(c, "classify"))) continue;
            if ("1".equals(expire) && J.str(c, "expire_time").compareTo(now) < 0) continue;
            String gid = J.str(c, "group_id");
            JsonObject g = groups.get(gid);
            if (g == null) groups.put(gid, g = J.o("id", gid, "name", J.s(c, "group_name"), "course_list", new JsonArray()));
            g.getAsJsonArray("course_list").add(courseItem(c, ud(u)));
        }
        return ok(new ArrayList<>(groups.values()));
    }

    private JsonObject notExpire(Req r) {
        JsonObject u = user(r);
        List<JsonObject> l = new ArrayList<>();
        String now = J.now();
        for (JsonObject c : st.ownedCourses(u)) {
            if (J.str(c, "expire_time").compareTo(now) >= 0) l.add(J.o("id", J.s(c, "course_id"), "course_name", J.s(c, "title")));
        }
        return ok(l);
    }

    private JsonObject lessonItem(JsonObject l, State.UserData d) {
        boolean live = isLive(l);
        String plan = live ? "直播" : "点播";
        return J.o("id", J.s(l, "id"), "sort", J.s(l, "sort"), "work_id", J.str(l, "work_id"), "course_id", J.s(l, "course_id"),
                "chapter_type", "2", "title", J.s(l, "title"), "is_lock", "1", "lock_mark", "", "type", J.s(l, "video_type"),
                "start_time", live ? J.time(l.get("start_millis").getAsLong()) : "", "video_type", J.s(l, "video_type"),
                "video_type_plan", plan, "type_plan", plan, "progress", String.valueOf(lessonPercent(l, d)));
    }

    private JsonObject courseDetail(Req r, String chapterId, String courseId) {
        JsonObject u = user(r);
        JsonObject c = st.courses.get(courseId);
        if (c == null) throw fail("课程不存在");
        mustOwn(u, courseId);
        State.UserData d = ud(u);
        JsonObject subject = st.subjects.get(chapterId);
        if (subject == null || !courseId.equals(J.s(subject, "course_id"))) subject = J.objs(c, "subjects").get(0);
        String sid = J.s(subject, "chapter_id");
        List<JsonObject> chapters = new ArrayList<>();
        int count = 0;
        for (JsonObject stage : J.objs(subject, "stages")) {
            List<JsonObject> videos = new ArrayList<>();
            int sum = 0;
            for (JsonObject l : J.objs(stage, "lessons")) {
                videos.add(lessonItem(l, d));
                sum += lessonPercent(l, d);
            }
            count += videos.size();
            chapters.add(J.o("title", J.s(stage, "title"), "is_lock", "1", "lock_mark", "", "subtitle", J.s(stage, "subtitle"),
                    "pc_description", J.s(subject, "pc_description"), "m_description", J.s(subject, "m_description"),
                    "is_open", "1", "video", videos, "id", J.s(stage, "id"), "work_id", "0", "course_id", courseId,
                    "chapter_type", "1", "type", "1", "start_time", "", "video_type", null, "video_type_plan", null,
                    "type_plan", null, "progress", String.valueOf(videos.isEmpty() ? 0 : sum / videos.size())));
        }
        JsonObject info = J.o("id", sid, "class_count", String.valueOf(count), "course_id", courseId, "title", J.s(subject, "title"),
                "subtitle", J.s(subject, "subtitle"), "course_type", J.str(c, "type"), "course_thumb", J.s(c, "thumb"),
                "expire_time", J.str(c, "expire_time"), "exam_id", J.s(c, "exam_id"), "exam_title", J.s(c, "exam_title"));
        return ok(J.o("chapter_info", info, "chapter_list", chapters, "progress", String.valueOf(percentOf(null, sid, d))));
    }

    /** Start time in millis of a schedule entry (seed: in_days from the server start, time HH:mm). */
    private long scheduleStart(JsonObject e) {
        java.util.Calendar cal = java.util.Calendar.getInstance();
        cal.setTimeInMillis(st.started + J.i(e, "in_days", 0) * 86400000L);
        String[] hm = J.str(e, "time").split(":");
        cal.set(java.util.Calendar.HOUR_OF_DAY, hm.length > 0 && !hm[0].isEmpty() ? Integer.parseInt(hm[0]) : 19);
        cal.set(java.util.Calendar.MINUTE, hm.length > 1 ? Integer.parseInt(hm[1]) : 0);
        cal.set(java.util.Calendar.SECOND, 0);
        cal.set(java.util.Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    private JsonObject schedule(Req r) {
        JsonObject u = user(r);
        List<Object[]> rows = new ArrayList<>();
        for (JsonObject l : st.lessons.values()) {
            if (isLive(l) && st.owns(u, J.s(l, "course_id"))) rows.add(new Object[]{l, l.get("start_millis").getAsLong(), l.get("end_millis").getAsLong()});
        }
        for (JsonObject e : st.schedule) {
            JsonObject l = st.lessons.get(J.s(e, "chapter_id"));
            if (l == null || !st.owns(u, J.s(l, "course_id"))) continue;
            long s = scheduleStart(e);
            rows.add(new Object[]{l, s, s + J.i(e, "duration_minutes", 60) * 60000L});
        }
        Collections.sort(rows, new Comparator<Object[]>() {
            public int compare(Object[] a, Object[] b) {
                return Long.compare((Long) a[1], (Long) b[1]);
            }
        });
        List<JsonObject> l = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (Object[] row : rows) {
            JsonObject x = (JsonObject) row[0];
            long s = (Long) row[1], e = (Long) row[2];
            String plan = isLive(x) ? "直播" : "点播";
            l.add(J.o("course_id", J.s(x, "course_id"), "course_title", J.s(st.courses.get(J.s(x, "course_id")), "title"),
                    "subject_title", J.s(st.subjects.get(J.s(x, "subject_id")), "title"), "type", J.s(x, "video_type"),
                    "type_plan", plan, "chapter_id", J.s(x, "id"), "chapter_title", J.s(x, "title"),
                    "live_time", J.time(s).substring(11, 16) + "-" + J.time(e).substring(11, 16), "live_date", J.date(s),
                    "live_time_plan", livePlan(now < s ? "1" : now < e ? "2" : "3")));
        }
        return ok(l);
    }

    private JsonObject classGroup(Req r, String chapterId, String courseId) {
        JsonObject u = user(r);
        JsonObject c = st.courses.get(courseId);
        if (c == null) throw fail("课程不存在");
        mustOwn(u, courseId);
        JsonObject g = c.getAsJsonObject("class_group");
        return ok(J.o("chapter_id", chapterId, "content", J.s(g, "content"), "weixin_code", J.s(g, "weixin_code")));
    }

    private JsonObject progressBean(JsonObject u, JsonObject lesson, JsonObject rec) {
        State.UserData d = ud(u);
        String cid = J.s(lesson, "course_id");
        return J.o("id", rec == null ? "0" : J.s(rec, "id"), "user_id", J.s(u, "userid"), "chapter_id", J.s(lesson, "id"),
                "course_id", cid, "progress", rec == null ? "0" : J.s(rec, "progress"), "previous", rec == null ? "0" : J.s(rec, "previous"),
                "total", String.valueOf(percentOf(cid, null, d)), "status", lessonPercent(lesson, d) >= 95 ? "1" : "0",
                "type", J.s(lesson, "video_type"));
    }

    private JsonObject saveProgress(Req r) {
        JsonObject u = user(r);
        JsonObject lesson = st.lessons.get(r.ps("chapter_id"));
        if (lesson == null) throw fail("视频不存在");
        State.UserData d = ud(u);
        JsonObject rec = d.progress.remove(J.s(lesson, "id"));
        if (rec == null) rec = J.o("id", st.newId(), "created", System.currentTimeMillis(), "percent", 0);
        double position;
        try {
            position = Double.parseDouble(r.ps("previous"));
        } catch (NumberFormatException e) {
            position = 0;
        }
        int duration = J.i(lesson, "duration", 0);
        int percent = duration > 0 ? (int) Math.min(100, Math.round(position * 100 / duration)) : Math.min(100, r.pi("progress", 0));
        rec.addProperty("percent", Math.max(percent, J.i(rec, "percent", 0)));
        rec.addProperty("progress", r.ps("progress"));
        rec.addProperty("previous", r.ps("previous"));
        rec.addProperty("updated", System.currentTimeMillis());
        d.progress.put(J.s(lesson, "id"), rec); // re-inserted last: most recent at the end
        d.previous = J.s(lesson, "id");
        return ok(progressBean(u, lesson, rec), "保存成功");
    }

    private JsonObject getProgress(Req r, String chapterId) {
        JsonObject u = user(r);
        JsonObject lesson = st.lessons.get(chapterId);
        if (lesson == null) throw fail("视频不存在");
        return ok(progressBean(u, lesson, ud(u).progress.get(chapterId)));
    }

    private JsonObject liveInfo(Req r, String chapterId) {
        JsonObject u = user(r);
        JsonObject l = st.lessons.get(chapterId);
        if (l == null || !isLive(l)) throw fail("直播不存在");
        mustOwn(u, J.s(l, "course_id"));
        JsonObject subject = st.subjects.get(J.s(l, "subject_id"));
        JsonObject g = st.goodsOfCourse(J.s(l, "course_id"));
        long start = l.get("start_millis").getAsLong();
        JsonObject cc = J.o("live_id", J.s(l, "live_id"), "user_id", "cc" + J.s(l, "course_id"),
                "view_token", "vt" + Integer.toHexString((J.s(u, "userid") + chapterId).hashCode()), "type", liveState(l),
                "has_doc", "1", "has_comment", "1", "background", "",
                "start_time", J.time(start), "end_time", J.time(l.get("end_millis").getAsLong()),
                "countdown", String.valueOf(Math.max(0, (start - System.currentTimeMillis()) / 1000)));
        return ok(J.o("chapter_id", chapterId, "title", J.s(l, "title"), "course_id", J.s(l, "course_id"),
                "pc_description", J.s(subject, "pc_description"), "m_description", J.s(subject, "m_description"),
                "goods_id", g == null ? null : J.s(g, "id"), "goods_url", g == null ? null : "{base}goods/" + J.s(g, "id"),
                "user_info", J.o("username", J.s(u, "nickname"), "uid", J.s(u, "userid")), "lesson_bokecc", cc));
    }

    private JsonObject liveNotice(Req r) {
        JsonObject u = user(r);
        List<JsonObject> lives = new ArrayList<>();
        for (JsonObject l : st.lessons.values()) {
            if (isLive(l) && st.owns(u, J.s(l, "course_id")) && !"3".equals(liveState(l))) lives.add(l);
        }
        Collections.sort(lives, new Comparator<JsonObject>() {
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(a.get("start_millis").getAsLong(), b.get("start_millis").getAsLong());
            }
        });
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject l : lives) {
            JsonObject subject = st.subjects.get(J.s(l, "subject_id"));
            String state = liveState(l);
            out.add(J.o("course_id", J.s(l, "course_id"), "chapter_id", J.s(l, "id"), "title", J.s(l, "title"),
                    "subtitle", J.s(subject, "subtitle"), "subject_title", J.s(subject, "title"),
                    "pc_description", J.s(subject, "pc_description"), "m_description", J.s(subject, "m_description"), "is_lock", "1",
                    "lesson_bokecc", J.o("live_id", J.s(l, "live_id"), "type", state, "type_plan", livePlan(state),
                            "start_time", J.time(l.get("start_millis").getAsLong()), "end_time", J.time(l.get("end_millis").getAsLong()),
                            "status_plan", livePlan(state))));
        }
        return ok(out);
    }

    private JsonObject previousVideo(Req r) {
        State.UserData d = ud(user(r));
        JsonObject l = d.previous == null ? null : st.lessons.get(d.previous);
        if (l == null) return ok(null, "暂无播放记录");
        JsonObject c = st.courses.get(J.s(l, "course_id"));
        JsonObject subject = st.subjects.get(J.s(l, "subject_id"));
        return ok(J.o("title", J.s(l, "title"), "chapter_id", J.s(l, "id"), "course_id", J.s(c, "course_id"),
                "course_name", J.s(c, "title"), "course_thumb", J.s(c, "thumb"), "subject_id", J.s(subject, "chapter_id"),
                "subject_title", J.s(subject, "title"), "parent_title", J.s(st.stages.get(J.s(l, "stage_id")), "title"),
                "video_type", J.s(l, "video_type"), "video_type_plan", isLive(l) ? "直播" : "点播"));
    }

    private JsonObject deletePrevious(Req r) {
        ud(user(r)).previous = null;
        return ok(null);
    }

    private JsonObject appVersion() {
        return ok(st.seed.getAsJsonObject("app_version"));
    }

    private JsonObject docItem(JsonObject doc) {
        return J.o("download_url", "{base}files/" + J.s(doc, "file"), "chapter_id", J.s(doc, "id"), "course_id", J.s(doc, "course_id"),
                "title", J.s(doc, "title"), "sub_title", J.s(doc, "sub_title"), "is_lock", "1", "lock_mark", "",
                "type", J.str(doc, "type"), "children", null);
    }

    private JsonObject docSubjects(Req r, String chapterId, String courseId) {
        JsonObject u = user(r);
        JsonObject c = st.courses.get(courseId);
        if (c == null) throw fail("课程不存在");
        mustOwn(u, courseId);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject subject : J.objs(c, "subjects")) {
            if (st.subjects.containsKey(chapterId) && !chapterId.equals(J.s(subject, "chapter_id"))) continue;
            for (JsonObject stage : J.objs(subject, "stages")) {
                List<JsonObject> children = new ArrayList<>();
                for (JsonObject doc : J.objs(stage, "docs")) children.add(docItem(doc));
                if (children.isEmpty()) continue;
                out.add(J.o("download_url", null, "chapter_id", J.s(stage, "id"), "course_id", courseId,
                        "title", J.s(subject, "title") + " · " + J.s(stage, "title"), "sub_title", J.s(stage, "subtitle"),
                        "is_lock", "1", "lock_mark", "", "type", "0", "children", children));
            }
        }
        return ok(out);
    }

    private JsonObject docList(Req r) {
        JsonObject u = user(r);
        String id = r.ps("chapter_id");
        List<JsonObject> out = new ArrayList<>();
        String courseId = null;
        for (JsonObject doc : st.docs.values()) {
            JsonObject stage = st.stages.get(J.s(doc, "stage_id"));
            if (id.equals(J.s(stage, "id")) || id.equals(J.s(stage, "subject_id")) || id.equals(J.s(doc, "id"))) {
                out.add(docItem(doc));
                courseId = J.s(doc, "course_id");
            }
        }
        if (courseId == null) {
            if (!st.stages.containsKey(id) && !st.subjects.containsKey(id)) throw fail("章节不存在");
            return ok(out);
        }
        mustOwn(u, courseId);
        return ok(out);
    }

    private JsonObject docInfo(Req r, String docId) {
        JsonObject u = user(r);
        JsonObject doc = st.docs.get(docId);
        if (doc == null) throw fail("文档不存在");
        mustOwn(u, J.s(doc, "course_id"));
        return ok(J.o("chapter_id", docId, "title", J.s(doc, "title"), "content", J.s(doc, "content")));
    }

    private JsonObject subjectTitles(String courseId) {
        JsonObject c = st.courses.get(courseId);
        if (c == null) throw fail("课程不存在");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject s : J.objs(c, "subjects")) out.add(J.o("chapter_id", J.s(s, "chapter_id"), "course_id", courseId, "title", J.s(s, "title")));
        return ok(out);
    }

    private JsonObject examTime(String courseId) {
        JsonObject c = st.courses.get(courseId);
        if (c == null && courseId.equals(J.s(st.qb, "course_id"))) c = st.qb;
        if (c == null) throw fail("课程不存在");
        return ok(J.o("exam_time", J.s(c, "exam_time"), "exam_notice", J.s(c, "exam_notice")));
    }

    private JsonObject videoList(Req r) {
        JsonObject u = user(r);
        String id = r.ps("id");
        List<JsonObject> ls;
        JsonObject lesson = st.lessons.get(id);
        if (lesson != null) ls = lessonsOf(null, null, J.s(lesson, "stage_id"));
        else if (st.stages.containsKey(id)) ls = lessonsOf(null, null, id);
        else if (st.subjects.containsKey(id)) ls = lessonsOf(null, id, null);
        else throw fail("视频不存在");
        if (!ls.isEmpty()) mustOwn(u, J.s(ls.get(0), "course_id"));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject l : ls) {
            if (isLive(l)) continue;
            out.add(J.o("id", J.s(l, "id"), "index", String.valueOf(out.size() + 1), "title", J.s(l, "title"),
                    "created_at", J.s(st.courses.get(J.s(l, "course_id")), "updated_at"), "file_size", J.s(l, "file_size")));
        }
        return ok(out);
    }

    /**
     * Aliyun VOD issues play auths through its GetVideoPlayAuth API. This stub instead builds
     * "PA-" plus the key plus a hex hash of the key, the user id (or "guest") and the current
     * minute. The value therefore stays the same within one minute for the same key and user, and
     * changes after that.
     */
    private String playAuthFor(String key, JsonObject u) {
        String who = u == null ? "guest" : J.s(u, "userid");
        return "PA-" + key + "-" + Integer.toHexString((key + who + System.currentTimeMillis() / 60000).hashCode());
    }

    private JsonObject videoInfo(Req r, String lessonId) {
        JsonObject u = user(r);
        JsonObject l = st.lessons.get(lessonId);
        if (l == null || isLive(l)) throw fail("视频不存在");
        mustOwn(u, J.s(l, "course_id"));
        JsonObject c = st.courses.get(J.s(l, "course_id"));
        JsonObject g = st.goodsOfCourse(J.s(l, "course_id"));
        return ok(J.o("chapter_id", lessonId, "title", J.s(l, "title"), "source_type", "aliyun", "video_id", J.s(l, "video_id"),
                "video_thumb", J.s(c, "thumb"), "video_ad_picture", null, "video_ad_link", null,
                "goods_id", g == null ? null : J.s(g, "id"), "goods_url", g == null ? null : "{base}goods/" + J.s(g, "id"),
                "download_url", "{base}files/" + J.s(l, "video_id") + ".mp4",
                "sign", J.o("video_video_id", J.s(l, "video_id"), "playAuth", playAuthFor(J.s(l, "video_id"), u))));
    }

    // ---------------------------------------------------------------- store, search, adverts, articles, files

    private static JsonObject collage(JsonObject g) {
        JsonObject c = g.getAsJsonObject("collage");
        if (c == null) return null;
        return J.o("id", J.s(c, "id"), "num", J.s(c, "num"), "start_time", J.s(c, "start_time"), "end_time", J.s(c, "end_time"),
                "has_time", "1", "status", J.s(c, "status"), "title", J.s(c, "title"), "wx_title", J.s(c, "wx_title"),
                "app_title", J.s(c, "app_title"), "app_active", J.s(c, "app_active"), "goods_id", J.s(g, "id"),
                "collage_id", J.s(c, "id"), "spell_price", J.s(c, "spell_price"));
    }

    private static JsonObject ticket(JsonObject g) {
        JsonObject t = g.getAsJsonObject("ticket");
        if (t == null) return null;
        return J.o("id", J.s(t, "id"), "value", J.s(t, "value"), "end_time", J.s(t, "end_time"), "ticket_price", J.s(t, "ticket_price"));
    }

    private JsonObject goodsItem(JsonObject g) {
        JsonObject o = J.pick(g, "img", "sell_price", "name", "sale", "id", "market_price", "selling_point", "sub_name", "model_id",
                "supplier_id", "description", "selling_point_tags", "period", "course_start_time", "base_members", "label_name");
        o.add("course_end_time", J.v(null));
        o.addProperty("teseThumbsUrl", J.s(g, "img"));
        o.add("supplier_param_fill", J.v(null));
        o.addProperty("member_count", J.s(g, "sale"));
        o.add("collage_info", J.v(collage(g)));
        o.add("ticket", J.v(ticket(g)));
        o.add("teachers", J.v(st.teachersOf(g)));
        o.addProperty("buy_url", "{base}goods/" + J.s(g, "id"));
        return o;
    }

    private JsonObject navbar() {
        return ok(st.seed.getAsJsonArray("categories"));
    }

    private JsonObject categoryGoods(Req r) {
        String cat = r.ps("category_id");
        Set<String> ids = new LinkedHashSet<>();
        for (JsonObject c : J.objs(st.seed, "categories")) {
            boolean parent = cat.equals(J.s(c, "id"));
            if (parent || cat.isEmpty()) ids.add(J.s(c, "id"));
            for (JsonObject sub : J.objs(c, "sub_category")) if (parent || cat.isEmpty() || cat.equals(J.s(sub, "id"))) ids.add(J.s(sub, "id"));
        }
        if (ids.isEmpty()) throw fail("分类不存在");
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject g : st.goods.values()) if (ids.contains(J.s(g, "category_id"))) all.add(goodsItem(g));
        return ok(page(all, r.pi("page", 1), r.pi("page_size", PAGE_SIZE), r.path).get("data"));
    }

    private JsonObject guess(Req r) {
        JsonObject u = optUser(r);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject g : st.goods.values()) {
            if (st.owns(u, J.s(g, "course_id"))) continue;
            out.add(J.o("goods_id", J.s(g, "id"), "title", J.s(g, "name"), "img", J.s(g, "img"), "sell_price", J.s(g, "sell_price"),
                    "course_start_time", J.s(g, "course_start_time"), "description", J.s(g, "description"),
                    "buy_url", "{base}goods/" + J.s(g, "id"), "courser_chapter_count", J.s(g, "chapter_count"),
                    "thumb_url", J.s(g, "img"), "teacher", st.teachersOf(g), "collage_info", collage(g), "ticket", ticket(g)));
        }
        return ok(out);
    }

    private JsonObject niceCourses(Req r) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject s : st.subjects.values()) {
            if (!"1".equals(J.s(s, "nice"))) continue;
            JsonObject c = st.courses.get(J.s(s, "course_id"));
            JsonObject g = st.goodsOfCourse(J.s(c, "course_id"));
            all.add(J.o("course_id", J.s(c, "course_id"), "subject_id", J.s(s, "chapter_id"), "course_title", J.s(c, "title"),
                    "subject_title", J.s(s, "title"), "course_type", J.s(c, "type"), "learn_type", "1", "is_free", J.str(s, "is_free"),
                    "thumb", J.s(c, "thumb"), "base_members", g == null ? "0" : J.s(g, "base_members"),
                    "tag", g == null ? null : J.s(g, "label_name")));
        }
        return ok(page(all, r.pi("page", 1), r.pi("page_size", PAGE_SIZE), r.path));
    }

    private JsonObject appActive() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject g : st.goods.values()) {
            JsonObject c = g.getAsJsonObject("collage");
            if (c == null || !"1".equals(J.s(c, "app_active"))) continue;
            out.add(J.o("collage_id", J.s(c, "id"), "app_active", "1", "num", J.s(c, "num"), "title", J.s(c, "app_title"),
                    "id", J.s(g, "id"), "goods_id", J.s(g, "id"), "spell_price", J.s(c, "spell_price"), "sell_price", J.s(g, "sell_price"),
                    "name", J.s(g, "name"), "img", J.s(g, "img"), "buy_url", "{base}goods/" + J.s(g, "id"), "sale", J.s(g, "sale"),
                    "supplier_id", J.s(g, "supplier_id"), "selling_point_tags", g.get("selling_point_tags"), "teachers", st.teachersOf(g)));
        }
        return ok(out);
    }

    private JsonObject searchHot() {
        List<JsonObject> l = new ArrayList<>(st.hotSearch);
        Collections.sort(l, new Comparator<JsonObject>() {
            public int compare(JsonObject a, JsonObject b) {
                return J.i(b, "hot", 0) - J.i(a, "hot", 0);
            }
        });
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject h : l) out.add(J.pick(h, "hot", "keyword"));
        return ok(out);
    }

    private JsonObject freeFileItem(JsonObject f) {
        String file = J.s(f, "file");
        JsonObject parent = st.freeFiles.get(J.s(f, "parent_id"));
        Integer size = file == null ? null : st.fileSizes.get(file);
        return J.o("id", J.s(f, "id"), "name", J.s(f, "name"), "parent_id", J.s(f, "parent_id"), "is_lock", J.s(f, "is_lock"),
                "url", file == null ? null : "{base}files/" + file, "updated_at", J.s(f, "updated_at"),
                "size", size == null ? "0" : String.valueOf(size), "file_ext", file == null ? "" : J.s(f, "file_ext"),
                "parent_name", parent == null ? null : J.s(parent, "name"), "relate_id", J.s(f, "relate_id"), "relate_name", J.s(f, "relate_name"));
    }

    private JsonObject search(Req r) {
        String kw = r.ps("keyword"), type = r.ps("type");
        if (kw.isEmpty()) throw fail("请输入搜索关键词");
        if (!type.matches("[123]")) throw fail("搜索类型错误");
        JsonObject hot = null;
        for (JsonObject h : st.hotSearch) if (kw.equals(J.s(h, "keyword"))) hot = h;
        if (hot == null) st.hotSearch.add(hot = J.o("keyword", kw, "hot", "0"));
        hot.addProperty("hot", String.valueOf(J.i(hot, "hot", 0) + 1));
        List<JsonObject> out = new ArrayList<>();
        if (type.equals("1")) {
            for (JsonObject g : st.goods.values()) {
                if (!(J.str(g, "name") + J.str(g, "sub_name") + J.str(g, "description")).contains(kw)) continue;
                out.add(J.o("id", J.s(g, "id"), "name", J.s(g, "name"), "img", J.s(g, "img"), "url", "{base}goods/" + J.s(g, "id"),
                        "sale", J.s(g, "sale"), "sell_price", J.s(g, "sell_price"), "selling_point_tags", g.get("selling_point_tags"),
                        "collage_info", collage(g), "ticket", ticket(g)));
            }
        } else if (type.equals("2")) {
            for (JsonObject f : st.freeFiles.values()) if (J.s(f, "file") != null && J.str(f, "name").contains(kw)) out.add(freeFileItem(f));
        } else {
            State.UserData d = ud(optUser(r));
            for (JsonObject c : st.questionComments) {
                if (!"0".equals(J.s(c, "parent_id"))) continue;
                JsonObject q = st.questions.get(J.s(c, "source_id"));
                if (q == null || !(J.str(c, "content") + J.plain(J.s(q, "stem"))).contains(kw)) continue;
                List<JsonObject> replies = replies(J.s(c, "id"));
                List<String> texts = new ArrayList<>();
                for (JsonObject x : replies) texts.add(J.s(x, "content"));
                JsonObject t = replies.isEmpty() ? null : st.teachers.get(J.s(replies.get(0), "teacher_id"));
                int answered = 0;
                for (JsonObject x : st.questionComments) if (t != null && J.s(t, "id").equals(J.s(x, "teacher_id"))) answered++;
                out.add(J.o("id", J.s(c, "id"), "user_id", J.s(c, "user_id"), "content", J.s(c, "content"),
                        "replies", String.valueOf(replies.size()),
                        "teacher", t == null ? null : J.o("id", J.s(t, "id"), "avatar", J.s(t, "head_ico"), "name", J.s(t, "name"), "answer_num", String.valueOf(answered)),
                        "question", J.o("id", J.s(q, "id"), "title", J.plain(J.s(q, "stem")), "answer", J.s(q, "answer"), "type", J.s(q, "type"),
                                "type_plan", typeName(J.s(q, "type")), "analysis", J.s(q, "analysis"), "metas", q.get("metas"),
                                "knowledge", Collections.singletonList(J.o("id", J.s(st.qbSubjects.get(J.s(q, "subject_id")), "knowledge_id"), "name", J.s(q, "knowledge_name"))),
                                "knowledge_name", J.s(q, "knowledge_name")),
                        "comment", texts, "is_favorite", d != null && d.favorites.contains(J.s(q, "id")) ? "1" : "0",
                        "url", "{base}comment/" + J.s(c, "id")));
            }
        }
        return ok(out);
    }

    private JsonObject relatedQuery(Req r) {
        String kw = r.ps("keyword");
        Set<String> out = new LinkedHashSet<>();
        if (!kw.isEmpty()) {
            for (JsonObject h : st.hotSearch) if (J.str(h, "keyword").contains(kw)) out.add(J.s(h, "keyword"));
            for (JsonObject g : st.goods.values()) if (J.str(g, "name").contains(kw)) out.add(J.s(g, "name"));
            for (JsonObject f : st.freeFiles.values()) if (J.str(f, "name").contains(kw)) out.add(J.s(f, "name"));
            for (JsonObject q : st.questions.values()) if (J.str(q, "knowledge_name").contains(kw)) out.add(J.s(q, "knowledge_name"));
        }
        List<String> l = new ArrayList<>(out);
        return ok(l.subList(0, Math.min(10, l.size())));
    }

    private JsonObject adverts(Req r) {
        String pos = r.ps("ad_id"), course = r.ps("course_id");
        long now = System.currentTimeMillis();
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject a : st.adverts) {
            if (!pos.equals(J.s(a, "position_id"))) continue;
            if (!J.empty(J.s(a, "course_id")) && !J.s(a, "course_id").equals(course)) continue;
            if (now < a.get("start_millis").getAsLong() || now > a.get("end_millis").getAsLong()) continue;
            l.add(a);
        }
        Collections.sort(l, new Comparator<JsonObject>() {
            public int compare(JsonObject a, JsonObject b) {
                return J.i(a, "order", 0) - J.i(b, "order", 0);
            }
        });
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : l) {
            JsonObject o = J.pick(a, "id", "name", "type", "position_id", "link", "order", "start_time", "end_time", "content",
                    "description", "goods_cat_id", "width", "height", "icon", "startTime", "endTime");
            o.addProperty("_hash", Integer.toHexString(J.s(a, "id").hashCode()));
            out.add(o);
        }
        return ok(out);
    }

    private JsonObject articleList(Req r) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject a : st.articles.values()) {
            if ("1".equals(J.s(a, "list"))) all.add(J.o("id", J.s(a, "id"), "title", J.s(a, "title"), "hits", J.s(a, "hits"),
                    "thumb_text", J.s(a, "thumb_text"), "url", "{base}article/" + J.s(a, "id")));
        }
        return ok(page(all, r.pi("page", 1), r.pi("page_size", PAGE_SIZE), r.path));
    }

    /** The article of a type (100 guide, 200 Weibo, 300 WeChat, 400 agreement, 500 privacy; 3 news), or the one with that id. */
    JsonObject article(String key) {
        for (JsonObject a : st.articles.values()) if (key.equals(J.s(a, "type"))) return a;
        return st.articles.get(key);
    }

    private JsonObject articleInfo(Req r) {
        JsonObject a = article(r.ps("type"));
        if (a == null) throw fail("文章不存在");
        a.addProperty("hits", String.valueOf(J.i(a, "hits", 0) + 1));
        return ok(J.o("id", J.s(a, "id"), "title", J.s(a, "title"), "content", J.s(a, "content"), "thumb", J.s(a, "thumb"),
                "thumb_text", J.s(a, "thumb_text"), "hits", J.s(a, "hits"), "created_user_id", "1", "updated_user_id", "1",
                "status", J.s(a, "status"), "type", J.s(a, "type")));
    }

    private JsonObject fileList(Req r) {
        String parent = r.ps("classify"), show = r.ps("show");
        if (J.none(parent)) parent = "0";
        else if (!st.freeFiles.containsKey(parent)) throw fail("目录不存在");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject f : st.freeFiles.values()) {
            if (!parent.equals(J.s(f, "parent_id"))) continue;
            if ("1".equals(show) && !"1".equals(J.s(f, "show"))) continue;
            out.add(freeFileItem(f));
        }
        return ok(out);
    }

    private JsonObject setting(String key) {
        JsonObject s = st.seed.getAsJsonObject("settings").getAsJsonObject(key);
        if (s == null) throw fail("配置不存在");
        return ok(s);
    }

    private JsonObject toastList(Req r) {
        String type = r.ps("type");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : J.objs(st.seed, "messages")) {
            if (type.isEmpty() || type.equals(J.s(m, "type"))) out.add(J.pick(m, "true_name", "head_ico", "status", "content"));
        }
        return ok(out);
    }

    // ---------------------------------------------------------------- question bank

    private String typeName(String type) {
        JsonObject names = st.qb.getAsJsonObject("type_names");
        return names != null && names.has(type) ? names.get(type).getAsString() : "其他";
    }

    private List<JsonObject> questionsOfSubject(String subjectId) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject q : st.questions.values()) if (subjectId.equals(J.s(q, "subject_id"))) l.add(q);
        return l;
    }

    private List<JsonObject> questionsOfClass(JsonObject cls) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject s : J.objs(cls, "subjects")) l.addAll(questionsOfSubject(J.s(s, "id")));
        return l;
    }

    private List<JsonObject> questionsByIds(Iterable<String> ids) {
        List<JsonObject> l = new ArrayList<>();
        for (String id : ids) if (st.questions.containsKey(id)) l.add(st.questions.get(id));
        return l;
    }

    private JsonObject questionItem(JsonObject q, State.UserData d) {
        String id = J.s(q, "id"), type = J.s(q, "type");
        int finished = 0, passed = 0;
        for (State.UserData x : st.userData.values()) {
            JsonObject a = x.answers.get(id);
            if (a == null) continue;
            finished++;
            if (a.get("right").getAsBoolean()) passed++;
        }
        return J.o("id", id, "type", type, "stem", J.s(q, "stem"), "score", q.get("score").getAsDouble(), "answer", J.s(q, "answer"),
                "analysis", J.s(q, "analysis"), "metas", q.get("metas"), "difficulty", J.s(q, "difficulty"), "seller_id", "1",
                "parent_id", "0", "sub_count", "0", "finished_times", String.valueOf(finished), "passed_times", String.valueOf(passed),
                "created_uid", "1", "updated_uid", "1", "created_at", "2024-01-01 00:00:00", "updated_at", "2024-01-01 00:00:00",
                "question_id", id, "question_type", type, "trueAnswer", J.s(q, "answer"), "knowledge_name", J.s(q, "knowledge_name"),
                "type_name", typeName(type), "parentStem", "", "is_favorite", d != null && d.favorites.contains(id) ? "1" : "0");
    }

    private static List<JsonObject> byType(List<JsonObject> qs) {
        List<JsonObject> sorted = new ArrayList<>(qs);
        Collections.sort(sorted, new Comparator<JsonObject>() {
            public int compare(JsonObject a, JsonObject b) {
                return J.i(a, "type", 0) - J.i(b, "type", 0);
            }
        });
        return sorted;
    }

    /** QuestionsBean data: questionList and questionTypes in the same order, answers filled from given. */
    private JsonObject questionsData(List<JsonObject> qs, State.UserData d, Map<String, String> given, String limited) {
        List<JsonObject> list = new ArrayList<>();
        Map<String, JsonArray> groups = new LinkedHashMap<>();
        int lastIndex = -1, n = 0;
        for (JsonObject q : byType(qs)) {
            String type = J.s(q, "type");
            JsonArray g = groups.get(type);
            if (g == null) groups.put(type, g = new JsonArray());
            String ua = given == null ? null : given.get(J.s(q, "id"));
            n++;
            g.add(J.o("i", String.valueOf(g.size() + 1), "index", String.valueOf(g.size() + 1), "total_index", String.valueOf(n),
                    "question_id", J.s(q, "id"), "score", q.get("score").getAsDouble(), "answer", J.s(q, "answer"),
                    "userAnswer", ua == null ? "" : ua));
            if (lastIndex < 0 && J.empty(ua)) lastIndex = n - 1;
            list.add(questionItem(q, d));
        }
        List<JsonObject> types = new ArrayList<>();
        for (Map.Entry<String, JsonArray> e : groups.entrySet()) {
            types.add(J.o("question_type", e.getKey(), "type_name", typeName(e.getKey()), "questions", e.getValue()));
        }
        return J.o("last_index", Math.max(0, lastIndex), "questionTypes", types,
                "begin_time", String.valueOf(System.currentTimeMillis() / 1000), "limited_time", limited, "questionList", list);
    }

    private static Map<String, String> lastAnswers(State.UserData d) {
        Map<String, String> m = new LinkedHashMap<>();
        for (Map.Entry<String, JsonObject> e : d.answers.entrySet()) m.put(e.getKey(), J.s(e.getValue(), "answer"));
        return m;
    }

    private boolean classOpen(JsonObject cls, State.UserData d) {
        return !"2".equals(J.s(cls, "buy_type")) || (d != null && d.unlocked.contains(J.s(cls, "id")));
    }

    private JsonObject levelItem(JsonObject cls, int sort, State.UserData d) {
        boolean open = classOpen(cls, d);
        List<JsonObject> subjects = new ArrayList<>();
        boolean classLearned = false;
        for (JsonObject s : J.objs(cls, "subjects")) {
            boolean learned = false;
            for (JsonObject q : questionsOfSubject(J.s(s, "id"))) learned |= d != null && d.answers.containsKey(J.s(q, "id"));
            classLearned |= learned;
            subjects.add(J.o("title", J.s(s, "title"), "id", J.s(s, "id"), "knowledge_id", J.s(s, "knowledge_id"),
                    "chapter_id", J.s(s, "id"), "subtitle", J.s(cls, "title"), "lock_mark", open ? "" : "share",
                    "is_lock", open ? "1" : "0", "is_learn", learned ? "1" : "0"));
        }
        String cid = J.s(st.qb, "course_id");
        return J.o("id", J.s(cls, "id"), "parent_id", "0", "course_id", cid, "title", J.s(cls, "title"), "subtitle", J.s(cls, "subtitle"),
                "is_free", J.s(cls, "is_free"), "is_show", "1", "is_lock", open ? "1" : "0", "lock_mark", open ? "" : "share",
                "pc_thumb", null, "pc_second_thumb", null, "m_thumb", null, "m_second_thumb", null,
                "pc_description", J.s(cls, "subtitle"), "m_description", J.s(cls, "subtitle"), "type", "1", "sort", String.valueOf(sort),
                "chapter_count", String.valueOf(subjects.size()), "created_at", "2024-01-01 00:00:00", "updated_at", "2024-01-01 00:00:00",
                "level_type", "1", "work_id", "0", "work_data", "", "is_buy", open ? "1" : "0", "buy_url", null,
                "exam_date", J.s(st.qb, "exam_time"), "exam_date_url", "{base}v1/course/" + cid + "/exam_time",
                "buy_type", J.s(cls, "buy_type"), "buy_chapter_url", null, "buy_title", J.s(cls, "buy_title"),
                "buy_status", open ? "1" : "0", "updated_at", "2024-01-01 00:00:00", "is_learn", classLearned ? "1" : "0",
                "subject", subjects);
    }

    /** v1/learn and v1/question/question_class: the classes (ExerciseListBean / FreeQuestionMenuBean). */
    private JsonObject exerciseList(Req r, JsonObject u) {
        State.UserData d = ud(u);
        String chapter = r.ps("chapter_id");
        List<JsonObject> classes = new ArrayList<>();
        if (st.qbClasses.containsKey(chapter)) classes.add(st.qbClasses.get(chapter));
        else if (st.qbSubjects.containsKey(chapter)) classes.add(st.qbClasses.get(J.s(st.qbSubjects.get(chapter), "class_id")));
        else classes.addAll(st.qbClasses.values());
        List<JsonObject> all = new ArrayList<>(), levels = new ArrayList<>();
        for (JsonObject c : classes) {
            all.addAll(questionsOfClass(c));
            levels.add(levelItem(c, levels.size() + 1, d));
        }
        int done = 0, doneWrong = 0, wrong = 0, fav = 0, comments = 0;
        Set<String> ids = new LinkedHashSet<>();
        for (JsonObject q : all) {
            String id = J.s(q, "id");
            ids.add(id);
            if (d == null) continue;
            JsonObject a = d.answers.get(id);
            if (a != null) done++;
            if (a != null && !a.get("right").getAsBoolean()) doneWrong++;
            if (d.wrong.contains(id)) wrong++;
            if (d.favorites.contains(id)) fav++;
        }
        for (JsonObject c : st.questionComments) {
            if (u != null && J.s(u, "userid").equals(J.s(c, "user_id")) && ids.contains(J.s(c, "source_id"))) comments++;
        }
        String subject = st.qbSubjects.containsKey(chapter) ? chapter : J.s(J.objs(classes.get(0), "subjects").get(0), "id");
        String uid = u == null ? null : J.s(u, "userid"), cid = J.s(st.qb, "course_id");
        JsonObject params = J.o("subject_id", subject, "user_id", uid, "course_id", cid, "lesson_id", chapter, "cid", "0");
        return ok(J.o("points", J.o("do_points", String.valueOf(done), "total_points", String.valueOf(all.size()),
                        "ratio", String.valueOf(doneWrong)),
                "wrong", J.o("url", "{base}v1/learn/wrongQuestions", "wrongCount", String.valueOf(wrong), "params", params),
                "favorite", J.o("url", "{base}v1/learn/favoriteQuestions", "created_time", null, "favoriteCount", String.valueOf(fav), "params", params),
                "comments", J.o("commentsCount", String.valueOf(comments), "id", all.isEmpty() ? "0" : J.s(all.get(0), "id"), "status", "1", "params", params),
                "level_data", levels, "expire_time", u == null ? null : J.s(u, "expire"), "course_type", "7"));
    }

    private JsonObject chapterChildren(Req r) {
        JsonObject u = user(r);
        State.UserData d = ud(u);
        JsonObject cls = st.qbClasses.get(r.ps("id"));
        if (cls == null) throw fail("章节不存在");
        boolean open = classOpen(cls, d);
        String cid = J.s(st.qb, "course_id"), uid = J.s(u, "userid");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject s : J.objs(cls, "subjects")) {
            List<JsonObject> qs = questionsOfSubject(J.s(s, "id"));
            int done = 0;
            for (JsonObject q : qs) if (d.answers.containsKey(J.s(q, "id"))) done++;
            JsonObject data = J.o("url", null, "redo_url", null, "continue_url", null, "status", done > 0 ? "1" : "0",
                    "RuleDataCount", String.valueOf(qs.size()), "redo_count", String.valueOf(done),
                    "params", J.o("chapter_id", J.s(s, "id"), "user_id", uid, "course_id", cid, "lesson_id", J.s(cls, "id"), "cid", "0"),
                    "id", J.s(s, "id"), "name", J.s(s, "title"), "limited_time", "0", "item_count", String.valueOf(qs.size()),
                    "has_result", done > 0 ? "1" : "0", "test_id", "0", "cid", "0", "course_id", cid, "exam_time", "", "interval_time", "0");
            out.add(childItem(J.s(s, "id"), cls, J.s(s, "title"), open, "chapter", data));
        }
        for (JsonObject tp : st.testPapers.values()) {
            if (!J.s(cls, "id").equals(J.s(tp, "class_id"))) continue;
            boolean has = latestResult(d, J.s(tp, "test_id")) != null;
            int n = J.strs(tp, "questions").size();
            JsonObject data = J.o("url", null, "redo_url", null, "continue_url", null, "status", has ? "1" : "0",
                    "RuleDataCount", String.valueOf(n), "redo_count", "0",
                    "params", J.o("chapter_id", J.s(tp, "test_id"), "user_id", uid, "course_id", cid, "lesson_id", J.s(cls, "id"), "cid", J.s(tp, "test_id")),
                    "id", J.s(tp, "test_id"), "name", J.s(tp, "name"), "limited_time", J.s(tp, "limited_time"), "item_count", String.valueOf(n),
                    "has_result", has ? "1" : "0", "test_id", J.s(tp, "test_id"), "cid", J.s(tp, "test_id"), "course_id", cid,
                    "exam_time", J.s(st.qb, "exam_time"), "interval_time", "0");
            out.add(childItem(J.s(tp, "test_id"), cls, J.s(tp, "name"), open, "testpaper", data));
        }
        return ok(out);
    }

    private JsonObject childItem(String id, JsonObject cls, String title, boolean open, String temp, JsonObject data) {
        return J.o("id", id, "parent_id", J.s(cls, "id"), "course_id", J.s(st.qb, "course_id"), "title", title, "subtitle", J.s(cls, "title"),
                "is_free", J.s(cls, "is_free"), "is_show", "1", "is_lock", open ? "1" : "0", "lock_mark", open ? "" : "share",
                "type", "1", "work_id", "0", "work_data", "", "is_buy", open ? "1" : "0",
                "logic_content", J.o("temp_type", temp, "view_temp_type", temp, "data", data), "son", null);
    }

    private JsonObject exerciseQuestions(Req r) {
        JsonObject u = user(r);
        State.UserData d = ud(u);
        String testId = r.ps("test_id");
        if (!J.none(testId)) {
            JsonObject tp = st.testPapers.get(testId);
            if (tp == null) throw fail("试卷不存在");
            if (!classOpen(st.qbClasses.get(J.s(tp, "class_id")), d)) throw fail("分享后即可解锁本套试卷");
            return ok(questionsData(questionsByIds(J.strs(tp, "questions")), d, null, J.s(tp, "limited_time")));
        }
        String chapter = r.ps("chapter_id");
        List<JsonObject> qs;
        JsonObject cls;
        if (st.qbSubjects.containsKey(chapter)) {
            qs = questionsOfSubject(chapter);
            cls = st.qbClasses.get(J.s(st.qbSubjects.get(chapter), "class_id"));
        } else if (st.qbClasses.containsKey(chapter)) {
            cls = st.qbClasses.get(chapter);
            qs = questionsOfClass(cls);
        } else {
            throw fail("章节不存在");
        }
        if (!classOpen(cls, d)) throw fail("分享后即可解锁本章练习");
        if (qs.isEmpty()) throw fail("该章节暂无题目");
        if (r.pi("redo", 0) == 1) for (JsonObject q : qs) d.answers.remove(J.s(q, "id"));
        return ok(questionsData(qs, d, lastAnswers(d), "0"));
    }

    private JsonObject saveResult(Req r) {
        JsonObject u = user(r);
        JsonObject q = st.questions.get(r.ps("question_id"));
        if (q == null) throw fail("题目不存在");
        String answer = r.ps("userAnswer");
        if (answer.isEmpty()) throw fail("请先作答");
        boolean right = st.recordAnswer(J.s(u, "userid"), q, answer, "exercise:" + r.ps("rule_tag"));
        return ok(J.o("question_id", J.s(q, "id"), "is_right", right ? "1" : "0"), right ? "回答正确" : "回答错误");
    }

    private JsonObject toggleFavorite(Req r) {
        State.UserData d = ud(user(r));
        String id = r.ps("question_id");
        if (!st.questions.containsKey(id)) throw fail("题目不存在");
        boolean now = !d.favorites.remove(id);
        if (now) d.favorites.add(id);
        return ok(J.o("is_favorite", now ? "1" : "0"), now ? "收藏成功" : "已取消收藏");
    }

    private JsonObject favoriteQuestions(Req r) {
        State.UserData d = ud(user(r));
        return ok(questionsData(filterSubject(questionsByIds(d.favorites), r.ps("subject_id")), d, null, "0"));
    }

    private JsonObject wrongQuestions(Req r) {
        State.UserData d = ud(user(r));
        return ok(questionsData(filterSubject(questionsByIds(d.wrong), r.ps("subject_id")), d, null, "0"));
    }

    /** Questions of a question-bank subject (or of a class when the id names one); all when none. */
    private List<JsonObject> filterSubject(List<JsonObject> qs, String id) {
        if (J.none(id)) return qs;
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject q : qs) {
            String sid = J.s(q, "subject_id");
            if (id.equals(sid) || id.equals(J.s(st.qbSubjects.get(sid), "class_id"))) l.add(q);
        }
        return l;
    }

    private JsonObject deleteWrong(Req r) {
        State.UserData d = ud(user(r));
        if (!d.wrong.remove(r.ps("question_id"))) throw fail("该题不在错题本中");
        return ok(null, "已移出错题本");
    }

    private JsonObject recentQuestions(Req r, String classifyId) {
        JsonObject u = user(r);
        State.UserData d = ud(u);
        List<JsonObject> classes = new ArrayList<>();
        if (st.qbClasses.containsKey(classifyId)) classes.add(st.qbClasses.get(classifyId));
        else classes.addAll(st.qbClasses.values());
        List<Object[]> rows = new ArrayList<>();
        for (JsonObject cls : classes) {
            for (JsonObject s : J.objs(cls, "subjects")) {
                List<JsonObject> qs = questionsOfSubject(J.s(s, "id"));
                int done = 0, wrong = 0, right = 0;
                long last = 0;
                for (JsonObject q : qs) {
                    JsonObject a = d.answers.get(J.s(q, "id"));
                    if (a == null) continue;
                    done++;
                    if (a.get("right").getAsBoolean()) right++;
                    if (d.wrong.contains(J.s(q, "id"))) wrong++;
                    last = Math.max(last, a.get("time").getAsLong());
                }
                if (done == 0) continue;
                rows.add(new Object[]{last, J.o("course_id", J.s(st.qb, "course_id"), "subject_id", J.s(s, "id"), "chapter_id", J.s(s, "id"),
                        "test_id", "0", "cid", "0", "redo", done >= qs.size() ? "1" : "0", "user_id", J.s(u, "userid"), "rule_tag", "chapter",
                        "do_points", String.valueOf(done), "wrong_count", String.valueOf(wrong), "right_percent", String.valueOf(right * 100 / done),
                        "title", J.s(s, "title"), "classify_id", J.s(cls, "id"))});
            }
        }
        Collections.sort(rows, new Comparator<Object[]>() {
            public int compare(Object[] a, Object[] b) {
                return Long.compare((Long) b[0], (Long) a[0]);
            }
        });
        List<JsonObject> out = new ArrayList<>();
        for (Object[] row : rows) out.add((JsonObject) row[1]);
        return ok(out);
    }

    private JsonObject saveTestPaper(Req r) {
        JsonObject u = user(r);
        JsonObject tp = st.testPapers.get(r.ps("test_id"));
        if (tp == null) throw fail("试卷不存在");
        JsonObject answers;
        try {
            JsonElement e = new JsonParser().parse(r.ps("answers").isEmpty() ? "{}" : r.ps("answers"));
            answers = e.getAsJsonObject();
        } catch (RuntimeException e) {
            throw fail("答案格式错误");
        }
        double objective = 0, subjective = 0, full = 0;
        int right = 0, wrong = 0;
        for (JsonObject q : questionsByIds(J.strs(tp, "questions"))) {
            double score = q.get("score").getAsDouble();
            full += score;
            String a = J.s(answers, J.s(q, "id"));
            if (J.empty(a)) {
                wrong++;
                continue;
            }
            if (st.recordAnswer(J.s(u, "userid"), q, a, "test:" + J.s(tp, "test_id"))) {
                right++;
                if (J.i(q, "type", 1) >= 5) subjective += score;
                else objective += score;
            } else {
                wrong++;
            }
        }
        long now = System.currentTimeMillis() / 1000;
        String begin = r.ps("begin_time").matches("\\d+") ? r.ps("begin_time") : String.valueOf(now);
        JsonObject res = J.o("id", st.newId(), "user_id", J.s(u, "userid"), "test_id", J.s(tp, "test_id"),
                "course_id", r.ps("course_id").isEmpty() ? J.s(st.qb, "course_id") : r.ps("course_id"), "cid", r.ps("cid"),
                "begin_time", begin, "end_time", String.valueOf(now), "answers", answers, "score", objective + subjective,
                "objective_score", objective, "subjective_score", subjective, "right", right, "wrong", wrong, "full", full,
                "item_count", r.ps("item_count"));
        st.examResults.add(res);
        return ok(J.o("id", J.s(res, "id")), "交卷成功");
    }

    private JsonObject latestResult(State.UserData d, String testId) {
        JsonObject found = null;
        for (JsonObject res : st.examResults) {
            if (testId.equals(J.s(res, "test_id")) && d == st.userData.get(J.s(res, "user_id"))) found = res;
        }
        return found;
    }

    private static String fmt(double v) {
        return v == Math.floor(v) ? String.valueOf((long) v) : String.valueOf(v);
    }

    private JsonObject examResult(Req r) {
        JsonObject u = user(r);
        State.UserData d = ud(u);
        JsonObject res = null;
        if (!r.ps("result_id").isEmpty()) {
            for (JsonObject x : st.examResults) if (r.ps("result_id").equals(J.s(x, "id"))) res = x;
            if (res != null && !J.s(u, "userid").equals(J.s(res, "user_id"))) res = null;
        } else if (!r.ps("test_id").isEmpty()) {
            res = latestResult(d, r.ps("test_id"));
        }
        if (res == null) throw fail("暂无考试成绩");
        JsonObject tp = st.testPapers.get(J.s(res, "test_id"));
        JsonObject answers = res.getAsJsonObject("answers");
        List<JsonObject> qs = byType(questionsByIds(J.strs(tp, "questions")));
        Map<String, String> given = new LinkedHashMap<>();
        for (JsonObject q : qs) given.put(J.s(q, "id"), J.s(answers, J.s(q, "id")));
        JsonObject data = questionsData(qs, d, given, J.s(tp, "limited_time"));
        JsonObject types = new JsonObject();
        for (JsonElement t : data.getAsJsonArray("questionTypes")) types.add(J.s(t.getAsJsonObject(), "question_type"), t);
        double score = res.get("score").getAsDouble(), full = res.get("full").getAsDouble();
        int higher = 0, total = 0;
        for (JsonObject x : st.examResults) {
            if (!J.s(tp, "test_id").equals(J.s(x, "test_id"))) continue;
            total++;
            if (x.get("score").getAsDouble() > score) higher++;
        }
        int n = qs.size(), right = res.get("right").getAsInt();
        double pass = tp.has("pass_ratio") ? tp.get("pass_ratio").getAsDouble() : 0.6;
        return ok(J.o("id", J.s(res, "id"), "paper_name", J.s(tp, "name"), "testpaper_name", J.s(tp, "name"), "test_id", J.s(tp, "test_id"),
                "user_id", J.s(res, "user_id"), "score", fmt(score), "objective_score", fmt(res.get("objective_score").getAsDouble()),
                "subjective_score", fmt(res.get("subjective_score").getAsDouble()), "right_item_count", String.valueOf(right),
                "wrong_count", String.valueOf(res.get("wrong").getAsInt()), "total_item_count", String.valueOf(n), "status", "finished",
                "course_id", J.s(res, "course_id"), "teacher_say", score >= full * pass ? "成绩不错，继续保持！" : "还需加强练习，重点复习错题。",
                "limited_time", J.s(tp, "limited_time"), "begin_time", J.s(res, "begin_time"), "end_time", J.s(res, "end_time"),
                "update_time", J.time(Long.parseLong(J.s(res, "end_time")) * 1000), "exam_url", "{base}v1/learn/examResult?result_id=" + J.s(res, "id"),
                "type_id", "testpaper", "passed_status", score >= full * pass ? "1" : "0", "cid", J.s(res, "cid"), "active", "0",
                "seller_id", "1", "check_teacher_id", "0", "checked_time", J.s(res, "end_time"),
                "total_rank", String.valueOf(total), "self_rank", String.valueOf(higher + 1),
                "knowledgeRate", String.valueOf(n == 0 ? 0 : right * 100 / n),
                "questions", data.get("questionList"), "questionTypes", types));
    }

    private List<JsonObject> replies(String commentId) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject c : st.questionComments) if (commentId.equals(J.s(c, "parent_id"))) l.add(c);
        return l;
    }

    private JsonObject commentItem(JsonObject c) {
        JsonObject o = J.pick(c, "id", "parent_id", "user_id", "content", "source_type", "source_id", "created_at", "updated_at");
        o.addProperty("replies", String.valueOf(replies(J.s(c, "id")).size()));
        return o;
    }

    private JsonObject myComments(Req r) {
        JsonObject u = user(r);
        String subject = r.ps("id");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : st.questionComments) {
            if (!J.s(u, "userid").equals(J.s(c, "user_id")) || !"0".equals(J.s(c, "parent_id"))) continue;
            JsonObject q = st.questions.get(J.s(c, "source_id"));
            if (q == null || filterSubject(Collections.singletonList(q), subject).isEmpty()) continue;
            out.add(commentItem(c));
        }
        return ok(out);
    }

    private JsonObject commentsInfo(Req r) {
        JsonObject u = user(r);
        JsonObject q = st.questions.get(r.ps("source_id"));
        if (q == null) throw fail("题目不存在");
        JsonObject mine = null;
        for (JsonObject c : st.questionComments) {
            if (J.s(q, "id").equals(J.s(c, "source_id")) && "0".equals(J.s(c, "parent_id")) && J.s(u, "userid").equals(J.s(c, "user_id"))) mine = c;
        }
        List<JsonObject> respond = new ArrayList<>();
        if (mine != null) for (JsonObject x : replies(J.s(mine, "id"))) respond.add(commentItem(x));
        return ok(J.o("id", J.s(q, "id"), "type", J.s(q, "type"), "type_id", J.s(q, "type"), "stem", J.s(q, "stem"), "parentStem", "",
                "answer", J.s(q, "answer"), "metas", q.get("metas"), "comments", mine == null ? null : commentItem(mine), "respond", respond));
    }

    private JsonObject courseRecord(Req r) {
        JsonObject u = user(r);
        State.UserData d = ud(u);
        String type = r.ps("type");
        if (!type.matches("favorite|wrong|comments")) throw fail("参数错误");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject cls : st.qbClasses.values()) {
            List<JsonObject> subjects = new ArrayList<>();
            for (JsonObject s : J.objs(cls, "subjects")) {
                int count = 0;
                for (JsonObject q : questionsOfSubject(J.s(s, "id"))) {
                    String id = J.s(q, "id");
                    if (type.equals("favorite") && d.favorites.contains(id)) count++;
                    if (type.equals("wrong") && d.wrong.contains(id)) count++;
                    if (type.equals("comments")) {
                        for (JsonObject c : st.questionComments) {
                            if (id.equals(J.s(c, "source_id")) && "0".equals(J.s(c, "parent_id")) && J.s(u, "userid").equals(J.s(c, "user_id"))) count++;
                        }
                    }
                }
                if (count > 0) subjects.add(J.o("title", J.s(s, "title"), "chapter_id", J.s(s, "id"),
                        "recordData", J.o("count", String.valueOf(count), "params", J.o("subject_id", J.s(s, "id")))));
            }
            if (subjects.isEmpty()) continue;
            out.add(J.o("course_id", J.s(st.qb, "course_id"), "updated_at", J.now(), "title", J.s(cls, "title"), "subtitle", J.s(cls, "subtitle"),
                    "type", "7", "is_learn", "1", "subject", subjects));
        }
        return ok(out);
    }

    // ---------------------------------------------------------------- homework

    private JsonObject workChild(JsonObject w, State.UserData d) {
        Map<String, String> done = d.work.get(J.s(w, "work_id"));
        int n = J.strs(w, "questions").size(), answered = done == null ? 0 : done.size();
        return J.o("id", J.s(w, "work_id"), "work_id", J.s(w, "work_id"), "course_chapter_id", J.s(w, "course_chapter_id"),
                "course_id", J.s(w, "course_id"), "subject_id", J.s(w, "subject_id"), "work_data", J.s(w, "work_data"),
                "title", J.s(w, "title"), "item_count", String.valueOf(n), "chapter_title", J.s(w, "chapter_title"),
                "rule_tag", J.s(w, "rule_tag"), "work_result_count", String.valueOf(answered), "work_status", answered >= n ? "1" : "0");
    }

    private JsonObject homeworkList(Req r) {
        JsonObject u = user(r);
        State.UserData d = ud(u);
        String date = r.ps("work_data"), status = r.ps("work_status");
        Map<String, Map<String, JsonArray>> byDate = new java.util.TreeMap<>(Collections.<String>reverseOrder());
        for (JsonObject w : st.works.values()) {
            if (!st.owns(u, J.s(w, "course_id"))) continue;
            if (!date.isEmpty() && !date.equals(J.s(w, "work_data"))) continue;
            JsonObject child = workChild(w, d);
            if (status.matches("[01]") && !status.equals(J.s(child, "work_status"))) continue;
            Map<String, JsonArray> courses = byDate.get(J.s(w, "work_data"));
            if (courses == null) byDate.put(J.s(w, "work_data"), courses = new LinkedHashMap<>());
            String title = J.s(st.courses.get(J.s(w, "course_id")), "title");
            if (!courses.containsKey(title)) courses.put(title, new JsonArray());
            courses.get(title).add(child);
        }
        List<JsonObject> groups = new ArrayList<>();
        for (Map.Entry<String, Map<String, JsonArray>> e : byDate.entrySet()) {
            List<JsonObject> courses = new ArrayList<>();
            for (Map.Entry<String, JsonArray> c : e.getValue().entrySet()) courses.add(J.o("course_title", c.getKey(), "childs", c.getValue()));
            groups.add(J.o("work_data", e.getKey(), "courses", courses));
        }
        return ok(page(groups, r.pi("page", 1), r.pi("page_size", PAGE_SIZE), r.path).get("data"));
    }

    private JsonObject workStatus(Req r) {
        JsonObject u = user(r);
        boolean pending = false;
        for (JsonObject w : st.works.values()) {
            if (st.owns(u, J.s(w, "course_id")) && "0".equals(J.s(workChild(w, ud(u)), "work_status"))) pending = true;
        }
        return ok(J.o("work_status", pending ? "1" : "0"));
    }

    private JsonObject work(JsonObject u, String workId) {
        JsonObject w = st.works.get(workId);
        if (w == null) throw fail("作业不存在");
        mustOwn(u, J.s(w, "course_id"));
        return w;
    }

    private JsonObject workQuestions(Req r) {
        JsonObject u = user(r);
        JsonObject w = work(u, r.ps("work_id"));
        State.UserData d = ud(u);
        if (r.pi("redo", 0) == 1) d.work.remove(J.s(w, "work_id"));
        return ok(questionsData(questionsByIds(J.strs(w, "questions")), d, d.work.get(J.s(w, "work_id")), "0"));
    }

    private JsonObject saveWorkResult(Req r) {
        JsonObject u = user(r);
        JsonObject w = work(u, r.ps("work_id"));
        String qid = r.ps("question_id"), answer = r.ps("userAnswer");
        if (!J.strs(w, "questions").contains(qid)) throw fail("题目不属于该作业");
        if (answer.isEmpty()) throw fail("请先作答");
        State.UserData d = ud(u);
        Map<String, String> m = d.work.get(J.s(w, "work_id"));
        if (m == null) d.work.put(J.s(w, "work_id"), m = new LinkedHashMap<>());
        m.put(qid, answer);
        boolean right = st.recordAnswer(J.s(u, "userid"), st.questions.get(qid), answer, "work:" + J.s(w, "work_id"));
        return ok(J.o("question_id", qid, "is_right", right ? "1" : "0"), right ? "回答正确" : "回答错误");
    }

    // ---------------------------------------------------------------- market: gifts, cards, feedback; share

    private JsonObject marketUser(Req r) {
        JsonObject u = st.userByIdOrMobile(r.ps("user_id"));
        if (u == null) u = optUser(r);
        if (u == null) throw fail("用户不存在");
        return u;
    }

    private JsonObject gifts(Req r) {
        JsonObject u = st.userByIdOrMobile(r.ps("user_id"));
        if (u == null) u = optUser(r);
        State.UserData d = ud(u);
        JsonObject g = st.gift;
        List<JsonObject> items = new ArrayList<>();
        boolean joined = false;
        for (JsonObject it : J.objs(g, "goods")) {
            joined |= d != null && d.gifts.contains(J.s(it, "gifts_goods_id"));
            // is_buy: the user already owns the gift's course (the app greys such a gift out)
            items.add(J.o("id", J.s(it, "id"), "goods_id", J.s(it, "goods_id"), "gifts_goods_id", J.s(it, "gifts_goods_id"),
                    "goods_name", J.s(it, "goods_name"), "course_name", J.s(it, "course_name"), "course_thumb", J.s(it, "course_thumb"),
                    "is_buy", st.owns(u, J.s(it, "course_id")) ? "1" : "0"));
        }
        return ok(J.o("activity_info", J.o("id", J.s(g, "id"), "name", J.s(g, "name"), "thumb", J.s(g, "thumb"),
                "start_time", J.s(g, "start_time"), "end_time", J.s(g, "end_time"), "status", J.s(g, "status"),
                "join_status", joined ? "1" : "0"), "goods_list", items));
    }

    private JsonObject receiveGift(Req r) {
        JsonObject u = marketUser(r);
        State.UserData d = ud(u);
        JsonObject item = null;
        for (JsonObject it : J.objs(st.gift, "goods")) if (r.ps("gifts_goods_id").equals(J.s(it, "gifts_goods_id"))) item = it;
        if (item == null) throw fail("赠品不存在");
        long now = System.currentTimeMillis() / 1000;
        if (!"1".equals(J.s(st.gift, "status")) || now < Long.parseLong(J.s(st.gift, "start_time")) || now > Long.parseLong(J.s(st.gift, "end_time"))) {
            throw fail("活动已结束");
        }
        checkMobile(r.ps("mobile"));
        if (!d.gifts.isEmpty()) throw fail("您已领取过赠品");
        JsonObject bought = st.goods.get(J.s(item, "goods_id"));
        if (bought == null || !st.owns(u, J.s(bought, "course_id"))) throw fail("购买指定课程后才能领取赠品");
        d.gifts.add(J.s(item, "gifts_goods_id"));
        st.grantCourse(u, J.s(item, "course_id"));
        return ok(null, "领取成功");
    }

    /**
     * As in sendSms, the code is only stored in st.codes and nothing is sent to the phone.
     */
    private JsonObject sendVerifyCode(Req r) {
        marketUser(r);
        String mobile = r.ps("mobile");
        checkMobile(mobile);
        st.codes.put(mobile, st.randomDigits(6));
        return ok(null, "验证码已发送");
    }

    private JsonObject verifyCard(Req r) {
        JsonObject u = marketUser(r);
        String mobile = r.ps("mobile"), card = r.ps("card_code").toUpperCase();
        checkMobile(mobile);
        // The user's own bound mobile needs no code (the app hides the code field then).
        if (!(J.empty(r.ps("verify_code")) && mobile.equals(J.s(u, "mobile")))) checkCode(mobile, r.ps("verify_code"));
        if (card.isEmpty()) throw fail("请输入卡号");
        JsonObject c = st.cards.get(card);
        if (c == null) throw fail("卡号不存在");
        if (st.usedCards.containsKey(card)) throw fail("该卡已被使用");
        st.usedCards.put(card, J.s(u, "userid"));
        st.codes.remove(mobile);
        st.grantCourse(u, J.s(c, "course_id"));
        return ok(null, "激活成功，已开通《" + J.s(st.courses.get(J.s(c, "course_id")), "title") + "》");
    }

    private JsonObject suggestion(Req r) {
        JsonObject u = marketUser(r);
        String content = r.ps("content");
        if (content.isEmpty()) throw fail("请填写反馈内容");
        if (content.length() > 500) throw fail("反馈内容不能超过500字");
        st.feedback.add(J.o("id", st.newId(), "user_id", J.s(u, "userid"), "content", content, "thumb", r.ps("thumb"), "time", J.now()));
        return ok(null, "感谢您的反馈");
    }

    private JsonObject shareSuccess(Req r) {
        JsonObject u = user(r);
        String id = r.ps("chapter_id");
        JsonObject cls = st.qbClasses.get(id);
        if (cls == null && st.qbSubjects.containsKey(id)) cls = st.qbClasses.get(J.s(st.qbSubjects.get(id), "class_id"));
        st.shares.add(J.o("user_id", J.s(u, "userid"), "chapter_id", id, "time", J.now()));
        List<String> unlocked = new ArrayList<>();
        if (cls != null && "2".equals(J.s(cls, "buy_type")) && ud(u).unlocked.add(J.s(cls, "id"))) unlocked.add(J.s(cls, "id"));
        return ok(unlocked, unlocked.isEmpty() ? "分享成功" : "分享成功，已解锁");
    }

    // ---------------------------------------------------------------- radio

    /** A programme comes without its play sign: the app's player service asks v1/getPlayAuth for each. */
    private JsonObject radioItem(JsonObject x, State.UserData d) {
        JsonObject rec = d == null ? null : d.radio.get(J.s(x, "id"));
        String key = J.s(x, "video_key");
        return J.o("id", J.s(x, "id"), "name", J.s(x, "name"), "parent_id", J.s(x, "parent_id"), "is_lock", J.s(x, "is_lock"),
                "length", J.s(x, "length"), "img_url", J.s(x, "img_url"), "content", J.s(x, "content"), "play_num", J.s(x, "play_num"),
                "created_at", J.s(x, "created_at"), "status", rec == null ? "0" : J.s(rec, "status"),
                "play_time", rec == null ? "0" : J.s(rec, "play_time"), "video_key", key);
    }

    private JsonObject radioList(Req r) {
        State.UserData d = ud(optUser(r));
        String parent = J.none(r.ps("classify")) ? "0" : r.ps("classify");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject x : st.radios.values()) if (parent.equals(J.s(x, "parent_id"))) out.add(radioItem(x, d));
        return ok(out);
    }

    private JsonObject saveRadio(Req r) {
        State.UserData d = ud(user(r));
        JsonObject x = st.radios.get(r.ps("radio_id"));
        if (x == null) throw fail("节目不存在");
        if (!d.radio.containsKey(J.s(x, "id"))) x.addProperty("play_num", String.valueOf(J.i(x, "play_num", 0) + 1));
        d.radio.put(J.s(x, "id"), J.o("status", "1".equals(r.ps("status")) ? "1" : "0", "play_time", r.ps("play_time"),
                "parent_id", r.ps("parent_id"), "time", J.now()));
        return ok(Collections.singletonList(J.s(x, "id")), "保存成功");
    }

    // ---------------------------------------------------------------- short videos

    private List<JsonObject> commentsOf(String videoId, String rootId) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject c : st.svComments) {
            if (!videoId.equals(J.s(c, "short_video_id"))) continue;
            if (rootId == null ? "0".equals(J.s(c, "parent_id")) : rootId.equals(J.s(c, "comment_id"))) l.add(c);
        }
        return l;
    }

    private JsonObject commentOf(String id) {
        for (JsonObject c : st.svComments) if (id.equals(J.s(c, "id"))) return c;
        return null;
    }

    private JsonObject svComment(JsonObject c, State.UserData d) {
        JsonObject author = st.users.get(J.s(c, "user_id"));
        JsonObject parent = "0".equals(J.s(c, "parent_id")) ? null : commentOf(J.s(c, "parent_id"));
        JsonObject pu = parent == null ? null : st.users.get(J.s(parent, "user_id"));
        int replies = 0;
        for (JsonObject x : st.svComments) if (J.s(c, "id").equals(J.s(x, "comment_id"))) replies++;
        return J.o("id", J.s(c, "id"), "short_video_id", J.s(c, "short_video_id"), "parent_id", J.s(c, "parent_id"),
                "content", J.s(c, "content"), "likes", J.s(c, "likes"), "is_like", d != null && d.likes.contains("c:" + J.s(c, "id")) ? "1" : "0",
                "replies", String.valueOf(replies), "avatar", author == null ? "" : J.s(author, "avatar"),
                "username", author == null ? "已注销用户" : J.s(author, "nickname"), "time", J.s(c, "created_at"),
                "parent_info", parent == null ? null : J.o("parent_id", J.s(parent, "id"), "parent_avater", pu == null ? "" : J.s(pu, "avatar"),
                        "parent_username", pu == null ? "" : J.s(pu, "nickname"), "parent_content", J.s(parent, "content")),
                "comment_id", J.s(c, "comment_id"), "user_id", J.s(c, "user_id"), "status", "1",
                "updated_at", J.s(c, "created_at"), "created_at", J.s(c, "created_at"));
    }

    private JsonObject svItem(JsonObject v, State.UserData d) {
        String id = J.s(v, "id");
        int replies = 0;
        for (JsonObject c : st.svComments) if (id.equals(J.s(c, "short_video_id"))) replies++;
        List<JsonObject> top = commentsOf(id, null);
        return J.o("id", id, "title", J.s(v, "title"), "tags", J.s(v, "tags"), "replies", String.valueOf(replies), "content", J.s(v, "content"),
                "logo", J.s(v, "logo"), "video_key", J.s(v, "video_key"), "likes", J.s(v, "likes"),
                "play_num", J.s(v, "play_num"),
                "is_like", d != null && d.likes.contains("v:" + id) ? "1" : "0", "video_id", J.s(v, "video_id"),
                "video_url", "{base}files/" + J.s(v, "video_id") + ".mp4",
                "width", J.s(v, "width"), "height", J.s(v, "height"),
                "comment", top.isEmpty() ? null : svComment(top.get(top.size() - 1), d),
                "sign", J.o("video_key", J.s(v, "video_key"), "playAuth", playAuthFor(J.s(v, "video_key"), null)));
    }

    private JsonObject shortVideoList(Req r) {
        State.UserData d = ud(optUser(r));
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject v : st.shortVideos.values()) all.add(0, svItem(v, d)); // newest first
        return ok(page2(all, r.pi("page", 1), PAGE_SIZE, r.path));
    }

    private JsonObject shortVideoShow(Req r) {
        JsonObject v = st.shortVideos.get(r.ps("short_video_id"));
        if (v == null) throw fail("视频不存在");
        v.addProperty("play_num", String.valueOf(J.i(v, "play_num", 0) + 1));
        return ok(svItem(v, ud(optUser(r))));
    }

    private JsonObject commentList(Req r) {
        String vid = r.ps("short_video_id"), root = r.ps("comment_id");
        if (!st.shortVideos.containsKey(vid)) throw fail("视频不存在");
        State.UserData d = ud(optUser(r));
        List<JsonObject> src = commentsOf(vid, J.none(root) ? null : root);
        if (J.none(root)) Collections.reverse(src); // top level: newest first; replies: oldest first
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject c : src) all.add(svComment(c, d));
        return ok(page2(all, r.pi("page", 1), PAGE_SIZE, r.path));
    }

    private JsonObject postComment(Req r) {
        JsonObject u = user(r);
        String vid = r.ps("short_video_id"), content = r.ps("content"), parentId = r.ps("parent_id");
        if (!st.shortVideos.containsKey(vid)) throw fail("视频不存在");
        if (content.isEmpty()) throw fail("评论内容不能为空");
        if (content.length() > 200) throw fail("评论不能超过200字");
        JsonObject parent = J.none(parentId) ? null : commentOf(parentId);
        if (!J.none(parentId) && (parent == null || !vid.equals(J.s(parent, "short_video_id")))) throw fail("评论不存在");
        String root = parent == null ? "0" : "0".equals(J.s(parent, "comment_id")) ? J.s(parent, "id") : J.s(parent, "comment_id");
        JsonObject c = J.o("id", st.newId(), "short_video_id", vid, "parent_id", parent == null ? "0" : J.s(parent, "id"),
                "comment_id", root, "user_id", J.s(u, "userid"), "content", content, "likes", "0", "created_at", J.now());
        st.svComments.add(c);
        if (parent != null && !J.s(parent, "user_id").equals(J.s(u, "userid"))) {
            st.svNotices.add(J.o("id", st.newId(), "user_id", J.s(parent, "user_id"), "from_user_id", J.s(u, "userid"), "short_video_id", vid,
                    "type", "1", "comment_id", J.s(c, "id"), "parent_comment_id", J.s(parent, "id"), "time", J.now()));
        }
        return ok(svComment(c, ud(u)), "评论成功");
    }

    private JsonObject like(Req r) {
        JsonObject u = user(r);
        State.UserData d = ud(u);
        String id = r.ps("like_id");
        boolean comment = "1".equals(r.ps("type"));
        JsonObject target = comment ? commentOf(id) : st.shortVideos.get(id);
        if (target == null) throw fail(comment ? "评论不存在" : "视频不存在");
        String key = (comment ? "c:" : "v:") + id;
        boolean liked = !d.likes.remove(key);
        if (liked) d.likes.add(key);
        target.addProperty("likes", String.valueOf(Math.max(0, J.i(target, "likes", 0) + (liked ? 1 : -1))));
        if (liked && comment && !J.s(target, "user_id").equals(J.s(u, "userid"))) {
            st.svNotices.add(J.o("id", st.newId(), "user_id", J.s(target, "user_id"), "from_user_id", J.s(u, "userid"),
                    "short_video_id", J.s(target, "short_video_id"), "type", "2", "comment_id", id, "parent_comment_id", id, "time", J.now()));
        }
        return ok(liked ? "1" : "0", liked ? "点赞成功" : "已取消点赞");
    }

    private List<JsonObject> noticesOf(JsonObject u) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject n : st.svNotices) if (J.s(u, "userid").equals(J.s(n, "user_id"))) l.add(0, n);
        return l;
    }

    private JsonObject svNotify(Req r) {
        JsonObject u = user(r);
        int unread = 0;
        String avatar = null;
        for (JsonObject n : noticesOf(u)) {
            if (n.has("read")) continue;
            if (unread++ == 0) avatar = J.s(st.users.get(J.s(n, "from_user_id")), "avatar");
        }
        return ok(J.o("count", String.valueOf(unread), "avatar", avatar));
    }

    private JsonObject svNotifyList(Req r) {
        JsonObject u = user(r);
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject n : noticesOf(u)) {
            n.addProperty("read", true);
            JsonObject from = st.users.get(J.s(n, "from_user_id"));
            JsonObject mine = commentOf(J.str(n, "parent_comment_id"));
            JsonObject theirs = commentOf(J.str(n, "comment_id"));
            boolean isLike = "2".equals(J.s(n, "type"));
            all.add(J.o("id", J.s(n, "id"), "short_video_id", J.s(n, "short_video_id"), "type", J.s(n, "type"), "time", J.s(n, "time"),
                    "username", J.s(u, "nickname"), "from_user_avatar", from == null ? "" : J.s(from, "avatar"),
                    "from_user_username", from == null ? "" : J.s(from, "nickname"), "video_comment", mine == null ? "" : J.s(mine, "content"),
                    "video_img", J.s(st.shortVideos.get(J.s(n, "short_video_id")), "logo"),
                    "content", isLike ? "赞了你的评论" : theirs == null ? "" : J.s(theirs, "content")));
        }
        return ok(page(all, r.pi("page", 1), PAGE_SIZE, r.path).get("data"));
    }

    private JsonObject playAuth(Req r) {
        String key = r.ps("video_key");
        boolean known = false;
        for (JsonObject v : st.shortVideos.values()) known |= key.equals(J.s(v, "video_key"));
        for (JsonObject x : st.radios.values()) known |= key.equals(J.s(x, "video_key"));
        if (key.isEmpty() || !known) throw fail("视频不存在");
        return ok(J.o("video_key", key, "playAuth", playAuthFor(key, optUser(r))));
    }

    // ---------------------------------------------------------------- learning records

    private static JsonObject recordGroups(JsonObject page) {
        Map<String, JsonArray> byDate = new LinkedHashMap<>();
        for (JsonElement e : page.getAsJsonArray("data")) {
            JsonObject it = e.getAsJsonObject();
            String date = J.str(it, "updated_at").length() >= 10 ? J.str(it, "updated_at").substring(0, 10) : "";
            if (!byDate.containsKey(date)) byDate.put(date, new JsonArray());
            byDate.get(date).add(it);
        }
        JsonArray groups = new JsonArray();
        for (Map.Entry<String, JsonArray> e : byDate.entrySet()) groups.add(J.o("date", e.getKey(), "list", e.getValue()));
        page.add("data", groups);
        return page;
    }

    private static JsonObject recordItem(Object... kv) {
        String[] keys = {"id", "user_id", "course_id", "subject_id", "created_at", "updated_at", "course_title", "progress", "previous",
                "total", "status", "type", "chapter_id", "parent_id", "son_data", "video_id", "video_title", "subject_title", "stage_title",
                "course_thumb", "chapter_title", "course_chapter_id", "test_id", "rule_tag", "score", "result_id", "do_points", "all_count"};
        JsonObject o = new JsonObject();
        for (String k : keys) o.add(k, JsonNull.INSTANCE);
        JsonObject given = J.o(kv);
        for (Map.Entry<String, JsonElement> e : given.entrySet()) o.add(e.getKey(), e.getValue());
        return o;
    }

    private JsonObject learnRecordVideo(Req r) {
        JsonObject u = user(r);
        State.UserData d = ud(u);
        List<JsonObject> all = new ArrayList<>();
        for (Map.Entry<String, JsonObject> e : d.progress.entrySet()) {
            JsonObject l = st.lessons.get(e.getKey()), rec = e.getValue();
            JsonObject c = st.courses.get(J.s(l, "course_id"));
            JsonObject s = st.subjects.get(J.s(l, "subject_id"));
            all.add(0, recordItem("id", J.s(rec, "id"), "user_id", J.s(u, "userid"), "course_id", J.s(c, "course_id"),
                    "subject_id", J.s(s, "chapter_id"), "created_at", J.time(rec.get("created").getAsLong()),
                    "updated_at", J.time(rec.get("updated").getAsLong()), "course_title", J.s(c, "title"),
                    "progress", J.s(rec, "percent"), "previous", J.s(rec, "previous"), "total", String.valueOf(percentOf(J.s(c, "course_id"), null, d)),
                    "status", J.i(rec, "percent", 0) >= 95 ? "1" : "0", "type", "1", "chapter_id", J.s(l, "id"), "parent_id", J.s(l, "stage_id"),
                    "video_id", J.s(l, "video_id"), "video_title", J.s(l, "title"), "subject_title", J.s(s, "title"),
                    "stage_title", J.s(st.stages.get(J.s(l, "stage_id")), "title"), "course_thumb", J.s(c, "thumb"),
                    "chapter_title", J.s(l, "title"), "course_chapter_id", J.s(l, "id"), "test_id", "0", "result_id", "0"));
        }
        return ok(recordGroups(page(all, r.pi("page", 1), r.pi("page_size", PAGE_SIZE), r.path)));
    }

    private JsonObject learnRecordQuestion(Req r) {
        JsonObject u = user(r);
        State.UserData d = ud(u);
        List<Object[]> rows = new ArrayList<>();
        String qbc = J.s(st.qb, "course_id");
        for (JsonObject s : st.qbSubjects.values()) {
            List<JsonObject> qs = questionsOfSubject(J.s(s, "id"));
            int done = 0;
            long first = Long.MAX_VALUE, last = 0;
            for (JsonObject q : qs) {
                JsonObject a = d.answers.get(J.s(q, "id"));
                if (a == null) continue;
                done++;
                first = Math.min(first, a.get("time").getAsLong());
                last = Math.max(last, a.get("time").getAsLong());
            }
            if (done == 0) continue;
            JsonObject cls = st.qbClasses.get(J.s(s, "class_id"));
            rows.add(new Object[]{last, recordItem("id", "s" + J.s(s, "id"), "user_id", J.s(u, "userid"), "course_id", qbc,
                    "subject_id", J.s(s, "id"), "created_at", J.time(first), "updated_at", J.time(last), "course_title", J.s(st.qb, "title"),
                    "type", "2", "chapter_id", J.s(s, "id"), "parent_id", J.s(cls, "id"), "subject_title", J.s(s, "title"),
                    "stage_title", J.s(cls, "title"), "chapter_title", J.s(s, "title"), "test_id", "0", "rule_tag", "chapter",
                    "result_id", "0", "do_points", String.valueOf(done), "all_count", String.valueOf(qs.size()))});
        }
        for (JsonObject res : st.examResults) {
            if (!J.s(u, "userid").equals(J.s(res, "user_id"))) continue;
            JsonObject tp = st.testPapers.get(J.s(res, "test_id"));
            long end = Long.parseLong(J.s(res, "end_time")) * 1000;
            rows.add(new Object[]{end, recordItem("id", "r" + J.s(res, "id"), "user_id", J.s(u, "userid"), "course_id", qbc,
                    "subject_id", J.s(tp, "class_id"), "created_at", J.time(Long.parseLong(J.s(res, "begin_time")) * 1000), "updated_at", J.time(end),
                    "course_title", J.s(st.qb, "title"), "type", "2", "chapter_id", J.s(tp, "test_id"), "parent_id", J.s(tp, "class_id"),
                    "subject_title", J.s(tp, "name"), "stage_title", J.s(st.qbClasses.get(J.s(tp, "class_id")), "title"),
                    "chapter_title", J.s(tp, "name"), "test_id", J.s(tp, "test_id"), "rule_tag", "testpaper", "score", fmt(res.get("score").getAsDouble()),
                    "result_id", J.s(res, "id"), "do_points", String.valueOf(res.getAsJsonObject("answers").size()),
                    "all_count", String.valueOf(J.strs(tp, "questions").size()))});
        }
        Collections.sort(rows, new Comparator<Object[]>() {
            public int compare(Object[] a, Object[] b) {
                return Long.compare((Long) b[0], (Long) a[0]);
            }
        });
        List<JsonObject> all = new ArrayList<>();
        for (Object[] row : rows) all.add((JsonObject) row[1]);
        return ok(recordGroups(page(all, r.pi("page", 1), r.pi("page_size", PAGE_SIZE), r.path)));
    }
}
