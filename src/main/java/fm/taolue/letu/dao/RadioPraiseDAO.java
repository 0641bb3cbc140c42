/*
 * Declares per-user praise marks on radios: add, remove, and list praised radio ids, optionally
 * limited to given radios.
 */
package fm.taolue.letu.dao;

import fm.taolue.letu.object.Radio;

import java.util.List;

public interface RadioPraiseDAO {
	public void add(int radioId, int userId);
	public void delete(int radioId, int userId);
	public List<Integer> list(int userId);
	public List<Integer> list(List<Radio> list, int userId);
}
