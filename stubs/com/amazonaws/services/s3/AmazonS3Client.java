// Stand-in for the AWS SDK's S3 client: path-style HTTP calls to an S3-like endpoint (the stand-in
// server's bucket folders), signed with the provider's temporary credentials.
package com.amazonaws.services.s3;

import com.amazonaws.AmazonClientException;
import com.amazonaws.ClientConfiguration;
import com.amazonaws.Request;
import com.amazonaws.Response;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.auth.AWSSessionCredentials;
import com.amazonaws.handlers.RequestHandler2;
import com.amazonaws.services.s3.model.AmazonS3Exception;
import com.amazonaws.services.s3.model.DeleteObjectRequest;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.ListObjectsV2Request;
import com.amazonaws.services.s3.model.ListObjectsV2Result;
import com.amazonaws.services.s3.model.ListObjectsRequest;
import com.amazonaws.services.s3.model.ObjectListing;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.amazonaws.util.IOUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class AmazonS3Client {
    private final AWSCredentialsProvider credentialsProvider;
    private final ClientConfiguration configuration;
    private final List<RequestHandler2> requestHandlers = new CopyOnWriteArrayList<RequestHandler2>();
    private String endpoint;

    public AmazonS3Client(AWSCredentialsProvider credentialsProvider, ClientConfiguration configuration) {
        this.credentialsProvider = credentialsProvider;
        this.configuration = configuration;
        this.endpoint = System.getProperty("aws.s3.endpoint", "https://s3.amazonaws.com");
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public void addRequestHandler(RequestHandler2 handler) {
        requestHandlers.add(handler);
    }

    public ListObjectsV2Result listObjectsV2(ListObjectsV2Request request) {
        StringBuilder query = new StringBuilder("?list-type=2");
        appendParam(query, "prefix", request.getPrefix());
        appendParam(query, "delimiter", request.getDelimiter());
        appendParam(query, "max-keys", request.getMaxKeys() == null ? null : String.valueOf(request.getMaxKeys()));
        appendParam(query, "continuation-token", request.getContinuationToken());
        HttpURLConnection connection = execute("GET", request.getBucketName(), null, query.toString(), null);
        try {
            JSONObject json = new JSONObject(IOUtils.toString(connection.getInputStream()));
            ListObjectsV2Result result = new ListObjectsV2Result();
            JSONArray contents = json.optJSONArray("Contents");
            for (int i = 0; contents != null && i < contents.length(); i++) {
                JSONObject item = contents.getJSONObject(i);
                S3ObjectSummary summary = new S3ObjectSummary();
                summary.setBucketName(request.getBucketName());
                summary.setKey(item.getString("Key"));
                summary.setSize(item.optLong("Size"));
                summary.setLastModified(new Date(item.getLong("LastModified")));
                result.getObjectSummaries().add(summary);
            }
            JSONArray prefixes = json.optJSONArray("CommonPrefixes");
            for (int i = 0; prefixes != null && i < prefixes.length(); i++) {
                result.getCommonPrefixes().add(prefixes.getString(i));
            }
            result.setTruncated(json.optBoolean("IsTruncated"));
            result.setNextContinuationToken(json.optString("NextContinuationToken", null));
            return result;
        } catch (Exception e) {
            throw new AmazonClientException("Unable to parse listing: " + e.getMessage(), e);
        } finally {
            connection.disconnect();
        }
    }

    /** The first listing version: the marker is the key the page starts after. */
    public ObjectListing listObjects(ListObjectsRequest request) {
        ListObjectsV2Request v2 = new ListObjectsV2Request();
        v2.setBucketName(request.getBucketName());
        v2.setPrefix(request.getPrefix());
        v2.setDelimiter(request.getDelimiter());
        v2.setMaxKeys(request.getMaxKeys());
        v2.setContinuationToken(request.getMarker());
        ListObjectsV2Result page = listObjectsV2(v2);
        ObjectListing listing = new ObjectListing();
        listing.getObjectSummaries().addAll(page.getObjectSummaries());
        listing.getCommonPrefixes().addAll(page.getCommonPrefixes());
        listing.setTruncated(page.isTruncated());
        listing.setNextMarker(page.getNextContinuationToken());
        listing.setRequest(request);
        return listing;
    }

    /** The page after previous, of the same listing. */
    public ObjectListing listNextBatchOfObjects(ObjectListing previous) {
        ListObjectsRequest next = new ListObjectsRequest()
                .withBucketName(previous.getBucketName())
                .withPrefix(previous.getPrefix())
                .withDelimiter(previous.getDelimiter())
                .withMaxKeys(previous.getMaxKeys());
        next.setMarker(previous.getNextMarker());
        return listObjects(next);
    }

    /** Copies an object: fetched to a temporary file, then put under the new key. */
    public void copyObject(String sourceBucketName, String sourceKey, String destinationBucketName, String destinationKey) {
        File temp = null;
        try {
            temp = File.createTempFile("s3copy", null);
            ObjectMetadata metadata = getObject(new GetObjectRequest(sourceBucketName, sourceKey), temp);
            try (InputStream in = new java.io.FileInputStream(temp)) {
                putObject(destinationBucketName, destinationKey, in, metadata);
            }
        } catch (IOException e) {
            throw new AmazonClientException("Unable to copy " + sourceKey + ": " + e.getMessage(), e);
        } finally {
            if (temp != null) {
                temp.delete();
            }
        }
    }

    public void deleteObject(DeleteObjectRequest request) {
        execute("DELETE", request.getBucketName(), request.getKey(), "", null).disconnect();
    }

    public ObjectMetadata getObjectMetadata(String bucketName, String key) {
        HttpURLConnection connection = execute("HEAD", bucketName, key, "", null);
        try {
            return readMetadata(connection);
        } finally {
            connection.disconnect();
        }
    }

    public void putObject(String bucketName, String key, InputStream input, ObjectMetadata metadata) {
        HttpURLConnection connection = execute("PUT", bucketName, key, "", new Object[]{input, metadata});
        connection.disconnect();
    }

    public ObjectMetadata getObject(GetObjectRequest request, File destinationFile) {
        HttpURLConnection connection = execute("GET", request.getBucketName(), request.getKey(), "", null);
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(destinationFile)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return readMetadata(connection);
        } catch (IOException e) {
            throw new AmazonClientException("Unable to execute HTTP request: " + e.getMessage(), e);
        } finally {
            connection.disconnect();
        }
    }

    private static void appendParam(StringBuilder query, String name, String value) {
        if (value == null) {
            return;
        }
        try {
            query.append('&').append(name).append('=').append(URLEncoder.encode(value, "UTF-8"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static ObjectMetadata readMetadata(HttpURLConnection connection) {
        ObjectMetadata metadata = new ObjectMetadata();
        metadata.setHeader("Last-Modified", new Date(connection.getLastModified()));
        metadata.setHeader("Content-Length", connection.getContentLengthLong());
        String storageClass = connection.getHeaderField("x-amz-storage-class");
        if (storageClass != null) {
            metadata.setHeader("x-amz-storage-class", storageClass);
        }
        return metadata;
    }

    /** Sends one request; body is {InputStream, ObjectMetadata} for a PUT. Answers below 300 return the open connection. */
    private HttpURLConnection execute(String method, String bucket, String key, String query, Object[] body) {
        StringBuilder path = new StringBuilder("/").append(bucket);
        if (key != null) {
            for (String segment : key.split("/", -1)) {
                try {
                    path.append('/').append(URLEncoder.encode(segment, "UTF-8").replace("+", "%20"));
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        Request<Object> request = new Request<Object>(method, path.toString());
        for (RequestHandler2 handler : requestHandlers) {
            handler.beforeRequest(request);
        }
        HttpURLConnection connection = null;
        int status = 0;
        try {
            connection = (HttpURLConnection) new URL(endpoint + path + query).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(configuration.getConnectionTimeout());
            connection.setReadTimeout(configuration.getSocketTimeout());
            sign(connection, method, path.toString());
            if (body != null) {
                ObjectMetadata metadata = (ObjectMetadata) body[1];
                if (metadata != null) {
                    for (Map.Entry<String, Object> header : metadata.getRawMetadata().entrySet()) {
                        connection.setRequestProperty(header.getKey(), String.valueOf(header.getValue()));
                    }
                }
                connection.setDoOutput(true);
                connection.setChunkedStreamingMode(65536);
                try (OutputStream out = connection.getOutputStream(); InputStream in = (InputStream) body[0]) {
                    byte[] buf = new byte[65536];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                    }
                }
            }
            status = connection.getResponseCode();
        } catch (IOException e) {
            AmazonClientException error = new AmazonClientException("Unable to execute HTTP request: " + e.getMessage(), e);
            for (RequestHandler2 handler : requestHandlers) {
                handler.afterError(request, null, error);
            }
            if (connection != null) {
                connection.disconnect();
            }
            throw error;
        }
        Response<Object> response = new Response<Object>(status);
        if (status >= 300) {
            String code = "HTTP" + status;
            String message = "Status " + status;
            try {
                InputStream err = connection.getErrorStream();
                if (err != null) {
                    JSONObject json = new JSONObject(IOUtils.toString(err));
                    code = json.optString("Code", code);
                    message = json.optString("Message", message);
                }
            } catch (Exception ignored) {
            }
            connection.disconnect();
            AmazonS3Exception error = new AmazonS3Exception(message, code, status);
            for (RequestHandler2 handler : requestHandlers) {
                handler.afterError(request, response, error);
            }
            throw error;
        }
        for (RequestHandler2 handler : requestHandlers) {
            handler.afterResponse(request, response);
        }
        return connection;
    }

    /** "AWS keyId:signature": HMAC-SHA1 of "METHOD\npath" with the secret key, plus the session token. */
    private void sign(HttpURLConnection connection, String method, String path) {
        AWSCredentials credentials = credentialsProvider.getCredentials();
        if (credentials == null || credentials.getAWSAccessKeyId() == null || credentials.getAWSSecretKey() == null) {
            return;
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(credentials.getAWSSecretKey().getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            byte[] signature = mac.doFinal((method + "\n" + path).getBytes(StandardCharsets.UTF_8));
            connection.setRequestProperty("Authorization", "AWS " + credentials.getAWSAccessKeyId() + ":"
                    + Base64.getEncoder().encodeToString(signature));
        } catch (Exception e) {
            throw new AmazonClientException("Unable to sign request: " + e.getMessage(), e);
        }
        if (credentials instanceof AWSSessionCredentials) {
            connection.setRequestProperty("x-amz-security-token", ((AWSSessionCredentials) credentials).getSessionToken());
        }
    }
}
