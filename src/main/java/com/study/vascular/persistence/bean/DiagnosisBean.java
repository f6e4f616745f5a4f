package com.study.vascular.persistence.bean;

import java.util.List;

/**
 * A hospital diagnosis to upload: its date and the photos of the report.
 */
public class DiagnosisBean {

    private String diagnosisTime;
    private List<String> diagnosisPhoto;

    public String getDiagnosisTime() {
        return diagnosisTime;
    }

    public void setDiagnosisTime(String diagnosisTime) {
        this.diagnosisTime = diagnosisTime;
    }

    public List<String> getDiagnosisPhoto() {
        return diagnosisPhoto;
    }

    public void setDiagnosisPhoto(List<String> diagnosisPhoto) {
        this.diagnosisPhoto = diagnosisPhoto;
    }
}
