package com.valdanor.router;

import android.net.Uri;
import android.os.Bundle;

/**
 * The address a route is asked for, and the extras that go to the page it opens.
 */
public class RouteRequest {
    private final Uri uri;
    private Bundle extras;

    public RouteRequest(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public Bundle getExtras() {
        return extras;
    }

    public void setExtras(Bundle extras) {
        this.extras = extras;
    }
}
