package com.allelin.domesticservice4.serverbean;

import com.allelin.domesticservice4.bean.Assistant;

import java.util.List;

/**
 * Reply holding one page of knowledge articles.
 */
public class GetAssistant extends BaseResponse {
    private List<Assistant> assistants;

    public GetAssistant() {
    }

    public GetAssistant(String reason) {
        super(reason);
    }

    public List<Assistant> getAssistants() {
        return assistants;
    }

    public void setAssistants(List<Assistant> assistants) {
        this.assistants = assistants;
    }
}
