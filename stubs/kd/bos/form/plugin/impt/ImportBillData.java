/* Stand-in of the platform's ImportBillData (stubs/): one imported row, field name -> value
 * (a reference is given as the referenced DynamicObject). */
package kd.bos.form.plugin.impt;

import java.util.Map;

public class ImportBillData {

    private final Map<String, Object> data;

    public ImportBillData(Map<String, Object> data) {
        this.data = data;
    }

    public Map<String, Object> getData() {
        return data;
    }
}
