// Stand-in for the AWS SDK's DeleteObjectRequest.
package com.amazonaws.services.s3.model;

public class DeleteObjectRequest {
    private String bucketName;
    private String key;

    public DeleteObjectRequest() {
    }

    public DeleteObjectRequest(String bucketName, String key) {
        this.bucketName = bucketName;
        this.key = key;
    }

    public String getBucketName() { return bucketName; }
    public void setBucketName(String bucketName) { this.bucketName = bucketName; }
    public String getKey() { return key; }
    public void setKey(String key) { this.key = key; }
}
