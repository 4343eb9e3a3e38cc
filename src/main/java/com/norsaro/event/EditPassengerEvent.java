/*
 * Wraps a single Passenger, set once by the constructor and read through getPassenger, with no
 * setter.
 */
package com.norsaro.event;

import com.norsaro.model.Passenger;

public class EditPassengerEvent {
    private Passenger passenger;

    public EditPassengerEvent(Passenger passenger) {
        this.passenger = passenger;
    }

    public Passenger getPassenger() {
        return passenger;
    }
}
