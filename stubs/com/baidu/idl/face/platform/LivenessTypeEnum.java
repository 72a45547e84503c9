// Stand-in for the Baidu face SDK's liveness actions (the SDK is not served).
package com.baidu.idl.face.platform;

public enum LivenessTypeEnum
{
    Eye, Mouth, HeadRight, HeadLeft, HeadUp, HeadDown, HeadLeftOrRight
}
