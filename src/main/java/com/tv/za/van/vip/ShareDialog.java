/*
 * Shares an EPG emission or a VOD asset to Facebook through a feed dialog, then finishes. onCreate
 * reads the "EPG" and "VOD" extras. If the active session is neither opened nor closed, it opens
 * the session for reading and shares once SessionStatusCallback reports an opened state; otherwise
 * it shares immediately. The shared link is a base site URL followed by a Base64, URL-encoded
 * AES/CBC encryption of account, device and content details formatted from a string template.
 * UiLifecycleHelper receives each lifecycle call, and each outcome of the feed dialog ends in
 * closeDialog.
 */
package com.tv.za.van.vip;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import app.iconify.DisplayHelpers;
import app.ui.AppState;
import app.ui.BaseActivity;
import app.ui.Localizer;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;
import com.valbenor.android.vip.R;
import com.valbenor.databaseClasses.cAsset;
import com.valbenor.databaseClasses.cCustomer;
import com.valbenor.databaseClasses.cEmission;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.MessageFormat;
import java.util.HashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class ShareDialog extends BaseActivity 
{     
	 /**
	  * Notified by closeDialog just before the activity finishes.
	  */
	 public interface FinishCallback
	 {	
		 public void onFinish();		 
	 }
	 
     private UiLifecycleHelper lifecycleHelper;
     /**
      * The same instance is passed to the open requests and removed in onStop, so it must stay one
      * object for the removal to match.
      */
     private Session.StatusCallback statusCallback = new SessionStatusCallback();

	 private cEmission emission = null;
	 private cAsset asset = null;  
	 private FinishCallback finishCallback = null;
	 
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // The helper is given each activity result so it can complete pending dialog calls;
        // neither callback body acts on the outcome.
        lifecycleHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() 
        {
            @Override
            public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) 
            {
            	String.format("Error: %s", error.toString());
            }

            @Override
            public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) 
            {
            }
        });
        
        // Forwarding the result lets a login started by openForRead or openActiveSession complete.
        // If the session is still not open afterwards, the dialog closes instead of waiting.
        Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
        
        if (Session.getActiveSession().isOpened() == false)
        	{
        		// close the dialog when the session is not open
        		closeDialog();
        	}
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);    	    	

    	setContentView(R.layout.share_dialog);
    	
		// set onscreen display
		DisplayHelpers.adjustLayoutScale(this);
    	
        // Created here, and then each lifecycle method below forwards to it.
        lifecycleHelper = new UiLifecycleHelper(this, statusCallback);
        lifecycleHelper.onCreate(savedInstanceState);
    	
    	// get the data passed to us
      	Bundle extras = getIntent().getExtras();
      	
      	// getExtras() returns null when the intent has no extras, so this line needs them present.
      	// When both keys are present, the emission wins later in buildShareUrl and postToFacebook.
      	if(extras.containsKey("EPG"))
      		{ emission = (cEmission)extras.getSerializable("EPG"); }
      	
      	if(extras.containsKey("VOD"))
      		{ asset = (cAsset)extras.getSerializable("VOD"); }
      	
        Session session = Session.getActiveSession();
    	
        if (!session.isOpened() && !session.isClosed())
        {
            session.openForRead(new Session.OpenRequest(this).setCallback(statusCallback));    		
        }
        else 
        {
        	shareWhenReady();
        }
    }    	
    
    @Override 
    public void onDestroy() 
    {
    	super.onDestroy();
 
    	lifecycleHelper.onDestroy();
    }
    
    @Override
    public void onPause() 
    {
    	super.onPause();
    	
    	lifecycleHelper.onPause();	        	    	    
    }
    
    @Override
    protected void onResume()
    {
    	super.onResume();
    	
    	lifecycleHelper.onResume();
    }    
    
    @Override
    protected void onSaveInstanceState(Bundle outState) 
    {
        super.onSaveInstanceState(outState);
        
        // Saving the session into the state bundle lets it survive activity recreation.
        Session.saveSession(Session.getActiveSession(), outState);
        lifecycleHelper.onSaveInstanceState(outState);
    }
 
    @Override
    public void onStop() 
    {
    	super.onStop();
    	
    	// Once stopped, session state changes no longer reach this activity.
    	Session.getActiveSession().removeCallback(statusCallback);
    	
    	lifecycleHelper.onStop();    	
    }    
    
    private void closeDialog()
    {
    	try
    	{
    		// Any exception from the callback, including a null finishCallback, is swallowed so
    		// that finish() always runs.
    		finishCallback.onFinish();    		
    	}
    	catch(Exception ex)
    	{
    		
    	}
    	
    	finish();
    }
    
	private void shareWhenReady()
	{		
		postToFacebook();
	}
	
 private class SessionStatusCallback implements Session.StatusCallback 
 {
     @Override
     public void call(Session session, SessionState state, Exception exception) 
     {
         // Each opened state starts the share; closed states do nothing here.
         if (state.isOpened()) 
         {
             // do not share when the login failed
             if(state.equals(SessionState.CLOSED_LOGIN_FAILED))
             	{ 
		    		return;
             	}
             
             shareWhenReady();
	    }
	    else if (state.isClosed()) 
	    {    
	    }
	}
 }

	private String buildShareUrl()
	{
        // build the share URL
    	String shareUrl = "";

    	// build a url with fallbacks
    	HashMap<String, String> settings = AppState.getInstance().getSettings();

        // The base URL comes from the OTTWebsite setting, falling back to the share.website system
        // property and then to a built-in default.
        if (settings.containsKey("OTTWebsite"))
        {
            shareUrl = settings.get("OTTWebsite");
        }
        else
        {
            shareUrl = System.getProperty("share.website", "http://203.0.113.10/VipWeb/social");
        }
        
        // add the data
        shareUrl += "?s=T&e=2&d=";

		String OTTURLAesKey = "AES_KEY_PLACEHOLDER";
		// An OTTURLAesKey setting overrides the built-in key string.
		if (settings.containsKey("OTTURLAesKey"))
			OTTURLAesKey = settings.get("OTTURLAesKey");
        
        // append the encrypted data, the emission takes precedence
        if(emission != null)
        	{ return shareUrl + URLEncoder.encode(encryptEpgData(emission, OTTURLAesKey)); }
        
        // URL encoding is needed because Base64 output can hold +, / and =, and DEFAULT mode also
        // adds line breaks, which become %0A.
        if(asset != null)
        	{ return shareUrl + URLEncoder.encode(encryptVodData(asset, OTTURLAesKey)); }
        
        // With neither emission nor asset, the link is empty, and postToFacebook still passes it
        // on as the link.
        return "";		
	}
	
	private void postToFacebook()
	{					
	    Bundle params = new Bundle();
	 	params.putString("link", buildShareUrl());
	 	 	
	 	String content_name = "";
	 	String content_description = "";
	 	String content_image = "";

        // Check for an open session
        Session session = Session.getActiveSession();
        // The feed dialog opens for any non-null session not in CLOSED_LOGIN_FAILED. Otherwise
        // openActiveSession with login UI allowed starts a login, and once the session opens, the
        // status callback re-enters here through shareWhenReady.
        if (session != null && !SessionState.CLOSED_LOGIN_FAILED.equals(session.getState())) 
        {
			// build the message
		  	if(emission != null)
	    	{
		  		content_name = emission.getTitle();
		  		content_description = emission.getDescriptionLong();
		  		content_image = emission.getImagePath();	    		
	    	}
	    	else if(asset != null)
	    	{
		  		content_name = asset.getTitle();
		  		content_description = asset.getDescription();
		  		content_image = asset.getPosterPortrait();	    		
	    	}		 	
	    	
            // Show the feed dialog
            WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(this, Session.getActiveSession(), params)).setOnCompleteListener(new WebDialog.OnCompleteListener()
            {
				// Each outcome ends in closeDialog: posted, cancelled (post_id is null), closed
				// with the x button, or another error once the user confirms the alert.
				public void onComplete(Bundle values, FacebookException error) 
				{				
					if (error == null) 
					{
		            	// the post id is set when the story was posted
		            	final String postId = values.getString("post_id");
		            	
		                if (postId != null) 
		                {
		                	closeDialog();
		                } 
		                else 
		                {
		                    // User clicked the Cancel button 
		                	closeDialog();
		                }
		            } 
		            else if (error instanceof FacebookOperationCanceledException) 
		            {
		                // User clicked the "x" button
		            	closeDialog();
		            } 
		            else 
		            {
		            	// An error occurred
		            	
		            	// Generic, ex: network error
		            	(new AlertDialog.Builder(ShareDialog.this)).setTitle(Localizer.translate("share.dialog.error.share_failed.title")).setMessage(Localizer.translate("share.dialog.error.share_failed.message")).setCancelable(false).setPositiveButton(Localizer.translate("common.button.ok"), new DialogInterface.OnClickListener() 
	                    {
	                        @Override
	                        public void onClick(DialogInterface dialog, int id) 
	                        {   
	                        	closeDialog();
	                        }
	                    }).show();
		            }	
				}
            }).setName(content_name).setDescription(content_description).setPicture(content_image).build();
            
            feedDialog.show();
        } 
        else
        {
            // No valid session; open the active session, which shows the login dialog
            Session.openActiveSession(this, true, statusCallback);
        }    		    	
	}	  	
	
	/**
	 * Fills the EPG template with flag "F", the emission id, device id, credentials, suboperator
	 * code, language, customer id, current stream URL and channel id, in that argument order. A
	 * failure while encoding or encrypting is swallowed and yields an empty string.
	 */
	private String encryptEpgData(cEmission emission, String aesKey)
	{
        String shareUrl = "";
        
        // get the customer details
    	cCustomer sc = cCustomer.getInstance();
    	
    	// build the encrypted string
        String data = MessageFormat.format(appVariables.getResources().getString(R.string.shareUrlDataTemplateEPG), 
        								   "F", 
        								   emission.getReferenceID(), 
        								   AppState.getDeviceId(),
        								   sc.getUsername(),
        								   sc.getPassword(), 
        								   AppState.getSuboperatorCode(), 
        								   sc.getLanguageExternalId(), 
        								   sc.getReferenceID(), 
        								   appVariables.getCurrentStreamUrl(),
        								   emission.getChannelReferenceID());

        try
        {
        	// Get the bytes of the string
        	byte[] clean = data.getBytes("UTF-8");

        	// Build a key from the aes string, it is used as the IV too
        	byte[] key = buildKeyBytes(aesKey);
        	
        	byte[] iv = key;

            // Encrypt a message
            byte[] encrypyResult = aesEncrypt(clean, key, iv);
            
            // build the url
            shareUrl = Base64.encodeToString(encrypyResult, Base64.DEFAULT);
        }
        catch(Exception ex)
        {
        }
        
        return shareUrl;		
	}
	
	/**
	 * Always returns 16 bytes, an AES-128 key: the key string's UTF-8 bytes, cut at 16 or
	 * zero-padded below. Example: a 10-byte string fills bytes 0 to 9 and leaves 6 zeros, while a
	 * 20-byte string keeps only its first 16.
	 */
	private byte[] buildKeyBytes(String aesKey) throws java.io.UnsupportedEncodingException
	{
    	byte[] key = new byte[16];
    	
    	byte[] b = aesKey.getBytes("UTF-8");
    	
    	int len = b.length;
    	
    	if (len > key.length) 
    		{ len = key.length; }
    	
    	System.arraycopy(b, 0, key, 0, len);        		
    	
    	return key;
	}
	
	/**
	 * Same scheme as encryptEpgData, but with flag "T", the VOD template and no channel id.
	 */
	private String encryptVodData(cAsset asset, String aesKey)
	{
        String shareUrl = "";
        
        // get the customer details
    	cCustomer customer = cCustomer.getInstance();
    	
    	// build the encrypted string
        String data = MessageFormat.format(appVariables.getResources().getString(R.string.shareUrlDataTemplateVOD), 
        								   "T", 
        								   asset.getReferenceID(), 
        								   AppState.getDeviceId(),
        								   customer.getUsername(),
        								   customer.getPassword(), 
        								   AppState.getSuboperatorCode(), 
        								   customer.getLanguageExternalId(), 
        								   customer.getReferenceID(), 
        								   appVariables.getCurrentStreamUrl());

        try
        {
        	// Get the bytes of the string
        	byte[] clean = data.getBytes("UTF-8");

        	// Build a key from the aes string, it is used as the IV too
        	byte[] keyBytes = buildKeyBytes(aesKey);
        	
        	byte[] iv = keyBytes;

            // Encrypt a message
            byte[] encrypyResult = aesEncrypt(clean, keyBytes, iv);
            
            // build the url
            shareUrl = Base64.encodeToString(encrypyResult, Base64.DEFAULT);
        }
        catch(Exception ex)
        {
        }
        
        return shareUrl;    	
	}
	
	/**
	 * AES in CBC mode with PKCS5 padding. The output is the input rounded up to the next multiple
	 * of 16, with a full extra block when it is already aligned: 40 bytes give 48 and 32 give 48.
	 * The IV must be 16 bytes, or init throws InvalidAlgorithmParameterException.
	 */
	public byte[] aesEncrypt(byte[] message, 
			                 byte[] keyBytes, 
			                 byte[] initializationVectorBytes) 
    throws NoSuchAlgorithmException,
           NoSuchPaddingException,
           InvalidKeyException,
           InvalidAlgorithmParameterException,
           IllegalBlockSizeException,
           BadPaddingException 
    {
        SecretKey key = new SecretKeySpec(keyBytes, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(initializationVectorBytes));


        byte[] result = cipher.doFinal(message);

        return result;
    }    
}
