/* Stand-in of the platform's data model (stubs/): the rows of the form's one entry, which is all
 * the pages here hold, and its current row. */
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IDataModel {

    private final List<Map<String, Object>> rows = new ArrayList<>();
    private int currentRowIndex = -1;

    public void deleteEntryData(String entryKey) {
        rows.clear();
        currentRowIndex = -1;
    }

    public int createNewEntryRow(String entryKey) {
        rows.add(new HashMap<>());
        return rows.size() - 1;
    }

    public void beginInit() {
    }

    public void endInit() {
    }

    public void setValue(String field, Object value, int rowIndex) {
        rows.get(rowIndex).put(field, value);
    }

    public Object getValue(String field, int rowIndex) {
        return rows.get(rowIndex).get(field);
    }

    public int getEntryRowCount(String entryKey) {
        return rows.size();
    }

    public int getEntryCurrentRowIndex(String entryKey) {
        return currentRowIndex;
    }

    public void setEntryCurrentRowIndex(String entryKey, int rowIndex) {
        this.currentRowIndex = rowIndex;
    }
}
