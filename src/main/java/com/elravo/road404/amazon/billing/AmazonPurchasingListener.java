/*
 * Receives asynchronous Amazon purchasing callbacks and buffers their results for the Unity side.
 * Product data responses are matched to caller data through mRequestIDs, which AmazonBilling fills
 * via addRequestID, and are then passed on through BillingUnitySender. Receipts from purchases and
 * purchase updates collect in mReceipts, de-duplicated by receipt id, until getTransactions drains
 * them into one JSON string together with the last user id seen.
 */
package com.elravo.road404.amazon.billing;

import android.os.Bundle;
import android.util.Log;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserDataResponse;
import com.elravo.road404.billing.BillingUnitySender;
import com.elravo.road404.tools.Tools;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AmazonPurchasingListener implements PurchasingListener {
    private static final String EMPTY_TRANSACTOPNS = "{\"transactions\":[]}";
	// Log tag for messages from this listener
    private static final String TAG = "AmazonPurchasingListener";  
    
    /**
     * Maps a request id's string form to the int the caller passed; an entry is removed once its
     * successful product response is handled.
     */
    private Bundle mRequestIDs = new Bundle();
    private Hashtable<String, Receipt> mReceipts = new Hashtable<String, Receipt>();
    /**
     * Stays null until a user data or purchase updates response succeeds; getTransactions writes
     * whatever value it holds.
     */
    private String mUserID = null;    
    
    @Override
    public void onUserDataResponse(UserDataResponse response) {    	    	        
        UserDataResponse.RequestStatus status = response.getRequestStatus();
        switch (status) {
        case SUCCESSFUL:
        	mUserID = response.getUserData().getUserId();           
            break;

        case FAILED:
        case NOT_SUPPORTED:
            Log.d(TAG, "onUserDataResponse failed, status code is " + status);
            break;
        }
    }
    
    @Override
    public void onProductDataResponse(final ProductDataResponse response) {
    	final ProductDataResponse.RequestStatus status = response.getRequestStatus();
		switch (status) {
		case SUCCESSFUL:
			try
			{				
				ArrayList<String> responseList = new ArrayList<String>();
				
				final Map<String, Product> products = response.getProductData();
		        for(Product product : products.values()){
		        	JSONObject jsonObject = new JSONObject();
		        	jsonObject.put("productId", product.getSku());
		        	// The amount and currency symbol are joined by a space, e.g. a value of 0.99
		        	// with symbol $ gives "0.99 $".
		        	jsonObject.put("price", product.getPrice().getValue() + " " + product.getPrice().getCurrency().getSymbol());
		        			        	
		        	responseList.add(jsonObject.toString());
		        }
		        // A request id that was never registered yields 0 from Bundle.getInt, so the
		        // callback then receives 0 as its user data.
		        int userData = mRequestIDs.getInt(response.getRequestId().toString());
		        mRequestIDs.remove(response.getRequestId().toString());
		        BillingUnitySender.requestProductsCallback(responseList,userData);
			}
			catch(Exception ex)
			{
				// A failure here is only logged, so no callback reaches Unity for this request,
				// and if it happens before the removal the id stays in mRequestIDs.
				Tools.showExceptionLog(ex);
			}
			break;
			
		case FAILED:
		case NOT_SUPPORTED:
			// No retry is made and no callback is sent; the request id entry is left in
			// mRequestIDs.
			Log.d(TAG, "onProductDataResponse: failed, should retry request");
			
			break;
		}
    }    

    @Override
    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {    	    	 
    	final PurchaseUpdatesResponse.RequestStatus status = response.getRequestStatus();
    	
    	try
    	{    	
    	
	        switch (status) {
	        case SUCCESSFUL:	  
	        	mUserID = response.getUserData().getUserId();        	
	            for (final Receipt receipt : response.getReceipts()) {	                
	            	AddReceipt(receipt);
	            }	
	            
	            // Sent after each successful page with an empty transaction list rather than the
	            // receipts, which are read later through getTransactions.
	            BillingUnitySender.ItemDeliveryNotify(EMPTY_TRANSACTOPNS);
	            
	            if (response.hasMore()) {	               
	                // The next page comes back into this same method and adds to mReceipts.
	                PurchasingService.getPurchaseUpdates(false);
	            }
	            break;

	        case FAILED:
	        case NOT_SUPPORTED:
	            Log.d(TAG, "onProductDataResponse: failed, should retry request");
	            break;
	        }
    	}
    	catch (Exception ex)
    	{
    		Tools.showExceptionLog(ex);
    	}
    }
    
    @Override
    public void onPurchaseResponse(PurchaseResponse response) {    	
    	PurchaseResponse.RequestStatus status = response.getRequestStatus();
    	try
    	{
	        switch (status) {
		        case SUCCESSFUL:
		            // A successful purchase is only stored; nothing is pushed to Unity here, so it
		            // shows up at the next getTransactions call.
		            AddReceipt(response.getReceipt());
		            break;
		
		        case INVALID_SKU:
		        case FAILED:
		        case NOT_SUPPORTED:
		               Log.d(TAG, "Can't Purchase: " + response.toJSON());
		            	   // The toast appears only when the response carries an empty user id;
		            	   // otherwise the failure is just logged.
		            	   if (response.getUserData().getUserId().isEmpty())
		            		   Tools.showToast(UnityPlayer.currentActivity, "Can't Purchase: "+status);
		               break;
	        }
    	}
    	catch (Exception ex)
    	{
    		Tools.showExceptionLog(ex);
    	}
    }                
    
    public void addRequestID(RequestId id, int userData)
    {    	            
        // A later call with the same id string overwrites the earlier value.
        mRequestIDs.putInt(id.toString(), userData);
    }
    
    /**
     * The first receipt stored for an id wins, so the same receipt arriving from both a purchase
     * response and a purchase update is kept once until getTransactions clears the map.
     */
    private void AddReceipt(Receipt receipt) {
    	String receiptId = receipt.getReceiptId();
		if (!mReceipts.containsKey(receiptId)) {
			mReceipts.put(receiptId, receipt);
		}    	
    }
    
    public String getTransactions()
    {    	
    	try {    		
    		JSONObject transactionsJsonData = new JSONObject();
    		
    		//retrieve transactions        	    		
        	ArrayList<JSONObject> dataArray = new ArrayList<JSONObject>();
        	
			for (final Receipt receipt : mReceipts.values()) {    				                    
				JSONObject r = null;
		    	r = receipt.toJSON();			    		
			    // status holds the canceled flag, true when the receipt was canceled.
			    r.put("status", receipt.isCanceled());			       			       
			    r.put("userId", mUserID);
			    r.put("is_sandbox", PurchasingService.IS_SANDBOX_MODE);
			    dataArray.add(r);			
			}
						
			transactionsJsonData.put("transactions", new JSONArray(dataArray));
			
			// Clearing after building means a receipt is returned once; the next call gives an
			// empty list unless new receipts arrived.
			mReceipts.clear();    		    		
    		return transactionsJsonData.toString();    		
    	} catch (Exception ex) {    		
    		// If building fails the map is not cleared and the empty transactions JSON is returned
    		// instead, so the receipts remain for a later call.
    		Tools.showExceptionLog(ex);
    		try {				    		
				return EMPTY_TRANSACTOPNS;
			} catch (Exception ex1) {    	    	    	
				Tools.showExceptionLog(ex1);
			}    		
    	}
    	return null;    	
    }
}
