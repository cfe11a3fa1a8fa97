package com.app.pinealgland.data.entity;

/**
 * One row of a sectioned list: either a header or an item wrapping t.
 */
public class SectionData<T> {

    public boolean isHeader;
    public T t;

    public SectionData(T t) {
        this.isHeader = false;
        this.t = t;
    }
}
