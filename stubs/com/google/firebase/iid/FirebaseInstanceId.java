// Stand-in for Firebase's FirebaseInstanceId (not served here). There is no Firebase server, so a
// token is never fetched: the task completes unsuccessfully.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public Task<InstanceIdResult> getInstanceId() {
        return new Task<InstanceIdResult>(null);
    }
}
