/*
 * Reply carrying one page of trainings; trainings stays null until setTrainings is called, and the
 * reason constructor hands its text to BaseResponse.
 */
package com.allelin.domesticservice4.serverbean;

import com.allelin.domesticservice4.bean.Training;

import java.util.List;

/**
 * Reply holding one page of trainings offered for points.
 */
public class GetTraining extends BaseResponse {
    private List<Training> trainings;

    public GetTraining() {
    }

    public GetTraining(String reason) {
        super(reason);
    }

    public List<Training> getTrainings() {
        return trainings;
    }

    public void setTrainings(List<Training> trainings) {
        this.trainings = trainings;
    }
}
