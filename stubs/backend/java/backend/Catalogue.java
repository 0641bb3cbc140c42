// Stand-in for the app's servers (see Backend): the catalogue side. Albums (categories) and their
// tracks, radio stations with their programmes, home and FM home pages, search, favourites,
// comments, ads, cities, weather, app version and the play / ad / client statistics. Replies take
// the shapes that the app's json/ builders and factories read.
package backend;

import static backend.Backend.fail;
import static backend.Backend.obj;
import static backend.Backend.ok;
import static backend.Backend.put;

import backend.Backend.Reply;
import backend.Seed.Row;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

final class Catalogue {

    /** Page size of the paged lists (the app takes a shorter page as the last). */
    static final int PAGE = 20;
    /** Size of one batch of the home "car audio" section. */
    static final int CAR_AUDIO_BATCH = 4;
    static final String TRACK = "radio";
    static final String STATION = "broadcast";

    /** The seed data, read once. */
    static final class Data {
        final List<Row> types = Seed.table("types");
        final List<Row> categories = Seed.table("categories");
        final List<Row> tracks = Seed.table("tracks");
        final List<Row> regions = Seed.table("regions");
        final List<Row> radioTypes = Seed.table("radiotypes");
        final List<Row> stations = Seed.table("stations");
        final List<Row> programmes = Seed.table("programmes");
        final List<Row> playlists = Seed.table("playlists");
        final List<Row> cities = Seed.table("cities");
        final List<Row> weather = Seed.table("weather");
        final List<Row> shortcuts = Seed.table("shortcuts");
        final List<Row> ads = Seed.table("ads");
        final List<Row> comments = Seed.table("comments");
        final List<Row> backgrounds = Seed.table("backgrounds");
        final Properties version = Seed.props("appversion");
        final Properties home = Seed.props("home");
        final Map<Integer, Row> typeById = index(types, "id");
        final Map<Integer, Row> categoryById = index(categories, "id");
        final Map<Integer, Row> trackById = index(tracks, "id");
        final Map<Integer, Row> stationById = index(stations, "id");
        final Map<Integer, Row> playlistById = index(playlists, "id");
    }

    /** A comment, from the seed or sent by the app. */
    static final class Comment {
        int id;
        String source;
        int target;
        String userId;
        String nickname;
        String profile;
        String type;
        String content;
        String playtime;
        String time;
        String fileName;
        String contentType;
        byte[] audio;
    }

    private static Data data;
    /** Favourites sent by the app: "radio:1001" / "broadcast:4" to added minus cancelled. */
    private static final Map<String, Integer> FAVOURITES = new HashMap<>();
    /** Plays reported by the app (radiostat/add), same keys. */
    private static final Map<String, Integer> PLAYS = new HashMap<>();
    /** Ad views (adstat/addBrowseV2) and clicks (adstat/addClickV2) by ad id. */
    private static final Map<String, Integer> AD_VIEWS = new HashMap<>();
    private static final Map<String, Integer> AD_CLICKS = new HashMap<>();
    /** Clients that reported themselves (letuclient/update, stat/saveAppBaseInfo), by device id. */
    private static final Map<String, Map<String, String>> CLIENTS = new LinkedHashMap<>();
    private static final List<Comment> COMMENTS = new ArrayList<>();
    private static int nextComment;
    private static int backgroundTurn;

    private Catalogue() {
    }

    static synchronized Data data() {
        if (data == null) {
            data = new Data();
            seedComments();
        }
        return data;
    }

    static void reset() {
        FAVOURITES.clear();
        PLAYS.clear();
        AD_VIEWS.clear();
        AD_CLICKS.clear();
        CLIENTS.clear();
        backgroundTurn = 0;
        seedComments();
    }

