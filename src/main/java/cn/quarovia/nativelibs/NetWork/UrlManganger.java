/*
 * Holds network settings as static fields: fixed host, port and key constants, a base URL and the
 * relative path of each server call. The fields are static, so values written through any instance
 * are seen by every class that reads them. Most path fields stay empty until checkType runs. The
 * beans copy appType from here when they are built, so it must be set before they are created.
 */
package cn.quarovia.nativelibs.NetWork;

public class UrlManganger {

    public static final String WIFI_HOST_IP = "192.168.1.100";

    public static final String WIFI_HI3861L_HOST_IP = "192.168.1.1";

    public static final int WIFI_PROT_NUMBER = 5661;

    public static final String AES_KEY = "AES_KEY_16_BYTES";

    public static String apiVersion = "2.0";

    public static String appType = "";

    public static String host_ip = "";

    public static String host_number = "";

    /**
     * Built once, when the class loads, from what host_ip and host_number hold at that moment;
     * assigning either field later does not change it.
     */
    public static String deviceTMSAddress = host_ip + ":" + host_number;

    public static String baseUrl = "http://203.0.113.10/dm/opensdk/";

    public static String version = "";

    public static String GetDeviceConfig = "";

    public static String loginUrl = "";

    public static String signup = "";

    public static String addDevice = "";

    public static String deleteDevice = "";

    public static String delSharedEquipment = "";

    public static String listDevice = "";

    public static String updateDeviceName = "";

    public static String adminQueryPartner = "";

    public static String adminDelPartners = "";

    public static String adminAddPartner = "";

    public static String requestShared = "";

    public static String quick_login = "";

    public static String security = "";

    public static String newlogin = "login";

    public static final String getCloldFiles = "cloud/files";
    public static String getCloldFiles2 = "";
    public static final String deleteCloldFiles = "cloud/delete";

    /**
     * 设置各接口路径
     */
    public void checkType() {

        // Each line writes a shared static field, so one call on any instance sets the paths for
        // every reader, and a repeated call writes the same values again.
        version = "equipment/version";
        GetDeviceConfig = "open/getDevice";
        loginUrl = "user/signin";
        signup = "user/register";
        addDevice = "authorize/admin/add";
        deleteDevice = "authorize/admin/del";
        delSharedEquipment = "authorize/partner/delEquipment";
        listDevice = "authorize/equipments";
        updateDeviceName = "equipment/modifyName";
        adminQueryPartner = "authorize/admin/queryPartner";
        adminDelPartners = "authorize/admin/delPartner";
        adminAddPartner = "authorize/admin/addPartner";
        requestShared = "authorize/partner/requestShared";

        // These two are emptied on every call; newlogin and the two final cloud paths are not
        // touched here.
        quick_login = "";
        security = "";
        getCloldFiles2 = "amazon/getObjByDevIds";
    }

}
