// Stand-in for the Baidu location SDK (not served by any registry): a location fix with the address Android's Geocoder has for it (null where it has none).
package com.baidu.location;

import android.location.Address;

public class BDLocation {
	public static final int TypeGpsLocation = 61;
	public static final int TypeCriteriaException = 62;
	public static final int TypeNetWorkLocation = 161;

	private final int locType;
	private final double latitude;
	private final double longitude;
	private final Address address;

	BDLocation(int locType, double latitude, double longitude, Address address) {
		this.locType = locType;
		this.latitude = latitude;
		this.longitude = longitude;
		this.address = address;
	}

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getCity() {
		return address == null ? null : address.getLocality();
	}

	public String getAddrStr() {
		return address == null ? null : address.getAddressLine(0);
	}

	public String getProvince() {
		return address == null ? null : address.getAdminArea();
	}
}
