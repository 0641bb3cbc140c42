// Stand-in for the app's servers (see Backend): the car services side. Car keeper (articles, grid,
// statistics), car certification with brands and models, insurance phones, radio activities,
// shake lotteries (with their h5 pages), the store with its orders and the payment charge.
package backend;

import static backend.Backend.esc;
import static backend.Backend.fail;
import static backend.Backend.obj;
import static backend.Backend.ok;
import static backend.Backend.put;

import backend.Backend.Reply;
import backend.Seed.Row;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves the car keeper, car certification, insurance, radio activity, shake lottery and store
 * routes, which register() hands to Backend, so register() must run before any of these requests
 * are routed. The read-only seed tables are loaded once, on the first data() call, into Data along
 * with their id indexes, and every handler reads them through data(); station rows come from
 * Catalogue instead. What users send is kept in static in-memory collections: certifications by
 * user, keeper clicks, activity visits, draws, and orders by number. reset() empties these
 * collections but keeps the seed. Each shake appends a Draw, which the notreceive count, myshake,
 * mycard and receive handlers read back by member id or by device. store/buy creates the Order
 * that getorder returns and that charge extends with one more charge object per call.
 */
final class CarServices {

    /** The seed data, read once. */
    static final class Data {
        final List<Row> articles = Seed.table("articles");
        final List<Row> keeper = Seed.table("keeper");
        final List<Row> brands = Seed.table("carbrands");
        final List<Row> models = Seed.table("carmodels");
        final List<Row> insurance = Seed.table("insurance");
        final List<Row> goods = Seed.table("goods");
        final List<Row> activities = Seed.table("radioactivities");
        final List<Row> lotteries = Seed.table("lotteries");
        final Map<Integer, Row> articleById = Catalogue.index(articles, "id");
        final Map<Integer, Row> brandById = Catalogue.index(brands, "id");
        final Map<Integer, Row> goodsById = Catalogue.index(goods, "id");
        final Map<Integer, Row> activityById = Catalogue.index(activities, "activeid");
        final Map<Integer, Row> lotteryById = Catalogue.index(lotteries, "id");
        final Properties home = Seed.props("home");
    }

    /** A certification the app sent (carcertify/addCertify). */
    static final class Certification {
        String carmodel;
        String license;
        String certify;
        final Map<String, String> fields = new LinkedHashMap<>();
        String photoName;
        int photoSize;
    }

    /** One shake in a lottery (h5shake/shake) and the prize it won, if any. */
    static final class Draw {
        int id;
        int lottery;
        String userId;
        String device;
        long time;
        String prize;
        boolean received;
    }

    /** An order made in the store. */
    static final class Order {
        String number;
        int user;
        int goods;
        String title;
        String remark;
        BigDecimal subtotal;
        final List<JSONObject> charges = new ArrayList<>();
    }

    private static Data data;
    private static final Map<Integer, Certification> CERTIFICATIONS = new LinkedHashMap<>();
    private static final Map<String, Integer> KEEPER_CLICKS = new HashMap<>();
    private static final Map<Integer, Integer> ACTIVITY_VISITS = new HashMap<>();
    private static final List<Draw> DRAWS = new ArrayList<>();
    private static final Map<String, Order> ORDERS = new LinkedHashMap<>();

    private CarServices() {
    }

    static synchronized Data data() {
        if (data == null) {
            data = new Data();
        }
        return data;
    }

    static void reset() {
        CERTIFICATIONS.clear();
        KEEPER_CLICKS.clear();
        ACTIVITY_VISITS.clear();
        DRAWS.clear();
        ORDERS.clear();
    }

