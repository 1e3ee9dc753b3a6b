package unnamed;

public final class ValueWrapper extends ValueFactory
{
	@Override
	public final TintableButtonController wrap(Object obj) {
		return new TintableButtonController(this,obj,obj == null,null,false);
	}
	public ValueWrapper(FloatSupplier supplier) {
		super(supplier);
	}
}
