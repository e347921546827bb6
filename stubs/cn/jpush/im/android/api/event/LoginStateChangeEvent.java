/** Stand-in for JMessage's LoginStateChangeEvent: the signed-in user lost the session. */
package cn.jpush.im.android.api.event;

public class LoginStateChangeEvent {
    public enum Reason {
        user_logout, user_password_change
    }

    private final Reason reason;

    public LoginStateChangeEvent(Reason reason) {
        this.reason = reason;
    }

    public Reason getReason() {
        return reason;
    }
}
