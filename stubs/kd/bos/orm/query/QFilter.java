/* Stand-in of the platform's QFilter (stubs/): a condition on one property, joined by "and",
 * evaluated on in-memory rows (=, !=, in, like, >=, <=). */
package kd.bos.orm.query;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Unlike the platform's QFilter, which is turned into a database query, an operator other than
 * these six (such as ">") throws IllegalArgumentException here.
 */
public class QFilter implements Serializable {

    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> ands = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        ands.add(filter);
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public boolean test(DynamicObject row) {
        Object actual = row.get(property);
        if (actual instanceof DynamicObject) {
            actual = ((DynamicObject) actual).get("id");
        }
        boolean matched;
        switch (cp) {
            case "=":
                matched = compare(actual, value) == 0;
                break;
            case "!=":
                matched = compare(actual, value) != 0;
                break;
            case "in":
                Object one = actual;
                matched = ((Collection<?>) value).stream().anyMatch(v -> compare(one, v) == 0);
                break;
            case "like":
                matched = actual != null && String.valueOf(actual).matches(String.valueOf(value).replace("%", ".*"));
                break;
            case ">=":
                matched = actual != null && compare(actual, value) >= 0;
                break;
            case "<=":
                matched = actual != null && compare(actual, value) <= 0;
                break;
            default:
                throw new IllegalArgumentException("unknown compare: " + cp);
        }
        return matched && ands.stream().allMatch(filter -> filter.test(row));
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(property + " " + cp + " " + value);
        ands.forEach(filter -> text.append(" and ").append(filter));
        return text.toString();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static int compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
        }
        if (a instanceof Comparable && b != null && a.getClass() == b.getClass()) {
            return ((Comparable) a).compareTo(b);
        }
        return Objects.equals(String.valueOf(a), String.valueOf(b)) ? 0 : String.valueOf(a).compareTo(String.valueOf(b));
    }
}
