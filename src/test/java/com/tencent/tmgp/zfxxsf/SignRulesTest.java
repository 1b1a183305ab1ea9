/*
 * Pins the signing helpers. buildSignStr sorts keys alphabetically and joins key=value pairs with
 * &, getMD5 returns lower-case hex, and formatValue pads a number.
 */
package com.tencent.tmgp.zfxxsf;

import static org.junit.Assert.assertEquals;

import com.tencent.tmgp.zfxxsf.utils.LibMD5Utils;
import com.tencent.tmgp.zfxxsf.utils.LibSysUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignRulesTest {

    @Test
    public void signStringIsSortedAndMd5IsLowerHex() throws Exception {
        JSONObject params = new JSONObject().put("uid", "u1").put("money", 6).put("orderid", "o1").put("sdkappid", "5");
        // Inserted as uid, money, orderid, sdkappid, the pairs come out sorted with money first
        // and uid last.
        assertEquals("money=6&orderid=o1&sdkappid=5&uid=u1", LibMD5Utils.buildSignStr(params));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", LibMD5Utils.getMD5(""));
        assertEquals("e10adc3949ba59abbe56e057f20f883e", LibMD5Utils.getMD5("123456"));
    }

    @Test
    public void formatValueFormatsTheValue() {
        // 3.5 comes out with two digits on each side of the point.
        assertEquals("03.50", LibSysUtils.formatValue(3.5f, 2, 2));
    }
}
