/*
 * Maps object keys to int values with cuckoo hashing. Each key has three candidate slots: one from
 * the low hash bits, one from hash2 and one from hash3. A small stash placed after the main table
 * holds keys that repeated evictions could not place. put looks for an existing key first, then
 * fills a free candidate slot, and hands over to insertWithEviction only when all three slots are
 * taken. Crossing the threshold, or filling the stash, calls resize, which doubles the table and
 * reinserts every entry; get probes the same three slots and then the stash.
 */
package com.alvovel.mobile.util;

/**
 * 真正意义上的Key为Object,Value为int的Hash表
 * 
 * 
 */
public final class ObjectIntCuckooMap
{
    /**
     * The keys; the stash follows the first {@code capacity} slots.
     */
    private Object[]         keys;

    /**
     * Parallel to keys: the value for keys[i] sits at values[i], stash slots included, which is
     * why both arrays are always allocated with the same length.
     */
    private int[]            values;

    /**
     * The capacity of this map.
     */
    private int              capacity;

    /**
     * The current size of this map.
     */
    private int              size;

    /**
     * The shift applied before masking.
     */
    private int              hashShift;

    /**
     * The mask, a power of 2 minus 1.
     */
    private int              mask;

    /**
     * When {@code this.size} reaches the threshold, the {@code this.capacity}
     * is doubled.
     */
    private int              threshold;

    /**
     * The maximum number of evictions in
     * {@code insertWithEviction(Object, int, int, Object, int, Object, int, Object)}.
     */
    private int              pushLimit;

    /**
     * The number of stash slots after the main table, holding keys that could
     * not be placed by eviction.
     */
    private int              stashCapacity;

    /**
     * Size of current stash.
     */
    private int              stashSize;

    /**
     * The factor determines the workload of this map.
     */
    private float            loadFactor;

    /**
     * Largest allowed initial capacity.
     */
    private static final int MAX_INITIAL_PRIMITIVE_SIZE = 1 << 30;

    /**
     * Starting size for a new map.
     */
    private static final int DEFAULT_SIZE               = 32;

    /**
     * This value determines the resize threshold.
     */
    private static final float DEFAULT_LOADFACTOR       = 0.8F;

    private ObjectIntCuckooMap()
    {
        if (capacity > MAX_INITIAL_PRIMITIVE_SIZE)
        {
            throw new IllegalArgumentException("initialCapacity is too large: "
                    + DEFAULT_SIZE);
        }

        // With DEFAULT_SIZE 32 this gives threshold (int)(32 * 0.8) = 25, mask 31, hashShift 31 -
        // 5 = 26, stashCapacity max(3, ceil(ln 32 = 3.47) + 1) = 5 and pushLimit max(min(32, 32),
        // 5 / 4) = 32, so both arrays get 37 slots.
        capacity = MathUtils.nextPowerOfTwo(DEFAULT_SIZE);
        loadFactor = DEFAULT_LOADFACTOR;
        threshold = (int) (capacity * DEFAULT_LOADFACTOR);
        mask = capacity - 1;
        hashShift = 31 - Integer.numberOfTrailingZeros(capacity);
        stashCapacity = Math.max(3, (int) Math.ceil(Math.log(capacity)) + 1);
        pushLimit = Math.max(Math.min(capacity, 32), (int) Math.sqrt(capacity) / 4);

        keys = new Object[capacity + stashCapacity];
        values = new int[keys.length];
    }

    /* the argument is ignored */
    public ObjectIntCuckooMap(byte unused)
    {
        // Delegates to the private constructor, so every map starts at the default size.
        this();
    }

    /**
     * Second hash index: multiply, then fold the high bits down.
     */
    private int hash2(final long hash)
    {
        // The int hash is widened to long before the multiply, so the product keeps its high bits;
        // xoring in h >>> hashShift folds those bits down before the mask limits the index to
        // 0..capacity-1.
        long h = hash * -1262997959L;

        return (int) ((h ^ h >>> hashShift) & mask);
    }

