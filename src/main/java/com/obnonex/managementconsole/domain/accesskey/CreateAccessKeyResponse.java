package com.obnonex.managementconsole.domain.accesskey;

/**
 * Response class for creating an Access Key, which
 * also includes the secret key.
 */
public class CreateAccessKeyResponse {

    /**
     * Holds the secret next to the entity because the entity hides it from JSON; this is the only
     * response shown here that carries the secret.
     */
    private final AccessKey accessKey;
    private final String secretKey;

    /**
     * Constructor for CreateAccessKeyResponse
     * @param accessKey the access key
     * @param secretKey the secret key
     */
    public CreateAccessKeyResponse(AccessKey accessKey, String secretKey) {
        this.accessKey = accessKey;
        this.secretKey = secretKey;
    }

    /**
     * Get the access key
     * @return the access key
     */
    public AccessKey getAccessKey() {
        return accessKey;
    }

    /**
     * Get the secret key
     * @return the secret key
     */
    public String getSecretKey() {
        return secretKey;
    }

}
