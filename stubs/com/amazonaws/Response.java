// Stand-in for the AWS SDK's Response: the HTTP status of one S3 stand-in request.
package com.amazonaws;

public class Response<T> {
    private final int statusCode;

    public Response(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() { return statusCode; }
}
