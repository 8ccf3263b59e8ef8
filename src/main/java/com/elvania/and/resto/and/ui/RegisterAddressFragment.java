/*
 * Collects a street, city, state and zip from the signup form and saves them as the user's
 * delivery address before the login or signup flow continues. submitAddress accepts either all
 * four fields filled or none. A full set becomes a DeliveryAddress held in userAddress, is
 * geocoded by GeocodeAddressTask, and is passed to SubmitAddressTask for saving only once it has
 * coordinates. Both the empty case and a successful save continue through the host activity: it is
 * cast to MasterAppUserLoginActivityNew when fromOtpValidation is set and to SignUpActivity
 * otherwise, so the fragment needs one of those hosts.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.imenu4u.us.masterapp.R;

import app.exception.AppException;
import app.util.AppUtil;
import app.async.AsyncLoader;
import app.model.DeliveryAddress;
import app.account.AppSettings;
import app.account.DeliveryAddressService;

public class RegisterAddressFragment extends Fragment {

	boolean fromRestaurantSelection;
	boolean fromOtpValidation;
	DeliveryAddress userAddress;
	 /**
	  * The bundle is empty, so onCreate reads isFromOtpValidation as false unless the caller adds
	  * it afterwards.
	  */
	 public static RegisterAddressFragment newInstance() {
		 RegisterAddressFragment fragment = new RegisterAddressFragment();
         Bundle args = new Bundle();
         fragment.setArguments(args);
		 return fragment;
	 }
	 
	 /**
	  * Makes the message layout visible and shows the message in red inside it. The fragment's
	  * view must exist.
	  */
	 private void showError(String errorMessage){
			View messageLayout = getView().findViewById(R.id.layoutShowMsg);
			messageLayout.setVisibility(View.VISIBLE);
		    TextView txtViewLine2 = (TextView) getView().findViewById(R.id.txtViewLine2);
		    txtViewLine2.setTextColor(Color.RED);
		    txtViewLine2.setText(errorMessage);
	 }
	 
	 @Override
	 public void onActivityCreated(Bundle savedInstanceState) {
		  super.onActivityCreated(savedInstanceState);
		  TextView txtViewHeader = (TextView) getView().findViewById(R.id.txtViewHeader);
		  txtViewHeader.setTextColor(Color.BLACK);
		  txtViewHeader.setTypeface(AppUtil.getTypeface(getContext(), "poppins-semibold.ttf"));
		  // Tapping register runs submitAddress. This runs after onCreateView, so getView is not
		  // null here.
		  getView().findViewById(R.id.btnRegister).setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               submitAddress();
           }
       });
	 }
	 
	 @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The field's current value, false at this point, is the default when the intent lacks the
		// extra.
		fromRestaurantSelection = getActivity().getIntent().getBooleanExtra("isFromRestaurantSelection", fromRestaurantSelection);
		fromOtpValidation = getArguments().getBoolean("isFromOtpValidation", false);
		}
	 
	 @Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container,
		        Bundle savedInstanceState) {
		      return inflater.inflate(R.layout.fragment_registeruser_address, container, false);
	 }
     /**
      * Does nothing when no view in the activity has focus, since there is then no window token to
      * pass.
      */
     public void hideKeyboard() {
		if (getActivity().getCurrentFocus() != null) {
			InputMethodManager inputManager = (InputMethodManager) getActivity()
					.getSystemService(getActivity().INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus()
					.getWindowToken(), 0);
		}
	}
	 public void submitAddress() {
		 hideKeyboard();
		 	String streetAddress = ((EditText)getView().findViewById(R.id.editTxtAddress)).getText().toString().trim();
  	        String city = ((EditText)getView().findViewById(R.id.editTxtCity)).getText().toString().trim();
  	        String state = ((EditText)getView().findViewById(R.id.editTxtState)).getText().toString().trim();
  	        String zip = ((EditText)getView().findViewById(R.id.editTxtZipcode)).getText().toString().trim();
  	        
  	        // Counts the filled fields: 1 to 3 filled stops here with a message, while 0 or 4
  	        // filled goes on.
  	        int filledFieldCount = 0;
  	        if(!AppUtil.isBlank(streetAddress)){
  	        	filledFieldCount++;
  	        }
  	        if(!AppUtil.isBlank(city)){
  	        	filledFieldCount++;
  	        }
  	        if(!AppUtil.isBlank(state)){
  	        	filledFieldCount++;
  	        }
  	        if(!AppUtil.isBlank(zip)){
  	        	filledFieldCount++;
  	        }
  	        if(filledFieldCount > 0 && filledFieldCount <= 3){
  	        	new DialogHelper().showMessage(getActivity(), " Please fill up all the details. ");
  	        	return;
  	        }
  	        
  	        boolean newAddress = true;
            // Reached only with 0 or 4 filled fields, so all blank means the user skipped the
            // address step.
            if(AppUtil.isBlank(streetAddress) && AppUtil.isBlank(city) && AppUtil.isBlank(state) && AppUtil.isBlank(zip) ){
                newAddress = false;	 
            }
        if(newAddress){
          	this.userAddress = new DeliveryAddress();
          	// Latitude starts at 0 and is replaced by GeocodeAddressTask before the address is
          	// saved.
          	this.userAddress.setLatitude(0);
          	this.userAddress.setAddressLine1(streetAddress);
          	this.userAddress.setCity(city);
          	this.userAddress.setState(state);
          	this.userAddress.setPin(zip);
          	this.userAddress.setCountryCode(AppSettings.getInstance(getActivity()).getCountryCode());
          	this.userAddress.setLandmark("");
          	this.userAddress.setBuildingName("");
          	this.userAddress.setFlatNumber("");
          	this.userAddress.setArea("");
          	
            // The signed-in mobile number becomes the address phone: it is normalized when numeric
            // and stored as empty otherwise.
            String altMobile = AppSettings.getInstance(getActivity()).getMobileNumber();
          	if(AppUtil.isNumeric(altMobile)){
          		altMobile = AppUtil.normalizePhoneNumber(altMobile);
          	}else{
          		altMobile = "";
          	}
          	this.userAddress.setPhone1(altMobile);
          	this.userAddress.setEmail("");
          	this.userAddress.setActiveFlag("N");
          	int companyId = AppSettings.getSharedSettings(getActivity()).getBrandId();
          	// A brand id of 0 falls back to the fixed company id 47.
          	if(companyId==0){
          		companyId = 47;
          	}
          	this.userAddress.setCompanyId(companyId);
          	this.userAddress.setRemarks("");
          	this.userAddress.setLandmark("");
          	this.userAddress.setAddressType("E");
          	
          	// Now do the geocoding and then persist.
          	new GeocodeAddressTask(getActivity(), true).execute();
        }else{
            // Empty form: no address is saved and the flow moves on at once.
            if(fromOtpValidation){
                ((MasterAppUserLoginActivityNew)getActivity()).finishLogin();
            } else{
                ((SignUpActivity)getActivity()).navigateBack();
            }
        }
  	    
	 }
	 
	 public class SubmitAddressTask extends AsyncLoader{
		 	String errorMessage = null;
		    boolean success;
		    
		    public SubmitAddressTask(Activity activity, boolean showProgressDialog, boolean isCreate) {
			   super(activity, showProgressDialog);
		    }
	        @Override
		    protected Void doInBackground(Void... param) {
			   try{
			      // An AppException leaves success false and keeps its message for showError.
			      success = new DeliveryAddressService(activity).saveAddress(userAddress);
			   }catch(AppException ex){
				 errorMessage = ex.getMessage();
			   }
			   return null;
		    }
	        
	        @Override
	        protected void onPostExecute(Void v) {
	        	super.onPostExecute(v);
	 			// On success the host flow continues first and the login success toast follows. A
	 			// failure keeps the user on the form and shows the server message, or a generic
	 			// one.
	 			if(success){
	 				if(fromOtpValidation){
	                    ((MasterAppUserLoginActivityNew)getActivity()).finishLogin();
	                } else{
	                    ((SignUpActivity)getActivity()).navigateBack();
	                }
	 				Toast.makeText(getActivity(), getResources().getString(R.string.msgLogInSuccess), Toast.LENGTH_LONG).show();	
	 			}else{
	 				showError(AppUtil.isBlank(this.errorMessage)?"Error occured.Please try again.":errorMessage);
	 			}
	        }
     }
	 
	 public class GeocodeAddressTask extends AsyncLoader{
		   
		 	String latitude;
		    String longitude;
		        
		    public GeocodeAddressTask(Activity activity, boolean showProgressDialog) {
			   super(activity, showProgressDialog);
		    }
		    
	        @Override
		    protected Void doInBackground(Void... param) {
	          // Joined as street, city, state and zip, for example "12 Main St, Springfield, IL
	          // 62701".
	          String loc = userAddress.getAddressLine1()+", "+userAddress.getCity()+", "+userAddress.getState()+" "+userAddress.getPin();
	          String[] geoCodedLatLng = AppUtil.geocodeAddress(getActivity(), loc, userAddress.getCountryCode());
		      // Elements 1 and 2 of the returned array are read as latitude and longitude strings
		      // and parsed into the address.
		      this.latitude = geoCodedLatLng[1];
			 this.longitude = geoCodedLatLng[2]; 
			 userAddress.setLatitude(AppUtil.parseDouble(latitude));
			 userAddress.setLongitude(AppUtil.parseDouble(longitude));
			   
			   return null;
		    }
	        
	        @Override
		    protected void onPostExecute(Void v) {
		 	   super.onPostExecute(v);
		 	   // When both strings equal "0.0" the address is not saved and the user is asked to
		 	   // retry. Otherwise the save runs, flagged as a create when the address id is 0 or
		 	   // below.
		 	   if(latitude.equalsIgnoreCase("0.0") && longitude.equalsIgnoreCase("0.0") ){
		 		   new DialogHelper().show(activity, "Location couldn't locate.Please try again.", "OK", null); 
		 	   }else{
		 		  new SubmitAddressTask(activity, true, (userAddress.getAddressId()<=0)).execute();   
		 	   }
		    }
	        
	 }
}
