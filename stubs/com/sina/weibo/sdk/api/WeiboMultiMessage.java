// Stand-in for the Weibo SDK (not served in this API): the message to share.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public ImageObject imageObject;
}
