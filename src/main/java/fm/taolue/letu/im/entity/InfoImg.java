package fm.taolue.letu.im.entity;

/**
 * The part of UserData about a picture sent with an IM message. Nothing in the app reads or fills its details yet, so it
 * holds none.
 */
public class InfoImg {
}
