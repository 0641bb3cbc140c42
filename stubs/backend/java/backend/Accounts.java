// Stand-in for the app's servers (see Backend): accounts and people. Phone sign-up with an SMS code,
// phone and WeChat / Weibo sign-in, tokens with their expiry, session checks, member info and its
// edits (nickname, avatar, password, phone binding), sign-out, the daily check-in, the year-check
// (driving licence) date and feedback. Passwords arrive as the MD5 the app makes of them and are
// kept only as a salted SHA-256 of that; everything is kept in memory until reset().
package backend;

import static backend.Backend.obj;
import static backend.Backend.put;

import backend.Backend.Reply;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

final class Accounts {

    /** How long a sign-in lasts (seconds); the system property backend.token.seconds may say otherwise. */
    static final long SESSION_SECONDS = 30L * 24 * 3600;
    /** How long an SMS code may be used (seconds). */
    static final long CODE_SECONDS = 600;
    /** Points a daily check-in gives. */
    static final int SIGN_SCORE = 5;
    /** Points the inviter gets when someone registers with their invite code. */
    static final int INVITE_SCORE = 20;
    /** The memberapi answer to an unknown or expired token (SelfDataActivity reads it as "sign in again"). */
    static final int TOKEN_INVALID = 1002;
    static final int BAD_PARAM = 1001;
    static final int PHONE_TAKEN = 1003;
    static final int BAD_CODE = 1004;
    /** Third-party sign-in platforms (the "sitefrom" of user/login). */
    static final String[] PLATFORMS = {"weibo", "weixin"};
    static final String PHONE = "phone";

    /** A member (an account). */
    static final class Member {
        int id;
        /** The bound or registered phone; null when none. */
        String phone;
        String salt;
        /** SHA-256 of salt + the MD5 the app sent; null for accounts without a password. */
        String hash;
        String nickname;
        String sex = "";
        /** "phone", "weibo" or "weixin": how the account was made. */
        String platform;
        /** The third-party platform's user id (null for phone accounts). */
        String platformId;
        String headimg;
        byte[] head;
        String headType;
        int headVersion;
        int score;
        /** Last check-in day (yyyy-MM-dd) and the run of days up to it. */
        String lastSign;
        int streak;
        int invitedBy;
        long created;
    }

    /** A sign-in: a token the server issued, its member and when it ends (epoch seconds). */
    static final class Session {
        String token;
        int member;
        long expires;
    }

    /** An SMS code sent to a phone. */
    static final class Code {
        String code;
        long sent;
    }

    private static final Map<Integer, Member> MEMBERS = new LinkedHashMap<>();
    private static final Map<String, Session> SESSIONS = new HashMap<>();
    private static final Map<String, Code> CODES = new HashMap<>();
    /** Year-check dates (yyyy-M-d) by device id and by member. */
    private static final Map<String, String> LICENCE_BY_DEVICE = new HashMap<>();
    private static final Map<Integer, String> LICENCE_BY_MEMBER = new HashMap<>();
    private static final List<Map<String, String>> FEEDBACK = new ArrayList<>();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static int nextMember = 100001;

    private Accounts() {
    }

    static void reset() {
        MEMBERS.clear();
        SESSIONS.clear();
        CODES.clear();
        LICENCE_BY_DEVICE.clear();
        LICENCE_BY_MEMBER.clear();
        FEEDBACK.clear();
        nextMember = 100001;
    }

    static void register() {
        Backend.route("/user/login", Accounts::login);
        Backend.route("/user/checklogin", Accounts::checkLogin);
        Backend.route("/memberapi/mbsendcode", Accounts::sendCode);
        Backend.route("/memberapi/mbregister", Accounts::register);
        Backend.route("/memberapi/mbbindmobile", Accounts::bindPhone);
        Backend.route("/memberapi/mblogout", Accounts::logout);
        Backend.route("/memberapi/mbchangepass", Accounts::changePassword);
        Backend.route("/memberapi/mbedit", Accounts::edit);
        Backend.route("/memberapi/mbgetinfo", Accounts::info);
        Backend.route("/memberapi/mbsigned", Accounts::checkIn);
        Backend.route("/memberapi/mbgetdrivelicense", Accounts::licenceDate);
        Backend.route("/memberapi/mbsetdrivelicense", Accounts::setLicenceDate);
        Backend.prefix("/memberapi/headimg/", Accounts::headImage);
        Backend.route("/feedback/add", Accounts::feedback);
    }

