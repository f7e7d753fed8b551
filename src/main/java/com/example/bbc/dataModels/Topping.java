package com.example.bbc.dataModels;

import java.io.Serializable;

/**
 * A product topping; state is 1 when added, -1 when removed and 0 when unchanged.
 */
public class Topping implements Serializable {

    private String name;
    private int state;

    public Topping(String name, int state) {
        this.name = name;
        this.state = state;
    }

    public String getName() {
        return name;
    }

    public int getState() {
        return state;
    }

    /**
     * State is the only field that can change after construction; the name stays fixed.
     */
    public void setState(int state) {
        this.state = state;
    }
}
