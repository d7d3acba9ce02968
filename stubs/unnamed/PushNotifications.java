/*
 * Stand-in for the push-notification SDK (a push service is not rebuilt here): the builder takes
 * the app's settings and init() starts nothing.
 */
package unnamed;

import android.content.Context;

public final class PushNotifications {
    public enum DisplayOption { Notification }

    private PushNotifications() {
    }

    public static Builder startInit(Context context) {
        return new Builder();
    }

    public static final class Builder {
        public Builder autoPrompt(boolean autoPrompt) {
            return this;
        }

        public Builder inFocusDisplaying(DisplayOption option) {
            return this;
        }

        public Builder unsubscribeWhenDisabled(boolean unsubscribe) {
            return this;
        }

        public Builder filterOtherReceivers(boolean filter) {
            return this;
        }

        public void init() {
        }
    }
}