    static void register() {
        Backend.route("/index/getListv2", Catalogue::home);
        Backend.route("/index/getBgImg", r -> {
            List<Row> bg = data().backgrounds;
            return Reply.json(obj("thumb", bg.get(backgroundTurn++ % bg.size()).s("thumb")));
        });
        Backend.route("/fmindex/getList", Catalogue::fmHome);
        Backend.route("/category/getList", Catalogue::typesWithCategories);
        Backend.route("/programa/getList", Catalogue::typesWithCategories);
        Backend.route("/programa/hotList", Catalogue::hotCategories);
        Backend.route("/broadcast/getRegionCate", r -> Reply.json(obj(
                "regionlist", names(data().regions), "catelist", names(data().radioTypes))));
        Backend.route("/broadcast/getList", Catalogue::stationsOfRegion);
        Backend.route("/broadcast/recommend1", Catalogue::localStations);
        Backend.route("/radio/getById", r -> album(r, false));
        Backend.route("/radio/getList", r -> album(r, true));
        Backend.route("/radio/getPlayList", r -> {
            JSONArray list = new JSONArray();
            for (Row p : data().playlists) {
                list.put(obj("id", p.s("id"), "title", p.s("title"), "thumb", p.s("thumb"),
                        "audiourl", p.s("audiourl"), "time", p.s("time")));
            }
            return Reply.json(obj("list", list));
        });
        Backend.route("/radio/getAudioList", Catalogue::playlistTracks);
        Backend.route("/radio/getSmart", Catalogue::smart);
        Backend.route("/radio/getCarfmRadio", r -> {
            Integer page = r.page("page", 1);
            return page == null ? Reply.json(fail("页码错误")) : Reply.json(carAudio(page));
        });
        Backend.route("/voice/getByTag", Catalogue::search);
        Backend.route("/favorite/add", r -> favourite(r, true));
        Backend.route("/favorite/cancel", r -> favourite(r, false));
        Backend.route("/comment/getListV2", r -> comments(r, false));
        Backend.route("/comment/textList", r -> comments(r, true));
        Backend.route("/comment/addV2", r -> addComment(r, false));
        Backend.route("/comment/addVoiceV2", r -> addComment(r, true));
        Backend.prefix("/comment/voice/", Catalogue::voice);
        Backend.route("/advertise/getStart", Catalogue::startAds);
        Backend.route("/appversion/getAndroid", r -> {
            Properties v = data().version;
            return Reply.json(obj("versionCode", v.getProperty("versionCode"), "versionName",
                    v.getProperty("versionName"), "description", v.getProperty("description"),
                    "downloadUrl", v.getProperty("downloadUrl")));
        });
        Backend.route("/utilsapi/getcitys", Catalogue::cities);
        Backend.route("/utilsapi/getweather", Catalogue::weather);
        // statistics
        Backend.route("/radiostat/add", Catalogue::playStat);
        Backend.route("/adstat/addBrowseV2", Catalogue::adViews);
        Backend.route("/adstat/addClickV2", r -> {
            String ad = r.str("adid");
            if (ad.isEmpty()) {
                return Reply.json(fail("缺少广告id"));
            }
            AD_CLICKS.merge(ad, 1, Integer::sum);
            return Reply.json(put(ok("统计成功"), "clicks", AD_CLICKS.get(ad)));
        });
        Backend.route("/letuclient/update", r -> client(r, "deviceid"));
        Backend.route("/stat/saveAppBaseInfo", r -> client(r, "n"));
        Backend.route("/comment/add", Catalogue::commentStat);
        Backend.route("/comment/addVoice", Catalogue::commentStat);
    }

    // ---------------------------------------------------------------- pages

    /** index/getListv2: the home page (NewHomeDataFactory). */
    private static Reply home(Req r) {
        Data d = data();
        String city = city(r.str("city"));
        JSONObject o = obj("focusPhoto", ads("focus", city), "fList", shortcuts());
        put(o, "audio", carAudio(1));
        put(o, "newCar", CarServices.homeArticles(1, d.home.getProperty("newCar.name"),
                d.home.getProperty("newCar.engname")));
        put(o, "carCare", CarServices.homeArticles(2, d.home.getProperty("carCare.name"),
                d.home.getProperty("carCare.engname")));
        put(o, "banner", ads("banner", city));
        put(o, "goods", CarServices.homeGoods(d.home.getProperty("goods.name"),
                d.home.getProperty("goods.engname"), d.home.getProperty("goods.url")));
        return Reply.json(o);
    }

    /** fmindex/getList: the FM home page (FmDataFactory). */
    private static Reply fmHome(Req r) {
        Data d = data();
        String city = city(r.str("city"));
        List<Row> hot = new ArrayList<>(d.tracks);
        hot.sort(Comparator.comparingInt(Catalogue::trackScore).reversed()
                .thenComparing(Comparator.comparingLong((Row t) -> t.time("issued")).reversed()));
        JSONArray hotList = new JSONArray();
        for (Row t : hot.subList(0, Math.min(6, hot.size()))) {
            hotList.put(obj("id", t.s("id"), "title", t.s("title"), "thumb", trackThumb(t),
                    "category", category(d.categoryById.get(t.i("category")))));
        }
        JSONArray columns = new JSONArray();
        for (Row type : d.types) {
            columns.put(obj("name", type.s("name"),
                    "moreUrl", "http://api.radio.example/programa/getList?type=" + type.s("id"),
                    "list", categoriesOfType(type.i("id"))));
        }
        return Reply.json(obj("focusPhoto", ads("fmfocus", city), "banner", ads("fmbanner", city),
                "hot", obj("list", hotList), "columnList", columns));
    }

