/*
 * Wraps a single Resource_ value with a getter and setter.
 */
package com.quavelix.net.modal;

public class Resource {

    private Resource_ resource;

    public Resource_ getResource() {
        return resource;
    }

    public void setResource(Resource_ resource) {
        this.resource = resource;
    }

}
