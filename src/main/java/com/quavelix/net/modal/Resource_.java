package com.quavelix.net.modal;

/**
 * The "resource" object of one currency feed entry.
 */
public class Resource_ {

    private Fields fields;

    public Fields getFields() {
        return fields;
    }
}
