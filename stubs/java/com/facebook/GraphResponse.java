// Stand-in for the Facebook SDK's GraphResponse: the stand-in requests answer without error.
package com.facebook;

public final class GraphResponse {

    public FacebookRequestError getError() {
        return null;
    }
}
