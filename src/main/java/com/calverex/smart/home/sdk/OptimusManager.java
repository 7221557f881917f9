/*
 * Implements IOptimus on top of AbstractOptimusManager, answering identifier and version with
 * fixed strings; init leaves the given context unused.
 */
package com.calverex.smart.home.sdk;

import android.content.Context;

import com.calverex.smart.optimus.annotation.ThingOptimusService;
import com.calverex.smart.optimus.sdk.AbstractOptimusManager;

@ThingOptimusService(IOptimus.class)
public class OptimusManager extends AbstractOptimusManager implements IOptimus {

    /**
     * @return "0"
     */
    @Override
    public Object identifier() {
        return "0";
    }

    @Override
    public String version(){
        // A literal, not read from any build setting, so it changes only when edited here.
        return "5.8.0";
    }

    @Override
    public void init(Context context) {

    }
}
