/*
 * Hands out RadioPraiseDAO instances; each call builds a new RadioPraiseDAOProxy around the given
 * Context.
 */
package fm.taolue.letu.dao.factory;

import android.content.Context;

import fm.taolue.letu.dao.RadioPraiseDAO;
import fm.taolue.letu.dao.proxy.RadioPraiseDAOProxy;

public class RadioPraiseDAOFactory {
	public static RadioPraiseDAO getPraiseDAOInstance(Context context){
		return new RadioPraiseDAOProxy(context);
	}
}
