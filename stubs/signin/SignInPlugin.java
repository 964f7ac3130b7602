// Stand-in for the sign-in plugin's delegate (Java, so that its pending call reads as a platform type).
package signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import pigeon.HostMessages;

public class SignInPlugin {
    public static class Pending {
        public final String method;
        public final HostMessages.Result result;

        Pending(String method, HostMessages.Result result) {
            this.method = method;
            this.result = result;
        }
    }

    public static class Delegate {
        public final Context context;
        public final Activity activity;
        public Pending pending;

        public Delegate(Context context, Activity activity) {
            this.context = context;
            this.activity = activity;
        }

        /**
         * This stub keeps only the method name and boolResult and ignores the other results and
         * data, whereas the plugin's delegate stores all of them in its pending operation.
         */
        public void checkAndSetPending(String method, Object signInResult, Object voidResult,
                HostMessages.Result boolResult, Object stringResult, Object data) {
            if (pending != null) {
                throw new IllegalStateException("Concurrent operations detected: " + pending.method + ", " + method);
            }
            pending = new Pending(method, boolResult);
        }

        public void finishWithError(String code, String message) {
            pending.result.error(new HostMessages.ChannelError(null, code, message));
            pending = null;
        }

        /** The result of the scope request answers the pending call. */
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode != 53295) return false;
            if (pending != null) {
                pending.result.success(resultCode == Activity.RESULT_OK);
                pending = null;
            }
            return true;
        }
    }
}
