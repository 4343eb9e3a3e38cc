package com.norsaro.event;

import com.norsaro.model.Passenger;

import java.util.ArrayList;

/**
 * Passengers picked in PassengersActivity: a whole list, or one passenger picked as ticket
 * collector (isSingle).
 */
public class CheckPassengerEvent {
    private ArrayList<Passenger> list;
    private Passenger mPassenger;
    private boolean single;

    public CheckPassengerEvent(ArrayList<Passenger> list) {
        this.list = list;
    }

    public CheckPassengerEvent(Passenger passenger) {
        this.mPassenger = passenger;
        this.single = true;
    }

    public ArrayList<Passenger> getList() {
        return list;
    }

    public Passenger getmPassenger() {
        return mPassenger;
    }

    public boolean isSingle() {
        return single;
    }
}
