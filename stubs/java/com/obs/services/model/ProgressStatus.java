// Stand-in for Huawei OBS SDK: how far a transfer is.
package com.obs.services.model;

public class ProgressStatus {
    private final long transferred;
    private final long total;

    public ProgressStatus(long transferred, long total) {
        this.transferred = transferred;
        this.total = total;
    }

    public long getTransferredBytes() {
        return transferred;
    }

    public long getTotalBytes() {
        return total;
    }

    public int getTransferPercentage() {
        return total <= 0 ? 100 : (int) (transferred * 100 / total);
    }
}
