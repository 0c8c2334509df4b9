/*
 * Holds values that ServiceClient.registerDevice parses from the DeviceId and Expiration response
 * fields.
 */
package app.speedtest.data;

public class RegistrationResult {
    public long deviceId;

    public long expiration;
}
