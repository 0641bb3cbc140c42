// Stand-in for the app's servers (see Backend): one HTTP request, with its query string and its
// url-encoded or multipart form body parsed.
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Req {

    /** A file sent in a multipart form. */
    static final class Upload {
        final String field;
        final String fileName;
        final String contentType;
        final byte[] bytes;

        Upload(String field, String fileName, String contentType, byte[] bytes) {
            this.field = field;
            this.fileName = fileName;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    final String method;
    final String host;
    /** The path with repeated slashes folded ("//lotteryactive/special" is "/lotteryactive/special"). */
    final String path;
    /** Query and form parameters; the first value of a repeated name wins, the query before the form. */
    final Map<String, String> params = new LinkedHashMap<>();
    /** Files by field name (the first of a repeated name). */
    final Map<String, Upload> files = new LinkedHashMap<>();
    /** Every file sent, in order (a repeated name such as "image[]" gives several). */
    final List<Upload> uploads = new ArrayList<>();
    final byte[] body;

    Req(HttpExchange ex) throws IOException {
        method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
        String h = ex.getRequestHeaders().getFirst("Host");
        host = h == null ? "" : h.replaceAll(":\\d+$", "");
        java.net.URI uri = ex.getRequestURI();
        String p = uri.getRawPath();
        if (uri.getScheme() == null && uri.getRawAuthority() != null) {
            // "//lotteryactive/special" reads as authority "lotteryactive" and path "/special"
            p = "/" + uri.getRawAuthority() + (p == null ? "" : p);
        }
        p = p == null || p.isEmpty() ? "/" : p.replaceAll("/{2,}", "/");
        path = decode(p.replace("+", "%2B"));
        parseUrlEncoded(ex.getRequestURI().getRawQuery());
        body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && body.length > 0) {
            String lower = type.toLowerCase(Locale.ROOT);
            if (lower.startsWith("application/x-www-form-urlencoded")) {
                parseUrlEncoded(new String(body, StandardCharsets.ISO_8859_1));
            } else if (lower.startsWith("multipart/form-data")) {
                parseMultipart(type);
            }
        }
    }

    /** The parameter's value, or null when it is absent. */
    String param(String name) {
        return params.get(name);
    }

    /** The parameter's value trimmed, or "" when it is absent. */
    String str(String name) {
        String v = params.get(name);
        return v == null ? "" : v.trim();
    }

    /** The parameter as an integer; null when absent, empty or not a number. */
    Integer integer(String name) {
        String v = str(name);
        if (v.isEmpty()) {
            return null;
        }
        try {
            return Integer.valueOf(v);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * A page number: the default when the parameter is absent, null when it is given but is not a
     * number of 1 or more.
     */
    Integer page(String name, int dflt) {
        if (str(name).isEmpty()) {
            return dflt;
        }
        Integer v = integer(name);
        return v == null || v < 1 ? null : v;
    }

    /** The files sent under a field name, in order (none: empty). */
    List<Upload> filesNamed(String field) {
        List<Upload> l = new ArrayList<>();
        for (Upload u : uploads) {
            if (u.field.equals(field)) {
                l.add(u);
            }
        }
        return l;
    }

    Map<String, String> paramsCopy() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(params));
    }

    private void parseUrlEncoded(String raw) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            if (!k.isEmpty()) {
                params.putIfAbsent(k, v);
            }
        }
    }

    /** Percent-decodes as UTF-8; text that was sent unencoded (read as Latin-1) is re-read as UTF-8. */
    static String decode(String s) {
        String d;
        try {
            d = URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            d = s;
        }
        boolean latin = false;
        for (int i = 0; i < d.length(); i++) {
            char c = d.charAt(i);
            if (c > 0xff) {
                return d;
            }
            if (c > 0x7f) {
                latin = true;
            }
        }
        if (latin) {
            String u = new String(d.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            if (u.indexOf('\uFFFD') < 0) {
                return u;
            }
        }
        return d;
    }

    private void parseMultipart(String contentType) {
        String boundary = null;
        for (String part : contentType.split(";")) {
            part = part.trim();
            if (part.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
                boundary = part.substring(9).replace("\"", "");
            }
        }
        if (boundary == null) {
            return;
        }
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break; // closing delimiter
            }
            start = skipLineEnd(start);
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            int end = next;
            if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') {
                end -= 2;
            } else if (end >= 1 && body[end - 1] == '\n') {
                end -= 1;
            }
            readPart(start, end);
            pos = next;
        }
    }

    private void readPart(int start, int end) {
        byte[] sep = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int headEnd = indexOf(body, sep, start);
        int bodyStart;
        if (headEnd < 0 || headEnd > end) {
            headEnd = indexOf(body, "\n\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > end) {
                return;
            }
            bodyStart = headEnd + 2;
        } else {
            bodyStart = headEnd + 4;
        }
        String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
        String name = null;
        String fileName = null;
        String type = "application/octet-stream";
        for (String line : head.split("\r?\n")) {
            String lower = line.toLowerCase(Locale.ROOT);
            if (lower.startsWith("content-disposition:")) {
                name = attribute(line, "name");
                fileName = attribute(line, "filename");
            } else if (lower.startsWith("content-type:")) {
                type = line.substring(13).trim();
            }
        }
        if (name == null) {
            return;
        }
        byte[] data = new byte[Math.max(0, end - bodyStart)];
        System.arraycopy(body, bodyStart, data, 0, data.length);
        if (fileName != null) {
            Upload u = new Upload(name, fileName, type, data);
            files.putIfAbsent(name, u);
            uploads.add(u);
        } else {
            params.putIfAbsent(name, new String(data, StandardCharsets.UTF_8));
        }
    }

    private static String attribute(String header, String attr) {
        for (String part : header.split(";")) {
            part = part.trim();
            int eq = part.indexOf('=');
            if (eq > 0 && part.substring(0, eq).trim().equalsIgnoreCase(attr)) {
                String v = part.substring(eq + 1).trim();
                if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) {
                    v = v.substring(1, v.length() - 1);
                }
                return v;
            }
        }
        return null;
    }

    private int skipLineEnd(int i) {
        if (i < body.length && body[i] == '\r') {
            i++;
        }
        if (i < body.length && body[i] == '\n') {
            i++;
        }
        return i;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
