package com.dortaro.moca;

/**
 * Interface allowing to handle Android permission requests.
 */
public interface MOCAPermissionHandler {

    /**
     * Callback for handling Android permission requests.
     *
     * @param permissions list of permissions requested.
     */
    void onRequestPermissions(String[] permissions);
}
