// Stand-in for the AWS SDK's RequestHandler2: hooks the S3 stand-in client calls around each request.
package com.amazonaws.handlers;

import com.amazonaws.Request;
import com.amazonaws.Response;

public abstract class RequestHandler2 {
    public void beforeRequest(Request<?> request) {
    }

    public void afterResponse(Request<?> request, Response<?> response) {
    }

    public void afterError(Request<?> request, Response<?> response, Exception e) {
    }
}
