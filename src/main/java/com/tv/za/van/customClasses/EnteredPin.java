/*
 * Stores a PIN with the time it was entered, as a mutable pair that can be cleared and set again.
 */
package com.tv.za.van.customClasses;

import java.util.Date;

public class EnteredPin {
    private String mPin;
    private Date mTimeEntered;

    public EnteredPin(String pin, Date timeEntered){
        mPin = pin;
        mTimeEntered = timeEntered;
    }

    public String getPin() {
        return mPin;
    }

    public Date getTimeEntered() {
        return mTimeEntered;
    }

    /**
     * After reset, getPin returns an empty string while getTimeEntered returns null.
     */
    public void reset(){
        mPin = "";
        mTimeEntered = null;
    }

    public void setPin(String pin) {
        this.mPin = pin;
    }

    public void setTimeEntered(Date timeEntered) {
        this.mTimeEntered = timeEntered;
    }


}
