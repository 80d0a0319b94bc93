// Stand-in for support-compat's NotificationCompat (served only as an AAR): its Builder hands
// on to android.app.Notification.Builder.
package android.support.v4.app;

import android.app.Notification;
import android.content.Context;

public class NotificationCompat {
	public static class Builder extends Notification.Builder {
		public Builder ( Context context ) {
			super ( context );
		}
	}
}
