/* Stand-in of the platform's MessageTypes (stubs/). */
package kd.bos.form;

public enum MessageTypes {
    Default
}
