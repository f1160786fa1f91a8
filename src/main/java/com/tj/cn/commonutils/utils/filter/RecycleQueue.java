package com.tj.cn.commonutils.utils.filter;

import java.util.ArrayDeque;

/**
 * Smooths a stream of samples over the last size samples. Until minCount samples are held the
 * plain mean is returned; from then on the highest and the lowest sample are dropped and the rest
 * averaged (minCount must be at least 3), so a single spike does not reach the output.
 * Example (5, 3): 3, 3, 3, 3, 30 gives 3.
 */
public class RecycleQueue {

    private final int size;
    private final int minCount;
    private final ArrayDeque<Float> queue = new ArrayDeque<>();

    public RecycleQueue(int size, int minCount) {
        this.size = size;
        this.minCount = minCount;
    }

    /**
     * Adds value (dropping the oldest when full) and returns the smoothed value.
     */
    public synchronized float autoFilter(float value) {
        if (queue.size() >= size) {
            queue.poll();
        }
        queue.add(value);
        float sum = 0;
        float max = -Float.MAX_VALUE;
        float min = Float.MAX_VALUE;
        for (float f : queue) {
            sum += f;
            max = Math.max(max, f);
            min = Math.min(min, f);
        }
        if (queue.size() < minCount) {
            return sum / queue.size();
        }
        return (sum - max - min) / (queue.size() - 2);
    }
}
