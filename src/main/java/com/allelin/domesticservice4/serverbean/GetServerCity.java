/*
 * Response bean that adds a list of ServerCity entries to BaseResponse; the list starts null and
 * changes only through setCities.
 */
package com.allelin.domesticservice4.serverbean;

import java.util.List;

public class GetServerCity extends BaseResponse {
    private List<ServerCity> cities;

    public GetServerCity() {
    }

    public GetServerCity(String reason) {
        super(reason);
    }

    public List<ServerCity> getCities() {
        return cities;
    }

    public void setCities(List<ServerCity> cities) {
        this.cities = cities;
    }
}
