/*
 * Creates a fresh NearbyUtilsProxy, and so a fresh NearbyUtilsImpl, on every call.
 */
package fm.taolue.letu.nearby;

import android.content.Context;

public class NearbyUtilsFactory {

  public static NearbyUtilsProxy getNearbyUtilsInstance(Context context) {

    return new NearbyUtilsProxy(context);
  }
}