    static void register() {
        Backend.route("/carsteward/index", CarServices::keeper);
        Backend.route("/carsteward/getarticledetail", CarServices::article);
        Backend.route("/carsteward/articlelist", CarServices::articleList);
        Backend.route("/carsteward/statistics", r -> {
            String id = r.str("fId");
            for (Row k : data().keeper) {
                if (k.s("fId").equals(id)) {
                    KEEPER_CLICKS.merge(id, 1, Integer::sum);
                    return Reply.json(put(ok("统计成功"), "clicks", KEEPER_CLICKS.get(id)));
                }
            }
            return Reply.json(fail(id.isEmpty() ? "缺少fId" : "没有这一项：" + id));
        });
        Backend.route("/carcertify/addCertify", CarServices::addCertification);
        Backend.route("/carcertify/getCertify", CarServices::certification);
        Backend.route("/carcertify/getCarList", r -> {
            List<Row> brands = new ArrayList<>(data().brands);
            brands.sort(Comparator.comparing((Row b) -> b.s("firstletter")).thenComparingInt(b -> b.i("id")));
            JSONArray list = new JSONArray();
            for (Row b : brands) {
                list.put(obj("id", b.s("id"), "name", b.s("name"), "firstletter", b.s("firstletter"),
                        "logo", b.s("logo")));
            }
            return Reply.json(obj("list", list));
        });
        Backend.route("/carcertify/getCarModel", r -> {
            Integer brand = r.integer("id");
            if (brand == null || !data().brandById.containsKey(brand)) {
                return Reply.json(fail(brand == null ? "缺少品牌" : "没有这个品牌"));
            }
            JSONArray list = new JSONArray();
            for (Row m : data().models) {
                if (m.i("brand") == brand) {
                    list.put(obj("id", m.s("id"), "name", m.s("name")));
                }
            }
            return Reply.json(obj("brand", data().brandById.get(brand).s("name"), "list", list));
        });
        Backend.route("/carcertify/getCarInsurance", r -> {
            JSONArray list = new JSONArray();
            for (Row i : data().insurance) {
                list.put(obj("name", i.s("name"), "mobile", i.s("mobile"), "thumb", i.s("thumb")));
            }
            return Reply.json(obj("list", list));
        });
        Backend.route("/radioactive/getactive", CarServices::stationActivities);
        Backend.route("/radioactive/getactivelist", CarServices::allActivities);
        Backend.route("/radioactive/activestatistics", CarServices::activityPage);
        Backend.route("/lotteryactive/getactivelist", CarServices::lotteries);
        Backend.route("/lotteryactive/special", CarServices::specialLottery);
        Backend.route("/lotteryactive/notreceive", r -> {
            String user = r.str("userid");
            String device = r.str("mac");
            if (user.isEmpty() && device.isEmpty()) {
                return Reply.json(fail("缺少用户"));
            }
            int n = 0;
            for (Draw d : draws(user, device)) {
                if (d.prize != null && !d.received) {
                    n++;
                }
            }
            return Reply.json(obj("errcode", 0, "errmsg", "ok", "number", String.valueOf(n)));
        });
        Backend.route("/h5shake/shake", CarServices::shakePage);
        Backend.route("/H5shake/shake", CarServices::shakePage);
        Backend.route("/h5radio/myshake", CarServices::myShakes);
        Backend.route("/h5cardpack/mycard", CarServices::myPrizes);
        Backend.route("/h5cardpack/receive", CarServices::receivePrize);
        Backend.route("/store/index", CarServices::store);
        Backend.route("/store/buy", CarServices::buy);
        Backend.route("/orderapi/getorder", CarServices::order);
        Backend.route("/orderapi/charge", CarServices::charge);
    }

    // ---------------------------------------------------------------- car keeper

