package app.device.profile;

/**
 * Request passed to buildPayload.
 */
public interface ProfileRequest {
}
