// Stand-in for the ID-card OCR SDK's result (com.pelrofen.idcardscan.sdk, outside code): side, name
// and ID number of the scanned card.
package com.pelrofen.idcardscan.sdk;

import java.io.Serializable;

public class ResultData implements Serializable {
	private static final long serialVersionUID = 1L;
	private boolean front;
	private String name;
	private String id;

	public ResultData(boolean front, String name, String id) {
		this.front = front;
		this.name = name;
		this.id = id;
	}

	public boolean isFront() {
		return front;
	}

	public String getName() {
		return name;
	}

	public String getId() {
		return id;
	}
}
