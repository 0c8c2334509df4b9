// Stand-in for the Facebook SDK's LoginResult (the code reads the token from AccessToken).
package com.facebook.login;

public final class LoginResult {
}
