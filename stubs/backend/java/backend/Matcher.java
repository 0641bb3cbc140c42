// Stand-in for the app's servers (see Backend): the voice matcher (letu/matcher) that the shake
// screen asks which station it hears. The app posts "code": the base64 sound pattern that
// voice/decoder/VoiceRecognizer makes (per 64 ms frame, one byte per band: the strongest FFT bin
// in each of 4 bands). Each station has such a signature in the seed data (signatures.tsv), a
// loop of its sound; the answer is the best station and its score, "id:score" (0-100), the share
// of the code's bytes that match the signature (within one bin) at the best alignment.
package backend;

import backend.Backend.Reply;
import backend.Seed.Row;

import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

final class Matcher {

    /** Bytes per frame: one per band. */
    static final int BANDS = 4;
    /** Codes shorter than this many frames (about 1 s) can't be matched. */
    static final int MIN_FRAMES = 16;
    /** Two band bytes match when their FFT bins differ by at most this. */
    static final int TOLERANCE = 1;

    private static Map<Integer, byte[]> signatures;

    private Matcher() {
    }

    static synchronized Map<Integer, byte[]> data() {
        if (signatures == null) {
            Map<Integer, byte[]> m = new LinkedHashMap<>();
            for (Row s : Seed.table("signatures")) {
                byte[] b = Base64.getDecoder().decode(s.s("signature").trim());
                if (!Catalogue.data().stationById.containsKey(s.i("station"))) {
                    throw new IllegalStateException("signatures.tsv: no station " + s.s("station"));
                }
                if (b.length < MIN_FRAMES * BANDS || b.length % BANDS != 0) {
                    throw new IllegalStateException("signatures.tsv: bad signature of station " + s.s("station"));
                }
                m.put(s.i("station"), b);
            }
            signatures = m;
        }
        return signatures;
    }

    static void register() {
        Backend.route("/letu/matcher", Matcher::match);
    }

    /** A station's signature in base64, or null. */
    static String signature(int station) {
        byte[] b = data().get(station);
        return b == null ? null : Base64.getEncoder().encodeToString(b);
    }

    /**
     * letu/matcher (form: code): "id:score" as text; VoiceMatchUtilsImpl goes on to the station's
     * activities when the score is over 80. A missing or unreadable code answers text without a
     * colon, which the app reads as "not recognised".
     */
    private static Reply match(Req r) {
        String code = r.str("code");
        if (code.isEmpty()) {
            return Reply.text("no code");
        }
        byte[] c;
        try {
            c = Base64.getDecoder().decode(code.replace(' ', '+').replaceAll("[\\r\\n]", ""));
        } catch (IllegalArgumentException e) {
            return Reply.text("bad code");
        }
        int frames = c.length / BANDS;
        if (frames < MIN_FRAMES) {
            return Reply.text("code too short");
        }
        int best = -1;
        int bestScore = -1;
        for (Map.Entry<Integer, byte[]> e : data().entrySet()) {
            int s = score(c, frames, e.getValue());
            if (s > bestScore) {
                best = e.getKey();
                bestScore = s;
            }
        }
        if (best < 0) {
            return Reply.text("no station");
        }
        return Reply.text(best + ":" + bestScore);
    }

    /** The best share (0-100) of matching bytes over every frame offset into the looping signature. */
    static int score(byte[] code, int frames, byte[] sig) {
        int sigFrames = sig.length / BANDS;
        int total = frames * BANDS;
        int best = 0;
        for (int offset = 0; offset < sigFrames; offset++) {
            int matches = 0;
            for (int f = 0; f < frames; f++) {
                int sf = (f + offset) % sigFrames;
                for (int b = 0; b < BANDS; b++) {
                    int x = code[f * BANDS + b] & 0xff;
                    int y = sig[sf * BANDS + b] & 0xff;
                    if (Math.abs(x - y) <= TOLERANCE) {
                        matches++;
                    }
                }
            }
            best = Math.max(best, matches);
        }
        return (int) Math.round(100.0 * best / total);
    }
}
