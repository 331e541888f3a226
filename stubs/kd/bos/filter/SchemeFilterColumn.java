/* Stand-in of the platform's SchemeFilterColumn (stubs/). */
package kd.bos.filter;

import java.util.List;

import kd.bos.form.field.ComboItem;

public class SchemeFilterColumn extends FilterColumn {

    public SchemeFilterColumn(String fieldName, List<ComboItem> comboItems) {
        super(fieldName, comboItems);
    }
}
