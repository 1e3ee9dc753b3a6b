package unnamed;

public final class ProtocolLookup
{

	public static Protocol2 fromProtocol(String str)
	{
		str.getClass();
		Protocol2 http10 = Protocol2.HTTP_1_0;
		if(str.equals(http10.protocol))
		{
			return http10;
		}
		Protocol2 http11 = Protocol2.HTTP_1_1;
		if(str.equals(http11.protocol))
		{
			return http11;
		}
		Protocol2 h2PriorKnowledge = Protocol2.H2_PRIOR_KNOWLEDGE;
		if(str.equals(h2PriorKnowledge.protocol))
		{
			return h2PriorKnowledge;
		}
		Protocol2 http2 = Protocol2.HTTP_2;
		if(str.equals(http2.protocol))
		{
			return http2;
		}
		Protocol2 spdy3 = Protocol2.SPDY_3;
		if(str.equals(spdy3.protocol))
		{
			return spdy3;
		}
		Protocol2 quic = Protocol2.QUIC;
		if(str.equals(quic.protocol))
		{
			return quic;
		}
		TextInputLogger.fail("Unexpected protocol: ".concat(str));
		return null;
	}
}
