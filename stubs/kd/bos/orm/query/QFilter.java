/*
 * Stand-in for the platform's query filter: a condition "property operator value" with the
 * operators =, >=, <= and in, joined by and to the conditions that must hold with it.
 */
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class QFilter {

    private final String property;

    private final String cp;

    private final Object value;

    private final List<QFilter> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    /**
     * A filter written as "property operator ?", the value taken from the parameters.
     */
    public static QFilter of(String expression, Object... params) {
        String[] parts = expression.trim().split("\\s+");
        return new QFilter(parts[0], parts[1], params[0]);
    }

    public QFilter and(QFilter filter) {
        nests.add(filter);
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public String getProperty() {
        return property;
    }

    /**
     * This condition and every condition joined to it by and.
     */
    public List<QFilter> getConditions() {
        List<QFilter> conditions = new ArrayList<>();
        conditions.add(this);
        nests.forEach(nest -> conditions.addAll(nest.getConditions()));
        return conditions;
    }

    public boolean test(Object actual) {
        if (actual == null) {
            return false;
        }
        switch (cp) {
            case "=":
                return compare(actual, value) == 0;
            case ">=":
                return compare(actual, value) >= 0;
            case "<=":
                return compare(actual, value) <= 0;
            case "in":
                return ((Collection<?>) value).stream().anyMatch(item -> item != null && compare(actual, item) == 0);
            default:
                throw new IllegalArgumentException("unknown operator " + cp);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object actual, Object expected) {
        if (actual instanceof Number && expected instanceof Number) {
            return Long.compare(((Number) actual).longValue(), ((Number) expected).longValue());
        }
        return ((Comparable) actual).compareTo(expected);
    }
}
