/*
 * Adapts Conscrypt-backed SSL sockets for application-protocol negotiation. It reports whether a
 * socket is Conscrypt-backed, reads the selected application protocol, and on such sockets turns
 * on session tickets and sets the offered protocol list. Sockets from other providers are not
 * changed, and for them the selected protocol is null.
 */
package unnamed;

import java.util.List;

import javax.net.ssl.SSLSocket;

import org.conscrypt.Conscrypt;

public final class ConscryptPlatform implements TlsSocketAdapter {
    public static final ConscryptAdapterFactory FACTORY = new ConscryptAdapterFactory();

    @Override
    public final boolean isConscrypt(SSLSocket s) {
        return Conscrypt.isConscrypt(s);
    }

    @Override
    public final boolean isSupported() {
        boolean supported = ConscryptSupport.supported;
        // Reports the static ConscryptSupport.supported flag.
        return ConscryptSupport.supported;
    }

    @Override
    public final String getSelectedProtocol(SSLSocket sslSocket) {
        if (isConscrypt(sslSocket)) {
            return Conscrypt.getApplicationProtocol(sslSocket);
        }
        return null;
    }

    @Override
    public final void configureProtocols(SSLSocket sslSocket, String hostname, List protocols) {
        protocols.getClass();
        if (isConscrypt(sslSocket)) {
            Conscrypt.setUseSessionTickets(sslSocket, true);
            ProtocolRegistry registry = ProtocolRegistry.INSTANCE;
            List protocolNames = ImageHolderReleaser.protocolNames(protocols);
            // The names come from ImageHolderReleaser.protocolNames and are handed to Conscrypt as
            // an array in that list's order.
            Conscrypt.setApplicationProtocols(sslSocket, (String[]) protocolNames.toArray(new String[0]));
        }
    }
}
