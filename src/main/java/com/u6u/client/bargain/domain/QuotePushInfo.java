/*
 * Holds only the demand ID, as text, read from a quote push.
 */
package com.u6u.client.bargain.domain;

import java.io.Serializable;

/**
 * The custom content of a quote push: {"demandId":…}.
 */
public class QuotePushInfo implements Serializable {
	private static final long serialVersionUID = -4726950135118347782L;

	public String demandId;// 需求ID
}
