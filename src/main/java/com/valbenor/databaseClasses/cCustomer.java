/*
 * Keeps one process-wide customer profile as a lazily created singleton whose fields are filled
 * from a ksoap2 SoapObject by init or through setters, and read back through getters. getInstance
 * creates the object on first use, clear drops it so the next getInstance starts over, and
 * readResolve makes deserialization hand back the current singleton instead of the stream's copy.
 * init overwrites only the fields it parses, so values put by setters into other fields, such as
 * prepaidAmount, countryName or restartTVEnabled, survive a later init.
 */
package com.valbenor.databaseClasses;

import app.iconify.DisplayHelpers;

import java.io.Serializable;
import java.util.Date;

import org.ksoap2.serialization.SoapObject;

public class cCustomer implements Serializable {

	private static final long serialVersionUID = 1L;
	private String referenceID;
	private String username;
	private String password;
	private String email;
	private String parentalPassword;
	/**
	 * Flags are Boolean objects, so any flag that neither the constructor, init nor a setter has
	 * assigned is null, and unboxing it into a boolean throws NullPointerException.
	 */
	private Boolean parentalPasswordEnabled;
	private String ipAddress;
    private Boolean demo;
    private Date demoAccountExpirationDate;
	
	/**
	 * Written only by setPrepaidAmount; init never touches it, so it starts at 0.0 and keeps its
	 * value across init calls.
	 */
	private double prepaidAmount;
	private String purchasingPassword;
	private Boolean restartTVEnabled;
	private String npvrLeft;
	private int countryId;
	private String countryName;
	private String operatorName;
	private Boolean pauseLiveTVEnabled;
	private Boolean purchasingPasswordEnabled;
	private int numberOfChannelsAvailable;
	
	/**
	 * numberOfAssets and numberOfChannelsAvailable are set only through their setters and read 0
	 * on a fresh instance.
	 */
	private int numberOfAssets;
	
	private String firstName;
	private String lastName;
	private String phoneHome;
	private String phoneMobile;
	private int id;
	/**
	 * trialStart comes only from setTrialStart, whereas trialEnd is also refilled by init.
	 */
	private Date trialStart;
	private Date trialEnd;
	private String languageCode;
	private String languageExternalId;
	/**
	 * Set only by setActive, so it is null on every fresh instance.
	 */
	private Boolean active;
	private String operatorReferenceID;
	private Boolean assetsEnabled;
	private Boolean historicEPGEnabled;
    /**
     * mForcedLogin, mCritical and mCurrentVersion are the only fields the constructor initialises,
     * so before init they read false, false and an empty string.
     */
    private Boolean mForcedLogin;
    private Boolean mCritical;
    private String mCurrentVersion;
    private Boolean myPPVEnabled;
    private Boolean myPurchasesEnabled;

    private Boolean mEnabledPlayByGeoblockingRule;
    /**
     * init passes -1 as the default argument for npvrHours and the four device counters below,
     * while an instance that never ran init holds 0, so callers can meet both 0 and -1.
     */
    private int npvrHours;
    private Boolean customerSubscribedToPromoSVOD;
    private String promoSVODPackageExternalID;
    private String mDeviceInstanceName;
    private Boolean mDeviceInstanceDisabledOn3g;
    private int mDeviceInstanceLimit;
    private int mAvailableSlots;
    private int mDeviceDeleteFreezePeriod;
    private int mDeviceDeleteMonthlyLimit;

	/**
	 * The single shared instance: null until the first getInstance call, and null again after
	 * clear.
	 */
	private static cCustomer mInstance = null;

	/**
	 * Drops only the static reference; code still holding the old object keeps reading its values,
	 * and the next getInstance builds a fresh one with just the constructor defaults.
	 */
	public static void clear(){
		mInstance = null;
	}
	/**
	 * Creates the instance on the first call and returns that same object on every later call
	 * until clear resets it.
	 */
	public static cCustomer getInstance(){
		if(mInstance == null) {
			mInstance = new cCustomer();
		}
		return mInstance;
	}

	/**
	 * Private, so outside code obtains the object through getInstance; deserialized copies are
	 * redirected by readResolve.
	 */
	private cCustomer() {
        mCritical = false;
        mForcedLogin = false;
        mCurrentVersion = "";
    }

	
	/**
	 * Returns null unless setActive has been called, since neither the constructor nor init
	 * assigns this field.
	 */
	public Boolean getActive() {
		return active;
	}
	
	public Boolean getAssetsEnabled() {
		return assetsEnabled;
	}
	

	public int getAvailableSlots() {
        return mAvailableSlots;
    }
	
	public int getCountryId() {
		return countryId;
	}
	
