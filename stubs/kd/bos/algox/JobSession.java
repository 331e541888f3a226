/* Stand-in of the platform's AlgoX job session (stubs/): committing runs the work in place, then
 * hands the callback whether it succeeded. */
package kd.bos.algox;

import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

public class JobSession {

    private final Runnable work;

    public JobSession(Runnable work) {
        this.work = work;
    }

    public String asyncCommit(long timeout, TimeUnit unit, Consumer<Boolean> callback) {
        boolean success = true;
        try {
            work.run();
        } catch (RuntimeException ex) {
            success = false;
        }
        callback.accept(success);
        return UUID.randomUUID().toString();
    }
}
