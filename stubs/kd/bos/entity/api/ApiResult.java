/* Stand-in of the platform's ApiResult (stubs/). */
package kd.bos.entity.api;

public class ApiResult {

    private final Object data;

    public ApiResult(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