	public String getCountryName() {
		return countryName;
	}
	
	public Boolean getCritical() {
		return mCritical;
	}
	
	public String getCurrentVersion() {
		return mCurrentVersion;
	}
	
	public Boolean getCustomerSubscribedToPromoSVOD() {
		return customerSubscribedToPromoSVOD;
	}
	

	public Boolean getDemo() {
		return demo;
	}

    public Date getDemoAccountExpirationDate() {
        return demoAccountExpirationDate;
    }

    public int getDeviceDeleteFreezePeriod() {
        return mDeviceDeleteFreezePeriod;
    }

    public int getDeviceDeleteMonthlyLimit() {
        return mDeviceDeleteMonthlyLimit;
    }

    public Boolean getDeviceInstanceDisabledOn3g() {
        return mDeviceInstanceDisabledOn3g;
    }

    public int getDeviceInstanceLimit() {
        return mDeviceInstanceLimit;
    }
	
	public String getDeviceInstanceName() {
		return mDeviceInstanceName;
	}
	
	public String getEmail() {
		return email;
	}
	
	public Boolean getEnabledPlayByGeoblockingRule() {
		return mEnabledPlayByGeoblockingRule;
	}
	
	public String getFirstName() {
		return firstName;
	}
	
	/**
	 * Starts as false from the constructor; init reassigns it from the ForcedLogin property and
	 * setForceLogin can replace it with any value, null included.
	 */
	public Boolean getForceLogin() {
		return mForcedLogin;
	}
	
	public Boolean getHistoricEPGEnabled() {
		return historicEPGEnabled;
	}
	
	public int getId() {
		return id;
	}
	
	public String getIpAddress() {
		return ipAddress;
	}
	
	public String getLanguageCode(){
		return this.languageCode;
	}
	
	public String getLanguageExternalId() {
		return languageExternalId;
	}
	
	public String getLastName() {
		return lastName;
	}
	
	public Boolean getMyPPVEnabled() {
		return this.myPPVEnabled;
	}
	
	public Boolean getMyPurchasesEnabled() {
		return myPurchasesEnabled;
	}
	
	public int getNpvrHours() {
		return npvrHours;
	}	
	public String getNpvrLeft() {
		return this.npvrLeft;
	}
	
	public int getNumberOfAssets() {
		return numberOfAssets;
	}
	
	public int getNumberOfChannelsAvailable() {
		return numberOfChannelsAvailable;
	}	
	
	public String getOperatorName() {
		return operatorName;
	}
	
	public String getOperatorReferenceID() {
		return operatorReferenceID;
	}
	
    public String getParentalPassword() {
		return parentalPassword;
	}
	
    public Boolean getParentalPasswordEnabled() {
		return parentalPasswordEnabled;
	}
    
	public String getPassword() {
		return password;
	}
	
	public Boolean getPauseLiveTVEnabled() {
		return pauseLiveTVEnabled;
	}
	
	public String getPhoneHome() {
		return phoneHome;
	}
	
	public String getPhoneMobile() {
		return phoneMobile;
	}
	
	public double getPrepaidAmount() {
		return prepaidAmount;
	}
	
	public String getPromoSVODPackageExternalID() {
		return promoSVODPackageExternalID;
	}
	
	public String getPurchasingPassword() {
		return purchasingPassword;
	}	
	
	public Boolean getPurchasingPasswordEnabled() {
		return purchasingPasswordEnabled;
	}
	
	public String getReferenceID() {
		return referenceID;
	}
	
	public Boolean getRestartTVEnabled() {
		return restartTVEnabled;
	}
	
	public Date getTrialEnd() {
		return trialEnd;
	}
	public Date getTrialStart() {
		return trialStart;
	}
	public String getUsername() {
		return username;
	}

