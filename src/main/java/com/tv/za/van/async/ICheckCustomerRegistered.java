/*
 * Three no-argument outcomes: registered, not registered, or error.
 */
package com.tv.za.van.async;

public interface ICheckCustomerRegistered {

    void ShowCheckCustomerRegisteredOK();

    void ShowCheckCustomerNotRegustered();

    void ShowCheckCustomerRegisteredError();

}
