/*
 * Hands out AdDAO instances; each call builds a new AdDAOProxy around the given Context.
 */
package fm.taolue.letu.dao.factory;

import android.content.Context;

import fm.taolue.letu.dao.AdDAO;
import fm.taolue.letu.dao.proxy.AdDAOProxy;

public class AdDAOFactory {
	public static AdDAO getAdDAOInstance(Context context){
		return new AdDAOProxy(context);
	}
}