    /** carsteward/index: the car keeper page (CarKeeperFactory: fList, article, focusPhoto). */
    private static Reply keeper(Req r) {
        Data d = data();
        JSONArray grid = new JSONArray();
        for (Row k : d.keeper) {
            grid.put(obj("fId", k.s("fId"), "fName", k.s("fName"), "icon", k.s("icon"), "link", k.s("link"),
                    "pFlag", k.flag("pFlag"), "remind", k.s("remind"), "mustLogin", k.flag("mustLogin"),
                    "positionFlag", k.flag("positionFlag"), "positionArgsDesc", k.s("positionArgsDesc")));
        }
        JSONArray list = new JSONArray();
        for (Row a : articlesOf(3)) {
            JSONArray photos = new JSONArray();
            for (String p : photos(a)) {
                photos.put(obj("url", p));
            }
            list.put(obj("id", a.i("id"), "title", a.s("title"), "desc", a.s("desc"), "photo", photos,
                    "lastUpdate", String.valueOf(a.time("added"))));
        }
        JSONObject article = obj("name", d.home.getProperty("keeper.article.name"),
                "moreUrl", "http://api.app.example/carsteward/articlelist?kind=3", "list", list);
        return Reply.json(obj("fList", grid, "article", article,
                "focusPhoto", Catalogue.ads("keeper", Catalogue.city(r.str("city")))));
    }

    /** carsteward/getarticledetail?id=: one article (CarContentFactory). */
    private static Reply article(Req r) {
        Integer id = r.integer("id");
        Row a = id == null ? null : data().articleById.get(id);
        if (a == null) {
            return Reply.json(fail(id == null ? "缺少id" : "文章不存在"));
        }
        List<String> photos = photos(a);
        return Reply.json(obj("id", a.s("id"), "title", a.s("title"), "author", a.s("author"),
                "addTime", a.s("added"), "from", a.s("from"), "desc", a.s("desc"), "content", a.s("content"),
                "shareLink", "http://h5.app.example/h5/article?id=" + a.s("id"),
                "photo", photos.isEmpty() ? a.s("thumb") : photos.get(0)));
    }

    /**
     * carsteward/articlelist?kind=&page=&pagesize=: the "more" list of the article sections
     * (ArticleListFactory); the sections' moreUrl points here.
     */
    private static Reply articleList(Req r) {
        Integer kind = r.integer("kind");
        Integer page = r.page("page", 1);
        Integer size = r.page("pagesize", 10);
        if ((!r.str("kind").isEmpty() && kind == null) || page == null || size == null) {
            return Reply.json(fail("参数错误"));
        }
        List<Row> all = new ArrayList<>();
        for (Row a : data().articles) {
            if (kind == null || a.i("kind") == kind) {
                all.add(a);
            }
        }
        all.sort(Comparator.comparingLong((Row a) -> a.time("added")).reversed());
        int from = Math.min(all.size(), (page - 1) * size);
        JSONArray list = new JSONArray();
        for (Row a : all.subList(from, Math.min(all.size(), from + size))) {
            list.put(obj("id", a.i("id"), "title", a.s("title"), "desc", a.s("desc"), "photo", a.s("thumb"),
                    "createtime", a.s("added"), "lastUpdate", String.valueOf(a.time("added"))));
        }
        return Reply.json(obj("total", all.size(), "page", page, "list", list));
    }

    /** The home "newCar" / "carCare" sections (HomeNewCarFactory). */
    static JSONObject homeArticles(int kind, String name, String engname) {
        JSONArray list = new JSONArray();
        for (Row a : articlesOf(kind)) {
            list.put(obj("id", a.s("id"), "title", a.s("title"), "desc", a.s("desc"), "tag", a.s("tag"),
                    "tagurl", a.s("tagurl"), "lastUpdate", String.valueOf(a.time("added")), "thumb", a.s("thumb")));
        }
        return obj("name", name, "engname", engname,
                "moreUrl", "http://api.app.example/carsteward/articlelist?kind=" + kind, "list", list);
    }

    /** The home "goods" section (HomeShoppingFactory). */
    static JSONObject homeGoods(String name, String engname, String url) {
        JSONArray list = new JSONArray();
        for (Row g : data().goods) {
            list.put(obj("id", g.i("id"), "title", g.s("title"), "subtitle", g.s("subtitle"), "desc", g.s("desc"),
                    "thumb", g.s("thumb"), "link", "http://ad.example/store/index?goodsid=" + g.s("id"),
                    "quality", g.flag("quality") ? "1" : "0", "overseas", g.flag("overseas") ? "1" : "0",
                    "oriprice", g.s("oriprice"), "nowprice", g.s("nowprice")));
        }
        return obj("name", name, "engname", engname, "url", url, "list", list);
    }

