// Stand-in for a device part Robolectric lacks: under Robolectric VpnService.Builder.establish()
// answers null. This shadow answers a stand-in tun, a ParcelFileDescriptor from createPipe(), when
// the user's consent is given (VpnService.prepare answers null), and null without it, as a device
// does. The rest of the Builder (addresses, routes, mtu) runs as Robolectric has it.
package gocore;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import java.io.IOException;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(VpnService.Builder.class)
public class ShadowVpnServiceBuilder {

    @Implementation
    protected ParcelFileDescriptor establish() {
        if (VpnService.prepare(RuntimeEnvironment.getApplication()) != null) {
            return null;
        }
        try {
            ParcelFileDescriptor[] pipe = ParcelFileDescriptor.createPipe();
            pipe[0].close();
            return pipe[1];
        } catch (IOException e) {
            throw new IllegalStateException("stand-in tun: " + e, e);
        }
    }
}
