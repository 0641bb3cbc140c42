package fm.taolue.letu.comment;

/**
 * 处理评论请求
 */
public interface CommentUtils {
	/**
	 * 发表评论
	 * @param liveId 直播室ID
	 * @param comment 评论
	 * @param source 评论类型
	 * @param listener 处理异步请求
	 */
	void publish(int liveId, Comment comment, Source source, PublishListener listener);
	
	/**
	 * 获取评论列表
	 * @param liveId 直播室ID
	 * @param source 评论类型
	 * @param page 分页页数
	 * @param listener 处理异步请求
	 */
	void getList(int liveId, Source source, int page , GetListListener listener);

	/**
	 * 获取最新评论
	 * @param liveId 直播室ID
	 * @param source 评论类型
	 * @param listener 处理异步请求
	 */
	void getLatestTextList(int liveId, Source source, GetListListener listener);
}
