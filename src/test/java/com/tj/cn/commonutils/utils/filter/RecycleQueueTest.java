package com.tj.cn.commonutils.utils.filter;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RecycleQueueTest {

    @Test
    public void spikeIsDampedAndOldSamplesLeave() {
        RecycleQueue queue = new RecycleQueue(5, 3);
        // Fewer than 3 samples: plain mean.
        assertEquals(2f, queue.autoFilter(2f), 1e-6);
        assertEquals(3f, queue.autoFilter(4f), 1e-6);
        // From 3 samples on, the highest and lowest are dropped: 2,4,3 -> 3; 2,4,3,30 -> 3.5.
        assertEquals(3f, queue.autoFilter(3f), 1e-6);
        assertEquals(3.5f, queue.autoFilter(30f), 1e-6);
        // Only the last 5 count: 2 and 4 leave, 3,30,3,3,3 -> 3.
        queue.autoFilter(3f);
        queue.autoFilter(3f);
        assertEquals(3f, queue.autoFilter(3f), 1e-6);
    }
}
