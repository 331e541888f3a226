/* Stand-in of the platform's BusinessDataServiceHelper (stubs/): loads whole rows, references
 * included, from the in-memory store. */
package kd.bos.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/**
 * load ignores selectProperties and returns whole rows, whereas the platform loads only the listed
 * properties; loadSingleFromCache uses no cache here.
 */
public class BusinessDataServiceHelper {

    public static DynamicObject newDynamicObject(String entityNumber) {
        return new DynamicObject(entityNumber);
    }

    public static DynamicObject loadSingle(String entityNumber, QFilter[] filters) {
        List<DynamicObject> rows = DataStore.find(entityNumber, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static DynamicObject loadSingle(Object pk, String entityNumber) {
        return loadSingle(entityNumber, new QFilter("id", "=", pk).toArray());
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entityNumber) {
        return loadSingle(pk, entityNumber);
    }

    public static DynamicObject[] load(String entityNumber, String selectProperties, QFilter[] filters) {
        return DataStore.find(entityNumber, filters).toArray(new DynamicObject[0]);
    }
}