    // ---------------------------------------------------------------- what others use

    /** The member a token names, when the server issued it and it has not expired; else null. */
    static Integer memberOfToken(String token) {
        Session s = SESSIONS.get(token);
        if (s == null) {
            return null;
        }
        if (s.expires <= now()) {
            SESSIONS.remove(token);
            return null;
        }
        return MEMBERS.containsKey(s.member) ? s.member : null;
    }

    static Member member(Integer id) {
        return id == null ? null : MEMBERS.get(id);
    }

    /** The member of the request's "token", when the server issued it and it is live; else null. */
    static Member tokenMember(Req r) {
        String token = r.str("token");
        return token.isEmpty() ? null : member(memberOfToken(token));
    }

    /** The member named by a number parameter ("userid" ...), or null when it names none. */
    static Member member(Req r, String param) {
        return member(r.integer(param));
    }

    /** The last SMS code sent to a phone, or null. */
    static String lastCode(String phone) {
        Code c = CODES.get(phone == null ? "" : phone.trim());
        return c == null ? null : c.code;
    }

    /** A member's avatar URL (a default one made from the id until they set one). */
    static String profile(Member m) {
        if (m.headimg != null && !m.headimg.isEmpty() && !m.headimg.equals("null")) {
            return m.headimg;
        }
        return "http://static.radio.example/img/avatar" + (m.id % 5) + ".png";
    }

