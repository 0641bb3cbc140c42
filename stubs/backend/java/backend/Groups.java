// Stand-in for the app's servers (see Backend): the talk groups (groupChatv2/*). Groups the app
// creates (each with its voice meeting's id "confid", a place, up to four labels, comma-separated,
// and an optional password and logo), found by distance or by label and name; members join, leave
// and are kicked out, the creator disbands; one member at a time holds the microphone (addChat /
// cancelChat). The labels come from the seed data; groups from the app during the run.
package backend;

import static backend.Backend.fail;
import static backend.Backend.obj;
import static backend.Backend.ok;
import static backend.Backend.put;

import backend.Accounts.Member;
import backend.Backend.Reply;
import backend.Seed.Row;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

final class Groups {

    /** getNearGroup answers the groups within this distance (km), nearest first. */
    static final double NEAR_KM = 50;
    /** A member counts as online this long after their last join or talk (seconds). */
    static final long ONLINE_SECONDS = 600;
    /** The microphone is freed after this long without cancelChat (seconds). */
    static final long TALK_SECONDS = 60;
    static final int MAX_LOGO_BYTES = 2 * 1024 * 1024;
    /** The createGroup answer codes that NearbyUtilsImpl reads. */
    static final int INVALID_USER = 2;
    static final int IMAGE_LARGE = 3;
    static final int BAD_PARAM = 4;
    static final int NAME_TAKEN = 5;

    /** The seed data, read once. */
    static final class Data {
        final List<Row> labels = Seed.table("grouplabels");
    }

    static final class Group {
        int id;
        String title;
        String password;
        double latitude;
        double longitude;
        String confid;
        String place;
        String label;
        String description;
        String logo;
        byte[] logoBytes;
        String logoType;
        int creator;
        long created;
        final Set<Integer> members = new LinkedHashSet<>();
        /** Last join or talk of each member (epoch seconds). */
        final Map<Integer, Long> seen = new HashMap<>();
        Integer talking;
        long talkSince;
    }

    private static Data data;
    private static final Map<Integer, Group> GROUPS = new LinkedHashMap<>();
    private static int nextGroup;

    private Groups() {
    }

    static synchronized Data data() {
        if (data == null) {
            data = new Data();
        }
        return data;
    }

    static void reset() {
        GROUPS.clear();
        nextGroup = 0;
    }

    static void register() {
        Backend.route("/groupChatv2/createGroup", Groups::create);
        Backend.route("/groupChatv2/searchGroup", Groups::search);
        Backend.route("/groupChatv2/getNearGroup", Groups::near);
        Backend.route("/groupChatv2/myGroup", Groups::mine);
        Backend.route("/groupChatv2/labelList", r -> {
            JSONArray list = new JSONArray();
            for (Row l : data().labels) {
                list.put(obj("id", l.s("id"), "title", l.s("title")));
            }
            return Reply.json(obj("list", list));
        });
        Backend.route("/groupChatv2/joinGroup", Groups::join);
        Backend.route("/groupChatv2/outGroup", Groups::leave);
        Backend.route("/groupChatv2/disbandGroup", Groups::disband);
        Backend.route("/groupChatv2/kickoutUser", Groups::kick);
        Backend.route("/groupChatv2/getUserList", Groups::users);
        Backend.route("/groupChatv2/onlineMember", Groups::members);
        Backend.route("/groupChatv2/getGroupOne", r -> {
            Group g = GROUPS.get(r.integer("id"));
            if (g == null) {
                return Reply.json(fail(r.integer("id") == null ? "缺少id" : "群不存在"));
            }
            return Reply.json(groupJson(g, null));
        });
        Backend.route("/groupChatv2/addChat", r -> talk(r, true));
        Backend.route("/groupChatv2/cancelChat", r -> talk(r, false));
        Backend.prefix("/groupChatv2/logo/", Groups::logo);
    }

