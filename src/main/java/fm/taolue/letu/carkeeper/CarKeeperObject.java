/*
 * A cache entry for the car-keeper screen that bundles a list of flist entries, one ArticalData
 * and a list of AdDomain focus photos. The article field is read and written through getArticle
 * and setArticle, whose names differ from the field name.
 */
package fm.taolue.letu.carkeeper;

import fm.taolue.letu.object.AdDomain;
import fm.taolue.letu.object.ArticalData;
import fm.taolue.letu.object.CacheData;

import java.util.List;

public class CarKeeperObject  extends CacheData{

	private static final long serialVersionUID = 1977128902190062181L;
	private List<flist> fList;
	private ArticalData articalData;
	private List<AdDomain> focusPhotos;

	public List<flist> getFList() {
		return fList;
	}

	public void setFList(List<flist> fList) {
		this.fList = fList;
	}

    public ArticalData getArticle() {
        return articalData;
    }

    public void setArticle(ArticalData articalData) {
        this.articalData = articalData;
    }

	public List<AdDomain> getFocusPhotos() {
		return focusPhotos;
	}

	public void setFocusPhotos(List<AdDomain> focusPhotos) {
		this.focusPhotos = focusPhotos;
	}

}
