/*
 * Stand-in for YSDK's crash-report (Bugly) listener; the stand-in reports no crashes.
 */
package com.tencent.ysdk.module.bugly;

public interface BuglyListener {
}
