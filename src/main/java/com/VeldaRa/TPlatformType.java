/*
 * Integer platform codes used in share requests and the results sent to Unity.
 */
package com.VeldaRa;

public interface TPlatformType {
    public int Unknown = 0;
    public int WeChat = 1;
    public int QQ = 2;
    public int WeChatMoments = 3; //微信朋友圈
    public int WeiBo = 4;
}