    /** category/getList, programa/getList: album types with their albums (CategoryFactory). */
    private static Reply typesWithCategories(Req r) {
        Data d = data();
        String want = r.str("type");
        JSONArray list = new JSONArray();
        for (Row type : d.types) {
            if (want.isEmpty() || want.equals(type.s("id")) || want.equals(type.s("name"))) {
                list.put(obj("id", type.s("id"), "name", type.s("name"), "programa",
                        categoriesOfType(type.i("id"))));
            }
        }
        if (list.length() == 0) {
            return Reply.json(fail("没有这个分类：" + want));
        }
        return Reply.json(obj("list", list));
    }

    /** programa/hotList: the most listened and liked albums, then the editors' picks (RecomendCategoryFactory). */
    private static Reply hotCategories(Req r) {
        Data d = data();
        List<Row> cats = new ArrayList<>();
        for (Row c : d.categories) {
            if (c.i("hot") > 0 || categoryScore(c) > 0) {
                cats.add(c);
            }
        }
        cats.sort(Comparator.comparingInt(Catalogue::categoryScore).reversed()
                .thenComparingInt(c -> c.i("hot") > 0 ? c.i("hot") : Integer.MAX_VALUE)
                .thenComparingInt(c -> c.i("id")));
        JSONArray list = new JSONArray();
        for (Row c : cats.subList(0, Math.min(6, cats.size()))) {
            list.put(category(c));
        }
        return Reply.json(obj("list", list));
    }

    /** radio/getById (all tracks of an album) and radio/getList (the album's api, paged): TrackFactory. */
    private static Reply album(Req r, boolean paged) {
        Data d = data();
        Integer id = r.integer("id");
        Row c = id == null ? null : d.categoryById.get(id);
        if (c == null) {
            return Reply.json(fail("节目不存在"));
        }
        List<Row> tracks = tracksOf(c.i("id"));
        JSONObject o = obj("proid", c.s("id"), "proname", c.s("name"), "prothumb", c.s("thumb"),
                "prodesc", c.s("description"), "radiosum", String.valueOf(tracks.size()));
        if (paged) {
            Integer page = r.page("page", 1);
            if (page == null) {
                return Reply.json(fail("页码错误"));
            }
            tracks = page(tracks, page);
            put(o, "page", page);
        }
        return Reply.json(put(o, "list", trackArray(tracks)));
    }

    /** radio/getAudioList: the tracks of a driving-mode playlist (TrackFactory). */
    private static Reply playlistTracks(Req r) {
        Data d = data();
        Integer id = r.integer("id");
        Row p = id == null ? null : d.playlistById.get(id);
        if (p == null) {
            return Reply.json(fail("播放列表不存在"));
        }
        List<Row> tracks = new ArrayList<>();
        for (String c : p.s("categories").split(",")) {
            tracks.addAll(tracksOf(Integer.parseInt(c.trim())));
        }
        return Reply.json(obj("id", p.s("id"), "title", p.s("title"), "list", trackArray(tracks)));
    }

    /** radio/getSmart: tracks of the most played albums first, newest first within (TrackFactory). */
    private static Reply smart(Req r) {
        Data d = data();
        Map<Integer, Integer> albumPlays = new HashMap<>();
        for (Row t : d.tracks) {
            albumPlays.merge(t.i("category"), PLAYS.getOrDefault(TRACK + ":" + t.s("id"), 0), Integer::sum);
        }
        List<Row> tracks = new ArrayList<>(d.tracks);
        tracks.sort(Comparator.comparingInt((Row t) -> albumPlays.get(t.i("category"))).reversed()
                .thenComparing(Comparator.comparingLong((Row t) -> t.time("issued")).reversed()));
        return Reply.json(obj("list", trackArray(tracks.subList(0, Math.min(PAGE, tracks.size())))));
    }

