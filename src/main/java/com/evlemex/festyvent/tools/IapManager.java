/*
 * Wraps the Google Play in-app billing service for one unlockable product, the SKU in
 * R.string.sku_show_times. The constructor binds the service, and onServiceConnected calls
 * checkIfPaid. On a background thread, checkIfPaid lists owned purchases and posts sticky
 * UserHasPaidLineupTimes for a match, then UserPaidHasBeenChecked. It then fetches product details
 * to build the label read through getUnlockTimesTitle and announces it with RefreshIapInfo.
 * purchaseIap and checkIfPaid both call mService, which is set only in onServiceConnected, so they
 * depend on the connection having arrived.
 */
package com.evlemex.festyvent.tools;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.evlemex.festyvent.R;
import com.evlemex.festyvent.tools.bus.RefreshIapInfo;
import com.evlemex.festyvent.tools.bus.UserHasPaidLineupTimes;
import com.evlemex.festyvent.tools.bus.UserPaidHasBeenChecked;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class IapManager {

    private String TAG = "IapManager";
    Activity context;
    IInAppBillingService mService;
    ServiceConnection mServiceConn;
    /**
     * Empty until the SKU details lookup succeeds. It is written on a background thread, so read
     * it after RefreshIapInfo arrives.
     */
    String unlockTimesTitle = "";


    public IapManager(final Activity context) {

        this.context = context;

        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Clearing mService here also makes destroy skip unbindService.
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name,
                                           IBinder service) {
                Log.d(TAG, "Iap service connected");
                mService = IInAppBillingService.Stub.asInterface(service);
                // Checking from this callback rather than the constructor means mService is
                // already set when getPurchases runs.
                checkIfPaid();
            }
        };

        Log.d(TAG, "Iap intent started");
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Naming the Play Store package makes the bind intent explicit, which the platform
        // requires for binding services.
        serviceIntent.setPackage("com.android.vending");
        context.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);


    }

    /**
     * Unbinds only while mService is set, that is, between onServiceConnected and
     * onServiceDisconnected.
     */
    public void destroy() {

        if (mService != null) {
            context.unbindService(mServiceConn);
        }

    }

    public void purchaseIap() {

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The first argument is the billing API version, 3. The last is the developer
                    // payload string handed to Play with the purchase.
                    Bundle buyIntentBundle = mService.getBuyIntent(3, context.getPackageName(),
                            context.getResources().getString(R.string.sku_show_times), "inapp", "blablabla");

                    PendingIntent pendingIntent =
                            buyIntentBundle.getParcelable("BUY_INTENT");

                    // The purchase result goes to the host activity's onActivityResult with
                    // request code 1001. Nothing in this class reads it, so new ownership shows up
                    // only on a later checkIfPaid.
                    context.startIntentSenderForResult(pendingIntent.getIntentSender(),
                            1001, new Intent(), Integer.valueOf(0), Integer.valueOf(0),
                            Integer.valueOf(0));
                }
                catch(RemoteException | IntentSender.SendIntentException re) {
                }
            }
        });


    }


    public void checkIfPaid() {

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                boolean hasUnlocked = false;
                try {

                        // A null continuation token requests the first page of owned items.
                        Bundle ownedItems = mService.getPurchases(3, context.getPackageName(), "inapp", null);
                        int response = ownedItems.getInt("RESPONSE_CODE");
                        // Code 0 is billing success. On any other code the owned list is skipped,
                        // but UserPaidHasBeenChecked is still posted below.
                        if (response == 0) {
                            ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                            ArrayList<String>  purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                            ArrayList<String>  signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                            String continuationToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");

                            // The three lists are parallel, so index i gives the SKU, purchase
                            // JSON and signature of one purchase. Each entry matching the unlock
                            // SKU posts the paid event.
                            for (int i = 0; i < purchaseDataList.size(); ++i) {
                                String purchaseData = purchaseDataList.get(i);
                                String signature = signatureList.get(i);
                                String sku = ownedSkus.get(i);

                                if (sku.equals(context.getResources().getString(R.string.sku_show_times))) {
                                    EventBus.getDefault().postSticky(new UserHasPaidLineupTimes());
                                }

                            }
                        }
                    // Posted after the owned-item scan, so a subscriber that sees this sticky
                    // event can rely on UserHasPaidLineupTimes already being posted when due.
                    EventBus.getDefault().postSticky(new UserPaidHasBeenChecked());

                    if (!hasUnlocked) {
                        ArrayList<String> skuList = new ArrayList<String> ();
                        skuList.add(context.getResources().getString(R.string.sku_show_times));
                        Bundle querySkus = new Bundle();
                        querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
                        // Details are requested only for the unlock SKU, to obtain its title and
                        // price.
                        Bundle skuDetails = mService.getSkuDetails(3, context.getPackageName(), "inapp", querySkus);
                        Log.d("EventLocationsFragment", "Skudetails: : " + skuDetails.toString());
                        int skuResponse = skuDetails.getInt("RESPONSE_CODE");
                        if (skuResponse == 0) {
                            ArrayList<String> responseList
                                    = skuDetails.getStringArrayList("DETAILS_LIST");
                            Log.d("EventLocationsFragment", "Response list: : " + context.getPackageName() + " " + context.getResources().getString(R.string.sku_show_times) + " " + responseList);
                            for (String thisResponse : responseList) {
                                Log.d("EventLocationsFragment", "Skudetails: : " + thisResponse);
                                JSONObject object = new JSONObject(thisResponse);
                                String sku = object.getString("productId");
                                String title = object.getString("title");
                                String price = object.getString("price");
                                if (sku.equals(context.getResources().getString(R.string.sku_show_times))) {
                                    // Strip the trailing "(...)" part of the title when present
                                    Pattern pattern = Pattern.compile("(.*) [(].*");
                                    Matcher matcher = pattern.matcher(object.getString("title"));
                                    if (matcher.matches()) {
                                        Log.d("EventLocationsFragment", "Skudetails matches: : " + matcher.group(1));
                                        // Example: title "Unlock times (App)" with price "€1.99"
                                        // matches, group(1) is "Unlock times", and the label is
                                        // "Unlock times €1.99". The greedy group splits at the
                                        // last " (". A title without " (" goes to the else branch
                                        // and keeps the whole title.
                                        unlockTimesTitle = matcher.group(1) + " " + price;
                                    } else {
                                        Log.d("EventLocationsFragment", "Skudetails no matches! : ");
                                        unlockTimesTitle = title + " " + price;
                                    }
                                    // Posted non-sticky, so only subscribers registered at this
                                    // moment learn that the label changed.
                                    EventBus.getDefault().post(new RefreshIapInfo());
                                }
                            }
                        } else {
                            Log.d("EventLocationsFragment", "Skudetails response code: : " + skuDetails.getInt("RESPONSE_CODE"));
                        }
                    }
                }
                catch(RemoteException | JSONException e) {
                }
            }
        });




    }

    public String getUnlockTimesTitle() {
        return unlockTimesTitle;
    }

}
