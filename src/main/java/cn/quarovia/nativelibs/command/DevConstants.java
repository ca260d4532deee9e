/*
 * Two-digit string codes, 01 to 05, for kinds of device, held as constants in the nested DEV_TYPE
 * class.
 */
package cn.quarovia.nativelibs.command;

public class DevConstants {

    public static class DEV_TYPE {

        /**
         * 门铃设备
         */
        public static final String DOOR_BELL = "01";
        /**
         * 猫眼设备
         */
        public static final String CAT_EYES = "02";
        /**
         * 门磁猫眼设备
         */
        public static final String DOOR_CONTROL = "03";

        /**
         * 一体锁
         */
        public static final String ONO_LOCK = "04";

        public static final String DSC = "05";

    }

}