    /**
     * groupChatv2/createGroup (multipart: token, title, password, latitude, longitude, confid,
     * place, label, description, logo file): "r" 1 with groupid, logo, place, label, password,
     * createtime (epoch seconds) and description; 2 not signed in, 3 logo too large, 4 bad
     * parameters, 5 the name is taken (NearbyUtilsImpl.createLetuGroup).
     */
    private static Reply create(Req r) {
        Member m = Accounts.tokenMember(r);
        if (m == null) {
            return Reply.json(obj("r", INVALID_USER, "msg", "用户不合法"));
        }
        String title = r.str("title");
        String password = r.str("password");
        Double latitude = number(r, "latitude");
        Double longitude = number(r, "longitude");
        String confid = r.str("confid");
        String label = r.str("label");
        Req.Upload logo = r.files.get("logo");
        if (title.isEmpty() || title.length() > 20 || confid.isEmpty() || password.length() > 16
                || !place(latitude, longitude) || !label.isEmpty() && !isLabel(label)) {
            return Reply.json(obj("r", BAD_PARAM, "msg", "参数错误"));
        }
        if (logo != null && logo.bytes.length > MAX_LOGO_BYTES) {
            return Reply.json(obj("r", IMAGE_LARGE, "msg", "图片超过限制"));
        }
        String logoType = logo == null ? null : Social.imageType(logo.bytes);
        if (logo != null && logoType == null) {
            return Reply.json(obj("r", BAD_PARAM, "msg", "图片格式不正确"));
        }
        for (Group g : GROUPS.values()) {
            if (g.title.equals(title)) {
                return Reply.json(obj("r", NAME_TAKEN, "msg", "该群名已存在"));
            }
        }
        Group g = new Group();
        g.id = ++nextGroup;
        g.title = title;
        g.password = password;
        g.latitude = latitude;
        g.longitude = longitude;
        g.confid = confid;
        g.place = r.str("place");
        g.label = label;
        g.description = r.str("description");
        g.creator = m.id;
        g.created = Accounts.now();
        if (logo != null) {
            g.logoBytes = logo.bytes;
            g.logoType = logoType;
            g.logo = "http://api.groupradio.example/groupChatv2/logo/" + g.id
                    + (logoType.equals("image/png") ? ".png" : ".jpg");
        } else {
            g.logo = "http://static.radio.example/img/group" + (g.id % 5) + ".png";
        }
        g.members.add(m.id);
        g.seen.put(m.id, g.created);
        GROUPS.put(g.id, g);
        JSONObject o = ok("创建成功");
        put(o, "groupid", String.valueOf(g.id));
        put(o, "logo", g.logo);
        put(o, "place", g.place);
        put(o, "label", g.label);
        put(o, "password", g.password);
        put(o, "createtime", String.valueOf(g.created));
        put(o, "description", g.description);
        return Reply.json(put(o, "confid", g.confid));
    }

    /**
     * groupChatv2/searchGroup?latitude=&longitude=&token=&label=&title=: the groups with the label (one of theirs)
     * whose name has the words, nearest first (MyGroupFactory).
     */
    private static Reply search(Req r) {
        Double latitude = number(r, "latitude");
        Double longitude = number(r, "longitude");
        if (!place(latitude, longitude)) {
            return Reply.json(fail("位置错误"));
        }
        String token = r.str("token");
        Member m = Accounts.tokenMember(r);
        if (!token.isEmpty() && m == null) {
            return Reply.json(fail("登录已失效，请重新登录"));
        }
        String label = none(r.str("label"));
        String words = none(r.str("title"));
        List<Group> list = new ArrayList<>();
        for (Group g : byDistance(latitude, longitude)) {
            if ((label.isEmpty() || java.util.Arrays.asList(g.label.split(",")).contains(label)) && (words.isEmpty() || g.title.contains(words)
                    || g.description.contains(words))) {
                list.add(g);
            }
        }
        JSONArray arr = new JSONArray();
        for (Group g : list) {
            arr.put(put(mineJson(g, m), "distance", Math.round(km(latitude, longitude, g) * 1000)));
        }
        return Reply.json(obj("list", arr));
    }

