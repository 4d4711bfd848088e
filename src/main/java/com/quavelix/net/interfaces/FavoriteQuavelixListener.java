/*
 * Signal-only callback with no arguments; it carries no favourite data itself.
 */
package com.quavelix.net.interfaces;

public interface FavoriteQuavelixListener {
	public void setQuavelixFavorite();
}
