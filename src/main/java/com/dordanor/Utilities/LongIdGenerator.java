package com.dordanor.Utilities;

import java.util.HashMap;

/**
 * Stable ids for keys: the first key asked for gets 0, each new key the next number, and a key
 * asked for again gets the id it was given before.
 */
public class LongIdGenerator {
    private final HashMap<String, Long> mIds = new HashMap<>();

    public long getId(String key) {
        Long id = mIds.get(key);
        if (id == null) {
            id = (long) mIds.size();
            mIds.put(key, id);
        }
        return id;
    }
}
