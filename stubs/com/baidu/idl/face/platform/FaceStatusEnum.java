// Stand-in for the Baidu face SDK's status of a liveness run (the SDK is not served).
package com.baidu.idl.face.platform;

public enum FaceStatusEnum
{
    OK, Error_LicenseNotValid
}
