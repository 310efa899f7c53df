// Stand-in for Firebase Instance ID: Google's push-token server can't be had here.
// It makes the token on the device (a random id, kept for the life of the process) and hands it
// back through a completed play-services Task, so that the app's own path (onSuccess ->
// sendRegistrationToServer) registers it with the app's push server.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public final class FirebaseInstanceId {
	private static FirebaseInstanceId sInstance;
	private final String mId = UUID.randomUUID().toString().replace("-", "");
	private final String mToken = mId.substring(0, 11) + ":" + UUID.randomUUID().toString().replace("-", "");

	public static synchronized FirebaseInstanceId getInstance() {
		if (sInstance == null) sInstance = new FirebaseInstanceId();
		return sInstance;
	}

	public Task<InstanceIdResult> getInstanceId() {
		return Tasks.forResult(new InstanceIdResult() {
			@Override
			public String getId() {
				return mId;
			}

			@Override
			public String getToken() {
				return mToken;
			}
		});
	}
}
