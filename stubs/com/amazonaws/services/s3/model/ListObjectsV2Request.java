// Stand-in for the AWS SDK's ListObjectsV2Request.
package com.amazonaws.services.s3.model;

public class ListObjectsV2Request {
    private String bucketName;
    private String prefix;
    private String delimiter;
    private Integer maxKeys;
    private String continuationToken;

    public String getBucketName() { return bucketName; }
    public void setBucketName(String bucketName) { this.bucketName = bucketName; }
    public String getPrefix() { return prefix; }
    public void setPrefix(String prefix) { this.prefix = prefix; }
    public String getDelimiter() { return delimiter; }
    public void setDelimiter(String delimiter) { this.delimiter = delimiter; }
    public Integer getMaxKeys() { return maxKeys; }
    public void setMaxKeys(Integer maxKeys) { this.maxKeys = maxKeys; }
    public String getContinuationToken() { return continuationToken; }
    public void setContinuationToken(String continuationToken) { this.continuationToken = continuationToken; }
}
