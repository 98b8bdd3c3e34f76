/*
 * Request body carrying the magazine id under the JSON key "magazineId", in addition to the base
 * request fields.
 */
package com.welvalia.redtag.api.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RTToggleLikeRequest  extends RTBaseRequest  {

	@SerializedName("magazineId")
	@Expose
	private String magazineId;

	public String getMagazineId() {
		return magazineId;
	}

	public void setMagazineId(String magazineId) {
		this.magazineId = magazineId;
	}

}
