package com.calvorix;

import android.content.Context;
import android.content.Intent;

import com.calvorix.api.ApiFactory;
import com.calvorix.api.CalvorixApi;
import com.calvorix.api.responses.ApiErrorResponse;
import com.calvorix.api.responses.ApiResponse;
import com.calvorix.api.responses.NotificationResponse;
import com.calvorix.notifications.NotificationUtils;
import com.google.android.gcm.GCMBaseIntentService;

import java.util.concurrent.CountDownLatch;

public class GCMIntentService extends GCMBaseIntentService implements CalvorixApi.GcmListener, CalvorixApi.GenericListener<NotificationResponse> {

    private CountDownLatch mFetched = new CountDownLatch(0);

    public GCMIntentService() {
        // The sender id passed here decides which GCM project this service registers with and gets
        // messages from.
        super(CalvorixApp.GCM_SENDER_ID);
    }

    @Override
    protected void onError(Context context, String errorId) {
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        
        // The push payload is never read; any message just triggers a fresh fetch of the
        // notification list, and the result arrives in onActionCompleted. The service waits for
        // it, since it stops itself once this method returns.
        mFetched = new CountDownLatch(1);
        ApiFactory.getInstance().getNotificationList(0, null, false, GCMIntentService.this);
        try {
            mFetched.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
        CalvorixApi api = ApiFactory.getInstance();
        // GCM can start this service without the application having initialized the API in this
        // context, so it is initialized again before use.
        api.initialize(context);
        
        // Send the token to the API
        api.updateGcmToken(registrationId, GCMIntentService.this, true);
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
        CalvorixApi api = ApiFactory.getInstance();
        api.initialize(context);
        
        // Clear the GCM token through the API
        api.updateGcmToken("", GCMIntentService.this, true);
    }
    
    
    /**=================================================
     * CALLBACKS
     */

    @Override
    public void onError(ApiErrorResponse result) {
        // Errors are ignored; a failed fetch only ends the wait in onMessage.
        mFetched.countDown();
    }

    @Override
    public void onTokenSaved(ApiResponse result) {}


    @Override
    public void onActionCompleted(NotificationResponse result) {
        // Runs on the main thread while onMessage waits, so the service is still running.
        NotificationUtils.processAndDisplayNotifications(GCMIntentService.this, result.getNotifications());
        mFetched.countDown();
    };
    
}
