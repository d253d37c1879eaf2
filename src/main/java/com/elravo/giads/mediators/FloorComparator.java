/*
 * Orders PlacementFloor entries by ascending floor value by subtracting the two floors.
 */
package com.elravo.giads.mediators;

import java.util.Comparator;

/**
 * Sorts floors by order - increasing
 *
 */
final class FloorComparator implements Comparator<PlacementFloor> {
	@Override
	public int compare(PlacementFloor arg0, PlacementFloor arg1) {
		return arg0.floor - arg1.floor;
	}
}
