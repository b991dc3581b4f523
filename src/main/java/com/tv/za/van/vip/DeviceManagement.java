/*
 * Lists the customer's registered devices in a horizontal list and opens an edit screen for a
 * tapped device. onCreate builds the header, search bar, list and scroll buttons, shows a progress
 * dialog and starts DeviceListLoader. The loader calls the CustomerDeviceListGet SOAP operation on
 * a pool thread and fills the shared devices list and the freeze/delete quota fields. Back on the
 * UI thread it dismisses the dialog and either shows an error toast or binds the list through
 * showDevices. A tap passes the device and quotas to DeviceManagementEdit, and its result codes
 * drive updateDevice or removeDevice, which change devices in place and notify the adapter built
 * on that same list.
 */
package com.tv.za.van.vip;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.iconify.DisplayHelpers;
import app.ui.AppState;
import app.ui.BaseActivity;
import app.ui.Localizer;

import com.valbenor.android.vip.R;
import com.valbenor.databaseClasses.cCustomer;
import com.valbenor.databaseClasses.cDevice;
import com.tv.za.van.async.ISearchByQueryAutoComplete;
import com.tv.za.van.customClasses.Header;
import com.tv.za.van.customClasses.SearchBar;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.custom.gzip.HTTPTCustomHeader;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class DeviceManagement extends BaseActivity implements ISearchByQueryAutoComplete {
	private Header header = null;
    private Button backButton = null;
    private TextView titleText = null;
    private ImageView homeButton = null;
    private ImageView searchButton = null;
	private SearchBar searchBar = null;
	
    private ProgressDialog progressDialog = null;
    
    //Delete criteria
    private int freezePeriod = -1;
    /**
     * Both quota fields stay -1 until the loader reads them, and return to -1 when the response
     * lacks the property or holds null; they are written on the loader thread and read when a
     * device is tapped.
     */
    private int deletesLeft = -1;
    
    /**
     * The one list shared by the loader, the adapter and the update/remove helpers; because the
     * adapter wraps this same instance, in-place changes need only notifyDataSetChanged.
     */
    private ArrayList<cDevice> devices = new ArrayList<cDevice>();
    private HListView deviceList = null;
    /**
     * Application object, used as the adapter's context and for drawable lookups in getView.
     */
    private AppGlobalVariables app = null;
    private DeviceAdapter adapter = null;
    
    private ImageView prevButton = null;
    private ImageView nextButton = null;
    private TextView deviceNumberText = null;
    /**
     * Container of the previous/next scroll buttons; showDevices hides it when every device
     * already fits.
     */
    private RelativeLayout buttonsLayout = null;

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 19824 returns the edited device under ChangedDevice, and only its name is
		// copied into the matching entry; any other code, including a cancel, leaves the list
		// unchanged.
		if(resultCode ==  19824)
		{
			cDevice device = (cDevice)data.getSerializableExtra("ChangedDevice");
			updateDevice(device);
		}
		else if (resultCode ==  19825)
		{
			//Limit number of monthly deletes
			deletesLeft = deletesLeft - 1;
			// Result code 19825 drops the returned device and lowers the local delete count by
			// one, so the next edit screen receives the reduced quota without a reload.
			cDevice device = (cDevice)data.getSerializableExtra("ChangedDevice");
			removeDevice(device);
		}
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (AppGlobalVariables)getApplication();
		
		this.setContentView(R.layout.device_management);

		header = (Header)findViewById(R.id.header);
		header.initHeader();
		
		searchBar = (SearchBar)findViewById(R.id.searchbar);
		searchBar.initSearchBar();

		backButton = (Button)findViewById(R.id.btnBack);
		backButton.setTypeface(AppState.getPrimaryFont());
		backButton.setText(Localizer.translate("device.back"));
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public
			void onClick(View v) {
				finish();
			}
		});

		homeButton = (ImageView)findViewById(R.id.btnHome);
		
		homeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DeviceManagement.this, Home.class);
				startActivity(intent);
			}
		});

		searchButton = (ImageView)findViewById(R.id.btnSearch);
		searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				searchBar.toggleSearchBar();
			}
		});
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		deviceList = (HListView) findViewById(R.id.lvDevicesList);

		  Drawable dividerDrawable = getResources().getDrawable(R.drawable.epglist_divider);
		  deviceList.setDivider(dividerDrawable);
		  // Each divider is given a width of 12 between device boxes.
		  deviceList.setDividerWidth(12);
		  // Must run after deviceList is assigned, because the listener is attached directly to
		  // it.
		  setItemClickListener();
		  
		  
		  
		  // The same header layout is inflated twice and added as a non-selectable header and
		  // footer, so getCount is two more than the device count and neither end can be clicked.
		  deviceList.addHeaderView(inflater.inflate(R.layout.device_managmet_header,null), null, false);
		  deviceList.addFooterView(inflater.inflate(R.layout.device_managmet_header,null), null, false);
		  
		  deviceList.setScrollingCacheEnabled(false);
		  deviceList.setOverScrollMode(View.OVER_SCROLL_NEVER);
			// With content flag 19 the list draws a bordered selector on top and can take focus;
			// showDevices later moves the selection to the first device and requests focus.
			if(AppState.getInstance().getContentFlag()==19)
			{
				deviceList.setDrawSelectorOnTop(true);
				deviceList.setSelector(R.drawable.selector_border);
				deviceList.setFocusable(true);
			
			}



		findViewById(android.R.id.content).setOnTouchListener(new View.OnTouchListener(){
		@Override
		public boolean onTouch(View view, MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		if (x <= backButton.getX()+backButton.getWidth() && y<= header.getHeight()) {
		finish();
		}
		return false;
		}
		});

		  
		  titleText = (TextView)this.findViewById(R.id.txtVideostore);
		  titleText.setTypeface(AppState.getPrimaryFont());
		  titleText.setText(Localizer.translate("device.breadcrumb"));
		  
		  deviceNumberText = (TextView)this.findViewById(R.id.txtDeviceNumber);
		  // Kept invisible here, and nothing in this class shows it again.
		  deviceNumberText.setVisibility(View.INVISIBLE);
		  
		  
		  prevButton = (ImageView) findViewById(R.id.imagePrevUp);
		  nextButton = (ImageView) findViewById(R.id.imageNextUp);
		
		
		  nextButton.setOnClickListener(new View.OnClickListener() {
	
			  @Override
			  public void onClick(View v) {    
				  // The next button shifts the horizontal list forward by 100 and the previous
				  // button shifts it back by -100.
				  deviceList.smoothScrollBy(100,0,true);      
	
			  }
		  });     
		  prevButton.setOnClickListener(new View.OnClickListener() {
	
			  @Override
			  public void onClick(View v) {
				  deviceList.smoothScrollBy(-100,0,true);
	
			  }
		  });


		  buttonsLayout = (RelativeLayout) findViewById(R.id.btnsLayout);

		  deviceList.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

			  @Override
			  public void onLayoutChange(View listLayout, int arg1, int arg2,
					  int arg3, int arg4, int arg5, int arg6, int arg7, int arg8) {
				  // Unregisters itself on the first layout change, so it does nothing else and
				  // never fires again.
				  listLayout.removeOnLayoutChangeListener(this);
			  }
		  });
		  
	


		  // Layout scaling runs before the progress dialog appears; the dialog stays up until
		  // DeviceListLoader's onPostExecute dismisses it, on success and on failure alike.
		  DisplayHelpers.adjustLayoutScale(this);
		  // Create progress indicator
		  this.progressDialog = ProgressDialog.show(this, Localizer.translate("login.prcessingDialog.title"), Localizer.translate("login.prcessingDialog.message"), true);
		  // Load the device list
		  new DeviceListLoader().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		  
		  
		  
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		if (searchBar != null) {
			searchBar = new SearchBar(this);
		    searchBar = (SearchBar)findViewById(R.id.searchbar);
		}
		
	}
	
	
	@Override
	public void searchByQueryAutoCompleteError() {
	}


	@Override
	public void searchByQueryAutoCompleteNoResults() {
		searchBar.clearSuggestions();
	}


	@Override
	public void searchByQueryAutoCompleteOK(ArrayList<String> suggestions) {
		searchBar.updateSuggestions(suggestions);
	}
	

	/**
	 * Called only after a successful load; it builds a new adapter over devices each time.
	 */
	private void showDevices() {		

		adapter = new DeviceAdapter(app,
				R.layout.device_box,
				devices);
		deviceList.setAdapter(adapter);
		
		// Hide the scroll buttons when the last item already fits on screen
		Runnable scrollCheck = new Runnable() {
			
			@Override
			public void run() {
				int lastItemPosition = deviceList.getLastVisiblePosition();
				// Posted so it runs after the list has laid out its children. The buttons are
				// hidden only when the last position is visible and that child's right edge lies
				// within the list width; getCount includes the header and footer, so with 3
				// devices the last position is 4, the footer.
				if(lastItemPosition == deviceList.getCount()-1 && deviceList.getChildAt(lastItemPosition).getRight()<=deviceList.getWidth()) {
					buttonsLayout.setVisibility(View.GONE);
				} else {
					buttonsLayout.setVisibility(View.VISIBLE);
				}
			}
		}; 
			
		deviceList.post(scrollCheck);
		
		
		if(AppState.getInstance().getContentFlag()==19)
		{
			deviceList.setSelectionAfterHeaderView();
			deviceList.requestFocus();
		}
		
	}
	/**
	 * Holds the same ArrayList as the activity's devices field, so removals and renames there are
	 * seen after notifyDataSetChanged.
	 */
	private class DeviceAdapter extends ArrayAdapter<cDevice> {
		ArrayList<cDevice> items;
		
		
		public DeviceAdapter(Context context, int textViewResourceId, ArrayList<cDevice> d) {
            super(context, textViewResourceId, d);
            items = d;
        }
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View box = convertView;
			// Positions at or past the item count get no view.
			if(position >= items.size()){
				return null;
			}
			// Only a fresh view is inflated and given a holder; a recycled convertView keeps its
			// holder in the tag, and the fields below are reset on every call.
			if (box == null) {
				LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				box = inflater.inflate(R.layout.device_box, null);
				
				DeviceViewHolder holder = new DeviceViewHolder();

				holder.icon =  (ImageView)(box.findViewById(R.id.imgDeviceIcon));
				holder.typeLabel =  (TextView)(box.findViewById(R.id.txtDeviceType));
				holder.nameLabel =  (TextView)(box.findViewById(R.id.txtDeviceName));
				
				
				holder.typeLabel.setTypeface(AppState.getPrimaryFont());
				holder.nameLabel.setTypeface(AppState.getPrimaryFont());
				
				box.setTag(holder);

			}
			
			DeviceViewHolder holder = (DeviceViewHolder)box.getTag();
			cDevice device = items.get(position);
			holder.nameLabel.setText(device.getName());
			
			// The device is stored in the holder so the click listener can read it from the tapped
			// view's tag.
			holder.device = device;
			
			// The type code picks the icon and the upper-cased translation of key
			// device.type.phone, tablet, computer, stb or tv for codes 0, 1, 2, 3 and 4.
			switch(device.getType())
			{
				case 3:
					holder.icon.setImageDrawable(app.getResources().getDrawable(R.drawable.icon_tvbox));
					holder.typeLabel.setText(Localizer.translate("device.type.stb").toUpperCase(Locale.getDefault()));

					break;
				case 2:
					holder.icon.setImageDrawable(app.getResources().getDrawable(R.drawable.icon_laptop));
					holder.typeLabel.setText(Localizer.translate("device.type.computer").toUpperCase(Locale.getDefault()));

					break;
				case 1:
					holder.icon.setImageDrawable(app.getResources().getDrawable(R.drawable.icon_tablet));
					holder.typeLabel.setText(Localizer.translate("device.type.tablet").toUpperCase(Locale.getDefault()));

					break;
				case 0:
					holder.icon.setImageDrawable(app.getResources().getDrawable(R.drawable.icon_mobile));
					holder.typeLabel.setText(Localizer.translate("device.type.phone").toUpperCase(Locale.getDefault()));

					break;
				case 4:
					holder.icon.setImageDrawable(app.getResources().getDrawable(R.drawable.icon_tv));
					holder.typeLabel.setText(Localizer.translate("device.type.tv").toUpperCase(Locale.getDefault()));

					break;
				// Unknown codes clear the icon and label, so a recycled box does not keep the
				// previous device's type.
				default:
					holder.icon.setImageDrawable(null);
					holder.typeLabel.setText(null);

					break;
			}
			return box;
		}
	}
	
	private class DeviceViewHolder {

		public TextView typeLabel;
		public ImageView icon;
		public TextView nameLabel;
		public cDevice device;

	}
	private void setItemClickListener()
	{
		// Reads the device from the view's tag rather than from row, so the header's position
		// offset does not matter.
		deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		 { 
		        @Override
		        public void onItemClick(AdapterView<?> av, View arg1, int row, long id) 
		        {
		        	try{
		        		DeviceViewHolder holder = (DeviceViewHolder)arg1.getTag();
		        		cDevice device = holder.device;
		        		Intent intent = new Intent(DeviceManagement.this, DeviceManagementEdit.class);
				        intent.putExtra("cDevice", device);
				        //Add freeze and delete quota
				        intent.putExtra("FreezePeriod", freezePeriod);
				        intent.putExtra("DeletesLeft", deletesLeft);
				        // Request code 19823; onActivityResult branches on the result code only.
				        // Any exception while building the intent is caught and the tap does
				        // nothing.
				        startActivityForResult(intent, 19823);
				        
		        	}catch(Exception e) {
		        	}
		        } 		
		 });
	}
	
	/**
	 * Removes the first entry whose reference ID equals the returned one and stops; if none
	 * matches, the list stays as it is, and the adapter is notified only once it exists.
	 */
	private void removeDevice(cDevice device) {
		for (int i = 0; i < devices.size(); i++) {
			if (devices.get(i).getReferenceID().equals(device.getReferenceID())) {
				devices.remove(i);
				break;
			}
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Copies only the name into the first match, and notifies the adapter only when a match is
	 * found.
	 */
	private void updateDevice(cDevice device) {
		for (cDevice item : devices) {
			if (item.getReferenceID().equals(device.getReferenceID())) {
				item.setName(device.getName());
				adapter.notifyDataSetChanged();
				break;
			}
		}
	}
	
	
	private class DeviceListLoader extends AsyncTask<Object, Void, Void> { 
		/**
		 * Set by doInBackground on failure and read in onPostExecute to choose between the toast
		 * and showDevices.
		 */
		private Exception error = null;
		
	    @Override
	    protected void onPostExecute(Void result) {
	    	// Dismisses the dialog on both paths; on failure the list stays unbound and a toast
	    	// shows the translated general error with 622 filled in.
	    	progressDialog.dismiss();
	    	if (error != null) {
	    		Toast.makeText(DeviceManagement.this.getBaseContext(), MessageFormat.format(Localizer.translate("error.general.message"), "622"), Toast.LENGTH_LONG).show();
	    	}
	    	else {
	    		showDevices();
	    	}
	    }
		
		@Override
		protected Void doInBackground(Object... arg0) {
			try {
				String customerReferenceID = cCustomer.getInstance().getReferenceID();
				String operatorReferenceID = AppState.getOperatorCode();
				String suboperatorReferenceID = AppState.getSuboperatorCode();
				String username = cCustomer.getInstance().getUsername();
			    String password = cCustomer.getInstance().getPassword();

				SoapObject rpc = new SoapObject(appVariables.namespace, "CustomerDeviceListGet");
				rpc.addProperty("customerReferenceID", customerReferenceID);
				rpc.addProperty("operatorReferenceID", operatorReferenceID);
				rpc.addProperty("suboperatorReferenceID", suboperatorReferenceID);
				rpc.addProperty("username", username);
				rpc.addProperty("password", password);



				// SOAP 1.1 envelope with dotNet set; the action is serviceUrl plus the operation
				// name, while the transport posts to AppState.getServiceUrl().
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
				envelope.dotNet = true;
				envelope.setOutputSoapObject(rpc);
				HTTPTCustomHeader headerTransport = new HTTPTCustomHeader(AppState.getServiceUrl());
				String SOAP_ACTION = appVariables.serviceUrl + "CustomerDeviceListGet"; 
				headerTransport.call(SOAP_ACTION, envelope);

				SoapObject response = (SoapObject)envelope.getResponse();
				// A null response leaves devices and both quota fields as they were, and no error
				// is recorded.
				if (response != null) {
				 // Get the delete policy
				 if(response.hasProperty("DeleteFreezePeriod"))
				  freezePeriod = (response.getProperty("DeleteFreezePeriod") != null) ? Integer.parseInt(response.getProperty("DeleteFreezePeriod").toString()) : -1;
				 else
				  freezePeriod = -1;
				 if(response.hasProperty("MonthlyDeletesLeft")) 
				  deletesLeft = (response.getProperty("MonthlyDeletesLeft") != null) ? Integer.parseInt(response.getProperty("MonthlyDeletesLeft").toString()) : -1;
				 else
				  deletesLeft = -1;


				 // devices is cleared whenever a response arrives, so a response without a Devices
				 // property leaves the list empty.
				 SoapObject data = null; 
				 if(response.hasProperty("Devices"))
				  data = (SoapObject)response.getProperty("Devices");
				 devices.clear();
				 
				 if (data != null){
				  int deviceCount = data.getPropertyCount();
				 // Each child object becomes one cDevice; a missing or null Name, ReferenceID,
				 // Serial or DeviceType is stored as null.
				 for (int i=0; i<deviceCount; i++) {
					 SoapObject device = (SoapObject)data.getProperty(i);
					 
					 cDevice item = new cDevice();
					 if ((device.hasProperty("Name")) && (device.getProperty("Name") != null)) {
						 item.setName(device.getPropertyAsString("Name"));
					 }
					 else {
						 item.setName(null);
					 }
					 
					 if ((device.hasProperty("ReferenceID")) && (device.getProperty("ReferenceID") != null)) {
						 item.setReferenceID(device.getPropertyAsString("ReferenceID"));
					 }
					 else {
						 item.setReferenceID(null);
					 }
					 
					 if ((device.hasProperty("Serial")) && (device.getProperty("Serial") != null)) {
						 item.setSerial(device.getPropertyAsString("Serial"));
					 }
					 else {
						 item.setSerial(null);
					 }

					 if ((device.hasProperty("DeviceType")) && (device.getProperty("DeviceType") != null)) {
						 item.setDeviceType(device.getPropertyAsString("DeviceType"));
					 }
					 else {
						 item.setDeviceType(null);
					 }
					 
					 if ((device.hasProperty("SerialChangeDate")) && (device.getProperty("SerialChangeDate") != null)) {
						 DateFormat df2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						 // A value such as yyyy-MM-ddTHH:mm:ss has its T replaced by a space to
						 // match the pattern; a missing date leaves the field unset, while an
						 // unparsable one throws into the catch below.
						 Date date = df2.parse(device.getProperty("SerialChangeDate").toString().replace('T', ' '));						 
						     item.setSerialChangeDate(date);
					 }

					 item.setDeviceTypeInt();
					 devices.add(item);
				 }
				 }
				}
			} catch (Exception ex) {
				// Any failure, including a parse error in the middle of the loop, is stored;
				// devices may then hold the entries added before it, but onPostExecute shows only
				// the toast.
				error = ex;
			}
			
			return null;
		}
		
	}
	
}
