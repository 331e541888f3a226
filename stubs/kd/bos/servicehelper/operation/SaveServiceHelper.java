/* Stand-in of the platform's SaveServiceHelper (stubs/): saves rows into the in-memory store. */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.DataStore;

public class SaveServiceHelper {

    public static Object[] save(DynamicObject[] rows) {
        Object[] ids = new Object[rows.length];
        for (int i = 0; i < rows.length; i++) {
            DataStore.save(rows[i]);
            ids[i] = rows[i].get("id");
        }
        return ids;
    }
}
