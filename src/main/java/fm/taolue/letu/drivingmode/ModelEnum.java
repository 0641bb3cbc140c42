/*
 * Declares three mode constants: car drive mode, normal mode and none.
 */
package fm.taolue.letu.drivingmode;

public enum ModelEnum {
	CAR_DRIVE_MODEL, NORMAL_MODEL, NONE
}
