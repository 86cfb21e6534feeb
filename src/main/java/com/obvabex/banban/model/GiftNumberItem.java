package com.obvabex.banban.model;

/**
 * One quantity offered by the gift quantity popup: the number and the words shown beside it.
 */
public class GiftNumberItem {

    private int number;
    private String name;

    public GiftNumberItem(int number, String name) {
        this.number = number;
        this.name = name;
    }

    public int getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }
}
