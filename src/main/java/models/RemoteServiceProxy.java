/*
 * Client side of a binder interface. obtainHeaderParcel starts a request with the descriptor's
 * interface token, and the caller then writes the arguments. One of the transact methods then
 * sends the request with flag 0, which makes a blocking two-way call.
 */
package models;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class RemoteServiceProxy implements IInterface {
    public final IBinder binder_;
    public final String descriptor;

    public RemoteServiceProxy(IBinder c, String des) {
        this.binder_ = c;
        this.descriptor = des;
    }

    @Override
    public final IBinder asBinder() {
        return this.binder_;
    }

    public final Parcel obtainHeaderParcel() {
        Parcel parcel = Parcel.obtain();
        parcel.writeInterfaceToken(this.descriptor);
        return parcel;
    }

    /**
     * The request parcel is recycled on every path. The reply is returned, and the caller then
     * owns it; it is recycled here only when a RuntimeException escapes.
     */
    public final Parcel transactAndReadException(int num, Parcel p) throws RemoteException {
        Parcel reply = Parcel.obtain();

        try {
            this.binder_.transact(num, p, reply, 0);
            reply.readException();
        } catch (RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            p.recycle();
        }

        return reply;
    }

    /**
     * Used for calls with no result. Both parcels are recycled in the finally block, whether or
     * not readException throws.
     */
    public final void transactAndReadVoid(int arg, Parcel p) throws RemoteException {
        Parcel reply = Parcel.obtain();

        try {
            this.binder_.transact(arg, p, reply, 0);
            reply.readException();
        } finally {
            p.recycle();
            reply.recycle();
        }

    }
}
