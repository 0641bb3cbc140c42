/*
 * Common abstract view of anything the player can play, giving id, host, category, name, cover,
 * play address, duration and type.
 */
package fm.taolue.letu.object;

public abstract class PlayObject implements Cloneable {

	public abstract int getId();

	public abstract String getHoster();

	public abstract String getCategoryName();

	public abstract String getPlayObjectName();

	public abstract String getCoverUrl();

	public abstract String getPlayUrl();

	public abstract int getDuration();

	public abstract String getPlayType();

	/**
	 * Makes clone public; super.clone gives a shallow field copy and does not throw, because the
	 * class implements Cloneable.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
