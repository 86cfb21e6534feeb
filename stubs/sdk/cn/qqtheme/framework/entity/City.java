// Stand-in for the qqtheme AndroidPicker address entity (not served by any registry): a city with its counties.
package cn.qqtheme.framework.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class City implements Serializable {

    private String id;
    private String name;
    private List<County> counties = new ArrayList<County>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<County> getCounties() {
        return counties;
    }

    public void setCounties(List<County> counties) {
        this.counties = counties;
    }

    @Override
    public String toString() {
        return name;
    }
}
