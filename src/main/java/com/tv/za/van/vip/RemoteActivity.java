/*
 * Broadcasts a UDP discovery message on the Wi-Fi subnet and shows the replies in a dialog. The
 * discovery button starts DiscoveryTask, which calls sendDiscovery off the main thread.
 * sendDiscovery sends the message to port 60000 at the address getBroadcastAddress derives from
 * DHCP data, then gathers reply packets into one newline-separated string.
 */
package com.tv.za.van.vip;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.valbenor.android.vip.R;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class RemoteActivity extends Activity{
	
	private Button sendMessageButton;
	private Button discoveryButton;
	
    private void bindViews()
    {
      sendMessageButton = (Button) findViewById(R.id.btnSendMessage);
      discoveryButton = (Button) findViewById(R.id.btnStartDiscovery);
    }
	
	public void onCreate(Bundle savedInstanceState) {

	    super.onCreate(this.getIntent().getExtras());	
		
		setContentView(R.layout.remote_ui);
		
		bindViews();
		
		sendMessageButton.setOnClickListener(new View.OnClickListener()
	    {
	      public void onClick(View v)
	      {			  
	    	  
	      }
	    });
		
		discoveryButton.setOnClickListener(new View.OnClickListener()
	    {
	      public void onClick(View v)
	      {
	    	  new DiscoveryTask().execute(RemoteActivity.this, "bla");
	      }
	    });
    }
	
	 private InetAddress getBroadcastAddress() throws IOException 
	 {
		    WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		    DhcpInfo dhcp = wifi.getDhcpInfo();

		    int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
		    byte[] quads = new byte[4];
		    for (int k = 0; k < 4; k++)
		      quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);
		    return InetAddress.getByAddress(quads);
	
	 } 
	
	 private String sendDiscovery(String msg) {
		    
		 String result = "";
		 DatagramSocket c = null;

		  try { //Open a random port to send the package
		    long startTime = System.currentTimeMillis();
		    c = new DatagramSocket();
		    // Each receive blocks for at most one second.
		    c.setSoTimeout(1000);     
		    c.setBroadcast(true);
		    c.setReuseAddress(true);
		    DatagramPacket sendPacket = new DatagramPacket(msg.getBytes(), msg.length(),getBroadcastAddress() , 60000);
		    c.send(sendPacket);
		    
		    // Collects replies for up to five seconds from the start. A one-second silence makes
		    // receive throw a timeout, which the empty catch turns into a return of the replies
		    // gathered so far.
		    while ((System.currentTimeMillis() - startTime ) < 5000 ) {
		      
		      byte[] buffer = new byte[1024];
		      DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
		      c.receive(packet);
		      result += new String(packet.getData(), 0, packet.getLength());	       
		      result += "\n";

		    }
		    c.disconnect();
	       c.close();

		  } catch (Exception e) { 	} finally {
		    if (c != null) c.close();
		  }
		  
		  // Empty when no reply arrived or the send failed.
		  return result;
	}
	

		/**
		 * Takes a Context and the message as its two parameters; doInBackground keeps the Context
		 * for onPostExecute, which shows the single result string in a dialog.
		 */
		class DiscoveryTask extends AsyncTask<Object, Void, String[]> {
					
		    Context context = null;
			@Override
			protected void onPostExecute(final String[] s) {
				new AlertDialog.Builder(context)
	            .setMessage(s[0])
	            .setCancelable(false)
	            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {
	                     dialog.dismiss();
	                  
	                }
	            }).show();				
			}		
			@Override
			protected String[] doInBackground(Object... params) {				
				context	= (Context) params[0];				
				String s = (String) params[1];				
				return new String[] { sendDiscovery(s) };
			}	
     }
	    
	
}
