/*
 * Stores a key id, secret key and session token in public fields, and the AWS SDK's
 * session-credential getters return each one unchanged.
 */
package unnamed;

import com.amazonaws.auth.AWSSessionCredentials;

/**
 * The temporary S3 credentials the server hands out (GetTemporaryCredentials, CreateUser,
 * CreateAccessToken).
 */
public final class AwsCredentials implements AWSSessionCredentials {
    /**
     * Nothing checks these fields, so each getter returns null until its field is assigned.
     */
    public String accessKeyId;
    public String secretAccessKey;
    public String sessionToken;

    @Override
    public final String getAWSAccessKeyId() {
        return accessKeyId;
    }

    @Override
    public final String getAWSSecretKey() {
        return secretAccessKey;
    }

    @Override
    public final String getSessionToken() {
        return sessionToken;
    }
}
