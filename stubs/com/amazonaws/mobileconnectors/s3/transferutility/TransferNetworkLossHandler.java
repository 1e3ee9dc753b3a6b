// Stand-in for the AWS SDK's TransferNetworkLossHandler: one per process; transfers here do not pause on network loss.
package com.amazonaws.mobileconnectors.s3.transferutility;

import android.content.Context;

public class TransferNetworkLossHandler {
    private static TransferNetworkLossHandler instance;
    private final Context context;

    private TransferNetworkLossHandler(Context context) {
        this.context = context;
    }

    public static synchronized TransferNetworkLossHandler getInstance(Context context) {
        if (instance == null) {
            instance = new TransferNetworkLossHandler(context.getApplicationContext());
        }
        return instance;
    }
}
