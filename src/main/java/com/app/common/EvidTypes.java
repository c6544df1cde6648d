/*
 * Integer constants for evidence kinds; the source-retention IntDef lets lint check that values
 * marked @EvidTypes.Type come from these three, and leaves no trace at runtime.
 */
package com.app.common;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Kinds of evidence the pay tip screen charges for.
 */
public final class EvidTypes {

    /** Call recording (通话录音). */
    public static final int CALL_RECORD = 300;
    /** Live video push (手机直播录像). */
    public static final int LIVE_PUSH = 351;
    /** Saving taken evidence (存证). */
    public static final int SAVE_EVIDENCE = 370;

    @IntDef({CALL_RECORD, LIVE_PUSH, SAVE_EVIDENCE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
    }

    private EvidTypes() {
    }
}
