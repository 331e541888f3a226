/* Stand-in of the platform's DynamicObjectCollection (stubs/): a list of rows. */
package kd.bos.dataentity.entity;

import java.util.ArrayList;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
}
