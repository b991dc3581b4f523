/*
 * Declares a capability check; calling isSupported always throws a NullPointerException.
 */
package com.telvanex.voplayer;

public class CapabilityCheck
{	
	public boolean isSupported() { throw null; }
}
