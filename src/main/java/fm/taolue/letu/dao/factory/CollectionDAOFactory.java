/*
 * Hands out CollectionDAO instances; each call builds a new CollectionDAOProxy around the given
 * Context.
 */
package fm.taolue.letu.dao.factory;

import android.content.Context;

import fm.taolue.letu.dao.CollectionDAO;
import fm.taolue.letu.dao.proxy.CollectionDAOProxy;

public class CollectionDAOFactory {
	public static CollectionDAO getCollectionDAOInstance(Context context){
		return new CollectionDAOProxy(context);
	}
}
