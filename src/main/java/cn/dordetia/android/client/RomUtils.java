package cn.dordetia.android.client;

import java.lang.reflect.Method;

public class RomUtils {

    /**
     * Returned as this very constant, so callers may compare it with ==.
     */
    public static final String SYS_MIUI = "sys_miui";

    /**
     * SYS_MIUI when the system property ro.miui.ui.version.name is set, else "".
     */
    public static String getRomName() {
        String miuiVersion = "";
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method get = systemProperties.getMethod("get", String.class, String.class);
            miuiVersion = (String) get.invoke(null, "ro.miui.ui.version.name", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (miuiVersion != null && miuiVersion.length() > 0) {
            return SYS_MIUI;
        }
        return "";
    }
}