    /** The home "car audio" section: batch page of the car tracks, wrapping to 1 after the last. */
    private static JSONObject carAudio(int page) {
        Data d = data();
        List<Row> car = new ArrayList<>();
        for (Row t : d.tracks) {
            if (t.flag("carfm")) {
                car.add(t);
            }
        }
        car.sort(Comparator.comparingLong((Row t) -> t.time("issued")).reversed());
        int pages = Math.max(1, (car.size() + CAR_AUDIO_BATCH - 1) / CAR_AUDIO_BATCH);
        if (page > pages) {
            page = 1;
        }
        JSONArray list = new JSONArray();
        for (Row t : car.subList((page - 1) * CAR_AUDIO_BATCH, Math.min(car.size(), page * CAR_AUDIO_BATCH))) {
            list.put(obj("id", t.s("id"), "title", t.s("title"), "subtitle", t.s("subtitle"),
                    "thumb", trackThumb(t), "playtime", t.s("playtime"), "tag", t.s("tag"),
                    "category", category(d.categoryById.get(t.i("category")))));
        }
        return obj("name", d.home.getProperty("audio.name"), "engname", d.home.getProperty("audio.engname"),
                "page", page, "pages", pages, "list", list);
    }

    // ---------------------------------------------------------------- radio

    /** broadcast/getList?region=: the stations of a region, paged (RadioFactory). */
    private static Reply stationsOfRegion(Req r) {
        Data d = data();
        String region = r.str("region");
        Integer page = r.page("page", 1);
        if (region.isEmpty() || page == null) {
            return Reply.json(fail(region.isEmpty() ? "缺少地区" : "页码错误"));
        }
        boolean known = false;
        for (Row g : d.regions) {
            known |= g.s("name").equals(region);
        }
        if (!known) {
            return Reply.json(fail("没有这个地区：" + region));
        }
        String type = r.str("category").isEmpty() ? r.str("type") : r.str("category");
        List<Row> list = new ArrayList<>();
        for (Row s : d.stations) {
            if (s.s("region").equals(region) && (type.isEmpty() || s.s("category").equals(type))) {
                list.add(s);
            }
        }
        return Reply.json(obj("region", region, "page", page, "list", stationArray(page(list, page))));
    }

    /**
     * broadcast/recommend1?region=<province>&city=: the stations of the city, then of the
     * province; the national ones when there are none (RadioFactory).
     */
    private static Reply localStations(Req r) {
        Data d = data();
        String province = province(r.str("region"));
        String city = city(r.str("city"));
        Integer page = r.page("page", 1);
        if ((province.isEmpty() && city.isEmpty()) || page == null) {
            return Reply.json(fail(page == null ? "页码错误" : "缺少城市"));
        }
        Set<Row> list = new LinkedHashSet<>();
        for (Row s : d.stations) {
            if (!city.isEmpty() && s.s("city").equals(city)) {
                list.add(s);
            }
        }
        for (Row s : d.stations) {
            if (!province.isEmpty() && s.s("region").equals(province)) {
                list.add(s);
            }
        }
        if (list.isEmpty()) {
            for (Row s : d.stations) {
                if (s.s("region").equals("中央")) {
                    list.add(s);
                }
            }
        }
        return Reply.json(obj("region", province, "city", city, "page", page,
                "list", stationArray(page(new ArrayList<>(list), page))));
    }

    // ---------------------------------------------------------------- search

    /** voice/getByTag?text=: albums (or else tracks) and stations matching the text (LetuVoiceFactory). */
    private static Reply search(Req r) {
        Data d = data();
        String text = r.str("text").replace(" ", "").toLowerCase(Locale.ROOT);
        if (text.isEmpty() || text.equals("null")) {
            return Reply.json(fail("请输入关键词"));
        }
        JSONArray cats = new JSONArray();
        for (Row c : d.categories) {
            String type = d.typeById.get(c.i("type")).s("name");
            if (matches(text, c.s("name"), c.s("description"), type)) {
                cats.put(category(c));
            }
        }
        JSONObject o = obj("text", r.str("text"));
        if (cats.length() > 0) {
            put(o, "list", cats);
        } else {
            List<Row> tracks = new ArrayList<>();
            for (Row t : d.tracks) {
                if (matches(text, t.s("title"), t.s("hoster"), t.s("description"), t.s("tag"))) {
                    tracks.add(t);
                }
            }
            put(o, "list", trackArray(tracks));
            // The album of the first track found describes the list.
            Row c = tracks.isEmpty() ? null : d.categoryById.get(tracks.get(0).i("category"));
            put(o, "prothumb", c == null ? "" : c.s("thumb"));
            put(o, "prodesc", c == null ? "" : c.s("description"));
            put(o, "radiosum", String.valueOf(c == null ? 0 : tracksOf(c.i("id")).size()));
        }
        List<Row> stations = new ArrayList<>();
        for (Row s : d.stations) {
            if (matches(text, s.s("name"), s.s("region"), s.s("city"), s.s("category"), s.s("channel"))) {
                stations.add(s);
            }
        }
        return Reply.json(put(o, "broadlist", stationArray(stations)));
    }

