package unnamed;

/** Told when the user asks the quad editor for the previous or the next shot. */
public interface JumpToPrevNextListener {
}
