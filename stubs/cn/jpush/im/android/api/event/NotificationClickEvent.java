/** Stand-in for JMessage's NotificationClickEvent: the user tapped a message notification (never raised here). */
package cn.jpush.im.android.api.event;

public class NotificationClickEvent {
}
