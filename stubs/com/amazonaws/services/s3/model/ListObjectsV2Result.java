// Stand-in for the AWS SDK's ListObjectsV2Result: one page of a bucket listing.
package com.amazonaws.services.s3.model;

import java.util.ArrayList;
import java.util.List;

public class ListObjectsV2Result {
    private final List<S3ObjectSummary> objectSummaries = new ArrayList<S3ObjectSummary>();
    private final List<String> commonPrefixes = new ArrayList<String>();
    private boolean truncated;
    private String nextContinuationToken;

    public List<S3ObjectSummary> getObjectSummaries() { return objectSummaries; }
    public List<String> getCommonPrefixes() { return commonPrefixes; }
    public boolean isTruncated() { return truncated; }
    public void setTruncated(boolean truncated) { this.truncated = truncated; }
    public String getNextContinuationToken() { return nextContinuationToken; }
    public void setNextContinuationToken(String token) { this.nextContinuationToken = token; }
}