    private static List<Row> articlesOf(int kind) {
        List<Row> list = new ArrayList<>();
        for (Row a : data().articles) {
            if (a.i("kind") == kind) {
                list.add(a);
            }
        }
        list.sort(Comparator.comparingLong((Row a) -> a.time("added")).reversed());
        return list;
    }

    private static List<String> photos(Row a) {
        List<String> l = new ArrayList<>();
        for (String p : a.s("photos").split(";")) {
            if (!p.trim().isEmpty()) {
                l.add(p.trim());
            }
        }
        return l;
    }

    // ---------------------------------------------------------------- certification

    /**
     * carcertify/addCertify (form: userid, carmodel "brand model", license; the newer form adds
     * frame, engine, register and the licence photo "logo"): "r" 1 with "msg" on success.
     */
    private static Reply addCertification(Req r) {
        Integer user = Backend.userOf(r);
        String carmodel = r.str("carmodel");
        String license = r.str("license").toUpperCase(java.util.Locale.ROOT);
        if (user == null) {
            return Reply.json(fail("请先登录"));
        }
        int space = carmodel.indexOf(' ');
        if (space <= 0 || space == carmodel.length() - 1) {
            return Reply.json(fail("请选择车型"));
        }
        boolean brandKnown = false;
        for (Row b : data().brands) {
            brandKnown |= b.s("name").equals(carmodel.substring(0, space));
        }
        if (!brandKnown) {
            return Reply.json(fail("没有这个品牌"));
        }
        if (license.length() < 6) {
            return Reply.json(fail("车牌号码格式不正确"));
        }
        String register = r.str("register");
        if (!register.isEmpty()) {
            try {
                java.text.SimpleDateFormat f = Seed.format("yyyy-M-d");
                f.setLenient(false);
                if (f.parse(register).getTime() > System.currentTimeMillis()) {
                    return Reply.json(fail("日期不能大于今天日期"));
                }
            } catch (ParseException e) {
                return Reply.json(fail("行驶证日期格式不正确"));
            }
        }
        Req.Upload photo = r.files.get("logo");
        if (r.param("frame") != null || photo != null) { // the newer form: all its fields are needed
            if (r.str("frame").isEmpty() || r.str("engine").isEmpty() || register.isEmpty()) {
                return Reply.json(fail("请填写车架号、发动机号和行驶证日期"));
            }
            if (photo == null || photo.bytes.length == 0) {
                return Reply.json(fail("请选择行驶证照片"));
            }
        }
        Certification c = new Certification();
        c.carmodel = carmodel;
        c.license = license;
        c.certify = "0";
        for (String k : new String[] {"frame", "engine", "register"}) {
            if (r.param(k) != null) {
                c.fields.put(k, r.str(k));
            }
        }
        if (photo != null) {
            c.photoName = photo.fileName;
            c.photoSize = photo.bytes.length;
        }
        CERTIFICATIONS.put(user, c);
        return Reply.json(ok("提交成功，请等待审核"));
    }

    /** carcertify/getCertify?userid=: the user's certification under "list" (AuthenFactory). */
    private static Reply certification(Req r) {
        Integer user = Backend.userOf(r);
        if (user == null) {
            return Reply.json(fail("缺少用户"));
        }
        Certification c = CERTIFICATIONS.get(user);
        if (c == null) {
            return Reply.json(fail("未认证"));
        }
        return Reply.json(put(ok("ok"), "list", obj("carmodel", c.carmodel, "license", c.license,
                "certify", c.certify)));
    }