    static String sitefrom(Member m) {
        return m.platform;
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    // ---------------------------------------------------------------- sign-in

    /**
     * user/login: with "sitefrom" (weibo / weixin: userid, nickname, profile, sex, mac) the
     * third-party account is found or made; otherwise phone and password (form: mobile, password
     * as MD5). LoginResultFactory reads r (1 is success), msg, t (expiry, epoch seconds), memberid,
     * token and hasbindmobile; a refusal carries the same keys, empty, so that its msg is shown.
     */
    private static Reply login(Req r) {
        String site = r.str("sitefrom");
        if (!site.isEmpty()) {
            return thirdPartyLogin(r, site);
        }
        String phone = r.str("mobile");
        String password = r.str("password").toLowerCase(Locale.ROOT);
        if (phone.isEmpty() || password.isEmpty()) {
            return Reply.json(loginFail(phone.isEmpty() ? "请输入手机号" : "请输入密码"));
        }
        Member m = byPhone(phone);
        if (m == null) {
            return Reply.json(loginFail("该手机号还没有注册"));
        }
        if (m.hash == null || !m.hash.equals(hash(m.salt, password))) {
            return Reply.json(loginFail("手机号或密码错误"));
        }
        return Reply.json(loginOk(m, issue(m)));
    }

    private static Reply thirdPartyLogin(Req r, String site) {
        boolean known = false;
        for (String p : PLATFORMS) {
            known |= p.equals(site);
        }
        String id = r.str("userid");
        if (!known) {
            return Reply.json(loginFail("不支持的登录方式：" + site));
        }
        if (id.isEmpty() || id.equals("null")) {
            return Reply.json(loginFail("缺少第三方用户id"));
        }
        Member m = null;
        for (Member x : MEMBERS.values()) {
            if (site.equals(x.platform) && id.equals(x.platformId)) {
                m = x;
            }
        }
        if (m == null) {
            m = newMember(site);
            m.platformId = id;
            String nick = r.str("nickname");
            m.nickname = nick.isEmpty() || nick.equals("null") ? site + "用户" + m.id : nick;
            String profile = r.str("profile");
            m.headimg = profile.equals("null") ? "" : profile;
            String sex = r.str("sex");
            m.sex = sex.equals("null") ? "" : sex;
        }
        return Reply.json(loginOk(m, issue(m)));
    }

    private static JSONObject loginOk(Member m, Session s) {
        return obj("r", 1, "msg", "登录成功", "errcode", 0, "errmsg", "ok", "t", s.expires,
                "memberid", String.valueOf(m.id), "token", s.token, "hasbindmobile", m.phone == null ? 0 : 1,
                "nickname", m.nickname, "profile", profile(m));
    }

    private static JSONObject loginFail(String msg) {
        return obj("r", 0, "msg", msg, "errcode", 1, "errmsg", msg, "memberid", "", "token", "",
                "hasbindmobile", 0);
    }

    /**
     * user/checklogin?sitefrom=&userid= (the third-party id), or ?token=: whether the member still
     * has a live sign-in; it is extended and its new end given as t (epoch seconds). r 1 is
     * success (CheckLoginResultFactory); r 0 tells the app to sign out.
     */
    private static Reply checkLogin(Req r) {
        Session live = null;
        String token = r.str("token");
        if (!token.isEmpty()) {
            if (memberOfToken(token) != null) {
                live = SESSIONS.get(token);
            }
        } else {
            String site = r.str("sitefrom");
            String id = r.str("userid");
            if (site.isEmpty() || site.equals("null") || id.isEmpty() || id.equals("null")) {
                return Reply.json(obj("r", 0, "msg", "缺少用户", "errcode", 1, "errmsg", "缺少用户"));
            }
            for (Member m : MEMBERS.values()) {
                if (site.equals(m.platform) && id.equals(m.platformId)) {
                    for (Session s : new ArrayList<>(SESSIONS.values())) {
                        if (s.member == m.id && memberOfToken(s.token) != null
                                && (live == null || s.expires > live.expires)) {
                            live = s;
                        }
                    }
                }
            }
        }
        if (live == null) {
            return Reply.json(obj("r", 0, "msg", "登录已失效，请重新登录", "errcode", TOKEN_INVALID,
                    "errmsg", "登录已失效，请重新登录"));
        }
        live.expires = now() + sessionSeconds();
        return Reply.json(obj("r", 1, "msg", "登录有效", "errcode", 0, "errmsg", "ok", "t", live.expires));
    }

    // ---------------------------------------------------------------- sign-up and phone

    /** memberapi/mbsendcode (form: mobile): sends a 6-digit code ("errcode" 0) and keeps it for the phone. */
    private static Reply sendCode(Req r) {
        String phone = r.str("mobile");
        if (!isPhone(phone)) {
            return Reply.json(err(BAD_PARAM, phone.isEmpty() ? "请输入手机号" : "手机号格式不正确"));
        }
        Code c = new Code();
        c.code = String.format("%06d", RANDOM.nextInt(1000000));
        c.sent = now();
        CODES.put(phone, c);
        return Reply.json(err(0, "验证码已发送"));
    }

    /**
     * memberapi/mbregister (form: nickname, mobile, password, password2 as MD5, validate, invitecode):
     * "errcode" 0 with memberid, token and expired (epoch seconds), signed in at once.
     */
    private static Reply register(Req r) {
        String nickname = r.str("nickname");
        String phone = r.str("mobile");
        String password = r.str("password").toLowerCase(Locale.ROOT);
        String password2 = r.str("password2").toLowerCase(Locale.ROOT);
        String invite = r.str("invitecode");
        if (!isPhone(phone)) {
            return Reply.json(err(BAD_PARAM, "手机号格式不正确"));
        }
        if (nickname.isEmpty()) {
            return Reply.json(err(BAD_PARAM, "请输入昵称"));
        }
        if (nickname.length() > 20) {
            return Reply.json(err(BAD_PARAM, "昵称不能超过20个字"));
        }
        if (!isMd5(password)) {
            return Reply.json(err(BAD_PARAM, "密码格式不正确"));
        }
        if (!password.equals(password2)) {
            return Reply.json(err(BAD_PARAM, "两次输入的密码不一致"));
        }
        if (byPhone(phone) != null) {
            return Reply.json(err(PHONE_TAKEN, "该手机号已注册"));
        }
        Member inviter = null;
        if (!invite.isEmpty()) {
            inviter = byInviteCode(invite);
            if (inviter == null) {
                return Reply.json(err(1005, "邀请码不存在"));
            }
        }
        if (!takeCode(phone, r.str("validate"))) {
            return Reply.json(err(BAD_CODE, "验证码错误或已过期"));
        }
        Member m = newMember(PHONE);
        m.phone = phone;
        m.nickname = nickname;
        m.salt = salt();
        m.hash = hash(m.salt, password);
        if (inviter != null) {
            m.invitedBy = inviter.id;
            inviter.score += INVITE_SCORE;
        }
        Session s = issue(m);
        return Reply.json(put(put(put(err(0, "注册成功"), "memberid", String.valueOf(m.id)), "token", s.token),
                "expired", s.expires));
    }

    /** memberapi/mbbindmobile?token= (form: mobile, validate): binds the phone to the account ("errcode" 0). */
    private static Reply bindPhone(Req r) {
        Member m = tokenMember(r);
        String phone = r.str("mobile");
        if (m == null) {
            return Reply.json(tokenInvalid());
        }
        if (!isPhone(phone)) {
            return Reply.json(err(BAD_PARAM, "手机号格式不正确"));
        }
        Member other = byPhone(phone);
        if (other != null && other.id != m.id) {
            return Reply.json(err(PHONE_TAKEN, "该手机号已绑定其他账号"));
        }
        if (!takeCode(phone, r.str("validate"))) {
            return Reply.json(err(BAD_CODE, "验证码错误或已过期"));
        }
        m.phone = phone;
        return Reply.json(put(err(0, "绑定成功"), "mobile", phone));
    }

    // ---------------------------------------------------------------- the signed-in member

    /** memberapi/mblogout?token=: ends the sign-in ("errcode" 0; 1002 for a token that is not live). */
    private static Reply logout(Req r) {
        String token = r.str("token");
        if (token.isEmpty() || memberOfToken(token) == null) {
            return Reply.json(tokenInvalid());
        }
        SESSIONS.remove(token);
        return Reply.json(err(0, "已退出登录"));
    }

    /**
     * memberapi/mbchangepass?passwordold=&password=&password2=&token= (MD5s): "errcode" 0; the
     * member's other sign-ins end.
     */
    private static Reply changePassword(Req r) {
        String token = r.str("token");
        Member m = member(token.isEmpty() ? null : memberOfToken(token));
        String old = r.str("passwordold").toLowerCase(Locale.ROOT);
        String password = r.str("password").toLowerCase(Locale.ROOT);
        String password2 = r.str("password2").toLowerCase(Locale.ROOT);
        if (m == null) {
            return Reply.json(tokenInvalid());
        }
        if (m.hash == null) {
            return Reply.json(err(1006, "该账号没有设置密码"));
        }
        if (!isMd5(old) || !m.hash.equals(hash(m.salt, old))) {
            return Reply.json(err(1007, "原密码错误"));
        }
        if (!isMd5(password)) {
            return Reply.json(err(BAD_PARAM, "新密码格式不正确"));
        }
        if (!password.equals(password2)) {
            return Reply.json(err(BAD_PARAM, "两次输入的密码不一致"));
        }
        m.salt = salt();
        m.hash = hash(m.salt, password);
        for (Iterator<Session> it = SESSIONS.values().iterator(); it.hasNext();) {
            Session s = it.next();
            if (s.member == m.id && !s.token.equals(token)) {
                it.remove();
            }
        }
        return Reply.json(err(0, "修改密码成功"));
    }

    /**
     * memberapi/mbedit?token= (form: nickname; multipart with the avatar "headimg" too): "errcode" 0
     * with the member's nick and headimg under "data".
     */
    private static Reply edit(Req r) {
        Member m = tokenMember(r);
        if (m == null) {
            return Reply.json(tokenInvalid());
        }
        String nickname = r.str("nickname");
        Req.Upload head = r.files.get("headimg");
        if (nickname.isEmpty() && head == null) {
            return Reply.json(err(BAD_PARAM, "昵称不能为空"));
        }
        if (nickname.length() > 20) {
            return Reply.json(err(BAD_PARAM, "昵称不能超过20个字"));
        }
        if (head != null) {
            String type = Social.imageType(head.bytes);
            if (type == null) {
                return Reply.json(err(BAD_PARAM, "头像不是图片"));
            }
            if (head.bytes.length > 2 * 1024 * 1024) {
                return Reply.json(err(BAD_PARAM, "头像不能超过2M"));
            }
            m.head = head.bytes;
            m.headType = type;
            m.headVersion++;
            m.headimg = "http://api.radio.example/memberapi/headimg/" + m.id + "-" + m.headVersion
                    + (type.equals("image/png") ? ".png" : type.equals("image/gif") ? ".gif" : ".jpg");
        }
        if (!nickname.isEmpty()) {
            m.nickname = nickname;
        }
        return Reply.json(put(err(0, "修改成功"), "data", obj("nick", m.nickname, "headimg", profile(m))));
    }

    /** /memberapi/headimg/<id>-<n>.jpg: the avatar a member uploaded. */
    private static Reply headImage(Req r) {
        String rest = r.path.substring("/memberapi/headimg/".length());
        int dash = rest.indexOf('-');
        try {
            Member m = MEMBERS.get(Integer.parseInt(dash > 0 ? rest.substring(0, dash) : rest));
            if (m != null && m.head != null) {
                return new Reply(200, m.headType, m.head);
            }
        } catch (NumberFormatException e) {
            // falls through
        }
        return Reply.json(404, Backend.fail("没有这个头像"));
    }

    /**
     * memberapi/mbgetinfo?token=[&sitefrom=]: "errcode" 0 with data (mobile, nick, score, headimg,
     * invitecode); 1002 for a token that is not live (UserCenter then signs out).
     */
    private static Reply info(Req r) {
        Member m = tokenMember(r);
        if (m == null) {
            return Reply.json(tokenInvalid());
        }
        return Reply.json(put(err(0, "ok"), "data", obj("memberid", String.valueOf(m.id),
                "mobile", m.phone == null ? "" : m.phone, "nick", m.nickname, "score", String.valueOf(m.score),
                "headimg", profile(m), "invitecode", inviteCode(m), "sex", m.sex, "sitefrom", m.platform)));
    }

    /**
     * memberapi/mbsigned?token=: the daily check-in. "errcode" 0 the first time in a day, with
     * showlottery, score (the points it gave), days (days in a row), chance (free draws today) and
     * url (the draw page); 1 when already done today (showlottery still says whether to draw).
     */
    private static Reply checkIn(Req r) {
        String token = r.str("token");
        Member m = member(token.isEmpty() ? null : memberOfToken(token));
        if (m == null) {
            return Reply.json(put(tokenInvalid(), "showlottery", 0));
        }
        long now = now();
        String today = Seed.formatSeconds(now, "yyyy-MM-dd");
        String url = "http://ad.fmradio.example/h5bigwheel/index?token=" + token;
        if (today.equals(m.lastSign)) {
            JSONObject o = err(1, "今天已经签到过了");
            return Reply.json(put(put(put(put(o, "showlottery", 1), "days", m.streak), "total", m.score), "url", url));
        }
        String yesterday = Seed.formatSeconds(now - 24 * 3600, "yyyy-MM-dd");
        m.streak = yesterday.equals(m.lastSign) ? m.streak + 1 : 1;
        m.lastSign = today;
        m.score += SIGN_SCORE;
        JSONObject o = err(0, "签到成功");
        put(o, "showlottery", 1);
        put(o, "score", SIGN_SCORE);
        put(o, "total", m.score);
        put(o, "days", m.streak);
        put(o, "chance", 1);
        return Reply.json(put(o, "url", url));
    }

    // ---------------------------------------------------------------- year check, feedback

    /**
     * memberapi/mbgetdrivelicense?mac=[&token=]: the year-check date (yyyy-M-d) under "date", the
     * member's when signed in, else the device's; none: the failure form, without "date".
     */
    private static Reply licenceDate(Req r) {
        String token = r.str("token");
        Integer id = token.isEmpty() ? null : memberOfToken(token);
        if (!token.isEmpty() && id == null) {
            return Reply.json(tokenInvalid());
        }
        String date = id == null ? null : LICENCE_BY_MEMBER.get(id);
        String device = r.str("mac").isEmpty() ? r.str("deviceId") : r.str("mac");
        if (date == null && !device.isEmpty()) {
            date = LICENCE_BY_DEVICE.get(device);
        }
        if (id == null && device.isEmpty()) {
            return Reply.json(Backend.fail("缺少设备号"));
        }
        if (date == null) {
            return Reply.json(Backend.fail("还没有设置年检日期"));
        }
        return Reply.json(put(put(err(0, "ok"), "r", 1), "date", date));
    }

    /** memberapi/mbsetdrivelicense?deviceId=&date=yyyy-M-d[&token=]: keeps the date for the device and the member. */
    private static Reply setLicenceDate(Req r) {
        String token = r.str("token");
        Integer id = token.isEmpty() ? null : memberOfToken(token);
        String device = r.str("deviceId").isEmpty() ? r.str("mac") : r.str("deviceId");
        String date = r.str("date");
        if (!token.isEmpty() && id == null) {
            return Reply.json(tokenInvalid());
        }
        if (id == null && device.isEmpty()) {
            return Reply.json(Backend.fail("缺少设备号"));
        }
        try {
            SimpleDateFormat f = Seed.format("yyyy-M-d");
            f.setLenient(false);
            java.util.Date d = f.parse(date);
            int year = Integer.parseInt(Seed.format("yyyy").format(d));
            if (year < 1980 || year > 2100 || !date.matches("\\d{4}-\\d{1,2}-\\d{1,2}")) {
                return Reply.json(Backend.fail("日期不正确"));
            }
            date = f.format(d);
        } catch (ParseException | NumberFormatException e) {
            return Reply.json(Backend.fail("日期格式不正确"));
        }
        if (!device.isEmpty()) {
            LICENCE_BY_DEVICE.put(device, date);
        }
        if (id != null) {
            LICENCE_BY_MEMBER.put(id, date);
        }
        return Reply.json(put(put(err(0, "保存成功"), "r", 1), "date", date));
    }

    /**
     * feedback/add?content=&email=&source=&username=: FeedbackResultFactory reads r (1 is success)
     * and msg, which the app shows either way.
     */
    private static Reply feedback(Req r) {
        String content = r.str("content");
        String contact = r.str("email");
        if (content.isEmpty()) {
            return Reply.json(Backend.fail("请输入您的反馈"));
        }
        if (contact.isEmpty()) {
            return Reply.json(Backend.fail("请输入您的邮箱"));
        }
        if (!contact.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") && !contact.matches("\\d{5,12}")) {
            return Reply.json(Backend.fail("请输入正确的邮箱或电话"));
        }
        if (content.length() > 2000) {
            return Reply.json(Backend.fail("反馈内容太长"));
        }
        Map<String, String> f = new LinkedHashMap<>();
        f.put("id", String.valueOf(FEEDBACK.size() + 1));
        f.put("content", content);
        f.put("email", contact);
        f.put("source", r.str("source"));
        f.put("username", r.str("username"));
        f.put("time", String.valueOf(now()));
        FEEDBACK.add(f);
        return Reply.json(put(Backend.ok("感谢您的反馈，我们会尽快处理"), "id", f.get("id")));
    }

    // ---------------------------------------------------------------- helpers

    private static Member newMember(String platform) {
        Member m = new Member();
        m.id = nextMember++;
        m.platform = platform;
        m.created = now();
        MEMBERS.put(m.id, m);
        return m;
    }

    private static Session issue(Member m) {
        Session s = new Session();
        byte[] b = new byte[16];
        RANDOM.nextBytes(b);
        s.token = hex(b);
        s.member = m.id;
        s.expires = now() + sessionSeconds();
        SESSIONS.put(s.token, s);
        return s;
    }

    private static long sessionSeconds() {
        return Long.getLong("backend.token.seconds", SESSION_SECONDS);
    }

    /** Whether the phone has this code, sent not too long ago; a right code is used up. */
    private static boolean takeCode(String phone, String code) {
        Code c = CODES.get(phone);
        if (c == null || code == null || !c.code.equals(code.trim()) || now() - c.sent > CODE_SECONDS) {
            return false;
        }
        CODES.remove(phone);
        return true;
    }

    private static Member byPhone(String phone) {
        for (Member m : MEMBERS.values()) {
            if (phone.equals(m.phone)) {
                return m;
            }
        }
        return null;
    }

    static String inviteCode(Member m) {
        return Integer.toString(m.id * 37 + 1000, 36).toUpperCase(Locale.ROOT);
    }

    private static Member byInviteCode(String code) {
        for (Member m : MEMBERS.values()) {
            if (inviteCode(m).equalsIgnoreCase(code)) {
                return m;
            }
        }
        return null;
    }

    private static boolean isPhone(String s) {
        return s.matches("1\\d{10}");
    }

    private static boolean isMd5(String s) {
        return s.matches("[0-9a-f]{32}");
    }

    /** The memberapi answer form: "errcode" (0 is success) and "errmsg". */
    private static JSONObject err(int code, String msg) {
        return obj("errcode", code, "errmsg", msg);
    }

    private static JSONObject tokenInvalid() {
        return obj("errcode", TOKEN_INVALID, "errmsg", "登录已失效，请重新登录", "r", 0, "msg", "登录已失效，请重新登录");
    }

    private static String salt() {
        byte[] b = new byte[16];
        RANDOM.nextBytes(b);
        return hex(b);
    }

    private static String hash(String salt, String md5) {
        try {
            MessageDigest d = MessageDigest.getInstance("SHA-256");
            d.update(salt.getBytes(StandardCharsets.US_ASCII));
            return hex(d.digest(md5.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] b) {
        StringBuilder s = new StringBuilder(b.length * 2);
        for (byte x : b) {
            s.append(String.format("%02x", x & 0xff));
        }
        return s.toString();
    }
}
