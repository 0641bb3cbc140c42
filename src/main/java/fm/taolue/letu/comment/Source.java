/*
 * Chooses the source value that CommentUtilsImpl sends: TRACK_COMMENT sends radio, and
 * RADIO_COMMENT sends broadcast.
 */
package fm.taolue.letu.comment;

public enum Source {
	/**
	 * 单个节目评论
	 */
	TRACK_COMMENT,
	/**
	 * 整个直播室评论
	 */
	RADIO_COMMENT
}
