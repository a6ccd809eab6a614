/*
 * Caches Typefaces loaded from the app's assets, keyed by asset path. get reads a font file on its
 * first request and returns that same object afterwards, all under a lock on the cache.
 */
package de.bridarix.vierhinweiseeinort;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

/**
 * Loads each asset font once and hands out the same Typeface for the same path afterwards.
 */
public class Typefaces {
	private static final Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();

	public static Typeface get(Context c, String assetPath) {
		synchronized (cache) {
			Typeface t = cache.get(assetPath);
			if (t == null) {
				t = Typeface.createFromAsset(c.getAssets(), assetPath);
				cache.put(assetPath, t);
			}
			return t;
		}
	}
}
