package com.lanrera.app.dto.location;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

import java.util.ArrayList;

/**
 * One geocoding result: its address types and formatted address. The underscored accessor names
 * match the key "formatted_address"; the other keys are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Result {

    private ArrayList<String> types;
    private String formatted_address;

    public ArrayList<String> getTypes() {
        return types;
    }

    public void setTypes(ArrayList<String> types) {
        this.types = types;
    }

    public String getFormatted_address() {
        return formatted_address;
    }

    public void setFormatted_address(String formatted_address) {
        this.formatted_address = formatted_address;
    }
}
