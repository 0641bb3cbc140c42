/*
 * Declares per-user praise marks on tracks within a category: add, remove, and list praised track
 * ids.
 */
package fm.taolue.letu.dao;

import java.util.List;

public interface PraiseDAO {
	public void add(int channelId, int programId, int userId);
	public void delete(int channelId, int programId, int userId);
	public List<Integer> list(int channelId, int userId);
	public List<Integer> list(int userId);
}
