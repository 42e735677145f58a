/*
 * Body for ServerApi.moduleSettingsRequest, carrying only the api_key given to the constructor.
 */
package ru.norroren.sdk.api;

public class ModuleSettingsRequest {
    public String api_key;

    public ModuleSettingsRequest(String api_key) {
        this.api_key = api_key;
    }
}
