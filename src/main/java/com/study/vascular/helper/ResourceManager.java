package com.study.vascular.helper;

import com.study.vascular.persistence.devices.DatabaseManager;

/**
 * The app's shared resources, released when the app exits: the database (reopened on next use).
 */
public class ResourceManager {
    private static final ResourceManager INSTANCE = new ResourceManager();

    public static ResourceManager getInstance() {
        return INSTANCE;
    }

    public void release() {
        DatabaseManager.getInstance().close();
    }
}
