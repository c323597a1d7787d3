package com.ixtano.content.sump;

import net.createmod.catnip.math.VecHelper;
import net.minecraft.world.phys.Vec3;

/** Position of the comparator signal dial, above the exchange dial. */
public class SumpSignalBox extends SumpValueBox {
    @Override
    protected Vec3 getSouthLocation() {
        // 7.5 pixels above the exchange dial, on the face plane.
        return VecHelper.voxelSpace(8, 12.5f, 16);
    }
}
