package cn.mibetia.supersdk.openinternal;

/**
 * The super-SDK's init reply, handed to InitResponseListener.handleInit. Only native bodies read it.
 */
public class ResponseInit {
}
