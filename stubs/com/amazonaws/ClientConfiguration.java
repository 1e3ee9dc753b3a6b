// Stand-in for the AWS SDK's ClientConfiguration: the HTTP settings the S3 stand-in client uses.
package com.amazonaws;

public class ClientConfiguration {
    private Protocol protocol = Protocol.HTTPS;
    private int socketTimeout = 15000;
    private int connectionTimeout = 15000;
    private int maxConnections = 10;

    public void setProtocol(Protocol protocol) { this.protocol = protocol; }
    public Protocol getProtocol() { return protocol; }
    public void setSocketTimeout(int socketTimeout) { this.socketTimeout = socketTimeout; }
    public int getSocketTimeout() { return socketTimeout; }
    public void setConnectionTimeout(int connectionTimeout) { this.connectionTimeout = connectionTimeout; }
    public int getConnectionTimeout() { return connectionTimeout; }
    public void setMaxConnections(int maxConnections) { this.maxConnections = maxConnections; }
    public int getMaxConnections() { return maxConnections; }
}
