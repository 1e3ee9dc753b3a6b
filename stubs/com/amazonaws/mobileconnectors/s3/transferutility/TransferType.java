// Stand-in for the AWS SDK's TransferType.
package com.amazonaws.mobileconnectors.s3.transferutility;

public enum TransferType {
    UPLOAD,
    DOWNLOAD,
    ANY;

    boolean matches(TransferType type) {
        return this == ANY || this == type;
    }
}
