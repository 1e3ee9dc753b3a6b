/*
 * Message type holding two strings, a name and a tag, with a bit field recording which of them has
 * been set. A single default instance is created and registered when the class loads.
 * dynamicMethod answers generic requests from the message runtime: new instances, builders, schema
 * info, the default instance, and a lazily created shared parser.
 */
package unnamed;

public final class ClientInfo extends Delegate
{
	/**
	 * Bit 1 marks name as set and bit 2 marks tag as set. The setters only OR bits in, so nothing
	 * here clears them.
	 */
	private int bitField0;
	private String name = "";
	private String tag = "";
	
	private static final ClientInfo DEFAULT_INSTANCE;

	private static volatile MessageParser parser;
	public static void setName(ClientInfo info, String value)
	{
		// These getClass calls throw NullPointerException for a null message or value before any
		// field changes.
		info.getClass();
		value.getClass();
		info.bitField0 |= 1;
		info.name = value; 
	}
	public static ClientInfoBuilder newBuilder()
	{
		// The builder comes from dynamicMethod(5), which goes through MethodSwitchMap, so which
		// case actually runs depends on that map.
		return ((ClientInfoBuilder)(DelegatingBase)DEFAULT_INSTANCE.dynamicMethod(5));
	}
	public static ClientInfo getDefaultInstance()
	{
		return DEFAULT_INSTANCE;
	}

	public static void setTag(ClientInfo info, String value) {
		// Only the message is null-checked here, so a null value is stored as the tag.
		info.getClass();
		info.bitField0 |= 2;
		info.tag = value;
	}
	@Override
	public final Object dynamicMethod(int method) {
		// The requested operation is looked up through the shared switch map.
		switch(MethodSwitchMap.ordinals[method - 1])
		{case 1:
				return new ClientInfo();
			case 2:
				return new ClientInfoBuilder(ClientInfo.getDefaultInstance());
			case 3:
				Object[] objArr =
					{
						"","",""
					};
				ClientInfo defaultInstance2 = ClientInfo.DEFAULT_INSTANCE;
				return new MessageSchemaInfo(defaultInstance2,"",objArr);
			case 4:
				return ClientInfo.DEFAULT_INSTANCE;
				
			case 5:
				// Double-checked locking: the volatile field is read once without a lock and, only
				// if it is null, read again under the class lock, so at most one DefaultParser is
				// created and then shared.
				MessageParser currentParser = ClientInfo.parser;
				if(currentParser == null)
				{
					synchronized(ClientInfo.class)
					{
						MessageParser lockedParser = ClientInfo.parser;
						if(lockedParser == null)
						{
							lockedParser = new DefaultParser();
							ClientInfo.parser = lockedParser;
						}

						return lockedParser;
					}
				}
				
				else
				{
					return currentParser;
				}
				
			case 6:
				// Case 6 always answers 1 and case 7 answers null. Any ordinal without a case
				// falls through to the unsupported-operation report.
				return Byte.valueOf((byte)1);
			case 7:
				return null;
		}
		OperationErrors.unsupported();
		return null;
												   
	}
	public ClientInfo() {
		
	}
	static {
		// Registration happens at class load, so the default instance is registered before any
		// caller can reach dynamicMethod or newBuilder.
		ClientInfo defaultInstance = new ClientInfo();
		DEFAULT_INSTANCE = defaultInstance;
		Delegate.registerDefaultInstance(ClientInfo.class,defaultInstance);
	}	
}
