/*
 * Signal-only callback; setQuavelixContactsAll takes no arguments and carries no data.
 */
package com.quavelix.net.interfaces;

public interface QuavelixAllListener {
	public void setQuavelixContactsAll();
}
