/* Stand-in of the platform's delete operation (stubs/). */
package kd.bos.entity.operate;

import kd.bos.form.operate.FormOperate;

public class Delete extends FormOperate {

    public Delete() {
        super("delete");
    }
}
