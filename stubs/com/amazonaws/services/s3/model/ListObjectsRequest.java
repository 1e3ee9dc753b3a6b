// Stand-in for the AWS SDK's ListObjectsRequest (the first listing version: marker = start after key).
package com.amazonaws.services.s3.model;

public class ListObjectsRequest {
    private String bucketName;
    private String prefix;
    private String delimiter;
    private Integer maxKeys;
    private String marker;

    public ListObjectsRequest withBucketName(String bucketName) { this.bucketName = bucketName; return this; }
    public ListObjectsRequest withPrefix(String prefix) { this.prefix = prefix; return this; }
    public ListObjectsRequest withDelimiter(String delimiter) { this.delimiter = delimiter; return this; }
    public ListObjectsRequest withMaxKeys(Integer maxKeys) { this.maxKeys = maxKeys; return this; }
    public String getBucketName() { return bucketName; }
    public String getPrefix() { return prefix; }
    public String getDelimiter() { return delimiter; }
    public Integer getMaxKeys() { return maxKeys; }
    public String getMarker() { return marker; }
    public void setMarker(String marker) { this.marker = marker; }
}
