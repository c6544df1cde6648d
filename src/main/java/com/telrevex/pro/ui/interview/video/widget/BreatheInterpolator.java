/*
 * Maps animation progress to a breathing curve on a 6-unit timeline: a sine rise from 0 to 1 over
 * the first third, then a squared sine fall back to 0 over the remaining two thirds.
 */
package com.telrevex.pro.ui.interview.video.widget;

import android.animation.TimeInterpolator;

/***
 * 模拟呼吸动画的插值器
 */
public class BreatheInterpolator implements TimeInterpolator {
    @Override
    public float getInterpolation(float input) {
        float x = input * 6.0F;
        float pi = 3.1416F;
        float totalTime = 6;
        //第一个周期
        float sinWaveCycleStart = 0;
        float sinWaveCycle1TimeCost = totalTime * 0.33333334F;
        float sinWaveCycle1End = (1 - 0.6666666F) * totalTime;

        float sinWaveCycle1HalfTime = sinWaveCycle1TimeCost / 2F;

        if (x >= sinWaveCycleStart && x < sinWaveCycle1End) {
            // For example, x=0 gives about 0, x=1 gives about 0.5, and x approaching 2 gives about
            // 1.
            return (float) ((Math.sin((pi / sinWaveCycle1TimeCost) * (x - sinWaveCycle1HalfTime - sinWaveCycleStart)) * 0.5) + 0.5);
        }

        //第二个周期
        float sinWaveCycle2TimeCost = 0.6666666F * totalTime;

        float sinWaveCycle2Offset = 2.6666667F * totalTime / 2F;

        if (x >= sinWaveCycle1End && x < 6) {
            // The offset of 8 puts the sine at its peak when x=2. At x=4 the base is 0.5, which
            // squares to 0.25, so the fall lingers near zero.
            return (float) Math.pow((Math.sin((pi / sinWaveCycle2TimeCost) * (x - sinWaveCycle2Offset - sinWaveCycleStart)) * 0.5 + 0.5), 2.0);
        }

        return 0;
    }
}