    /**
     * groupChatv2/getNearGroup?latitude=&longitude=&userid=&sitefrom=: the groups within NEAR_KM,
     * nearest first, with their members (NearbyGroupFactory).
     */
    private static Reply near(Req r) {
        Double latitude = number(r, "latitude");
        Double longitude = number(r, "longitude");
        if (!place(latitude, longitude)) {
            return Reply.json(fail("位置错误"));
        }
        JSONArray arr = new JSONArray();
        for (Group g : byDistance(latitude, longitude)) {
            double km = km(latitude, longitude, g);
            if (km <= NEAR_KM) {
                arr.put(groupJson(g, Math.round(km * 1000)));
            }
        }
        return Reply.json(obj("list", arr));
    }

    /** groupChatv2/myGroup?token=: the groups the member made or joined, newest first (MyGroupFactory). */
    private static Reply mine(Req r) {
        Member m = Accounts.tokenMember(r);
        if (m == null) {
            return Reply.json(fail("登录已失效，请重新登录"));
        }
        List<Group> list = new ArrayList<>(GROUPS.values());
        list.sort(Comparator.comparingInt((Group g) -> g.id).reversed());
        JSONArray arr = new JSONArray();
        for (Group g : list) {
            if (g.members.contains(m.id)) {
                arr.put(mineJson(g, m));
            }
        }
        return Reply.json(obj("list", arr));
    }

    /**
     * groupChatv2/joinGroup?id=&token=[&password=]: "r" 1 (also when already in). The app checks
     * the password itself and does not send it; one that is sent must be the group's.
     */
    private static Reply join(Req r) {
        Member m = Accounts.tokenMember(r);
        Group g = GROUPS.get(r.integer("id"));
        if (m == null) {
            return Reply.json(fail("请先登录"));
        }
        if (g == null) {
            return Reply.json(fail("群不存在"));
        }
        if (r.param("password") != null && !g.password.isEmpty() && !g.password.equals(r.str("password"))) {
            return Reply.json(fail("密码错误"));
        }
        boolean added = g.members.add(m.id);
        g.seen.put(m.id, Accounts.now());
        return Reply.json(put(ok(added ? "加入成功" : "已经在群里了"), "memberCount", String.valueOf(g.members.size())));
    }

    /** groupChatv2/outGroup?id=&token=: a member leaves ("r" 1); the creator disbands instead. */
    private static Reply leave(Req r) {
        Member m = Accounts.tokenMember(r);
        Group g = GROUPS.get(r.integer("id"));
        if (m == null) {
            return Reply.json(fail("请先登录"));
        }
        if (g == null || !g.members.contains(m.id)) {
            return Reply.json(fail(g == null ? "群不存在" : "不在这个群里"));
        }
        if (g.creator == m.id) {
            return Reply.json(fail("群主不能退出，请解散群"));
        }
        remove(g, m.id);
        return Reply.json(ok("已退出"));
    }

    /** groupChatv2/disbandGroup (form: id, token): the creator ends the group ("r" 1). */
    private static Reply disband(Req r) {
        Member m = Accounts.tokenMember(r);
        Group g = GROUPS.get(r.integer("id"));
        if (m == null) {
            return Reply.json(fail("请先登录"));
        }
        if (g == null) {
            return Reply.json(fail("群不存在"));
        }
        if (g.creator != m.id) {
            return Reply.json(fail("只有群主可以解散群"));
        }
        GROUPS.remove(g.id);
        return Reply.json(ok("已解散"));
    }

    /**
     * groupChatv2/kickoutUser?userid=&groupid=[&token=]: takes a member out ("r" 1). The app sends
     * no token; a token that is sent must be the creator's. The creator can't be kicked out.
     */
    private static Reply kick(Req r) {
        Group g = GROUPS.get(r.integer("groupid"));
        Integer user = r.integer("userid");
        if (g == null) {
            return Reply.json(fail("群不存在"));
        }
        if (!r.str("token").isEmpty()) {
            Member m = Accounts.tokenMember(r);
            if (m == null || m.id != g.creator) {
                return Reply.json(fail("只有群主可以踢人"));
            }
        }
        if (user == null || !g.members.contains(user)) {
            return Reply.json(fail("不在这个群里"));
        }
        if (user == g.creator) {
            return Reply.json(fail("不能踢出群主"));
        }
        remove(g, user);
        return Reply.json(put(ok("已踢出"), "memberCount", String.valueOf(g.members.size())));
    }

