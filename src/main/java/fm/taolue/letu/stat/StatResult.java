/*
 * Result of a statistics request; successful only when the code is 1.
 */
package fm.taolue.letu.stat;

import fm.taolue.letu.object.Result;

/**
 * 广播统计结果
 *
 */
public class StatResult extends Result {
    @Override
    public boolean isSuccess() {
        return getCode() == 1;
    }
}
