/*
 * Body for ServerApi.getBinInfo, carrying only the bin string set by the constructor.
 */
package ru.norroren.sdk.api;

public class GetBinInfoRequest {
    public String bin;

    public GetBinInfoRequest(String bin) {
        this.bin = bin;
    }
}
