/*
 * Counts the fixed-size slices an upload is cut into, a partial tail counting as one slice.
 */
package core.app.net;

/**
 * 证据文件分片上传的切分规则：每片 2 MB（2097152 字节），最后一片放余下的字节。
 */
public final class FileSlicer {

    /** 每个分片的字节数 */
    public static final long SLICE_SIZE = 2097152L;

    private FileSlicer() {
    }

    /**
     * 文件按 {@link #SLICE_SIZE} 切成的片数，不足一片的尾部也算一片；空文件为 0 片。
     * 例如 5 MB 的文件得 3 片（2 MB、2 MB、1 MB）。
     */
    public static int sliceCount(long totalLength) {
        if (totalLength <= 0) {
            return 0;
        }
        // Adding SLICE_SIZE - 1 rounds up: 2097152 bytes give 1 slice, 2097153 give 2.
        return (int) ((totalLength + SLICE_SIZE - 1) / SLICE_SIZE);
    }
}
