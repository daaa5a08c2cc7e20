/*
 * Gives every key the same hash so that the map must use all its places for one hash and then its
 * stash, and checks that putting the same keys again updates their values rather than adding
 * entries.
 */
package com.alvovel.mobile.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ObjectIntCuckooMapTest {
    /** A key of its own that hashes like every other, so all share the same three slots. */
    private static final class Key {
        @Override
        public int hashCode() {
            return 5;
        }
    }

    @Test
    public void keysPutAgainStayOnceWhereverTheyLive() {
        ObjectIntCuckooMap map = new ObjectIntCuckooMap((byte) 0);
        Key[] keys = {new Key(), new Key(), new Key(), new Key()};
        // three keys fill the slots, the fourth is pushed into the stash
        for (int round = 0; round < 20; round++) {
            // The value is round * 10 + i, so after the last round (19) key i must hold 190 + i.
            for (int i = 0; i < keys.length; i++) map.put(keys[i], round * 10 + i);
        }
        for (int i = 0; i < keys.length; i++) assertEquals(190 + i, map.get(keys[i]));
        // toString shows one "=" per entry, so five pieces after the split mean exactly four
        // entries and no duplicates.
        assertEquals(4, map.toString().split("=").length - 1);
    }
}
