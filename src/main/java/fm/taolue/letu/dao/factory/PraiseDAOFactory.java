/*
 * Hands out PraiseDAO instances; each call builds a new PraiseDAOProxy around the given Context.
 */
package fm.taolue.letu.dao.factory;

import android.content.Context;

import fm.taolue.letu.dao.PraiseDAO;
import fm.taolue.letu.dao.proxy.PraiseDAOProxy;

public class PraiseDAOFactory {
	public static PraiseDAO getPraiseDAOInstance(Context context){
		return new PraiseDAOProxy(context);
	}
}
