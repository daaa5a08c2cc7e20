/*
 * A growable-looking bag of objects kept in a public array plus a count, starting with 16 slots
 * and ordered set to true; only the first size entries are live, and toString prints them as [a,
 * b, c].
 */
package com.alvovel.mobile.util;

import java.util.Iterator;

/**
 * 集合类
 * 
 * 
 */
public final class ObjectBag implements Iterable
{
    /**
     * 集合中的元素
     */
    public Object[]       items;

    /**
     * 集合中的元素个数
     */
    public int            size;

    public boolean        ordered;

    /**
     * 迭代器
     */
    private ArrayIterator cachedIterator;

    private ObjectBag()
    {
        ordered = true;
        items = new Object[16];
    }

    /* the argument is ignored */
    public ObjectBag(byte unused)
    {
        this();
    }

    /**
     * The same cached iterator object is returned on every call with its index rewound to 0, so
     * calling iterator() again resets any iteration already under way.
     */
    @Override
    public final Iterator iterator()
    {
        if (cachedIterator == null)
        {
            cachedIterator = new ArrayIterator(this);
        }

        cachedIterator.index = 0;

        return cachedIterator;
    }

    @Override
    final public String toString()
    {
        int size = this.size;

        if (size == 0)
        {
            return "[]";
        }

        Object[] items = this.items;
        StringBuilder buffer = new StringBuilder(32);
        buffer.append('[');
        buffer.append(items[0]);

        for (int i = 1; i < size; i++)
        {
            buffer.append(", ");
            buffer.append(items[i]);
        }

        buffer.append(']');
        return buffer.toString();
    }
}
