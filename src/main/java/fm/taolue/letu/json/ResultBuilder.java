/*
 * Fixes JSONBuilder's type to Result so result builders share one interface.
 */
package fm.taolue.letu.json;

import fm.taolue.letu.object.Result;

public interface  ResultBuilder extends JSONBuilder<Result>{
}
