package edu.neu.mhealthformat.actigraph.utils;

/**
 * Splits a span of milliseconds into a number of whole steps that add up to exactly that span,
 * over and over: 1000 ms at 30 Hz gives 33, 33, 34, 33, 33, 34, ...
 */
public class TimestampHelper {
    private final int total;
    private final int count;
    private int index = 0;

    public TimestampHelper(int total, int count) {
        this.total = total;
        this.count = count;
    }

    public long next() {
        long step = (long) total * (index + 1) / count - (long) total * index / count;
        index = (index + 1) % count;
        return step;
    }
}
