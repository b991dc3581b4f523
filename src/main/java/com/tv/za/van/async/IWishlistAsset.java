package com.tv.za.van.async;

/**
 * Callback for toggling an asset on the wishlist: the new status or failure.
 */
public interface IWishlistAsset {
	void wishlistToggleSuccess(Boolean status);
	void wishlistToggleError();
}
