/* Stand-in for the Dropbox Core SDK v1 API object: it only holds the session (no cloud here). */
package com.dropbox.client2;

import com.dropbox.client2.android.AndroidAuthSession;

public class DropboxAPI<S extends AndroidAuthSession> {

    private final S session;

    public DropboxAPI(S session) {
        this.session = session;
    }

    public S getSession() {
        return session;
    }
}
