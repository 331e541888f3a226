/*
 * Permission lookups of the module: the organizations a user holds one permission item for on an
 * entity, each organization once.
 */
package kd.macc.faf.util;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class BusinessPermissionHelper {

    /** 用户在该实体权限项下有权的组织id（去重） */
    public static List<Long> getUnionAppPermissionList(Long userId, String entityNumber, String permItemId) {
        return new ArrayList<>(new LinkedHashSet<>(PermissionServiceHelper.getPermOrgIds(userId, entityNumber, permItemId)));
    }
}
