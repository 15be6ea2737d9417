/*
 * Raw ArrayList page that also keeps the offset and limit used to fetch it; StorageSupporter
 * creates it and then adds rows.
 */
package com.renmeno.ansirbac;

import java.util.ArrayList;

/**
 * One page of a result, with the offset and limit that chose it.
 */
@SuppressWarnings("serial")
public class LimitedCollection extends ArrayList {

    protected int offset;

    protected int limit;

    public LimitedCollection(int offset, int limit) {
        this.offset = offset;
        this.limit = limit;
    }
}