    /** The certifications sent so far, by user: car model, licence, status, other fields, photo name and size. */
    static Map<Integer, Map<String, Object>> sentCertifications() {
        Map<Integer, Map<String, Object>> m = new LinkedHashMap<>();
        for (Map.Entry<Integer, Certification> e : CERTIFICATIONS.entrySet()) {
            Map<String, Object> c = new LinkedHashMap<>();
            c.put("carmodel", e.getValue().carmodel);
            c.put("license", e.getValue().license);
            c.put("certify", e.getValue().certify);
            c.putAll(e.getValue().fields);
            c.put("photoName", e.getValue().photoName);
            c.put("photoSize", e.getValue().photoSize);
            m.put(e.getKey(), c);
        }
        return m;
    }

    // ---------------------------------------------------------------- radio activities

    /** radioactive/getactive?partnerid=&radioid=: a station's running activities (voicematcher RadioFactory). */
    private static Reply stationActivities(Req r) {
        Integer partner = r.integer("partnerid");
        Integer station = r.integer("radioid");
        Row s = station == null ? null : Catalogue.data().stationById.get(station);
        if (partner == null || s == null) {
            return Reply.json(fail(partner == null ? "缺少partnerid" : "没有这个电台"));
        }
        JSONArray list = new JSONArray();
        for (Row a : runningActivities(partner)) {
            if (a.i("station") == station) {
                list.put(activity(a));
            }
        }
        return Reply.json(obj("errcode", 0, "errmsg", "ok", "radioid", station, "radioname", s.s("name"),
                "logo", s.s("logo"), "data", list));
    }

    /** radioactive/getactivelist?partnerid=: every running activity (RadioActivityFactory). */
    private static Reply allActivities(Req r) {
        Integer partner = r.integer("partnerid");
        if (partner == null) {
            return Reply.json(fail("缺少partnerid"));
        }
        JSONArray list = new JSONArray();
        for (Row a : runningActivities(partner)) {
            list.put(activity(a));
        }
        return Reply.json(obj("errcode", 0, "errmsg", "ok", "data", list));
    }

    /** radioactive/activestatistics?activeid=...: the activity's page (opened in a WebView); counts the visit. */
    private static Reply activityPage(Req r) {
        Integer id = r.integer("activeid");
        Row a = id == null ? null : data().activityById.get(id);
        if (a == null) {
            Reply page = Reply.html("活动不存在", "<p>没有这个活动。</p>");
            return new Reply(404, page.type, page.body);
        }
        ACTIVITY_VISITS.merge(id, 1, Integer::sum);
        Row s = Catalogue.data().stationById.get(a.i("station"));
        return Reply.html(a.s("activename"), "<p>" + esc(s.s("name")) + " " + esc(s.s("channel")) + "</p><p>活动时间："
                + esc(a.s("start")) + " 至 " + esc(a.s("end")) + "</p><p>已有 " + ACTIVITY_VISITS.get(id)
                + " 人次参与</p>");
    }

    private static List<Row> runningActivities(int partner) {
        long now = System.currentTimeMillis() / 1000;
        List<Row> l = new ArrayList<>();
        for (Row a : data().activities) {
            if (a.i("partner") == partner && a.time("start") <= now && now < a.time("end")) {
                l.add(a);
            }
        }
        return l;
    }

    private static JSONObject activity(Row a) {
        Row s = Catalogue.data().stationById.get(a.i("station"));
        return obj("activeid", a.s("activeid"), "activename", a.s("activename"), "radioid", s.s("id"),
                "radioname", s.s("name"), "logo", s.s("logo"), "starttime", a.s("start"), "endtime", a.s("end"));
    }

    // ---------------------------------------------------------------- shake lotteries

    /** lotteryactive/getactivelist?partnerid=&teststatus=&city=: the lotteries (ShakeLiveFactory, "data" array). */
    private static Reply lotteries(Req r) {
        Integer partner = r.integer("partnerid");
        if (partner == null) {
            return Reply.json(fail("缺少partnerid"));
        }
        boolean test = "1".equals(r.str("teststatus"));
        String city = Catalogue.city(r.str("city"));
        JSONArray list = new JSONArray();
        for (Row l : data().lotteries) {
            if (l.i("partner") == partner && (test || !l.flag("test")) && inArea(l, city)) {
                list.put(lottery(l, true));
            }
        }
        return Reply.json(obj("errcode", 0, "errmsg", "ok", "data", list));
    }

