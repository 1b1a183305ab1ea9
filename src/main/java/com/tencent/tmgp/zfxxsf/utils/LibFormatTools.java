/*
 * Provides one lazily created, shared LibFormatTools instance.
 */
package com.tencent.tmgp.zfxxsf.utils;

/**
 * 格式化工具
 */
public class LibFormatTools {
    private static LibFormatTools instance;

    /**
     * The method is synchronized so that threads calling it at the same time still get the same
     * instance.
     */
    public static synchronized LibFormatTools getInstance() {
        if (instance == null) {
            instance = new LibFormatTools();
        }
        return instance;
    }
}
