/*
 * Area list reply: status and msg alongside the areas, each with an ID and a name.
 */
package com.u6u.client.bargain.http.response;

import com.u6u.client.bargain.domain.AreaInfo;

import java.io.Serializable;
import java.util.List;

/**
 * data is a bare JSON array of areas.
 */
public class GetAreasResult implements Serializable {

	private static final long serialVersionUID = -6489231930617414370L;

	public int status;
	public String msg;
	public List<AreaInfo> data;
}
