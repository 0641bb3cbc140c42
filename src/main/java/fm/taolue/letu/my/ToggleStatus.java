/*
 * Holds four push-message switches as package-private booleans, each false by default. There are
 * no getters, so other code can read them only through the fields, from within this package.
 */
package fm.taolue.letu.my;

/**
 * 消息推送开关的状态: which kinds of push message the user wants (节目, 文章, 活动, 违章).
 */
public class ToggleStatus {

	boolean program;
	boolean article;
	boolean activities;
	boolean illegal;

	public void setProgram(boolean program) {
		this.program = program;
	}

	public void setArticle(boolean article) {
		this.article = article;
	}

	public void setActivities(boolean activities) {
		this.activities = activities;
	}

	public void setIllegal(boolean illegal) {
		this.illegal = illegal;
	}
}
