/* Stand-in of the platform's PermissionServiceHelper (stubs/): reads users ("bos_user", field
 * superuser) and the organizations granted to them ("perm_userperm": user, entitynumber,
 * permitem, org) from the in-memory store. */
package kd.bos.servicehelper.permission;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

public class PermissionServiceHelper {

    public static boolean isSuperUser(long userId) {
        DynamicObject user = BusinessDataServiceHelper.loadSingle(userId, "bos_user");
        return user != null && user.getBoolean("superuser");
    }

    public static List<Long> getPermOrgIds(long userId, String entityNumber, String permItemId) {
        QFilter filter = new QFilter("user", "=", userId).and("entitynumber", "=", entityNumber)
                .and("permitem", "=", permItemId);
        return QueryServiceHelper.query("perm_userperm", "org", filter.toArray()).stream()
                .map(row -> row.getLong("org")).collect(Collectors.toList());
    }
}
