/*
 * Distributed locks of the module. A detail entity number and a model id each have their own key;
 * other tasks on a model hold its id lock while they run.
 */
package kd.macc.faf.helper;

import kd.bos.dlock.DLock;

public class DLockHelper {

    public static String getKey(String number) {
        return "/macc/faf/" + number;
    }

    public static DLock create(String number) {
        return DLock.create(getKey(number));
    }

    /** 其他任务持有分析模型ID锁时返回true */
    public static boolean verifyModelIdLock(Long modelId) {
        String key = getKey(String.valueOf(modelId));
        if (!DLock.create(key).tryLock(0)) {
            return true;
        }
        DLock.forceUnlock(key);
        return false;
    }
}
