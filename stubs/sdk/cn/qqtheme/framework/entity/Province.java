// Stand-in for the qqtheme AndroidPicker address entity (not served by any registry): a province with its cities.
package cn.qqtheme.framework.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Province implements Serializable {

    private String id;
    private String name;
    private List<City> cities = new ArrayList<City>();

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

    public List<City> getCities() {
        return cities;
    }

    public void setCities(List<City> cities) {
        this.cities = cities;
    }

    @Override
    public String toString() {
        return name;
    }
}
