/* Stand-in of the platform's DeleteServiceHelper (stubs/): removes the matching rows from the store. */
package kd.bos.servicehelper.operation;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DataStore;

public class DeleteServiceHelper {

    public static int delete(String entityNumber, QFilter[] filters) {
        return DataStore.delete(entityNumber, filters);
    }
}
