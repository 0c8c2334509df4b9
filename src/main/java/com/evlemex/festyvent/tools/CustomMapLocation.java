/*
 * Maps a geographic location to pixel coordinates on a map image bounded by four corner points.
 * The constructor turns the corners into Locations and measures the map's height (corner4 to
 * corner1) and width (corner4 to corner3) in metres. setWidth and setHeight must then be called
 * with the image size, so metres-per-pixel are known before translateToPixels runs. Translation
 * takes the perpendicular distance from the location to each of the four edges. It returns null
 * when any distance exceeds the map's size in that direction.
 */
package com.evlemex.festyvent.tools;

import android.graphics.PointF;
import android.location.Location;

import com.evlemex.festyvent.model.event.MapBounds;

public class CustomMapLocation {
	
	float mapWidth;
	float mapHeight;
	
	float width;
	float height;
	
	float pixelWidth;
	float pixelHeight;
	
	Location corner1;
	Location corner2;
	Location corner3;
	Location corner4;
	
	private Location convertMapBoundsToLocation(MapBounds mapBounds){
		// The provider name is empty because only the coordinates are used, for distanceTo.
		Location loc = new Location("");
		loc.setLongitude(mapBounds.getLon());
		loc.setLatitude(mapBounds.getLat());
		return loc;
	}
	
	public CustomMapLocation(MapBounds corner1, MapBounds corner2, MapBounds corner3, MapBounds corner4) {
		this.corner1 =  convertMapBoundsToLocation(corner1);
		this.corner2 =  convertMapBoundsToLocation(corner2);
		this.corner3 =  convertMapBoundsToLocation(corner3);
		this.corner4 =  convertMapBoundsToLocation(corner4);
		
		mapHeight = this.corner4.distanceTo(this.corner1);
		mapWidth = this.corner4.distanceTo(this.corner3);
		
	}
	
	public void setHeight(float height) {
		this.height = height;
		// This is metres per pixel vertically. For example, a 500 m tall map drawn at 1000 px
		// gives 0.5, so a point 100 m from the top edge lands at y = 200.
		this.pixelHeight = mapHeight / height;
	}
	
	public void setWidth(float width) {
		this.width = width;
		this.pixelWidth = mapWidth / width;
	}
	
	// Triangle height over side s1base, from Heron's formula
	private double heightS1(float s1base, float s2, float s3){
		// x is the semi-perimeter. Example with sides 6, 5, 5: x = 8, area = sqrt(8*2*3*3) = 12,
		// and the height over the base of 6 is 2*12/6 = 4.
		float x = (s1base + s2 + s3)/2;
		
		double h = (2/s1base)*Math.sqrt(x*(x-s1base)*(x-s2)*(x-s3));
		
		return h;
	}
	
	private float getDistanceTo(Location currentLocation, Location loc1, Location loc2 ){
		float s1base = loc1.distanceTo(loc2); 
		float s2 = currentLocation.distanceTo(loc1); 
		float s3 = currentLocation.distanceTo(loc2);
		return (float) heightS1(s1base, s2, s3);
	}
	
	public PointF translateToPixels(Location location){
		
		// Each distance is measured to the line through two corners, not to the segment between
		// them. A point beyond one edge is therefore caught by its distance to the opposite edge
		// exceeding the map size.
		float relativeV1 = getDistanceTo(location, corner1, corner2);
		float relativeV2 = getDistanceTo(location, corner3, corner4);
		float relativeH1 = getDistanceTo(location, corner4, corner1);
		float relativeH2 = getDistanceTo(location, corner2, corner3);

		if(relativeV1 > mapHeight ||
				relativeV2 > mapHeight ||
				relativeH1 > mapWidth ||
				relativeH2 > mapWidth
				){
			return null;
		}else{
			// x is measured from the corner4–corner1 edge and y from the corner1–corner2 edge,
			// each converted to pixels.
			return new PointF(relativeH1/pixelWidth, relativeV1/pixelHeight);
		}
	}
}
