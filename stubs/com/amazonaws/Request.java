// Stand-in for the AWS SDK's Request: the method and object path of one S3 stand-in request.
package com.amazonaws;

public class Request<T> {
    private final String httpMethod;
    private final String resourcePath;

    public Request(String httpMethod, String resourcePath) {
        this.httpMethod = httpMethod;
        this.resourcePath = resourcePath;
    }

    public String getHttpMethod() { return httpMethod; }
    public String getResourcePath() { return resourcePath; }
}
