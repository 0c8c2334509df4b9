// Stand-in for the Facebook SDK's CallbackManager: the stand-in sign-in and share dialog answer
// their callbacks at once, so no activity result is ever waited for.
package com.facebook;

import android.content.Intent;

public final class CallbackManager {

    private CallbackManager() {
    }

    public static final class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