    private static boolean matches(String text, String... fields) {
        for (String f : fields) {
            if (f.toLowerCase(Locale.ROOT).contains(text)) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- favourites and comments

    /** favorite/add, favorite/cancel?id=&source=radio|broadcast (PraiseResultFactory: "r" 1 is success). */
    private static Reply favourite(Req r, boolean add) {
        String source = r.str("source");
        Integer id = r.integer("id");
        if (id == null || !exists(source, id)) {
            return Reply.json(fail(id == null ? "缺少id" : "节目不存在"));
        }
        String key = source + ":" + id;
        if (add) {
            FAVOURITES.merge(key, 1, Integer::sum);
        } else {
            if (praise(source, id) <= 0) {
                return Reply.json(fail("还没有赞过"));
            }
            FAVOURITES.merge(key, -1, Integer::sum);
        }
        return Reply.json(put(ok(add ? "已赞" : "已取消"), "sum", praise(source, id)));
    }

    /** comment/getListV2 (paged, newest first) and comment/textList (latest text ones): CommentFactory. */
    private static Reply comments(Req r, boolean latestText) {
        String source = r.str("source");
        Integer id = r.integer("id");
        Integer page = r.page("page", 1);
        if (id == null || !exists(source, id) || page == null) {
            return Reply.json(fail(id == null ? "缺少id" : page == null ? "页码错误" : "节目不存在"));
        }
        List<Comment> list = new ArrayList<>();
        for (int i = COMMENTS.size() - 1; i >= 0; i--) {
            Comment c = COMMENTS.get(i);
            if (c.source.equals(source) && c.target == id && (!latestText || c.type.equals("text"))) {
                list.add(c);
            }
        }
        int total = list.size();
        list = latestText ? list.subList(0, Math.min(10, list.size())) : page(list, page);
        JSONArray arr = new JSONArray();
        for (Comment c : list) {
            arr.put(obj("id", String.valueOf(c.id), "inputtime", c.time, "nickname", c.nickname,
                    "profile", c.profile, "userid", c.userId, "playtime", c.playtime, "type", c.type,
                    "content", c.content));
        }
        return Reply.json(obj("total", total, "page", page, "list", arr));
    }

    /**
     * comment/addV2?id=&token=&content=&source= and comment/addVoiceV2 (multipart: id, token,
     * playtime, source, file): CommentResultFactory ("r" 1 is success).
     */
    private static Reply addComment(Req r, boolean voice) {
        Integer user = Backend.userOf(r);
        String source = r.str("source");
        Integer id = r.integer("id");
        if (user == null) {
            return Reply.json(fail("请先登录"));
        }
        if (id == null || !exists(source, id)) {
            return Reply.json(fail(id == null ? "缺少id" : "节目不存在"));
        }
        Comment c = new Comment();
        c.id = ++nextComment;
        c.source = source;
        c.target = id;
        c.userId = String.valueOf(user);
        c.nickname = "听友" + user;
        c.profile = "http://static.radio.example/img/avatar" + (user % 5) + ".png";
        c.time = Seed.formatSeconds(System.currentTimeMillis() / 1000, "yyyy-MM-dd HH:mm");
        if (voice) {
            Req.Upload file = r.files.get("file");
            Integer playtime = r.integer("playtime");
            if (file == null || file.bytes.length == 0) {
                return Reply.json(fail("录音文件不存在"));
            }
            if (playtime == null || playtime < 0) {
                return Reply.json(fail("录音时长错误"));
            }
            String name = file.fileName == null || file.fileName.isEmpty() ? "voice.amr" : file.fileName;
            int dot = name.lastIndexOf('.');
            c.type = "url";
            c.playtime = String.valueOf(playtime);
            c.fileName = name;
            c.contentType = file.contentType;
            c.audio = file.bytes;
            c.content = "http://api.radio-app.example/comment/voice/" + c.id + (dot >= 0 ? name.substring(dot) : "");
        } else {
            String content = r.str("content");
            if (content.isEmpty()) {
                return Reply.json(fail("评论内容不能为空"));
            }
            c.type = "text";
            c.playtime = "";
            c.content = content;
        }
        COMMENTS.add(c);
        JSONObject o = put(ok("发表成功"), "id", String.valueOf(c.id));
        if (voice) {
            put(o, "url", c.content);
            put(o, "size", c.audio.length);
        }
        return Reply.json(o);
    }

    /** /comment/voice/<id>[.ext]: the bytes of a voice comment that the app uploaded. */
    private static Reply voice(Req r) {
        String rest = r.path.substring("/comment/voice/".length());
        int dot = rest.indexOf('.');
        try {
            int id = Integer.parseInt(dot >= 0 ? rest.substring(0, dot) : rest);
            for (Comment c : COMMENTS) {
                if (c.id == id && c.audio != null) {
                    return new Reply(200, c.contentType == null ? "application/octet-stream" : c.contentType, c.audio);
                }
            }
        } catch (NumberFormatException e) {
            // falls through
        }
        return Reply.json(404, fail("没有这条语音"));
    }

    /** The comments sent so far (seed ones included), oldest first: source, target, user, type, content, file name and size. */
    static List<Map<String, Object>> sentComments() {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Comment c : COMMENTS) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", c.id);
            m.put("source", c.source);
            m.put("target", c.target);
            m.put("userid", c.userId);
            m.put("type", c.type);
            m.put("content", c.content);
            m.put("playtime", c.playtime);
            m.put("fileName", c.fileName);
            m.put("size", c.audio == null ? 0 : c.audio.length);
            l.add(m);
        }
        return l;
    }

