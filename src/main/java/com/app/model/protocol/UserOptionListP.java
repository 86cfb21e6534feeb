package com.app.model.protocol;

import java.util.List;

/**
 * The values offered for one profile field (age, height, marriage, occupation).
 */
public class UserOptionListP extends BaseProtocol {
    private List<String> list;

    public List<String> getList() {
        return list;
    }

    public void setList(List<String> list) {
        this.list = list;
    }
}
