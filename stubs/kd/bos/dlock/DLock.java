/* Stand-in of the platform's distributed lock (stubs/): an in-process lock per key. */
package kd.bos.dlock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DLock {

    private static final Map<String, DLock> HOLDERS = new ConcurrentHashMap<>();
    private final String key;

    private DLock(String key) {
        this.key = key;
    }

    public static DLock create(String key) {
        return new DLock(key);
    }

    /** Fails at once while another holder has the key. */
    public boolean tryLock(long waitMillis) {
        return HOLDERS.computeIfAbsent(key, k -> this) == this;
    }

    public void unlock() {
        HOLDERS.remove(key, this);
    }

    public static void forceUnlock(String key) {
        HOLDERS.remove(key);
    }

    @Override
    public String toString() {
        return "DLock[" + key + "]";
    }
}
