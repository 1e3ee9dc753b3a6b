package com.dordanor.Utilities;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A map whose entries each weigh something (1 unless given). Reading or adding an entry makes it
 * the most recent; while the total weight is above the maximum, the least recent entries go.
 * Entries leaving through eviction, delete or clear are handed to the cleanup handler; dequeue
 * takes the most recent entry out without it.
 */
public class WeightedCache<K, V> implements AbstractQueue.Dequeue<V> {
    public interface CleanupHandler<K, V> {
        void cleanup(K key, V value, Number weight);
    }

    private final LinkedHashMap<K, V> values = new LinkedHashMap<>(16, 0.75f, true);
    private final Map<K, Number> weights = new LinkedHashMap<>();
    private double totalWeight;
    private double maxWeight = Double.MAX_VALUE;
    private CleanupHandler<K, V> cleanupHandler;

    public void setCleanupHandler(CleanupHandler<K, V> handler) {
        cleanupHandler = handler;
    }

    public void setMaxWeight(Number maxWeight) {
        this.maxWeight = maxWeight.doubleValue();
        trim();
    }

    public int size() {
        return values.size();
    }

    public boolean contains(K key) {
        return values.containsKey(key);
    }

    public V get(K key) {
        return values.get(key);
    }

    public void add(K key, V value) {
        add(key, value, 1);
    }

    public void add(K key, V value, Number weight) {
        V old = values.remove(key);
        Number oldWeight = weights.remove(key);
        if (oldWeight != null) {
            totalWeight -= oldWeight.doubleValue();
        }
        if (old != null && old != value && cleanupHandler != null) {
            cleanupHandler.cleanup(key, old, oldWeight);
        }
        values.put(key, value);
        weights.put(key, weight);
        totalWeight += weight.doubleValue();
        trim();
    }

    /**
     * Replaces the value and weight of a key already there (a missing key is added).
     */
    public void updateValue(K key, V value, Number weight) {
        Number oldWeight = weights.put(key, weight);
        if (oldWeight != null) {
            totalWeight -= oldWeight.doubleValue();
        }
        totalWeight += weight.doubleValue();
        values.put(key, value);
        trim();
    }

    public void delete(K key) {
        V value = values.remove(key);
        Number weight = weights.remove(key);
        if (weight != null) {
            totalWeight -= weight.doubleValue();
        }
        if (value != null && cleanupHandler != null) {
            cleanupHandler.cleanup(key, value, weight);
        }
    }

    /**
     * Takes out the most recent entry, or null when empty; no cleanup.
     */
    public V dequeue() {
        K last = null;
        for (K key : values.keySet()) {
            last = key;
        }
        if (last == null) {
            return null;
        }
        Number weight = weights.remove(last);
        if (weight != null) {
            totalWeight -= weight.doubleValue();
        }
        return values.remove(last);
    }

    public List<K> allKeys() {
        return new ArrayList<>(values.keySet());
    }

    public List<V> allValues() {
        return new ArrayList<>(values.values());
    }

    public void clear() {
        List<K> keys = allKeys();
        for (K key : keys) {
            delete(key);
        }
        totalWeight = 0;
    }

    private void trim() {
        while (totalWeight > maxWeight && !values.isEmpty()) {
            delete(values.keySet().iterator().next());
        }
    }
}
