// Stand-in for the AWS SDK's S3ObjectSummary.
package com.amazonaws.services.s3.model;

import java.util.Date;

public class S3ObjectSummary {
    private String bucketName;
    private String key;
    private long size;
    private Date lastModified;

    public String getBucketName() { return bucketName; }
    public void setBucketName(String bucketName) { this.bucketName = bucketName; }
    public String getKey() { return key; }
    public void setKey(String key) { this.key = key; }
    public long getSize() { return size; }
    public void setSize(long size) { this.size = size; }
    public Date getLastModified() { return lastModified; }
    public void setLastModified(Date lastModified) { this.lastModified = lastModified; }
}
