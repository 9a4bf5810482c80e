package com.gallador.mobile.topnews.bean;

import java.io.Serializable;

/**
 * A news channel: its id (what List asks by) and its tab name.
 */
public class ChannelItem implements Serializable {

    private static final long serialVersionUID = -6465237897027410019L;

    private int id;
    private String name;

    public ChannelItem(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