    /** groupChatv2/getUserList?userid=a,b,c: the members among those ids: id, nickname, thumb, sitefrom (QueryUserFactory). */
    private static Reply users(Req r) {
        String ids = r.str("userid");
        if (ids.isEmpty()) {
            return Reply.json(fail("缺少用户"));
        }
        JSONArray list = new JSONArray();
        Set<Integer> done = new LinkedHashSet<>();
        for (String s : ids.split(",")) {
            try {
                Member m = Accounts.member(Integer.valueOf(s.trim()));
                if (m != null && done.add(m.id)) {
                    list.put(obj("id", String.valueOf(m.id), "nickname", m.nickname, "thumb", Accounts.profile(m),
                            "sitefrom", Accounts.sitefrom(m), "sex", m.sex));
                }
            } catch (NumberFormatException e) {
                return Reply.json(fail("用户id错误：" + s));
            }
        }
        return Reply.json(obj("list", list));
    }

    /**
     * groupChatv2/onlineMember?id=: the group (id, title, createuser) with its members under
     * "memberlist", online ones first, and who holds the microphone (QueryGroupMemberFactory).
     */
    private static Reply members(Req r) {
        Group g = GROUPS.get(r.integer("id"));
        if (g == null) {
            return Reply.json(fail(r.integer("id") == null ? "缺少id" : "群不存在"));
        }
        List<Integer> ids = new ArrayList<>(g.members);
        ids.sort(Comparator.comparing((Integer id) -> !online(g, id)));
        JSONArray list = new JSONArray();
        for (Integer id : ids) {
            list.put(put(memberJson(id), "online", online(g, id) ? "1" : "0"));
        }
        return Reply.json(obj("id", String.valueOf(g.id), "title", g.title, "createuser", String.valueOf(g.creator),
                "onlineCount", String.valueOf(onlineCount(g)), "talking", talker(g) == null ? "" : String.valueOf(talker(g)),
                "memberlist", list));
    }

    /**
     * groupChatv2/addChat, cancelChat?token=&groupid=: takes or gives back the microphone ("r" 1);
     * addChat fails while another member holds it.
     */
    private static Reply talk(Req r, boolean start) {
        Member m = Accounts.tokenMember(r);
        Group g = GROUPS.get(r.integer("groupid"));
        if (m == null) {
            return Reply.json(fail("请先登录"));
        }
        if (g == null || !g.members.contains(m.id)) {
            return Reply.json(fail(g == null ? "群不存在" : "不在这个群里"));
        }
        long now = Accounts.now();
        g.seen.put(m.id, now);
        Integer holder = talker(g);
        if (start) {
            if (holder != null && holder != m.id) {
                return Reply.json(put(fail("其他人正在说话"), "talking", String.valueOf(holder)));
            }
            g.talking = m.id;
            g.talkSince = now;
            return Reply.json(put(ok("开始说话"), "talking", String.valueOf(m.id)));
        }
        if (holder == null || holder != m.id) {
            return Reply.json(fail("没有在说话"));
        }
        g.talking = null;
        return Reply.json(put(ok("结束说话"), "talking", ""));
    }

    /** /groupChatv2/logo/<id>.jpg: a group's uploaded logo. */
    private static Reply logo(Req r) {
        String rest = r.path.substring("/groupChatv2/logo/".length());
        int dot = rest.indexOf('.');
        try {
            Group g = GROUPS.get(Integer.parseInt(dot >= 0 ? rest.substring(0, dot) : rest));
            if (g != null && g.logoBytes != null) {
                return new Reply(200, g.logoType, g.logoBytes);
            }
        } catch (NumberFormatException e) {
            // falls through
        }
        return Reply.json(404, fail("没有这个图片"));
    }

    // ---------------------------------------------------------------- JSON and helpers

