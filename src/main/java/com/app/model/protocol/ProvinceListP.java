package com.app.model.protocol;

import java.util.List;

import cn.qqtheme.framework.entity.Province;

/**
 * Provinces with their cities, in the form the address picker takes.
 */
public class ProvinceListP extends BaseProtocol {
    private List<Province> provinces;

    public List<Province> getProvinces() {
        return provinces;
    }

    public void setProvinces(List<Province> provinces) {
        this.provinces = provinces;
    }
}
