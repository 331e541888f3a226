/* Stand-in of the platform's ListSelectedRowCollection (stubs/). */
package kd.bos.entity.datamodel;

import java.util.ArrayList;

public class ListSelectedRowCollection extends ArrayList<ListSelectedRow> {
}
