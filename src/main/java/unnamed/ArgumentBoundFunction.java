/*
 * Holds up to three captured objects and a flag word. When invoked with a composer, it forwards
 * them to one of three callees chosen by kind and always returns the shared sm6.a value. Kind 0
 * calls c on the n11 held in first, and kind 1 calls the static kh9.b. Every other kind, including
 * the 2 set by the four-argument constructor, calls dispatch on the Dispatcher2 held in third.
 */
package unnamed;

/**
 * Composable callback taking the composer and the change flags; {@code kind} selects which captured
 * call is re-invoked with the stored arguments.
 */
public final class ArgumentBoundFunction implements sl2 {

	public final int kind;
	public final Object first;
	public final Object second;
	public final Object third;
	public final int flags;

	/**
	 * Fixes kind to 2 so invoke takes the default branch, storing source in third and arg in first
	 * to match the casts made there.
	 */
	public ArgumentBoundFunction(final Dispatcher2 source, final Object containerInstance, final n11 arg, final int flags) {
		this.kind = 2;
		this.third = source;
		this.second = containerInstance;
		this.first = arg;
		this.flags = flags;
	}

	/**
	 * General form: kind picks the branch in invoke, and the three objects must have the types
	 * that branch casts them to, or invoke throws ClassCastException.
	 */
	public ArgumentBoundFunction(final int flags, final int kind, final Object first, final Object second, final Object third) {
		this.kind = kind;
		this.first = first;
		this.second = second;
		this.third = third;
		this.flags = flags;
	}

	@Override
	public final Object invoke(final Object o, final Object o2) {
		final int kind = this.kind;
		final sm6 instance = sm6.a;
		final int flags = this.flags;
		final Object first = this.first;
		final Object second = this.second;
		final Object third = this.third;
		switch (kind) {
			case 0: {
				final n11 composableLambdaImpl = (n11) first;
				final v21 composer = (v21) o;
				// Kind 0 applies zp7.a to the raw flags and sets bit 0 on the result, while the
				// other branches set bit 0 before calling zp7.a.
				final int $changed = zp7.a(flags) | 0x1;
				composableLambdaImpl.c(second, third, composer, $changed);
				break;
			}
			case 1: {
				final uh3 lifecycleOwner = (uh3) first;
				final Cell cell = (Cell) second;
				final el2 animationSpec = (el2) third;
				final v21 composer2 = (v21) o;
				final int $changed2 = zp7.a(flags | 0x1);
				kh9.b(lifecycleOwner, cell, animationSpec, composer2, $changed2);
				break;
			}
			default: {
				final Dispatcher2 dispatcher2 = (Dispatcher2) third;
				final n11 composableLambdaImpl2 = (n11) first;
				final v21 composer3 = (v21) o;
				final int $changed3 = zp7.a(flags | 0x1);
				dispatcher2.dispatch(second, composableLambdaImpl2, composer3, $changed3);
				break;
			}
		}
		return instance;
	}
}
