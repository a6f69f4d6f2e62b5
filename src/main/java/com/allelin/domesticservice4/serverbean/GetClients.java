package com.allelin.domesticservice4.serverbean;

import com.allelin.domesticservice4.bean.Client;

import java.util.List;

/**
 * Reply holding one page of the operator's clients.
 */
public class GetClients extends BaseResponse {
    private List<Client> clients;

    public GetClients() {
    }

    public GetClients(String reason) {
        super(reason);
    }

    public List<Client> getClients() {
        return clients;
    }

    public void setClients(List<Client> clients) {
        this.clients = clients;
    }
}
