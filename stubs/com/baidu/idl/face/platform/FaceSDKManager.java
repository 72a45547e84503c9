// Stand-in for the Baidu face SDK's FaceSDKManager (the SDK, its camera and its licence are not
// served). Its licence check always refuses: no licence id, file or setting passes it, so the
// SDK stays uninitialised and every liveness run ends with Error_LicenseNotValid.
package com.baidu.idl.face.platform;

import android.content.Context;
import android.util.Log;

public class FaceSDKManager
{
    private static final FaceSDKManager INSTANCE = new FaceSDKManager();

    private FaceConfig faceConfig = new FaceConfig();

    public static FaceSDKManager getInstance()
    {
        return INSTANCE;
    }

    public void initialize(Context context, String licenseId, String licenseFileName)
    {
        Log.e("FaceSDK", "licence refused: " + licenseId + " / " + licenseFileName);
    }

    public FaceStatusEnum getInitStatus()
    {
        return FaceStatusEnum.Error_LicenseNotValid;
    }

    public FaceConfig getFaceConfig()
    {
        return faceConfig;
    }

    public void setFaceConfig(FaceConfig config)
    {
        faceConfig = config;
    }
}
