/*
 * Declares a user's collected tracks: add, remove, check membership, and list track ids for a
 * category or full Track records.
 */
package fm.taolue.letu.dao;

import fm.taolue.letu.object.Track;

import java.util.List;

public interface CollectionDAO {
	public void add(Track t, int userId);
	public void delete(int channelId, int programId, int userId);
	public List<Integer> list(int channelId, int userId);
	public List<Track> list(int userId);
	public boolean isCollected(int channelId, int programId, int userId);
}
