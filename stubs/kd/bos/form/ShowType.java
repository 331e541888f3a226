/* Stand-in of the platform's ShowType (stubs/). */
package kd.bos.form;

public enum ShowType {
    InContainer, Modal
}