    /**
     * Rehash everything and insert into new capacity map.
     * 
     * @param newCapacity
     *            double the capacity of old map.
     */
    private void resize(final int newCapacity)
    {
        // The old stash sits just after the old main table, so the copy loop must scan capacity +
        // stashSize slots to carry stash entries over as well.
        final int oldEndIndex = capacity + stashSize;

        capacity = newCapacity;
        threshold = (int) (newCapacity * loadFactor);
        mask = newCapacity - 1;
        hashShift = 31 - Integer.numberOfTrailingZeros(newCapacity);
        // For 64 slots this gives threshold 51, mask 63, hashShift 25, stashCapacity max(3,
        // ceil(ln 64 = 4.16)) = 5 and pushLimit max(32, 8 / 4) = 32.
        stashCapacity = Math.max(3, (int) Math.ceil(Math.log(newCapacity)));
        pushLimit = Math.max(Math.min(capacity, 32), (int) Math.sqrt(capacity) / 4);

        final Object[] oldKeyTable = keys;
        final int[] oldValueTable = values;

        keys = new Object[stashCapacity + newCapacity];
        values = new int[keys.length];

        // Both counts restart at zero and are rebuilt as each old entry is placed again.
        size = stashSize = 0;

        int index1, index2, index3;
        Object key1, key2, key3;

        // Each old entry follows the same order as put: the first free slot among its three
        // candidates, otherwise eviction.
        for (int i = 0, value, hash; i < oldEndIndex; i++)
        {
            if (oldKeyTable[i] == null)
            {
                continue;
            }

            value = oldValueTable[i];

            hash = oldKeyTable[i].hashCode();
            index1 = hash & mask;
            key1 = keys[index1];

            if (key1 == null)
            {
                keys[index1] = oldKeyTable[i];
                values[index1] = value;

                if (size++ >= threshold)
                {
                    resize(capacity << 1);
                }

                continue;
            }

            index2 = hash2(hash);
            key2 = keys[index2];

            if (key2 == null)
            {
                keys[index2] = oldKeyTable[i];
                values[index2] = value;

                if (size++ >= threshold)
                {
                    resize(capacity << 1);
                }

                continue;
            }

            index3 = hash3(hash);
            key3 = keys[index3];

            if (key3 == null)
            {
                keys[index3] = oldKeyTable[i];
                values[index3] = value;

                if (size++ >= threshold)
                {
                    resize(capacity << 1);
                }

                continue;
            }

            insertWithEviction(oldKeyTable[i], value, index1, key1, index2, key2, index3, key3);
        }
    }

    /**
     * Places key by displacing one of its three occupants at random, then tries to rehome the
     * displaced entry at its own three slots, for up to pushLimit rounds. Callers pass the three
     * indices together with the keys found there, and all three keys are non-null whenever this is
     * reached.
     */
    private void insertWithEviction(Object key,
                                    int value,
                                    int index1,
                                    Object key1,
                                    int index2,
                                    Object key2,
                                    int index3,
                                    Object key3)
    {
        int tempValue;
        Object tempKey;

        Object[] keyTable = this.keys;
        int[] valueTable = this.values;
        // Despite its name, this local holds the mask, so hash & capacity below yields an index in
        // the main table and never one in the stash.
        int capacity = this.mask;
        int pushLimit = this.pushLimit;

        for (int pushCount = 0, hash;;)
        {
            /* evict one of the three candidates at random */
            switch (MathUtils.randomInclusive(2))
            {
            case 0:
                tempValue = valueTable[index1];
                keyTable[index1] = key;
                valueTable[index1] = value;
                tempKey = key1;
                break;
            case 1:
                tempValue = valueTable[index2];
                keyTable[index2] = key;
                valueTable[index2] = value;
                tempKey = key2;
                break;
            default:
                tempValue = valueTable[index3];
                keyTable[index3] = key;
                valueTable[index3] = value;
                tempKey = key3;
                break;
            }

            // The displaced pair becomes the entry to place. If none of its three slots is free,
            // the next round evicts from among those three.
            key = tempKey;
            value = tempValue;
            hash = key.hashCode();
            index1 = hash & capacity;
            key1 = keyTable[index1];

            if (key1 == null)
            {
                keyTable[index1] = key;
                valueTable[index1] = value;

                if (size++ >= threshold)
                {
                    resize(this.capacity << 1);
                }

                return;
            }

            index2 = hash2(hash);
            key2 = keyTable[index2];

            if (key2 == null)
            {
                keyTable[index2] = key;
                valueTable[index2] = value;

                if (size++ >= threshold)
                {
                    resize(this.capacity << 1);
                }

                return;
            }

            index3 = hash3(hash);
            key3 = keyTable[index3];

            if (key3 == null)
            {
                keyTable[index3] = key;
                valueTable[index3] = value;

                if (size++ >= threshold)
                {
                    resize(this.capacity << 1);
                }

                return;
            }

            // After pushLimit rounds without finding a free slot, the entry still in hand goes to
            // the stash.
            if (++pushCount == pushLimit)
            {
                break;
            }
        }

        // With the stash full, the table doubles and the entry in hand goes through put again
        // against the larger table.
        if (stashSize == stashCapacity)
        {
            resize(this.capacity << 1);
            put(key, value);
            return;
        }

        final Object stashKey = key;
        final int stashValue = value;
        int endIndex = this.capacity + stashSize;
        final Object[] stashKeySet = this.keys;

        // If an equal key is already in the stash, it keeps its slot and only takes the new value.
        for (int i = this.capacity; i < endIndex; i++)
        {
            if (stashKey.equals(stashKeySet[i]))
            {
                values[i] = stashValue;
                return;
            }
        }

        // Otherwise the entry is appended at the end of the stash. It counts toward size like a
        // main-table entry but is not checked against threshold here.
        stashKeySet[this.capacity + stashSize] = stashKey;
        values[this.capacity + stashSize] = stashValue;
        stashSize++;
        size++;
    }

