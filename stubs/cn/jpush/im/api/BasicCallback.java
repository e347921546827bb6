/** Stand-in for JMessage's BasicCallback: the result of an IM operation, 0 meaning success. */
package cn.jpush.im.api;

public abstract class BasicCallback {
    public abstract void gotResult(int responseCode, String responseMessage);
}
