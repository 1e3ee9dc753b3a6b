/*
 * Singleton Encoder; loading the class also builds two ConfigRegistry property entries for
 * EventType, with field specs 1 and 2 in DEFAULT mode.
 */
package unnamed;

public final class ConfigRegistrar4 implements Encoder
{
	public static final ConfigRegistrar4 INSTANCE;
	
	static
	{
		INSTANCE = new ConfigRegistrar4();
		{
			ConfigRegistry.build(ConfigRegistry.property(EventType.class, new FieldSpec(1, EncodingMode.DEFAULT)));
			ConfigRegistry.build(ConfigRegistry.property(EventType.class, new FieldSpec(2, EncodingMode.DEFAULT)));
		}
	}
	
	@Override
	public final void encode(final Object o, final Object o2)
	{
		if (o == null)
		{
			EncodingContext context = (EncodingContext) o2;
			throw null;
		}
		throw new ClassCastException();
	}
}