    private static void seedComments() {
        COMMENTS.clear();
        nextComment = 0;
        for (Row s : data().comments) {
            Comment c = new Comment();
            c.id = ++nextComment;
            c.source = s.s("source");
            c.target = s.i("id");
            c.userId = s.s("userid");
            c.nickname = s.s("nickname");
            c.profile = "http://static.radio.example/img/avatar" + (s.i("userid") % 5) + ".png";
            c.type = s.s("type");
            c.content = s.s("content");
            c.playtime = s.s("playtime");
            c.time = s.s("time");
            COMMENTS.add(c);
        }
    }

    // ---------------------------------------------------------------- ads, cities, weather

    /**
     * advertise/getStart?city=&province=: the opening ads under "list" (StartAdFactory) and
     * "startlist", with "indexlist" and "sidebarlist" (AdFactory).
     */
    private static Reply startAds(Req r) {
        String city = city(r.str("city"));
        JSONArray start = ads("start", city);
        return Reply.json(obj("list", start, "startlist", start, "indexlist", ads("index", city),
                "sidebarlist", ads("sidebar", city)));
    }

    /** utilsapi/getcitys: "province:city,city;municipality;..." (SelectCityActivity.changeData). */
    private static Reply cities(Req r) {
        StringBuilder b = new StringBuilder();
        for (Row p : data().cities) {
            if (b.length() > 0) {
                b.append(';');
            }
            String province = p.s("province");
            String cities = p.s("cities").replace(" ", "");
            b.append(cities.equals(province) ? province : province + ":" + cities);
        }
        return Reply.text(b.toString());
    }

    /** utilsapi/getweather?city=: "errcode" 0 with "data", 1 when there is none (WeatherUtilsImpl, WeatherFatory). */
    private static Reply weather(Req r) {
        String city = city(r.str("city"));
        if (city.isEmpty()) {
            return Reply.json(fail("缺少城市"));
        }
        for (Row w : data().weather) {
            if (w.s("city").equals(city)) {
                return Reply.json(obj("errcode", 0, "errmsg", "ok", "city", city, "data", obj(
                        "info", w.s("info"), "temperature", w.s("temperature"), "humidity", w.s("humidity"),
                        "img", w.s("img"), "xiche", w.s("xiche"))));
            }
        }
        return Reply.json(fail("没有" + city + "的天气"));
    }

    // ---------------------------------------------------------------- statistics