    /** A group as NearybyGroupBuilder reads it (getNearGroup, getGroupOne). */
    private static JSONObject groupJson(Group g, Long distance) {
        JSONArray members = new JSONArray();
        for (Integer id : g.members) {
            members.put(memberJson(id));
        }
        Member creator = Accounts.member(g.creator);
        JSONObject o = obj("id", String.valueOf(g.id), "title", g.title, "place", g.place, "label", g.label,
                "logo", g.logo, "description", g.description, "latitude", g.latitude, "longitude", g.longitude,
                "confid", g.confid, "memberCount", String.valueOf(g.members.size()),
                "onlineCount", String.valueOf(onlineCount(g)), "createuser", String.valueOf(g.creator),
                "createfrom", creator == null ? "" : Accounts.sitefrom(creator), "password", g.password,
                "createtime", String.valueOf(g.created), "memberlist", members,
                "talking", talker(g) == null ? "" : String.valueOf(talker(g)));
        return distance == null ? o : put(o, "distance", distance);
    }

    /** A group as MyGroupBuilder reads it (myGroup, searchGroup), with the member's flags. */
    private static JSONObject mineJson(Group g, Member m) {
        return obj("id", String.valueOf(g.id), "title", g.title, "logo", g.logo, "password", g.password,
                "label", g.label, "description", g.description, "place", g.place,
                "createtime", String.valueOf(g.created), "confid", g.confid,
                "memberCount", String.valueOf(g.members.size()), "onlineCount", String.valueOf(onlineCount(g)),
                "iscreate", m != null && m.id == g.creator ? "1" : "0",
                "isjoin", m != null && g.members.contains(m.id) ? "1" : "0",
                "latitude", g.latitude, "longitude", g.longitude);
    }

    /** A member as GroupMemeberBuilder reads it. */
    private static JSONObject memberJson(int id) {
        Member m = Accounts.member(id);
        return obj("userid", String.valueOf(id), "sitefrom", m == null ? "" : Accounts.sitefrom(m),
                "nickname", m == null ? "" : m.nickname, "thumb", m == null ? "" : Accounts.profile(m),
                "sex", m == null ? "" : m.sex);
    }

    private static void remove(Group g, int user) {
        g.members.remove(user);
        g.seen.remove(user);
        if (g.talking != null && g.talking == user) {
            g.talking = null;
        }
    }

    /** Who holds the microphone now (null when nobody, or when the holder let TALK_SECONDS pass). */
    private static Integer talker(Group g) {
        if (g.talking != null && Accounts.now() - g.talkSince > TALK_SECONDS) {
            g.talking = null;
        }
        return g.talking;
    }

    private static boolean online(Group g, int user) {
        Long seen = g.seen.get(user);
        return seen != null && Accounts.now() - seen <= ONLINE_SECONDS;
    }

    private static int onlineCount(Group g) {
        int n = 0;
        for (Integer id : g.members) {
            n += online(g, id) ? 1 : 0;
        }
        return n;
    }

    private static List<Group> byDistance(double latitude, double longitude) {
        List<Group> list = new ArrayList<>(GROUPS.values());
        list.sort(Comparator.comparingDouble((Group g) -> km(latitude, longitude, g)).thenComparingInt(g -> g.id));
        return list;
    }

    /** Great-circle distance in km. */
    static double km(double latitude, double longitude, Group g) {
        double p1 = Math.toRadians(latitude);
        double p2 = Math.toRadians(g.latitude);
        double dp = p2 - p1;
        double dl = Math.toRadians(g.longitude - longitude);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static boolean place(Double latitude, Double longitude) {
        return latitude != null && longitude != null && Math.abs(latitude) <= 90 && Math.abs(longitude) <= 180;
    }

    /** Whether each of the comma-separated labels (CreateGroupActivity sends up to four) is a seed label. */
    private static boolean isLabel(String label) {
        for (String one : label.split(",")) {
            boolean known = false;
            for (Row l : data().labels) {
                known |= l.s("title").equals(one);
            }
            if (!known) {
                return false;
            }
        }
        return true;
    }

    /** "" for a parameter the app filled with "null". */
    private static String none(String s) {
        return s.equals("null") ? "" : s;
    }

    private static Double number(Req r, String name) {
        try {
            double d = Double.parseDouble(r.str(name));
            return Double.isNaN(d) || Double.isInfinite(d) ? null : d;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
