// Stand-in for the AWS SDK's ObjectMetadata: the headers sent with an object and read back from it.
package com.amazonaws.services.s3.model;

import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

public class ObjectMetadata {
    private final Map<String, Object> metadata = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);

    public void setHeader(String key, Object value) {
        metadata.put(key, value);
    }

    public Map<String, Object> getRawMetadata() {
        return metadata;
    }

    public Date getLastModified() {
        return (Date) metadata.get("Last-Modified");
    }

    public long getContentLength() {
        Object length = metadata.get("Content-Length");
        return length == null ? 0L : ((Number) length).longValue();
    }
}
