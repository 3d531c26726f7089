/*
 * Delivers intents within the process to registered receivers. registerReceiver stores a receiver
 * with its filter. sendBroadcast matches the intent against every stored filter while holding the
 * list's lock, then posts one onReceive per match to the main looper, so receivers run on the main
 * thread after sendBroadcast has returned. One instance is kept per application context;
 * getInstance replaces it when a different application context arrives, and the new instance
 * starts with no registrations. unregisterReceiver removes every registration of the given
 * receiver.
 */
package com.pridalio.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * In-process broadcasts of the SDK, delivered on the main thread to the receivers whose filter
 * matches.
 */
public class BroadcastManager {

    private static BroadcastManager instance;

    @NonNull
    private final Context appContext;

    @NonNull
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final List<Registration> registrations = new ArrayList<>();

    private BroadcastManager(@NonNull Context appContext) {
        this.appContext = appContext;
    }

    /**
     * Returns the manager of the application that the context belongs to.
     */
    @NonNull
    public static synchronized BroadcastManager getInstance(@NonNull Context context) {
        Context appContext = context.getApplicationContext();
        // Compared by identity, so only a different application context object creates a fresh,
        // empty manager.
        if (instance == null || instance.appContext != appContext) {
            instance = new BroadcastManager(appContext);
        }
        return instance;
    }

    public void registerReceiver(@NonNull BroadcastReceiver receiver, @NonNull IntentFilter filter) {
        synchronized (registrations) {
            registrations.add(new Registration(receiver, filter));
        }
    }

    public void unregisterReceiver(@NonNull BroadcastReceiver receiver) {
        synchronized (registrations) {
            // Walks backwards so that removing index i does not shift the entries still to be
            // visited; a receiver registered twice loses both entries.
            for (int i = registrations.size() - 1; i >= 0; i--) {
                if (registrations.get(i).receiver == receiver) {
                    registrations.remove(i);
                }
            }
        }
    }

    public void sendBroadcast(@NonNull final Intent intent) {
        List<BroadcastReceiver> receivers = new ArrayList<>();
        synchronized (registrations) {
            for (Registration registration : registrations) {
                // match returns a negative code for no match. With resolve set to false, the
                // intent's type is used as set rather than looked up through the content resolver.
                if (registration.filter.match(appContext.getContentResolver(), intent, false, "BroadcastManager") >= 0) {
                    receivers.add(registration.receiver);
                }
            }
        }
        // Matching receivers are collected under the lock but posted outside it. A receiver that
        // is unregistered after this point still gets this intent, because its call is already
        // queued on the main thread.
        for (final BroadcastReceiver receiver : receivers) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    receiver.onReceive(appContext, intent);
                }
            });
        }
    }

    private static class Registration {
        final BroadcastReceiver receiver;
        final IntentFilter filter;

        Registration(BroadcastReceiver receiver, IntentFilter filter) {
            this.receiver = receiver;
            this.filter = filter;
        }
    }
}