    /** radiostat/add?radioid=&type=radio|broadcast: one play. */
    private static Reply playStat(Req r) {
        String type = r.str("type").isEmpty() ? TRACK : r.str("type");
        Integer id = r.integer("radioid");
        if (id == null || !exists(type, id)) {
            return Reply.json(fail(id == null ? "缺少id" : "节目不存在"));
        }
        String key = type + ":" + id;
        PLAYS.merge(key, 1, Integer::sum);
        return Reply.json(put(ok("统计成功"), "plays", PLAYS.get(key)));
    }

    /** adstat/addBrowseV2?adid=1,2&number=3,1&inputtime=d1,d2: ad views (StatResultFactory). */
    private static Reply adViews(Req r) {
        String[] ids = r.str("adid").split(",");
        String[] numbers = r.str("number").split(",");
        String[] times = r.str("inputtime").split(",");
        if (r.str("adid").isEmpty() || ids.length != numbers.length || ids.length != times.length) {
            return Reply.json(fail("参数错误"));
        }
        int[] n = new int[ids.length];
        for (int i = 0; i < ids.length; i++) {
            try {
                n[i] = Integer.parseInt(numbers[i].trim());
            } catch (NumberFormatException e) {
                return Reply.json(fail("参数错误"));
            }
        }
        for (int i = 0; i < ids.length; i++) {
            AD_VIEWS.merge(ids[i].trim(), n[i], Integer::sum);
        }
        return Reply.json(ok("统计成功"));
    }

    /** letuclient/update, stat/saveAppBaseInfo: a client reporting itself. */
    private static Reply client(Req r, String deviceKey) {
        String device = r.str(deviceKey);
        if (device.isEmpty()) {
            return Reply.json(fail("缺少设备号"));
        }
        CLIENTS.computeIfAbsent(device, k -> new LinkedHashMap<>()).putAll(r.params);
        return Reply.json(ok("ok"));
    }

    /** comment/add, comment/addVoice?radioid=: a comment statistic. */
    private static Reply commentStat(Req r) {
        if (r.integer("radioid") == null) {
            return Reply.json(fail("缺少id"));
        }
        return Reply.json(ok("统计成功"));
    }

    // ---------------------------------------------------------------- JSON of the seed rows

    static JSONObject category(Row c) {
        Data d = data();
        return obj("id", c.s("id"), "name", c.s("name"), "thumb", c.s("thumb"),
                "description", c.s("description"),
                "api", "http://api.radio.example/radio/getList?id=" + c.s("id"),
                "preadd", c.flag("preadd") ? "1" : "0", "radiosum", tracksOf(c.i("id")).size(),
                "type", d.typeById.get(c.i("type")).s("name"));
    }

    static JSONObject track(Row t) {
        Row c = data().categoryById.get(t.i("category"));
        long issued = t.time("issued");
        return obj("id", t.s("id"), "title", t.s("title"),
                "audio", "http://static.radio.example/audio/" + t.s("id") + ".mp3",
                "thumb", trackThumb(t), "description", t.s("description"),
                "sum", String.valueOf(praise(TRACK, t.i("id"))),
                "issuedate", Seed.formatSeconds(issued, "yyyy-MM-dd"), "issuetime", String.valueOf(issued),
                "playtime", t.s("playtime"), "proid", c.s("id"), "proname", c.s("name"),
                "hoster", t.s("hoster"), "url", "http://m.radio.example/track.php?id=" + t.s("id"));
    }

    static JSONObject station(Row s) {
        List<Row> programmes = new ArrayList<>();
        for (Row p : data().programmes) {
            if (p.s("station").equals(s.s("id"))) {
                programmes.add(p);
            }
        }
        programmes.sort(Comparator.comparing((Row p) -> p.s("time")));
        JSONArray menu = new JSONArray();
        for (Row p : programmes) {
            menu.put(obj("time", p.s("time"), "name", p.s("name"), "hoster", p.s("hoster")));
        }
        return obj("id", s.i("id"), "name", s.s("name"), "region", s.s("region"), "city", s.s("city"),
                "category", s.s("category"), "channel", s.s("channel"), "address", s.s("address"),
                "logo", s.s("logo"), "sum", praise(STATION, s.i("id")), "menulist", menu);
    }

    static JSONObject ad(Row a) {
        return obj("id", a.s("id"), "location", a.s("place"), "title", a.s("title"), "thumb", a.s("thumb"),
                "sharethumb", a.s("sharethumb"), "type", a.s("type"), "url", a.s("url"),
                "radioid", a.s("radioid"), "proid", a.s("proid"), "description", a.s("description"),
                "starttime", String.valueOf(a.time("start")), "endtime", String.valueOf(a.time("end")),
                "needLogin", a.flag("needLogin") ? "1" : "0");
    }

