// Stand-in for the veltebex map renderer's GridMap: a block of map data for MapView; the placeholder map draws none.
package com.veltebex.lingtumap.map;

public class GridMap {
}
