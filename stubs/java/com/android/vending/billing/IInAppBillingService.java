// Stand-in for Play billing's AIDL interface (com.android.vending.billing.IInAppBillingService).
// Stub.asInterface hands over the stand-in whatever binder the binding gave (under Robolectric an
// unknown service binds with a null binder). It answers unpaid: no purchase is owned, the product
// is listed with its SKU as title, and getBuyIntent hands an intent for the store's purchase
// screen, which is not on this machine: nothing is ever bought.
// Only test code may own a product, by adding its SKU to Stub.TEST_OWNED_SKUS.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public interface IInAppBillingService {

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    class Stub implements IInAppBillingService {

        /** SKUs owned; empty unless a test adds to it. */
        public static final List<String> TEST_OWNED_SKUS = Collections.synchronizedList(new ArrayList<String>());

        private static final String RESPONSE_CODE = "RESPONSE_CODE";
        private static final int BILLING_RESPONSE_RESULT_OK = 0;

        public static IInAppBillingService asInterface(IBinder binder) {
            return new Stub();
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            ArrayList<String> skus = new ArrayList<>(TEST_OWNED_SKUS);
            ArrayList<String> data = new ArrayList<>();
            ArrayList<String> signatures = new ArrayList<>();
            for (String sku : skus) {
                data.add("{\"productId\":" + JSONObject.quote(sku) + "}");
                signatures.add("");
            }
            Bundle answer = new Bundle();
            answer.putInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
            answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
            answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            return answer;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            ArrayList<String> details = new ArrayList<>();
            for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
                details.add("{\"productId\":" + JSONObject.quote(sku) + ",\"title\":" + JSONObject.quote(sku) + ",\"price\":\"0.99\"}");
            }
            Bundle answer = new Bundle();
            answer.putInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
            answer.putStringArrayList("DETAILS_LIST", details);
            return answer;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException {
            Bundle answer = new Bundle();
            try {
                // The running application, as the real service knows its caller.
                Context app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
                Intent purchase = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending").putExtra("sku", sku);
                answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(app, 0, purchase, PendingIntent.FLAG_IMMUTABLE));
            } catch (ReflectiveOperationException e) {
                throw new RemoteException(e.toString());
            }
            answer.putInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
            return answer;
        }
    }
}
