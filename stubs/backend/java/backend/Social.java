// Stand-in for the app's servers (see Backend): the car circle and its people (social/*, socialv2/*).
// Posts with their images and voice, comments and replies, praise, follows, reports, the
// messages these make for a post's owner, the blacklist, each city's circle name and icons, and
// the h5 page of a post with its comments (apisocial/comment). Posts and all the rest come from
// the app during the run; the circles and their notices from the seed data.
//
// The app sends post text Java-escaped (StringEscapeUtils.escapeJava) and its list readers
// (SocialCircleListFactory, CarCircleListFactory, SocialMsgListFactory, CarCircleMsgListFactory)
// unescape the whole reply before reading the JSON; so text is kept as plain text here and the
// lists those readers take carry their strings Java-escaped (see escaped()).
package backend;

import static backend.Backend.esc;
import static backend.Backend.fail;
import static backend.Backend.obj;
import static backend.Backend.ok;
import static backend.Backend.put;

import backend.Accounts.Member;
import backend.Backend.Reply;
import backend.Seed.Row;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Social {

    static final int MAX_IMAGES = 9;
    static final int MAX_IMAGE_BYTES = 5 * 1024 * 1024;
    static final int MAX_VOICE_BYTES = 2 * 1024 * 1024;
    static final int MAX_TEXT = 500;
    /** Longest side of a thumbnail. */
    static final int THUMB = 240;
    /** The SocialResult codes (social/SocialResult) that addDynstate answers with. */
    static final int FAILURE = 0;
    static final int SUCCESS = 1;
    static final int INVALID_USER = 2;
    static final int IMAGE_LARGE = 3;
    static final int VOICE_LARGE = 4;
    static final int IMAGE_VOICE_LARGE = 5;
    static final int TRANSPORT_ERROR = 6;
    static final String COMMENT = "1";
    static final String PRAISE = "2";

    /** The seed data, read once. */
    static final class Data {
        final List<Row> circles = Seed.table("circles");
        final List<Row> notices = Seed.table("notices");
    }

    /** An uploaded file and what is served from it. */
    static final class Media {
        String url;
        String type;
        byte[] bytes;
        int width;
        int height;
        String thumbUrl;
        byte[] thumb;
        int thumbWidth;
        int thumbHeight;
    }

    static final class Post {
        int id;
        int user;
        String content;
        String city;
        String dynType;
        long time;
        double latitude;
        double longitude;
        final List<Media> images = new ArrayList<>();
        Media voice;
        int voicetime;
        final Set<Integer> likes = new LinkedHashSet<>();
        final List<Comment> comments = new ArrayList<>();
        final Map<Integer, String> reports = new LinkedHashMap<>();
    }

    static final class Comment {
        int id;
        int post;
        int user;
        /** The member replied to (the post's owner for a comment on the post). */
        int target;
        boolean reply;
        String content;
        long time;
    }

    /** What a member is told about: a comment or reply ("1") or praise ("2") on a post. */
    static final class Message {
        int id;
        int owner;
        int from;
        int post;
        String type;
        String content;
        long time;
        boolean reviewed;
    }

    private static Data data;
    private static final Map<Integer, Post> POSTS = new LinkedHashMap<>();
    private static final List<Message> MESSAGES = new ArrayList<>();
    /** Who follows whom: follower to the followed, in order. */
    private static final Map<Integer, Set<Integer>> FOLLOWS = new HashMap<>();
    /** Blacklists: owner to (blacklisted member to when, epoch seconds), in order. */
    private static final Map<Integer, Map<Integer, Long>> BLACK = new HashMap<>();
    /** The newest post there was when a member last read the posts of those they follow (getDynByFocus). */
    private static final Map<Integer, Integer> FOCUS_READ = new HashMap<>();
    private static int nextPost;
    private static int nextComment;
    private static int nextMessage;

    private Social() {
    }

    static synchronized Data data() {
        if (data == null) {
            data = new Data();
        }
        return data;
    }

    static void reset() {
        POSTS.clear();
        MESSAGES.clear();
        FOLLOWS.clear();
        BLACK.clear();
        FOCUS_READ.clear();
        nextPost = 0;
        nextComment = 0;
        nextMessage = 0;
    }

    static void register() {
        Backend.route("/socialv2/addDynstate", Social::addPost);
        Backend.route("/socialv2/getDynList", Social::posts);
        Backend.route("/social/getCommOne", Social::onePost);
        Backend.route("/socialv2/getDynByUser", Social::postsOfUser);
        Backend.route("/socialv2/getDynByFocus", Social::postsOfFollowed);
        Backend.route("/socialv2/dynFocus", Social::followedNews);
        Backend.route("/social/delDynstate", Social::deletePost);
        Backend.route("/socialv2/delDynstate", Social::deletePost);
        Backend.route("/social/addComment", r -> comment(r, true));
        Backend.route("/socialv2/addComment", r -> comment(r, false));
        Backend.route("/socialv2/addReport", Social::report);
        Backend.route("/socialv2/addFocus", r -> follow(r, true));
        Backend.route("/socialv2/cancelFocus", r -> follow(r, false));
        Backend.route("/social/getMessage", r -> messages(r, false));
        Backend.route("/socialv2/getMessage", r -> messages(r, false));
        Backend.route("/social/getHisMessage", r -> messages(r, true));
        Backend.route("/socialv2/getHisMessage", r -> messages(r, true));
        Backend.route("/social/updateCommStatus", Social::reviewAll);
        Backend.route("/socialv2/updateCommStatus", Social::reviewAll);
        Backend.route("/socialv2/updateStatusById", Social::reviewOne);
        Backend.route("/social/clearMessage", Social::clearMessages);
        Backend.route("/socialv2/clearMessage", Social::clearMessages);
        Backend.route("/socialv2/addBlack", Social::addBlack);
        Backend.route("/socialv2/blackList", Social::blackList);
        Backend.route("/socialv2/clearBlackOne", Social::clearBlack);
        Backend.route("/socialv2/getIcon", Social::circle);
        Backend.route("/apisocial/comment", Social::postPage);
        Backend.prefix("/socialv2/media/", Social::media);
    }

    // ---------------------------------------------------------------- posts

    /**
     * socialv2/addDynstate (multipart: userid, content Java-escaped, image[] files; the car circle
     * adds city and dynType, the older circle sitefrom, latitude, longitude, voice and voicetime):
     * SocialOperateResultFactory reads r (SocialResult codes) and msg; the car circle also reads
     * id, commtime, and the "image" and "thumb" arrays (url; thumb width and height).
     */
    private static Reply addPost(Req r) {
        Member m = Accounts.member(r, "userid");
        if (m == null) {
            return Reply.json(result(INVALID_USER, "无效用户"));
        }
        String content = unescapeJava(r.str("content")).trim();
        List<Req.Upload> images = new ArrayList<>(r.filesNamed("image[]"));
        images.addAll(r.filesNamed("image"));
        Req.Upload voice = r.files.get("voice");
        if (content.isEmpty() && images.isEmpty() && voice == null) {
            return Reply.json(result(FAILURE, "内容不能为空"));
        }
        if (content.length() > MAX_TEXT) {
            return Reply.json(result(FAILURE, "内容不能超过" + MAX_TEXT + "字"));
        }
        if (images.size() > MAX_IMAGES) {
            return Reply.json(result(FAILURE, "最多" + MAX_IMAGES + "张图片"));
        }
        String dynType = r.str("dynType").isEmpty() ? "1" : r.str("dynType");
        if (!dynType.equals("1") && !dynType.equals("2")) {
            return Reply.json(result(FAILURE, "动态类型错误"));
        }
        boolean imageLarge = false;
        for (Req.Upload u : images) {
            imageLarge |= u.bytes.length > MAX_IMAGE_BYTES;
        }
        boolean voiceLarge = voice != null && voice.bytes.length > MAX_VOICE_BYTES;
        if (imageLarge || voiceLarge) {
            return Reply.json(imageLarge && voiceLarge ? result(IMAGE_VOICE_LARGE, "图片和语音都超过了大小限制")
                    : imageLarge ? result(IMAGE_LARGE, "每张图片不能超过5M") : result(VOICE_LARGE, "语音不能超过2M"));
        }
        Integer voicetime = r.integer("voicetime");
        if (voice != null && (voice.bytes.length == 0 || voicetime == null || voicetime <= 0)) {
            return Reply.json(result(voice.bytes.length == 0 ? TRANSPORT_ERROR : FAILURE, "语音时长错误"));
        }
        Double latitude = number(r, "latitude");
        Double longitude = number(r, "longitude");
        if ((!r.str("latitude").isEmpty() && (latitude == null || Math.abs(latitude) > 90))
                || (!r.str("longitude").isEmpty() && (longitude == null || Math.abs(longitude) > 180))) {
            return Reply.json(result(FAILURE, "位置错误"));
        }
        Post p = new Post();
        p.id = nextPost + 1;
        for (int i = 0; i < images.size(); i++) {
            Media media = image(images.get(i), "/socialv2/media/" + p.id + "/" + (i + 1));
            if (media == null) {
                return Reply.json(result(TRANSPORT_ERROR, "图片读取失败"));
            }
            p.images.add(media);
        }
        nextPost++;
        p.user = m.id;
        p.content = content;
        p.city = Catalogue.city(r.str("city"));
        p.dynType = dynType;
        p.time = Accounts.now();
        p.latitude = latitude == null ? 0 : latitude;
        p.longitude = longitude == null ? 0 : longitude;
        if (voice != null) {
            Media v = new Media();
            v.bytes = voice.bytes;
            v.type = voice.contentType;
            String name = voice.fileName == null ? "" : voice.fileName;
            int dot = name.lastIndexOf('.');
            v.url = "http://api.radio.example/socialv2/media/" + p.id + "/voice" + (dot >= 0 ? name.substring(dot) : ".amr");
            p.voice = v;
            p.voicetime = voicetime;
        }
        POSTS.put(p.id, p);
        JSONArray image = new JSONArray();
        JSONArray thumb = new JSONArray();
        for (Media i : p.images) {
            image.put(obj("url", i.url, "width", String.valueOf(i.width), "height", String.valueOf(i.height)));
            thumb.put(obj("url", i.thumbUrl, "width", String.valueOf(i.thumbWidth),
                    "height", String.valueOf(i.thumbHeight)));
        }
        JSONObject o = result(SUCCESS, "发表成功");
        put(o, "id", String.valueOf(p.id));
        put(o, "dynid", String.valueOf(p.id));
        put(o, "commtime", String.valueOf(p.time));
        put(o, "image", image);
        put(o, "thumb", thumb);
        put(o, "voice", p.voice == null ? "" : p.voice.url);
        put(o, "voicetime", p.voicetime);
        return Reply.json(o);
    }

    /**
     * socialv2/getDynList?city=&userid=<viewer>&page=: the circle's posts, newest first, with the
     * viewer's flags, and the circle's notices under "notice" (CarCircleListFactory; the older
     * circle's SocialCircleListFactory reads the same list).
     */
    private static Reply posts(Req r) {
        Integer page = r.page("page", 1);
        if (page == null) {
            return Reply.json(fail("页码错误"));
        }
        Integer viewer = viewer(r);
        String city = Catalogue.city(r.str("city"));
        List<Post> list = new ArrayList<>();
        for (Post p : newestFirst()) {
            if (city.isEmpty() || p.city.isEmpty() || p.city.equals(city)) {
                list.add(p);
            }
        }
        JSONArray notices = new JSONArray();
        for (Row n : data().notices) {
            String area = n.s("city").trim();
            if (area.isEmpty() || area.equals(city)) {
                notices.put(obj("id", n.s("id"), "type", n.s("type"), "title", n.s("title"), "link", n.s("link")));
            }
        }
        return Reply.json(escaped(obj("city", city, "page", page, "total", list.size(),
                "list", postArray(Catalogue.page(list, page), viewer), "notice", notices)));
    }

    /** social/getCommOne?id=: one post as a one-item list (SocialCircleListFactory). */
    private static Reply onePost(Req r) {
        Post p = POSTS.get(r.integer("id"));
        if (p == null) {
            return Reply.json(fail(r.integer("id") == null ? "缺少id" : "动态不存在"));
        }
        return Reply.json(escaped(obj("list", new JSONArray().put(postJson(p, viewer(r))))));
    }

    /**
     * socialv2/getDynByUser?userid=<viewer>&taruserid=&page=: a member's page: who they are, the
     * viewer's flags, and their posts under "dynlist" (CarCircleListFactory.getPersonalMainList).
     */
    private static Reply postsOfUser(Req r) {
        Member m = Accounts.member(r, "taruserid");
        Integer page = r.page("page", 1);
        if (m == null || page == null) {
            return Reply.json(fail(page == null ? "页码错误" : "用户不存在"));
        }
        Integer viewer = viewer(r);
        List<Post> list = new ArrayList<>();
        for (Post p : newestFirst()) {
            if (p.user == m.id) {
                list.add(p);
            }
        }
        JSONObject o = obj("userid", String.valueOf(m.id), "nickname", m.nickname, "profile", Accounts.profile(m),
                "sex", m.sex, "sitefrom", Accounts.sitefrom(m));
        flags(o, m.id, viewer);
        put(o, "focussum", String.valueOf(followers(m.id)));
        put(o, "dynsum", String.valueOf(list.size()));
        put(o, "page", page);
        return Reply.json(escaped(put(o, "dynlist", postArray(Catalogue.page(list, page), viewer))));
    }

    /** socialv2/getDynByFocus?userid=&page=: the posts of those the member follows, newest first (CarCircleListFactory). */
    private static Reply postsOfFollowed(Req r) {
        Member m = Accounts.member(r, "userid");
        Integer page = r.page("page", 1);
        if (m == null || page == null) {
            return Reply.json(fail(page == null ? "页码错误" : "请先登录"));
        }
        Set<Integer> followed = FOLLOWS.getOrDefault(m.id, new LinkedHashSet<>());
        List<Post> list = new ArrayList<>();
        for (Post p : newestFirst()) {
            if (followed.contains(p.user)) {
                list.add(p);
            }
        }
        if (page == 1) {
            FOCUS_READ.put(m.id, nextPost);
        }
        return Reply.json(escaped(obj("page", page, "total", list.size(),
                "list", postArray(Catalogue.page(list, page), m.id))));
    }

    /** socialv2/dynFocus?userid=: how many posts those the member follows made since they last looked (num, isnew). */
    private static Reply followedNews(Req r) {
        Member m = Accounts.member(r, "userid");
        if (m == null) {
            return Reply.json(fail("请先登录"));
        }
        int seen = FOCUS_READ.getOrDefault(m.id, 0);
        Set<Integer> followed = FOLLOWS.getOrDefault(m.id, new LinkedHashSet<>());
        int n = 0;
        for (Post p : POSTS.values()) {
            if (followed.contains(p.user) && p.id > seen) {
                n++;
            }
        }
        return Reply.json(put(put(ok(n > 0 ? "有新动态" : "没有新动态"), "num", n), "isnew", n > 0 ? 1 : 0));
    }

    /** social/delDynstate, socialv2/delDynstate?id=&userid=: the owner deletes a post ("r" 1). */
    private static Reply deletePost(Req r) {
        Post p = POSTS.get(r.integer("id"));
        Integer user = Backend.userOf(r);
        if (p == null) {
            return Reply.json(fail(r.integer("id") == null ? "缺少id" : "动态不存在"));
        }
        if (user == null || user != p.user) {
            return Reply.json(fail("只能删除自己的动态"));
        }
        POSTS.remove(p.id);
        MESSAGES.removeIf(msg -> msg.post == p.id);
        return Reply.json(put(ok("删除成功"), "id", String.valueOf(p.id)));
    }

    // ---------------------------------------------------------------- comments, praise, reports, follows

    /**
     * social/addComment (userid, sitefrom, taruserid, tarsitefrom, content Java-escaped, commid:
     * the post, or the comment replied to when tarstatus is 1) and socialv2/addComment (userid,
     * taruserid, commid: the post, type 1 with content and tarstatus, or type 2, praise, with
     * cancel 0 / 1). "r" 1 is success, with the counts after it.
     */
    private static Reply comment(Req r, boolean older) {
        Member m = Accounts.member(r, "userid");
        if (m == null) {
            return Reply.json(put(fail("请先登录"), "r", INVALID_USER));
        }
        boolean reply = "1".equals(r.str("tarstatus"));
        Integer commid = r.integer("commid");
        Post p = null;
        if (older && reply) {
            for (Post x : POSTS.values()) {
                for (Comment c : x.comments) {
                    if (commid != null && c.id == commid) {
                        p = x;
                    }
                }
            }
        } else {
            p = POSTS.get(commid);
        }
        if (p == null) {
            return Reply.json(fail(commid == null ? "缺少commid" : "动态不存在"));
        }
        if (blacklisted(p.user, m.id)) {
            return Reply.json(fail("对方已将你加入黑名单"));
        }
        String type = older || r.str("type").isEmpty() ? COMMENT : r.str("type");
        if (type.equals(PRAISE)) {
            boolean cancel = "1".equals(r.str("cancel"));
            if (cancel ? !p.likes.remove(m.id) : !p.likes.add(m.id)) {
                return Reply.json(fail(cancel ? "还没有赞过" : "已经赞过了"));
            }
            if (cancel) {
                int post = p.id;
                MESSAGES.removeIf(msg -> msg.post == post && msg.from == m.id && msg.type.equals(PRAISE));
            } else {
                message(p.user, m.id, p, PRAISE, "赞了你的动态");
            }
            return Reply.json(put(put(ok(cancel ? "已取消" : "已赞"), "likesum", String.valueOf(p.likes.size())),
                    "islike", cancel ? "0" : "1"));
        }
        if (!type.equals(COMMENT)) {
            return Reply.json(fail("类型错误"));
        }
        String content = (older ? unescapeJava(r.str("content")) : r.str("content")).trim();
        if (content.isEmpty()) {
            return Reply.json(fail("评论内容不能为空"));
        }
        if (content.length() > MAX_TEXT) {
            return Reply.json(fail("评论不能超过" + MAX_TEXT + "字"));
        }
        int target = p.user;
        if (reply) {
            Member t = Accounts.member(r, "taruserid");
            if (t == null) {
                return Reply.json(fail("回复的用户不存在"));
            }
            target = t.id;
        }
        Comment c = new Comment();
        c.id = ++nextComment;
        c.post = p.id;
        c.user = m.id;
        c.target = target;
        c.reply = reply;
        c.content = content;
        c.time = Accounts.now();
        p.comments.add(c);
        message(target, m.id, p, COMMENT, content);
        if (target != p.user) {
            message(p.user, m.id, p, COMMENT, content);
        }
        return Reply.json(put(put(ok("评论成功"), "commid", String.valueOf(c.id)),
                "commsum", String.valueOf(p.comments.size())));
    }

    /** socialv2/addReport?userid=&commid=<post>&reason=: a report, once per member and post ("r" 1). */
    private static Reply report(Req r) {
        Member m = Accounts.member(r, "userid");
        Post p = POSTS.get(r.integer("commid"));
        String reason = r.str("reason");
        if (m == null) {
            return Reply.json(fail("请先登录"));
        }
        if (p == null) {
            return Reply.json(fail("动态不存在"));
        }
        if (reason.isEmpty()) {
            return Reply.json(fail("请选择举报原因"));
        }
        if (p.reports.containsKey(m.id)) {
            return Reply.json(fail("已经举报过了"));
        }
        p.reports.put(m.id, reason);
        return Reply.json(put(ok("举报成功"), "reports", p.reports.size()));
    }

    /** socialv2/addFocus, socialv2/cancelFocus?userid=&taruserid=: "r" 1, with the followed's follower count. */
    private static Reply follow(Req r, boolean add) {
        Member m = Accounts.member(r, "userid");
        Member t = Accounts.member(r, "taruserid");
        if (m == null) {
            return Reply.json(fail("请先登录"));
        }
        if (t == null) {
            return Reply.json(fail("用户不存在"));
        }
        if (m.id == t.id) {
            return Reply.json(fail("不能关注自己"));
        }
        Set<Integer> followed = FOLLOWS.computeIfAbsent(m.id, k -> new LinkedHashSet<>());
        if (add ? !followed.add(t.id) : !followed.remove(t.id)) {
            return Reply.json(fail(add ? "已经关注过了" : "还没有关注"));
        }
        return Reply.json(put(put(ok(add ? "关注成功" : "已取消关注"), "isfocus", add ? "1" : "0"),
                "focussum", String.valueOf(followers(t.id))));
    }

    // ---------------------------------------------------------------- messages

    /**
     * social/getMessage, socialv2/getMessage?userid=[&page=]: the unread messages, newest first;
     * social/getHisMessage, socialv2/getHisMessage?userid=&num=<start>&page=: all of them, from
     * the num-th on. SocialMsgListFactory and CarCircleMsgListFactory read the same "list".
     */
    private static Reply messages(Req r, boolean history) {
        Member m = Accounts.member(r, "userid");
        Integer page = r.page("page", 1);
        Integer start = r.str("num").isEmpty() ? Integer.valueOf(0) : r.integer("num");
        if (m == null) {
            return Reply.json(fail("请先登录"));
        }
        if (page == null || start == null || start < 0) {
            return Reply.json(fail("页码错误"));
        }
        List<Message> list = new ArrayList<>();
        for (int i = MESSAGES.size() - 1; i >= 0; i--) {
            Message msg = MESSAGES.get(i);
            if (msg.owner == m.id && (history || !msg.reviewed)) {
                list.add(msg);
            }
        }
        int unread = 0;
        for (Message msg : list) {
            unread += msg.reviewed ? 0 : 1;
        }
        list = history ? list.subList(Math.min(start, list.size()), list.size()) : list;
        JSONArray arr = new JSONArray();
        for (Message msg : Catalogue.page(list, page)) {
            arr.put(messageJson(msg));
        }
        return Reply.json(escaped(obj("page", page, "total", list.size(), "unread", unread, "list", arr)));
    }

    /** social/updateCommStatus, socialv2/updateCommStatus?userid=: marks all the member's messages read ("r" 1). */
    private static Reply reviewAll(Req r) {
        Member m = Accounts.member(r, "userid");
        if (m == null) {
            return Reply.json(fail("请先登录"));
        }
        int n = 0;
        for (Message msg : MESSAGES) {
            if (msg.owner == m.id && !msg.reviewed) {
                msg.reviewed = true;
                n++;
            }
        }
        return Reply.json(put(ok("已读"), "num", n));
    }

    /** socialv2/updateStatusById?id=: marks one message read ("r" 1). */
    private static Reply reviewOne(Req r) {
        Integer id = r.integer("id");
        for (Message msg : MESSAGES) {
            if (id != null && msg.id == id) {
                msg.reviewed = true;
                return Reply.json(ok("已读"));
            }
        }
        return Reply.json(fail(id == null ? "缺少id" : "消息不存在"));
    }

    /** social/clearMessage?userid=&sitefrom=: deletes all the member's messages ("r" 1). */
    private static Reply clearMessages(Req r) {
        Member m = Accounts.member(r, "userid");
        if (m == null) {
            return Reply.json(fail("请先登录"));
        }
        int before = MESSAGES.size();
        MESSAGES.removeIf(msg -> msg.owner == m.id);
        return Reply.json(put(ok("清空成功"), "num", before - MESSAGES.size()));
    }

    // ---------------------------------------------------------------- blacklist

    /** socialv2/addBlack?userid=&taruserid=: ChattingActivity reads r ("1" is success) and shows msg. */
    private static Reply addBlack(Req r) {
        Member m = Accounts.member(r, "userid");
        Member t = Accounts.member(r, "taruserid");
        if (m == null || t == null) {
            return Reply.json(fail(m == null ? "请先登录" : "用户不存在"));
        }
        if (m.id == t.id) {
            return Reply.json(fail("不能把自己加入黑名单"));
        }
        Map<Integer, Long> list = BLACK.computeIfAbsent(m.id, k -> new LinkedHashMap<>());
        if (list.containsKey(t.id)) {
            return Reply.json(fail("已经在黑名单中"));
        }
        list.put(t.id, Accounts.now());
        return Reply.json(ok("已加入黑名单"));
    }

    /**
     * socialv2/blackList?userid=: whom the member blacklisted, newest first: userid, nickname,
     * profile, blacktime (epoch seconds) under "list" (BlackListFactory, ChattingUtils).
     */
    private static Reply blackList(Req r) {
        Member m = Accounts.member(r, "userid");
        if (m == null) {
            return Reply.json(fail(r.str("userid").isEmpty() ? "缺少用户" : "用户不存在"));
        }
        List<Map.Entry<Integer, Long>> entries = new ArrayList<>(BLACK.getOrDefault(m.id, new LinkedHashMap<>()).entrySet());
        JSONArray list = new JSONArray();
        for (int i = entries.size() - 1; i >= 0; i--) {
            Member t = Accounts.member(entries.get(i).getKey());
            if (t != null) {
                list.put(obj("userid", String.valueOf(t.id), "nickname", t.nickname, "profile", Accounts.profile(t),
                        "sitefrom", Accounts.sitefrom(t), "blacktime", String.valueOf(entries.get(i).getValue())));
            }
        }
        return Reply.json(obj("r", 1, "msg", "ok", "list", list));
    }

    /** socialv2/clearBlackOne?userid=&taruserid=: takes one member off the blacklist ("r" 1, msg shown). */
    private static Reply clearBlack(Req r) {
        Member m = Accounts.member(r, "userid");
        Integer t = r.integer("taruserid");
        if (m == null) {
            return Reply.json(fail("请先登录"));
        }
        Map<Integer, Long> list = BLACK.get(m.id);
        if (t == null || list == null || list.remove(t) == null) {
            return Reply.json(fail("不在黑名单中"));
        }
        return Reply.json(ok("已解除黑名单"));
    }

    // ---------------------------------------------------------------- circle, page, media

    /** socialv2/getIcon?city=: the city's circle: title, icon, hovericon (CarCircleInfoUtilsImpl). */
    private static Reply circle(Req r) {
        String city = Catalogue.city(r.str("city"));
        if (city.isEmpty()) {
            return Reply.json(fail("缺少城市"));
        }
        Row any = null;
        for (Row c : data().circles) {
            if (c.s("city").equals(city)) {
                return Reply.json(obj("city", city, "title", c.s("title"), "icon", c.s("icon"),
                        "hovericon", c.s("hovericon")));
            }
            if (c.s("city").trim().isEmpty()) {
                any = c;
            }
        }
        if (any == null) {
            return Reply.json(fail("没有" + city + "的车友圈"));
        }
        return Reply.json(obj("city", city, "title", city + any.s("title"), "icon", any.s("icon"),
                "hovericon", any.s("hovericon")));
    }

    /**
     * apisocial/comment?id=&from=Android&userid=<viewer>: a post and its comments as a small h5
     * page for CarCirclePostDetail's WebView, whose buttons call its JavaScript interface
     * "Letu" (addlike, addcomm, addfocus, cancelfocus, addreport, getuser, backtocarfriend; login
     * for a viewer not signed in); execAction(), which the app calls after an action, reloads
     * the page.
     */
    private static Reply postPage(Req r) {
        Post p = POSTS.get(r.integer("id"));
        if (p == null) {
            Reply page = Reply.html("动态不存在", "<p>这条动态不存在或已被删除。</p>");
            return new Reply(404, page.type, page.body);
        }
        Member author = Accounts.member(p.user);
        Member viewer = Accounts.member(r, "userid");
        String v = viewer == null ? "" : String.valueOf(viewer.id);
        String a = String.valueOf(p.user);
        String name = author == null ? "" : author.nickname;
        StringBuilder b = new StringBuilder();
        b.append("<script>function letu(f){if(!window.Letu){return;}").append(viewer == null
                ? "Letu.login();" : "f();").append("}function execAction(t){location.reload();}</script>");
        b.append("<p><a href=\"javascript:if(window.Letu){Letu.getuser('").append(v).append("','").append(a)
                .append("');}\"><img src=\"").append(esc(author == null ? "" : Accounts.profile(author)))
                .append("\" width=\"40\"> ").append(esc(name)).append("</a> ")
                .append(Seed.formatSeconds(p.time, "MM-dd HH:mm"));
        if (viewer != null && viewer.id != p.user) {
            boolean following = FOLLOWS.getOrDefault(viewer.id, new LinkedHashSet<>()).contains(p.user);
            b.append(" <button onclick=\"letu(function(){Letu.").append(following ? "cancelfocus" : "addfocus")
                    .append("('").append(v).append("','").append(a).append("');})\">")
                    .append(following ? "取消关注" : "关注").append("</button>");
        }
        b.append("</p><p>").append(esc(p.content)).append("</p>");
        for (Media i : p.images) {
            b.append("<img src=\"").append(esc(i.thumbUrl)).append("\" width=\"").append(i.thumbWidth).append("\"> ");
        }
        if (p.voice != null) {
            b.append("<audio controls src=\"").append(esc(p.voice.url)).append("\"></audio>");
        }
        boolean liked = viewer != null && p.likes.contains(viewer.id);
        b.append("<p><button onclick=\"letu(function(){Letu.addlike('").append(v).append("','").append(a).append("','")
                .append(p.id).append("','").append(liked ? "1" : "0").append("');})\">").append(liked ? "已赞" : "赞")
                .append(" ").append(p.likes.size()).append("</button> <button onclick=\"letu(function(){Letu.addcomm('")
                .append(v).append("','").append(a).append("','").append(p.id).append("','0','").append(esc(js(name)))
                .append("');})\">评论 ").append(p.comments.size()).append("</button> <button onclick=\"letu(function(){"
                + "Letu.addreport('").append(v).append("','").append(p.id).append("');})\">举报</button>");
        if (viewer != null && viewer.id == p.user) {
            b.append(" <button onclick=\"var x=new XMLHttpRequest();x.open('GET','/socialv2/delDynstate?id=")
                    .append(p.id).append("&userid=").append(v).append("',false);x.send();if(window.Letu){"
                    + "Letu.backtocarfriend('").append(p.id).append("');}\">删除</button>");
        }
        b.append("</p><h2>评论</h2>");
        if (p.comments.isEmpty()) {
            b.append("<p>还没有评论。</p>");
        } else {
            b.append("<ul>");
            for (Comment c : p.comments) {
                Member u = Accounts.member(c.user);
                Member t = Accounts.member(c.target);
                String un = u == null ? "" : u.nickname;
                b.append("<li><a href=\"javascript:letu(function(){Letu.addcomm('").append(v).append("','").append(c.user)
                        .append("','").append(p.id).append("','1','").append(esc(js(un))).append("');})\">")
                        .append(esc(un)).append("</a>");
                if (c.reply && t != null) {
                    b.append(" 回复 ").append(esc(t.nickname));
                }
                b.append("：").append(esc(c.content)).append("</li>");
            }
            b.append("</ul>");
        }
        return Reply.html("详情", b.toString());
    }

    /** /socialv2/media/<post>/<n>.jpg, <n>_thumb.jpg, voice.<ext>: the files a post was made with. */
    private static Reply media(Req r) {
        String[] parts = r.path.substring("/socialv2/media/".length()).split("/");
        try {
            Post p = parts.length == 2 ? POSTS.get(Integer.parseInt(parts[0])) : null;
            if (p != null) {
                String f = parts[1];
                if (f.startsWith("voice") && p.voice != null) {
                    return new Reply(200, p.voice.type, p.voice.bytes);
                }
                int dot = f.indexOf('.');
                boolean thumb = f.contains("_thumb");
                int n = Integer.parseInt(f.substring(0, thumb ? f.indexOf("_thumb") : dot < 0 ? f.length() : dot));
                if (n >= 1 && n <= p.images.size()) {
                    Media m = p.images.get(n - 1);
                    return thumb ? new Reply(200, "image/jpeg", m.thumb) : new Reply(200, m.type, m.bytes);
                }
            }
        } catch (NumberFormatException e) {
            // falls through
        }
        return Reply.json(404, fail("没有这个文件"));
    }

    // ---------------------------------------------------------------- JSON

    private static JSONArray postArray(List<Post> posts, Integer viewer) {
        JSONArray list = new JSONArray();
        for (Post p : posts) {
            list.put(postJson(p, viewer));
        }
        return list;
    }

    /**
     * One post in the shape both circles' builders read (CarCircleListBuilder, and
     * SocialCircleListBuilder, and NearbyUserBuilder for the location): the author, the text,
     * images with thumbnails, voice, comments, counts and the viewer's flags.
     */
    private static JSONObject postJson(Post p, Integer viewer) {
        Member m = Accounts.member(p.user);
        JSONArray images = new JSONArray();
        JSONArray thumbs = new JSONArray();
        for (Media i : p.images) {
            images.put(obj("url", i.url, "width", String.valueOf(i.width), "height", String.valueOf(i.height)));
            thumbs.put(obj("url", i.thumbUrl, "width", String.valueOf(i.thumbWidth), "height",
                    String.valueOf(i.thumbHeight)));
        }
        JSONArray comments = new JSONArray();
        for (Comment c : p.comments) {
            Member u = Accounts.member(c.user);
            Member t = Accounts.member(c.target);
            comments.put(obj("id", String.valueOf(c.id), "commid", String.valueOf(c.id),
                    "userid", String.valueOf(c.user), "nickname", u == null ? "" : u.nickname,
                    "profile", u == null ? "" : Accounts.profile(u), "sitefrom", u == null ? "" : Accounts.sitefrom(u),
                    "taruserid", String.valueOf(c.target), "tarnickname", t == null ? "" : t.nickname,
                    "tarsitefrom", t == null ? "" : Accounts.sitefrom(t), "tarstatus", c.reply ? "1" : "0",
                    "content", c.content, "commtime", String.valueOf(c.time)));
        }
        JSONObject o = obj("id", String.valueOf(p.id), "dynid", String.valueOf(p.id),
                "userid", String.valueOf(p.user), "nickname", m == null ? "" : m.nickname,
                "profile", m == null ? "" : Accounts.profile(m), "sex", m == null ? "" : m.sex,
                "sitefrom", m == null ? "" : Accounts.sitefrom(m), "dynType", p.dynType, "city", p.city,
                "content", p.content, "commtime", String.valueOf(p.time),
                "image", p.images.isEmpty() ? "" : p.images.get(0).url,
                "thumb", p.images.isEmpty() ? "" : p.images.get(0).thumbUrl,
                "imagelist", images, "thumblist", thumbs, "voice", p.voice == null ? "" : p.voice.url,
                "voicetime", p.voicetime, "latitude", p.latitude, "longitude", p.longitude, "robot", "0",
                "likesum", String.valueOf(p.likes.size()), "commsum", String.valueOf(p.comments.size()),
                "islike", viewer != null && p.likes.contains(viewer) ? "1" : "0", "isad", "0", "commlist", comments);
        return flags(o, p.user, viewer);
    }

    /** The viewer's flags about a member: isself, isfocus, isblack; and the member's own: iscertify, isradio. */
    private static JSONObject flags(JSONObject o, int user, Integer viewer) {
        boolean self = viewer != null && viewer == user;
        put(o, "isself", self ? "1" : "0");
        put(o, "isfocus", viewer != null && FOLLOWS.getOrDefault(viewer, new LinkedHashSet<>()).contains(user) ? "1" : "0");
        put(o, "isblack", viewer != null && blacklisted(viewer, user) ? "1" : "0");
        Map<String, Object> cert = CarServices.sentCertifications().get(user);
        put(o, "iscertify", cert != null && "1".equals(cert.get("certify")) ? "1" : "0");
        put(o, "isradio", "0");
        return o;
    }

    /** One message (SocialMsgListBuilder, CarCircleMsgBuilder). */
    private static JSONObject messageJson(Message msg) {
        Member from = Accounts.member(msg.from);
        Post p = POSTS.get(msg.post);
        String image = p == null || p.images.isEmpty() ? "" : p.images.get(0).thumbUrl;
        return obj("commid", String.valueOf(msg.id), "type", msg.type, "review", msg.reviewed ? "1" : "0",
                "userid", String.valueOf(msg.from), "nickname", from == null ? "" : from.nickname,
                "profile", from == null ? "" : Accounts.profile(from), "sex", from == null ? "" : from.sex,
                "sitefrom", from == null ? "" : Accounts.sitefrom(from), "content", msg.content,
                "commtime", String.valueOf(msg.time), "dynid", String.valueOf(msg.post),
                "dyncontent", p == null ? "" : p.content, "dynimage", image,
                "dynvoice", p == null || p.voice == null ? "" : p.voice.url);
    }

    private static void message(int owner, int from, Post p, String type, String content) {
        if (owner == from) {
            return;
        }
        Message msg = new Message();
        msg.id = ++nextMessage;
        msg.owner = owner;
        msg.from = from;
        msg.post = p.id;
        msg.type = type;
        msg.content = content;
        msg.time = Accounts.now();
        MESSAGES.add(msg);
    }

    /** The SocialResult form: "r" (the code) and "msg". */
    private static JSONObject result(int code, String msg) {
        return obj("r", code, "msg", msg);
    }

    // ---------------------------------------------------------------- helpers

    /** The member a list is shown to (the "userid" parameter), when it names a member. */
    private static Integer viewer(Req r) {
        Member m = Accounts.member(r, "userid");
        return m == null ? null : m.id;
    }

    private static List<Post> newestFirst() {
        List<Post> l = new ArrayList<>(POSTS.values());
        l.sort(Comparator.comparingLong((Post p) -> p.time).thenComparingInt(p -> p.id).reversed());
        return l;
    }

    private static int followers(int user) {
        int n = 0;
        for (Set<Integer> s : FOLLOWS.values()) {
            n += s.contains(user) ? 1 : 0;
        }
        return n;
    }

    /** Whether owner has blacklisted who. */
    static boolean blacklisted(int owner, int who) {
        Map<Integer, Long> l = BLACK.get(owner);
        return l != null && l.containsKey(who);
    }

    private static Double number(Req r, String name) {
        try {
            return r.str(name).isEmpty() ? null : Double.valueOf(r.str(name));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** An image's content type from its first bytes (JPEG, PNG, GIF, WebP), or null when it is none of them. */
    static String imageType(byte[] b) {
        if (b.length > 3 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) {
            return "image/jpeg";
        }
        if (b.length > 8 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') {
            return "image/png";
        }
        if (b.length > 6 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F') {
            return "image/gif";
        }
        if (b.length > 12 && b[0] == 'R' && b[1] == 'I' && b[2] == 'F' && b[3] == 'F' && b[8] == 'W' && b[9] == 'E') {
            return "image/webp";
        }
        return null;
    }

    /** An uploaded image with its size and a thumbnail; null when it can't be read as an image. */
    static Media image(Req.Upload u, String path) {
        String type = imageType(u.bytes);
        if (type == null) {
            return null;
        }
        BufferedImage img;
        try {
            img = ImageIO.read(new ByteArrayInputStream(u.bytes));
        } catch (IOException | RuntimeException e) {
            img = null;
        }
        if (img == null || img.getWidth() <= 0 || img.getHeight() <= 0) {
            return null;
        }
        Media m = new Media();
        m.type = type;
        m.bytes = u.bytes;
        m.width = img.getWidth();
        m.height = img.getHeight();
        double scale = Math.min(1.0, (double) THUMB / Math.max(m.width, m.height));
        m.thumbWidth = Math.max(1, (int) Math.round(m.width * scale));
        m.thumbHeight = Math.max(1, (int) Math.round(m.height * scale));
        BufferedImage t = new BufferedImage(m.thumbWidth, m.thumbHeight, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < m.thumbHeight; y++) {
            for (int x = 0; x < m.thumbWidth; x++) {
                int sx = Math.min(m.width - 1, (int) (x / scale));
                int sy = Math.min(m.height - 1, (int) (y / scale));
                t.setRGB(x, y, img.getRGB(sx, sy));
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(t, "jpg", out);
        } catch (IOException e) {
            return null;
        }
        m.thumb = out.toByteArray();
        String ext = type.equals("image/png") ? ".png" : type.equals("image/gif") ? ".gif"
                : type.equals("image/webp") ? ".webp" : ".jpg";
        m.url = "http://api.radio.example" + path + ext;
        m.thumbUrl = "http://api.radio.example" + path + "_thumb.jpg";
        return m;
    }

    /** Text for a JavaScript string in single quotes. */
    private static String js(String s) {
        return s.replace("\\", "\\\\").replace("'", "\\'");
    }

    /**
     * A copy of a reply whose strings are Java-escaped (as StringEscapeUtils.escapeJava does), for
     * the readers that unescape the reply before they parse it.
     */
    static JSONObject escaped(JSONObject o) {
        JSONObject c = new JSONObject();
        try {
            for (Iterator<String> it = o.keys(); it.hasNext();) {
                String k = it.next();
                c.put(k, escapedValue(o.get(k)));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return c;
    }

    private static Object escapedValue(Object v) throws JSONException {
        if (v instanceof String) {
            return escapeJava((String) v);
        }
        if (v instanceof JSONObject) {
            return escaped((JSONObject) v);
        }
        if (v instanceof JSONArray) {
            JSONArray a = (JSONArray) v;
            JSONArray c = new JSONArray();
            for (int i = 0; i < a.length(); i++) {
                c.put(escapedValue(a.get(i)));
            }
            return c;
        }
        return v;
    }

    /** Java string escapes: quotes, backslashes, control and non-ASCII characters (\\uXXXX). */
    static String escapeJava(String s) {
        // A null argument throws NullPointerException at s.length() here, unlike Commons Lang's
        // StringEscapeUtils.escapeJava, which returns null for null.
        StringBuilder b = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            switch (ch) {
                case '"':
                    b.append("\\\"");
                    break;
                case '\\':
                    b.append("\\\\");
                    break;
                case '\b':
                    b.append("\\b");
                    break;
                case '\n':
                    b.append("\\n");
                    break;
                case '\t':
                    b.append("\\t");
                    break;
                case '\f':
                    b.append("\\f");
                    break;
                case '\r':
                    b.append("\\r");
                    break;
                default:
                    if (ch < 0x20 || ch > 0x7e) {
                        b.append(String.format("\\u%04X", (int) ch));
                    } else {
                        b.append(ch);
                    }
            }
        }
        return b.toString();
    }

    /** Undoes escapeJava (and \\' and octal-free Java escapes); a backslash before anything else is dropped. */
    static String unescapeJava(String s) {
        // A null argument throws NullPointerException at s.indexOf here, where Commons Lang's
        // StringEscapeUtils.unescapeJava returns null.
        if (s.indexOf('\\') < 0) {
            return s;
        }
        StringBuilder b = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch != '\\' || i + 1 >= s.length()) {
                b.append(ch);
                continue;
            }
            char n = s.charAt(++i);
            switch (n) {
                case 'n':
                    b.append('\n');
                    break;
                case 't':
                    b.append('\t');
                    break;
                case 'r':
                    b.append('\r');
                    break;
                case 'b':
                    b.append('\b');
                    break;
                case 'f':
                    b.append('\f');
                    break;
                case 'u':
                    int j = i + 1;
                    while (j < s.length() && s.charAt(j) == 'u') {
                        j++;
                    }
                    if (j + 4 <= s.length() && s.substring(j, j + 4).matches("[0-9a-fA-F]{4}")) {
                        b.append((char) Integer.parseInt(s.substring(j, j + 4), 16));
                        i = j + 3;
                    } else {
                        b.append('u');
                    }
                    break;
                default:
                    b.append(n);
            }
        }
        return b.toString();
    }
}
