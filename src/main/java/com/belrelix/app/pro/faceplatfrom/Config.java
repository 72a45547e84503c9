/*
 * Static settings for face liveness detection: a license ID and license file name used by the
 * alternative licensing method, and the list of liveness actions, whose order is the order they
 * are requested. Arrays.asList gives a fixed-size list, so entries can be replaced but not added
 * or removed.
 */
package com.belrelix.app.pro.faceplatfrom;

import com.baidu.idl.face.platform.LivenessTypeEnum;

import java.util.Arrays;
import java.util.List;

public class Config {

    public static String licenseID = "YOUR-LICENSE-ID"; //替代授权方式所需项-授权ID
    public static String licenseFileName = "idl-license.face-android"; //替代授权方式所需项-授权文件

    //使用LivenessTypeEnum.Eye、LivenessTypeEnum.Mouth、LivenessTypeEnum.HeadUp、LivenessTypeEnum.HeadDown、LivenessTypeEnum.HeadLeft、LivenessTypeEnum.HeadRight、
    // LivenessTypeEnum.HeadLeftOrRight参数可根据需要自由选择活体动作及顺序
    public static List<LivenessTypeEnum> livenessList = Arrays.asList(LivenessTypeEnum.Eye,
            LivenessTypeEnum.Mouth, LivenessTypeEnum.HeadRight, LivenessTypeEnum.HeadLeft,
            LivenessTypeEnum.HeadUp,
            LivenessTypeEnum.HeadDown, LivenessTypeEnum.HeadLeftOrRight);

}
