/*
 * Contract for asking the given requester for permissions when they are needed.
 */
package com.dordanor.Album;

import com.dordanor.PermissionsRequester;

public interface PermissionCallbackProvider
{
	void requestPermissionsIfNeeded( final PermissionsRequester requester );
	
}
