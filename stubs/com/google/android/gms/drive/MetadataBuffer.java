// Plain stand-in written for this project from its callers; it is not the vendor's code.
package com.google.android.gms.drive;

import java.util.Iterator;
import java.util.List;

/** The metadata found by a query or listing. */
public class MetadataBuffer implements Iterable<Metadata> {
    private final List<Metadata> list;

    MetadataBuffer(List<Metadata> list) {
        this.list = list;
    }

    public int getCount() {
        return list.size();
    }

    public Metadata get(int index) {
        return list.get(index);
    }

    /** Nothing is held outside this list, so there is nothing to free. */
    public void release() {
    }

    @Override
    public Iterator<Metadata> iterator() {
        return list.iterator();
    }
}
