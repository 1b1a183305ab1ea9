/*
 * Checks whether the device maker is one of a fixed list of domestic vendors.
 */
package com.tencent.tmgp.zfxxsf.utils;

import android.os.Build;

/**
 * 国内厂商 ROM 判断
 */
public class RomUtils {
    private static final String[] DOMESTIC_ROMS = {"xiaomi", "huawei", "honor", "meizu", "oppo", "vivo"};

    public static boolean isDomesticSpecialRom() {
        // The maker name is lowercased and matched by substring, so "HUAWEI" matches "huawei".
        String manufacturer = Build.MANUFACTURER.toLowerCase();
        for (String rom : DOMESTIC_ROMS) {
            if (manufacturer.contains(rom)) {
                return true;
            }
        }
        return false;
    }
}
