/*
 * Genre labels read from TSV column index 6, matched by exact name.
 */
package com.belvenor.rurubu.presentation.old;

public enum OldGenreType {
		none,
		see,
		eat,
		play,
		buy,
		spa,
		stay;

		
}
