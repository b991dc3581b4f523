/*
 * Fetches EPG and VOD recommendations for the current customer from the SOAP service on a
 * background thread and delivers them as EpgEntry objects to an IGetRecommendations caller on the
 * UI thread. doInBackground builds a CustomerRecommendationsGet request with fixed limits and
 * copies the optional fields of each returned child into a new EpgEntry. It keeps either the list
 * or the exception in fields. onPostExecute then picks the error, no-results or success callback.
 */
package com.tv.za.van.async;

import android.os.AsyncTask;

import app.ui.AppState;
import app.ui.EpgEntry;
import app.iconify.DisplayHelpers;

import com.valbenor.databaseClasses.cCustomer;
import com.tv.za.van.vip.AppGlobalVariables;

import java.util.ArrayList;
import java.util.Date;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.custom.gzip.HTTPTCustomHeader;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class GetRecommendations extends AsyncTask<Object, Void, Void> {
    private Exception ex;

    private IGetRecommendations caller;
    AppGlobalVariables global;
    /**
     * Stays null if an exception occurs before the response is read; onPostExecute checks ex
     * first, and its null check also covers this case.
     */
    private ArrayList<EpgEntry> recommendations;

    @Override
    protected Void doInBackground(Object... params) {
        try {
            // Get objects passed to async task
            global = (AppGlobalVariables) params[0];
            // Only params[0] and params[1] are read; the request needs no other arguments.
            caller = (IGetRecommendations) params[1];

            // Customer/operator specific information from the customer object
            String customerReferenceID = cCustomer.getInstance().getReferenceID();
            String deviceSerial = AppState.getDeviceId();
            String languageExternalID = cCustomer.getInstance().getLanguageExternalId();

            // Authentication data
            String username = cCustomer.getInstance().getUsername();
            String password = cCustomer.getInstance().getPassword();

            // Determine what to fetch
            int maximumEPGItems = 10; // Max. items for EPG
            int maximumVODItems = 10; // Max. items for VOD
            Boolean fetchEPGItems = true; // Fetch EPG items?
            Boolean fetchVODItems = true; // Fetch VOD items?

            SoapObject osParentRequest;
            SoapSerializationEnvelope envelope;
            HTTPTCustomHeader httpTransport;

            // Every call asks for up to 10 EPG and 10 VOD recommendations with both kinds
            // included, because the limits and flags above are constants.
            osParentRequest = new SoapObject(global.namespace, "CustomerRecommendationsGet");
            osParentRequest.addProperty("customerReferenceID", customerReferenceID);
            osParentRequest.addProperty("deviceSerial", deviceSerial);
            osParentRequest.addProperty("languageReferenceID", languageExternalID);
            osParentRequest.addProperty("maxNumberOfEPGRecommendations", maximumEPGItems);
            osParentRequest.addProperty("maxNumberOfVODRecommendations", maximumVODItems);
            osParentRequest.addProperty("includeEPGRecommendations", fetchEPGItems);
            osParentRequest.addProperty("includeVODRecommendations", fetchVODItems);
            osParentRequest.addProperty("username", username);
            osParentRequest.addProperty("password", password);

            envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(osParentRequest);
            httpTransport = new HTTPTCustomHeader(AppState.getServiceUrl());
            httpTransport.call(global.serviceUrl + "CustomerRecommendationsGet", envelope);

            // Cast straight to SoapObject; each child property is one recommendation, and a null
            // response leaves the list empty, which onPostExecute reports as no results.
            SoapObject responseContainer = (SoapObject) envelope.getResponse();
            recommendations = new ArrayList<EpgEntry>();

            if (responseContainer != null) {
                for (int i = 0; i < responseContainer.getPropertyCount(); i++) {
                    EpgEntry epgDetail = new EpgEntry();
                    // Each field below is copied only when the property exists and is non-null, so
                    // a missing field leaves the EpgEntry default in place rather than failing the
                    // item; a child that is not a SoapObject throws and fails the whole request.
                    SoapObject epgResponse1 = (SoapObject) responseContainer.getProperty(i);

                    // ReferenceID
                    if (epgResponse1.hasProperty("ReferenceID") && epgResponse1.getProperty("ReferenceID") != null) {
                        epgDetail.genre = DisplayHelpers.parseStringSoap(epgResponse1, "ReferenceID", "");
                    }

                    // StartTime
                    if (epgResponse1.hasProperty("TimeStart") && epgResponse1.getProperty("TimeStart") != null) {
                        epgDetail.startTime = DisplayHelpers.parseDateSoap(epgResponse1, "TimeStart", (Date) null);
                    }

                    // EndTime
                    if (epgResponse1.hasProperty("TimeEnd") && epgResponse1.getProperty("TimeEnd") != null) {
                        epgDetail.endTime = DisplayHelpers.parseDateSoap(epgResponse1, "TimeEnd", (Date) null);
                    }

                    // ProgramTitle
                    if (epgResponse1.hasProperty("Title") && epgResponse1.getProperty("Title") != null) {
                        epgDetail.imageUrl = DisplayHelpers.parseStringSoap(epgResponse1, "Title", "");
                    }

                    // ProgramDescription
                    if (epgResponse1.hasProperty("DescriptionLong") && epgResponse1.getProperty("DescriptionLong") != null) {
                        DisplayHelpers.parseStringSoap(epgResponse1, "DescriptionLong", "");
                    }

                    // ChannelName
                    if (epgResponse1.hasProperty("ChannelName") && epgResponse1.getProperty("ChannelName") != null) {
                        epgDetail.rating = DisplayHelpers.parseStringSoap(epgResponse1, "ChannelName", "");
                    }

                    // Type
                    if (epgResponse1.hasProperty("Type") && epgResponse1.getProperty("Type") != null) {
                        // The comparison is exact and case-sensitive: only asset gives entryId 1,
                        // any other present value gives 0, and an absent Type leaves entryId at
                        // its EpgEntry default.
                        if (epgResponse1.getProperty("Type").toString().equals("asset")) {
                            epgDetail.entryId = 1;
                        } else {
                            epgDetail.entryId = 0;
                        }
                    }

                    // Duration
                    if (epgResponse1.hasProperty("Duration") && epgResponse1.getProperty("Duration") != null) {
                        DisplayHelpers.parseIntSoap(epgResponse1, "Duration", -1);
                    }

                    // ImagePath
                    if (epgResponse1.hasProperty("ImagePath") && epgResponse1.getProperty("ImagePath") != null) {
                        epgDetail.description = DisplayHelpers.parseStringSoap(epgResponse1, "ImagePath", "");
                    }

                    // ChannelReferenceID
                    if (epgResponse1.hasProperty("ChannelReferenceID") && epgResponse1.getProperty("ChannelReferenceID") != null) {
                        epgDetail.subtitle = DisplayHelpers.parseStringSoap(epgResponse1, "ChannelReferenceID", "");
                    }

                    // HistoricEPG
                    if (epgResponse1.hasProperty("HistoricEPG") && epgResponse1.getProperty("HistoricEPG") != null) {
                        epgDetail.isRecorded = DisplayHelpers.parseBooleanSoap(epgResponse1, "HistoricEPG", false);
                    }

                    // Npvr
                    if (epgResponse1.hasProperty("Npvr") && epgResponse1.getProperty("Npvr") != null) {
                        epgDetail.isLive = DisplayHelpers.parseBooleanSoap(epgResponse1, "Npvr", false);
                    }

                    // HistoricEPGHours
                    if (epgResponse1.hasProperty("HistoricEPGHours") && epgResponse1.getProperty("HistoricEPGHours") != null) {
                        epgDetail.sortOrder = DisplayHelpers.parseIntSoap(epgResponse1, "HistoricEPGHours", -1);
                    }

                    // NPVRIndicator
                    if (epgResponse1.hasProperty("NPVRIndicator")) {
                        // Only read for items whose type is not "asset"
                        if (epgDetail.entryId == 0 && epgResponse1.getProperty("NPVRIndicator") != null) {
                            // This test relies on entryId having been set from Type earlier in the
                            // same iteration, so the Type block must stay above it; NPVRIndicator
                            // is read only when Type was present and not asset, or when entryId
                            // otherwise holds 0.
                            epgDetail.duration = DisplayHelpers.parseIntSoap(epgResponse1, "NPVRIndicator", -1);
                        }
                    }

                    // ChannelIcon
                    if (epgResponse1.hasProperty("ChannelIcon") && epgResponse1.getProperty("ChannelIcon") != null) {
                        epgDetail.title = DisplayHelpers.parseStringSoap(epgResponse1, "ChannelIcon", "");
                    }

                    // Adult content?
                    if (epgResponse1.hasProperty("AdultContent") && epgResponse1.getProperty("AdultContent") != null) {
                        epgDetail.isAdult = DisplayHelpers.parseBooleanSoap(epgResponse1, "AdultContent", false);
                    }

                    // Content Rating
                    if (epgResponse1.hasProperty("ContentRating") && epgResponse1.getProperty("ContentRating") != null) {
                        epgDetail.channelId = DisplayHelpers.parseStringSoap(epgResponse1, "ContentRating", "");
                    }

                    // Category Reference ID
                    if (epgResponse1.hasProperty("CategoryReferenceID") && epgResponse1.getProperty("CategoryReferenceID") != null) {
                        epgDetail.externalId = DisplayHelpers.parseStringSoap(epgResponse1, "CategoryReferenceID", "");
                    }

                    // Add epgDetail to result list!
                    recommendations.add(epgDetail);
                }
            }
        } catch (Exception ex) {
            // Any cast or parse failure ends the loop and is stored here; the items gathered so
            // far are not delivered.
            this.ex = ex;
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // The error callback takes priority over any partial list.
        if (this.ex != null) {
            caller.showRecommendationError();
        } else {
            // Both a list that was never allocated and an empty one lead to the no-results
            // callback.
            if (recommendations != null && recommendations.size() != 0) {
                caller.GetRecommendationOK(recommendations);
            } else {
                caller.showRecommendationNoResults();
            }
        }
    }
}
