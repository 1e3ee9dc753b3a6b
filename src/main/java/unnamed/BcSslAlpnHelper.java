/*
 * Reads and sets ALPN application protocols on Bouncy Castle JSSE sockets. getSelectedProtocol
 * reads the negotiated protocol from the socket. configureTlsExtensions converts the caller's
 * protocol list to names and stores them in the socket's parameters, but only for sockets that
 * matchesSocket accepts. isSupported defers to BcSslPlatform.
 */
package unnamed;

import java.util.List;

import javax.net.ssl.SSLSocket;

import org.bouncycastle.jsse.BCSSLParameters;
import org.bouncycastle.jsse.BCSSLSocket;

public final class BcSslAlpnHelper implements TlsSocketAdapter {
   public static final BcSslAlpnFactory FACTORY = new BcSslAlpnFactory();

   @Override
   public final boolean matchesSocket(SSLSocket socket) {
      return false;
   }

   @Override
   public final boolean isSupported() {
      return BcSslPlatform.isSupported;
   }

   @Override
   public final String getSelectedProtocol(SSLSocket socket) {
      // The cast is unchecked, so a socket that is not a BCSSLSocket throws ClassCastException
      // here.
      String protocol = ((BCSSLSocket)socket).getApplicationProtocol();
      if(protocol != null) {
         // An empty protocol string is reported the same way as no protocol, as null.
         if(!protocol.equals("")) {
            return protocol;
         }
      }

      return null;
   }

   @Override
   public final void configureTlsExtensions(SSLSocket socket, String hostname, List protocols) {
      if(this.matchesSocket(socket)) {
         BCSSLSocket bcSocket = (BCSSLSocket)socket;
         // The parameters are fetched, changed, then handed back through setParameters so that the
         // new protocol list takes effect on the socket.
         BCSSLParameters parameters = bcSocket.getParameters();
         String[] names = (String[])AlpnProtocols.protocolNames(protocols).toArray(new String[0]);
         parameters.setApplicationProtocols(names);
         bcSocket.setParameters(parameters);
      }

   }
}
