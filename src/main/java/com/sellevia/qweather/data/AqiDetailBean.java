package com.sellevia.qweather.data;

/**
 * One air quality row: the pollutant's name, its description and its value.
 */
public class AqiDetailBean {
    private String name;
    private String desc;
    private String value;

    public AqiDetailBean(String name, String desc, String value) {
        this.name = name;
        this.desc = desc;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