    /** lotteryactive/special?teststatus=&city=: the featured lottery running now (ShakeSpecialFactory, "data" object). */
    private static Reply specialLottery(Req r) {
        boolean test = "1".equals(r.str("teststatus"));
        String city = Catalogue.city(r.str("city"));
        long now = System.currentTimeMillis() / 1000;
        for (Row l : data().lotteries) {
            if (l.flag("special") && (test || !l.flag("test")) && inArea(l, city)
                    && l.time("start") <= now && now < l.time("end")) {
                return Reply.json(obj("errcode", 0, "errmsg", "ok", "data", lottery(l, false)));
            }
        }
        return Reply.json(fail("暂无活动"));
    }

    private static boolean inArea(Row l, String city) {
        String area = l.s("area").trim();
        return area.isEmpty() || area.equals(city);
    }

    private static JSONObject lottery(Row l, boolean full) {
        JSONObject o = obj("id", l.s("id"), "fdName", l.s("name"),
                "fdStart", Seed.formatSeconds(l.time("start"), "yyyy-MM-dd HH:mm:ss"),
                "fdEnd", Seed.formatSeconds(l.time("end"), "yyyy-MM-dd HH:mm:ss"),
                "fdLogo", l.s("logo"), "fdURL", l.s("url"), "fdNeedlogin", l.flag("needlogin") ? "1" : "0",
                "fdArea", l.s("area"), "fdPrize", l.s("prize"));
        if (full) {
            put(o, "fdPartnerID", l.s("partner"));
            put(o, "fdTimes", l.s("times"));
        }
        return o;
    }

    /** The draws of a user (by member id) or of a device. */
    private static List<Draw> draws(String user, String device) {
        List<Draw> l = new ArrayList<>();
        for (Draw d : DRAWS) {
            if ((!user.isEmpty() && user.equals(d.userId)) || (!device.isEmpty() && device.equals(d.device))) {
                l.add(d);
            }
        }
        return l;
    }

    /** h5shake/shake?partnerid=&userid=&lotteryid=&mac=: one shake; it wins while the user has draws left. */
    private static Reply shakePage(Req r) {
        Integer id = r.integer("lotteryid");
        Row l = id == null ? null : data().lotteryById.get(id);
        String user = r.str("userid");
        String device = r.str("mac").isEmpty() ? r.str("deviceid") : r.str("mac");
        if (l == null) {
            Reply page = Reply.html("摇一摇", "<p>活动不存在。</p>");
            return new Reply(404, page.type, page.body);
        }
        long now = System.currentTimeMillis() / 1000;
        if (now < l.time("start") || now >= l.time("end")) {
            return Reply.html(l.s("name"), "<p>" + (now < l.time("start") ? "活动尚未开始" : "活动已结束") + "。</p>");
        }
        if (l.flag("needlogin") && user.isEmpty()) {
            return Reply.html(l.s("name"), "<p>请先登录后再参加。</p>");
        }
        if (user.isEmpty() && device.isEmpty()) {
            return Reply.html(l.s("name"), "<p>无法识别您的设备。</p>");
        }
        int used = 0;
        for (Draw d : draws(user, device)) {
            if (d.lottery == id) {
                used++;
            }
        }
        if (used >= l.i("times")) {
            return Reply.html(l.s("name"), "<p>您的摇奖次数已用完（共 " + l.i("times") + " 次）。</p>");
        }
        Draw d = new Draw();
        d.id = DRAWS.size() + 1;
        d.lottery = id;
        d.userId = user;
        d.device = device;
        d.time = now;
        d.prize = l.s("prize");
        DRAWS.add(d);
        return Reply.html(l.s("name"), "<p>恭喜您摇中：" + esc(d.prize) + "</p><p>剩余 " + (l.i("times") - used - 1)
                + " 次机会。</p>");
    }

