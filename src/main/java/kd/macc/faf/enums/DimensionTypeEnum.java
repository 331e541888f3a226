/*
 * The value type of a dimension, as stored in the dimension's dimensiontype field.
 */
package kd.macc.faf.enums;

/**
 * 维度类型：基础资料、日期
 */
public enum DimensionTypeEnum {

    DATABASE("1"),
    DATE("2");

    private final String code;

    DimensionTypeEnum(String code) {
        this.code = code;
    }

    /** The type with the given code, or null for any other code. */
    public static DimensionTypeEnum getEnum(String code) {
        for (DimensionTypeEnum type : values()) {
            if (type.code.equals(code)) {
                return type;
            }
        }
        return null;
    }
}
