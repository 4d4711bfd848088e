package com.quavelix.net.modal;

import java.util.List;

/**
 * The "list" object of the currency feed.
 */
public class ResourceList {

    private List<Resource> resources;

    public List<Resource> getResources() {
        return resources;
    }
}
