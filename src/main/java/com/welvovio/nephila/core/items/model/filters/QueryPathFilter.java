/*
 * Collects the string values chosen for one filter under a parameter name, along with the
 * delimiter used to join them and whether that delimiter is encoded. The delimiter comes from the
 * filter's query delimiter unless the second constructor passes one in. Values can only be added,
 * never replaced.
 */
package com.welvovio.nephila.core.items.model.filters;

import java.util.ArrayList;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class QueryPathFilter {
    private Filter filter;
    private String name;
    private String delimiter;
    @Setter(AccessLevel.NONE)
    private ArrayList<String> values = new ArrayList<>();
    private boolean isEncodeDelimiter;

    public QueryPathFilter(Filter filter, String name) {
        this.filter = filter;
        this.name = name;
        delimiter = filter.getQueryDelimiter();
        isEncodeDelimiter = filter.isEncodeDelimiter();
    }

    /**
     * Only the delimiter is overridden here; the encoding flag still comes from the filter.
     */
    public QueryPathFilter(Filter filter, String name, String delimiter) {
        this.filter = filter;
        this.name = name;
        this.delimiter = delimiter;
        isEncodeDelimiter = filter.isEncodeDelimiter();
    }

    public void addValue(String value) {
        values.add(value);
    }
}
