/*
 * Passes every StatUtils call straight to a StatUtilsImpl that its constructor creates with the
 * same Context, adding no behaviour of its own. Because both classes are package-private, outside
 * code reaches them only through StatUtilsFactory.
 */
package fm.taolue.letu.stat;

import android.content.Context;

/**
 * 广播统计代理类
 *
 */
class StatUtilsProxy implements StatUtils {

    private StatUtils statUtils;

    public StatUtilsProxy(Context context) {
        statUtils = new StatUtilsImpl(context);
    }

    @Override
    public void playStat(int id, Type type) {
        statUtils.playStat(id, type);
    }

    @Override
    public void adStat() {
        statUtils.adStat();
    }

    @Override
    public void letuUpdate() {
        statUtils.letuUpdate();
    }

    @Override
    public void commentTextStat(int id) {
        statUtils.commentTextStat(id);
    }

    @Override
    public void commentVoiceStat(int id) {
        statUtils.commentVoiceStat(id);
    }

    @Override
    public void voiceClickState(String avdid) {
        statUtils.voiceClickState(avdid);
    }

}
