/** Stand-in for BadgeView's Badge: the chainable badge calls the app makes. */
package q.rorbin.badgeview;

import android.view.View;

public interface Badge {
    Badge bindTarget(View target);

    Badge setBadgeGravity(int gravity);

    Badge setBadgePadding(float padding, boolean isDpValue);

    /** Above 0 shows the number, below 0 a dot without text, 0 hides the badge. */
    Badge setBadgeNumber(int number);
}