    /**
     * Third hash index: multiply, then fold the high bits down.
     */
    private int hash3(final long hash)
    {
        long h = hash * -825114047L;
        return (int) ((h ^ h >>> hashShift) & mask);
    }

    /**
     * Probes the three candidate slots in the same order put fills them, then scans the stash
     * linearly. A missing key yields -1, which reads the same as a stored -1, and a null key
     * throws NullPointerException from hashCode.
     */
    public final int get(Object key)
    {
        int i = 0, index, hash = key.hashCode();

        if (key.equals(keys[(index = hash & mask)]))
        {
            return values[index];
        }
        else if (key.equals(keys[(i = index = hash2(hash))]))
        {
            return values[index];
        }
        else if (key.equals(keys[(i = index = hash3(hash))]))
        {
            return values[index];
        }
        else
        {
            final Object[] keyList = this.keys;
            int startIndex = capacity;
            int endIndex = startIndex + stashSize;

            for (i = startIndex; i < endIndex; i++)
            {
                if (key.equals(keyList[i]))
                {
                    return values[i];
                }
            }

            return -1;
        }
    }

    public final void put(Object key, int value)
    {
        if (key == null)
        {
            throw new IllegalArgumentException("key cannot be null.");
        }

        /* find the expected index */
        int hash = key.hashCode();
        int index1 = hash & mask;
        Object key1 = keys[index1];

        /* key exists, update the value */
        if (key.equals(key1))
        {
            values[index1] = value;
            return;
        }

        /* check the second index */
        int index2 = hash2(hash);
        Object key2 = keys[index2];

        if (key.equals(key2))
        {
            values[index2] = value;
            return;
        }

        /* check the third index */
        int index3 = hash3(hash);
        Object key3 = keys[index3];

        /* key exists, update the value */
        if (key.equals(key3))
        {
            values[index3] = value;
            return;
        }

        /* first index is free */
        if (key1 == null)
        {
            keys[index1] = key;
            values[index1] = value;

            // size++ compares the count from before this insert. With threshold 25, the map
            // doubles while placing the 26th entry, when the old size was 25.
            if (size++ >= threshold)
            {
                resize(capacity << 1);
            }

            return;
        }

        /* second index is free */
        if (key2 == null)
        {
            keys[index2] = key;
            values[index2] = value;

            if (size++ >= threshold)
            {
                resize(capacity << 1);
            }

            return;
        }

        /* third index is free */
        if (key3 == null)
        {
            keys[index3] = key;
            values[index3] = value;

            if (size++ >= threshold)
            {
                resize(capacity << 1);
            }

            return;
        }

        /* key exists in the stash, update the value */
        for (int i = capacity, endIndex = capacity + stashSize; i < endIndex; i++)
        {
            // Reached only when all three candidate slots hold other keys, so a key already
            // stashed gets its value updated here instead of triggering evictions.
            if (key.equals(keys[i]))
            {
                values[i] = value;
                return;
            }
        }

        /*
         * all three indices are taken: evict and push, falling back to the
         * stash or a resize.
         */
        insertWithEviction(key, value, index1, key1, index2, key2, index3, key3);
    }

    @Override
    public final String toString()
    {
        if (size == 0)
        {
            return "{}";
        }

        Object[] keys = this.keys;
        int[] values = this.values;
        StringBuilder buffer = new StringBuilder(32);
        buffer.append('{');
        // Scans from the last slot downward. The first loop prints the highest non-null entry
        // without a separator, so output lists stash entries first and main-table slots in
        // descending index order.
        int i = keys.length;

        while (--i >= 0)
        {
            if (keys[i] == null)
            {
                continue;
            }

            buffer.append(keys[i]);
            buffer.append('=');
            buffer.append(values[i]);

            break;
        }

        while (--i >= 0)
        {
            if (keys[i] == null)
            {
                continue;
            }

            buffer.append(", ");
            buffer.append(keys[i]);
            buffer.append('=');
            buffer.append(values[i]);
        }

        buffer.append('}');

        return buffer.toString();
    }
}
