// Stand-in for the qqtheme AndroidPicker address entity (not served by any registry): a county.
package cn.qqtheme.framework.entity;

import java.io.Serializable;

public class County implements Serializable {

    private String id;
    private String name;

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

    @Override
    public String toString() {
        return name;
    }
}
