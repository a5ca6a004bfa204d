/*
 * Holds the single boolean of an isMakler answer; isTrue is false whenever result was never set.
 */
package com.fensarex.nomaklerslib.data.api;

/**
 * Answer of the API's isMakler call: {"result": true} when the number belongs to an agent.
 */
public class Status {

    boolean result;

    public boolean isTrue() {
        return result;
    }
}
