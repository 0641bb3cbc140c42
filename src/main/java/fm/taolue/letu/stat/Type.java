/*
 * Selects the type value playStat sends: TRACK as "radio", RADIO as "broadcast".
 */
package fm.taolue.letu.stat;

public enum Type {
    TRACK, RADIO
}
