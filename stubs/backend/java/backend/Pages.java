// Stand-in for the app's servers (see Backend): the web pages the app opens in a WebView (station
// share page, h5 pages of shortcuts, ads and the car keeper, the "not recognised" shake page ...)
// as tiny HTML made from the seed data, and images as small PNGs generated here.
package backend;

import static backend.Backend.esc;

import backend.Backend.Reply;
import backend.Seed.Row;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class Pages {

    private Pages() {
    }

    static void register() {
        Backend.route("/", r -> Reply.html("乐途电台", "<p>车载电台与车生活服务。</p>"));
        Backend.route("/broadcast.php", Pages::stationPage);
        Backend.route("/track.php", Pages::trackPage);
        Backend.route("/shake", r -> Reply.html("没有识别出节目",
                "<p>没能识别听到的节目，换个时间再摇一摇试试。</p>"));
        Backend.prefix("/h5/", Pages::h5);
        Backend.route("/h5bigwheel/index", r -> Reply.html("每日抽大奖",
                r.str("token").isEmpty() ? "<p>请先登录。</p>" : "<p>转动转盘，每天一次机会。</p>"));
        Backend.route("/integral/mission", r -> Reply.html("积分任务",
                "<ul><li>每日签到 +5</li><li>收听节目 +10</li><li>分享节目 +5</li></ul>"));
        Backend.route("/active/index", r -> Reply.html("活动中心", "<p>" + esc(activityList()) + "</p>"));
        Backend.prefix("/chip_html/", r -> Reply.html("使用帮助", "<p>车载模式、摇电台与车管家的使用说明。</p>"));
    }

    static boolean isImage(String path) {
        String p = path.toLowerCase(Locale.ROOT);
        return p.endsWith(".png") || p.endsWith(".jpg") || p.endsWith(".jpeg") || p.endsWith(".gif")
                || p.endsWith(".webp");
    }

    /** Any image path: a small PNG whose colour comes from the path. */
    static Reply image(Req r) {
        int h = r.path.hashCode();
        return Reply.png(png(64, 64, (h >> 16) & 0xff, (h >> 8) & 0xff, h & 0xff));
    }

    /** broadcast.php?id=: a station's share page with its programme. */
    private static Reply stationPage(Req r) {
        Integer id = r.integer("id");
        Row s = id == null ? null : Catalogue.data().stationById.get(id);
        if (s == null) {
            return notFound("电台不存在");
        }
        StringBuilder b = new StringBuilder("<p>").append(esc(s.s("region"))).append(' ').append(esc(s.s("channel")))
                .append("</p><ul>");
        for (Row p : Catalogue.data().programmes) {
            if (p.s("station").equals(s.s("id"))) {
                b.append("<li>").append(esc(p.s("time"))).append(' ').append(esc(p.s("name"))).append(" 主持：")
                        .append(esc(p.s("hoster"))).append("</li>");
            }
        }
        return Reply.html(s.s("name"), b.append("</ul>").toString());
    }

    /** track.php?id=: a track's share page. */
    private static Reply trackPage(Req r) {
        Integer id = r.integer("id");
        Row t = id == null ? null : Catalogue.data().trackById.get(id);
        if (t == null) {
            return notFound("节目不存在");
        }
        Row c = Catalogue.data().categoryById.get(t.i("category"));
        return Reply.html(t.s("title"), "<p>" + esc(c.s("name")) + " · " + esc(t.s("hoster")) + "</p><p>"
                + esc(t.s("description")) + "</p><audio controls src=\"http://static.radio.example/audio/"
                + t.s("id") + ".mp3\"></audio>");
    }

    /** /h5/<name>?...: the h5 pages that shortcuts, the car keeper grid, ads and article tags link to. */
    private static Reply h5(Req r) {
        String name = r.path.substring("/h5/".length());
        switch (name) {
            case "ad": {
                Integer id = r.integer("id");
                for (Row a : Catalogue.data().ads) {
                    if (id != null && a.i("id") == id) {
                        return Reply.html(a.s("title"), "<p>" + esc(a.s("description")) + "</p><img src=\""
                                + esc(a.s("thumb")) + "\" width=\"100%\">");
                    }
                }
                return notFound("广告不存在");
            }
            case "article": {
                Integer id = r.integer("id");
                Row a = id == null ? null : CarServices.data().articleById.get(id);
                return a == null ? notFound("文章不存在")
                        : Reply.html(a.s("title"), "<p>" + esc(a.s("author")) + " " + esc(a.s("added")) + "</p>"
                                + a.s("content"));
            }
            case "violation":
                return Reply.html("违章查询", "<p>城市：" + esc(r.str("city")) + "</p><form><input name=\"plate\""
                        + " placeholder=\"车牌号\"><button>查询</button></form>");
            case "oilprice":
                return Reply.html("油价", "<p>" + esc(r.str("city")) + " 今日油价</p>");
            case "insurance":
                return Reply.html("保险", "<p>车险比价与续保。</p>");
            case "carwash":
                return Reply.html("洗车", "<p>" + esc(r.str("city")) + " 附近洗车店</p>");
            case "maintain":
                return Reply.html("保养", "<p>保养项目与价格。</p>");
            case "accident":
                return Reply.html("事故现场", "<p>事故处理步骤。</p>");
            case "rescue":
                return Reply.html("道路救援", "<p>" + esc(r.str("city")) + " 道路救援电话。</p>");
            case "inspection":
                return Reply.html("年检提醒", "<p>年检办理须知。</p>");
            case "tag":
                return Reply.html("专题", "<p>" + esc(r.str("name")) + "</p>");
            default:
                return notFound("页面不存在");
        }
    }

    private static String activityList() {
        StringBuilder b = new StringBuilder();
        for (Row l : CarServices.data().lotteries) {
            if (!l.flag("test")) {
                b.append(b.length() == 0 ? "" : "、").append(l.s("name"));
            }
        }
        return b.toString();
    }

    private static Reply notFound(String msg) {
        Reply page = Reply.html(msg, "<p>" + esc(msg) + "</p>");
        return new Reply(404, page.type, page.body);
    }

    /** A PNG of one colour. */
    static byte[] png(int width, int height, int red, int green, int blue) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                byte[] row = new byte[1 + width * 3];
                for (int x = 0; x < width; x++) {
                    row[1 + x * 3] = (byte) red;
                    row[2 + x * 3] = (byte) green;
                    row[3 + x * 3] = (byte) blue;
                }
                for (int y = 0; y < height; y++) {
                    z.write(row);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(out);
            d.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream h = new DataOutputStream(ihdr);
            h.writeInt(width);
            h.writeInt(height);
            h.write(new byte[] {8, 2, 0, 0, 0});
            chunk(d, "IHDR", ihdr.toByteArray());
            chunk(d, "IDAT", raw.toByteArray());
            chunk(d, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.writeInt(data.length);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeInt((int) crc.getValue());
    }
}
