package com.alvovel.mobile.util;

import android.util.Log;

/**
 * 快速链表存储方案
 * 
 * 
 */
public final class FastList
{
    /**
     * Head index in the link data store.
     */
    public int    head     = -1;

    /**
     * Head of the chain of freed slots.
     */
    private int   freeHead = -1;

    /**
     * The number of slots handed out so far.
     */
    private int   poolSize = 0;

    /**
     * The total item count in link.
     */
    private int   size     = 0;

    /**
     * The capacity of link.
     */
    private int   capacity = 0;

    /**
     * The data store.
     */
    private Object[] items;

    /**
     * Link data store.
     */
    private int[] links;

    /**
     * 默认容量为256
     */
    public FastList()
    {
        this(256);
    }

    /**
     * Items and links are fixed at capacity slots, and the list never grows.
     */
    public FastList(final int capacity)
    {
        items = new Object[capacity];
        links = new int[capacity];

        clear();

        this.capacity = capacity;
    }

    /**
     * Frees every slot on the chain from head and drops the free chain, so poolSize hands out all
     * slots again.
     */
    private void clear()
    {
        size = poolSize = 0;

        int index = head;

        while (index != -1)
        {
            items[index] = null;

            index = links[index];
        }

        head = freeHead = -1;
    }

    final public int next(final int index)
    {
        return links[index];
    }

    /**
     * Unlinks index, whose predecessor must be last unless index is head. Returns the following
     * index so a walk can go on. An index of -1 only logs and returns -1.
     */
    final public int removeAt(final int last, final int index)
    {
        int next = -1;

        if (index == -1)
        {
            Log.w("tag", " release  nothing in FastList");

            return next;
        }

        if (index == head)
        {
            next = head = links[head];
        }
        else
        {
            next = links[last] = links[index];
        }

        items[index] = null;
        // The freed slot goes to the front of the free chain and is reused by the next add.
        links[index] = freeHead;
        freeHead = index;
        size--;

        return next;
    }

    /**
     * Add an object to the front of the list.
     */
    final public void add(final Object object)
    {
        /* find index in the link */
        int index = -1;
        boolean decrement = false;

        if (freeHead != -1)
        {
            index = freeHead;
            freeHead = links[freeHead];
        }
        else
        {
            index = poolSize++;
            decrement = true;
        }

        // When every slot is in use the object is dropped and only a stack trace is printed.
        // poolSize is rolled back so it stays at capacity.
        if (index >= capacity)
        {
            if (decrement)
            {
                poolSize--;
            }

            new ArrayIndexOutOfBoundsException(index).printStackTrace();
        }
        else
        {
            items[index] = object;
            links[index] = head;
            head = index;
            size++;
        }
    }

    final public Object get(final int index)
    {
        return items[index];
    }
}