    /** The ads of a place that run now, for every city or for this one. */
    static JSONArray ads(String place, String city) {
        long now = System.currentTimeMillis() / 1000;
        JSONArray list = new JSONArray();
        for (Row a : data().ads) {
            String area = a.s("city").trim();
            if (a.s("place").equals(place) && a.time("start") <= now && now < a.time("end")
                    && (area.isEmpty() || area.equals(city))) {
                list.put(ad(a));
            }
        }
        return list;
    }

    private static JSONArray shortcuts() {
        JSONArray list = new JSONArray();
        for (Row s : data().shortcuts) {
            list.put(obj("fName", s.s("fName"), "link", s.s("link"), "icon", s.s("icon"),
                    "positionFlag", s.flag("positionFlag"), "positionParam", s.s("positionParam"),
                    "remind", s.s("remind")));
        }
        return list;
    }

    private static JSONArray categoriesOfType(int type) {
        JSONArray list = new JSONArray();
        for (Row c : data().categories) {
            if (c.i("type") == type) {
                list.put(category(c));
            }
        }
        return list;
    }

    /** The tracks of an album, newest first. */
    static List<Row> tracksOf(int category) {
        List<Row> list = new ArrayList<>();
        for (Row t : data().tracks) {
            if (t.i("category") == category) {
                list.add(t);
            }
        }
        list.sort(Comparator.comparingLong((Row t) -> t.time("issued")).reversed());
        return list;
    }

    private static JSONArray trackArray(List<Row> tracks) {
        JSONArray list = new JSONArray();
        for (Row t : tracks) {
            list.put(track(t));
        }
        return list;
    }

    private static JSONArray stationArray(List<Row> stations) {
        JSONArray list = new JSONArray();
        for (Row s : stations) {
            list.put(station(s));
        }
        return list;
    }

    private static JSONArray names(List<Row> rows) {
        JSONArray list = new JSONArray();
        for (Row g : rows) {
            list.put(obj("name", g.s("name")));
        }
        return list;
    }

    static String trackThumb(Row t) {
        return "http://static.radio.example/img/track" + t.s("id") + ".jpg";
    }

    /** Praise count: the seed's (tracks) plus what the app added and cancelled. */
    static int praise(String source, int id) {
        int seed = 0;
        if (TRACK.equals(source)) {
            Row t = data().trackById.get(id);
            seed = t == null ? 0 : t.i("sum");
        }
        return seed + FAVOURITES.getOrDefault(source + ":" + id, 0);
    }

    private static int trackScore(Row t) {
        String key = TRACK + ":" + t.s("id");
        return t.i("sum") + FAVOURITES.getOrDefault(key, 0) + PLAYS.getOrDefault(key, 0);
    }

    /** What the app did with an album's tracks: favourites and plays sent during the run. */
    private static int categoryScore(Row c) {
        int score = 0;
        for (Row t : tracksOf(c.i("id"))) {
            String key = TRACK + ":" + t.s("id");
            score += FAVOURITES.getOrDefault(key, 0) + PLAYS.getOrDefault(key, 0);
        }
        return score;
    }

    /** Whether a track ("radio") or a station ("broadcast") has this id. */
    static boolean exists(String source, int id) {
        if (TRACK.equals(source)) {
            return data().trackById.containsKey(id);
        }
        if (STATION.equals(source)) {
            return data().stationById.containsKey(id);
        }
        return false;
    }

    static <T> List<T> page(List<T> list, int page) {
        int from = (page - 1) * PAGE;
        if (from >= list.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + PAGE)));
    }

    /** A city name without the trailing 市 ("北京市" is "北京"); "null" counts as none. */
    static String city(String s) {
        s = s.trim();
        if (s.equals("null")) {
            return "";
        }
        return s.length() > 1 && s.endsWith("市") ? s.substring(0, s.length() - 1) : s;
    }

    /** A province name without the trailing 省 / 市. */
    static String province(String s) {
        s = city(s);
        return s.length() > 1 && s.endsWith("省") ? s.substring(0, s.length() - 1) : s;
    }

    static Map<Integer, Row> index(List<Row> rows, String column) {
        Map<Integer, Row> m = new LinkedHashMap<>();
        for (Row r : rows) {
            m.put(r.i(column), r);
        }
        return m;
    }
}