    /**
     * Copies a SOAP response into this instance field by field, each through a DisplayHelpers
     * parser given the property name and a default argument: an empty string for text, false for
     * flags, -1 for counts and null for dates. Getters for these fields reflect the server only
     * after this has run on the singleton; fields not listed here keep whatever they held.
     */
    public void init(SoapObject in)
    {
        referenceID = DisplayHelpers.parseStringSoap(in, "ReferenceID", "");
        operatorReferenceID = DisplayHelpers.parseStringSoap(in, "OperatorReferenceID", "");
        username =  DisplayHelpers.parseStringSoap(in, "Username", "");
        password =  DisplayHelpers.parseStringSoap(in, "Password", "");
        historicEPGEnabled = DisplayHelpers.parseBooleanSoap(in, "HistoricEPGEnabled", false);
        // Several property names differ from the field names, for example AssetEnabled fills
        // assetsEnabled, PPVEnabled fills myPPVEnabled and DemoAccount fills demo, so renaming a
        // field does not change the key read.
        assetsEnabled  = DisplayHelpers.parseBooleanSoap(in, "AssetEnabled", false);
        parentalPasswordEnabled  = DisplayHelpers.parseBooleanSoap(in, "ParentalPasswordEnabled", false);
        languageExternalId = DisplayHelpers.parseStringSoap(in, "LanguageExternalID", "");
        mEnabledPlayByGeoblockingRule = DisplayHelpers.parseBooleanSoap(in, "EnabledPlayByGeoblockingRule", false);
        ipAddress = DisplayHelpers.parseStringSoap(in, "IPAddress", "");
        demo = DisplayHelpers.parseBooleanSoap(in, "DemoAccount", false);
        npvrLeft = DisplayHelpers.parseStringSoap(in, "NPVRLeft", "");
        myPPVEnabled  = DisplayHelpers.parseBooleanSoap(in, "PPVEnabled", false);
        myPurchasesEnabled  = DisplayHelpers.parseBooleanSoap(in, "MyPurchasesEnabled", false);
        npvrHours = DisplayHelpers.parseIntSoap(in, "NPVRHours", -1);
        customerSubscribedToPromoSVOD  = DisplayHelpers.parseBooleanSoap(in, "CustomerSubscribedToPromoSVOD", false);
        promoSVODPackageExternalID = DisplayHelpers.parseStringSoap(in, "PromoSVODPackageExternalID", "");
        mDeviceInstanceName = DisplayHelpers.parseStringSoap(in, "DeviceInstanceName", "");
        mDeviceInstanceDisabledOn3g = DisplayHelpers.parseBooleanSoap(in, "DeviceInstanceDisabledOn3g", false);
        mAvailableSlots = DisplayHelpers.parseIntSoap(in, "AvailableSlots", -1);
        mDeviceInstanceLimit = DisplayHelpers.parseIntSoap(in, "DeviceInstanceLimit", -1);
        mDeviceDeleteFreezePeriod = DisplayHelpers.parseIntSoap(in, "DeviceDeleteFreezePeriod", -1);
        mDeviceDeleteMonthlyLimit = DisplayHelpers.parseIntSoap(in, "DeviceDeleteMonthlyLimit", -1);
        mForcedLogin = DisplayHelpers.parseBooleanSoap(in, "ForcedLogin", false);
        // The cast types the null default as java.util.Date, which pins the call to the Date-typed
        // parseDateSoap overload.
        trialEnd  = DisplayHelpers.parseDateSoap(in,  "TrialEnd", (java.util.Date) null);
        mCritical = DisplayHelpers.parseBooleanSoap(in, "Critical", false);
        mCurrentVersion = DisplayHelpers.parseStringSoap(in, "CurrentVersion", "");
        languageCode = DisplayHelpers.parseStringSoap(in, "LanguageCode", "");
        demoAccountExpirationDate   = DisplayHelpers.parseDateSoap(in, "DemoAccountExpirationDate", (java.util.Date) null);
        myPurchasesEnabled = DisplayHelpers.parseBooleanSoap(in, "MyPurchasesEnabled", false);
    }

	/**
	 * Java serialization calls this after reading an object back; returning getInstance() replaces
	 * the deserialized object with the current singleton, so the field values in the stream are
	 * dropped and, if no instance exists yet, a fresh default one is returned.
	 */
	protected Object readResolve() {
		return getInstance();
	}
	
	public void setActive(Boolean active) {
		this.active = active;
	}
	
	public void setAssetsEnabled(Boolean assetsEnabled) {
		this.assetsEnabled = assetsEnabled;
	}
	

	public void setAvailableSlots(int availableSlots) {
        mAvailableSlots = availableSlots;
    }
	
