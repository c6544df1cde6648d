// Stand-in for DingRTC: what is needed to join a channel.
package com.ding.rtc;

public class DingRtcAuthInfo {
    public String appId;
    public String channelId;
    public String userId;
    public String token;
    public String gslbServer;
}
