/*
 * Lists protocol constants whose toString returns the identifier string each was built with, such
 * as h2 for HTTP_2; get turns an identifier back into a constant through
 * ProtocolLookup.fromProtocol, which may throw IOException.
 */
package unnamed;

import java.io.IOException;

public enum Protocol {
  HTTP_1_0("http/1.0"),
  HTTP_1_1("http/1.1"),
  @Deprecated
  SPDY_3("spdy/3.1"),
  HTTP_2("h2"),
  H2_PRIOR_KNOWLEDGE("h2_prior_knowledge"),
  QUIC("quic");

  public static final ProtocolLookup Companion;
  final String protocol;

  static  {
    Companion = new ProtocolLookup();
  }

  Protocol(String protocol) {
    this.protocol = protocol;
  }

  public static final Protocol get(String protocol) throws IOException {
    return ProtocolLookup.fromProtocol(protocol);
  }

  @Override
  public String toString() {
    return this.protocol;
  }
}
