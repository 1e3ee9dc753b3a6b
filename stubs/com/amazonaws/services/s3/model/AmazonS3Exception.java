// Stand-in for the AWS SDK's AmazonS3Exception: an error answer of the S3 stand-in.
package com.amazonaws.services.s3.model;

import com.amazonaws.AmazonClientException;

public class AmazonS3Exception extends AmazonClientException {
    private final String errorCode;
    private final int statusCode;

    public AmazonS3Exception(String message, String errorCode, int statusCode) {
        super(message);
        this.errorCode = errorCode;
        this.statusCode = statusCode;
    }

    public String getErrorCode() { return errorCode; }
    public int getStatusCode() { return statusCode; }
}
