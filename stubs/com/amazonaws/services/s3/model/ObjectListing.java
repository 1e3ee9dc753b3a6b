// Stand-in for the AWS SDK's ObjectListing: one page of a bucket listing (first listing version).
package com.amazonaws.services.s3.model;

import java.util.ArrayList;
import java.util.List;

public class ObjectListing {
    private final List<S3ObjectSummary> objectSummaries = new ArrayList<S3ObjectSummary>();
    private final List<String> commonPrefixes = new ArrayList<String>();
    private boolean truncated;
    private String nextMarker;
    private ListObjectsRequest request;

    /** The request this page answers (bucket, prefix, delimiter, page size). */
    public String getBucketName() { return request.getBucketName(); }
    public String getPrefix() { return request.getPrefix(); }
    public String getDelimiter() { return request.getDelimiter(); }
    public Integer getMaxKeys() { return request.getMaxKeys(); }
    public void setRequest(ListObjectsRequest request) { this.request = request; }

    public List<S3ObjectSummary> getObjectSummaries() { return objectSummaries; }
    public List<String> getCommonPrefixes() { return commonPrefixes; }
    public boolean isTruncated() { return truncated; }
    public void setTruncated(boolean truncated) { this.truncated = truncated; }
    public String getNextMarker() { return nextMarker; }
    public void setNextMarker(String nextMarker) { this.nextMarker = nextMarker; }
}
