package com.pridaza.remote_nat.ac.engine;

import com.pridaza.remote_nat.ac.api.GUIFeature;

/**
 * GUIFeature as the engine fills it: the display type as the int idisplayType (0, 1, 2).
 */
public class GUIDisplayF_xxx extends GUIFeature {
	public int idisplayType;
}
