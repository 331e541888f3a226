/* Stand-in of the platform's import logger (stubs/): nothing is logged per row here. */
package kd.bos.entity.plugin;

public class ImportLogger {
}
