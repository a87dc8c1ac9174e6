package com.lanrera.app.dto.location;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

import java.util.ArrayList;

/**
 * Google's geocoding reply. Only its results are mapped; the other keys are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AutoCompleteLocationSearchDTO {

    private ArrayList<Result> results;

    public ArrayList<Result> getResults() {
        return results;
    }

    public void setResults(ArrayList<Result> results) {
        this.results = results;
    }
}
