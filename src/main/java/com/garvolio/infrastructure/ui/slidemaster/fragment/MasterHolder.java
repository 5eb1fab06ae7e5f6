/*
 * Lets an implementer hand out the ControlCenter it holds.
 */
package com.garvolio.infrastructure.ui.slidemaster.fragment;

import com.garvolio.infrastructure.ui.slidemaster.controlcenter.ControlCenter;

public interface MasterHolder {

    public ControlCenter getMaster();
}
