/*
 * Declares the statistics reports the app sends and the endpoint each one goes to: play counts,
 * batched ad displays, single ad clicks, text and voice comment counts, and a device and version
 * report. Every method returns void, so callers never get a result or an error back.
 */
package fm.taolue.letu.stat;

/**
 * 统计接口
 *
 */
public interface StatUtils {

    public static final String STAT_URL = "http://api.radio-stats.example/radiostat/add";
    public static final String AD_STAT_URL = "http://api.radio-stats.example/adstat/addBrowseV2";
    public static final String AD_STATISTICS_URL = "http://api.radio-stats.example/adstat/addClickV2";
    public static final String LETU_CLIENT_UPDATE = "http://api.radio-stats.example/letuclient/update";
    public static final String COMMENT_TEXT = "http://api.radio-stats.example/comment/add";
    public static final String COMMENT_VOICE = "http://api.radio-stats.example/comment/addVoice";

    /**
     * 统计广播播放情况
     *
     * @param id track的id或者radio的id
     * @param type 广播的类型
     */
    public void playStat(int id, Type type);

    public void adStat();

    public void letuUpdate();

    public void commentTextStat(int id);

    public void commentVoiceStat(int id);

    public void voiceClickState(String avdid);

}
