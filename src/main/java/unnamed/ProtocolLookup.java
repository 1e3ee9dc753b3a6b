/*
 * Maps a protocol string to its Protocol constant by exact, case-sensitive comparison with each
 * constant's protocol field, in a fixed order. A null string throws at once. An unknown string is
 * passed to TextInputLogger.fail, after which null is returned.
 */
package unnamed;

public final class ProtocolLookup
{

	public static Protocol fromProtocol(String str)
	{
		str.getClass();
		Protocol http10 = Protocol.HTTP_1_0;
		if(str.equals(http10.protocol))
		{
			return http10;
		}
		Protocol http11 = Protocol.HTTP_1_1;
		if(str.equals(http11.protocol))
		{
			return http11;
		}
		Protocol h2PriorKnowledge = Protocol.H2_PRIOR_KNOWLEDGE;
		if(str.equals(h2PriorKnowledge.protocol))
		{
			return h2PriorKnowledge;
		}
		Protocol http2 = Protocol.HTTP_2;
		if(str.equals(http2.protocol))
		{
			return http2;
		}
		Protocol spdy3 = Protocol.SPDY_3;
		if(str.equals(spdy3.protocol))
		{
			return spdy3;
		}
		Protocol quic = Protocol.QUIC;
		if(str.equals(quic.protocol))
		{
			return quic;
		}
		TextInputLogger.fail("Unexpected protocol: ".concat(str));
		return null;
	}
}
