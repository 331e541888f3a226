/*
 * How a model's period dimension is read: as period ids or as dates.
 */
package kd.macc.faf.enums;

/**
 * 时间类型：期间、日期
 */
public enum TimeTypeEnum {

    PERIOD("1"),
    DATE("2");

    private final String code;

    TimeTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
