/* Part of the platform stand-in (stubs/): the in-memory entity store (entity number -> rows) that
 * the service helpers read and write. */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class DataStore {

    private static final Map<String, List<DynamicObject>> ROWS = new HashMap<>();
    private static final AtomicLong IDS = new AtomicLong(1000);

    public static synchronized void clear() {
        ROWS.clear();
    }

    public static synchronized void save(DynamicObject row) {
        if (row.getLong("id") == 0L) {
            row.set("id", IDS.incrementAndGet());
        }
        List<DynamicObject> rows = ROWS.computeIfAbsent(row.getEntityNumber(), k -> new ArrayList<>());
        if (!rows.contains(row)) {
            rows.add(row);
        }
    }

    public static synchronized List<DynamicObject> find(String entityNumber, QFilter[] filters) {
        QFilter[] all = filters == null ? new QFilter[0] : filters;
        return ROWS.getOrDefault(entityNumber, List.of()).stream()
                .filter(row -> Arrays.stream(all).allMatch(filter -> filter.test(row)))
                .collect(Collectors.toList());
    }

    public static synchronized int delete(String entityNumber, QFilter[] filters) {
        List<DynamicObject> found = find(entityNumber, filters);
        ROWS.getOrDefault(entityNumber, new ArrayList<>()).removeAll(found);
        return found.size();
    }
}
