package unnamed;

/*
 *The load state
 */
public enum LoadState2
{
	/**
	 * NOT_LOADED has ordinal 0. Reordering the constants changes every ordinal().
	 */
	NOT_LOADED,
	LOADING,
	SUCCESS,
	ERROR;

}
