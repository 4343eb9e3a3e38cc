/*
 * Carries one Passenger, fixed by the constructor and returned unchanged by getPassenger.
 */
package com.norsaro.event;

import com.norsaro.model.Passenger;

public class DelPassengerEvent {
    private Passenger passenger;

    public DelPassengerEvent(Passenger passenger) {
        this.passenger = passenger;
    }

    public Passenger getPassenger() {
        return passenger;
    }
}
