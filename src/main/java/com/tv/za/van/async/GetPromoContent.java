/*
 * Loads one page of promotional video-store items from the SOAP service in the background and
 * hands them to an IGetPromoContent caller on the UI thread. doInBackground sends a
 * GetPromoContentWithoutOutputParams request with paging values, reads the item count and the item
 * list from the response, and fills a list created in the constructor. onPostExecute chooses the
 * error, no-results or success callback from the stored exception and that list.
 */
package com.tv.za.van.async;

import android.os.AsyncTask;

import app.ui.AppState;
import app.iconify.DisplayHelpers;

import com.valbenor.databaseClasses.cCustomer;
import com.valbenor.databaseClasses.cVideoStoreItem;
import com.tv.za.van.vip.AppGlobalVariables;

import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.custom.gzip.HTTPTCustomHeader;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class GetPromoContent extends AsyncTask<Object, Void, Void> {
    private Exception ex;

    private IGetPromoContent caller;
    AppGlobalVariables global;
    /**
     * Allocated in the constructor rather than in doInBackground, so onPostExecute can call
     * isEmpty even when the request failed before any parsing.
     */
    private ArrayList<cVideoStoreItem> videoStoreItems;

    public GetPromoContent() {
        videoStoreItems = new ArrayList<cVideoStoreItem>();
    }

    @Override
    protected Void doInBackground(Object... params) {
        // Get objects passed to the async task
        global = (AppGlobalVariables) params[0];
        caller = (IGetPromoContent) params[1];
        // params[2] (items per page) and params[3] (page number) must be Integer objects, since
        // they are unboxed by cast; params[0] and params[1] are the globals and the callback.
        int itemsPerPage = (Integer) params[2];
        int pageNumber = (Integer) params[3];

        // Get default data from AppState and customer info
        String deviceSerial = AppState.getDeviceId();
        String operatorReferenceID = cCustomer.getInstance().getOperatorReferenceID();
        String suboperatorReferenceID = AppState.getSuboperatorCode();
        String languageExternalID = cCustomer.getInstance().getLanguageExternalId();
        String username = cCustomer.getInstance().getUsername();
        String password = cCustomer.getInstance().getPassword();

        // Organize and perform query
        try {
            SoapObject osParentRequest;
            SoapSerializationEnvelope envelope;
            HTTPTCustomHeader httpTransport;

            osParentRequest = new SoapObject(global.namespace, "GetPromoContentWithoutOutputParams");
            osParentRequest.addProperty("deviceSerial", deviceSerial);
            osParentRequest.addProperty("operatorReferenceID", operatorReferenceID);
            osParentRequest.addProperty("suboperatorReferenceID", suboperatorReferenceID);
            osParentRequest.addProperty("languageReferenceID", languageExternalID);
            osParentRequest.addProperty("itemsPerPage", itemsPerPage);
            osParentRequest.addProperty("pageNumber", pageNumber);
            osParentRequest.addProperty("username", username);
            osParentRequest.addProperty("password", password);

            envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(osParentRequest);
            httpTransport = new HTTPTCustomHeader(AppState.getServiceUrl());
            httpTransport.call(global.serviceUrl + "GetPromoContentWithoutOutputParams", envelope);

            // The response is cast straight to a SoapObject that holds NumberOfItems and
            // VideostoreItemList; a null response adds nothing and leads to the no-results
            // callback.
            SoapObject responseContainer = (SoapObject) envelope.getResponse();

            if (responseContainer != null) {
                // Read number of items
                int numItems = DisplayHelpers.parseIntSoap(responseContainer, "NumberOfItems", 0);

                // Fast-forward to the items list
                SoapObject itemsList = (SoapObject) responseContainer.getProperty("VideostoreItemList");

                // The loop trusts NumberOfItems, not the list's own size: with 0, the fallback
                // passed, nothing is read, and a count of 5 against 3 entries makes getProperty(3)
                // throw, so the error callback fires and the three parsed items are not delivered.
                for (int i = 0; i < numItems; i++) {
                    cVideoStoreItem item = new cVideoStoreItem();
                    SoapObject itemSoap = (SoapObject) itemsList.getProperty(i);

                    // Read elements from the item
                    item.setName(DisplayHelpers.parseStringSoap(itemSoap, "Name", ""));
                    item.setIcon(DisplayHelpers.parseStringSoap(itemSoap, "Icon", ""));
                    item.setType(DisplayHelpers.parseStringSoap(itemSoap, "Type", ""));
                    // The service's ReferenceID and ParentReferenceID are stored as the item's
                    // external IDs.
                    item.setExternalID(DisplayHelpers.parseStringSoap(itemSoap, "ReferenceID", ""));
                    item.setParentExternalID(DisplayHelpers.parseStringSoap(itemSoap, "ParentReferenceID", ""));
                    item.setRented(DisplayHelpers.parseBooleanSoap(itemSoap, "Rented", false));
                    item.setContentRating(DisplayHelpers.parseStringSoap(itemSoap, "ContentRating", ""));
                    item.setScrubbingDisabled(DisplayHelpers.parseBooleanSoap(itemSoap, "ScrubbingDisabled", false));
                    videoStoreItems.add(item);
                }
            }
        } catch (Exception ex) {
            this.ex = ex;
            // The stack trace is printed as well as stored; only the stored exception affects
            // which callback runs.
            ex.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (this.ex != null) {
            caller.showGetPromoContentError();
        } else {
            // Check if there are any results
            if (videoStoreItems.isEmpty()) {
                caller.showGetPromoContentNoResults();
            } else {
                caller.GetPromoContentOK(videoStoreItems);
            }
        }
    }
}
