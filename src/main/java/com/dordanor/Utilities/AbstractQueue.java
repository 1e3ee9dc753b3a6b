package com.dordanor.Utilities;

/**
 * Queue roles shared by the pools: a Dequeue hands out its entries one at a time.
 */
public abstract class AbstractQueue {
    public interface Dequeue<T> {
        /** Takes the next entry out, or null when there is none. */
        T dequeue();
    }
}
