// Stand-in for the AWS SDK's Protocol.
package com.amazonaws;

public enum Protocol {
    HTTP,
    HTTPS
}
