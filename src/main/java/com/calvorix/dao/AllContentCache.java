/*
 * Content cache stored under "getAllContent"; it inherits content parsing from SimpleContentCache
 * and adds only its own shared instance.
 */
package com.calvorix.dao;

public class AllContentCache extends SimpleContentCache {

    private static AllContentCache sInstance;

    @Override
    public String getName() {
        return "getAllContent";
    }

    public static AllContentCache getInstance() {
        if (sInstance == null) {
            sInstance = new AllContentCache();
        }
        return sInstance;
    }
}
