/*
 * Callbacks that deliver a cCustomer on success, or signal error or no results.
 */
package com.tv.za.van.async;

import com.valbenor.databaseClasses.cCustomer;

public interface IGetCustomerInfo {

    void showGetCustomerInfoOK(cCustomer customer);

    void showGetCustomerInfoError();

    void showGetCustomerInfroNoResults();

}
