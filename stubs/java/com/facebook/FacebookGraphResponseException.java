// Stand-in for the Facebook SDK's FacebookGraphResponseException (never thrown here: shares
// succeed).
package com.facebook;

public class FacebookGraphResponseException extends FacebookException {

    private final GraphResponse graphResponse;

    public FacebookGraphResponseException(GraphResponse graphResponse, String message) {
        super(message);
        this.graphResponse = graphResponse;
    }

    public GraphResponse getGraphResponse() {
        return graphResponse;
    }
}