	public void setCountryId(int countryId) {
		this.countryId = countryId;
	}
	
	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}
	
	public void setCritical(Boolean critical) {
		this.mCritical = critical;
	}
	
	public void setCurrentVersion(String currentVersion) {
		this.mCurrentVersion = currentVersion;
	}
	
	public void setCustomerSubscribedToPromoSVOD(Boolean customerSubscribedToPromoSVOD) {
		this.customerSubscribedToPromoSVOD = customerSubscribedToPromoSVOD;
	}
	

	public void setDemo(Boolean demo) {
		this.demo = demo;
	}

    public void setDemoAccountExpirationDate(Date demoAccountExpirationDate) {
        this.demoAccountExpirationDate = demoAccountExpirationDate;
    }

    public void setDeviceDeleteFreezePeriod(int deviceDeleteFreezePeriod) {
        mDeviceDeleteFreezePeriod = deviceDeleteFreezePeriod;
    }

    public void setDeviceDeleteMonthlyLimit(int deviceDeleteMonthlyLimit) {
        mDeviceDeleteMonthlyLimit = deviceDeleteMonthlyLimit;
    }

    public void setDeviceInstanceDisabledOn3g(Boolean deviceInstanceDisabledOn3g) {
        mDeviceInstanceDisabledOn3g = deviceInstanceDisabledOn3g;
    }

    public void setDeviceInstanceLimit(int deviceInstanceLimit) {
        mDeviceInstanceLimit = deviceInstanceLimit;
    }
	
	public void setDeviceInstanceName(String deviceInstanceName) {
		this.mDeviceInstanceName = deviceInstanceName;
	}
	
	public void setEmail(String email) {
		this.email = email;
	}
	
	public void setEnabledPlayByGeoblockingRule(Boolean enabledPlayByGeoblockingRule) {
		this.mEnabledPlayByGeoblockingRule = enabledPlayByGeoblockingRule;
	}
	
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}
	
	/**
	 * Writes mForcedLogin, the same field init fills from the ForcedLogin property, so a value set
	 * here lasts only until the next init.
	 */
	public void setForceLogin(Boolean forcedLogin) {
		this.mForcedLogin = forcedLogin;
	}
	
	public void setHistoricEPGEnabled(Boolean historicEPGEnabled) {
		this.historicEPGEnabled = historicEPGEnabled;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}
	
	public void setLanguageCode(String languageCode) {
		this.languageCode = languageCode;
	}
	
	public void setLanguageExternalId(String languageExternalId) {
		this.languageExternalId = languageExternalId;
	}
	
	public void setLastName(String lastName) {
		this.lastName = lastName;
	}
	
	public void setMyPPVEnabled(Boolean myPPVEnabled) {
		this.myPPVEnabled = myPPVEnabled;
	}
	
	public void setMyPurchasesEnabled(Boolean myPurchasesEnabled) {
		this.myPurchasesEnabled = myPurchasesEnabled;
	}
	
	public void setNpvrHours(int npvrHours) {
		this.npvrHours = npvrHours;
	}
	
	public void setNpvrLeft(String npvrLeft) {
		this.npvrLeft = npvrLeft;
	}

	public void setNumberOfAssets(int numberOfAssets) {
		this.numberOfAssets = numberOfAssets;
	}
	
	public void setNumberOfChannelsAvailable(int numberOfChannelsAvailable) {
		this.numberOfChannelsAvailable = numberOfChannelsAvailable;
	}
	
	public void setOperatorName(String operatorName) {
		this.operatorName = operatorName;
	}
	
	public void setOperatorReferenceID(String operatorReferenceID) {
		this.operatorReferenceID = operatorReferenceID;
	}
	
	public void setParentalPassword(String parentalPassword) {
		this.parentalPassword = parentalPassword;
	}

	public void setParentalPasswordEnabled(Boolean parentalPasswordEnabled) {
		this.parentalPasswordEnabled = parentalPasswordEnabled;
	}
	
	public void setPassword(String password) {
		this.password = password;
	}
	
	public void setPauseLiveTVEnabled(Boolean pauseLiveTVEnabled) {
		this.pauseLiveTVEnabled = pauseLiveTVEnabled;
	}
	
	public void setPhoneHome(String phoneHome) {
		this.phoneHome = phoneHome;
	}
	
	public void setPhoneMobile(String phoneMobile) {
		this.phoneMobile = phoneMobile;
	}
	
	public void setPrepaidAmount(double prepaidAmount) {
		this.prepaidAmount = prepaidAmount;
	}
	
	public void setPromoSVODPackageExternalID(String promoSVODPackageExternalID) {
		this.promoSVODPackageExternalID = promoSVODPackageExternalID;
	}
	
	public void setPurchasingPassword(String purchasingPassword) {
		this.purchasingPassword = purchasingPassword;
	}
	
	public void setPurchasingPasswordEnabled(Boolean purchasingPasswordEnabled) {
		this.purchasingPasswordEnabled = purchasingPasswordEnabled;
	}
	
	public void setReferenceID(String referenceID) {
		this.referenceID = referenceID;
	}
	
	public void setRestartTVEnabled(Boolean restartTVEnabled) {
		this.restartTVEnabled = restartTVEnabled;
	}
	
	/**
	 * init also writes trialEnd, so a value set here is replaced on the next init, while
	 * trialStart has no such overwrite.
	 */
	public void setTrialEnd(Date trialEnd) {
		this.trialEnd = trialEnd;
	}
	
	public void setTrialStart(Date trialStart) {
		this.trialStart = trialStart;
	}
	
	public void setUsername(String username) {
		this.username = username;
	}

}
