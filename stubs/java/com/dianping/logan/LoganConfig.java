// Stand-in for Meituan Logan: where and how long logs are kept, and the AES key and IV of the log files.
package com.dianping.logan;

public class LoganConfig {
    /**
     * Stored but never read by this stub; Logan itself keeps its mmap write cache in this
     * directory.
     */
    String cachePath;
    String path;
    long maxFile = 10 * 1024 * 1024L;
    long day = 7;
    byte[] encryptKey16;
    byte[] encryptIv16;

    public static final class Builder {
        private final LoganConfig config = new LoganConfig();

        public Builder setCachePath(String cachePath) {
            config.cachePath = cachePath;
            return this;
        }

        public Builder setPath(String path) {
            config.path = path;
            return this;
        }

        public Builder setMaxFile(long maxFileBytes) {
            config.maxFile = maxFileBytes;
            return this;
        }

        public Builder setDay(long days) {
            config.day = days;
            return this;
        }

        public Builder setEncryptKey16(byte[] key) {
            config.encryptKey16 = key;
            return this;
        }

        public Builder setEncryptIV16(byte[] iv) {
            config.encryptIv16 = iv;
            return this;
        }

        public LoganConfig build() {
            return config;
        }
    }
}