    /** h5radio/myshake?userid=&deviceid=: the user's shakes. */
    private static Reply myShakes(Req r) {
        StringBuilder b = new StringBuilder("<ul>");
        List<Draw> draws = draws(r.str("userid"), r.str("deviceid"));
        for (Draw d : draws) {
            b.append("<li>").append(Seed.formatSeconds(d.time, "yyyy-MM-dd HH:mm")).append(' ')
                    .append(esc(data().lotteryById.get(d.lottery).s("name"))).append("：")
                    .append(esc(d.prize == null ? "未中奖" : d.prize)).append("</li>");
        }
        b.append("</ul>");
        return Reply.html("我的摇电台记录", draws.isEmpty() ? "<p>还没有摇奖记录。</p>" : b.toString());
    }

    /** h5cardpack/mycard?userid=&mac=: the user's prizes, with a link to receive each. */
    private static Reply myPrizes(Req r) {
        StringBuilder b = new StringBuilder("<ul>");
        int n = 0;
        for (Draw d : draws(r.str("userid"), r.str("mac"))) {
            if (d.prize == null) {
                continue;
            }
            n++;
            b.append("<li>").append(esc(d.prize)).append(d.received ? "（已领取）"
                    : " <a href=\"/h5cardpack/receive?draw=" + d.id + "\">领取</a>").append("</li>");
        }
        b.append("</ul>");
        return Reply.html("我的中奖记录", n == 0 ? "<p>还没有中奖记录。</p>" : b.toString());
    }

    /** h5cardpack/receive?draw=: marks a prize received. */
    private static Reply receivePrize(Req r) {
        Integer id = r.integer("draw");
        for (Draw d : DRAWS) {
            if (id != null && d.id == id && d.prize != null) {
                d.received = true;
                return Reply.html("领取成功", "<p>" + esc(d.prize) + " 已领取。</p>");
            }
        }
        Reply page = Reply.html("领取失败", "<p>没有这个奖品。</p>");
        return new Reply(404, page.type, page.body);
    }

    // ---------------------------------------------------------------- store, orders, payment

    /** store/index?goodsid=: the store page (WebView), with a buy link per goods. */
    private static Reply store(Req r) {
        Integer only = r.integer("goodsid");
        String user = r.str("token").isEmpty() ? "" : "&token=" + java.net.URLEncoder.encode(r.str("token"),
                java.nio.charset.StandardCharsets.UTF_8);
        StringBuilder b = new StringBuilder("<ul>");
        for (Row g : data().goods) {
            if (only == null || only == g.i("id")) {
                b.append("<li><img src=\"").append(esc(g.s("thumb"))).append("\" width=\"60\"> ")
                        .append(esc(g.s("title"))).append(" ¥").append(esc(g.s("nowprice")))
                        .append(" <del>¥").append(esc(g.s("oriprice"))).append("</del> <a href=\"/store/buy?goodsid=")
                        .append(g.s("id")).append(user).append("\">购买</a></li>");
            }
        }
        b.append("</ul><script>function appcallback(t){location.search='?token='+encodeURIComponent(t);}</script>");
        return Reply.html("车品商城", b.toString());
    }

    /** store/buy?goodsid=&token=: makes an order and offers to pay it through the app (Android.app_pay). */
    private static Reply buy(Req r) {
        Integer goods = r.integer("goodsid");
        Row g = goods == null ? null : data().goodsById.get(goods);
        if (g == null) {
            Reply page = Reply.html("车品商城", "<p>没有这件商品。</p>");
            return new Reply(404, page.type, page.body);
        }
        Integer user = Backend.userOf(r);
        if (user == null) {
            return Reply.html("车品商城", "<p>请先登录。</p>");
        }
        Order o = new Order();
        o.number = "LT" + Seed.formatSeconds(System.currentTimeMillis() / 1000, "yyyyMMdd")
                + String.format("%04d", ORDERS.size() + 1);
        o.user = user;
        o.goods = goods;
        o.title = g.s("title");
        o.remark = g.s("subtitle");
        o.subtotal = new BigDecimal(g.s("nowprice"));
        ORDERS.put(o.number, o);
        String n = esc(o.number);
        return Reply.html("确认订单", "<p>订单号：" + n + "</p><p>" + esc(o.title) + " ¥" + o.subtotal.toPlainString()
                + "</p><button onclick=\"Android.app_pay('alipay','" + n + "')\">支付宝支付</button> "
                + "<button onclick=\"Android.app_pay('wx','" + n + "')\">微信支付</button>"
                + "<script>function paysuccess(n){location.reload();}</script>");
    }

