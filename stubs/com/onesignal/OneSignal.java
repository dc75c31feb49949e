// Stand-in for the OneSignal push SDK, which no reachable registry serves: it only keeps
// the settings MasterApplication starts it with. No notification is ever received.
package com.onesignal;

import android.content.Context;

public class OneSignal {

    public enum OSInFocusDisplayOption { Notification }

    /** The settings of the last init(), or null before it. */
    public static Builder started;

    public static Builder startInit(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        public final Context context;
        public OSInFocusDisplayOption displayOption;
        public boolean a;

        Builder(Context context) {
            this.context = context;
        }

        public Builder inFocusDisplaying(OSInFocusDisplayOption displayOption) {
            this.displayOption = displayOption;
            return this;
        }

        /** A flag under the name the app calls it by; kept, not acted on. */
        public Builder a(boolean flag) {
            a = flag;
            return this;
        }

        public void init() {
            started = this;
        }
    }
}
