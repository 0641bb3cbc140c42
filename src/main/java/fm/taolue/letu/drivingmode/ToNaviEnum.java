/*
 * Which screen requested navigation; NaviUtil stores it and returns it from getToNaviEnum.
 */
package fm.taolue.letu.drivingmode;

/**
 * 导航界面类型
 */
public enum ToNaviEnum {
    SOCIAL_MAP, CAR_DRIVE_MODE
}
