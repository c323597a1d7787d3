// Stand-in for Create's ICogWheel: a block holding a cogwheel that meshes with neighbouring cogs.
package com.simibubi.create.content.kinetics.simpleRelays;

import com.simibubi.create.content.kinetics.base.IRotate;

public interface ICogWheel extends IRotate {
    /**
     * This is abstract here, whereas Create's interface returns false by default.
     */
    boolean isLargeCog();

    default boolean isSmallCog() {
        return !isLargeCog();
    }
}
