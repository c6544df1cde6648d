// Stand-in for Huawei OBS SDK: told about transfer progress.
package com.obs.services.model;

public interface ProgressListener {
    void progressChanged(ProgressStatus status);
}
