/*
 * ValueFactory whose wrap hands each object to a new TintableButtonController, together with
 * whether that object is null.
 */
package unnamed;


import kotlin.jvm.functions.Function0;
public final class ValueWrapper extends ValueFactory
{
	@Override
	public final TintableButtonController wrap(Object obj) {
		return new TintableButtonController(this,obj,obj == null,null,false);
	}
	public ValueWrapper(Function0 supplier) {
		super(supplier);
	}
}
