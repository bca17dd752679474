// Plain stand-in written for this project from its callers; it is not the vendor's code.
package com.google.android.gms.drive.query;

/** A query for the children with a given title. */
public class Query {
    private final String title;

    private Query(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public static class Builder {
        private String title;

        public Builder addFilter(Filter filter) {
            title = filter.value;
            return this;
        }

        public Query build() {
            return new Query(title);
        }
    }
}
