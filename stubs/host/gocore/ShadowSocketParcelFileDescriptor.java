// Stand-in for a device part Robolectric lacks: under Robolectric ParcelFileDescriptor.fromSocket
// answers null, as it can't see a java.net.Socket's fd. This shadow answers a descriptor for the
// socket's real fd (read by reflection: needs --add-opens java.base/java.net and java.base/java.io);
// detachFd hands the fd over with the socket left open, and adoptFd(fd).close() closes the socket,
// as on a device. Everything else is Robolectric's own ParcelFileDescriptor shadow, extended here.
package gocore;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.os.ParcelFileDescriptor;

import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.Socket;
import java.net.SocketImpl;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowParcelFileDescriptor;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

@Implements(ParcelFileDescriptor.class)
public class ShadowSocketParcelFileDescriptor extends ShadowParcelFileDescriptor {
    // The sockets whose fd has been handed out, by fd number, so that adoptFd finds them.
    private static final Map<Integer, Socket> sockets = new ConcurrentHashMap<Integer, Socket>();

    @RealObject
    private ParcelFileDescriptor realPfd;
    // Set when this descriptor stands for a socket.
    private Socket socket;
    private int socketFd = -1;
    private boolean socketDone;

    @Implementation
    protected static ParcelFileDescriptor fromSocket(Socket s) {
        int fd = fdOf(s);
        if (fd < 0) {
            return null;
        }
        sockets.put(fd, s);
        return forSocket(s, fd);
    }

    @Implementation
    protected static ParcelFileDescriptor adoptFd(int fd) {
        Socket s = sockets.get(fd);
        if (s == null) {
            return reflector(PfdReflector.class).adoptFd(fd);
        }
        return forSocket(s, fd);
    }

    @Implementation
    @Override
    protected int getFd() {
        if (socket == null) {
            return super.getFd();
        }
        if (socketDone) {
            throw new IllegalStateException("Already closed");
        }
        return socketFd;
    }

    @Implementation
    protected int detachFd() {
        if (socket == null) {
            return reflector(PfdReflector.class, realPfd).detachFd();
        }
        if (socketDone) {
            throw new IllegalStateException("Already closed");
        }
        socketDone = true;
        try {
            // Closes only the descriptor itself (it holds no fd of its own), not the socket.
            super.close();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return socketFd;
    }

    @Implementation
    @Override
    protected void close() throws IOException {
        if (socket != null && !socketDone) {
            socketDone = true;
            sockets.remove(socketFd, socket);
            socket.close();
        }
        super.close();
    }

    private static ParcelFileDescriptor forSocket(Socket s, int fd) {
        ParcelFileDescriptor pfd = new ParcelFileDescriptor(new FileDescriptor());
        ShadowSocketParcelFileDescriptor shadow = Shadow.extract(pfd);
        shadow.socket = s;
        shadow.socketFd = fd;
        return pfd;
    }

    // The fd of the socket's implementation, -1 when it has none (closed or never made).
    private static int fdOf(Socket s) {
        try {
            Field implField = Socket.class.getDeclaredField("impl");
            implField.setAccessible(true);
            Object impl = implField.get(s);
            Method getFileDescriptor = SocketImpl.class.getDeclaredMethod("getFileDescriptor");
            getFileDescriptor.setAccessible(true);
            FileDescriptor fd = (FileDescriptor) getFileDescriptor.invoke(impl);
            if (fd == null) {
                return -1;
            }
            Field fdField = FileDescriptor.class.getDeclaredField("fd");
            fdField.setAccessible(true);
            return fdField.getInt(fd);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("stand-in fromSocket: " + e, e);
        }
    }

    @ForType(ParcelFileDescriptor.class)
    interface PfdReflector {
        @Static
        @Direct
        ParcelFileDescriptor adoptFd(int fd);

        @Direct
        int detachFd();
    }
}
