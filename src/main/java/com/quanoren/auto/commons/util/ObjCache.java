/*
 * Keeps a bounded list of entries and hands back a random one. When the list is full, add drops
 * the oldest entry at index 0 before appending, and get picks an index with ThreadLocalRandom. A
 * maxSize of 0 makes add and setAll do nothing.
 */
package com.quanoren.auto.commons.util;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

public class ObjCache<E> {

    private final List<E> cache;
    private final int maxSize;

    public ObjCache(int maxSize) {
        this(maxSize, new ArrayList<E>());
    }
    
    /**
     * Lets a subclass supply the backing list, which is used directly as the cache.
     */
    protected ObjCache(int maxSize, List<E> list) {
        this.maxSize = maxSize;
        this.cache = list;
    }

    public void add(E entry) {
        if (this.maxSize != 0) {
            if (this.cache.size() >= this.maxSize) {
                this.cache.remove(0);
            }
            
            this.cache.add(entry);
        }
    }
    
    /**
     * Randomly gets a cached entry.
     * @return random entry, null if the cache is empty.
     */
    public E get() {
        if (!this.cache.isEmpty()) {
            int choice = 0;
            
            if (this.cache.size() > 1) {
                choice = ThreadLocalRandom.current().nextInt(this.cache.size());
            }
            
            return this.cache.get(choice);
        }
        
        return null;
    }
    
    public boolean remove(E entry) {
        return this.cache.remove(entry);
    }
    
    public boolean isEmpty() {
        return this.cache.isEmpty();
    }
    
    public List<E> getAll() {
        // Returns the live backing list, so changes made through it alter the cache.
        return this.cache;
    }

    public void setAll(List<E> entries) {
        if (this.maxSize != 0) {
            // Only removes entries that are absent from the argument; entries found only in the
            // argument are not added.
            this.cache.retainAll(entries);
        }
    }
}
