/*
 * Fetches an identifier string from a remote service over Binder: the proxy wraps an IBinder, and
 * getId writes the interface token, sends one transaction and reads back a string.
 */
package cn.jiguang.identifier;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import cn.jiguang.log.Logger;
import cn.jiguang.util.Strings;

public class ZuiAdvertisingProxy implements IInterface {
   private IBinder binder;
   private String descriptor;

   public ZuiAdvertisingProxy(IBinder binder) {
      this.binder = binder;
      this.descriptor = Strings.resolve("");
   }

   @Override
   public IBinder asBinder() {
      return null;
   }

   public String getId() {
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();
      String id;
      try {
         data.writeInterfaceToken(this.descriptor);
         // the first call transaction answers with the id string
         this.binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
         // Rethrows any exception the service reported, so a remote failure goes to the catch
         // instead of being read as the id.
         reply.readException();
         id = reply.readString();
         reply.recycle();
         data.recycle();
         return id;
      } catch (Throwable e) {
         try {
            Logger.i("ZuiAdvertisingInterface", "get Ids-o error: " + e.getMessage());
         } finally {
            reply.recycle();
            data.recycle();
         }
      }
      // Any failure, logged above, gives an empty string.
      return "";
   }
}