    /** orderapi/getorder?token=&orderNum=: the order ("errcode" 0 with "data"; OrderInfoFactory). */
    private static Reply order(Req r) {
        Integer user = Backend.userOf(r);
        Order o = ORDERS.get(r.str("orderNum"));
        if (user == null) {
            return Reply.json(fail("请先登录"));
        }
        if (o == null) {
            return Reply.json(fail("订单不存在"));
        }
        if (o.user != user) {
            return Reply.json(obj("errcode", 2, "errmsg", "订单不属于当前用户"));
        }
        return Reply.json(obj("errcode", 0, "errmsg", "ok", "data", obj("id", String.valueOf(o.goods),
                "fdOrderNum", o.number, "fdSubtotal", o.subtotal.toPlainString(), "fdOrderTitle", o.title,
                "fdOrderRemark", o.remark, "fdPayMod", "goods", "fdStatus", "0")));
    }

    /**
     * orderapi/charge (form: channel, letuorderid, subject, intro, mod): a Ping++-style charge
     * object that WebLink hands to the billing SDK as is; an HTTP 400 error object on bad input.
     */
    private static Reply charge(Req r) {
        String channel = r.str("channel");
        Order o = ORDERS.get(r.str("letuorderid"));
        if (o == null || !(channel.equals("alipay") || channel.equals("wx"))) {
            return Reply.json(400, obj("error", obj("type", "invalid_request_error",
                    "message", o == null ? "No such order: " + r.str("letuorderid") : "Invalid channel: " + channel,
                    "param", o == null ? "letuorderid" : "channel")));
        }
        long now = System.currentTimeMillis() / 1000;
        String id = "ch_" + o.number + "_" + (o.charges.size() + 1);
        JSONObject credential = obj("object", "credential");
        if (channel.equals("alipay")) {
            put(credential, "alipay", obj("orderInfo", "out_trade_no=" + o.number + "&total_fee="
                    + o.subtotal.toPlainString() + "&subject=" + o.title));
        } else {
            put(credential, "wx", obj("appId", "wx_stand_in", "partnerId", "stand_in", "prepayId", "wx" + id,
                    "nonceStr", Integer.toHexString(id.hashCode()), "timeStamp", now, "packageValue", "Sign=WXPay",
                    "sign", Integer.toHexString((id + now).hashCode())));
        }
        JSONObject ch = obj("id", id, "object", "charge", "created", now, "livemode", false, "paid", false,
                "refunded", false, "app", "app_letu", "channel", channel, "order_no", o.number,
                "client_ip", "127.0.0.1", "amount", o.subtotal.movePointRight(2).intValueExact(),
                "amount_settle", o.subtotal.movePointRight(2).intValueExact(), "currency", "cny",
                "subject", r.str("subject").isEmpty() ? o.title : r.str("subject"),
                "body", r.str("intro").isEmpty() ? o.remark : r.str("intro"), "time_paid", JSONObject.NULL,
                "time_expire", now + 7200, "transaction_no", JSONObject.NULL, "amount_refunded", 0,
                "failure_code", JSONObject.NULL, "failure_msg", JSONObject.NULL,
                "metadata", obj("mod", r.str("mod")), "credential", credential, "extra", new JSONObject(),
                "description", JSONObject.NULL);
        o.charges.add(ch);
        return Reply.json(ch);
    }
}
