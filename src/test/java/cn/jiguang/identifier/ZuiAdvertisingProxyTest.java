/*
 * Two Robolectric tests run ZuiAdvertisingProxy against hand-built Binders. One Binder answers
 * transaction code 1 with a reply, and the other throws RemoteException. Together they pin down
 * that getId returns the replied string, or an empty string when the call fails.
 */
package cn.jiguang.identifier;

import static org.junit.Assert.assertEquals;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZuiAdvertisingProxyTest {

    @Test
    public void getIdAnswersWhatTheServiceReplies() {
        Binder service = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                // Any other transaction code is refused, so the first test passes only if getId
                // sends code 1.
                if (code != 1) {
                    return false;
                }
                // The reply starts with the no-exception header, followed by the id string.
                reply.writeNoException();
                reply.writeString("zui-id-42");
                return true;
            }
        };
        assertEquals("zui-id-42", new ZuiAdvertisingProxy(service).getId());
    }

    @Test
    public void failingCallGivesEmptyId() {
        Binder broken = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                // Throws for every code, so whatever getId sends fails.
                throw new RemoteException("service gone");
            }
        };
        assertEquals("", new ZuiAdvertisingProxy(broken).getId());
    }
}
