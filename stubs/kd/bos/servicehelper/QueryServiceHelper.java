/* Stand-in of the platform's QueryServiceHelper (stubs/): flat queries on the in-memory store; a
 * reference field gives the referenced id, and "ref.field" follows the reference. */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

/**
 * queryPrimaryKeys ignores orderBy and returns ids in store order, whereas the platform sorts them
 * by it.
 */
public class QueryServiceHelper {

    public static DynamicObjectCollection query(String entityNumber, String selectFields, QFilter[] filters) {
        DynamicObjectCollection result = new DynamicObjectCollection();
        for (DynamicObject row : DataStore.find(entityNumber, filters)) {
            DynamicObject flat = new DynamicObject(entityNumber);
            for (String field : selectFields.split(",")) {
                Object value = row.get(field.trim());
                flat.set(field.trim(), value instanceof DynamicObject ? ((DynamicObject) value).get("id") : value);
            }
            result.add(flat);
        }
        return result;
    }

    public static DataSet queryDataSet(String algoKey, String entityNumber, String selectFields, QFilter[] filters,
                                       String orderBy) {
        List<DynamicObject> rows = new ArrayList<>(query(entityNumber, selectFields, filters));
        if (orderBy != null) {
            Comparator<DynamicObject> order = (a, b) -> 0;
            for (String part : orderBy.split(",")) {
                String[] words = part.trim().split("\\s+");
                Comparator<DynamicObject> byField = (a, b) -> QFilter.compare(a.get(words[0]), b.get(words[0]));
                order = order.thenComparing(words.length > 1 && "desc".equalsIgnoreCase(words[1]) ? byField.reversed() : byField);
            }
            rows.sort(order);
        }
        return new DataSet(rows);
    }

    public static List<Object> queryPrimaryKeys(String entityNumber, QFilter[] filters, String orderBy, int limit) {
        List<Object> ids = query(entityNumber, "id", filters).stream().map(row -> row.get("id")).collect(Collectors.toList());
        return limit < 0 ? ids : ids.subList(0, Math.min(limit, ids.size()));
    }
}
