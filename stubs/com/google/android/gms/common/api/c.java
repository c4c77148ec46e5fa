// Stand-in for the Play services API client used for Google Fit. Connecting asks the history
// server stand-in (fitness.HistoryServer) whether it may connect; the outcome is posted to the
// main looper.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.fitness.HistoryServer;

/**
 * e() connects later on the main looper: HistoryServer.connectionFailure() decides whether the
 * connection callbacks get a null bundle or the failure listener gets the result, and g() cancels
 * an attempt still pending.
 */
public class c {

    public interface b {
        void a(Bundle connectionHint);

        void a(int cause);
    }

    public interface c_2 {
        void a(ConnectionResult result);
    }

    public static class a {

        private b callbacks;
        private c_2 failureListener;

        public a(Activity activity) {
        }

        public a a(Api api) {
            return this;
        }

        public a a(Scope scope) {
            return this;
        }

        public a a(b callbacks) {
            this.callbacks = callbacks;
            return this;
        }

        public a a(c_2 failureListener) {
            this.failureListener = failureListener;
            return this;
        }

        public c b() {
            return new c(callbacks, failureListener);
        }
    }

    private final b callbacks;
    private final c_2 failureListener;
    private boolean connected;
    private boolean connecting;

    private c(b callbacks, c_2 failureListener) {
        this.callbacks = callbacks;
        this.failureListener = failureListener;
    }

    public void e() {
        if (connected || connecting) {
            return;
        }
        connecting = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // A disconnect in the meantime cancels this attempt.
                if (!connecting) {
                    return;
                }
                connecting = false;
                ConnectionResult failure = HistoryServer.connectionFailure();
                if (failure == null) {
                    connected = true;
                    if (callbacks != null) {
                        callbacks.a((Bundle) null);
                    }
                } else if (failureListener != null) {
                    failureListener.a(failure);
                }
            }
        });
    }

    public void g() {
        connected = false;
        connecting = false;
    }

    public boolean i() {
        return connected;
    }

    public boolean j() {
        return connecting;
    }
}
