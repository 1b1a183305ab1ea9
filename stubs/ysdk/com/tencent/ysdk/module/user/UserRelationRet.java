/*
 * Stand-in for YSDK's answer to queryUserInfo.
 */
package com.tencent.ysdk.module.user;

import java.util.ArrayList;
import java.util.List;

public class UserRelationRet {
    public int ret;
    public int platform;
    public List<PersonInfo> persons = new ArrayList<>();
}
