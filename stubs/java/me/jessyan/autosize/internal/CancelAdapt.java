// Stand-in for AndroidAutoSize: marks an activity that AutoSize must not rescale.
package me.jessyan.autosize.internal;

public interface CancelAdapt {
}
