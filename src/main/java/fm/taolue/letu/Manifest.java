/*
 * Holds custom permission names as string constants in the nested permission class, so code can
 * use a field instead of a literal string.
 */
package fm.taolue.letu;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  public static final class permission {
    public static final String INCOMING_CALL = "fm.taolue.letu.permission.INCOMING_CALL";
    public static final String RECEIVE_MSG = "fm.taolue.letu.permission.RECEIVE_MSG";
    public static final String letu = "getui.permission.GetuiService.fm.taolue.letu";
  }
}
