/*
 * Holds a shared FacadeFactory and forces SharedDefaults to initialize when this class loads.
 */
package unnamed;

public abstract class DefaultsHolder 
{
	public static final FacadeFactory FACTORY = new FacadeFactory(18);
	
	static
	{
		SharedDefaults instance = SharedDefaults.INSTANCE;
	}
}
