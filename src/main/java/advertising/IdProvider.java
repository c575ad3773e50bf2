/*
 * Reads the Google advertising id by binding to the Google Play services identifier service and
 * calling it directly over a Binder transaction. getInfo checks the thread and the installed
 * package, binds, then waits for the binder that Connection hands over through a one-slot queue.
 * readId then makes the call on that binder, and the binding is always released before getInfo
 * returns or throws.
 */
package advertising;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Reads the Google advertising id from Google Play services by binding to its identifier service.
 * Blocking: call it off the main thread.
 */
public final class IdProvider {

    private static final String SERVICE_ACTION = "com.google.android.gms.ads.identifier.service.START";
    private static final String SERVICE_PACKAGE = "com.google.android.gms";
    private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    private static final int TRANSACTION_GET_ID = 1;
    private static final long BIND_TIMEOUT_SECONDS = 10;

    public static final class IdResult {
        private final String id;

        IdResult(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }

    private IdProvider() {
    }

    /**
     * Throws when called on the main thread, when Google Play services is missing or does not
     * answer in time.
     */
    public static IdResult getInfo(Context context) throws Exception {
        // The wait below blocks, and the bind callback is delivered on the main thread, so waiting
        // there would stall until the timeout.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot be called from the main thread");
        }
        // Throws NameNotFoundException when this package is not installed, so getInfo fails before
        // any binding is tried.
        context.getPackageManager().getPackageInfo("com.android.vending", 0);

        Connection connection = new Connection();
        Intent intent = new Intent(SERVICE_ACTION);
        intent.setPackage(SERVICE_PACKAGE);
        // A false return means nothing matched the intent, so there is no binding to undo.
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            throw new IOException("Google Play services not available");
        }
        try {
            // Waits at most ten seconds for onServiceConnected to put the binder in the queue;
            // null means it never arrived.
            IBinder binder = connection.binders.poll(BIND_TIMEOUT_SECONDS, TimeUnit.SECONDS);
            if (binder == null) {
                throw new IOException("Timed out waiting for the advertising id service");
            }
            return new IdResult(readId(binder));
        } finally {
            // Runs on success, timeout or a failed transaction alike, so the service binding never
            // outlives this call.
            context.unbindService(connection);
        }
    }

    private static String readId(IBinder binder) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            binder.transact(TRANSACTION_GET_ID, data, reply, 0);
            // Rethrows any exception the service wrote into the reply before the id string is
            // read.
            reply.readException();
            return reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    private static final class Connection implements ServiceConnection {
        /**
         * Capacity one: a later connect callback only fails to offer and never blocks the thread
         * that calls it.
         */
        final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<>(1);

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            binders.offer(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    }
}
