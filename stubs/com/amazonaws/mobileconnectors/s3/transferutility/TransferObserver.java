// Stand-in for the AWS SDK's TransferObserver: the record of one upload or download.
package com.amazonaws.mobileconnectors.s3.transferutility;

import java.io.File;

public class TransferObserver {
    private final int id;
    private final TransferType type;
    private final String bucket;
    private final String key;
    private final File file;
    volatile TransferState state = TransferState.WAITING;
    volatile long bytesTotal;
    volatile long bytesTransferred;
    volatile TransferListener listener;

    TransferObserver(int id, TransferType type, String bucket, String key, File file) {
        this.id = id;
        this.type = type;
        this.bucket = bucket;
        this.key = key;
        this.file = file;
    }

    public int getId() { return id; }
    public String getBucket() { return bucket; }
    public String getKey() { return key; }
    public String getAbsoluteFilePath() { return file.getAbsolutePath(); }
    public TransferState getState() { return state; }
    public long getBytesTotal() { return bytesTotal; }
    public long getBytesTransferred() { return bytesTransferred; }
    TransferType getType() { return type; }
    File getFile() { return file; }

    public void setTransferListener(TransferListener listener) {
        this.listener = listener;
    }

    public void cleanTransferListener() {
        this.listener = null;
    }
}
